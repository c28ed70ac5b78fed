/*
 * A text field with a select button, built from the view_field_box21 layout, where the caller
 * supplies its own TextWatcher. The constructor inflates the layout and reads the initial text and
 * enabled flag from XML attributes. onFinishInflate applies them, wires the select button and
 * attaches any watcher given earlier. Select-button taps are debounced and forwarded to the
 * listener given to setOnClickListener.
 */
package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import sk.alsato.tanzanit.AttrIds;
import sk.alsato.tanzanit.R;

public class ViewFieldBox21 extends LinearLayout {

    public ImageButton selectButton;
    public EditText editText;
    private String text;
    private boolean enabled;

    private View.OnClickListener clickListener;
    private TextWatcher textWatcher;

    public ViewFieldBox21(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
        readAttributes(context  , attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                AttrIds.attrIds,
                0, 0);

        try {
            // Index 2 of AttrIds.attrIds is the initial text and index 0 the enabled flag, which
            // is true when absent.
            text = a.getString(2);
            enabled = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }

    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_field_box21, this ,true);
    }

    /**
     * While editText is still null the watcher is only stored, and onFinishInflate attaches it;
     * once editText exists, the previous watcher is detached so the new one replaces it.
     */
    public void setTextWatcher(TextWatcher textWatcher) {

        if (this.textWatcher != null) {
            editText.removeTextChangedListener(this.textWatcher);
        }

        this.textWatcher = textWatcher;
        if (editText != null) {
            editText.addTextChangedListener(textWatcher);
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        editText = (EditText) findViewById(R.id.view_field_box21_txt);
        selectButton = (ImageButton) findViewById(R.id.view_field_box21_select);

        // The initial text is set before any watcher is attached, so the watcher never sees it.
        editText.setText(text);

        setEnable(enabled);

        selectButton.setOnClickListener(selectClickListener);

        if (this.textWatcher != null) {
            editText.addTextChangedListener(textWatcher);
        }

    }

    public void setEnable(boolean isEnabled) {
        editText.setEnabled(isEnabled);
        editText.setFocusable(isEnabled);

        // INVISIBLE keeps the button's space when the field is disabled.
        selectButton.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    private long lastClickTime;

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only stores the listener; it is called from the select button's handler, not for taps on
        // this layout.
        this.clickListener = l;
    }

    private OnClickListener selectClickListener = new OnClickListener() {
        public void onClick(View v) {

            long currentTime = System.currentTimeMillis();

            // ignore repeated clicks within 500 ms
            if (currentTime - lastClickTime < 500L) {
                return;
            }

            // Only accepted taps reset the window: taps at 1000, 1300 and 1600 ms leave gaps of
            // 300 (dropped) and 600 (accepted) from 1000.
            lastClickTime = currentTime;

            if (clickListener != null) {
                // The listener gets a new View carrying this box's id, with the tapped button's id
                // as its tag.
                View clickSimulator = new View(ViewFieldBox21.this.getContext());
                clickSimulator.setId(ViewFieldBox21.this.getId());
                clickSimulator.setTag(v.getId());

                clickListener.onClick(clickSimulator);
            }
        }
    };

    public void setSecureTextEntry(boolean isSecure){
        editText.setTransformationMethod( isSecure ? new PasswordTransformationMethod() : null);
    }

    public void setText(int textResId){
        // The watcher is detached while text is set in code, so such changes are not reported,
        // then attached again for later edits; without a watcher the text is simply set.
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
            editText.setText(textResId);
            editText.addTextChangedListener(textWatcher);
        }
        else {
            editText.setText(textResId);
        }
    }

    public void setText(String text){
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
            editText.setText(text);
            editText.addTextChangedListener(textWatcher);
        }
        else {
            editText.setText(text);
        }
    }
}
