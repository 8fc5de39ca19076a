/*
 * Covers the list screens that load from the test server (eBooks and essays, updates, audio) and
 * the pages they open. loaded builds a screen and waits until its list gets an adapter, which
 * marks that the answer has arrived; tapRow and start then follow a row to its next screen.
 * Further tests check that a book or update id in the intent jumps straight to its target, that
 * today's prayer URL is built from the date, that loading dialogs close when a screen is
 * destroyed, and that the list stays empty when the server refuses the password.
 */
package org.rennono.smvssatsang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.rennono.smvssatsang.activities.ActAudioList;
import org.rennono.smvssatsang.activities.ActEbookListing;
import org.rennono.smvssatsang.activities.ActTodaysPrayer;
import org.rennono.smvssatsang.activities.ActUpdates;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends AppHost {

    private static Activity loaded(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The adapter is set only after a successful answer, which is why a refused request leaves
        // it null in the last test.
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    private static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void eBooksAndEssaysListFromTheServerAndOpenTheirPages() throws Exception {
        Activity books = loaded(ActEbookListing.class, new Intent().putExtra("isbooks", 1));
        assertEquals("eBooks", title(books));
        assertEquals(Arrays.asList("First Steps in Satsang", "Daily Prayers"), titles(books.findViewById(R.id.list)));
        // A book's details URL is WS_EbooksDetail plus ?id= and the row's id; row 0 has id 1.
        String url = Constants.APIName.WS_EbooksDetail + "?id=1";
        Intent book = tapRow(books, 0);
        assertEquals("ActEbookDetails title=First Steps in Satsang url=" + url, describe(book));
        Activity page = start(book);
        assertEquals("First Steps in Satsang", title(page));
        assertEquals(url, loadedUrl(page));

        Activity essays = loaded(ActEbookListing.class, new Intent().putExtra("isbooks", 0));
        assertEquals("Spiritual Essays", title(essays));
        assertEquals(Arrays.asList("On Patience", "On Service"), titles(essays.findViewById(R.id.list)));
        // Essays use WS_EssayDetail instead; row 1 has id 2.
        assertEquals(Constants.APIName.WS_EssayDetail + "?id=2", tapRow(essays, 1).getStringExtra("url"));
    }

    @Test
    public void aBookIdOpensThatBookAtOnce() {
        // bookid 2 makes the listing start that book's details as soon as the list loads, without
        // a tap.
        loaded(ActEbookListing.class, new Intent().putExtra("isbooks", 1).putExtra("bookid", "2"));
        assertEquals("ActEbookDetails title=Daily Prayers url=" + Constants.APIName.WS_EbooksDetail + "?id=2", describe(next()));
    }

    @Test
    public void todaysPrayerShowsTodaysPage() {
        Activity prayer = Robolectric.buildActivity(ActTodaysPrayer.class).setup().get();
        assertEquals("Today's Prayer", title(prayer));
        // The prayer page is BASE_URL, then prayer/, then today's date formatted yyyy-MM-dd in the
        // default time zone.
        assertEquals(Constants.BASE_URL + "prayer/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), loadedUrl(prayer));
    }

    @Test
    public void updatesShowTheirNameAndDateAndOpenTheirLinks() throws Exception {
        Activity updates = loaded(ActUpdates.class, new Intent());
        ListView list = updates.findViewById(R.id.list);
        assertEquals(Arrays.asList("New eBook released", "Festival schedule"), titles(list));
        // The row view is built through the adapter, and its subtitle holds the update's date as
        // the server sent it.
        TextView date = list.getAdapter().getView(0, null, list).findViewById(R.id.item_subtitle);
        assertEquals("2024-03-04", date.getText().toString());
        // An update row opens its UpdateLink with ACTION_VIEW.
        Intent link = tapRow(updates, 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.baseUrl() + "files/update-2.html", link.getDataString());

        // updateid 1 opens update 1's link at once.
        loaded(ActUpdates.class, new Intent().putExtra("updateid", "1"));
        assertEquals(server.baseUrl() + "files/update-1.html", next().getDataString());

        // With UpdateLink removed from the second update, tapping that row must alert instead of
        // opening a page.
        editData(data -> data.getJSONObject("post").getJSONArray("updates.php").getJSONObject(1).remove("UpdateLink"));
        // From here on, startActivity throws when no activity resolves the intent, so a browser
        // intent fired without a link cannot pass silently.
        shadowOf(app()).checkActivities(true);
        tapRow(loaded(ActUpdates.class, new Intent()), 1);
        assertEquals("Link is unavailable, please check and try again", alertMessage());
    }

    @Test
    public void leavingAListWhileItLoadsClosesItsLoadingDialog() {
        // The audio list needs these extras, and the same intent is reused for the eBook and
        // updates screens.
        Intent audio = new Intent().putExtra("isAudio", 1).putExtra("cat_id", "-1").putExtra("url", Constants.APIName.WS_AudioListing);
        for (Class<? extends Activity> screen : Arrays.asList(ActAudioList.class, ActEbookListing.class, ActUpdates.class)) {
            // Only create runs, so the loading dialog is up and no answer has arrived when destroy
            // is called.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, audio).create();
            Dialog loading = ShadowDialog.getLatestDialog();
            controller.destroy();
            assertFalse(screen.getSimpleName(), loading.isShowing());
        }
    }

    @Test
    public void aServerThatRefusesTheCredentialsLeavesTheListEmpty() {
        String password = MyApplication.strPassword;
        // The password is a static field shared by later tests, hence the restore in finally.
        MyApplication.strPassword = "not-the-password";
        try {
            Activity updates = Robolectric.buildActivity(ActUpdates.class).setup().get();
            // Wait until the loading dialog closes, then check that the list never got an adapter.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(((ListView) updates.findViewById(R.id.list)).getAdapter());
        } finally {
            MyApplication.strPassword = password;
        }
    }
}
