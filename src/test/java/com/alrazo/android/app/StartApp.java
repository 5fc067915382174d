/*
 * Runs the app end to end as a command and prints what it shows. It builds a launcher, deep-link
 * or push intent from system properties, launches the splash, presses the positive button on every
 * dialog and follows on to MainActivity. It then prints the shown fragment and its loaded URL and
 * renders the window to a PNG. Native graphics mode and the fixed size qualifier give a real
 * drawing surface for that image.
 */
package com.alrazo.android.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.views.activities.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (README), not part of the test run: starts the app from the launcher, or from
 * a deep link (-Dstart.link) or push message (-Dstart.notification, -Dstart.pushLink), answers
 * each dialog with its positive button, then prints what the app shows and saves target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        String link = System.getProperty("start.link");
        // An unset or empty start.link falls back to a launcher start; any other value becomes an
        // ACTION_VIEW deep link.
        Intent intent = link == null || link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        String notification = System.getProperty("start.notification");
        if (notification != null && !notification.isEmpty()) {
            // Only the notification text decides whether push extras are added; the link extra is
            // null when start.pushLink is unset.
            intent.putExtra("notification", notification).putExtra("link", System.getProperty("start.pushLink"));
        }

        Activity splash = launchSplash(intent);
        // Dialogs are answered, then the looper is idled and they are answered again, because
        // queued work can open a further dialog; they are answered once more after MainActivity
        // opens.
        answerDialogs();
        idle();
        answerDialogs();
        MainActivity main = follow(splash);
        answerDialogs();

        Fragment fragment = shown(main);
        assertNotNull("no page shown", fragment);
        System.out.println("front activity: " + main.getClass().getName());
        System.out.println("fragment shown: " + fragment.getClass().getSimpleName()
                + " (" + ((TransactionalFragment) fragment).getViewType() + ")");
        System.out.println("URL loaded:     " + loaded(fragment));

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the xhdpi qualifier means 2 pixels per
        // dp.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path: the file lands under target/ in the working directory, which must exist
        // or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved:   target/screen.png");
    }

    /**
     * Pressing positive may dismiss the dialog and open another, which becomes the new latest; the
     * loop stops once the latest dialog is null or no longer showing.
     */
    private static void answerDialogs() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        while (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage()
                    + " | buttons: " + buttons(dialog));
            press(DialogInterface.BUTTON_POSITIVE);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
    }

    private static String buttons(AlertDialog dialog) {
        StringBuilder text = new StringBuilder();
        // Hidden buttons are skipped, so a one-button dialog prints a single bracketed label such
        // as "[Close]".
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
                text.append('[').append(dialog.getButton(which).getText()).append("] ");
            }
        }
        return text.toString().trim();
    }
}
