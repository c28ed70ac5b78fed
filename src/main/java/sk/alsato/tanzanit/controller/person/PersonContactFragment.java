/*
 * Runs a dialog in which the user picks a contact type, a job position and a contact person for a
 * person being edited, then saves them as one contact. Each picker opens the right sidebar with a
 * filter whose kind the sidebar returns as the payload type, and onPayloadAdded stores the chosen
 * id in the matching button's tag and its name as the button's text. onActivityCreated binds and
 * configures the views. onResume fills them once, either from an existing contact or from the
 * person loaded by contactId. saveContact checks the three tags, writes them into a Booking2 and
 * passes it to listener before closing the dialog.
 */
package sk.alsato.tanzanit.controller.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.records.Booking2;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.Visit;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

public class PersonContactFragment extends BaseFragment implements RightFragmentListener {

    private ViewBox1 contactBox;
    private LinearLayout contactLayout;
    private ViewButtonBox1 jobPositionButton;
    private ViewButtonBox1 contactNameButton;
    private ViewButtonBox1 typeButton;

    private ViewFieldBox1 contactTypeField;
    private ViewFieldBox1 contactAddressField;

    /**
     * Receives the finished contact through addContact when OK is pressed.
     */
    public PersonEditFragment listener;
    /**
     * Used only when contact is null: a nonzero id makes onResume load that registration and show
     * it as the chosen contact person.
     */
    int contactId;
    /**
     * Contact being edited, or null for a new one; saveContact builds a fresh Booking2 when it is
     * null.
     */
    Booking2 contact;
    /**
     * Document of the chosen contact person, set in onPayloadAdded or onResume; saveContact copies
     * its fields into the saved contact.
     */
    Document address;


    private Button okButton;
    private Button cancelButton;

