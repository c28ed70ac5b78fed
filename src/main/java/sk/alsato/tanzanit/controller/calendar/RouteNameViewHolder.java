/*
 * Shows one child row under an expanded route: a single label whose text is built from either an
 * EventNote or a Reminder2 record. bindItem is static and writes only nameLabel; for a record of
 * any other type it sets no text, so the label keeps whatever it showed before.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.calendar.EventNote;
import sk.alsato.tanzanit.model.calendar.Reminder2;

public class RouteNameViewHolder extends RecyclerView.ViewHolder {

    protected TextView nameLabel;

    public RouteNameViewHolder(View itemView) {
        super(itemView);
        nameLabel = (TextView) itemView.findViewById( R.id.lbName );
        itemView.findViewById( R.id.ivSeparator );
    }

    public static void bindItem(final ItemAdapter adapter, ListItem item, RouteNameViewHolder holder ) {
        BaseRecord base = item.item;
        String itemText = "";

        if( base instanceof EventNote ) {
            EventNote event = ((EventNote) item.item);

            // The street part is "number issuer" trimmed, so an empty issuer leaves just the
            // number: "12 " becomes "12". That and the city go through formatAddress, and the row
            // reads "text, address".
            String number = !TextUtil.isEmpty( event.category.issuer ) ? event.category.issuer : "";
            String addr = TextUtil.formatAddress(String.format( "%s %s", event.category.number, number ).trim(), null, event.category.city,null );
            itemText = String.format( "%s, %s", event.text, addr );

            holder.nameLabel.setText(itemText);

        } else if( base instanceof Reminder2 ) {
            Reminder2 reminder = ((Reminder2) item.item);
            // Reminder rows read "first middle last, address", with " (personFirstName)" appended
            // only when personFirstName is set.
            itemText = TextUtil.joinWithSpace( reminder.personFirstName, reminder.personMiddleName, reminder.personLastName );

            // Same address building as for event notes, from the reminder's own category.
            String number = !TextUtil.isEmpty( reminder.category.issuer ) ? reminder.category.issuer : "";
            String addr = TextUtil.formatAddress(String.format( "%s %s", reminder.category.number, number ).trim(), null, reminder.category.city,null );
            itemText += String.format( ", %s", addr );

            if( !TextUtil.isEmpty( reminder.personFirstName ) ) {
                itemText += String.format( " (%s)", reminder.personFirstName );
            }

            holder.nameLabel.setText(itemText);
        }
    }

}
