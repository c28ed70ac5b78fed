/*
 * Shows one route row in the routes list: its name, a delete button, and a separator whose
 * visibility follows the route's separatorVisible flag. A delete tap is forwarded to the adapter
 * as op 95002, which RoutesFragment answers by asking whether to delete that route.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;

public class RouteViewHolder extends RecyclerView.ViewHolder {

    protected TextView nameLabel;
    protected ImageButton deleteButton;
    protected View separator;

    public RouteViewHolder(View itemView) {
        super(itemView);
        nameLabel = (TextView) itemView.findViewById( R.id.lbName );
        deleteButton = (ImageButton) itemView.findViewById( R.id.btnDelete );
        separator = itemView.findViewById( R.id.ivSeparator );
    }

    public static void bindItem(final ItemAdapter adapter, ListItem item, RouteViewHolder holder ) {
        CalendarRoute booking = (CalendarRoute) item.item;
        holder.nameLabel.setText(booking.name);

        // The ListItem is stored on the button and read back in onClick, so a tap reports the row
        // bound most recently to this holder.
        holder.deleteButton.setTag(item);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 95002: delete click
                adapter.handleItemClick( (ListItem) v.getTag(), 0, 95002, null );
            }
        });

        // GONE also frees the separator's space in the row, unlike INVISIBLE.
        holder.separator.setVisibility(booking.separatorVisible ? View.VISIBLE : View.GONE);
    }

}
