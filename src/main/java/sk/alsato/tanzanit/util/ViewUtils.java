/*
 * Small view helpers that convert sizes to pixels, choose a screen dimension by orientation and
 * scroll a ScrollView.
 */
package sk.alsato.tanzanit.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class ViewUtils {
    /**
     * Set on the first dpToPx call and reused afterwards, whatever context later calls pass.
     */
    private static float density;

    /**
     * Convert DP to PX.
     */
    public static int dpToPx(int dp, Context context){
        if (density == 0) {
            // densityDpi over 160 gives the scale: at 480 dpi the scale is 3.0, so 10 dp becomes
            // 30 px. The cast cuts off fractions.
            density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        }
        return (int)(dp * density);
    }

    /**
     * Convert SP to PX.
     */
    public static int spToPx(float sp, Context context) {
        Resources r = context.getResources();
        // This reads the display metrics on each call, and the SP unit includes the user's font
        // scale.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }

    public static int getOrientationValue() {
        // The value_land_orientation resource picks the larger screen side when true and the
        // smaller one otherwise.
        return AppPrefs.context.getResources().getBoolean(R.bool.value_land_orientation) ?
                AppPrefs.largerScreenSide : AppPrefs.smallerScreenSide;
    }

    public static void scrollToBottom(final ScrollView scrollView, final View view) {
        // Posting defers the scroll until work already queued, such as layout, has run, so
        // getBottom reflects the laid-out view.
        scrollView.post(new Runnable() {
            @Override public void run() {
                scrollView.smoothScrollTo(0, view.getBottom());
            }
        });
    }
}
