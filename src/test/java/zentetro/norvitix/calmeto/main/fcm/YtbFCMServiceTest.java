package zentetro.norvitix.calmeto.main.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.download.turbo.start.LoadingActivity;

/** A push message of type "url" posts a notification that starts the app with the page to open. */
@RunWith(RobolectricTestRunner.class)
public class YtbFCMServiceTest {

    @Test
    public void aUrlPushPostsANotificationThatOpensTheAppWithTheUrl() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.title", "New video");
        message.putString("gcm.notification.body", "Tap to watch");
        message.putString("type", "url");
        message.putString("content", "https://example.org/watch");

        YtbFCMService service = Robolectric.buildService(YtbFCMService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("url", opens.getStringExtra("type"));
        assertEquals("https://example.org/watch", opens.getStringExtra("content"));
    }
}
