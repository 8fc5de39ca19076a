/*
 * main runs the single start method through JUnit and exits with its result. start shows the
 * splash screen right after setup, waits for the screen that the splash requests, starts it, gives
 * the main looper a second and then shows that screen too. show prints every visible text in the
 * window and in any dialog still showing, and it renders the window into a PNG named after the
 * activity class.
 */
package org.rennono.smvssatsang;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.rennono.smvssatsang.activities.ActSplash;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not a test): runs the app in its host, Robolectric, against the server stand-in.
 * Launches ActSplash, lets its timer run, starts the screen it asks for, prints each screen's
 * texts (and a dialog's on top) and saves its picture under target/. Run: mvn -q test-compile exec:exec [-Ddata=FILE]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

    public static void main(String[] args) {
        // An empty or missing first argument leaves app.data unset, so AppHost falls back to its
        // default path.
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("app.data", args[0]);
        }
        // JUnitCore honours the RunWith annotation inherited from AppHost, so start runs inside
        // Robolectric.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only if the run had no failures; the traces of any failures are
        // printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        show(Robolectric.buildActivity(ActSplash.class).setup().get());
        // awaitNext blocks until the splash's timer has asked for a screen, and start then builds
        // that screen from the captured intent.
        Activity screen = start(awaitNext());
        // A second of looper time lets the new screen's pending main-thread work finish before its
        // texts are read.
        long settle = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settle);
        show(screen);
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("Showing " + name + ":");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that has already been dismissed, so isShowing keeps
        // such a dialog out of the output.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the window's laid-out size. createBitmap rejects a width or height of
        // zero, so the view must have been measured first.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/" + name + ".png");
    }

    private static void printTexts(View view) {
        // A Button is itself a TextView, so its text is printed and its children are not searched.
        // Hidden views inside a visible group fail isShown and are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
