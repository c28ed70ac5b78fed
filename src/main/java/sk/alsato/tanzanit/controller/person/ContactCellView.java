/*
 * Shows one contact as a row of texts and buttons, filled from a Booking2 record. The constructor
 * inflates the layout into this view and looks up the child views. bindContact then sets the
 * texts, tags each button with the object a click refers to, and attaches the one stored listener.
 * setOnClickListener must therefore be called before bindContact, because buttons get whatever
 * listener is held at bind time.
 */
package sk.alsato.tanzanit.controller.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import d.a.a.location.LocationFilter;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.records.Booking2;

public class ContactCellView extends LinearLayout {

    private TextView typeText;
    private TextView jobPositionText;
    private TextView registerTypeText;
    private TextView addressText;
    private ImageButton registerButton;
    private ImageButton mapButton;
    private ImageButton editButton;
    private ImageButton deleteButton;
    /**
     * Shared by all buttons; it is attached only in bindContact and never registered on the row
     * itself.
     */
    private OnClickListener clickListener;
    private boolean contactHidden;

    public ContactCellView(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_person_contact_cell, this);
        // Called directly so that the view fields bindContact reads are already set when the
        // constructor returns.
        onFinishInflate();
    }

    public void bindContact(Booking2 contact, Fragment fragment) {

        typeText.setText(contact.code);
        jobPositionText.setText(contact.slot != null ? contact.slot.note : "");
        // The texts are cleared first so that a contact without a customer or contract shows no
        // value left from an earlier bind of the same view.
        registerTypeText.setText("");

        addressText.setText("");

        // Disabled by default; only a contract whose amount and tax pass LocationFilter.isValid
        // enables it.
        mapButton.setEnabled(false);

        if (contact.customer != null) {
            registerTypeText.setText(contact.customer.remark);
            // Tags tell the shared listener what a click refers to: the customer stage here, the
            // contract kind on the map button, and the whole contact on edit and delete.
            registerButton.setTag(contact.customer.stage);
            registerButton.setOnClickListener(clickListener);

            if (contact.customer.contract != null) {

                // Number and issuer are joined with a space and then trimmed, so an empty number
                // with issuer "B" gives "B".
                String address = String.format("%s %s", contact.customer.contract.number, contact.customer.contract.issuer);

                addressText.setText(TextUtil.formatAddress(address.trim(),
                        contact.customer.contract.street, contact.customer.contract.city,
                        null));
                mapButton.setTag(contact.customer.contract.kind);

                mapButton.setEnabled(LocationFilter.isValid(
                        contact.customer.contract.amount, contact.customer.contract.tax));

                mapButton.setOnClickListener(clickListener);
            }

        }

        // A paid contact keeps edit and delete and loses register and map; an unpaid one loses
        // edit and delete instead.
        contactHidden = contact.paid;

        // Visibility is only ever set to GONE in this class. Once a bind hides the edit button,
        // every later bind of this view takes this branch.
        if (contactHidden || editButton.getVisibility() != View.VISIBLE){
            registerButton.setVisibility(GONE);
            mapButton.setVisibility(GONE);
            editButton.setTag(contact);
            deleteButton.setTag(contact);

            editButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
        } else {
            editButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        typeText = findViewById(R.id.person_contact_cell_lbType);
        jobPositionText = findViewById(R.id.person_contact_cell_lbJobPosition);
        registerTypeText = findViewById(R.id.person_contact_cell_lbRegisterType);
        addressText = findViewById(R.id.person_contact_cell_lbAddress);
        registerButton = findViewById(R.id.person_contact_cell_btnRegister);
        mapButton = findViewById(R.id.person_contact_cell_btnMap);
        editButton = findViewById(R.id.person_contact_cell_btnEdit);
        deleteButton = findViewById(R.id.person_contact_cell_btnDelete);
    }

    /**
     * Only stores the listener; it reaches the buttons on the next bindContact, not on binds
     * already made.
     */
    @Override
    public void setOnClickListener(OnClickListener listener){
        clickListener = listener;
    }
}
