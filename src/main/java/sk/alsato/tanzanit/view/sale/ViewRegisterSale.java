/*
 * Draws a bar chart of up to four monthly summed amounts for one register. showChart sets the
 * title, loads the months from SaleRegisterDao into the items field, and then calls either
 * updateChart, which fits a rounded axis step and bar heights to the data, or clearChart, which
 * shows a fixed axis with no bars.
 */
package sk.alsato.tanzanit.view.sale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.sale.YearMonth;
import sk.alsato.tanzanit.sale.YearMonthList;
import sk.alsato.tanzanit.sale2.SaleRegisterDao;

public class ViewRegisterSale extends FrameLayout {
    // === widgets ===
    // a. Chart
    private LinearLayout barLayout;
    private TextView labelXA;
    private TextView labelXB;
    private TextView labelXC;
    private TextView labelXD;
    private TextView label5;
    private TextView label4;
    private TextView label3;
    private TextView label2;
    private TextView label1;
    private View barA;
    private View barB;
    private View barC;
    private View barD;
    // b. Other
    private TextView titleView;

    /**
     * Set only by loadItems, where it is null for a registerId of 0 or less. updateChart trims it
     * to four entries in place.
     */
    private YearMonthList items;

    public ViewRegisterSale(Context context, AttributeSet attributes) {
        super(context, attributes);
        inflateLayout(context);
    }

    public void inflateLayout(Context context) {
        String servis = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(servis);
        inflater.inflate(R.layout.view_chart1, this);
        bindViews();
    }

