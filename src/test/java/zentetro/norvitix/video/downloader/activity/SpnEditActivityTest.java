/*
 * Checks two parts of the download edit flow with Robolectric. The first test builds the edit
 * screen from an Intent carrying an edit type and a DownloadParam. It idles the main looper and
 * compares the location row's text with the browser settings' default download folder. The second
 * test writes a DownloadParam into a Parcel, reads it back through its CREATOR and converts it to
 * a DownloadItemData to check that the fields survive.
 */
package zentetro.norvitix.video.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.ui.DownloadParam;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;

/**
 * The edit screen of a file to download (edit type 8, which no screen of the app opens yet): its
 * download-location row shows the download folder once the row has fitted it, and the request it
 * is handed in its Intent keeps what it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class SpnEditActivityTest {

    @Test
    public void fileEditScreenShowsTheDownloadFolderInItsLocationRow() {
        MainActivity main = AppStart.toMainScreen();
        // The edit type and the parameter travel as Intent extras under these keys; only the file
        // name is set on the parameter.
        Intent edit = new Intent(main, SpnEditActivity.class)
                .putExtra("key_edit_type", 8)
                .putExtra("key_download_param", new DownloadParam().setFileName("clip.mp4"));
        SpnEditActivity screen = Robolectric.buildActivity(SpnEditActivity.class, edit).setup().get();
        // Idling runs the work the screen posted during setup before the row is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The lookup is scoped to the location row, because the folder text sits in that row's own
        // common_forward_value_tv.
        TextView folder = screen.findViewById(R.id.edit_location_view).findViewById(R.id.common_forward_value_tv);
        assertTrue("the location row's folder is not shown", folder.isShown());
        assertEquals(BrowserSettings.instance.getDefaultDownloadDir(), folder.getText().toString());
    }

    @Test
    public void aParceledParamKeepsItsHeadersCodecAndHiddenFlag() {
        Parcel parcel = Parcel.obtain();
        new DownloadParam().setUrl("https://example.com/clip.mp4").addHeader("Cookie", "a=1")
                .setVideoCodec("avc1").setHidden(true).writeToParcel(parcel, 0);
        // The position goes back to 0 so that createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        DownloadItemData item = DownloadParam.CREATOR.createFromParcel(parcel).toDownloadItemData();
        parcel.recycle();

        // The header is stored as JSON that maps each name to a list of values, so the one Cookie
        // header becomes a one-element array.
        assertEquals("{\"Cookie\":[\"a=1\"]}", item.getHeader());
        assertEquals("avc1", item.getVideoCodec());
        // The hidden flag comes back through privateStatus, which must be true.
        assertTrue("the hidden download is saved publicly", item.privateStatus());
    }
}
