package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.AttrIds;
import sk.alsato.tanzanit.R;

/**
 * Titled box: a header with the title and up to four buttons, and a body that receives the child
 * views written inside the box's XML tag. Buttons start hidden; setting one up shows it. The
 * listener set with setOnClickListener gets a detached view with this box's id and the tapped
 * button's id as its tag.
 */
public class ViewBox1 extends LinearLayout {

    public LinearLayout headerView;
    public LinearLayout panel;
    public TextView titleView;
    public TextView titleLabel;
    public TextView subtitleView;
    public LinearLayout body;
    public LinearLayout bodyView;
    public LinearLayout content;
    public LinearLayout container;

    // buttons in header order; the other names are the same buttons as their callers name them
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    public Button fourthButton;
    public Button button;
    public Button actionButton;
    public Button actionView;
    public Button primaryButton;
    public Button secondaryButton;
    public Button label;
    public Button leftButton;
    public Button rightButton;
    public Button cancelButton;
    public Button okButton;
    public Button negativeButton;
    public Button positiveButton;
    public Button closeButton;
    public Button searchButton;
    public Button extraButton;
    public Button monthButton;
    public Button allDataButton;

    /** The list box this box is the frame of, if any. */
    public View ownerView;

    private String title;
    private View.OnClickListener clickListener;
    private long lastClickTime;

    public ViewBox1(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        inflateLayout(context);
        readAttributes(context, attrs);
        bindViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                AttrIds.attrIds,
                0, 0);

        try {
            title = a.getString(3);
        } finally {
            a.recycle();
        }
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_box1, this, true);
    }

    private void bindViews() {
        headerView = panel = (LinearLayout) findViewById(R.id.view_box1_header);
        titleView = titleLabel = (TextView) findViewById(R.id.view_box1_title);
        subtitleView = (TextView) findViewById(R.id.view_box1_subtitle);
        body = bodyView = content = container = (LinearLayout) findViewById(R.id.view_box1_body);

        firstButton = (Button) findViewById(R.id.view_box1_btn1);
        secondButton = (Button) findViewById(R.id.view_box1_btn2);
        thirdButton = (Button) findViewById(R.id.view_box1_btn3);
        fourthButton = (Button) findViewById(R.id.view_box1_btn4);

        button = actionButton = actionView = primaryButton = leftButton = cancelButton = negativeButton = closeButton = firstButton;
        label = secondaryButton = rightButton = okButton = positiveButton = searchButton = secondButton;
        extraButton = monthButton = thirdButton;
        allDataButton = fourthButton;

        for (Button b : new Button[] { firstButton, secondButton, thirdButton, fourthButton }) {
            b.setOnClickListener(buttonClickListener);
        }

        titleView.setText(title);
        updateLayout();
    }

    /**
     * Child views declared inside the box's tag are moved into the body.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            body.addView(child);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    private OnClickListener buttonClickListener = new OnClickListener() {
        public void onClick(View v) {

            long currentTime = System.currentTimeMillis();

            // ignore repeated clicks within 500 ms
            if (currentTime - lastClickTime < 500L) {
                return;
            }

            lastClickTime = currentTime;

            if (clickListener != null) {
                // A box that frames a list box reports the list box's id.
                View clickSimulator = new View(ViewBox1.this.getContext());
                clickSimulator.setId(ownerView != null ? ownerView.getId() : ViewBox1.this.getId());
                clickSimulator.setTag(v.getId());

                clickListener.onClick(clickSimulator);
            }
        }
    };

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
        updateLayout();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        updateLayout();
    }

    public void initTitle() {
        titleView.setVisibility(VISIBLE);
        headerView.setVisibility(VISIBLE);
    }

    /**
     * Type 1 shows the title as a tappable button title (button colour); any other type as a plain
     * title.
     */
    public void setButtonTitleByType(int type) {
        titleView.setTextColor(getResources().getColor(type == 1 ? R.color.BAR_COLOR_BKG1 : R.color.VIEWBOX_TITLE_COLOR));
    }

    /**
     * The header is hidden while it has neither a title nor a visible button.
     */
    public void updateLayout() {
        boolean hasButton = false;
        for (Button b : new Button[] { firstButton, secondButton, thirdButton, fourthButton }) {
            hasButton |= b.getVisibility() == VISIBLE;
        }
        boolean hasTitle = titleView.getText() != null && titleView.getText().length() > 0;
        headerView.setVisibility(hasButton || hasTitle ? VISIBLE : GONE);
    }

    public void update() {
        updateLayout();
    }

    /**
     * Button types: 2 add, 8 save, 10 apply, 11 close, 12 cancel. The button is shown.
     */
    public void setButtonType(Button b, int type) {
        switch (type) {
            case 2: b.setText(R.string.Add);
                b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_plus2_selector, 0, 0, 0);
                break;
            case 8: b.setText(R.string.Save);
                break;
            case 10: b.setText(R.string.Apply);
                break;
            case 11: b.setText(R.string.Close);
                break;
            case 12: b.setText(R.string.Cancel);
                break;
            default:
                break;
        }
        showButton(b);
    }

    public void attachButton(Button b, int type) {
        setButtonType(b, type);
    }

    public void configureButton(Button b, int type) {
        setButtonType(b, type);
    }

    public void registerButton(Button b, int type) {
        setButtonType(b, type);
    }

    public void setButtonStyle(Button b, int type) {
        setButtonType(b, type);
    }

    public void setButtonMode(Button b, int type) {
        setButtonType(b, type);
    }

    public void applyStyle(Button b, int type) {
        setButtonType(b, type);
    }

    public void styleButton(Button b, int type) {
        setButtonType(b, type);
    }

    /**
     * Takes a button type (see setButtonType) or a string resource id for the text.
     */
    public void setupButton(Button b, int typeOrTextResId) {
        if (typeOrTextResId < 0x01000000) {
            setButtonType(b, typeOrTextResId);
        } else {
            setButtonText(b, typeOrTextResId);
        }
    }

    public void setupButton(Button b, int iconResId, int textResId) {
        b.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        setButtonText(b, textResId);
    }

    public void setButton(Button b, int iconResId, int textResId) {
        setupButton(b, iconResId, textResId);
    }

    public void setButtonIcon(Button b, int iconResId, int textResId) {
        setupButton(b, iconResId, textResId);
    }

    /**
     * Shows the icon only, with no text.
     */
    public void setPermanentButtonImage(Button b, int type) {
        setButtonType(b, type);
        b.setText(null);
    }

    public void setButtonText(Button b, int textResId) {
        b.setText(textResId);
        showButton(b);
    }

    public void setButtonLabel(Button b, int textResId) {
        setButtonText(b, textResId);
    }

    public void setButtonLabel(Button b, String text) {
        b.setText(text);
        showButton(b);
    }

    public void setLabelText(Button b, int textResId) {
        setButtonText(b, textResId);
    }

    private void showButton(Button b) {
        b.setVisibility(VISIBLE);
        updateLayout();
    }
}
