/*
 * Holds a recycler row that mirrors the plan summary view owned by the order products fragment's
 * controller. The constructor looks up the row's ViewRegisterPlan once. On each bind, bindPlan
 * copies the header, sale and month label texts from the summary into that view and colors the
 * new-sale percent field by its parsed value. The adapter's controller must be an
 * OrderProductsFragment, or the cast in bindPlan throws.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.register.ViewRegisterPlan;

public class RegisterPlanHolder extends RecyclerView.ViewHolder {
    protected ViewRegisterPlan registerPlan;

    // model
    protected OrderProductsFragment screen;

    public RegisterPlanHolder(View itemView) {
        super(itemView);

        RelativeLayout vContent = itemView.findViewById(R.id.item_order_products_cell9_vContent);
        registerPlan = itemView.findViewById(R.id.item_order_products_cell9_vRegisterPlan);
        ViewBox1 boxPlan = itemView.findViewById(R.id.item_order_products_cell9_boxPlan);
    }


    public static void bindPlan(final ItemAdapter adapter, final ListItem item, RegisterPlanHolder holder) {
        final OrderProductsFragment fragment = (OrderProductsFragment) adapter.controller;
        holder.screen = fragment;

        ViewRegisterPlan regPlan = fragment.controller.planSummary;
        holder.registerPlan.planHeaderBox.setText(regPlan.planHeaderBox.getText());
        holder.registerPlan.saleHeaderBox.setText(regPlan.saleHeaderBox.getText());
        holder.registerPlan.saleHeaderPercentBox.setText(regPlan.saleHeaderPercentBox.getText());
        holder.registerPlan.saleNewBox.setText(regPlan.saleNewBox.getText());
        holder.registerPlan.saleNewPercentBox.setText(regPlan.saleNewPercentBox.getText());


        // draw color
        String percentText = holder.registerPlan.saleNewPercentBox.getText().replace(" ","").replace(",", ".").replace("%", "").replace("\u00a0", "");
        // The percent text is normalized before parsing: spaces, non-breaking spaces and the
        // percent sign are removed, and a decimal comma becomes a point, so "12,5 %" parses as
        // 12.5. Any other leftover text, including an empty box, makes Float.valueOf throw
        // NumberFormatException.
        float percent = Float.valueOf(percentText);
        ViewRegisterPlan viewPlan = holder.registerPlan;
        ViewFieldBox1 field = viewPlan.saleNewPercentBox;
        // The color is chosen by the row's own ViewRegisterPlan from the parsed value and applied
        // to the inner edit text, not to the box.
        field.editText.setTextColor(viewPlan.colorForPercent(percent));

        holder.registerPlan.month1Label.setText(regPlan.month1Label.getText());
        holder.registerPlan.month2Label.setText(regPlan.month2Label.getText());
        holder.registerPlan.month3Label.setText(regPlan.month3Label.getText());
        holder.registerPlan.month4Label.setText(regPlan.month4Label.getText());
    }
}
