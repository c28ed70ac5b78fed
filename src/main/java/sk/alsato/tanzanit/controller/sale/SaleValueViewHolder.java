/*
 * Holds and fills one row of sale value cells: four groups of three cells plus three sum cells,
 * where each group shows two two-decimal amounts and a value multiplied by 100. The constructor
 * looks up all fifteen views once and hides the fourth group when AppPrefs.getSalePlanPeriod() is
 * below 4. bindRow is static, so the caller passes the holder; it writes one Sale's fields into
 * the cells and can force a common cell width.
 */
package sk.alsato.tanzanit.controller.sale;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.sale.Sale;

public class SaleValueViewHolder extends RecyclerView.ViewHolder {
    /**
     * In each group, Value1 and Value2 take amounts formatted with two decimals and Value3 takes a
     * fraction scaled by 100; sum1 to sum3 follow the same pattern.
     */
    protected TextView month1Value1;
    protected TextView month1Value2;
    protected TextView month1Value3;
    protected TextView month2Value1;
    protected TextView month2Value2;
    protected TextView month2Value3;
    protected TextView month3Value1;
    protected TextView month3Value2;
    protected TextView month3Value3;
    protected TextView month4Value1;
    protected TextView month4Value2;
    protected TextView month4Value3;
    protected TextView sum1, sum2, sum3;

    /**
     * All views are looked up once per holder, so bindRow reuses them each time a recycled row is
     * bound.
     */
    public SaleValueViewHolder(View v) {
        super(v);
        month1Value1 = v.findViewById(R.id.sale4_value_cell3_lbMonth1Value1);
        month1Value2 = v.findViewById(R.id.sale4_value_cell3_lbMonth1Value2);
        month1Value3 = v.findViewById(R.id.sale4_value_cell3_lbMonth1Value3);
        this.month2Value1 = v.findViewById(R.id.sale4_value_cell3_lbMonth2Value1);
        this.month2Value2 = v.findViewById(R.id.sale4_value_cell3_lbMonth2Value2);
        this.month2Value3 = v.findViewById(R.id.sale4_value_cell3_lbMonth2Value3);
        this.month3Value1 = v.findViewById(R.id.sale4_value_cell3_lbMonth3Value1);
        this.month3Value2 = v.findViewById(R.id.sale4_value_cell3_lbMonth3Value2);
        this.month3Value3 = v.findViewById(R.id.sale4_value_cell3_lbMonth3Value3);
        this.month4Value1 = v.findViewById(R.id.sale4_value_cell3_lbMonth4Value1);
        this.month4Value2 = v.findViewById(R.id.sale4_value_cell3_lbMonth4Value2);
        this.month4Value3 = v.findViewById(R.id.sale4_value_cell3_lbMonth4Value3);
        this.sum1 = v.findViewById(R.id.sale4_value_cell3_lbSum1);
        this.sum2 = v.findViewById(R.id.sale4_value_cell3_lbSum2);
        this.sum3 = v.findViewById(R.id.sale4_value_cell3_lbSum3);
        // Ak je obdobie, hide mesiac
        if (AppPrefs.getSalePlanPeriod() < 4) {
            // The hide check here uses below 4 and bindRow fills the fourth group above 3, so for
            // the same setting the hidden cells never get text. With the group hidden, the sum
            // cells get a white background.
            this.month4Value1.setVisibility(View.GONE);
            this.month4Value2.setVisibility(View.GONE);
            this.month4Value3.setVisibility(View.GONE);
            this.sum1.setBackgroundColor(Color.WHITE);
            this.sum2.setBackgroundColor(Color.WHITE);
            this.sum3.setBackgroundColor(Color.WHITE);
        }
    }

    public static void bindRow(ListItem item, SaleValueViewHolder holder) {
        // The item's payload must be a Sale; the cast fails for anything else.
        Sale sale = (Sale) item.item;
        holder.month1Value1.setText(TextUtil.formatNumberWithUnit(sale.price, 2, ""));
        holder.month1Value2.setText(TextUtil.formatNumberWithUnit(sale.tax, 2, ""));
        // The third cell of each group scales a fraction by 100: a discount of 0.125 becomes 12.5,
        // formatted with two decimals.
        holder.month1Value3.setText(TextUtil.formatNumber(sale.discount * 100, 2));
        holder.month2Value1.setText(TextUtil.formatNumberWithUnit(sale.total, 2, ""));
        holder.month2Value2.setText(TextUtil.formatNumberWithUnit(sale.paid, 2, ""));
        holder.month2Value3.setText(TextUtil.formatNumber(sale.due * 100, 2));
        holder.month3Value1.setText(TextUtil.formatNumberWithUnit(sale.cost, 2, ""));
        holder.month3Value2.setText(TextUtil.formatNumberWithUnit(sale.margin, 2, ""));
        holder.month3Value3.setText(TextUtil.formatNumber(sale.rate * 100, 2));
        if (AppPrefs.getSalePlanPeriod() > 3) {
            holder.month4Value1.setText(TextUtil.formatNumberWithUnit(sale.weight, 2, ""));
            holder.month4Value2.setText(TextUtil.formatNumberWithUnit(sale.volume, 2, ""));
            holder.month4Value3.setText(TextUtil.formatNumber(sale.length * 100, 2));
        }
        // The sum cells show width, amount and balance exactly as stored on the Sale; nothing is
        // summed here.
        holder.sum1.setText(TextUtil.formatNumberWithUnit(sale.width, 2, ""));
        holder.sum2.setText(TextUtil.formatNumberWithUnit(sale.amount, 2, ""));
        holder.sum3.setText(TextUtil.formatNumber(sale.balance * 100, 2));
        // Ak treba nastavit sirku
        if (item.priority > 0) {
            // A positive priority becomes the layout width of all fifteen cells, including the
            // hidden fourth-group cells, while zero or less keeps the layout's own widths. A width
            // set here stays on a recycled holder when a later item has no priority.
            holder.month1Value1.getLayoutParams().width = item.priority;
            holder.month1Value2.getLayoutParams().width = item.priority;
            holder.month1Value3.getLayoutParams().width = item.priority;
            holder.month2Value1.getLayoutParams().width = item.priority;
            holder.month2Value2.getLayoutParams().width = item.priority;
            holder.month2Value3.getLayoutParams().width = item.priority;
            holder.month3Value1.getLayoutParams().width = item.priority;
            holder.month3Value2.getLayoutParams().width = item.priority;
            holder.month3Value3.getLayoutParams().width = item.priority;
            holder.month4Value1.getLayoutParams().width = item.priority;
            holder.month4Value2.getLayoutParams().width = item.priority;
            holder.month4Value3.getLayoutParams().width = item.priority;
            holder.sum1.getLayoutParams().width = item.priority;
            holder.sum2.getLayoutParams().width = item.priority;
            holder.sum3.getLayoutParams().width = item.priority;
        }
    }
}
