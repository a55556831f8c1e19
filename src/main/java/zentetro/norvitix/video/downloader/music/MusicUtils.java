package zentetro.norvitix.video.downloader.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.Locale;

/**
 * Helpers of the music player: opening its screen, time labels and the blurred cover.
 */
public final class MusicUtils {

    private MusicUtils() {
    }

    /** The music player screen, in the app's other module, started by its name. */
    private static final String MUSIC_PLAYER_ACTIVITY =
            "zentetro.norvitix.calmeto.main.musicplayer.MusicPlayerActivity";

    /** Opens the music player for one track; the extras are the ones MusicPlayerActivity reads. */
    public static void startMusicPlayerActivity(Context context, String title, long seekTime,
                                                String coverUrl, String audioUrl, String author,
                                                boolean isLocal, String from, boolean isDownload) {
        // The activity is started by class name, so renaming or moving it fails only at run time.
        Intent intent = new Intent().setClassName(context, MUSIC_PLAYER_ACTIVITY);
        intent.putExtra("DATA_MUSIC_PLAY_TITLE", title);
        intent.putExtra("DATA_MUSIC_PLAY_SEEKTIME", seekTime);
        intent.putExtra("DATA_MUSIC_PLAY_COVERURL", coverUrl);
        intent.putExtra("DATA_MUSIC_PLAY_AUDIOURL", audioUrl);
        intent.putExtra("DATA_MUSIC_PLAY_AUTHOR", author);
        intent.putExtra("DATA_MUSIC_ISLOCAL", isLocal);
        intent.putExtra("DATA_MUSIC_FROM", from);
        intent.putExtra("DATA_MUSIC_IS_DOWNLOAD", isDownload);
        // The service starts the screen from outside any activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Milliseconds as m:ss, or h:mm:ss from one hour on. Negative values show as 0:00. */
    public static String formatDuration(int millis) {
        // Seconds are truncated. 61999 ms shows as 01:01, 3725000 ms as 1:02:05, and a negative
        // value as 00:00.
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    /**
     * A box blur of the given radius, run once along the rows and once along the columns of an
     * ARGB copy. The source bitmap is left as it is.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // width * height must fit in an int. The image is held as two int arrays of that size.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // The first pass blurs the rows into pass.
        boxBlur(pixels, pass, width, height, radius, 1, width);
        // The second pass swaps length and lines to blur the columns of pass back into pixels.
        boxBlur(pass, pixels, height, width, radius, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: step is the
     * distance between neighbours, lineStep the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius,
                                int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so edge pixels average fewer neighbours.
                // Radius must be 0 or more; with 0 each pixel is copied.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = in[base + k * step];
                    // >>> keeps alpha unsigned; the other channels are masked to 0..255.
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                // Each channel is a truncated average, e.g. 10, 11 and 12 give 11, while 10 and 11
                // give 10.
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
