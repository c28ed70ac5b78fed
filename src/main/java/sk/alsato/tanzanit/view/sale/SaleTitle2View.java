package sk.alsato.tanzanit.view.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;

/**
 * Header row with a month column and two value columns, inflated from view_sale_title2.
 */
public class SaleTitle2View extends LinearLayout {
    // === widgets ===
    private TextView monthLabel;
    private TextView value1Label;
    private TextView value2Label;

    public SaleTitle2View(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        String servis = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(servis);
        inflater.inflate(R.layout.view_sale_title2, this);
        monthLabel = (TextView) findViewById(R.id.view_sale_title2_lbMonth);
        value1Label = (TextView) findViewById(R.id.view_sale_title2_lbValue1);
        value2Label = (TextView) findViewById(R.id.view_sale_title2_lbValue2);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setValues(String month, String value1, String value2, int valueWidth) {
        // When month is not empty, month needs at least four characters or substring throws. It
        // is shown as its first four and last two characters joined by a slash. Otherwise the
        // label is empty.
        String s = !TextUtil.isEmpty(month) ? String.format("%s/%s", month.substring(0, 4), month.substring(month.length() - 2)) : "";
        monthLabel.setText(s);
        value1Label.setText(value1);
        value2Label.setText(value2);
        // A width of zero or less keeps the layout's own column widths.
        if (valueWidth > 0) {
            value1Label.getLayoutParams().width = valueWidth;
            value2Label.getLayoutParams().width = valueWidth;
        }
    }
}
