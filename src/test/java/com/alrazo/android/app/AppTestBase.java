package com.alrazo.android.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.managers.ViewTransactionManager;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.views.activities.splash.SplashActivity;
import com.alrazo.android.app.views.fragments.webview.AndroidBridge;
import com.alrazo.android.app.views.fragments.webview.JavascriptConnector;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does and reads what it shows. The app keeps state in statics
 * (the preferences singleton, the domains, the transition flag): each test starts from a fresh
 * install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Pages of the "us" office load under this origin; when the app loads them itself it adds
     * "?navLang=en-us".
     */
    protected static final String US_DOMAIN = "http://m.us.alrazo.example";

    @Before
    public void freshInstall() {
        // The list is static, so without this quitApp would also end activities left over from an
        // earlier test.
        started.clear();
        // Drops the cached singleton, so the next PreferenceUtil.instance call builds it anew and
        // no earlier test's choices carry over.
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "_instance", null);
        // setOfficeCode and the debug screen rewrite these statics; each test starts again from
        // the default domains.
        Consts.SET_URL_ALRAZO_DOMAIN_ORIGIN("m.alrazo.example");
        Consts.SET_URL_ALRAZO_DOMAIN("m.alrazo.example");
        Consts.SET_URL_SECURE_ALRAZO_DOMAIN("m.alrazo.example", "443");
        // These static flags outlive a test; one that ended mid-transition would otherwise leave
        // the next test with a transition in progress.
        ViewTransactionManager.IsAnimating = false;
        ViewTransactionManager.IsPoppingStack = false;
        // on a device a WebView lets CookieSyncManager.getInstance() answer; Robolectric wants this
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs what the main looper has, letting splash delays and transitions finish. */
    protected static void idle() {
        // Moves the looper's clock 6 s ahead and runs everything that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /**
     * Every controller that launch builds, so quitApp can end the ones still alive.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Only onCreate runs at first; whether the rest of the lifecycle follows depends on
        // isFinishing.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        started.add(controller);
        // as on a device, one that finishes in onCreate is never shown
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        // Returned even when it was destroyed, so tests can check isFinishing, as with a splash
        // that closes at once.
        return controller.get();
    }

    /**
     * Runs the main looper, a second of its clock at a time, until the condition holds; work on
     * other threads (requests, uploads) gets time to finish meanwhile.
     */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 rounds: 200 s of looper clock and about 10 s of real time.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Advancing the looper clock does not run other threads; this real pause lets them
            // make progress.
            Thread.sleep(50);
        }
        throw new AssertionError("waited in vain for " + what);
    }

    /**
     * A null intent means a start from the launcher: ACTION_MAIN with CATEGORY_LAUNCHER.
     */
    protected static SplashActivity launchSplash(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return launch(SplashActivity.class, intent);
    }

    /** Ends every activity the test started, as when the app's process ends. */
    protected static void quitApp() {
        for (ActivityController<?> controller : started) {
            // Skips those that launch already destroyed because they finished in onCreate.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        idle();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        // Takes the intent off the queue, so a second call returns the one started before it, or
        // null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        try {
            // The caller's expected type decides T; a different class shows up as a
            // ClassCastException where the result is assigned.
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            T activity = launch(type, next);
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void press(int whichButton) {
        // The most recent AlertDialog shown in this test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.getButton(whichButton).performClick();
        idle();
    }

    /** From the launcher: the push consent (agreed on a fresh install), the splash, the main screen. */
    protected static MainActivity startApp(Intent intent) {
        // Read before the splash runs, because agreeing in its dialog changes the answer.
        boolean asksConsent = !PreferenceUtil.instance(RuntimeEnvironment.getApplication()).hasAgreedForPushRegistration();
        SplashActivity splash = launchSplash(intent);
        if (asksConsent) {
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // Lets the splash's delay pass so that it starts the main activity.
        idle();
        return follow(splash);
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static WebView webView(Fragment fragment) {
        return fragment.getView().findViewById(R.id.webView);
    }

    /** The bridge a page posts its actions to (window.AndroidBridge). */
    protected static AndroidBridge bridge(Fragment page) {
        // The name is the one the page script uses; the cast fails if another object is registered
        // under it.
        return (AndroidBridge) shadowOf(webView(page)).getJavascriptInterface("AndroidBridge");
    }

    /** The connector whose methods a page calls (window.Android). */
    protected static JavascriptConnector android(Fragment page) {
        return (JavascriptConnector) shadowOf(webView(page)).getJavascriptInterface("Android");
    }

    protected static String loaded(Fragment fragment) {
        // Includes the javascript: URLs through which the app answers the page, so tests read
        // those answers here.
        return shadowOf(webView(fragment)).getLastLoadedUrl();
    }
}
