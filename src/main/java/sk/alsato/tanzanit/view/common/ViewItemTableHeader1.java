/*
 * A table header row whose column labels are created in code and placed in a RelativeLayout panel
 * from the view_table_header1 layout. The constructor inflates the layout and hides its separator
 * unless an XML attribute asks for it. onFinishInflate finds the panel, so cells can only be added
 * after inflation. addResourceCell and addTextCell each build a styled TextView and position it by
 * alignment and margin; the other add and clear methods just call these two or clearCells.
 */
package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.AttrIds;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.util.ViewUtils;

public class ViewItemTableHeader1 extends LinearLayout {

    private RelativeLayout headerPanel;

    public ViewItemTableHeader1(Context context, AttributeSet attrs) {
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
            // Index 1 of AttrIds.attrIds shows the separator and defaults to false, so the
            // separator is hidden unless set. This runs after inflateLayout, which is why the
            // separator can already be found here.
            boolean showSeparator = a.getBoolean(1, false);

            if (!showSeparator) {
                findViewById(R.id.item_table_header_separator).setVisibility(GONE);
            }
        } finally {
            a.recycle();
        }
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_table_header1, this ,true);
    }

    /**
     * With inBegin the cell is aligned to the panel's right edge with its margin at the end;
     * otherwise it keeps the panel's default position with its margin at the start. Cells have no
     * rules relative to each other, so cells on the same side overlap unless their margins
     * separate them.
     */
    public TextView addResourceCell(int resId, boolean inBegin, int minWidthDp, int marginDp, int paddingTimes) {
        TextView tv = new TextView(getContext());

        // The setTextAppearance(int) overload exists only from API 23 (M); older versions need the
        // Context overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAppearance(R.style.SmallText);
        }
        else {
            tv.setTextAppearance(getContext(), R.style.SmallText);
        }

        tv.setTextColor(getResources().getColor(R.color.VIEWBOX_TITLE_COLOR));
        tv.setText(resId);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (minWidthDp > 0) {
            tv.setMinWidth(ViewUtils.dpToPx(minWidthDp, getContext()));
        }

        int padding = 0;

        if (paddingTimes > 0) {
            // Padding is the cell_padding_end dimension in pixels times paddingTimes; with that
            // dimension at 8 px and paddingTimes 2 it is 16 px, which is then added to marginDp
            // converted to pixels.
            padding = getContext().getResources().getDimensionPixelSize(R.dimen.cell_padding_end) * paddingTimes;
        }

        // A margin is set only when one of its two parts is positive.
        if (marginDp > 0 || padding > 0) {

            int margin = padding + ViewUtils.dpToPx(marginDp, getContext());

            if (inBegin) {
                rllp.setMarginEnd(margin);
            }
            else {
                rllp.setMarginStart(margin);
            }

        }

        if (inBegin) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        headerPanel.addView(tv, rllp);

        return  tv;
    }

    /**
     * addColumn, addColumnRes and setHeader all just call addResourceCell; setHeader adds another
     * cell and does not replace earlier ones.
     */
    public TextView addColumn(int resId, boolean inBegin, int minWidthDp, int marginDp, int paddingTimes) {
        return addResourceCell(resId, inBegin, minWidthDp, marginDp, paddingTimes);
    }

    public TextView addColumnRes(int resId, boolean inBegin, int minWidthDp, int marginDp, int paddingTimes) {
        return addResourceCell(resId, inBegin, minWidthDp, marginDp, paddingTimes);
    }

    public TextView setHeader(int resId, boolean inBegin, int minWidthDp, int marginDp, int paddingTimes) {
        return addResourceCell(resId, inBegin, minWidthDp, marginDp, paddingTimes);
    }

    public TextView addTextColumn(String text, boolean inBegin, int minWidthDp, int marginDp, int paddingTimes) {
        return addTextCell(text, inBegin, minWidthDp, marginDp, paddingTimes);
    }

    /**
     * Same steps as addResourceCell, but with literal text instead of a string resource.
     */
    public TextView addTextCell(String text, boolean inBegin, int minWidthDp, int marginDp, int paddingTimes) {
        TextView tv = new TextView(getContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAppearance(R.style.SmallText);
        }
        else {
            tv.setTextAppearance(getContext(), R.style.SmallText);
        }

        tv.setTextColor(getResources().getColor(R.color.VIEWBOX_TITLE_COLOR));
        tv.setText(text);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (minWidthDp > 0) {
            tv.setMinWidth(ViewUtils.dpToPx(minWidthDp, getContext()));
        }

        int padding = 0;

        if (paddingTimes > 0) {
            padding = getContext().getResources().getDimensionPixelSize(R.dimen.cell_padding_end) * paddingTimes;
        }

        if (marginDp > 0 || padding > 0) {

            int margin = padding + ViewUtils.dpToPx(marginDp, getContext());

            if (inBegin) {
                rllp.setMarginEnd(margin);
            }
            else {
                rllp.setMarginStart(margin);
            }

        }

        if (inBegin) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        headerPanel.addView(tv, rllp);

        return  tv;
    }

    /**
     * Removes every added cell; clearColumns and clear just call this.
     */
    public void clearCells() {
        headerPanel.removeAllViews();
    }

    public void clearColumns() {
        clearCells();
    }

    public void clear() {
        clearCells();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        headerPanel = (RelativeLayout) findViewById(R.id.item_table_header_panel);
        findViewById(R.id.item_table_header_separator);
    }
}
