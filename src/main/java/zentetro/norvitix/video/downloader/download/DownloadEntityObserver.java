/*
 * Reacts to inserted or updated download rows. For each row whose status is SucceededStatus, it
 * marks that there are unread downloads, installs APKs and registers video files through
 * ShareHelper. Inserts and updates are handled identically, so each callback that carries a
 * succeeded row runs this handling again for that row.
 */
package zentetro.norvitix.video.downloader.download;

import android.content.Context;
import android.content.ContextWrapper;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemDao;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.check.FileNames;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.share.ShareHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

// 下载成功后：apk 文件交给安装处理，视频文件交给分享处理
public final class DownloadEntityObserver extends DownloadItemDao.AfterEffects {
   public DownloadEntityObserver() {
      this.onAsync();
      this.onPost();
   }

   @Override
   public void onInsert(List<? extends DownloadItemData> entities) {
      Iterator<? extends DownloadItemData> iterator = entities.iterator();

      while(iterator.hasNext()) {
         DownloadItemData item = iterator.next();
         // Only succeeded rows pass. Any other status leaves succeeded null, and the row is
         // skipped.
         DownloadItemData succeeded = Intrinsics.areEqual(item.getStatus(), DownloadItemData.TaskStatus.SucceededStatus.INSTANCE) ? item : null;
         if (succeeded != null) {
            this.openApkFile(succeeded);
            this.shareVideo(succeeded);
         }
      }

   }

   @Override
   public void onUpdate(List<? extends DownloadItemData> entities) {
      Iterator<? extends DownloadItemData> iterator = entities.iterator();

      while(iterator.hasNext()) {
         DownloadItemData item = iterator.next();
         DownloadItemData succeeded = Intrinsics.areEqual(item.getStatus(), DownloadItemData.TaskStatus.SucceededStatus.INSTANCE) ? item : null;
         if (succeeded != null) {
            this.openApkFile(succeeded);
            this.shareVideo(succeeded);
         }
      }

   }

   private final void openApkFile(DownloadItemData data) {
      String fileAbsName = data.getFileAbsName();
      String fileName = data.getTitle();
      data.getUrl();
      String fileExe = FileNames.getExtension(fileName);
      // The unread flag is set for every succeeded download, not only for APKs.
      BrowserSettings.instance.setHasUnreadDownload(true);
      // The extension is taken from the title, not from the stored file path, so a title like
      // app.apk triggers the install. The comparison is case-sensitive.
      if (Intrinsics.areEqual("apk", fileExe)) {
         ContextWrapper currentActivity = AppGlobals.getCurrentActivity();
         // Uses the foreground activity when there is one, otherwise the application context.
         Context context = (Context)(currentActivity == null ? AppGlobals.getAppContext() : currentActivity);
         FileNames.installApk(context, fileAbsName);
      }

   }

   private final void shareVideo(DownloadItemData data) {
      CharSequence mimeType = data.getMimeType();
      // A null or empty stored MIME type falls back to one derived from the file path.
      String type = (mimeType == null || mimeType.length() == 0) ? FileNames.getMimeType(data.getFileAbsName()) : data.getMimeType();
      if (type != null && type.startsWith("video/")
         && androidx.core.content.ContextCompat.checkSelfPermission((Context)AppGlobals.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
         ShareHelper shareHelper = ShareHelper.INSTANCE;
         Context context = (Context)AppGlobals.getAppContext();
         String fileAbsName = data.getFileAbsName();
         String title = data.getTitle();
         // A null title becomes an empty string before it is passed on.
         shareHelper.insertVideo(context, fileAbsName, title == null ? "" : title, type, data.getDuration());
      }
   }
}
