/*
 * Describes one entry in a file listing: its name, path, numeric type code, size text and flags
 * for directory and parent entries, plus the row view and icon drawable cached on it by the list
 * adapter. Size and date text are read lazily from the file on disk the first time either is asked
 * for, and each call fills both. Items sort with directories ahead of files and by name within
 * each group.
 */
package zentetro.norvitix.video.downloader.filebrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import zentetro.norvitix.calmeto.main.language.CacheUtils;

import java.io.File;

public class FileItem implements Comparable<Object> {
    public String name = null;
    String size = null;
    String path = null;
    String dateText = null;
    boolean directory = false; // 是否是目录
    boolean hidden = false;
    boolean parent = false; // 是否是上级目录
    int type;
    Drawable drawable = null;
    public FileItem(String name, String path, int type, String size,
                    boolean isDirectory) {
        this(name, path, type, size, isDirectory, false);
    }
    public FileItem(String name, String path, int type, String size,
            boolean isDirectory, boolean parent) {
        this.name = name;
        this.size = size;
        this.type = type;
        this.path = path;
        this.directory = isDirectory;
        this.parent = parent;
    }

    /**
     * Casts without checking, so comparing with anything that is not a FileItem throws
     * ClassCastException.
     */
    @Override
     public int compareTo(Object another) {
         return compareItems((FileItem) another);
     }

    /**
     * Directories come before files; within the same kind names compare with the case-sensitive
     * String.compareTo, so "B" sorts before "a". A null other returns -1, so this item sorts ahead
     * of it.
     */
    public int compareItems(FileItem other)
    {
        if(other == null)
            return -1;
        if (other.directory) {
            if (!directory) {
                return 1;
            } else {
                return this.name.compareTo(other.name);
            }
        } else if (directory) {
            return -1;
        }
        else
        {
            return this.name.compareTo(other.name);
        }
    }


     public String path()
     {
        return path;
    }

    /**
     * When no size text was given, reads length and modification time from the file at path and
     * fills both size and dateText, so a later getDateText needs no disk access.
     */
    public String formatSize(Context context) {
        if (size == null) {
            File file = new File(path);
            size = CacheUtils.formatSize(file.length());
            dateText = new java.sql.Date(file.lastModified()).toString();
        }
        return size;
    }

    /**
     * Also fills size on first call; a file that does not exist reports length 0 and time 0, which
     * still yield text.
     */
    public String getDateText() {
        if (dateText == null) {
            File file = new File(path);
            long fileSize = file.length();
            size = String.valueOf(fileSize);
            size = CacheUtils.formatSize(fileSize);
            dateText = new java.sql.Date(file.lastModified()).toString();
        }
        return dateText;
    }

    private View view = null;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * Synchronized because the adapter's loader thread stores the drawable while the UI thread
     * reads it.
     */
    synchronized public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    synchronized public Drawable getDrawable() {
        return drawable;
    }

    public boolean isDirectory()
    {
        return directory;
    }
}
