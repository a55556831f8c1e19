/*
 * Builds a numbered variant of a file name by splicing an index in before the last dot.
 */
package zentetro.norvitix.video.downloader.download;

import android.text.TextUtils;


public final class FileNameUtils {
   public static final FileNameUtils instance = new FileNameUtils();

   private FileNameUtils() {
   }

   // Inserts "(index)" in front of the extension, e.g. name(1).ext
   public final String uniqueFileName(String fileName, int index) {
      CharSequence sequence = (CharSequence)fileName;
      if (TextUtils.isEmpty(sequence)) {
         // Null or empty input returns "default" with no index attached.
         return "default";
      }
      else {
         String name;
         int dotPosition = fileName.lastIndexOf('.');
         // With no dot, the index goes at the end, e.g. ("clip", 3) gives clip(3). A leading dot
         // gives (".cfg", 1) → (1).cfg.
         if (dotPosition < 0) {
            name = "";
         }
         else {
            name = fileName.substring(dotPosition);
            fileName = fileName.substring(0, dotPosition);
         }

         StringBuilder namebuilder = new StringBuilder();
         namebuilder.append(fileName).append("(").append(index).append(")").append(name);
         return namebuilder.toString();
      }
   }
}
