/*
 * Starts the location service when an activity of the app comes to the foreground, and stops it
 * once no activity has been resumed for 500 ms, so switching between two activities of the app
 * does not restart it. The outer class holds the shared state, localizationRunning and paused. The
 * inner ActivityTracker, registered in onCreate, changes that state from the lifecycle callbacks.
 * On the resume that starts the service, a qualifying activity may also receive result 60007.
 */
package sk.alsato.tanzanit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import lib.common.utils.network.NetworkUtils;
import sk.alsato.tanzanit.controller.ResultListener;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class AppApplication extends Application {
    public boolean localizationRunning = false;
    private boolean paused = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // AppPrefs is set up before the tracker is registered, because the tracker reads AppPrefs
        // on the first resume.
        AppPrefs.init(this.getApplicationContext());
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public class ActivityTracker implements ActivityLifecycleCallbacks {
        /**
         * Built on the thread that runs Application.onCreate, so the delayed stop runs on the same
         * looper as the lifecycle callbacks.
         */
        private Handler handler = new Handler();
        /**
         * The stop posted by the last pause, kept so that a later pause or resume can cancel it.
         */
        private Runnable pendingStop;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppApplication.this.paused = false;
            // True only when no service start is recorded, that is, on the first resume or after a
            // delayed stop has actually run.
            boolean startService = !AppApplication.this.localizationRunning;
            AppApplication.this.localizationRunning = true;
            if (this.pendingStop != null)
                handler.removeCallbacks(pendingStop);
            if (startService) {
                Intent startIntent = new Intent(AppApplication.this.getApplicationContext(), MyLocalizationService.class);
                AppApplication.this.startService(startIntent);
                // Result 60007 goes only to a ResultListener activity, with a positive userId, the
                // sync-check-later flag set, a connection, and hasModule(1) true.
                if (activity instanceof ResultListener && AppPrefs.userId > 0) {
                    if (AppPrefs.isSyncCheckLater()) {
                        ConnectivityManager cm =
                                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (NetworkUtils.isConnected(cm)) {
                            if (AppPrefs.hasModule(1)) {
                                ResultListener listener = (ResultListener)activity;
                                listener.onResult(60007, null);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AppApplication.this.paused = true;
            if (this.pendingStop != null)
                handler.removeCallbacks(pendingStop);
            // stop the service only if no activity is resumed within the delay
            handler.postDelayed(this.pendingStop = new Runnable() {
                @Override
                public void run() {
                    if (AppApplication.this.localizationRunning && AppApplication.this.paused) {
                        AppApplication.this.localizationRunning = false;
                        Intent serviceIntent = new Intent(AppApplication.this.getApplicationContext(), MyLocalizationService.class);
                        AppApplication.this.stopService(serviceIntent);
                    }
                }
            }, 500);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
