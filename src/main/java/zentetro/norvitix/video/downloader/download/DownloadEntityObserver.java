package zentetro.norvitix.video.downloader.download;

import android.content.Context;
import android.content.ContextWrapper;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.observer.EntityObserver;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.check.FileModel;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.share.ShareHelper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

// 下载成功后：apk 文件交给安装处理，视频文件交给分享处理
public final class DownloadEntityObserver extends EntityObserver {
   public DownloadEntityObserver() {
      this.onAsync();
      this.onPost();
   }

   @Override
   public void onInserted(List<? extends DownloadItemData> entities) {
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

   @Override
   public void onUpdated(List<? extends DownloadItemData> entities) {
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
      String fileExe = FileModel.FileNames.getExtension(fileName);
      BrowserSettings.instance.setHasUnreadDownload(true);
      if (Intrinsics.areEqual("apk", fileExe)) {
         ContextWrapper currentActivity = AppGlobals.getCurrentActivity();
         Context context = (Context)(currentActivity == null ? AppGlobals.getAppContext() : currentActivity);
         FileModel.FileNames.installApk(context, fileAbsName);
      }

   }

   private final void shareVideo(DownloadItemData data) {
      CharSequence mimeType = data.getMimeType();
      String type = (mimeType == null || mimeType.length() == 0) ? FileModel.FileNames.getMimeType(data.getFileAbsName()) : data.getMimeType();
      if (type != null && StringsKt.do__10(type, "video/", false, 2, null)
         && androidx.core.content.do__2.for__4((Context)AppGlobals.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
         ShareHelper shareHelper = ShareHelper.instance;
         Context context = (Context)AppGlobals.getAppContext();
         String fileAbsName = data.getFileAbsName();
         String title = data.getTitle();
         shareHelper.share(context, fileAbsName, title == null ? "" : title, type, data.getDuration());
      }
   }
}
