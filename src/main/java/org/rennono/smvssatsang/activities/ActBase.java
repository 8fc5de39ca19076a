/*
 * Base screen whose onCreate starts an app update check for every subclass; it also offers a
 * static byte-count formatter. The check sets up the Siren singleton to compare the app at once
 * against version.json under Constants.BASE_URL. A major version change forces the update, a minor
 * one offers it, and smaller changes show nothing; the listener only logs each outcome.
 * bytes2String scales a size by powers of 1024, using the unit constants at the end.
 */
package org.rennono.smvssatsang.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.eggheadgames.siren.ISirenListener;
import com.eggheadgames.siren.Siren;
import com.eggheadgames.siren.SirenAlertType;
import com.eggheadgames.siren.SirenVersionCheckType;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.rennono.smvssatsang.Constants;

public class ActBase extends Activity {

    /**
     * Built from the class literal, so subclasses also log under the name ActBase.
     */
    String TAG = ActBase.class.getSimpleName();

    private static final String SIREN_JSON_DOCUMENT_URL = Constants.BASE_URL + "version.json";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so every subclass screen runs a check each time it is
        // created.
        checkCurrentAppVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkCurrentAppVersion() {

        Siren siren = Siren.getInstance(getApplicationContext());
        // The listener field is set by its initializer during construction, so it is already
        // non-null here.
        siren.setSirenListener(sirenListener);
        siren.setMajorUpdateAlertType(SirenAlertType.FORCE);
        siren.setMinorUpdateAlertType(SirenAlertType.OPTION);
        siren.setPatchUpdateAlertType(SirenAlertType.NONE);
        siren.setRevisionUpdateAlertType(SirenAlertType.NONE);
        siren.setVersionCodeUpdateAlertType(SirenAlertType.NONE);
        siren.checkVersion(this, SirenVersionCheckType.IMMEDIATELY, SIREN_JSON_DOCUMENT_URL);
    }


    //Siren
    ISirenListener sirenListener = new ISirenListener() {
        @Override
        public void onShowUpdateDialog() {
            Log.d(TAG, "onShowUpdateDialog");
        }

        @Override
        public void onLaunchGooglePlay() {
            Log.d(TAG, "onLaunchGooglePlay");
        }

        @Override
        public void onSkipVersion() {
            Log.d(TAG, "onSkipVersion");
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel");
        }

        @Override
        public void onDetectNewVersionWithoutAlert(String message) {
            Log.d(TAG, "onDetectNewVersionWithoutAlert: " + message);
        }

        @Override
        public void onError(Exception e) {
            Log.d(TAG, "onError");
            e.printStackTrace();
        }
    };


    /**
     * Picks the largest unit the size reaches and formats with at most two decimals. For example,
     * 1536 gives 1536/1024 = 1.5, so "1.5 KB", while 500 stays "500 Byte(s)". Negative sizes fall
     * into the bytes branch.
     */
    public static String bytes2String(long sizeInBytes) {

        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);


        try {
            double dSizeInBytes = sizeInBytes;
            if (dSizeInBytes < SPACE_KB) {
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if (dSizeInBytes < SPACE_MB) {
                return nf.format(dSizeInBytes / SPACE_KB) + " KB";
            } else if (dSizeInBytes < SPACE_GB) {
                return nf.format(dSizeInBytes / SPACE_MB) + " MB";
            } else if (dSizeInBytes < SPACE_TB) {
                return nf.format(dSizeInBytes / SPACE_GB) + " GB";
            } else {
                return nf.format(dSizeInBytes / SPACE_TB) + " TB";
            }
        } catch (Exception e) {
            return sizeInBytes + " Byte(s)";
        }
    }

    /**
     * Each unit is 1024 times the one before, so SPACE_TB is 1024^4 = 1,099,511,627,776 bytes.
     */
    public static final double SPACE_KB = 1024;
    public static final double SPACE_MB = 1024 * SPACE_KB;
    public static final double SPACE_GB = 1024 * SPACE_MB;
    public static final double SPACE_TB = 1024 * SPACE_GB;
}
