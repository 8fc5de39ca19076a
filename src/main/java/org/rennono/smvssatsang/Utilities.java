/*
 * Shared helpers for Android screens. They cover a fixed-title alert dialog, a connectivity check
 * made before network calls, creation of a storage directory, and taking the last path segment of
 * a URI string. Everything is static, so no helper keeps state between calls apart from the
 * storage path computed at class load.
 */
package org.rennono.smvssatsang;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;

public class Utilities {
	public final static String folderName = "Sample Org App";
	/**
	 * The path is computed once, when the class loads. It ends with a separator, so a file name
	 * can be appended directly.
	 */
	public static String appFolderPath = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator;
	public final static String alert_Title = "Sample Org App";

	public final static void showInternetConnectionErrorAlert(final Context context) {
		// Goes through showAlert, so it uses the same title and the single Close button that
		// dismisses the dialog.
		showAlert(context, alert_Title, "You require an internet connection, please check your connection and try again");
	}

	public final static void showAlert(final Context context, final String title, final String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNeutralButton("Close", null).show();
	}
	

	/**
	 * Returns true only when an active network exists and reports both available and connected.
	 * When there is no active network, the null check stops the chain before the other two calls.
	 */
	public static boolean isInternetConnected(final Context context) {
		final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
	}

	/**
	 * mkdirs also creates any missing parent folders. An existing directory is left untouched.
	 */
	public static void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	// From URI get actual file name
	public static String getFileName(String uri) {
		// Keeps the text after the last slash, so "a/b/c.mp3" gives "c.mp3". With no slash,
		// lastIndexOf returns -1 and the whole string comes back. A trailing slash gives an empty
		// string.
		String filename = uri.substring(uri.lastIndexOf("/") + 1);
		return filename;
		
	}
}
