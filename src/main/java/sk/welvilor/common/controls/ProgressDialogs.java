/*
 * Builds a small dialog in code, with a spinner next to the Loading text. It shows the dialog and
 * returns it so the caller can dismiss it when the task ends. create only calls show, so it also
 * shows the dialog at once.
 */
package sk.welvilor.common.controls;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import d.a.a.util.LocaleUtil;
import sk.alsato.tanzanit.R;

/**
 * Modal "loading" dialog shown while a task runs; the caller dismisses it.
 */
public class ProgressDialogs {

    /**
     * Shows the dialog with its text in the given language and returns it.
     */
    public static Dialog show(AppCompatActivity activity, String language) {
        // Runs before the text is set, so any locale change it makes applies to the Loading string
        // below.
        LocaleUtil.setLocaleActivity(activity, language);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels; at density 2 this is 32 px. The value pads all four sides and
        // the gap between the spinner and the text.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(R.string.Loading);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        // The back key and taps outside do not close it, so only the caller's dismiss ends it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static Dialog create(AppCompatActivity activity, String language) {
        return show(activity, language);
    }
}
