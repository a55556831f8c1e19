/*
 * Hands playback off between the details activity and the floating window player service. Live
 * objects such as the player, details item and cover bitmap are parked in static fields, while
 * URIs, flags, ids and the seek time travel as Intent extras. Each launch stores one
 * System.nanoTime value both in a static field and in the "time_mark" extra. playOnPopupPlayer
 * first checks overlay permission; without it, it requests permission and returns before touching
 * any static state.
 */
package zentetro.norvitix.calmeto.main.details.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.common.unit.AppLogger;
import com.google.android.exoplayer2.SimpleExoPlayer;

import zentetro.norvitix.calmeto.main.details.DetailsContent;
import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.calmeto.main.floatwindow.OverlayHelper;

public class FloatingWindowHelper {
    /**
     * nanoTime of the most recent details-activity launch, identical to the time_mark extra sent
     * with it.
     */
    public static long lastHandoffTime;
    /**
     * nanoTime of the most recent floating-player start, identical to the time_mark extra sent
     * with it.
     */
    public static long lastPopupTime;

    /**
     * Handed over through statics rather than the Intent, since a player object cannot be put into
     * extras.
     */
    public static SimpleExoPlayer lastPlayer, popupPlayer;
    public static DetailsContent.DetailsItem lastDetailsItem, popupDetailsItem;

    public static Bitmap lastCover;

    public static void startRelateViewDetails(Context context, String uri_video, String uri_audio, String uri_subtitle,
                                              long seekToTime, boolean autoPlay_mark, boolean localVideoPlayMark, String curVideoId, String curCoverUrl,
                                              String nextVideoId, String nextCoverUrl, boolean HopeLandscapeMark, DetailsContent.DetailsItem detailsItem
            , SimpleExoPlayer last) {
        // Assigned before startActivity, so the statics already hold this item and player when the
        // launch is issued.
        lastDetailsItem = detailsItem;
        lastPlayer = last;

        Intent intent = new Intent(context, VideoDetailsActiv.class);
        intent.putExtra("floatingMark", true);
        // The assignment expression stores the same value in lastHandoffTime and in the extra.
        intent.putExtra("time_mark", lastHandoffTime = System.nanoTime());
        intent.putExtra("uri_video", uri_video);
        intent.putExtra("uri_audio", uri_audio);
        intent.putExtra("HopeLandscapeMark", HopeLandscapeMark);
        intent.putExtra("uri_subtitle", uri_subtitle);
        intent.putExtra("seekToTime", seekToTime);
        intent.putExtra("autoPlay_mark", autoPlay_mark);
        intent.putExtra("LocalVideoPlayMark", localVideoPlayMark);
        intent.putExtra("curVideoId", curVideoId);
        intent.putExtra("curCoverUrl", curCoverUrl);
        intent.putExtra("nextVideoId", nextVideoId);
        intent.putExtra("nextCoverUrl", nextCoverUrl);
        // Required by Android when startActivity is called from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AppLogger.i("200720p-FloatingWindowHelper-startRelateViewDetails-uri_video->"
                + uri_video + "\n-uri_video->" + uri_video + "\n-uri_audio->" + uri_audio + "\n-uri_subtitle->" + uri_subtitle
                + "\n-seekToTime->" + seekToTime + "-autoPlay_mark->" + autoPlay_mark + "-LocalVideoPlayMark->" + localVideoPlayMark
                + "-curVideoId->" + curVideoId + "-curCoverUrl->" + curCoverUrl
                + "\n-HopeLandscapeMark->" + HopeLandscapeMark + "-nextVideoId->" + nextVideoId + "-nextCoverUrl->" + nextCoverUrl
        );
    }

    public static void playOnPopupPlayer(Context context, String uri_video, String uri_audio, String uri_subtitle,
                            long seekToTime, boolean autoPlay_mark, boolean localVideoPlayMark, String curVideoId, String curCoverUrl,
                            String nextVideoId, String nextCoverUrl, String title, String author, boolean HopeLandscapeMark,
                                         DetailsContent.DetailsItem detailsItem, SimpleExoPlayer player, Bitmap cover) {
        // When permission is missing, context is cast to Activity to make the request, so a
        // non-Activity context here would throw ClassCastException.
        if (!OverlayHelper.getInstance().hasOverlayPermission(context)) {
            OverlayHelper.getInstance().requestOverlayPermission((Activity) context, 0x111);
            return;
        }

        // Only reached once permission is granted, so a refused request leaves the previous popup
        // player, item and cover untouched.
        popupDetailsItem = detailsItem;
        popupPlayer = player;
        lastCover = cover;

        Intent intent = new Intent(context, FloatingWindowPlayer.class);
        intent.putExtra("time_mark", lastPopupTime = System.nanoTime());
        intent.putExtra("uri_video", uri_video);
        intent.putExtra("uri_audio", uri_audio);
        intent.putExtra("uri_subtitle", uri_subtitle);
        intent.putExtra("seekToTime", seekToTime);
        intent.putExtra("autoPlay_mark", autoPlay_mark);
        intent.putExtra("LocalVideoPlayMark", localVideoPlayMark);
        intent.putExtra("curVideoId", curVideoId);
        intent.putExtra("curCoverUrl", curCoverUrl);
        intent.putExtra("nextVideoId", nextVideoId);
        intent.putExtra("nextCoverUrl", nextCoverUrl);

        intent.putExtra("title", title);
        intent.putExtra("author", author);
        intent.putExtra("HopeLandscapeMark", HopeLandscapeMark);


        // The Intent targets FloatingWindowPlayer, so it is started as a service rather than as an
        // activity.
        startPlayerService(context, intent);

        AppLogger.i("200720p-FloatingWindowHelper-playOnPopupPlayer-uri_video->" + uri_video + "\n-uri_audio->" + uri_audio + "\n-uri_subtitle->" + uri_subtitle
                + "\n-seekToTime->" + seekToTime + "-autoPlay_mark->" + autoPlay_mark + "-LocalVideoPlayMark->" + localVideoPlayMark
                + "-curVideoId->" + curVideoId + "-curCoverUrl->" + curCoverUrl
                + "\n-HopeLandscapeMark->" + HopeLandscapeMark + "-nextVideoId->" + nextVideoId + "-nextCoverUrl->" + nextCoverUrl

        );
    }


    public static void startPlayerService(Context context, Intent intent) {
        // From Android O on, starting a service from the background needs startForegroundService,
        // and the service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopPlayerService(Context context) {
        Intent intent = new Intent(context, FloatingWindowPlayer.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.stopService(intent);
        } else {
            context.stopService(intent);
        }
    }

}
