/*
 * Feeds data messages to the messaging service and reads back the notification it posts: its text,
 * its title and the back stack of intents its tap would start. push clears earlier notifications
 * first so posted.get(0) is this message's, and it returns null when nothing was posted. Types 1
 * to 10 each map to a title and a screen stacked above ActMain; the other types tested post
 * nothing.
 */
package org.rennono.smvssatsang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.rennono.smvssatsang.notifications.MyFirebaseMessagingService;
import org.robolectric.Robolectric;

public class PushTest extends AppHost {

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The opened screens take their extras from id and extra (mandirid, dataid, bookid or updateid
     * from id; darshandate or categoryid from extra); a null type leaves the key out entirely.
     */
    private static Map<String, String> message(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("msg", "Message " + type);
        data.put("id", "2");
        data.put("extra", "2024-03-05");
        if (type != null) {
            data.put("type", type);
        }
        return data;
    }

    private static String push(String type) {
        // Each call builds a fresh service, unlike the test that reuses one.
        return push(Robolectric.buildService(MyFirebaseMessagingService.class).create().get(), message(type));
    }

    /** Hands a data message to the messaging service; its notification's title and the screens its tap opens. */
    private static String push(MyFirebaseMessagingService service, Map<String, String> data) {
        String type = data.get("type");
        notifications().cancelAll();
        // Messages arrive apart: each one at a later millisecond than the one before.
        for (long before = System.currentTimeMillis(); System.currentTimeMillis() == before; ) {
            Thread.onSpinWait();
        }
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        if (posted.isEmpty()) {
            return null;
        }
        Notification notification = posted.get(0);
        assertEquals("Message " + type, notification.extras.getString(Notification.EXTRA_TEXT));
        // The result reads as title > screen > screen, following the PendingIntent's intents in
        // order, so ActMain comes first.
        StringBuilder opened = new StringBuilder(notification.extras.getString(Notification.EXTRA_TITLE));
        for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) {
            opened.append(" > ").append(describe(intent));
        }
        return opened.toString();
    }

    @Test
    public void eachTypeNotifiesAndOpensItsScreenAboveHome() {
        // Types 4 to 6 all open ActAudioCategories with categoryid from extra and dataid from id,
        // differing only in the isAudio/isFiveMinutes pair.
        String video = " > ActAudioCategories categoryid=2024-03-05 dataid=2 ";
        String[] expected = {
            "Daily Darshan > ActMain > ActDailyDarshan darshandate=2024-03-05 mandirid=2",
            "Today's Prayer > ActMain > ActTodaysPrayer",
            "Meditation > ActMain > ActMeditation",
            "SMVS Video > ActMain" + video + "isAudio=0 isFiveMinutes=0",
            "5 Minutes Satsang > ActMain" + video + "isAudio=0 isFiveMinutes=1",
            "SMVS Audio > ActMain" + video + "isAudio=1 isFiveMinutes=0",
            "eBooks > ActMain > ActEbookListing bookid=2 isbooks=1",
            "Live Satsang > ActMain > ActMain islivesatsang=1",
            "Updates > ActMain > ActUpdates updateid=2",
            "Sample Org App > ActMain",
        };
        // Type n must give expected[n - 1]; type 10 opens only ActMain, under the app name.
        for (int type = 1; type <= 10; type++) {
            assertEquals(expected[type - 1], push(String.valueOf(type)));
        }
    }

    @Test
    public void aMessageWithoutIdOrExtraOpensNoEarlierOne() {
        // One service handles both messages, so this checks that nothing from the first message
        // carries over to the second.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push(service, message("1"));
        Map<String, String> bare = message("1");
        bare.remove("id");
        bare.remove("extra");
        // Without id or extra, the darshan screen gets no extras at all, not the earlier
        // message's.
        assertEquals("Daily Darshan > ActMain > ActDailyDarshan", push(service, bare));
    }

    @Test
    public void otherMissingOrNonNumericTypesPostNothing() {
        // 0 and 11 fall outside 1 to 10, "daily" is not a number, and null omits the type key;
        // each must post nothing. The type doubles as the assertion message.
        for (String type : new String[] {"0", "11", "-1", "daily", null}) {
            assertEquals(type, null, push(type));
        }
    }
}
