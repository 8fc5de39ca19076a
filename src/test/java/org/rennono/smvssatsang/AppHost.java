package org.rennono.smvssatsang;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.OrgServer;

/**
 * The host's part, shared by the start and the tests: the server stand-in, pointed at before the
 * first screen is created, Picasso's provider, the granted storage permissions and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /**
     * The app.data system property overrides the data file. The default path is relative to the
     * working directory.
     */
    static final Path DATA = Paths.get(System.getProperty("app.data", "stubs/server/data.json"));
    protected static OrgServer server;

    @Before
    public void host() throws Exception {
        // One server serves the whole JVM. Constants must point at it before any screen is built,
        // or requests go elsewhere.
        if (server == null) {
            server = new OrgServer(0, DATA);
            Constants.BASE_URL = server.baseUrl();
            Constants.MEDITATION_AUDIO_URL = server.baseUrl() + "files/meditation.mp3";
        }
        // Reset on every test, because editData may have switched the data file during the
        // previous one.
        server.dataFile = DATA;
        server.registrations.clear();
        // Picasso takes its context from this provider; without it, image loading in a screen
        // fails.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Granted up front so the permission flow never interrupts a screen; DailyDarshanTest
        // denies them again where it needs to.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Lets the requests that the test started answer within it, not in the next test. */
    @After
    public void settle() {
        // 300 ms of looper time lets late replies land here instead of in the next test's screens.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 10 s wall-clock limit, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The paused looper's clock is moved on 50 ms per round, so delayed posts such as
            // timers run. The short sleep lets network threads deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that an intent asks for, as Android would. */
    protected static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; otherwise getComponent() is null and this
        // throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The alert shown last, once it is not a progress dialog. */
    protected static AlertDialog alert() {
        // ProgressDialog is itself an AlertDialog, so it is skipped to wait for the alert that
        // replaces it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    /** The next activity that the app asked to start, or null. */
    protected static Intent next() {
        // Idling first lets a pending startActivity post run. getNextStartedActivity then consumes
        // that request.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the app to ask for a screen, and returns that request. */
    protected static Intent awaitNext() {
        // peek leaves the request in place; next() is what consumes it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    protected static void offline() {
        // With no active network info, the app sees the device as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** An intent as "Screen key=value ...", its extras sorted by key. */
    protected static String describe(Intent intent) {
        // The package is cut off, e.g. ".activities.ActAudioList" becomes "ActAudioList".
        StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        if (intent.getExtras() != null) {
            intent.getExtras().keySet().stream().sorted()
                    .forEach(key -> text.append(' ').append(key).append('=').append(intent.getExtras().get(key)));
        }
        return text.toString();
    }

    protected static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txt1)).getText().toString();
    }

    /** Taps a row of the screen's list and returns the screen that it asked for, or null. */
    protected static Intent tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.list);
        // The row's position also serves as its id; no row view is passed.
        list.performItemClick(null, position, position);
        return next();
    }

    /** The item_title texts of a list's rows. */
    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each call inflates a fresh row, since no recycled view is passed.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    /** Serves a copy of the data, changed by edit, for the rest of the test. */
    protected static JSONObject editData(DataEdit edit) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA), "UTF-8"));
        edit.apply(data);
        // A new temp folder each call, so edits in one test never reach another's copy.
        Path copy = Files.createTempDirectory("data").resolve("data.json");
        Files.write(copy, data.toString().getBytes("UTF-8"));
        // The copy's relative files/ paths still resolve through this link. The file system must
        // support symbolic links.
        Files.createSymbolicLink(copy.resolveSibling("files"), DATA.resolveSibling("files").toAbsolutePath());
        // This stays in force until the next test's host() puts DATA back.
        server.dataFile = copy;
        return data;
    }

    protected interface DataEdit {
        void apply(JSONObject data) throws Exception;
    }
}
