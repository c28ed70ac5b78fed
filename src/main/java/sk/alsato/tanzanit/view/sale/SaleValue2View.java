/*
 * Inflates one data row of two value labels inside a container and fills it through setValues.
 * That call sets the texts, picks the container's stripe color from the row index and, when a
 * positive width is given, widens both labels.
 */
package sk.alsato.tanzanit.view.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class SaleValue2View extends LinearLayout {
    // === widgets ===
    private TextView value1Label;
    private TextView value2Label;
    public LinearLayout dataLayout;

    public SaleValue2View(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        String servis = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(servis);
        inflater.inflate(R.layout.view_sale_value2, this);
        value1Label = (TextView) findViewById(R.id.view_sale_value2_Value1);
        value2Label = (TextView) findViewById(R.id.view_sale_value2_Value2);
        dataLayout = (LinearLayout) findViewById(R.id.view_sale_value2_vData);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setValues(String value1, String value2, int valueWidth, int index) {
        value1Label.setText(value1);
        value2Label.setText(value2);
        // Only odd indexes get COLOR_WHITE1, so indexes 0, 1 and 2 give BKG4, WHITE1 and BKG4. A
        // negative odd index such as -1 has a Java remainder of -1 and also gets BKG4.
        int color1 = (index % 2 == 1) ? R.color.COLOR_WHITE1 : R.color.COLOR_BKG4;
        dataLayout.setBackgroundColor(AppPrefs.getColor(color1));
        if (valueWidth > 0) {
            value1Label.getLayoutParams().width = valueWidth;
            value2Label.getLayoutParams().width = valueWidth;
        }
    }
}
