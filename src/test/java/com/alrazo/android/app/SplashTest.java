/*
 * Exercises the splash screen's handling of push messages and of failed site requests under
 * Robolectric. Push tests start the app with "notification" and "link" extras, press the dialog's
 * positive button, and check the URL the shown page loaded. Request tests overwrite the static
 * Consts.URL_ALRAZO_DOMAIN before each request to choose which server it reaches. A dead loopback
 * port makes the async tasks fail, and the tests then drive the retry dialog.
 */
package com.alrazo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alrazo.android.app.asynctasks.CheckVersionAsyncTask;
import com.alrazo.android.app.asynctasks.RequestVersionConfigAsyncTask;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.views.activities.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


/** Jobs 3 and 17: push messages, and the splash's retries of the site requests. */
public class SplashTest extends AppTestBase {
    private static final String LINK = US_DOMAIN + "/us/event/3?title=%22Sale%22";
    /** The page's answer: the web view decodes the javascript: URL's percent escapes before it runs. */
    private static final String LINK_ANSWER =
            "javascript:window.onNavigateLinkUrlResponse(\"" + US_DOMAIN + "/us/event/3?title=%2522Sale%2522\")";

    /**
     * Adds the two extras that make the intent a push message and returns the same intent, so the
     * call can be passed straight to startApp or launchSplash.
     */
    private static Intent push(Intent intent) {
        return intent.putExtra("notification", "Sale starts now").putExtra("link", LINK);
    }

    /**
     * The most recent dialog Robolectric recorded, or null if none was shown since the last reset.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the request on its background thread and for the dialog's delay. */
    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        // Polls instead of idling the looper, because the request runs on a background thread;
        // matching the message text tells the retry dialog apart from the final one.
        await("the dialog " + message, () -> dialog() != null && dialog().isShowing()
                && message.equals(shadowOf(dialog()).getMessage().toString()));
        return dialog();
    }

    /** The address of a stand-in site that has stopped. */
    private static String goneSite() throws Exception {
        // Starting and then closing a server leaves a loopback port that was free a moment ago and
        // now refuses connections, so requests to it fail to connect.
        try (StubSite site = new StubSite()) {
            return site.url;
        }
    }

    @Test
    public void pushOnColdStartIsShownAndOkHandsTheLinkToThePage() {
        // A cold start with push extras: the message dialog appears over the main activity that
        // startApp returns.
        MainActivity main = startApp(push(new Intent(Intent.ACTION_MAIN)));
        assertEquals("Sale starts now", shadowOf(dialog()).getMessage());
        assertEquals("Cancel", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The link's %22 is escaped again as %2522, so the page receives the original %22 after
        // the web view decodes the javascript: URL once.
        assertEquals(LINK_ANSWER, loaded(shown(main)));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void pushWhileRunningIsShownOnTheRunningScreenInItsLanguage() {
        MainActivity main = startApp(null);
        // Launching the splash again while main already runs: the splash finishes at once and the
        // dialog appears over main.
        SplashActivity splash = launchSplash(push(new Intent(Intent.ACTION_MAIN)));
        assertTrue(splash.isFinishing());
        assertEquals("Sale starts now", shadowOf(dialog()).getMessage());
        // Under the zh-rCN qualifier the positive button shows the Chinese text, so the dialog
        // takes the running screen's language.
        assertEquals("确定", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LINK_ANSWER, loaded(shown(main)));
    }

    @Test
    public void failedVersionRequestOffersRetryTwiceThenOnlyClose() throws Exception {
        SplashActivity splash = launchSplash(null);
        Consts.URL_ALRAZO_DOMAIN = goneSite();
        new CheckVersionAsyncTask("0.0", "", splash).execute();
        // Two rounds. Each failure offers Retry (positive) and Close (negative), and pressing
        // Retry runs the request again, which fails again.
        for (int attempt = 1; attempt <= 2; attempt++) {
            AlertDialog failed = awaitDialog("The network is not available. Please try again.");
            assertEquals("Close", failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The third failure has used up the retries: Close moves to the positive button and the
        // negative one is hidden.
        AlertDialog last = awaitDialog("The network is not available. The application quits.");
        assertEquals("Close", last.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, last.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void retryOfTheConfigRequestReachesTheSiteAndTheStartGoesOn() throws Exception {
        SplashActivity splash = launchSplash(null);
        try (StubSite site = new StubSite()) {
            // The working server is already up inside the try, but the first request goes to a
            // dead port to force the retry dialog.
            Consts.URL_ALRAZO_DOMAIN = goneSite();
            new RequestVersionConfigAsyncTask("1.0", "2026-08-01", splash).execute();
            AlertDialog failed = awaitDialog("The network is not available. Please try again.");

            // Switching the address before pressing Retry makes the second attempt reach the live
            // server.
            Consts.URL_ALRAZO_DOMAIN = site.url;
            failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Polled because the config request runs off the main thread; the splash finishing
            // marks the hand-off to MainActivity.
            await("the start to go on", splash::isFinishing);
        }
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The served config overwrites the static address that had been pointed at the local
        // server.
        assertEquals("the config from the site was applied", "http://m.us.alrazo.example", Consts.URL_ALRAZO_DOMAIN);
    }
}
