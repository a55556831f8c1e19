/*
 * Holds the file list, selected indexes, current path and multi-select flag for one browser
 * screen; the constructor swaps null arguments for empty lists and the path "/sdcard".
 */
package zentetro.norvitix.video.downloader.filebrowser;

import java.util.ArrayList;

public class FileBrowseState {
    public ArrayList<FileItem> files;
    public String path;
    public ArrayList<Integer> selected;
    public boolean multiSelect = false;
    public FileBrowseState(ArrayList<FileItem> files, ArrayList<Integer> selected, String path)
    {
        if(files == null)
            this.files = new ArrayList<FileItem>();
        else this.files = files;

        if(selected ==null)
            this.selected = new ArrayList<Integer>();
        else this.selected = selected;
        if(path==null)
            this.path = "/sdcard";
        else this.path = path;
    }
}
