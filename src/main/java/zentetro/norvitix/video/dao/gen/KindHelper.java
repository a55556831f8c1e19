/*
 * Converts between a Kind and its boxed int id; unknown ids map to NONE.
 */
package zentetro.norvitix.video.dao.gen;

public final class KindHelper {
    public Integer idOf(Kind kind) {
        return Integer.valueOf(kind.getId());
    }

    public Kind kindFromId(int id) {
        return Kind.FACTORY.fromId(id);
    }
}
