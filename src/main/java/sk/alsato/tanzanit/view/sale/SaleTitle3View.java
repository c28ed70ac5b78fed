/*
 * Inflates a header row with a month label and three value labels, and fills them through a single
 * setValues call. The constructor inflates the layout and looks up the labels, so setValues can
 * run any time after construction.
 */
package sk.alsato.tanzanit.view.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;

public class SaleTitle3View extends LinearLayout {
    // === widgets ===
    private TextView monthLabel;
    private TextView value1Label;
    private TextView value2Label;
    private TextView value3Label;

    public SaleTitle3View(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        String servis = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(servis);
        // Inflating with this view as the parent attaches the layout's root beneath this
        // LinearLayout, so the findViewById calls below search the inflated children.
        inflater.inflate(R.layout.view_sale_title3, this);
        monthLabel = (TextView) findViewById(R.id.view_sale_title3_lbMonth);
        value1Label = (TextView) findViewById(R.id.view_sale_title3_lbValue1);
        value2Label = (TextView) findViewById(R.id.view_sale_title3_lbValue2);
        value3Label = (TextView) findViewById(R.id.view_sale_title3_lbValue3);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setValues(String month, String value1, String value2, String value3, int valueWidth) {
        // When month is not empty, month must have at least four characters, since substring
        // would otherwise throw. The label becomes its first four and last two characters,
        // separated by a slash. Otherwise it is empty.
        String s = !TextUtil.isEmpty(month) ? String.format("%s/%s", month.substring(0, 4), month.substring(month.length() - 2)) : "";
        monthLabel.setText(s);
        value1Label.setText(value1);
        value2Label.setText(value2);
        value3Label.setText(value3);
        // A valueWidth of zero or less leaves each label's width as the layout set it, so a caller
        // can pass 0 to keep it. A positive width is applied to all three value labels alike, so
        // their columns line up with rows built with the same width.
        if (valueWidth > 0) {
            value1Label.getLayoutParams().width = valueWidth;
            value2Label.getLayoutParams().width = valueWidth;
            value3Label.getLayoutParams().width = valueWidth;
        }
    }
}
