/*
 * Draws a bar chart of up to four monthly sale figures for one register and product. showChart
 * loads the months through SaleRegisterDao into the items field. Then updateChart scales the five
 * axis labels and the bars to that data, or clearChart shows a default axis with no bars, or the
 * body is hidden when no product is given.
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

public class ViewRegisterProductSale extends FrameLayout {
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
    private RelativeLayout bodyLayout;

    // === vars ===
    private YearMonthList items;

    public ViewRegisterProductSale(Context context, AttributeSet attributes) {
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
        bodyLayout = (RelativeLayout) findViewById(R.id.view_chart_body);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * A registerId of 0, or a productId of 0 or less, skips the query and leaves items null. A
     * negative registerId still queries.
     */
    private void loadItems(int registerId, int productId) {
        items = null;
        if (registerId != 0 && productId > 0) {
            SaleRegisterDao dao = new SaleRegisterDao();
            items = dao.findByRegisterAndProduct(registerId, productId);
        }
    }

    /**
     * Expects items to be non-null, as showChart ensures before calling. It picks an axis step so
     * that five steps cover the largest factor, writes the step multiples to the axis labels, then
     * sizes each bar in proportion to its factor.
     */
    public void updateChart() {
        // keep at most four items, one per bar
        float factorMax = 0;
        for (int i = 0; i < items.size(); i++) {
            if (i >= 4) {
                // Stepping i back makes the get below reread the last kept entry, and the next
                // pass sees index 4 again. This drops every item past the fourth, one at a time.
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
        // A small maximum rounds up to a whole step. For example, a factorMax of 23 gives a krok
        // of 4.6 and a step of 5, so the axis reads 5 to 25.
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
                    // Above nine tenths of the scale, the step becomes the scale itself. For
                    // example, a krok of 95 under scale 100 gives 100.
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
                            // pcs is an int, so adding the float maxCut5 narrows the sum back to
                            // int. The loop finds the smallest multiple of a twentieth of the
                            // scale that is not below the remainder.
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

                        // Example: factorMax 370 gives a krok of 74 under scale 100. The remainder
                        // 4 rounds to 5 and krokDec is 70, so the step is 75 and the labels run
                        // from 75 to 375. Likewise, a krok of 230 gives 250.
                        cuttLimit = krokDec + krokEnd;
                        break;
                    }
                }
            }
        }
        // Reached when the max is 0; a krok of 1000000 or more, which no scale matches, is rounded
        // up as is.
        if (cuttLimit == 0) {
            // With no positive factor the axis uses steps of 500, so the labels read 500 to 2500.
            cuttLimit = factorMax > 0 ? (float) Math.ceil(krok) : 500.0f;
        }

        TextView[] labelXArray = new TextView[]{labelXA, labelXB, labelXC, labelXD};
        View[] barArray = new View[]{barA, barB, barC, barD};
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
            // Pixels per unit are the bar area's layout height over the top axis value. For
            // example, 300 over 375 gives 0.8, so a factor of 370 draws a 296-pixel bar.
            float faktor = barLayout.getLayoutParams().height / (cuttLimit * 5);

            for (int i = 0; i < items.size(); i++) {
                YearMonth item = items.get(i);
                // Items fill the slots in reverse order. With two items, the first lands on bar B
                // and the second on bar A, while C and D stay hidden.
                int index = items.size() - i - 1;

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

    /**
     * Uses a step of 1500, so the axis reads 1500 to 7500. The x labels are emptied but keep
     * whatever visibility they had.
     */
    public void clearChart() {
        labelXA.setText("");
        labelXB.setText("");
        labelXC.setText("");
        labelXD.setText("");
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
     * The view and its body are made visible before the data check. An empty result with a
     * positive productId shows the cleared chart. A productId of 0 or less hides only the body,
     * and the title stays on screen.
     */
    public void showChart(int registerId, int productId) {
        loadItems(registerId, productId);
        this.setVisibility(View.VISIBLE);
        bodyLayout.setVisibility(View.VISIBLE);
        if (items != null && items.size() > 0) {
            updateChart();
        } else {
            if(productId > 0) {
                clearChart();
            }
            else{
                bodyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

}
