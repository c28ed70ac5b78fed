/*
 * Inflates a check box and a title into this layout and reads the title and the starting enabled
 * state from the XML attributes. It makes the whole box clickable: the layout's own click handler,
 * set through super, flips the check box and then calls the stored listener with the box. The
 * overridden setOnClickListener only stores that listener, so callers cannot replace the flip.
 */
package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.AttrIds;
import sk.alsato.tanzanit.R;

/**
 * Titled on/off box. A tap flips the state and then calls the listener with this box.
 */
public class ViewButtonBox2 extends LinearLayout {

    public CheckBox checkBox;
    public TextView titleView;

    private View.OnClickListener clickListener;

    public ViewButtonBox2(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_button_box2, this, true);

        checkBox = (CheckBox) findViewById(R.id.view_button_box2_check);
        titleView = (TextView) findViewById(R.id.view_button_box2_title);

        Resources.Theme theme = context.getTheme();
        // The attributes are read through AttrIds.attrIds: index 3 is the title and index 0 is the
        // enabled flag, which is true when the attribute is missing. The finally block recycles
        // the TypedArray even if a read throws.
        TypedArray a = theme.obtainStyledAttributes(attrs, AttrIds.attrIds, 0, 0);
        try {
            titleView.setText(a.getString(3));
            // This call goes to the override below, so the check box and the title follow the
            // attribute as well as the box.
            setEnabled(a.getBoolean(0, true));
        } finally {
            a.recycle();
        }

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the listener runs, so getSelect inside the listener
                // already returns the new value.
                setSelect(!getSelect());
                if (clickListener != null) {
                    clickListener.onClick(ViewButtonBox2.this);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public boolean getSelect() {
        return checkBox.isChecked();
    }

    public void setSelect(boolean selected) {
        checkBox.setChecked(selected);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }
}
