/*
 * Drives the home screen under Robolectric and checks where each button leads. Online, the buttons
 * start their screens with given extras. Offline, the checked buttons only raise the connection
 * alert, while btn3 to btn5 still open. Prasangs and the logo open web pages, and the live satsang
 * and live audio paths act on the server's answers. liveChooser reaches the live list either by
 * tapping btn10 or by starting home with islivesatsang=1, resetting the alert shadow first so that
 * alert() sees only the dialog raised then. The last test checks that a stored push token is
 * posted on each creation of home.
 */
package org.rennono.smvssatsang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.orhanobut.hawk.Hawk;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.rennono.smvssatsang.activities.ActMain;
import org.rennono.smvssatsang.notifications.MyFirebaseMessagingService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppHost {

    /**
     * One text shared by three cases: a chooser item whose stream is off, an empty live list, and
     * live audio whose Status is off.
     */
    private static final String UNAVAILABLE = "Live satsang is not available at this moment.";

    /**
     * setup() runs create, start and resume, so the buttons are laid out and their click listeners
     * attached before any tap.
     */
    private static ActMain home() {
        return Robolectric.buildActivity(ActMain.class).setup().get();
    }

    /** Taps a button of the home screen and returns the screen that it asked for, or null. */
    private static Intent tap(ActMain home, int button) {
        // performClick runs the listener synchronously, so a started intent is already recorded
        // when next() reads it.
        home.findViewById(button).performClick();
        return next();
    }

    @Test
    public void onlineButtonsOpenTheirScreensWithTheirExtras() {
        ActMain home = home();
        assertEquals("ActDailyDarshan", describe(tap(home, R.id.btn1)));
        assertEquals("ActTodaysPrayer", describe(tap(home, R.id.btn2)));
        // btn6, btn7 and btn8 all open ActAudioCategories and differ only in the
        // isAudio/isFiveMinutes pair: 0/0, 0/1 and 1/0.
        assertEquals("ActAudioCategories isAudio=0 isFiveMinutes=0", describe(tap(home, R.id.btn6)));
        assertEquals("ActAudioCategories isAudio=0 isFiveMinutes=1", describe(tap(home, R.id.btn7)));
        assertEquals("ActAudioCategories isAudio=1 isFiveMinutes=0", describe(tap(home, R.id.btn8)));
        assertEquals("ActEbookListing isbooks=1", describe(tap(home, R.id.btn9)));
        assertEquals("ActUpdates", describe(tap(home, R.id.btn11)));
    }

    @Test
    public void offlineTheCheckedButtonsOnlyAlertAndTheOthersStillOpen() {
        ActMain home = home();
        // The connection is dropped after the screen is built, so only the taps run without it.
        offline();
        for (int button : new int[] {R.id.btn1, R.id.btn2, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10, R.id.btn11}) {
            // Reset for each button so alertMessage reads this tap's alert, not one left by the
            // previous button.
            ShadowAlertDialog.reset();
            assertNull(tap(home, button));
            assertEquals("You require an internet connection, please check your connection and try again", alertMessage());
        }
        // btn3 to btn5 are not in the checked list and still start their screens offline; btn4 and
        // btn5 share ActVachnamrutListing with isVachnamrut 1 and 0.
        assertEquals("ActMeditation", describe(tap(home, R.id.btn3)));
        assertEquals("ActVachnamrutListing isVachnamrut=1", describe(tap(home, R.id.btn4)));
        assertEquals("ActVachnamrutListing isVachnamrut=0", describe(tap(home, R.id.btn5)));
    }

    @Test
    public void prasangsAndLogoOpenTheirSitesInABrowser() {
        ActMain home = home();
        Intent prasangs = tap(home, R.id.btn12);
        assertEquals(Intent.ACTION_VIEW, prasangs.getAction());
        assertEquals(Constants.WEBSITE_URL_ANADIMUKTA, prasangs.getDataString());
        Intent logo = tap(home, R.id.smvslogo);
        assertEquals(Intent.ACTION_VIEW, logo.getAction());
        assertEquals(Constants.WEBSITE_URL, logo.getDataString());
    }

    /** The live list's chooser once it has come from the server. */
    private static AlertDialog liveChooser(ActMain home) throws Exception {
        ShadowAlertDialog.reset();
        // A null home takes the push route: home is started with islivesatsang=1 and raises the
        // chooser itself, without a tap.
        if (home == null) {
            Robolectric.buildActivity(ActMain.class, new Intent().putExtra("islivesatsang", 1)).setup();
        } else {
            home.findViewById(R.id.btn10).performClick();
        }
        // The reset above ensures this is the dialog raised by this call, not one from an earlier
        // call.
        return alert();
    }

    @Test
    public void liveSatsangOpensAStreamThatIsOnAndExplainsOneThatIsOff() throws Exception {
        ActMain home = home();
        AlertDialog chooser = liveChooser(home);
        // Items keep the order of the server's live list; item 0 carries a stream URL and item 1
        // is off.
        assertEquals(Arrays.asList("Morning Sabha", "Evening Sabha"), Arrays.asList(shadowOf(chooser).getItems()));
        shadowOf(chooser).clickOnItem(0);
        assertEquals("https://www.youtube.com/watch?v=live-morning-01", next().getDataString());

        // Choosing the off item starts nothing and shows the unavailable text instead.
        shadowOf(liveChooser(home)).clickOnItem(1);
        assertNull(next());
        assertEquals(UNAVAILABLE, alertMessage());

        // The islivesatsang route shows the same chooser, titled Live Satsang.
        assertEquals("Live Satsang", shadowOf(liveChooser(null)).getTitle().toString());
    }

    @Test
    public void anEmptyLiveListIsNotAvailable() throws Exception {
        // With getlivedata.php answering an empty array, a message dialog appears in place of a
        // chooser.
        editData(data -> data.getJSONObject("post").put("getlivedata.php", new JSONArray()));
        assertEquals(UNAVAILABLE, shadowOf(liveChooser(home())).getMessage().toString());
    }

    @Test
    public void liveAudioOpensItsUrlWhenOnAndExplainsWhenOff() throws Exception {
        ActMain home = home();
        // The live audio answer arrives from a background request, so the test uses awaitNext
        // rather than next.
        home.loadLiveAudioDatas();
        assertEquals(server.baseUrl() + "files/meditation.mp3", awaitNext().getDataString());

        // A Status of off must alert rather than open the URL.
        editData(data -> data.getJSONObject("post").put("getliveaudio.php", new JSONObject().put("Status", "off")));
        ShadowAlertDialog.reset();
        home.loadLiveAudioDatas();
        assertEquals(UNAVAILABLE, alertMessage());
        assertNull(next());
    }

    @Test
    public void aTokenFromThePushServiceIsRegisteredOnEachCreationOfHome() throws Exception {
        home();
        // With no token stored, creating home registers nothing; the sleep gives any stray request
        // time to reach the server.
        Thread.sleep(300);
        assertEquals(0, server.registrations.size());

        // onNewToken stores the token in Hawk under PUSH_NOTIFICATION_TOKEN, which is where home
        // finds it on creation.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-token-1");
        assertEquals("device-token-1", Hawk.get(Constants.SharedPreferences.PUSH_NOTIFICATION_TOKEN));
        home();
        home();
        // Two creations give two registrations: a token that was already sent is sent again, not
        // skipped.
        waitFor(() -> server.registrations.size() == 2);
        Map<String, String> form = server.registrations.get(0);
        assertEquals("device-token-1", form.get("tokencode"));
        // platformid 2 and appmode 1 go with every token in the registration form.
        assertEquals("2", form.get("platformid"));
        assertEquals("1", form.get("appmode"));
    }
}
