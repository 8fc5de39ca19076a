package org.rennono.smvssatsang;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/**
 * Sets up what every screen relies on: Hawk storage and the app folder where downloads are saved.
 */
public class MyApplication extends Application {

    /**
     * The server's user name and password, sent with every request. These are placeholders; the
     * real pair belongs to the organisation's server.
     */
    public static String strUser = "app-user";
    public static String strPassword = "app-password";

    @Override
    public void onCreate() {
        super.onCreate();
        // Hawk is built before any activity starts, so every screen's stored reads and writes find
        // it ready.
        Hawk.init(this).build();
        // The download folder exists from launch on, so saving a file never has to create it
        // first.
        Utilities.checkAndCreateDirectory(Utilities.appFolderPath);
    }
}
