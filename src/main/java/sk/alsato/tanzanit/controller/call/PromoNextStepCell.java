/*
 * A row that shows one next step by name, with a delete button tagged by the step's status.
 * setOnClickListener is overridden to store the listener rather than attach it to the row, and
 * bind hands it to the delete button, so the listener must be set before bind, as addNextStepView
 * does.
 */
package sk.alsato.tanzanit.controller.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model5.ZoneRecord;

public class PromoNextStepCell extends LinearLayout {
    private View.OnClickListener clickListener;
    private TextView nameLabel;
    private ImageButton deleteButton;

    public PromoNextStepCell(Context ctx) {
        super(ctx);
        init(ctx);
    }

    private void init(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_call_promo_next_step_cell, this);
        // Inflating into a view built in code does not trigger this callback, so it is called
        // directly to look up the child views.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameLabel = findViewById(R.id.call_promo_next_step_cell_lbName);
        deleteButton = findViewById(R.id.call_promo_next_step_cell_btnDelete);
    }

    public void bind(ZoneRecord next, CallPromoViewFragment controller) {
        nameLabel.setText(next.name);
        deleteButton.setEnabled(controller.isEditable());
        deleteButton.setTag(next.status);
        deleteButton.setOnClickListener(clickListener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
}
