/*
 * Mutable record of a bookmark or folder entry with timestamps, position, parent id and optional
 * logo bytes. Its equals and hashCode are written by hand so that the byte array is compared by
 * content, not by reference.
 */
package zentetro.norvitix.calmeto.main.account.bookmark

data class BookmarkBean(
    var title: String,
    var url: String,
    var created: Long,
    var last_modify_time: Long,
    var logoUrl: String,
    var pos: Int,
    var parent: Long,
    var folder: Boolean,
    var logoByte: ByteArray?
){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BookmarkBean

        if (title != other.title) return false
        if (url != other.url) return false
        if (created != other.created) return false
        if (last_modify_time != other.last_modify_time) return false
        if (logoUrl != other.logoUrl) return false
        if (pos != other.pos) return false
        if (parent != other.parent) return false
        if (folder != other.folder) return false
        // For nullable arrays, contentEquals treats two nulls as equal and null against non-null
        // as different, which matches the 0 hash used for a null logo below.
        if (!logoByte.contentEquals(other.logoByte)) return false

        return true
    }

    /**
     * Folds in the same fields that equals compares, using the 31-multiplier chain, so equal beans
     * always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + created.hashCode()
        result = 31 * result + last_modify_time.hashCode()
        result = 31 * result + logoUrl.hashCode()
        result = 31 * result + pos
        // parent is added as a Long and the sum is truncated to Int
        result = (31 * result + parent).toInt()
        result = 31 * result + folder.hashCode()
        result = 31 * result + (logoByte?.contentHashCode() ?: 0)
        return result
    }
}
