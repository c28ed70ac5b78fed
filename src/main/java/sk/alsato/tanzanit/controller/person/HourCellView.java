/*
 * List row showing one Reminder: its message, a from and to value pair, and edit and delete
 * buttons that appear when the reminder is enabled. setOnClickListener only stores the listener
 * that bind puts on the buttons, so it must be called before bind. Each button carries item.hour
 * as its tag.
 */
package sk.alsato.tanzanit.controller.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.records.Reminder;

public class HourCellView extends LinearLayout {
    /**
     * Given to the edit and delete buttons in bind, not to the row itself.
     */
    private android.view.View.OnClickListener clickListener;
    private  boolean editable;
    private TextView dayLabel;
    private TextView valueLabel;
    private ImageButton editButton;
    private ImageButton deleteButton;

    public HourCellView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_reg_hour_cell, this);
        // Called directly so the child views are looked up right after the layout is inflated into
        // this row.
        onFinishInflate();
    }

    public void bind(final Reminder item, final Fragment parent) {

        // "%2.2f" and then comma to colon, so 8.5 shows as "8:50" where the locale writes a comma
        // and "8.50" otherwise.
        String value = String.format("%2.2f", item.quote.price).replace(",", ":");
        String total = String.format("%2.2f", item.quote.value).replace(",", ":");

        this.dayLabel.setText(item.message);
        this.valueLabel.setText(String.format("%s - %s", value, total));

        editable = item.enabled;
        // A disabled row with visible buttons hides them. Otherwise visibility follows enabled,
        // and the buttons get item.hour as tag and the stored listener.
        if (editable == false &&
                editButton.getVisibility() == View.VISIBLE) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }else{
            editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            editButton.setTag(item.hour);
            deleteButton.setTag(item.hour);
            editButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.dayLabel = (TextView) findViewById(R.id.reg_hour_cell_lbDay);
        this.valueLabel = (TextView) findViewById(R.id.reg_hour_cell_lbValue);
        this.editButton = (ImageButton) findViewById(R.id.reg_hour_cell_btnEdit);
        this.deleteButton = (ImageButton) findViewById(R.id.reg_hour_cell_btnDelete);
    }


    @Override
    public void setOnClickListener(android.view.View.OnClickListener listener) {
        // Replaces the row's own click handling: the listener is only kept for the buttons.
        this.clickListener = listener;
    }
}
