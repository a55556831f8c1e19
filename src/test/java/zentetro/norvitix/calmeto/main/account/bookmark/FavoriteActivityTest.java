package zentetro.norvitix.calmeto.main.account.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.BookmarkEntity2;

/** A bookmark added as the browser menu adds it shows in the favourites screen and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void anAddedBookmarkShowsInFavouritesAndOpensItsPage() throws Exception {
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity activity = controller.get();
        final Boolean[] saved = {null};
        // Signed out, so the bookmark is kept locally (HomeMenuDialog's add, with its activity).
        BookmarkManager.INSTANCE.addBookmark(DaoManager.INSTANCE.getSession(), activity,
                "https://example.org/page", "Example page",
                (Context context, String url, boolean isCollected) -> saved[0] = isCollected);
        for (int i = 0; i < 500 && saved[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, saved[0]);

        controller.pause().resume();
        ListView list = findList(activity.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getCount());
        BookmarkEntity2 row = (BookmarkEntity2) list.getAdapter().getItem(0);
        assertEquals("Example page", row.getTitle());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/page", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
