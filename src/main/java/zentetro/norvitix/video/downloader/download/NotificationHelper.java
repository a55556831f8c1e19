/*
 * Wraps the system NotificationManager in a lazily created singleton that records the ids it
 * posts, so cancelAll removes those notices. The first time getManager finds no manager, it
 * fetches one and, on Android O and later, creates the silent DOWNLOAD channel. This means the
 * first notify2 or cancel2 call sets up both.
 */
package zentetro.norvitix.video.downloader.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.HashSet;

public class NotificationHelper {
	private NotificationManager notificationManager;
	private static NotificationHelper instance;
	private HashSet<Integer> notificationIds = new HashSet<>();
	private final Object lock = new Object();

	public synchronized static NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	private void trackId(int id) {
		synchronized (lock) {
			notificationIds.add(id);
		}
	}

	public void cancelAll(Context context) {
		synchronized (lock) {
			// The loop runs under the lock, so an id that notify2 records concurrently waits until
			// the clear has finished and is not lost by it.
			for (int id : notificationIds) {
				getManager(context).cancel(id);
			}
			notificationIds.clear();
		}
	}

	public void notify2(Context context, int id, Notification notification) {
		try {
			// The id is recorded before posting, so it stays tracked even if posting throws.
			trackId(id);
			getManager(context).notify(id, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancel2(Context context, int id) {
		try {
			getManager(context).cancel(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (lock) {
			notificationIds.remove(id);
		}
	}

	public void createChannel(Context c) {
		notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("DOWNLOAD",
					"Download status", NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(false);
			channel.setVibrationPattern(new long[]{0});
			channel.setSound(null, null);

			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	public NotificationManager getManager(Context context) {
		if (notificationManager == null) {
			createChannel(context);
		}
		return notificationManager;
	}
}
