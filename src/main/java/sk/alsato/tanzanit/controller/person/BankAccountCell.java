/*
 * Shows one bank account row for an Invoice or a Trip record: bind puts the record's note in the
 * type label, and the note and contact value of its items contact in the bank and IBAN labels. The
 * listener passed to setOnClickListener is held until bind, which attaches it to the whole row.
 */
package sk.alsato.tanzanit.controller.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Contact;
import sk.alsato.tanzanit.records.Invoice;
import sk.alsato.tanzanit.records.Trip;

public class BankAccountCell extends LinearLayout {
    private TextView typeLabel;
    private TextView bankLabel;
    private TextView ibanLabel;
    private OnClickListener clickListener;

    public BankAccountCell(Context context) {
        super(context);

        inflateLayout(context);
    }

    /**
     * The cell is created in code, so onFinishInflate is called here to look up the labels before
     * bind uses them.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_reg_bank_account_cell, this);

        onFinishInflate();
    }

    public void bind(BaseRecord seed, Fragment controller) {
        Contact brokerContact = null;
        String itemTypeText = null;

        if (seed instanceof Invoice) {
            Invoice payment = (Invoice) seed;
            itemTypeText = payment.note;
            brokerContact = payment.items;
        } else if(seed instanceof Trip) {
            Trip payment = (Trip) seed;
            itemTypeText = payment.note;
            brokerContact = payment.items;
        }

        typeLabel.setText(itemTypeText);
        bankLabel.setText(brokerContact.note);
        ibanLabel.setText(brokerContact.contactValue);

        super.setOnClickListener(clickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        typeLabel = findViewById(R.id.reg_bank_account_cell_lbType);
        bankLabel = findViewById(R.id.reg_bank_account_cell_lbBank);
        ibanLabel = findViewById(R.id.reg_bank_account_cell_lbIban);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }
}
