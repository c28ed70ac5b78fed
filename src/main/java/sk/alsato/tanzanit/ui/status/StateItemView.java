/*
 * Appends title rows: each addTitleItem call inflates item_app_state1 into a new wrapper layout,
 * adds it to this view and sets its title text.
 */
package sk.alsato.tanzanit.ui.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;

public class StateItemView extends LinearLayout {

    public StateItemView(Context context) {
        super(context);
    }

    public void addTitleItem(String text) {
        LinearLayout item2 = new LinearLayout(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_app_state1, item2, true);
        addView(item2);
        // The lookup runs on the new wrapper, so only this row's title changes although all rows
        // share one view ID.
        TextView nameView = (TextView) item2.findViewById(R.id.item_text_title);
        nameView.setText(text);
    }
}
