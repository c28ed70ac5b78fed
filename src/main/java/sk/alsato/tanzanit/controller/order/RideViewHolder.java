/*
 * Binds one ride row. bind first picks a primary and a secondary text colour from the ride's
 * status, count, phase, weight and amount. It then fills the labels from Ride fields, shows the
 * state icon for phases 3 and 4, strikes through the number when status is 1 and uses italics when
 * priority is positive.
 */
package sk.alsato.tanzanit.controller.order;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class RideViewHolder extends RecyclerView.ViewHolder {

    protected RelativeLayout content;
    protected TextView numberText;
    protected TextView nameText;
    protected TextView dateText;
    protected TextView amountText;
    protected TextView distributorText;
    protected TextView userText;
    protected TextView campaignText;
    protected ImageView stateIcon;

    public RideViewHolder(View view) {
        super(view);

        content = view.findViewById(R.id.ord_rides_cell1_vContent);
        numberText = view.findViewById(R.id.ord_rides_cell1_lbNumber);
        nameText = view.findViewById(R.id.ord_rides_cell1_lbName);
        dateText = view.findViewById(R.id.ord_rides_cell1_lbDate);
        amountText = view.findViewById(R.id.ord_rides_cell1_lbAmount);
        distributorText = view.findViewById(R.id.ord_rides_cell1_lbDistributor);
        userText = view.findViewById(R.id.ord_rides_cell1_lbUser);
        campaignText = view.findViewById(R.id.ord_rides_cell1_lbCampaign);
        stateIcon = view.findViewById(R.id.ord_rides_cell1_ivState);
    }

    public static void bind(final ItemAdapter adapter, final ListItem item, final RideViewHolder holder) {
        final Ride ride = (Ride) item.item;
        // colorText starts green and stays green in the "amount reached" case; colorText2 has no
        // default, so every branch below must assign it to satisfy definite assignment.
        int colorText = R.color.COLOR_GREEN1;
        int colorText2;

        // Status 1 gets the delete background and colours; every other status uses the selectable
        // cell background.
        if (ride.status != 1) {
            holder.content.setBackgroundResource(R.drawable.bkg_cell1_selector);
            // A count of 2 is checked before the phase, so it shows orange in every phase.
            if (ride.count == 2) {
                colorText2 = R.color.COLOR_ORANGE1;
                colorText = R.color.COLOR_ORANGE1;
            } else if (ride.phase == 4) {
                if (ride.weight > 0) {
                    if (ride.amount == 0) {
                        colorText2 = R.color.COLOR_RED1;
                        colorText = R.color.COLOR_RED1;
                    } else if (ride.amount >= ride.weight) {
                        colorText2 = R.color.COLOR_GREEN1;
                    } else {
                        // An amount between zero and the weight, for example 4 against 10, shows
                        // blue.
                        colorText2 = R.color.COLOR_BLUE1;
                        colorText = R.color.COLOR_BLUE1;
                    }
                } else {
                    // A phase-4 ride without a positive weight is coloured like a ride in any
                    // other phase.
                    colorText = R.color.COLOR_BLACK1;
                    colorText2 = R.color.COLOR_GRAY2;
                }
            } else {
                colorText = R.color.COLOR_BLACK1;
                colorText2 = R.color.COLOR_GRAY2;
            }
        } else {
            holder.content.setBackgroundColor(AppPrefs.getColor(R.color.COLOR_DELETE_BKG));
            colorText = colorText2 = R.color.COLOR_DELETE;
        }

        // color1 colours number, name, user, date and amount; color3 colours distributor and
        // campaign.
        final int color1 = AppPrefs.getColor(colorText);
        final int color3 = AppPrefs.getColor(colorText2);

        holder.numberText.setTextColor(color1);
        holder.numberText.setText(ride.label);
        holder.nameText.setTextColor(color1);
        holder.nameText.setText(String.format("%s, %s", ride.tag, ride.comment));
        holder.userText.setTextColor(color1);
        // Destination and vehicle are joined with a space into the user label.
        holder.userText.setText(TextUtil.joinWithSpace(ride.destination, null, ride.vehicle));
        holder.dateText.setTextColor(color1);
        holder.dateText.setText(TextUtil.formatDate(ride.startTime, "d.MM.yyyy", ""));
        holder.distributorText.setTextColor(color3);
        // The reference is placed after the localized distributor label as it is, with no
        // empty-value fallback.
        holder.distributorText.setText(String.format("%s: %s", AppPrefs.getStringRes(R.string.Orders_TitleDistributor), ride.reference));
        holder.campaignText.setTextColor(color3);
        // Falls back from source to region, then to an empty string.
        holder.campaignText.setText(!TextUtil.isEmpty(ride.source) ? ride.source : !TextUtil.isEmpty(ride.region) ? ride.region : "");
        holder.amountText.setTextColor(color1);
        // The rate is shown with two decimals and ride.owner as its unit.
        holder.amountText.setText(TextUtil.formatNumberWithUnit(ride.rate, 2, ride.owner));
        // The state icon appears only for phases 3 and 4.
        holder.stateIcon.setVisibility(ride.phase == 3 || ride.phase == 4 ? View.VISIBLE : View.INVISIBLE);

        // OR adds and AND-NOT removes only the strike-through bit, so a recycled row loses it when
        // its status is no longer 1.
        holder.numberText.setPaintFlags(ride.status == 1 ? holder.numberText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG :
                holder.numberText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // Both branches set the same six labels, so recycled rows are reset; amountText is in
        // neither list and keeps its previous typeface.
        if (ride.priority > 0) {
            holder.numberText.setTypeface(null, Typeface.ITALIC);
            holder.nameText.setTypeface(null, Typeface.ITALIC);
            holder.userText.setTypeface(null, Typeface.ITALIC);
            holder.distributorText.setTypeface(null, Typeface.ITALIC);
            holder.campaignText.setTypeface(null, Typeface.ITALIC);
            holder.dateText.setTypeface(null, Typeface.ITALIC);
        } else {
            holder.numberText.setTypeface(null, Typeface.NORMAL);
            holder.nameText.setTypeface(null, Typeface.NORMAL);
            holder.userText.setTypeface(null, Typeface.NORMAL);
            holder.distributorText.setTypeface(null, Typeface.NORMAL);
            holder.dateText.setTypeface(null, Typeface.NORMAL);
            holder.campaignText.setTypeface(null, Typeface.NORMAL);
        }
    }
}
