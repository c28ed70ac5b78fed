/*
 * A horizontal bar of six toggle buttons picks the filter for an order list: All, four colour
 * filters and a separate term toggle. One shared click listener keeps the checked states
 * consistent and then forwards the clicked button to the controller fragment, so controller must
 * be set before clicks arrive. All and the colour filters exclude each other, while the term
 * toggle can stay on together with one colour. The constructor inflates the layout and runs
 * onFinishInflate itself, so the buttons are found and wired before any public method is used.
 */
package sk.alsato.tanzanit.view.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.order.OrdersFragment;
import sk.alsato.tanzanit.controller.order.OrdRidesFragment;
import sk.alsato.tanzanit.util.ViewUtils;

public class OrderFilterBar extends LinearLayout {

    /**
     * Only an OrdersFragment or an OrdRidesFragment is notified, each through its own method; a
     * null or any other fragment type gets no callback.
     */
    public BaseFragment controller;

    private ToggleButton allButton, greenButton, redButton,
            blackButton, orangeButton, termButton;

    /**
     * A ToggleButton has already flipped its own state when this runs, so each case forces the
     * clicked button back to checked; a second click on the selected filter leaves it selected
     * instead of clearing it.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnFilterAll:
                    // All clears every button, the term toggle included.
                    resetFilters(true);
                    allButton.setChecked(true);
                    notifyController(allButton);
                    break;
                case R.id.btnFilterGreen:
                    // Colour filters leave the term toggle as it was, so term can combine with one
                    // colour.
                    resetFilters(false);
                    greenButton.setChecked(true);
                    notifyController(greenButton);
                    break;
                case R.id.btnFilterRed:
                    resetFilters(false);
                    redButton.setChecked(true);
                    notifyController(redButton);
                    break;
                case R.id.btnFilterBlack:
                    resetFilters(false);
                    blackButton.setChecked(true);
                    notifyController(blackButton);
                    break;
                case R.id.btnFilterOrange:
                    resetFilters(false);
                    orangeButton.setChecked(true);
                    notifyController(orangeButton);
                    break;
                case R.id.btnFilterTerm:
                    // Term only unchecks All and keeps any chosen colour; because it is forced
                    // back to checked, clicking it never turns it off, which only All, reset paths
                    // or setSelectButtonTerm can do.
                    allButton.setChecked(false);
                    termButton.setChecked(true);
                    notifyController(termButton);
                    break;
            }
        }
    };

    public OrderFilterBar(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_orders_filter_bar, this);
        // Inflating into this view in code does not trigger onFinishInflate, so it is called here
        // to run initViews.
        onFinishInflate();
    }

    private void initViews() {
        allButton = (ToggleButton) findViewById(R.id.btnFilterAll);
        greenButton = (ToggleButton) findViewById(R.id.btnFilterGreen);
        redButton = (ToggleButton) findViewById(R.id.btnFilterRed);
        blackButton = (ToggleButton) findViewById(R.id.btnFilterBlack);
        orangeButton = (ToggleButton) findViewById(R.id.btnFilterOrange);
        termButton = (ToggleButton) findViewById(R.id.btnFilterTerm);

        allButton.setOnClickListener(filterClickListener);
        greenButton.setOnClickListener(filterClickListener);
        redButton.setOnClickListener(filterClickListener);
        blackButton.setOnClickListener(filterClickListener);
        orangeButton.setOnClickListener(filterClickListener);
        termButton.setOnClickListener(filterClickListener);
    }

    private void notifyController(Button btn) {
        if (controller instanceof OrdersFragment)
            ((OrdersFragment) controller).onFilterClick(btn);
        if (controller instanceof OrdRidesFragment)
            ((OrdRidesFragment) controller).onFilterButtonClick(btn);
    }

    /**
     * The flag decides whether the term toggle is cleared too; the colour clicks and reset pass
     * false to keep it.
     */
    private void resetFilters(boolean terms) {
        allButton.setChecked(false);
        greenButton.setChecked(false);
        redButton.setChecked(false);
        blackButton.setChecked(false);
        orangeButton.setChecked(false);
        if (terms) termButton.setChecked(false);
    }

    // Clicks are handled by the individual filter buttons only.
    @Override
    public void setOnClickListener(View.OnClickListener l) {
    }

    /**
     * setChecked does not fire the click listener, so the controller is not notified.
     */
    public void setSelectButtonAll(boolean selected) {
        allButton.setChecked(selected);
    }

    public void setSelectButtonTerm(boolean selected) {
        termButton.setChecked(selected);
    }

    /**
     * The result is a screen point at the horizontal centre of the term button, 18 dp above its
     * bottom edge; for a button at (100, 200) measuring 80 × 48 with 18 dp = 36 px, it returns
     * (140, 212). Measured sizes are only valid after layout.
     */
    public int[] getTermLocation() {
        int[] locations = new int[2];
        termButton.getLocationOnScreen(locations);
        locations[0] += termButton.getMeasuredWidth() / 2;
        locations[1] += termButton.getMeasuredHeight() - ViewUtils.dpToPx(18, getContext());
        return locations;
    }

    /**
     * Each button gets a fixed Integer tag from 1000 to 1005, and All starts checked.
     */
    public void assignTags() {
        allButton.setTag(1000);
        allButton.setChecked(true);
        greenButton.setTag(1001);
        redButton.setTag(1002);
        blackButton.setTag(1003);
        orangeButton.setTag(1004);
        termButton.setTag(1005);
    }

    /**
     * Clears the colour filters, checks All and reapplies the tags; the term button keeps its
     * checked state.
     */
    public void reset() {
        // Clearing first and then assigning tags leaves All as the only checked filter apart from
        // the term toggle.
        resetFilters(false);
        assignTags();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
