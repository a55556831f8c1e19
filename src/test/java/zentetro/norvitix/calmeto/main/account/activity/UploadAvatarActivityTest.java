/*
 * Drives the avatar picker under Robolectric. The first test goes from a signed-in user's Me page
 * into UploadAvatarActivity and back through the activity result. The landscape test opens the
 * picker alone and checks which avatar stays selected. The picker is built from the very intent
 * the Me page started, and its result is passed back by hand, because Robolectric does not start
 * the second activity itself.
 */
package zentetro.norvitix.calmeto.main.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import zentetro.norvitix.calmeto.main.account.MePage;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.Screens;

/** A signed-in user's avatar on the Me page opens the avatar picker; the picked avatar shows and the server gets its one-based number. */
@RunWith(RobolectricTestRunner.class)
public class UploadAvatarActivityTest {

    @Test
    public void aPickedAvatarShowsOnTheMePageAndIsSentToTheServer() throws Exception {
        MainActivity main = MePage.open();
        MePage.signInWithGoogle(main, "bo@example.org");
        main.findViewById(R.id.user_avatar).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UploadAvatarActivity.class.getName(), request.intent.getComponent().getClassName());

        // setup takes the picker through create, start and resume so that its list exists, and the
        // idle lets the list bind its rows.
        UploadAvatarActivity picker = Robolectric.buildActivity(UploadAvatarActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.list);
        // Adapter position 2 is the third avatar, which is why the expected drawable and url name
        // avatar_3.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        picker.findViewById(R.id.ok).performClick();
        assertTrue(picker.isFinishing());

        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ImageView avatar = main.findViewById(R.id.user_avatar);
        assertEquals(R.drawable.avatar_3, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The server update finishes later, so the test waits for the stored url before asserting.
        // The assert's message is the url itself, so a failure shows what was stored.
        Screens.waitFor(() -> UserInfoUtils.getUserAvatarUrl().endsWith("avatar_3.png"));
        assertTrue(UserInfoUtils.getUserAvatarUrl(), UserInfoUtils.getUserAvatarUrl().endsWith("avatar_3.png"));
    }

    /** In landscape the grid shows one row at a time; only the avatar tapped last stays marked. */
    @Test
    @Config(qualifiers = "land")
    public void onlyTheLastTappedAvatarStaysMarkedAcrossTheRows() {
        UploadAvatarActivity picker = Robolectric.buildActivity(UploadAvatarActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Scrolling 200 pixels down brings position 4 into the laid-out rows. Scrolling back
        // brings position 1 back, so it can be checked after the second tap.
        list.scrollBy(0, 200);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(marked(list, 4));
        list.scrollBy(0, -200);
        assertFalse(marked(list, 1));
    }

    private static boolean marked(RecyclerView list, int position) {
        // A row counts as marked when its image view is selected.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).isSelected();
    }
}
