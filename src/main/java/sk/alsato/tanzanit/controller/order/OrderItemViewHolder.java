/*
 * Binds one order row. bind first picks a primary and a secondary text colour from the order's
 * ride count, status, type, phase and amounts. It then fills the labels, icons, typeface and
 * strike-through, and attaches listeners that report the select checkbox and the watch-dog button
 * to the adapter as item actions. updateSelectState maps order.sendState to the checkbox drawable;
 * it runs both during bind and after each checkbox toggle, so the drawable follows the state the
 * listener just changed.
 */
package sk.alsato.tanzanit.controller.order;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.controller.call.CallDefaultFragment;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class OrderItemViewHolder extends RecyclerView.ViewHolder {

    protected RelativeLayout content;
    protected CheckBox selectBox;
    protected ImageButton watchDogButton;
    protected TextView numberText;
    protected TextView nameText;
    protected TextView rideQueueText;
    protected TextView rideCountText;
    protected TextView dateText;
    protected TextView distributorText;
    protected TextView userText;
    protected TextView campaignText;
    protected TextView amountText;
    protected ImageView validIcon;
    protected ImageView stateIcon;
    protected ImageView callIcon;

    public OrderItemViewHolder(View view) {
        super(view);

        content = view.findViewById(R.id.item_orders_vContent);
        selectBox = view.findViewById(R.id.item_orders_btnSelect);
        watchDogButton = view.findViewById(R.id.item_orders_btnWatchDog);
        numberText = view.findViewById(R.id.item_orders_lbNumber);
        nameText = view.findViewById(R.id.item_orders_lbName);
        rideCountText = view.findViewById(R.id.item_orders_lbCountRide);
        rideQueueText = view.findViewById(R.id.item_orders_lbRideQueue);
        dateText = view.findViewById(R.id.item_orders_lbDate);
        distributorText = view.findViewById(R.id.item_orders_lbDistributor);
        userText = view.findViewById(R.id.item_orders_lbUser);
        campaignText = view.findViewById(R.id.item_orders_lbCampaign);
        amountText = view.findViewById(R.id.item_orders_lbAmount);
        validIcon = view.findViewById(R.id.item_orders_ivValid);
        stateIcon = view.findViewById(R.id.item_orders_ivState);
        callIcon = view.findViewById(R.id.item_orders_ivCall);
    }

    public static void bind(final ItemAdapter adapter, final ListItem item, final OrderItemViewHolder holder) {
        final Order order = (Order) item.item;
        // Defaults that the branches below override: colorText colours the main labels, colorText2
        // the distributor, campaign and amount labels.
        int colorText = R.color.COLOR_PURPLE2;
        int colorText2 = R.color.COLOR_GRAY2;

        // Under CallDefaultFragment the select box and watch-dog button are hidden and get no tag,
        // although their listeners are still attached at the end of bind.
        if (adapter.controller instanceof CallDefaultFragment) {
            holder.selectBox.setVisibility(View.GONE);
            holder.watchDogButton.setVisibility(View.GONE);
        } else {
            updateSelectState(order, holder);
            holder.selectBox.setTag(order);
            // INVISIBLE keeps the button's space in the layout, so rows line up whether or not a
            // watch dog is set.
            holder.watchDogButton.setVisibility(order.watchDog != 0 ? View.VISIBLE : View.INVISIBLE);
            holder.watchDogButton.setTag(order);
        }

        // An order with zero rides gets the delete background and colours here, and a
        // strike-through on its number further down.
        if (order.rideCount > 0) {
            holder.content.setBackgroundColor(AppPrefs.getColor(R.color.COLOR_WHITE1));
            // The order of checks sets precedence: status 1 wins over type 2 and only turns the
            // secondary colour purple, so both colours end up purple.
            if (order.status == 1) {
                colorText2 = R.color.COLOR_PURPLE2;
            } else if (order.type == 2) {
                colorText = R.color.COLOR_ORANGE1;
                colorText2 = R.color.COLOR_ORANGE1;
            } else if (order.phase == 4) {
                // Phase 4 with a positive target compares the actual amount with the target: 0
                // gives red, at least the target gives green, anything between gives blue (target
                // 100, actual 40 gives blue).
                if (order.targetAmount > 0) {
                    if (order.actualAmount == 0) {
                        colorText = R.color.COLOR_RED1;
                        colorText2 = R.color.COLOR_RED1;
                    } else if (order.actualAmount >= order.targetAmount) {
                        colorText = R.color.COLOR_GREEN1;
                        colorText2 = R.color.COLOR_GREEN1;
                    } else {
                        colorText = R.color.COLOR_BLUE1;
                        colorText2 = R.color.COLOR_BLUE1;
                    }
                } else colorText = R.color.COLOR_BLACK1;
            } else colorText = R.color.COLOR_BLACK1;
        } else {
            // The background is set in both branches because a recycled holder keeps the colour
            // from its previous order.
            holder.content.setBackgroundColor(AppPrefs.getColor(R.color.COLOR_DELETE_BKG));
            colorText = colorText2 = R.color.COLOR_DELETE;
        }

        final int color1 = AppPrefs.getColor(colorText);
        final int color3 = AppPrefs.getColor(colorText2);

        holder.numberText.setTextColor(color1);
        holder.numberText.setText(order.number);
        holder.nameText.setTextColor(color1);
        // The company name is used when it is non-empty, otherwise the person name; the first name
        // always follows the comma.
        holder.nameText.setText(String.format("%s, %s", !TextUtil.isEmpty(order.companyName) ? order.companyName : order.personName, order.firstName));
        holder.userText.setTextColor(color1);
        holder.userText.setText(TextUtil.joinWithSpace(order.userFirstName, null, order.userLastName));
        holder.rideCountText.setTextColor(color1);
        // Shows rides used against the limit, for example "3 / 5".
        holder.rideCountText.setText(String.format("%s / %s", String.valueOf(order.rideCount), String.valueOf(order.rideLimit)));
        // A positive ride queue shows an "F" marker; INVISIBLE otherwise so the column width stays
        // fixed.
        if (order.rideQueue > 0) {
            holder.rideQueueText.setText("F");
            holder.rideQueueText.setVisibility(View.VISIBLE);
        } else {
            holder.rideQueueText.setVisibility(View.INVISIBLE);
        }
        holder.dateText.setTextColor(color1);
        holder.dateText.setText(TextUtil.formatDate(order.date, "d.MM.yyyy", ""));
        holder.distributorText.setTextColor(color3);
        holder.distributorText.setText(order.distributorName);
        // Prefixes the distributor name with a localized label; a missing name leaves only the
        // label and the colon.
        holder.distributorText.setText(String.format("%s: %s", AppPrefs.getStringRes(R.string.Orders_TitleDistributor), (!TextUtil.isEmpty(order.distributorName) ? order.distributorName : "")));
        holder.campaignText.setTextColor(color3);
        // Falls back from campaign name to campaign code, then to an empty string.
        holder.campaignText.setText(!TextUtil.isEmpty(order.campaignName) ? order.campaignName : !TextUtil.isEmpty(order.campaignCode) ? order.campaignCode : "");
        holder.amountText.setTextColor(color3);
        holder.amountText.setText(TextUtil.formatNumberWithUnit(order.amount, 2, order.currencyCode));

        // The valid icon is shown for every validFlag value except 1.
        holder.validIcon.setVisibility(order.validFlag == 1 ? View.INVISIBLE : View.VISIBLE);
        // Reads the visibility set on the line above, so these two lines must stay in this order:
        // the state icon shows only for validFlag 1 combined with order.isFinal().
        holder.stateIcon.setVisibility(holder.validIcon.getVisibility() == View.INVISIBLE && order.isFinal() ? View.VISIBLE : View.INVISIBLE);
        // icon_call2 is used when there is no phone number, icon_call1 otherwise; the icon itself
        // appears only when callCount is non-zero.
        holder.callIcon.setImageDrawable(AppPrefs.context.getResources().getDrawable(TextUtil.isEmpty(order.phoneNumber) ? R.drawable.icon_call2 : R.drawable.icon_call1));
        holder.callIcon.setVisibility(order.callCount != 0 ? View.VISIBLE : View.INVISIBLE);

        // Both branches set every listed label, so a recycled italic row is reset; campaignText is
        // in neither list and keeps its previous typeface.
        if (order.highlight > 0) {
            holder.numberText.setTypeface(null, Typeface.ITALIC);
            holder.nameText.setTypeface(null, Typeface.ITALIC);
            holder.userText.setTypeface(null, Typeface.ITALIC);
            holder.rideCountText.setTypeface(null, Typeface.ITALIC);
            holder.dateText.setTypeface(null, Typeface.ITALIC);
            holder.distributorText.setTypeface(null, Typeface.ITALIC);
            holder.amountText.setTypeface(null, Typeface.ITALIC);
        } else {
            holder.numberText.setTypeface(null, Typeface.NORMAL);
            holder.nameText.setTypeface(null, Typeface.NORMAL);
            holder.userText.setTypeface(null, Typeface.NORMAL);
            holder.rideCountText.setTypeface(null, Typeface.NORMAL);
            holder.dateText.setTypeface(null, Typeface.NORMAL);
            holder.distributorText.setTypeface(null, Typeface.NORMAL);
            holder.amountText.setTypeface(null, Typeface.NORMAL);
        }

        // OR adds and AND-NOT removes only the strike-through bit, keeping the other paint flags
        // of the view.
        holder.numberText.setPaintFlags(order.rideCount == 0 ? holder.numberText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG :
                                                               holder.numberText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // The old listener is detached before setChecked, otherwise restoring the checked state of
        // a recycled row would fire the previous order's listener and toggle that order.
        holder.selectBox.setOnCheckedChangeListener(null);
        // Any non-zero sendState, including 2 and 3, shows as checked.
        holder.selectBox.setChecked(order.sendState != 0);
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state comes from sendState, not from isChecked: 0 becomes 1, and any
                // other value, for example 3, becomes 0.
                order.sendState = order.sendState == 0 ? 1 : 0;
                updateSelectState(order, holder);
                // The adapter is told about the toggled item with action code 95007 so the
                // controller can react to it.
                adapter.notifyItemAction(item,0, 95007,null);
            }
        });

        holder.watchDogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the watch-dog press for this item with action code 95006.
                adapter.notifyItemAction(item, 0, 95006, null);
            }
        });
    }

    /**
     * States 0 and 1 share one drawable; a value outside 0 to 3 matches no case and leaves the
     * drawable from the previous bind.
     */
    private static void updateSelectState(final Order order, final OrderItemViewHolder holder) {
        switch (order.sendState) {
            case 0:
            case 1:
                holder.selectBox.setButtonDrawable(R.drawable.btn_check1_selector);
                break;
            case 2:
                holder.selectBox.setButtonDrawable(R.drawable.btn_check1_finish1_selector);
                break;
            case 3:
                holder.selectBox.setButtonDrawable(R.drawable.btn_check1_error1_selector);
                break;
        }
    }
}
