/*
 * Builds a bundle shaped like an FCM notification message and hands it to a service instance that
 * Robolectric creates. The test then takes the first posted notification and unwraps the intent
 * behind its tap action. It follows the launch by hand: LoadingActivity is built from that intent,
 * and its two started intents are drained. The older intent builds MainActivity, and the newer one
 * is delivered to it as a new intent. Success is read from the process-wide TabController
 * singleton, whose current tab must hold the pushed URL.
 */
package zentetro.norvitix.calmeto.main.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.tab.TabController;

/** A push message with a URL posts a notification; tapping it starts the app, which opens the URL in a tab. */
@RunWith(RobolectricTestRunner.class)
public class YtbFCMServiceTest {

    @Test
    public void aUrlPushOpensItsPageInATab() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        // The title and body keys fill the message's notification part, which RemoteMessage parses
        // from these gcm-prefixed entries.
        message.putString("gcm.notification.title", "New video");
        message.putString("gcm.notification.body", "Tap to watch");
        message.putString("source", "fcm");
        // The type and content entries are plain data pairs; "url" selects the case where content
        // is a page address.
        message.putString("type", "url");
        message.putString("content", "https://example.org/watch");

        YtbFCMService service = Robolectric.buildService(YtbFCMService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, so the message must lead to at least one post.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Gives the intent that the PendingIntent wraps without firing it, so the tap can be
        // replayed as an activity start.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), tapped.getComponent().getClassName());

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, tapped).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The launcher starts the main screen, then hands it the page (most recent first here).
        Intent page = shadowOf(loading).getNextStartedActivity();
        // The older intent builds the main screen first, so it is already running when the page
        // intent reaches it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        // Delivers the page through onNewIntent to the running main screen rather than building a
        // second instance.
        main.newIntent(page);
        shadowOf(Looper.getMainLooper()).idle();

        // TabController is a singleton, so this reads the tab state that the main screen set while
        // handling the new intent.
        assertEquals("https://example.org/watch", TabController.INSTANCE.getCurrentTab().getUrl());
    }
}
