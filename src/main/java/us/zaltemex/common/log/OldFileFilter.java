/*
 * Treats a file as expired once more than maxAgeMillis have passed since its last modification.
 */
package us.zaltemex.common.log;

import java.io.File;

public class OldFileFilter
{
    private long maxAgeMillis;

    public OldFileFilter(long maxAgeMillis)
    {
        this.maxAgeMillis = maxAgeMillis;
    }

    public boolean isExpired(File file)
    {
        // lastModified gives 0 for a missing file, so such a file counts as expired.
        return System.currentTimeMillis() - file.lastModified() > this.maxAgeMillis;
    }
}
