/*
 * Sets a TextView's background and text colors from color resource ids resolved through
 * AppPrefs.context, skipping each one whose id is 0.
 */
package sk.alsato.tanzanit.prefs;

import android.widget.TextView;

public class ViewStyler {
	public static void applyColors(TextView view, boolean flag, int itemColor, int fillColor) {
		if (fillColor != 0) {
			view.setBackgroundColor(AppPrefs.context.getResources().getColor(fillColor));
		}
		
		if (itemColor != 0) {
			view.setTextColor(AppPrefs.context.getResources().getColor(itemColor));
		}
	}
}
