/*
 * Inflates one data row of three value labels in a container and fills it through setValues. That
 * call sets the texts, stripes the container by row index so that neighbouring rows alternate, and
 * widens the labels when a positive width is passed.
 */
package sk.alsato.tanzanit.view.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class SaleValue3View extends LinearLayout {
    // === widgets ===
    private TextView value1Label;
    private TextView value2Label;
    private TextView value3Label;
    public LinearLayout dataLayout;


    public SaleValue3View(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        String servis = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(servis);
        inflater.inflate(R.layout.view_sale_value3, this);
        value1Label = (TextView) findViewById(R.id.view_sale_value3_Value1);
        value2Label = (TextView) findViewById(R.id.view_sale_value3_Value2);
        value3Label = (TextView) findViewById(R.id.view_sale_value3_Value3);
        dataLayout = (LinearLayout) findViewById(R.id.view_sale_value3_vData);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setValues(String value1, String value2, String value3, int valueWidth, int index) {
        value1Label.setText(value1);
        value2Label.setText(value2);
        value3Label.setText(value3);
        // The index only picks the stripe: odd values use COLOR_WHITE1, and even values use
        // COLOR_BKG4. So do negative odd ones, because Java's remainder of -3 by 2 is -1. The
        // resource id goes through AppPrefs.getColor before it is set as the background.
        int color1 = (index % 2 == 1) ? R.color.COLOR_WHITE1 : R.color.COLOR_BKG4;
        dataLayout.setBackgroundColor(AppPrefs.getColor(color1));
        // Zero or a negative width leaves all three widths as the layout defined them.
        if (valueWidth > 0) {
            value1Label.getLayoutParams().width = valueWidth;
            value2Label.getLayoutParams().width = valueWidth;
            value3Label.getLayoutParams().width = valueWidth;
        }
    }
}
