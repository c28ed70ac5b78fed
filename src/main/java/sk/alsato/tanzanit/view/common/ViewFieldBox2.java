/*
 * A labelled text field with a select button, built from the view_field_box2 layout. The
 * constructor inflates the layout and stores the title, initial text and enabled flag read from
 * XML attributes. onFinishInflate then finds the child views, applies those values and attaches
 * the internal watcher and button handler, so most public methods need inflation to have finished.
 * Each text change clears the field's background and reports this box's id and text to the
 * OnValueChangeListener. Select-button taps are debounced and go to the listener given to
 * setOnClickListener.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.AttrIds;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.util.ViewUtils;

public class ViewFieldBox2 extends LinearLayout {

    public ImageButton selectButton;
    public ViewEditText editText;
    public TextView titleView;
    private String titleText;
    private String initialText;
    private boolean enabled;

    private View.OnClickListener clickListener;

    /**
     * Title width in pixels; zero keeps the layout's own width.
     */
    private int titleWidth;

    private OnValueChangeListener textChangeListener;

    public ViewFieldBox2(Context context, AttributeSet attrs) {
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
            // Index 3 of AttrIds.attrIds is the title, 2 the initial text and 0 the enabled flag,
            // which is true when absent; recycling in finally frees the array even if a read
            // throws.
            titleText = a.getString(3);
            initialText = a.getString(2);
            enabled = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }

    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_field_box2, this ,true);
    }


    public void clearBackground(){
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.view_field_box2_title);
        editText = (ViewEditText) findViewById(R.id.view_field_box2_txt);
        selectButton = (ImageButton) findViewById(R.id.view_field_box2_select);

        titleView.setText(titleText);
        editText.setText(initialText);

        if(titleWidth > 0){
            titleView.getLayoutParams().width = titleWidth;
        }

        setEnable(enabled);

        // The watcher is attached only after the initial text is set, so that text is not reported
        // as a change.
        editText.addTextChangedListener(textWatcher);

        selectButton.setOnClickListener(selectClickListener);
    }

    public void setEnable(boolean isEnabled) {
        editText.setEnabled(isEnabled);
        editText.setFocusable(isEnabled);

        // INVISIBLE keeps the button's space, so the row does not shift when the field is
        // disabled.
        selectButton.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Converts a dp width to pixels and keeps it in titleWidth; zero or negative values are
     * ignored. Uses titleView, so call it only after inflation.
     */
    public void setLbTitleConstraintWidth(int width) {

        if (width > 0) {
            titleWidth = ViewUtils.dpToPx(width, getContext());
            titleView.getLayoutParams().width = titleWidth;
        }
    }

    private long lastClickTime;

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnTextChangeListener(OnValueChangeListener listener){
        this.textChangeListener = listener;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            clearBackground();

            if (textChangeListener != null) {
                textChangeListener.onValueChanged(getId(), s.toString());
            }
        }

        public void  beforeTextChanged(CharSequence s, int start,
                                       int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    };

    private OnClickListener selectClickListener = new OnClickListener() {
        public void onClick(View v) {

            long currentTime = System.currentTimeMillis();

            // ignore repeated clicks within 500 ms
            if (currentTime - lastClickTime < 500L) {
                return;
            }

            // Only accepted taps move the window: taps at 1000, 1300 and 1600 ms give gaps of 300
            // (dropped) and 600 (accepted), both measured from 1000.
            lastClickTime = currentTime;

            if (clickListener != null) {
                // The listener gets a new View with this box's id as its id and the tapped
                // button's id as its tag, so one listener can tell both apart.
                View clickSimulator = new View(ViewFieldBox2.this.getContext());
                clickSimulator.setId(ViewFieldBox2.this.getId());
                clickSimulator.setTag(v.getId());

                clickListener.onClick(clickSimulator);
            }
        }
    };

    public void setTitle(int titleResId){
        titleView.setText(titleResId);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setSecureTextEntry(boolean isSecure){
        editText.setTransformationMethod( isSecure ? new PasswordTransformationMethod() : null);
    }

    /**
     * In both setText overloads the text is set after the edit text's change listeners are cleared
     * and before textWatcher is re-added; re-adding it keeps later edits reported to the
     * OnValueChangeListener.
     */
    public void setText(int textResId){
        editText.clearTextChangedListeners();
        editText.setText(textResId);
        editText.addTextChangedListener(textWatcher);
    }

    public void setText(String text){
        editText.clearTextChangedListeners();
        editText.setText(text);
        editText.addTextChangedListener(textWatcher);
    }
}
