/*
 * Inflates a one-button row layout into this LinearLayout and passes taps on the inner button to a
 * listener kept by the overridden setOnClickListener, handing over the box rather than the button
 * as the clicked view. Taps that come sooner than 500 ms after the last accepted tap are dropped.
 * Both setEnable and setEnabled reach the inner button; only setEnabled also changes the box
 * itself.
 */
package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import sk.alsato.tanzanit.R;

/**
 * Untitled value button of a list row. A tap calls the listener with this box, so the row's tag
 * set on the box reaches it.
 */
public class ViewButtonBox11 extends LinearLayout {

    public Button button;

    private View.OnClickListener clickListener;
    /**
     * Starts at 0, so the first tap is never inside the 500 ms window.
     */
    private long lastClickTime;

    public ViewButtonBox11(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_button_box11, this, true);

        button = (Button) findViewById(R.id.view_button_box11_value);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                long currentTime = System.currentTimeMillis();

                // ignore repeated clicks within 500 ms
                if (currentTime - lastClickTime < 500L) {
                    return;
                }

                // Only accepted taps move the window. With an accepted tap at 0 ms, a tap at 300
                // ms is dropped and one at 600 ms passes.
                lastClickTime = currentTime;

                if (clickListener != null) {
                    clickListener.onClick(ViewButtonBox11.this);
                }
            }
        });
    }

    /**
     * The listener is only stored, never set on the layout, so the button's handler above is the
     * one place that calls it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setText(String text) {
        button.setText(text);
    }

    /**
     * Unlike setEnabled below, this leaves the box's own enabled state as it was.
     */
    public void setEnable(boolean isEnabled) {
        button.setEnabled(isEnabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
