/*
 * Inflates a title and a ViewEditText. The constructor reads the title, hint and enabled flag from
 * the XML attributes, and onFinishInflate applies them once the child views have been looked up.
 * One TextWatcher reports the user's edits to an OnValueChangeListener. The setText overloads
 * detach that watcher around changes made from code. A title width set through
 * setLbTitleConstraintWidth is kept in pixels and applied again in onFinishInflate when it is
 * positive.
 */
package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.AttrIds;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.util.ViewUtils;

/**
 * Labeled text field. Its views are looked up in onFinishInflate, so it works when inflated from
 * XML. editField, textField, textView, valueView, valueLabel and input are editText under the names its
 * callers use.
 */
public class ViewFieldBox1 extends LinearLayout {

    public ViewEditText editText;
    public ViewEditText editField;
    public ViewEditText textField;
    public ViewEditText textView;
    public ViewEditText valueView;
    public ViewEditText valueLabel;
    public ViewEditText input;
    public TextView titleView;
    /**
     * These three fields carry the attribute values from the constructor to onFinishInflate, where
     * the views exist.
     */
    private String titleText;
    private String hintText;
    private boolean enabled;

    /**
     * In pixels; 0 means no width was set.
     */
    private int titleWidth;

    /**
     * Null until set; while it is null, edits are not reported.
     */
    private OnValueChangeListener textChangeListener;

    public ViewFieldBox1(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
        // Only stores values. The views are still unbound at this point, and onFinishInflate uses
        // the values.
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                AttrIds.attrIds,
                0, 0);

        try {
            // Index 3 is the title, 2 the hint and 0 the enabled flag, which defaults to true.
            // getString returns null for a missing title, and onFinishInflate then hides the
            // title.
            titleText = a.getString(3);
            hintText = a.getString(2);
            enabled = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_field_box1, this, true);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.view_field_box1_title);
        editText = (ViewEditText) findViewById(R.id.view_field_box1_txt);
        // All aliases hold the same object. Assigning editText again later leaves the other fields
        // on the old view.
        editField = textField = textView = valueView = valueLabel = input = editText;

        titleView.setText(titleText);
        // GONE rather than INVISIBLE, so a field without a title takes no space in the row.
        titleView.setVisibility(titleText == null ? GONE : VISIBLE);
        editText.setHint(hintText);

        if (titleWidth > 0) {
            titleView.getLayoutParams().width = titleWidth;
        }

        // Goes through setEnable, so a field disabled in XML also cannot take focus.
        setEnable(enabled);

        // The watcher is added once here. The setText overloads remove it and add it back, so it
        // is never attached twice.
        editText.addTextChangedListener(textWatcher);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Clearing both focus flags keeps a disabled field from being focused by keys or by touch.
     */
    public void setEnable(boolean isEnabled) {
        editText.setEnabled(isEnabled);
        editText.setFocusable(isEnabled);
        editText.setFocusableInTouchMode(isEnabled);
    }

    /**
     * Clears the error background.
     */
    public void resetState() {
        // A transparent colour replaces whatever background the field had, drawable included.
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Width is in dp. Zero or negative leaves the current width.
     */
    public void setLbTitleConstraintWidth(int width) {

        if (width > 0) {
            // The pixel value is stored as well as applied, so onFinishInflate can set it again.
            titleWidth = ViewUtils.dpToPx(width, getContext());
            titleView.getLayoutParams().width = titleWidth;
        }
    }

    public void setOnTextChangeListener(OnValueChangeListener listener) {
        this.textChangeListener = listener;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            // Reports this box's id and the full text after every edit made by the user.
            if (textChangeListener != null) {
                // getId is the box's view id, so one listener shared by several boxes can tell
                // them apart.
                textChangeListener.onValueChanged(getId(), s.toString());
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    public void setTitle(int titleResId) {
        // The title is made visible here because onFinishInflate hid it if the XML gave none.
        titleView.setText(titleResId);
        titleView.setVisibility(VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public void setSecureTextEntry(boolean isSecure) {
        // A null transformation shows the text in plain form again.
        editText.setTransformationMethod(isSecure ? new PasswordTransformationMethod() : null);
    }

    /**
     * Text set from code is not reported to the text change listener.
     */
    public void setText(int textResId) {
        // The watcher is off during setText, so afterTextChanged does not reach the listener.
        // Adding it back right after keeps the user's later edits reported.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(textResId);
        editText.addTextChangedListener(textWatcher);
    }

    public void setText(String text) {
        editText.removeTextChangedListener(textWatcher);
        editText.setText(text);
        editText.addTextChangedListener(textWatcher);
    }
}
