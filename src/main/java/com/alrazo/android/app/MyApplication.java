/*
 * Installs one activity lifecycle listener when the application object is created and exposes it
 * statically, so other code can ask how many activities exist and which one was resumed last. The
 * static field is set only in onCreate, so getAppLifeCycleHandler returns null before that runs.
 * The counter and the reference are plain fields, changed only by the framework's lifecycle
 * callbacks on the main thread.
 */
package com.alrazo.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {

    private static AppLifeCycleHandler appLifeCycleHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        appLifeCycleHandler = new AppLifeCycleHandler();
        registerActivityLifecycleCallbacks(appLifeCycleHandler);
    }

    public static AppLifeCycleHandler getAppLifeCycleHandler() {
        return appLifeCycleHandler;
    }

    /**
     * Counts the activities created and not yet destroyed, and remembers the last one resumed.
     */
    public static class AppLifeCycleHandler implements ActivityLifecycleCallbacks {
        private int activityCount;
        /**
         * Starts as an empty reference, so lastVisibleActivity returns null before any resume;
         * being weak, it also returns null once that activity has been collected.
         */
        private WeakReference<Activity> lastVisibleActivityRef = new WeakReference<>(null);

        public int getActivityCount() {
            return activityCount;
        }

        public Activity lastVisibleActivity() {
            return lastVisibleActivityRef.get();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Paired with the decrement in onActivityDestroyed, so the count covers live
            // activities, stopped ones included; a recreation on a configuration change leaves it
            // unchanged.
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Replaced on every resume and never cleared on pause, so the activity returned may no
            // longer be in front.
            lastVisibleActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount--;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
