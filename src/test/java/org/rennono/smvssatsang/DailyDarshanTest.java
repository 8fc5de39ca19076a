/*
 * Checks ActDailyDarshan against the served data. darshan opens the screen with an optional date
 * and mandir. shownColour waits for the picture and reads its pixel at (0,0). pickDate goes
 * through the date picker dialog. The tests use editData to add or clear darshans, deny storage
 * access to see it requested again, save a picture into the app folder, and check the unit text
 * from bytes2String.
 */
package org.rennono.smvssatsang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.rennono.smvssatsang.activities.ActBase;
import org.rennono.smvssatsang.activities.ActDailyDarshan;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Darshan images are told apart by their colour (stubs/server/files), so pictures are drawn for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyDarshanTest extends AppHost {

    /**
     * Each colour is compared with the pixel at (0,0) of the picture the screen shows.
     */
    private static final int NORTH_0305 = Color.rgb(21, 101, 192);
    private static final int NORTH_0306 = Color.rgb(61, 101, 192);
    private static final int NORTH_0307 = Color.rgb(101, 101, 192);
    private static final int SOUTH_0305 = Color.rgb(123, 31, 162);

    private static ActDailyDarshan darshan(String date, String mandir) {
        Intent intent = new Intent();
        // With no date, neither extra is set, and the screen is expected to use today. A mandir is
        // only ever given together with a date.
        if (date != null) {
            intent.putExtra("darshandate", date).putExtra("mandirid", mandir);
        }
        return Robolectric.buildActivity(ActDailyDarshan.class, intent).setup().get();
    }

    /** The colour of the darshan picture once it shows. */
    private static int shownColour(ActDailyDarshan screen) {
        ImageView image = screen.findViewById(R.id.imgView);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.txtloading).getVisibility());
        // Reading a real pixel needs drawn bitmaps, which is why the class runs in NATIVE graphics
        // mode.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static void pickDate(ActDailyDarshan screen, int year, int month, int day) {
        screen.onClickDate(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's maximum date is expected to be about now, within a minute, so a later day
        // cannot be chosen.
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60_000);
        // DatePicker months are zero-based, so March is passed in as 3 and set as 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the date callback and starts the reload before the caller reads
        // the title.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnTodaysDarshanOrTheDateAndMandirGiven() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Today's entry points at the 2024-03-07 North picture, so the screen opened without
        // extras should show NORTH_0307.
        editData(data -> data.getJSONArray("darshans").put(new JSONObject().put("date", today).put("MandirId", "1")
                .put("MandirName", "Mandir North").put("Image", "files/darshan-2024-03-07-1.png")));
        ActDailyDarshan screen = darshan(null, null);
        assertEquals("Daily Darshan\n(" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + ")", title(screen));
        assertEquals(NORTH_0307, shownColour(screen));

        // An unpadded date such as "2024-3-5" is accepted, and the header shows it padded as
        // 05/03/2024.
        screen = darshan("2024-3-5", "2");
        assertEquals("Daily Darshan\n(05/03/2024)", title(screen));
        assertEquals(SOUTH_0305, shownColour(screen));
    }

    @Test
    public void aDateWithoutDarshanOrWithAnEmptyImageSaysSo() throws Exception {
        // 2020-01-01 has no entry and 2020-01-02 has an entry with an empty Image. Both are
        // expected to show the same message, with the image and save button gone.
        editData(data -> data.getJSONArray("darshans").put(new JSONObject().put("date", "2020-01-02").put("MandirId", "1")
                .put("MandirName", "Mandir North").put("Image", "")));
        for (String date : new String[] {"2020-01-01", "2020-01-02"}) {
            ActDailyDarshan screen = darshan(date, "1");
            TextView loading = screen.findViewById(R.id.txtloading);
            waitFor(() -> loading.getText().toString().equals("There is no darshan availabe"));
            assertEquals(View.GONE, screen.findViewById(R.id.imgView).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.btnsave).getVisibility());
        }
    }

    @Test
    public void storageIsAskedForAgainAfterAnEarlierDenial() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Denying both permissions and setting the rationale flag models an earlier refusal. The
        // screen is then expected to start Dexter's activity again.
        shadowOf(app()).denyPermissions(storage);
        for (String permission : storage) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        darshan("2024-03-05", "1");
        // Robolectric does not start a requested activity by itself, so the Dexter activity is
        // built from the captured intent.
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, awaitNext()).setup();
        waitFor(() -> shadowOf(dexter.get()).getLastRequestedPermission() != null);
        // The permissions are compared as sets, so their order in the request does not matter.
        assertEquals(new HashSet<>(Arrays.asList(storage)),
                new HashSet<>(Arrays.asList(shadowOf(dexter.get()).getLastRequestedPermission().requestedPermissions)));
        // Destroying the Dexter activity ends it inside this test.
        dexter.destroy();
    }

    @Test
    public void thePickedDateReloadsTheDarshan() {
        ActDailyDarshan screen = darshan("2024-03-05", "1");
        assertEquals(NORTH_0305, shownColour(screen));
        pickDate(screen, 2024, 3, 6);
        assertEquals("Daily Darshan\n(06/03/2024)", title(screen));
        assertEquals(NORTH_0306, shownColour(screen));
    }

    @Test
    public void theMandirListIsFetchedOncePerDateAndAPickReloads() throws Exception {
        // An empty mandir id is expected to fall back to Mandir North.
        ActDailyDarshan screen = darshan("2024-03-05", "");
        assertEquals(NORTH_0305, shownColour(screen));
        screen.onClickMandirList(null);
        Adapter mandirs = shadowOf(alert()).getAdapter();
        assertEquals("Mandir North, Mandir South", mandirs.getItem(0) + ", " + mandirs.getItem(1));
        // Item 1 is Mandir South, and picking it should reload the picture.
        shadowOf(alert()).clickOnItem(1);
        assertEquals(SOUTH_0305, shownColour(screen));

        // Once the served darshans are emptied, the list still holds two mandirs. The list must
        // therefore come from the fetch already made for this date, not from a new request.
        editData(data -> data.put("darshans", new JSONArray()));
        ShadowAlertDialog.reset();
        screen.onClickMandirList(null);
        assertEquals(2, shadowOf(alert()).getAdapter().getCount());

        // A new date means a new fetch, which now finds nothing. The message quotes the date
        // unpadded, as 2024-3-7.
        pickDate(screen, 2024, 3, 7);
        ShadowAlertDialog.reset();
        screen.onClickMandirList(null);
        assertEquals("Mandir list not available for date : 2024-3-7 at this moment.", alertMessage());
    }

    @Test
    public void saveDownloadsTheDarshanOnceIntoTheAppFolder() throws Exception {
        File saved = new File(Utilities.appFolderPath, "darshan-2024-03-06-1.png");
        // Any copy left from an earlier run is removed first, so that the save button shows.
        saved.delete();
        ActDailyDarshan screen = darshan("2024-03-06", "1");
        shownColour(screen);
        View save = screen.findViewById(R.id.btnsave);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals("Downloaded Sucessfully", shadowOf(alert()).getTitle().toString());
        assertArrayEquals(Files.readAllBytes(DATA.resolveSibling("files/darshan-2024-03-06-1.png")),
                Files.readAllBytes(saved.toPath()));
        // No file with the ".part" suffix may be left beside the saved picture.
        assertFalse(new File(saved.getPath() + ".part").exists());
        assertEquals(View.GONE, save.getVisibility());

        // Calling onClickSave directly reaches the handler even though the button is now hidden.
        screen.onClickSave(save);
        assertEquals("Already downloaded", shadowOf(alert()).getTitle().toString());
        // A new screen for the same date finds the saved file and keeps the save button hidden
        // from the start.
        ActDailyDarshan again = darshan("2024-03-06", "1");
        shownColour(again);
        assertEquals(View.GONE, again.findViewById(R.id.btnsave).getVisibility());
    }

    @Test
    public void byteCountsStepThroughBinaryUnits() {
        // Counts below 1024 are shown as bytes with digit grouping, for example 1,023. From 1024
        // up, each unit is 1024 of the one below, and fractions show only as needed: 1536 gives
        // 1.5 KB, and 2 GB plus 256 MB gives 2.25 GB.
        assertEquals("500 Byte(s)", ActBase.bytes2String(500));
        assertEquals("1,023 Byte(s)", ActBase.bytes2String(1023));
        assertEquals("1 KB", ActBase.bytes2String(1024));
        assertEquals("1.5 KB", ActBase.bytes2String(1536));
        assertEquals("1 MB", ActBase.bytes2String(1024 * 1024));
        assertEquals("2.25 GB", ActBase.bytes2String(2L * 1024 * 1024 * 1024 + 256L * 1024 * 1024));
        assertEquals("3 TB", ActBase.bytes2String(3L * 1024 * 1024 * 1024 * 1024));
    }
}
