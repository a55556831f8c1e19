/*
 * Turns download task state into system notifications. Progress and end events enter through
 * updateNotification, which stopTaskAsync and removeTaskFilesAsync also call. Running or pending
 * tasks get an ongoing progress notification built on one shared builder and handed to the
 * NotificationPoster, and any other status asks the poster to cancel it. Succeeded tasks reach
 * onDownloadFinished and get a separate high-priority completion notice, posted directly through
 * NotificationManagerCompat on its own channel. Progress notices use the task id + 1 and
 * completion notices use the id + 1000, so the two notices for one task never share an id.
 */
package zentetro.norvitix.video.downloader.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.logging.Logger;
import zentetro.norvitix.calmeto.main.language.CacheUtils;

public class DownloadNotifier {
	Context mContext;
	private NotificationPoster listener;
	private NotificationCompat.Builder builder;
	IconProvider iconProvider;
	/**
	 * Keeps the first-shown time for each progress notification id, so the displayed time stays
	 * fixed across refreshes instead of moving to each update. This class adds entries and never
	 * removes them.
	 */
	private SparseArray<Long> notifyTimes = new SparseArray<>();
	String runningText;

	DownloadNotifier(Context mContext, NotificationPoster listener) {
		this.mContext = mContext;
		this.listener = listener;
		this.iconProvider = new IconProvider(mContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android O and later the builder uses the DOWNLOAD channel, which
			// NotificationHelper.createChannel creates.
			builder = new NotificationCompat.Builder(this.mContext, "DOWNLOAD");
		} else {
			builder = new NotificationCompat.Builder(this.mContext);
		}
		// A zero vibration pattern and a null sound keep the frequent progress refreshes quiet.
		builder.setVibrate(new long[]{0});
		builder.setOngoing(true).setPriority(Notification.PRIORITY_DEFAULT);
		builder.setSmallIcon(this.iconProvider.getSmallIcon());
		builder.setSound(null);
		builder.setDefaults(8);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			builder.setGroupSummary(false).setGroup("group");
		runningText = this.mContext.getResources().getString(R.string.download_running);
	}

	public void onDownloadFinished(DownloadItemData info) {
		if (info == null)
			return;
		// Synchronizes on the task so that reading its status does not interleave with other code
		// that locks the same task object.
		synchronized (info) {
			DownloadItemData.TaskStatus xunleiDownloadStatus = info.getStatus();
			if (xunleiDownloadStatus == DownloadItemData.TaskStatus.SucceededStatus.INSTANCE) {
				showFinishedNotification(info);
			}
		}
	}

	public void updateNotification(DownloadItemData task) {
		if (task == null) return;
		synchronized (task) {
			DownloadItemData.TaskStatus stat = task.getStatus();
			// Running and pending tasks both show progress. Any other status removes the progress
			// notice through the poster.
			if (stat == DownloadItemData.TaskStatus.RunningStatus.INSTANCE || stat == DownloadItemData.TaskStatus.PendingStatus.INSTANCE) {
				showProgressNotification(task);
			} else{
				//hide
				notifyListenerProgress(task);
			}
		}

	}

	/** The engine's progress or end step for one task: its notification follows the task's status. */
	public void stopTaskAsync(DownloadItemData task) {
		updateNotification(task);
	}

	/** The progress step while a single task runs. */
	public void removeTaskFilesAsync(DownloadItemData task) {
		updateNotification(task);
	}

	public void notifyListenerProgress(DownloadItemData task) {
		// The id matches the +1 scheme in showProgressNotification, so task 4 cancels notice 5. An
		// id whose sum is not positive, such as -1, is skipped.
		long ids = task.getId();
		ids++;
		if (ids > 0 && listener != null)
			listener.cancelNotification(ids);
	}

