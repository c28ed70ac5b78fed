/*
 * Fills one plan row of a RecyclerView list from a Product record. The constructor finds the row's
 * seven labels once, and the static bind method writes the product's values into them on each
 * bind. Amounts are printed with two decimals. Two ratio fields are multiplied by 100 and printed
 * as percentages. When the adapter's controller is a RegisterPlanFragment, that fragment picks the
 * percent colors.
 */
package sk.alsato.tanzanit.controller.person;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.records.Product;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Holds the views of a plan row for a Product item.
 */
public class PlanCellHolder extends RecyclerView.ViewHolder {
    /**
     * Label references found once in the constructor so that bind can reuse them each time the
     * holder is recycled.
     */
    protected TextView
    groupText,
    brandText,
    planText,
    saleActualText, saleActualPercentText,
    saleNewText, saleNewPercentText;

    /**
     * Expects baseView to be the plan cell layout; any label id missing from it leaves that field
     * null, and bind would then fail.
     */
    public PlanCellHolder(View baseView) {
        super(baseView);

        RelativeLayout vContentView = (RelativeLayout) baseView.findViewById(R.id.reg_reg_plan_cell1_vContent);
        groupText = (TextView) baseView.findViewById(R.id.reg_reg_plan_cell1_lbGroup);
        brandText = (TextView) baseView.findViewById(R.id.reg_reg_plan_cell1_lbBrand);
        planText = (TextView) baseView.findViewById(R.id.reg_reg_plan_cell1_lbPlan);
        saleActualText = (TextView) baseView.findViewById(R.id.reg_reg_plan_cell1_lbSaleActual);
        saleActualPercentText = (TextView) baseView.findViewById(R.id.reg_reg_plan_cell1_lbSaleActualP);
        saleNewText = (TextView) baseView.findViewById(R.id.reg_reg_plan_cell1_lbSaleNew);
        saleNewPercentText = (TextView) baseView.findViewById(R.id.reg_reg_plan_cell1_lbSaleNewP);
    }

    /**
     * Casts item.item to Product without a check, so it must only be called for rows whose item is
     * a Product.
     */
    public static void bind(ItemAdapter adapter, ListItem item, PlanCellHolder holder) {
        Product product = (Product) item.item;
        // Only a RegisterPlanFragment controller supplies getPercentColor; with any other or no
        // controller, only the new-sale percent label is reset to gray.
        if (adapter.controller != null && adapter.controller instanceof RegisterPlanFragment) {
            RegisterPlanFragment f = (RegisterPlanFragment) adapter.controller;
            // The color is chosen from the same percent value shown in the label, e.g. a depth of
            // 0.25 is passed as 25.
            holder.saleActualPercentText.setTextColor(f.getPercentColor(product.depth * 100f));
            holder.saleNewPercentText.setTextColor(f.getPercentColor(product.volume * 100f));
        } else {
            holder.saleNewPercentText.setTextColor(AppPrefs.getColor(R.color.COLOR_GRAY1));
        }

        holder.groupText.setText(product.name);
        holder.brandText.setText(product.sku);
        // Price, height and mass all go through formatNumberWithUnit with two decimals and an
        // empty unit.
        holder.planText.setText(TextUtil.formatNumberWithUnit(product.price, 2, ""));
        holder.saleActualText.setText(TextUtil.formatNumberWithUnit(product.height, 2, ""));
        // The ratio is scaled to a percent, formatted to two places, and "%%" adds a literal
        // percent sign; e.g. a depth of 0.125 gives 12.5 before formatting.
        holder.saleActualPercentText.setText(String.format("%s%%", TextUtil.formatNumber(product.depth * 100f, 2)));
        holder.saleNewText.setText(TextUtil.formatNumberWithUnit(product.mass, 2, ""));
        holder.saleNewPercentText.setText(String.format("%s%%",
                TextUtil.formatNumber(product.volume * 100f, 2)));
    }
}
