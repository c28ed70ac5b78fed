/*
 * Appends name-value rows: each addNameValueItem call inflates item_app_state2 into a new wrapper
 * layout, adds it to this view and fills its name and value texts.
 */
package sk.alsato.tanzanit.ui.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;

public class ValueItemView extends LinearLayout {

    public ValueItemView(Context context) {
        super(context);
    }

    public void addNameValueItem(String name, String value) {
        LinearLayout item2 = new LinearLayout(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_app_state2, item2, true);
        addView(item2);
        // Lookups run on the new wrapper, so rows added earlier, which share the same view IDs,
        // keep their own texts.
        TextView nameView = (TextView) item2.findViewById(R.id.item_text_name);
        TextView valueView = (TextView) item2.findViewById(R.id.item_text_value);
        nameView.setText(name);
        valueView.setText(value);
    }
}