	private void showProgressNotification(DownloadItemData task) {
		try {
			// The long-to-int cast keeps only the low 32 bits of very large ids.
			int notificationId = (int) (task.getId() + 1);

			long notifytime = 0;
			if (notifyTimes.get(notificationId) == null) {
				notifytime = System.currentTimeMillis();
				notifyTimes.put(notificationId, notifytime);
			} else {
				notifytime = notifyTimes.get(notificationId);
			}

			long realProgress = task.getCurrentBytes();
			long realTotal = task.getTotalBytes();
			Intent resultIntent = new Intent();
			resultIntent.setClassName(mContext, "zentetro.norvitix.calmeto.main.myfile.MyFileActivity");
			resultIntent.putExtra("FROM", "notification");
			resultIntent.putExtra("re", 31);
			String speed = task.getSpeed();
			String title = task.getTitle();
			// A task without a title gets no notification and keeps its recorded start time.
			if (TextUtils.isEmpty(title)) {
				return;
			}
			// M3U8 tasks show only the running text, because byte counts and speed are left out
			// for them.
			String realTextProgress = task.isM3u8() ? runningText : buildProgressText(realProgress, realTotal, speed);
			// Nothing is posted until the total size is known to be positive.
			if (realTotal > 0 && !TextUtils.isEmpty(title)) {
				builder.setWhen(notifytime);
				builder.setContentText(realTextProgress);
				// Long titles are cut. A 100-character title shows its first 80 characters plus
				// "...".
				if (title.length() > 80) {
					builder.setContentTitle(title.substring(0, 80) + "...");
				} else {
					builder.setContentTitle(title);
				}
				builder.setLargeIcon(DownloadViewModel.instance.getIcon(mContext, title));
				builder.setSmallIcon(iconProvider.getSmallIcon());
				// The bar's maximum is 1000, so a getDownloadProgress value of 500 draws it half
				// full.
				builder.setProgress(1000, task.getDownloadProgress(), false);
				builder.setContentIntent(PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE));
				Notification notification = builder.build();
				// If the poster is null, this call throws, and the catch below only logs the
				// exception.
				listener.showNotification(notificationId, notification);
			}
		} catch (Exception e) {
			// Failures while building or posting are logged and swallowed, so the caller
			// continues.
			Logger.e("derry", e.getMessage());
		}
	}

	private String buildProgressText(long real, long total, String speed) {
		// Example: "<running>  1.2 MB/10 MB     300 KB/s", with the size text coming from
		// CacheUtils.
		return new StringBuffer(runningText)
				.append("  " + CacheUtils.formatSize(real)).append("/").append(CacheUtils.formatSize(total))
				.append("     ")
				.append(speed)
				.toString();
	}

	private void showFinishedNotification(DownloadItemData task) {
		if (task == null) return;
		try {
			// Task 5 uses id 1005 here and id 6 for its progress notice, so the completion notice
			// does not replace the progress one.
			int notificationId = (int) (task.getId() + 1000);
			String title = task.getTitle();
			if (TextUtils.isEmpty(title)) {
				return;
			}

			Intent resultIntent;
			// Video titles open the player, using an orientation derived from the downloaded file.
			// Other files open the file list activity.
			if (DownloadViewModel.instance.isVideo(title)) {
				resultIntent = VideoDetailsActiv.buildPlayDownloadIntent(mContext, task, VideoEventTracker.INSTANCE.checkVideoOrientation(task.getFileAbsName()));
			} else {
				resultIntent = new Intent();
				resultIntent.setClassName(mContext, "zentetro.norvitix.calmeto.main.myfile.MyFileActivity");
				resultIntent.putExtra("FROM", "notification");
			}

			// The parent stack is added so that pressing back from the opened screen leads into
			// the app.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
			stackBuilder.addNextIntentWithParentStack(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Creating an existing channel again does not duplicate it, so this can run on every
			// completion.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel("TASK_FINISH", "Download completion message", NotificationManager.IMPORTANCE_HIGH);
				NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(channel);
			}

			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
			NotificationCompat.Builder builder1 = new NotificationCompat.Builder(mContext, "TASK_FINISH");
			if (!TextUtils.isEmpty(title)) {
				builder1.setWhen(System.currentTimeMillis());
				builder1.setContentTitle(ResourceStrings.getResourceString(R.string.downloaded_text));
				builder1.setContentText(task.getTitle());
				builder1.setLargeIcon(DownloadViewModel.instance.getIcon(mContext, title));
				builder1.setSmallIcon(iconProvider.getSmallIcon());
				Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
				builder1.setSound(soundUri);
				builder1.setPriority(Notification.PRIORITY_HIGH);
				builder1.setContentIntent(resultPendingIntent);
				// Auto-cancel removes the completion notice once the user taps it.
				builder1.setAutoCancel(true);
				notificationManagerCompat.notify(notificationId, builder1.build());
			}
		} catch (Exception e) {
			Logger.e("derry", e.getMessage());
		}
	}

	/**
	 * Supplies the single drawable used as the small icon for both kinds of notice. The context is
	 * not stored.
	 */
	private static class IconProvider {

		public IconProvider(Context context) {
		}

		public int getSmallIcon() {
			return R.drawable.ic_download_notification;
		}
	}

}
