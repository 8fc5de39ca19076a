/*
 * Checks the meditation screen's cover image, its offer to download the dhyan audio to
 * smvs-dhyan.mp3 in the app folder, and its play button, which turns green for play and red for
 * pause. Colours are read from the first pixel of a bitmap drawable. Each test deletes the saved
 * file first so it starts from a state with no download. ShadowMediaPlayer entries decide whether
 * the stream URL or the saved file prepares or fails.
 */
package org.rennono.smvssatsang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.rennono.smvssatsang.activities.ActMeditation;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Native graphics mode gives bitmaps real pixel data, which colour and buttonColour depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeditationTest extends AppHost {

    private static final String OFFER = "Do you want to download dhyan music file to your phone ?";
    /**
     * The play button's background is a bitmap in one of these two colours, so its top-left pixel
     * shows which state the button is in.
     */
    private static final int PLAY = Color.rgb(46, 125, 50);
    private static final int PAUSE = Color.rgb(198, 40, 40);
    /**
     * Where the download lands. Its presence decides whether the offer appears on opening, and it
     * is what play falls back to when the stream fails.
     */
    private final File saved = new File(Utilities.appFolderPath, "smvs-dhyan.mp3");

    private static ActMeditation meditation() {
        return Robolectric.buildActivity(ActMeditation.class).setup().get();
    }

    private static int colour(ImageView image) {
        // The cover loads asynchronously, so the pixel is read only once a drawable is set.
        waitFor(() -> image.getDrawable() != null);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static int buttonColour(Button button) {
        return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void onlineTheCoverComesFromTheServerAndIsKeptForOffline() {
        saved.delete();
        // The teal pixel comes from meditation.png on the test server, and that URL is then kept
        // in Hawk under MEDITATION_IMAGE.
        assertEquals(Color.rgb(0, 121, 107), colour(meditation().findViewById(R.id.imgView)));
        assertEquals(server.baseUrl() + "files/meditation.png", Hawk.get(Constants.SharedPreferences.MEDITATION_IMAGE));

        // The kept URL is switched to a darshan image whose blue pixel differs from
        // meditation.png. Offline, the screen must show that kept image, leave Hawk as it is and
        // raise no alert.
        String kept = server.baseUrl() + "files/darshan-2024-03-05-1.png";
        Hawk.put(Constants.SharedPreferences.MEDITATION_IMAGE, kept);
        offline();
        ShadowAlertDialog.reset();
        assertEquals(Color.rgb(21, 101, 192), colour(meditation().findViewById(R.id.imgView)));
        assertEquals(kept, Hawk.get(Constants.SharedPreferences.MEDITATION_IMAGE));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theAudioIsOfferedUntilItIsDownloaded() throws Exception {
        saved.delete();
        ActMeditation screen = meditation();
        // With no saved file the offer shows on opening; declining writes nothing.
        assertEquals(OFFER, alertMessage());
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(saved.exists());

        int shown = ShadowDialog.getShownDialogs().size();
        // Two 101 messages in a row add exactly one dialog, so the offer is not stacked twice.
        screen.handleMessage(101);
        screen.handleMessage(101);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(OFFER, alertMessage());
        // Accepting starts the download, and the saved bytes must equal the server's
        // meditation.mp3.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(saved::exists);
        assertArrayEquals(Files.readAllBytes(DATA.resolveSibling("files/meditation.mp3")), Files.readAllBytes(saved.toPath()));

        ShadowAlertDialog.reset();
        meditation();
        settle();
        // Once the file exists, the last alert after reopening is a ProgressDialog rather than the
        // offer.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void playTogglesThenStopEndsTheStreamOrTheSavedFile() throws Exception {
        saved.delete();
        // A 60-second duration lets the stream prepare successfully.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.MEDITATION_AUDIO_URL), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActMeditation screen = meditation();
        Button play = screen.findViewById(R.id.btnplay);
        assertEquals(PLAY, buttonColour(play));
        // The first tap waits because the stream prepares asynchronously; later taps toggle at
        // once because the player is already prepared.
        play.performClick();
        waitFor(() -> buttonColour(play) == PAUSE);
        play.performClick();
        assertEquals(PLAY, buttonColour(play));
        play.performClick();
        assertEquals(PAUSE, buttonColour(play));
        // btnpause is the stop handler, and it sets the button back to PLAY.
        screen.btnpause(null);
        assertEquals(PLAY, buttonColour(play));

        // With the file saved and the stream set to fail, play still reaches PAUSE, so it plays
        // the saved file.
        Files.copy(DATA.resolveSibling("files/meditation.mp3"), saved.toPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(2_000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constants.MEDITATION_AUDIO_URL), new java.io.IOException("offline"));
        play.performClick();
        waitFor(() -> buttonColour(play) == PAUSE);
    }

    @Test
    public void aStreamThatFailsSaysSoAndTheNextTapTriesAgain() {
        saved.delete();
        // A failing stream shows the connection message and leaves no ProgressDialog showing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constants.MEDITATION_AUDIO_URL), new java.io.IOException("offline"));
        offline();
        Button play = meditation().findViewById(R.id.btnplay);
        play.performClick();
        assertEquals("Unable to play, please check your connection and try again", alertMessage());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));

        // Clearing the failure lets the same button play, so the failed attempt does not block a
        // retry.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.MEDITATION_AUDIO_URL), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        play.performClick();
        waitFor(() -> buttonColour(play) == PAUSE);
    }
}
