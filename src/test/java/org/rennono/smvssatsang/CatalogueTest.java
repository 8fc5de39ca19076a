/*
 * Checks the catalogue screens against the served data. categories builds ActAudioCategories for
 * one kind of content (the isAudio and isFiveMinutes flags) and waits for its tree adapter.
 * entries builds ActAudioList with the extras that a category tap carries and waits for its list.
 * tap and tapRow click and return the intent that the screen asked for. The tests compare group
 * labels, the intents from tapping groups and children, the order of list rows, and the audio
 * player's play, pause and stop cycle.
 */
package org.rennono.smvssatsang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.rennono.smvssatsang.activities.ActAudioCategories;
import org.rennono.smvssatsang.activities.ActAudioDetails;
import org.rennono.smvssatsang.activities.ActAudioList;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class CatalogueTest extends AppHost {

    private static ExpandableListView categories(int isAudio, int isFiveMinutes, String title) {
        Activity screen = Robolectric.buildActivity(ActAudioCategories.class,
                new Intent().putExtra("isAudio", isAudio).putExtra("isFiveMinutes", isFiveMinutes)).setup().get();
        // The title is checked at once after setup, but the tree adapter is awaited, because the
        // test expects the adapter to arrive only later.
        assertEquals(title, title(screen));
        ExpandableListView tree = screen.findViewById(R.id.laptop_list);
        waitFor(() -> tree.getExpandableListAdapter() != null);
        return tree;
    }

    private static List<String> groups(ExpandableListView tree) {
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each label is the group text followed by its child count when it has children. For
            // example, "Pravachan2" is a group with two children and "Latest" is a group with
            // none.
            groups.add(adapter.getGroup(i) + (adapter.getChildrenCount(i) == 0 ? "" : adapter.getChildrenCount(i) + ""));
        }
        return groups;
    }

    private static Intent tap(ExpandableListView tree, long packedPosition) {
        // performItemClick needs a flat position, so the packed position is converted using the
        // tree's current expansion. A child therefore has a flat position only once its group is
        // expanded.
        tree.performItemClick(null, tree.getFlatListPosition(packedPosition), 0);
        return next();
    }

    private static Activity entries(int isAudio, int isFiveMinutes, String catId, String url, String dataid) {
        Intent intent = new Intent().putExtra("isAudio", isAudio).putExtra("isFiveMinutes", isFiveMinutes)
                .putExtra("cat_id", catId).putExtra("url", url).putExtra("title", "Category " + catId);
        // dataid is added only when one is given, so lists built without it carry no dataid extra.
        Activity screen = Robolectric.buildActivity(ActAudioList.class, dataid == null ? intent : intent.putExtra("dataid", dataid))
                .setup().get();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    @Test
    public void eachKindListsItsCategoryTreeUnderLatest() {
        ExpandableListView audio = categories(1, 0, "Sample Org Audio");
        assertEquals(Arrays.asList("Latest", "Kirtan", "Pravachan2"), groups(audio));
        // Tapping Latest, group 0, is expected to open the list with cat_id -1 and the listing URL
        // for the audio kind.
        assertEquals("ActAudioList cat_id=-1 isAudio=1 isFiveMinutes=0 title=Latest url=" + Constants.APIName.WS_AudioListing,
                describe(tap(audio, ExpandableListView.getPackedPositionForGroup(0))));
        // Tapping a group that has children starts no screen and only expands the group. The child
        // tap below depends on that expansion.
        assertNull(tap(audio, ExpandableListView.getPackedPositionForGroup(2)));
        assertTrue(audio.isGroupExpanded(2));
        assertEquals("ActAudioList cat_id=4 isAudio=1 isFiveMinutes=0 title=Pravachan 2024 url=" + Constants.APIName.WS_AudioListing,
                describe(tap(audio, ExpandableListView.getPackedPositionForChild(2, 1))));

        ExpandableListView video = categories(0, 0, "Sample Org Video");
        assertEquals(Arrays.asList("Latest", "Satsang Sabha1", "Festivals"), groups(video));
        // The same kind of group tap carries WS_VideoListing for video and WS_5minVideoListing for
        // five-minute content, so the two flags choose the URL.
        assertEquals(Constants.APIName.WS_VideoListing,
                tap(video, ExpandableListView.getPackedPositionForGroup(2)).getStringExtra("url"));

        ExpandableListView fiveMinutes = categories(0, 1, "5 Minutes Satsang");
        assertEquals(Arrays.asList("Latest", "Daily Thoughts1"), groups(fiveMinutes));
        assertEquals(Constants.APIName.WS_5minVideoListing,
                tap(fiveMinutes, ExpandableListView.getPackedPositionForGroup(0)).getStringExtra("url"));
    }

    @Test
    public void aCategoryIdOpensThatCategoryAtOnceAndADataIdThatEntry() {
        // With categoryid set, the category screen is expected to open that category by itself,
        // passing dataid on. awaitNext is used because the request does not come during setup.
        Robolectric.buildActivity(ActAudioCategories.class, new Intent().putExtra("isAudio", 1).putExtra("isFiveMinutes", 0)
                .putExtra("categoryid", "3").putExtra("dataid", "103")).setup();
        assertEquals("ActAudioList cat_id=3 dataid=103 isAudio=1 isFiveMinutes=0 title=Pravachan 2023 url="
                + Constants.APIName.WS_AudioListing, describe(awaitNext()));

        // The list screen that receives dataid 103 is expected to open that entry without a tap.
        entries(1, 0, "3", Constants.APIName.WS_AudioListing, "103");
        assertEquals("103", awaitNext().getStringExtra("id"));
    }

    @Test
    public void aCategoryListsItsEntriesAndLatestTheNewestFirst() {
        assertEquals(Arrays.asList("Kirtan One", "Kirtan Two"), titles(entries(1, 0, "1", Constants.APIName.WS_AudioListing, null)
                .findViewById(R.id.list)));
        // Latest, cat_id -1, mixes entries from several categories, newest first, so the 2024 and
        // 2023 pravachans come before the kirtans.
        assertEquals(Arrays.asList("Pravachan of Feb 2024", "Pravachan of Jan 2023", "Kirtan Two", "Kirtan One"),
                titles(entries(1, 0, "-1", Constants.APIName.WS_AudioListing, null).findViewById(R.id.list)));
        assertEquals(Arrays.asList("Thought on Faith", "Thought on Seva"),
                titles(entries(0, 1, "21", Constants.APIName.WS_5minVideoListing, null).findViewById(R.id.list)));
    }

    @Test
    public void anAudioEntryShowsItsTitleAndAlbumAndPlays() throws Exception {
        // Row 1 is the second entry, Kirtan Two. Its album extra is the "Category 1" title that
        // entries gave the list.
        Intent details = tapRow(entries(1, 0, "1", Constants.APIName.WS_AudioListing, null), 1);
        String url = "https://media.example/mobile/audio.php?id=102";
        assertEquals("ActAudioDetails album=Category 1 id=102 title=Kirtan Two url=" + url, describe(details));
        // The shadow player only knows a source that has media info registered for it. Here the
        // source is registered as 60,000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener captures the player that ActAudioDetails builds, because the
        // activity keeps that player in a private field.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Activity screen = start(details);
        assertEquals("Kirtan Two", title(screen));
        assertEquals("Category 1", ((TextView) screen.findViewById(R.id.txtalbum)).getText().toString());
        // onCreate calls btnplay, which prepares the player asynchronously and starts it in
        // onPrepared, so the test waits instead of asserting at once.
        waitFor(() -> players.get(0).isPlaying());
        // The first click takes the isPlaying branch and pauses. The second click takes the else
        // branch and resumes.
        screen.findViewById(R.id.btnplay).performClick();
        assertFalse(players.get(0).isPlaying());
        screen.findViewById(R.id.btnplay).performClick();
        assertTrue(players.get(0).isPlaying());
        ((ActAudioDetails) screen).btnpause(null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void videoEntriesOpenThePlayerOnTheirYouTubeCode() throws Exception {
        Intent video = tapRow(entries(0, 0, "12", Constants.APIName.WS_VideoListing, null), 0);
        // A video row's intent carries only the youtube code.
        assertEquals("ActVideoDetails youtube=yt-holi-2024", describe(video));
        TextView player = start(video).findViewById(R.id.youtubeplayer);
        // The player view's text is awaited until it contains the code, because it is filled in
        // after start returns.
        waitFor(() -> player.getText().toString().contains("yt-holi-2024"));
        assertEquals("ActVideoDetails youtube=yt-seva-5min",
                describe(tapRow(entries(0, 1, "21", Constants.APIName.WS_5minVideoListing, null), 1)));
    }
}
