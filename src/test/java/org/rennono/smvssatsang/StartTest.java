/*
 * Checks the splash screen and the version check. The splash shows the app name and starts ActMain
 * only after about three seconds, or never if it is destroyed first. checkVersionAgainst rewrites
 * the server's version.json entry for this package, opens a screen that runs the check, and waits
 * up to 1.5 seconds for either an update dialog or the ActBase log entry that marks a newer
 * version found without a dialog. The expected outcomes are consistent with an installed version
 * of 1.0 with code 1.
 */
package org.rennono.smvssatsang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.rennono.smvssatsang.activities.ActSplash;
import org.rennono.smvssatsang.activities.ActVachnamrutListing;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppHost {

    @Test
    public void splashOpensMainAfterThreeSeconds() throws Exception {
        // The clock starts before the splash is built, so the 2900 ms bound covers the whole delay
        // with 100 ms of slack.
        long started = System.currentTimeMillis();
        ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();
        ViewGroup root = splash.findViewById(R.id.RootView);
        assertEquals("Sample Org App", ((TextView) root.getChildAt(0)).getText().toString());
        // Nothing starts immediately; awaitNext waits for the delayed start.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        Intent main = awaitNext();
        assertTrue(System.currentTimeMillis() - started >= 2900);
        assertEquals("ActMain", describe(main));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        // The splash is destroyed long before three seconds pass, and no start may arrive even
        // after waiting 3.5 seconds.
        Robolectric.buildActivity(ActSplash.class).setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 3500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void newerMajorVersionForcesTheUpdateAndNewerMinorOffersIt() throws Exception {
        // 2.0 has a newer major part, so the dialog cannot be cancelled, hides its negative
        // button, and Update opens this package's store page.
        AlertDialog forced = checkVersionAgainst("2.0", 1);
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.rennono.smvssatsang", store.getDataString());

        // 1.1 has a newer minor part, so the dialog can be cancelled and offers Update and Next
        // time.
        AlertDialog optional = checkVersionAgainst("1.1", 1);
        assertTrue(shadowOf(optional).isCancelable());
        assertEquals("Update", optional.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Next time", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void newerPatchRevisionOrCodeShowsNoDialogAndUpToDateNothing() throws Exception {
        String[][] skipped = {{"1.0.1", "1"}, {"1.0.0.1", "1"}, {"1.0", "2"}};
        for (String[] version : skipped) {
            assertNull(version[0], checkVersionAgainst(version[0], Integer.parseInt(version[1])));
            assertTrue(version[0], noticedWithoutAlert());
        }
        // An equal 1.0 and an older 0.9.9 must neither alert nor log.
        for (String current : new String[] {"1.0", "0.9.9"}) {
            assertNull(checkVersionAgainst(current, 1));
            assertFalse(current, noticedWithoutAlert());
        }
    }

    /** Opens a screen while the server names this version; the update dialog that it shows, or null. */
    private static AlertDialog checkVersionAgainst(String minVersionName, int minVersionCode) throws Exception {
        // version.json is served under the get section, keyed by package name.
        editData(data -> data.getJSONObject("get").put("version.json", new JSONObject().put("org.rennono.smvssatsang",
                new JSONObject().put("minVersionName", minVersionName).put("minVersionCode", minVersionCode))));
        // Alerts and logs are reset so only this screen's outcome is seen.
        ShadowAlertDialog.reset();
        ShadowLog.clear();
        Robolectric.buildActivity(ActVachnamrutListing.class, new Intent().putExtra("isVachnamrut", 1)).setup();
        // When neither a dialog nor the log entry appears, the wait ends after 1.5 seconds and
        // null is returned.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || noticedWithoutAlert()
                || System.currentTimeMillis() > end);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean noticedWithoutAlert() {
        // The entry is matched by its message prefix under ActBase's tag.
        return ShadowLog.getLogsForTag("ActBase").stream().anyMatch(log -> log.msg.startsWith("onDetectNewVersionWithoutAlert"));
    }
}
