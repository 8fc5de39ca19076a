package com.eggheadgames.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for Siren (com.eggheadgames.siren), which no registry serves here. checkVersion GETs a
 * JSON document that names, under the app's package name, "minVersionName" (up to
 * major.minor.patch.revision) and/or "minVersionCode"; the first part that is higher than the
 * installed app's picks the alert type set for it.
 */
public class Siren {

    private static Siren instance;

    private ISirenListener listener;
    /** Alert types for a newer major, minor, patch, revision and version code, in that order. */
    private final SirenAlertType[] alertTypes = {SirenAlertType.OPTION, SirenAlertType.OPTION,
            SirenAlertType.OPTION, SirenAlertType.OPTION, SirenAlertType.OPTION};

    /**
     * One Siren for the app; the package and its versions are read from the activity checked.
     */
    public static synchronized Siren getInstance(Context context) {
        if (instance == null) {
            instance = new Siren();
        }
        return instance;
    }

    public void setSirenListener(ISirenListener listener) {
        this.listener = listener;
    }

    public void setMajorUpdateAlertType(SirenAlertType type) {
        alertTypes[0] = type;
    }

    public void setMinorUpdateAlertType(SirenAlertType type) {
        alertTypes[1] = type;
    }

    public void setPatchUpdateAlertType(SirenAlertType type) {
        alertTypes[2] = type;
    }

    public void setRevisionUpdateAlertType(SirenAlertType type) {
        alertTypes[3] = type;
    }

    public void setVersionCodeUpdateAlertType(SirenAlertType type) {
        alertTypes[4] = type;
    }

    /**
     * checkType is ignored, so every call checks.
     */
    public void checkVersion(final Activity activity, SirenVersionCheckType checkType, final String url) {
        final ISirenListener listener = this.listener;
        new Thread(() -> {
            Runnable result = null;
            try {
                SirenAlertType alertType = newerVersionAlertType(activity, read(url));
                if (alertType != null) {
                    result = () -> alert(activity, alertType, listener);
                }
            } catch (Exception e) {
                result = () -> listener.onError(e);
            }
            if (result != null) {
                new Handler(Looper.getMainLooper()).post(result);
            }
        }).start();
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The alert type for the first part of the document's version that is higher than the
     * installed one, or null when the app is up to date.
     */
    private SirenAlertType newerVersionAlertType(Activity activity, String document) throws Exception {
        JSONObject wanted = new JSONObject(document).getJSONObject(activity.getPackageName());
        PackageInfo installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        if (wanted.has("minVersionName")) {
            String[] wantedParts = wanted.getString("minVersionName").split("\\.");
            String[] installedParts = installed.versionName.split("\\.");
            for (int i = 0; i < 4 && i < wantedParts.length; i++) {
                int wantedPart = Integer.parseInt(wantedParts[i].trim());
                int installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i].trim()) : 0;
                if (wantedPart != installedPart) {
                    return wantedPart > installedPart ? alertTypes[i] : null;
                }
            }
        }
        if (wanted.has("minVersionCode") && wanted.getInt("minVersionCode") > installed.versionCode) {
            return alertTypes[4];
        }
        return null;
    }

    private void alert(final Activity activity, SirenAlertType alertType, final ISirenListener listener) {
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String message = "A new version of " + appName + " is available.";
        if (alertType == SirenAlertType.NONE) {
            listener.onDetectNewVersionWithoutAlert(message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage(message)
                .setCancelable(alertType != SirenAlertType.FORCE)
                .setPositiveButton("Update", (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                    listener.onLaunchGooglePlay();
                });
        if (alertType == SirenAlertType.OPTION) {
            builder.setNegativeButton("Next time", (dialog, which) -> listener.onCancel());
        }
        builder.show();
        listener.onShowUpdateDialog();
    }
}
