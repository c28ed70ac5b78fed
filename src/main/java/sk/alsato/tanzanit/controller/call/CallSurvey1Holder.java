/*
 * Holds a recycled list row with one name label; bindName casts the row's item to Payment and
 * shows its reference.
 */
package sk.alsato.tanzanit.controller.call;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model4.Payment;

public class CallSurvey1Holder extends RecyclerView.ViewHolder {

    protected TextView nameLabel;

    public CallSurvey1Holder(final View view) {
        super(view);
        nameLabel = view.findViewById(R.id.item_call_survay1_lbName);
    }

    public static void bindName(final ItemAdapter adapter, final ListItem item, final CallSurvey1Holder holder) {
        final Payment payment = (Payment) item.item;
        // Always overwrites the label, so a recycled holder never keeps the previous row's text.
        holder.nameLabel.setText(payment.reference);
    }
}
