/*
 * Fills one campaign-level row from a ListItem whose item is an ActivityRoute and whose optional
 * parent is an ActivityTrip. Two route values are shown as whole percentages. A target amount is
 * computed from the parent's value raised by the route percentage, and its currency comes from the
 * OrderFragment when that fragment is the adapter's controller.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.activity.ActivityRoute;
import sk.alsato.tanzanit.activity.ActivityTrip;

public class CampaignLevelViewHolder extends RecyclerView.ViewHolder {

    protected TextView growthText;
    protected TextView creditNoteText;
    protected TextView targetText;

    public CampaignLevelViewHolder(View itemView) {
        super(itemView);

        RelativeLayout content;

        content = itemView.findViewById(R.id.ord_campaign_level_vContent);
        growthText = itemView.findViewById(R.id.ord_campaign_level_lbGrowth);
        creditNoteText = itemView.findViewById(R.id.ord_campaign_level_lbCreditNote);
        targetText = itemView.findViewById(R.id.ord_campaign_level_lbTarget);
    }

    public static void bind(final ItemAdapter adapter, final ListItem item, CampaignLevelViewHolder holder) {
        final ActivityRoute route = (ActivityRoute) item.item;
        // A missing parent is allowed; the target base then falls back to 0.0 below, so the target
        // shows zero.
        final ActivityTrip trip = item.parent != null ? (ActivityTrip) item.parent : null;

        // The int cast truncates rather than rounds, so 12.7 is shown as "12%"; "%%" in the
        // pattern writes a literal percent sign.
        holder.growthText.setText(String.format("%s%%", (int)route.distance));
        holder.creditNoteText.setText(String.format("%s%%", (int)route.cost));
        // Under any other controller the unit is an empty string.
        final String currency = adapter.controller instanceof OrderFragment ? ((OrderFragment) adapter.controller).order.currencyCode : "";
        // The target uses the untruncated percentage, for example parent value 1000 and route
        // value 10 give 1000 * (10 / 100 + 1) = 1100, formatted with two decimals.
        holder.targetText.setText(TextUtil.formatNumberWithUnit(((trip != null) ? trip.distance : 0.0) * (route.distance / 100.0 + 1.0), 2,  currency));
    }
}
