package zentetro.norvitix.calmeto.main.account.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.calmeto.main.account.MePage;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/** The Me page opens from the main screen's me tab; signed out, it offers sign-in; the home tab, or Back, hides it again. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPagerTest {

    @Test
    public void theMeTabOpensTheMePageAndTheHomeTabOrBackLeavesIt() throws InterruptedException {
        MainActivity main = MePage.open();
        TextView name = main.findViewById(R.id.user_name);
        assertTrue(name.isShown());
        assertEquals(main.getString(R.string.sign_in), name.getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.money_count)).getText().toString());

        // The bar drops a tap within 500 ms of the last one, by the wall clock.
        Thread.sleep(600);
        main.findViewById(R.id.fl_main_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(name.isShown());

        // Back from the me tab goes to the home tab first, as from the other tabs.
        Thread.sleep(600);
        main.findViewById(R.id.fl_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name.isShown());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(name.isShown());
    }

    @Test
    public void aTaskListReplyWithoutDataLeavesTheMePageUp() throws Exception {
        byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
        AtomicBoolean asked = new AtomicBoolean();
        HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/task/index/list", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
            asked.set(true);
        });
        backend.start();
        try {
            AppPrefs.putString("v2mate_debug_server_key", "http://127.0.0.1:" + backend.getAddress().getPort() + "/");
            MainActivity main = MePage.open();
            Screens.waitFor(asked::get);
            // A second more, for the reply to reach the page.
            long until = System.currentTimeMillis() + 1000;
            Screens.waitFor(() -> System.currentTimeMillis() > until);
            assertTrue(main.findViewById(R.id.user_name).isShown());
        } finally {
            backend.stop(0);
        }
    }
}
