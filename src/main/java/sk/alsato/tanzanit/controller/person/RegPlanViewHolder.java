/*
 * Binds one row of an editable plan list. It shows a PlanSale's product title, its quantity with
 * grouping separators and its amount. It also lets the user change the quantity. An edit is
 * committed either on an IME done/next/previous/enter action or when the field loses focus. In
 * both paths a blank field counts as 0, and the adapter is told only when the parsed number
 * differs from the plan's quantity.
 */
package sk.alsato.tanzanit.controller.person;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.records.PlanSale;
import sk.alsato.tanzanit.util.NumberUtils;

public class RegPlanViewHolder extends RecyclerView.ViewHolder {

    protected TextView productName;
    protected EditText quantityField;
    protected TextView saleAmountLabel;

    public RegPlanViewHolder(View itemView) {
        super(itemView);

        RelativeLayout layout = itemView.findViewById(R.id.reg_reg_plan_cell22_vContent);
        productName = itemView.findViewById(R.id.reg_plan_cell22_lbProduct);
        quantityField = itemView.findViewById(R.id.reg_plan_cell22_txQuantityNew);
        saleAmountLabel = itemView.findViewById(R.id.reg_plan_cell22_lbSaleNew);
    }

    /**
     * Static, so the caller supplies the holder. Both listeners are replaced on every bind, and
     * each captures the current item and plan, so a recycled field only reports edits against the
     * row it now shows.
     */
    public static void bind(final ItemAdapter itemAdapter, final ListItem item, RegPlanViewHolder itemHolder) {
        final PlanSale plan = (PlanSale)item.item;

        itemHolder.productName.setText(plan.title);
        // Formats with the default locale's grouping, so in an English locale a quantity of 12345
        // appears as 12,345.
        itemHolder.quantityField.setText(String.format("%,d", plan.quantity));
        // Tags the field with the plan id so the view can be matched back to its record.
        itemHolder.quantityField.setTag(plan.id);
        itemHolder.quantityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, keyEvent) == true) {
                    String text = textView.getText().toString().trim();

                    if (text.length() == 0)
                        text = "0";

                    // ak je zmena, odosli novu hodnotu adapteru
                    if (NumberUtils.parseInt(text) != plan.quantity) {
                        itemAdapter.handleItemClick(item, 0, 95004, NumberUtils.parseInt(text));
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's own handling of
                // done/next still runs after the value is reported.
                return false;
            }
        });

        itemHolder.quantityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (!hasFocus) {
                    String text = ((EditText)view).getText().toString().trim();

                    if (text.length() == 0)
                        text = "0";

                    // ak je zmena, odosli novu hodnotu adapteru
                    if (NumberUtils.parseInt(text) != plan.quantity) {
                        itemAdapter.handleItemClick(item, 0, 95004, NumberUtils.parseInt(text));
                    }
                }
                else {
                    // Moving the cursor to the end is deferred to a posted runnable so it runs
                    // after the current focus handling finishes.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((EditText)view).setSelection(((EditText)view).getText().length());
                        }
                    }, 1);

                    // Focus gain is reported with a different action code and no value, before any
                    // edit has been made.
                    itemAdapter.handleItemClick(item, 0, 95001, null);
                }
            }
        });

        itemHolder.saleAmountLabel.setText(TextUtil.formatNumberWithUnit(plan.amount, 2, ""));
    }
}
