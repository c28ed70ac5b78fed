/*
 * Shows a sales-plan summary: header boxes for plan, sale and new sale with their percentages,
 * plus four month labels. Callers fill the public text fields and call bindTexts, and must set
 * rows, sales, targetValue and currency before editing. updateSale stores a new count, recomputes
 * that sale's amount and calls recalculateTotals, which refreshes the totals of the matching
 * product row. It then sums every row with a positive price and shows the new total and its
 * percentage of targetValue, coloured by colorForPercent.
 */
package sk.alsato.tanzanit.view.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import d.a.a.util.TextUtil;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.records.PlanSale;
import sk.alsato.tanzanit.records.Product;
import sk.alsato.tanzanit.records.ProductList;
import sk.alsato.tanzanit.records.PlanSaleList;
import sk.alsato.tanzanit.sale.YearMonthList;
import sk.alsato.tanzanit.util.NumberUtils;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

public class ViewRegisterPlan extends LinearLayout {

    public ProductList rows;
    public PlanSaleList sales;
    public YearMonthList settings;
    public float targetValue;
    public String currency;
    public String planHeaderText, saleText, salePercentText, saleNewText,
            saleNewPercentText, month1Text, month2Text, month3Text, month4Text;
    public TextView month1Label, month2Label, month3Label, month4Label;
    public ViewFieldBox1 planHeaderBox, saleHeaderBox, saleHeaderPercentBox,
            saleNewBox, saleNewPercentBox;

    public ViewRegisterPlan(Context context) {
        super(context);
        initViews(context);
    }

    public ViewRegisterPlan(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_register_plan, this);

        planHeaderBox = (ViewFieldBox1) findViewById(R.id.register_plan_lbHeaderPlan);
        saleHeaderBox = (ViewFieldBox1) findViewById(R.id.register_plan_lbHeaderSale);
        saleHeaderPercentBox = (ViewFieldBox1) findViewById(R.id.register_plan_lbHeaderSaleP);

        saleNewBox = (ViewFieldBox1) findViewById(R.id.register_plan_lbHeaderSaleNew);
        saleNewPercentBox = (ViewFieldBox1) findViewById(R.id.register_plan_lbHeaderSaleNewP);

        month1Label = (TextView) findViewById(R.id.register_plan_lbHeaderMonth1);
        month2Label = (TextView) findViewById(R.id.register_plan_lbHeaderMonth2);
        month3Label = (TextView) findViewById(R.id.register_plan_lbHeaderMonth3);
        month4Label = (TextView) findViewById(R.id.register_plan_lbHeaderMonth4);
    }

    /**
     * 100 and above is green, 80 up to below 100 is red, below 80 is black; for example 85 gives
     * red.
     */
    public int colorForPercent(float percent) {
        return percent >= 100 ?
                getResources().getColor(R.color.COLOR_GREEN1) :
                percent >= 80 ? getResources().getColor(R.color.COLOR_RED1) :
                        getResources().getColor(R.color.COLOR_BLACK1);
    }


    /**
     * mass becomes the sum of the matching sale amounts plus row.height, and volume becomes mass /
     * price rounded to 4 decimals; amounts 30 and 20 with height 50 and price 400 give mass 100
     * and volume 0.25.
     */
    public void updateRowTotals(Product row) {
        row.mass = 0;
        row.volume = 0;
        boolean found = false;
        // Sales of one row are stored consecutively; stop after the matching block.
        for (PlanSale sale : sales) {
            if (sale.stock == row.stock && sale.weight == row.weight) {
                found = true;
                row.mass += sale.amount;
            } else if (found) {
                break;
            }
        }
        row.mass += row.height;
        // The division relies on a positive price, which recalculateTotals checks before calling
        // this method.
        double val = row.mass / (float) row.price;

        row.volume = NumberUtils.roundFloatDecimals((float) val, 4);
    }

    public void updateSale(int rowNumber, int count) {
        PlanSale sale = sales.findByKey(rowNumber);
        // If the key is missing or the count is unchanged, nothing is recomputed.
        if (sale != null && sale.count != count) {
            PlanSale tmp = sales.findByKey(rowNumber);
            tmp.count = count;
            // The amount is count × unitPrice rounded to 2 decimals, so 3 × 12.5 gives 37.5.
            tmp.amount = NumberUtils.roundDecimals((float) tmp.count * tmp.unitPrice, 2);
            sale.count = tmp.count;
            sale.amount = tmp.amount;

            recalculateTotals(sale.stock, sale.weight, rowNumber);
        }
    }

    public void bindTexts() {
        planHeaderBox.setText(planHeaderText);
        saleHeaderBox.setText(saleText);
        saleHeaderPercentBox.setText(salePercentText);

        saleNewBox.setText(saleNewText);
        saleNewPercentBox.setText(saleNewPercentText);
        // The displayed percentage is parsed back after removing spaces, non-breaking spaces and
        // the percent sign and turning a decimal comma into a dot, so "87,5 %" gives 87.5 and a
        // red colour; the text must be numeric after this cleanup, or Float.valueOf throws
        // NumberFormatException.
        double val = Float.valueOf(saleNewPercentBox.getText().replace(" ", "").
                replace(",", ".").replace("%", "").replace("\u00a0", ""));
        saleNewPercentBox.valueLabel.setTextColor(colorForPercent((float) val));

        month1Label.setText(month1Text);
        month2Label.setText(month2Text);
        month3Label.setText(month3Text);
        month4Label.setText(month4Text);
    }

    public void recalculateTotals(int stockId, int weight, int saleRowNumber) {
        float newSale = 0, percent = 0;
        for (Product row : rows) {
            if (row.price > 0) {
                // Only the edited row is recomputed; other rows add the mass and volume they
                // already hold.
                if (row.stock == stockId && row.weight == weight)
                    updateRowTotals(row);
                newSale += row.mass;
                percent += row.volume;
            }
        }

        saleNewBox.setText(TextUtil.formatNumberWithUnit(newSale, 2, currency));

        // The percentage is newSale / targetValue rounded to 4 decimals and then multiplied by
        // 100, so 850 against a target of 1000 gives 85; it is 0 when there is no new sale.
        percent = newSale > 0 ? NumberUtils.roundFloatDecimals(newSale / targetValue, 4) * 100 : 0;
        saleNewPercentBox.valueLabel.setTextColor(colorForPercent(percent));
        // The doubled percent sign in the format writes a literal "%" after the number.
        saleNewPercentBox.setText(String.format("%s %%", TextUtil.formatNumber(percent, 2)));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
}