    /**
     * Resets the button background to transparent to clear any error highlight from a failed save,
     * then opens sidebar mode 1 with filter kind 3, which comes back as payload type 3.
     */
    private void openContactNamePicker() {
        ViewStyler.applyColors(contactNameButton.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking filterData = new Booking();
        filterData.kind = 3;
        filterData.titleRes = R.string.Right_TitleContacts;
        FilterTemplate owner = new FilterTemplate();
        owner.key = 6;
        filterData.owner = owner;
        setupRightSidebar(1, filterData, this);
    }

    /**
     * Shares sidebar mode 17 with the contact type picker, and only the filter kind (2 here, 1
     * there) tells onPayloadAdded which button the result belongs to.
     */
    private void openJobPositionPicker() {
        ViewStyler.applyColors(jobPositionButton.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking filterData = new Booking();
        filterData.kind = 2;
        filterData.titleRes = R.string.Right_TitleJobPositions;
        filterData.classifierType = 7;
        setupRightSidebar(17, filterData, this);
    }

    private void openContactTypePicker() {
        ViewStyler.applyColors(typeButton.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking filterData = new Booking();
        filterData.kind = 1;
        filterData.titleRes = R.string.Right_TitleContactTypes;
        filterData.classifierType = 21;
        setupRightSidebar(17, filterData, this);
    }


    /**
     * Formats the address according to the given document.
     *
     * @param d The document containing the address details.
     * @return The formatted address string.
     */
    private String formatAddress(Document d) {
        // The number and issuer are joined with a space and trimmed, so no edge space is left when
        // either part is blank. A null document yields an empty string, which clears the address
        // field.
        if (d != null) {
            // Format the address according to the fields in the document
            return TextUtil.formatAddress(String.format("%s %s", d.number, d.issuer).trim(),
                    d.street, d.city, null);
        }
        return "";
    }


    /**
     * Returns the title of the app.
     *
     * @return The app name.
     */
    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }


    /**
     * Fills the contact fields with data from the registered contact.
     * This method retrieves information about the contact, such as type,
     * job position, name, type, and address, and sets corresponding views.
     */
    public void fillFields() {
        // Tags carry the ids, so a contact read here passes saveContact's checks without
        // reselecting. month holds the type id, slot.priority the job position id and day the
        // contact person id, the same mapping saveContact writes back.
        typeButton.setTag(contact.month);
        typeButton.setText(contact.code);
        jobPositionButton.setTag(contact.slot.priority);
        jobPositionButton.setText(contact.slot.note);
        contactNameButton.setTag(contact.day);
        contactNameButton.setText(contact.customer.label);
        contactTypeField.setText(contact.customer.remark);
        contactAddressField.setText(formatAddress(address));
    }


    /**
     * Method to setup views for the contact.
     * Configures UI and sets click listeners for various elements.
     */
    public void setupViews() {
        // Both contactBox buttons are read here because onItemClick compares clicked ids against
        // them.
        this.contactTypeField.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cancelButton = contactBox.cancelButton;
        okButton = contactBox.okButton;

        ViewGroup.LayoutParams layoutParams0 = contactLayout.getLayoutParams();
        // Dialog content is 60% of the smaller screen side, e.g. 1080 px gives 648 px.
        layoutParams0.width = (int) (0.6 * AppPrefs.smallerScreenSide);

        contactBox.setButtonType(cancelButton, 12);
        contactBox.setButtonType(okButton, 8);

        // Clicks are handled in onItemClick, which tells the sources apart by view id.
        this.typeButton.setOnClickListener(this);
        this.jobPositionButton.setOnClickListener(this);
        this.contactNameButton.setOnClickListener(this);
        this.contactBox.setOnClickListener(this);

        // These fields are display-only; they show the selected person's remark and address.
        this.contactTypeField.setEnable(false);
        this.contactAddressField.setEnable(false);
    }


    public void bindViews(View p) {
        contactLayout = p.findViewById(R.id.person_contact_vContact);
        contactBox = p.findViewById(R.id.person_contact_boxContact);
        typeButton = p.findViewById(R.id.person_contact_btnType);
        jobPositionButton = p.findViewById(R.id.person_contact_btnJobPosition);
        contactNameButton = p.findViewById(R.id.person_contact_btnContactName);
        contactTypeField = p.findViewById(R.id.person_contact_txContactType);
        contactAddressField = p.findViewById(R.id.person_contact_txContactAddress);
    }


    /**
     * Saves the contact information based on the UI input.
     * This method validates the input fields, creating a new `Booking2` object if necessary,
     * updating its fields with the input data, and then passing the contact to the listener.
     * After saving, it closes the dialog.
     */
    public void saveContact() {
        KeyboardUtil.hideKeyboardFragment(this);
        TextView e = null;
        // A tag that is null or 0 means nothing was chosen, and that picker gets the error
        // background. All three checks run so every missing choice is highlighted, and e only
        // records that at least one failed.
        if (contactNameButton.getTag() == null || (Integer) contactNameButton.getTag() == 0) {
            ViewStyler.applyColors(contactNameButton.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            e = contactNameButton.textView;
        }
        if (jobPositionButton.getTag() == null || (Integer) jobPositionButton.getTag() == 0) {
            ViewStyler.applyColors(jobPositionButton.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            e = jobPositionButton.textView;
        }
        if (typeButton.getTag() == null || (Integer) typeButton.getTag() == 0) {
            ViewStyler.applyColors(typeButton.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            e = typeButton.textView;
        }
        // Nothing is written to the contact or passed to the listener while any choice is missing.
        if (e != null)
            return;

        // A new contact needs its nested customer, contract and slot objects before the
        // assignments below can reach them.
        if (contact == null) {
            contact = new Booking2();
            contact.customer = new Registration();
            contact.customer.contract = new Document();
            contact.slot = new Visit();
        }
        contact.month = (Integer) typeButton.getTag();
        contact.code = typeButton.getText();
        contact.day = (Integer) contactNameButton.getTag();
        // The contact person's id is stored in three places: day, customer.stage and slot.count.
        contact.customer.stage = contact.day;
        contact.customer.remark = contactTypeField.getText();
        contact.customer.label = contactNameButton.getText();
        // The address values are copied into the contact's own contract document rather than
        // sharing the selected document.
        contact.customer.contract.number = address.number;
        contact.customer.contract.issuer = address.issuer;
        contact.customer.contract.city = address.city;
        contact.customer.contract.street = address.street;
        contact.customer.contract.amount = address.amount;
        contact.customer.contract.tax = address.tax;
        contact.slot.count = contact.day;
        contact.slot.priority = (Integer) jobPositionButton.getTag();
        contact.slot.note = jobPositionButton.getText();
        listener.addContact(contact);
        FragmentNavigator.hideDialog(getAppCompatActivity());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding must come before setupViews, which uses the bound fields.
        bindViews(getView());
        setupViews();
    }

    @Override
    public void onPayloadRemoved(RightFragment f, Payload p) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onPayloadAdded(RightFragment f, Payload p) {
        // The payload type matches the filter kind set by the picker that opened the sidebar: 1
        // for contact type, 2 for job position, 3 for contact name.
        if (p == null)
            return;
        // The payload type matches the filter kind set by the picker that opened the sidebar: 1
        // for contact type, 2 for job position, 3 for contact name.
        switch (p.type) {
            case 1:
                Classifier c = (Classifier) p.value;
                typeButton.setTag(c.id);
                typeButton.setText(c.name);
                break;
            case 2:
                Classifier jobPosition = (Classifier) p.value;
                jobPositionButton.setTag(jobPosition.id);
                jobPositionButton.setText(jobPosition.name);
                break;
            case 3:
                Registration contact = (Registration) p.value;
                // A stage of 0 is treated as no person, the same way saveContact treats a 0 tag,
                // so such a selection leaves the current choice untouched.
                if (contact.stage != 0) {
                    contactNameButton.setTag(contact.stage);
                    contactNameButton.setText(contact.label);
                    contactTypeField.setText(contact.remark);
                    contactAddressField.setText(formatAddress(contact.contract));
                    address = contact.contract;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person_contact, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume, so returning from the sidebar does not overwrite choices
        // the user has made.
        if (!initialized) {
            initialized = true;
            if (contact != null) {
                fillFields();
            } else if (contactId != 0) {
                // New contact for a known person: reset selections and preload the person's data
                typeButton.setTag(0);
                jobPositionButton.setTag(0);
                contactNameButton.setTag(0);
                RegisterDao dao = new RegisterDao();
                dao.rowCount = 1;
                Registration contact = dao.findById(contactId);
                if (contact != null) {
                    // Mirrors payload type 3 in onPayloadAdded, but without its nonzero stage
                    // check.
                    contactNameButton.setTag(contact.stage);
                    contactNameButton.setText(contact.label);
                    contactTypeField.setText(contact.remark);
                    contactAddressField.setText(formatAddress(contact.contract));
                    address = contact.contract;
                }
            }
        }
    }

    @Override
    public boolean onItemClick(int cmdId, Object p) {
        boolean ok = true;
        switch (cmdId) {
            case R.id.person_contact_btnType:
                openContactTypePicker();
                break;
            case R.id.person_contact_btnJobPosition:
                openJobPositionPicker();
                break;
            case R.id.person_contact_btnContactName:
                openContactNamePicker();
                break;
            case R.id.person_contact_boxContact:
                // For the button box, p is the clicked view, and its tag holds the id of the
                // button that was pressed.
                int id = (Integer) (((View) p).getTag());
                if (id == okButton.getId()) {
                    saveContact();
                } else if (id == cancelButton.getId()) {
                    KeyboardUtil.hideKeyboardFragment(this);
                    FragmentNavigator.hideDialog(getAppCompatActivity());
                }
                break;
            // Returns false so the caller knows the command was not handled here.
            default:
                ok = false;
        }
        return ok;
    }

}
