/*
 * List row for one contact entry that may be a Refund or a Payment2, with a type label, the
 * contact value, and edit and delete buttons. bind reads the note, invoice and editable flag from
 * whichever type the record is. setOnClickListener only stores the listener that bind puts on the
 * buttons, so it must be called first.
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
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Invoice2;
import sk.alsato.tanzanit.records.Payment2;
import sk.alsato.tanzanit.records.Refund;

public class RegContactCellView extends LinearLayout {
    /**
     * Given to the edit and delete buttons in bind, not to the row itself.
     */
    private android.view.View.OnClickListener clickListener;
    private  boolean editable;
    private TextView typeLabel;
    private TextView nameLabel;
    private ImageButton editButton;
    private ImageButton deleteButton;

    public RegContactCellView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_reg_contact_cell, this);
        // Called directly so the child views are looked up right after the layout is inflated into
        // this row.
        onFinishInflate();
    }

    public void bind(final BaseRecord item, final Fragment parent) {

        // Any other BaseRecord leaves note and invoice null, which clears both labels, and keeps
        // the previous editable value.
        String note = null;
        Invoice2 invoice = null;
        if (item instanceof Refund) {
            note = ((Refund) item).note;
            invoice = ((Refund) item).invoice;
            // Editable comes from approved for a Refund and from cancelled for a Payment2.
            this.editable = ((Refund) item).approved;
        } else if (item instanceof Payment2) {
            note = ((Payment2) item).reference;
            invoice = ((Payment2) item).invoice;
            this.editable = ((Payment2) item).cancelled;
        }

        this.typeLabel.setText(note);
        // A missing invoice clears the name label instead of failing.
        this.nameLabel.setText(invoice != null ? invoice.reference : null);

        // The buttons are hidden when the row is not editable.
        // Otherwise they get the record as tag so the shared listener can find it.
        if (editable == false) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }else{
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setTag(item);
            deleteButton.setTag(item);
            editButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.typeLabel = (TextView) findViewById(R.id.reg_contact_cell_lbType);
        this.nameLabel = (TextView) findViewById(R.id.reg_contact_cell_lbName);
        this.editButton = (ImageButton) findViewById(R.id.reg_contact_cell_btnEdit);
        this.deleteButton = (ImageButton) findViewById(R.id.reg_contact_cell_btnDelete);
    }


    @Override
    public void setOnClickListener(android.view.View.OnClickListener listener) {
        // Replaces the row's own click handling: the listener is only kept for the buttons.
        this.clickListener = listener;
    }

}
