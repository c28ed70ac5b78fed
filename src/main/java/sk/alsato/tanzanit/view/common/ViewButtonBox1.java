package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.AttrIds;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.util.ViewUtils;

/**
 * Labeled value that is picked elsewhere: a tap on the value calls the listener with this box
 * itself, whose tag the caller uses for the picked id. button, label, textView, valueView,
 * contentView, lbText and fieldView are the value view under the names its callers use.
 */
public class ViewButtonBox1 extends LinearLayout {

    public TextView titleLabel;
    public Button button;
    public Button label;
    public Button textView;
    public Button valueView;
    public Button contentView;
    public Button lbText;
    public Button fieldView;
    public ImageButton clearButton;

    /** Code of the picked item, kept for the caller. */
    public String code;

    private String titleText;
    private String text;
    private boolean enabled;

    private View.OnClickListener clickListener;
    private long lastClickTime;

    public ViewButtonBox1(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
        readAttributes(context, attrs);

        titleLabel = (TextView) findViewById(R.id.view_button_box1_title);
        button = (Button) findViewById(R.id.view_button_box1_value);
        label = textView = valueView = contentView = lbText = fieldView = button;
        clearButton = (ImageButton) findViewById(R.id.view_button_box1_clear);

        titleLabel.setText(titleText);
        titleLabel.setVisibility(titleText == null ? GONE : VISIBLE);
        button.setText(text);
        setEnable(enabled);

        button.setOnClickListener(valueClickListener);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setText(null);
                setTag(0);
                clearButton.setVisibility(GONE);
            }
        });
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                AttrIds.attrIds,
                0, 0);

        try {
            titleText = a.getString(3);
            text = a.getString(2);
            enabled = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_button_box1, this, true);
    }

    private OnClickListener valueClickListener = new OnClickListener() {
        public void onClick(View v) {

            long currentTime = System.currentTimeMillis();

            // ignore repeated clicks within 500 ms
            if (currentTime - lastClickTime < 500L) {
                return;
            }

            lastClickTime = currentTime;

            if (clickListener != null) {
                clickListener.onClick(ViewButtonBox1.this);
            }
        }
    };

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public String getText() {
        return button.getText().toString();
    }

    public void setText(String text) {
        button.setText(text);
        updateClearButton();
    }

    public void setText(int textResId) {
        button.setText(textResId);
        updateClearButton();
    }

    public void setTitle(int titleResId) {
        titleLabel.setText(titleResId);
        titleLabel.setVisibility(VISIBLE);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
        titleLabel.setVisibility(VISIBLE);
    }

    public void setEnable(boolean isEnabled) {
        enabled = isEnabled;
        button.setEnabled(isEnabled);
        updateClearButton();
    }

    /**
     * Clears the error background.
     */
    public void resetState() {
        button.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Width is in dp. Zero or negative leaves the current width.
     */
    public void setLbTitleConstraintWidth(int width) {
        if (width > 0) {
            titleLabel.getLayoutParams().width = ViewUtils.dpToPx(width, getContext());
            titleLabel.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows a drop-down arrow after the value.
     */
    public void setDropDownMode(boolean dropDown) {
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, dropDown ? android.R.drawable.arrow_down_float : 0, 0);
    }

    private boolean clearable;

    /**
     * A clearable box shows a clear button while it holds a value; the button empties the text and
     * sets the tag to 0.
     */
    public void setClearable(boolean clearable) {
        this.clearable = clearable;
        updateClearButton();
    }

    private void updateClearButton() {
        boolean hasValue = button.getText() != null && button.getText().length() > 0;
        clearButton.setVisibility(clearable && enabled && hasValue ? VISIBLE : GONE);
    }
}