    private void bindViews() {
        // a. chart
        barLayout = (LinearLayout) findViewById(R.id.view_chart_bar_layout);
        labelXA = (TextView) findViewById(R.id.view_chart_label_x_a);
        labelXB = (TextView) findViewById(R.id.view_chart_label_x_b);
        labelXC = (TextView) findViewById(R.id.view_chart_label_x_c);
        labelXD = (TextView) findViewById(R.id.view_chart_label_x_d);
        label5 = (TextView) findViewById(R.id.view_chart_laebel5);
        label4 = (TextView) findViewById(R.id.view_chart_laebel4);
        label3 = (TextView) findViewById(R.id.view_chart_laebel3);
        label2 = (TextView) findViewById(R.id.view_chart_laebel2);
        label1 = (TextView) findViewById(R.id.view_chart_laebel1);
        TextView label0 = (TextView) findViewById(R.id.view_chart_laebel0);
        barA = findViewById(R.id.view_chart_bar_a1);
        barB = findViewById(R.id.view_chart_bar_b1);
        barC = findViewById(R.id.view_chart_bar_c1);
        barD = findViewById(R.id.view_chart_bar_d1);
        // b. other
        titleView = (TextView) findViewById(R.id.view_chart_title);
        RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.view_chart_body);
    }

    /**
     * Only a positive registerId reaches the DAO. Otherwise items stays null, and showChart falls
     * back to clearChart.
     */
    private void loadItems(int registerId) {
        items = null;
        if (registerId > 0) {
            SaleRegisterDao dao = new SaleRegisterDao();
            items = dao.sumAmountByMonth(registerId);
        }
    }

    /**
     * Reads items without a null check, so it must follow a loadItems that returned a list, as
     * showChart ensures. The axis step is chosen first, the labels second and the bar heights
     * last, because the heights divide by five steps.
     */
    public void updateChart() {
        // keep at most four items, one per bar
        float factorMax = 0;
        for (int i = 0; i < items.size(); i++) {
            if (i >= 4) {
                // After the removal, i moves back so the get below rereads the last kept entry.
                // The next pass sees index 4 again, so everything after the fourth entry is
                // dropped.
                items.remove(i);
                i--;
            }
            YearMonth item = items.get(i);
            if (item.factor > factorMax) {
                factorMax = (float) item.factor;
            }
        }

        // axis step: a fifth of the maximum, rounded up to a readable value
        float cuttLimit = 0;
        float krok = factorMax / 5.0f;
        // Below 10, the step is just rounded up. For example, a factorMax of 42 gives a krok of
        // 8.4, so the step is 9 and the axis reads 9 to 45.
        if (krok < 10.0f) {
            cuttLimit = (float) Math.ceil(krok);
        } else {
            float[] faktorArray = new float[]{100.0f, 1000.0f, 10000.0f, 100000.0f, 1000000.0f};
            float faktor = 0;
            for (float f : faktorArray) {
                faktor = f;
                float faktorCuttLimit = faktor * 9.0f / 10.0f;
                float faktorBase = faktor / 100.0f;
                float faktorCut = faktor / 10.0f;
                float maxCut5 = faktor * 5.0f / 100.0f;

                if (krok < faktor) {
                    // A krok above nine tenths of the first larger scale snaps to that scale. For
                    // example, a krok of 950 becomes 1000.
                    if (krok > faktorCuttLimit) {
                        cuttLimit = faktor;
                        break;
                    } else {
                        // bazicka pod cislom 9.............
                        float krokBase = (float) Math.ceil(krok / faktorBase) * faktorBase;
                        // koncova krok
                        float krokEnd;
                        {
                            float min = krokBase % faktorCut;
                            krokEnd = min;
                            // Because pcs is an int, the float addition is narrowed to int. Under
                            // scale 1000, pcs steps 0, 50, 100, so the remainder is rounded up to
                            // a multiple of 50.
                            for (int pcs = 0; pcs <= faktorCut; ) {
                                if (min <= pcs) {
                                    krokEnd = pcs;
                                    break;
                                }
                                pcs += maxCut5;
                            }
                        }
                        // povdsatna krok (20,50)
                        // kombinacia + (20,30,70, atd)
                        float krokDec = (float) Math.floor(krokBase / faktorCut) * faktorCut;

                        // Example: factorMax 1150 gives a krok of 230 under scale 1000. krokBase
                        // is 230 and its remainder 30 rounds to 50, while krokDec is 200, so the
                        // step is 250 and the axis reads 250 to 1250.
                        cuttLimit = krokDec + krokEnd;
                        break;
                    }
                }
            }
        }
        // Fallback when every item is zero; a krok beyond the largest scale is rounded up as is.
        if (cuttLimit == 0) {
            // That fallback yields labels from 500 to 2500.
            cuttLimit = factorMax > 0 ? (float) Math.ceil(krok) : 500.0f;
        }

        TextView[] labelXArray = new TextView[]{labelXA, labelXB, labelXC, labelXD};
        View[] barArray = new View[]{barA, barB, barC, barD};
        // Every slot is reset first, so bars and labels from an earlier, longer chart do not
        // remain when fewer items arrive.
        for (int i = 0; i < 4; i++) {
            labelXArray[i].setVisibility(View.INVISIBLE);
            barArray[i].setVisibility(View.INVISIBLE);
        }

        label1.setText(String.format("%.0f", cuttLimit));
        label2.setText(String.format("%.0f", cuttLimit * 2));
        label3.setText(String.format("%.0f", cuttLimit * 3));
        label4.setText(String.format("%.0f", cuttLimit * 4));
        label5.setText(String.format("%.0f", cuttLimit * 5));

        if (items.size() > 0) {
            // Scale from value to height: the bar area's layout height divided by the top axis
            // value. For example, a height of 250 over 1250 gives 0.2, so an amount of 1150 draws
            // a 230-high bar.
            float faktor = barLayout.getLayoutParams().height / (cuttLimit * 5);

            for (int i = 0; i < items.size(); i++) {
                YearMonth item = items.get(i);
                // Slots are filled from the last used one backwards. With three items, the first
                // takes bar C and the third takes bar A, while D stays hidden.
                int index = items.size() - i - 1;

                // A bar is shown only for a positive amount, but the month label below it appears
                // regardless.
                if (item.factor > 0) {
                    LinearLayout.LayoutParams barLayoutParams = (LinearLayout.LayoutParams) barArray[index].getLayoutParams();
                    barLayoutParams.height = (int) ((float) item.factor * faktor);
                    barArray[index].setLayoutParams(barLayoutParams);
                    barArray[index].setVisibility(View.VISIBLE);

                }
                labelXArray[index].setText(item.format());
                labelXArray[index].setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearChart() {
        labelXA.setText("");
        labelXB.setText("");
        labelXC.setText("");
        labelXD.setText("");
        // The empty chart uses a fixed step of 1500, so the axis reads 1500 to 7500.
        float cuttLimit = 500 * 3;
        label1.setText(String.format("%.0f", cuttLimit));
        label2.setText(String.format("%.0f", cuttLimit * 2));
        label3.setText(String.format("%.0f", cuttLimit * 3));
        label4.setText(String.format("%.0f", cuttLimit * 4));
        label5.setText(String.format("%.0f", cuttLimit * 5));
        barA.setVisibility(View.INVISIBLE);
        barB.setVisibility(View.INVISIBLE);
        barC.setVisibility(View.INVISIBLE);
        barD.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the product chart, this never changes its own or the body's visibility, so an empty
     * register still shows the cleared axis under the title.
     */
    public void showChart(int registerId) {
        titleView.setText(R.string.RegisterPlan_Info_RegisterSale);

        loadItems(registerId);
        if (items != null && items.size() > 0) {
            updateChart();
        } else {
            clearChart();
        }
    }
}
