package zentetro.norvitix.video.dao.gen;

public final class RandomIdConverter {
   public Long boxLong(long type) {
      return type;
   }

   /**
    * Only 0 is replaced, so any non-zero stored id passes through unchanged.
    */
   public Long resolveRandomId(long databaseValue) {
      // A stored 0 gets a fresh id from the nanosecond clock.
      return databaseValue == 0L ? System.nanoTime() : databaseValue;
   }
}
