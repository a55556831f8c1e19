/*
 * Room data access for the "download" table built from DownloadItem: it finds rows by status
 * range, by folder and title, by id, by URL or by m3u8 URL pattern, and it inserts, deletes or
 * updates single items or lists.
 */
package zentetro.norvitix.video.downloader.download;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DownloadDao {
    @Query("SELECT * FROM download")
    List<DownloadItem> getAllData();

    /**
     * BETWEEN includes both ends of the status range.
     */
    @Query("SELECT * FROM download WHERE status BETWEEN :status_min AND :status_max")
    List<DownloadItem> findRunningItems(int status_min, int status_max);

    /**
     * Returns a list holding at most one row, which is empty when nothing matches. Note that the
     * name comes before the folder in the parameter order.
     */
    @Query("SELECT * FROM download WHERE parent_folder = :parent_folder AND title =:name LIMIT 1")
    List<DownloadItem> findItemByFileName(String name, String parent_folder);

    @Query("SELECT * FROM download WHERE _id = :id LIMIT 1")
    DownloadItem findDownloadItemData(int id);

    @Query("SELECT * FROM download WHERE url = :url LIMIT 1")
    DownloadItem findItemByUrl(String url);

    /**
     * LIKE lets the caller pass % wildcards in url; Room stores the Boolean m3u8 as an integer, so
     * LIKE 1 matches rows flagged true.
     */
    @Query("SELECT * FROM download WHERE url like :url and  m3u8 LIKE 1 LIMIT 1")
    DownloadItem findM3U8DownloadItemData(String url);

    @Insert
    void insertItem(DownloadItem... options);

    @Delete
    void delete(DownloadItem... options);

    @Delete
    void deleteList(List<DownloadItem> options);

    @Update
    void updateItem(DownloadItem... options);

    @Update
    void updateList(List<DownloadItem> options);
}
