/*
 * Drives one suggestion card through the adapter's create and bind steps on a running main screen.
 * It then polls the reports the backend has received until one of kind feedback carries that
 * card's id, and compares that report's u field with the uid AppUtils gives for the app context.
 * Screens.useBackend runs before the card is bound, so the report the bind triggers goes to the
 * backend the test reads.
 */
package zentetro.norvitix.video.downloader.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvotia.do_.do_.suggest.DownloadSugAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppUtils;
import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.download.turbo.start.Screens;

/** The report call: a download card that the search box shows is reported to the feedback server with the device id. */
@RunWith(RobolectricTestRunner.class)
public class VideoEventReporterTest {

    @Test
    public void aShownDownloadCardReachesTheFeedbackServerWithTheDeviceId() throws Exception {
        // A set-up main screen gives the adapter a running activity as its context.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feedback server's setting points at the backend stand-in on this machine.
        Screens.useBackend();
        // Gson parses a one-element list, and the card's id v7 is what the report predicate later
        // searches for.
        List<SugSearchBean.SugV2> cards = new Gson().fromJson(
                "[{\"id\":\"v7\",\"h\":\"h7\",\"name\":\"Seven\",\"url\":\"https://example.org/watch/v7\"}]",
                new TypeToken<List<SugSearchBean.SugV2>>() { }.getType());
        DownloadSugAdapter adapter = new DownloadSugAdapter(main, cards, "sug", "cats");
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        // Binding position 0 is the step the test treats as showing the card, and the exposure
        // report is expected to follow from it.
        adapter.onBindViewHolder(card, 0);

        // The quoted "v7" must appear inside the payload, so a feedback report about any other
        // card does not match.
        Predicate<JsonObject> shown = report -> "feedback".equals(report.get("kind").getAsString())
                && report.getAsJsonObject("payload").toString().contains("\"v7\"");
        // The bind does not wait for the send, so the test polls until a matching report is
        // present and then fetches it again for the asserts.
        Screens.waitFor(() -> Screens.report(0, shown) != null);
        JsonObject exposure = Screens.report(0, shown);
        assertNotNull("no exposure report reached the server", exposure);
        // The u field must equal the uid that AppUtils derives from the app context.
        assertEquals(AppUtils.getUid(AppContextHolder.getContext()), exposure.get("u").getAsString());
    }
}
