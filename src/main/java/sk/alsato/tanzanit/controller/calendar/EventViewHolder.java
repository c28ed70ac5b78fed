/*
 * A RecyclerView holder for one event row with a state icon, time range, descriptive text, call
 * and delete buttons, and a day separator. The constructor finds the views once, and the static
 * bind fills them from the list item's CalendarEvent. The event's type picks the icon background
 * and its state sets the icon's opacity. Both buttons send clicks to adapter.handleItemClick with
 * the action code 95003 for call and 95002 for delete.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import d.a.a.util.TextUtil;

public class EventViewHolder extends RecyclerView.ViewHolder {

    protected ImageView stateIcon;
    protected TextView timeView;
    protected TextView nameView;
    protected ImageButton callButton;
    protected ImageButton deleteButton;
    protected View separatorView;

    public EventViewHolder(View view) {
        super(view);
        stateIcon = view.findViewById(R.id.ivState);
        timeView = view.findViewById(R.id.lbTime);
        nameView = view.findViewById(R.id.lbName);

        callButton = view.findViewById(R.id.btnCall);
        deleteButton = view.findViewById(R.id.btnDelete);
        separatorView = view.findViewById(R.id.ivSeparator);
    }

    public static void bind(final ItemAdapter adapter, ListItem listItem, EventViewHolder holder) {
        CalendarEvent event = (CalendarEvent) listItem.item;
        // The default background is set first so a recycled holder showing an event with id 0 does
        // not keep the previous row's colour.
        holder.stateIcon.setBackgroundResource(R.drawable.event_color_bkg);
        if (event.id != 0) {
            if (event.type == 1) {
                holder.stateIcon.setBackgroundResource(R.drawable.event_color_bkg_plan);
            } else if (event.type == 2) {
                holder.stateIcon.setBackgroundResource(R.drawable.event_color_bkg_call);
            } else if (event.type >= 10 && event.type <= 100) {
                holder.stateIcon.setBackgroundResource(R.drawable.event_color_bkg_2);
            } else {
                holder.stateIcon.setBackgroundResource(R.drawable.event_color_bkg_3);
            }
            // State 3 dims the icon to alpha 105 out of 255, about 41 percent opacity, and every
            // other state shows it opaque.
            holder.stateIcon.getBackground().setAlpha((event.state == 3) ? 105 : 255);
        }
        // A start of 09:00 and a timeTo of 10:30 give "  09:00 - 10:30", with two leading spaces.
        holder.timeView.setText(String.format("  %s - %s", TextUtil.formatDate(event.date, "HH:mm", null), TextUtil.formatDate(event.timeTo, "HH:mm", null)));

        // trim removes the space left between the names when one or both are missing, so a contact
        // with no names gives an empty string.
        String userName = String.format("%s %s", TextUtil.nullToEmpty(event.contactFirstName), TextUtil.nullToEmpty(event.contactLastName)).trim();
        // The contact and city part is added only when at least one of them is non-empty, and info
        // is added in parentheses only when it is non-empty; with none of these the text is just
        // the event name.
        String textStr = String.format("%s%s%s", event.name, (TextUtil.isEmpty(userName) && TextUtil.isEmpty(event.city)) ? "" : String.format(", %s", TextUtil.formatAddress(userName, null, event.city, null)), (!TextUtil.isEmpty(event.info)) ? String.format(" (%s)", event.info) : "");
        holder.nameView.setText(textStr);

        // call button
        if (event.type == 1 || event.type == 2) {
            // Shown for types 1 and 2 but enabled only when allowed is set.
            holder.callButton.setEnabled(event.allowed);
            holder.callButton.setVisibility(View.VISIBLE);
            // The ListItem goes into the tag, and the listener reads it from the clicked view when
            // the click happens.
            holder.callButton.setTag(listItem);
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.handleItemClick((ListItem) v.getTag(), 0, 95003, null);
                }
            });
        } else {
            holder.callButton.setEnabled(false);
            holder.callButton.setVisibility(View.GONE);
        }

        // delete button
        if (event.state == 2)
        {
            // The button is enabled only when editable is set, but its listener is attached either
            // way.
            holder.deleteButton.setEnabled(event.editable);
            holder.deleteButton.setTag(listItem);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.handleItemClick((ListItem) v.getTag(), 0, 95002, null);
                }
            });
        } else {
            holder.deleteButton.setEnabled(false);
        }
        // The separator shows only under the last event of a day.
        holder.separatorView.setVisibility(event.lastOfDay ? View.VISIBLE : View.GONE);
    }
}
