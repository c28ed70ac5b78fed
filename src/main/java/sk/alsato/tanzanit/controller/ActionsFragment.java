/*
 * Shows a panel of action buttons over a clickable backdrop and passes the chosen action on to
 * another fragment or to a call bar. A caller sets target, requestCode, callBar, mode and the
 * layout offsets before onActivityCreated applies them, and adds rows with the add methods only
 * after bindViews has found actionsPanel. Each row stores its request code as its view tag. Clicks
 * reach onItemClick through BaseFragment.onClick's debounce: a backdrop tap hides the dialog and
 * notifies target with code 60010, while a row tap hides the dialog and either opens a call bar
 * section (mode 6) or hands the row's tag to target.
 */
package sk.alsato.tanzanit.controller;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;

public class ActionsFragment extends BaseFragment {

    private LinearLayout actionsPanel;
    private LinearLayout contentView;
    /**
     * Receives the chosen row's tag through onItemClick; when it is null, onResume pops the back
     * stack.
     */
    public BaseFragment target;
    /**
     * Passed as the id to target.onItemClick for every row tap, so the target learns which menu
     * produced the result while the tag tells which row.
     */
    public int requestCode;
    /**
     * Read only in mode 6, and used only when it is a ViewCallBar.
     */
    public Object callBar;
    /**
     * Top margin in pixels for the panel; zero or less keeps the inflated margins and also turns
     * off indentX.
     */
    public int topMargin;
    /**
     * Wanted horizontal pixel position of the panel, used only when topMargin is positive.
     */
    public int indentX;
    public int mode;

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        bindViews(getView());
        applyLayoutMargins();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_actions, container, false);
    }

    public void bindViews(View view) {
        contentView = view.findViewById(R.id.actions_vContent);
        actionsPanel = view.findViewById(R.id.actions_panel);
        // The back listener is called right after the views are bound, so one set before
        // onActivityCreated fires once the panel exists.
        if (this.backListener != null) {
            this.backListener.onBack();
        }
    }

    public void applyLayoutMargins() {
        // Making the full-screen content clickable sends backdrop taps through onClick into
        // onItemClick with the actions_vContent id.
        contentView.setClickable(true);
        contentView.setOnClickListener(this);
        if (topMargin > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionsPanel.getLayoutParams();
            params.topMargin = topMargin;
            if (indentX > 0) {
                // Moves the panel 100 dp left of indentX and clamps at 0; at density 2, indentX
                // 500 gives 500 − 200 = 300 px, and indentX 150 gives −50, clamped to 0.
                int px = indentX - ViewUtils.dpToPx(100, getContext());
                if (px < 0) px = 0;
                // Left gravity and margin are applied only while the offset stays below
                // getOrientationValue() minus 190 dp; otherwise the panel keeps its inflated
                // gravity and no left margin.
                if (px < ViewUtils.getOrientationValue() - ViewUtils.dpToPx(190, getContext())) {
                    params.gravity = Gravity.LEFT;
                    params.leftMargin = px;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no target set, the fragment pops the back stack as soon as it resumes.
        if (this.target == null)
            FragmentNavigator.popBackStack(this.getCompatActivity());
        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public boolean onItemClick(int id, Object sender) {
        Object itemData = null;
        // A backdrop tap is the only case reported as handled with true.
        if (id == R.id.actions_vContent) {
            FragmentNavigator.hideDialog(this.getCompatActivity());
            if (this.target != null)
                this.target.onItemClick(60010, null);
            return true;
        }
        boolean isButton = sender instanceof Button;
        if (isButton || sender instanceof ToggleButton) {
            // The tag is the boxed request code that the add methods stored on the row.
            if (isButton)
                itemData = ((Button)sender).getTag();
            else if (sender instanceof ToggleButton)
                itemData = ((ToggleButton)sender).getTag();

            FragmentNavigator.hideDialog(this.getCompatActivity());
            // In mode 6 the tag is cast to Integer, which holds because every row added here is
            // tagged with its int request code.
            if (this.mode == 6) {
                if (this.callBar != null && this.callBar instanceof ViewCallBar) {
                    ((ViewCallBar) this.callBar).openSection(((Integer)itemData));
                }
            } else {
                this.target.onItemClick(this.requestCode, itemData);
            }
        }
        // Row taps and clicks on any other view report false.
        return false;
    }

    public Button addButton(int requestCode, int textResId, int iconResId) {
        return addButtonWithText(requestCode, getString(textResId), iconResId);
    }

    public Button addButtonWithText(int requestCode, String text, int iconResId) {
        // A divider goes above the button only when requestCode is positive, so a row added with 0
        // or a negative code gets none.
        if (requestCode > 0) {
            // add divider
            LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(1, getContext()));
            View vDivider = new View(getContext());
            vDivider.setBackgroundColor(getResources().getColor(R.color.SEPARATOR1));
            actionsPanel.addView(vDivider, lpDivider);
        }
        //create button
        Button button = new Button(getContext(), null, R.style.ButtonAppThemeCallRight);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = linearParams.bottomMargin = ViewUtils.dpToPx(15, getContext());
        int padding = ViewUtils.dpToPx(3, getContext());
        button.setPadding(padding, 0, padding, 0);
        Drawable drawable = getResources().getDrawable(iconResId);
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        button.setMinimumWidth(ViewUtils.dpToPx(200, getContext()));
        button.setTextColor(getResources().getColor(R.color.COLOR_RED1));
        button.setText(text);
        button.setTypeface(null, Typeface.NORMAL);
        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        button.setOnClickListener(this);
        // Autoboxed to Integer; onItemClick reads it back as itemData and forwards it to the
        // target or the call bar.
        button.setTag(requestCode);
        actionsPanel.addView(button, linearParams);
        return button;
    }

    public ToggleButton addToggleButton(int requestCode, int textResId, int iconResId) {
        return addToggleButtonWithText(requestCode, getString(textResId), iconResId);
    }

    /**
     * Same steps as addButtonWithText, but it builds a ToggleButton whose text colour comes from a
     * selector resource instead of the fixed red.
     */
    public ToggleButton addToggleButtonWithText(int requestCode, String text, int iconResId) {
        if (requestCode > 0) {
            // add divider
            LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(1, getContext()));
            View vDivider = new View(getContext());
            vDivider.setBackgroundColor(getResources().getColor(R.color.SEPARATOR1));
            actionsPanel.addView(vDivider, lpDivider);
        }
        //create button
        ToggleButton button = new ToggleButton(getContext(), null, R.style.ButtonAppThemeCallRight);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = linearParams.bottomMargin = ViewUtils.dpToPx(15, getContext());
        int padding = ViewUtils.dpToPx(3, getContext());
        button.setPadding(padding, 0, padding, 0);
        Drawable drawable = getResources().getDrawable(iconResId);
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        button.setMinimumWidth(ViewUtils.dpToPx(200, getContext()));
        button.setTextColor(getResources().getColor(R.color.action_title_color_selector));
        button.setText(text);
        button.setTypeface(null, Typeface.NORMAL);
        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        button.setOnClickListener(this);
        button.setTag(requestCode);
        actionsPanel.addView(button, linearParams);
        return button;
    }

}
