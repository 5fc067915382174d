package com.alrazo.android.app.views.activities.splash;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.alrazo.android.app.utils.PreferenceUtil;

/**
 * The splash flow: on a running app it hands the push message and the intent's link to the running
 * screen and closes; on a launch it asks once for push consent, then after a short delay calls
 * onSplashFinished().
 */
public abstract class SplashActivityBase extends AppCompatActivity {

    /**
     * How long the splash stays before onSplashFinished, in milliseconds.
     */
    private final static int SPLASH_MILLISECONDS = 1000;

    /**
     * The saved locale (for example "en-us"), the suffix of the localized strings' keys.
     */
    protected String language;

    protected abstract boolean isAppJustLaunched();

    protected abstract void checkForPushNotification();

    protected abstract void processPushNotification();

    protected abstract void showAllowPushRegistrationDialog();

    protected abstract void onSplashFinished();

    protected abstract void CheckIntentData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = PreferenceUtil.instance(this).getLocale();
        // Runs before the branch, so both paths see the push check's result.
        checkForPushNotification();

        // The app is already running: the push and the link are passed on, and this screen closes
        // with no delay.
        if (!isAppJustLaunched()) {
            processPushNotification();
            CheckIntentData();
            finish();
        } else if (!PreferenceUtil.instance(this).hasAgreedForPushRegistration()) {
            // This path stops here. continueInitialization is protected so the dialog's answer can
            // resume the flow.
            showAllowPushRegistrationDialog();
        } else {
            continueInitialization();
        }
    }

    protected void continueInitialization() {
        // Posted to the main looper so onSplashFinished runs on the UI thread. It is not cancelled
        // if this screen closes first.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashFinished();
            }
        }, SPLASH_MILLISECONDS);
    }

    protected void showAlertDialog(AlertDialog dialog) {
        // A dialog shown on a finishing activity has no window to attach to, so it is skipped
        // then.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
