/*
 * A started-only service that acts on a numeric action in its start intent. Action 1001 requests
 * storage permission and, once it is granted, launches a torrent-adding activity by class name
 * with the intent's data URI and tracking extras, then stops itself. Action 1000 only stops the
 * service. Binding returns null.
 */
package zentetro.norvitix.video.downloader.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.common.unit.AppStateChecker;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.permission.PermissionManager;

public class DownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ensureChannel();
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent carries no action, so it falls back to the superclass result.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		int action = intent.getIntExtra("extra_action", -1);
		String from = intent.getStringExtra("extra_from");
		String dataId = intent.getStringExtra("extra_data_id");
		String hit_cache = intent.getStringExtra("extra_hit_cache");
		String hit_original = intent.getStringExtra("extra_hit_original");

		// Both handled actions return START_NOT_STICKY, so the system does not recreate the
		// service for them after it is killed. Unknown actions get the default result.
		if (action == 1001) {
			startAddTorrent(intent.getData(), from, dataId, hit_cache, hit_original);
			return START_NOT_STICKY;
		} else if(action == 1000){
			stopSelf();
			return START_NOT_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startAddTorrent(final Uri uri, final String from, final String dataId,
								 final String hitCache, final String hitOriginal) {
		// Nothing happens until permission is granted. On denial the callback is empty and the
		// service keeps running.
		PermissionManager.getInstance().requestStoragePermission(this, new PermissionManager.PermissionListener() {
			@Override
			public void onGranted() {
				try {
					Intent addTorrent = new Intent();
					addTorrent.setClassName(DownloadService.this, "org.proninyaroslav.libretorrent.ui.addtorrent.AddTorrentActivity");
					addTorrent.putExtra("uri", uri);
					// A missing or empty source is sent as "unknown".
					addTorrent.putExtra("from", TextUtils.isEmpty(from) ? "unknown" : from);
					addTorrent.putExtra("data_id", dataId);

					// hit_cache and hit_original are passed through as given
					addTorrent.putExtra("hit_cache", hitCache);
					addTorrent.putExtra("hit_original", hitOriginal);

					// NEW_TASK is needed because the activity is started from a service context
					// rather than an activity.
					addTorrent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(addTorrent);
					// The service stops only after a successful launch. If startActivity throws,
					// the stack trace is printed and the service stays alive.
					stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDenied() {

			}
		}, AppStateChecker.getString(this, R.string.download_request));
	}

	private void ensureChannel() {
	}
}
