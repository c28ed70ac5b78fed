/*
 * Dialog fragment that edits one contact entry held either as a Refund for a RegisterEditFragment
 * or as a Payment2 for a PersonEditFragment, with contact taking precedence whenever it is
 * non-null. Views are bound and styled once the activity exists, and the first onResume fills them
 * from a record that already carries an id. Two buttons open right-sidebar classifier pickers, and
 * onPayloadAdded writes the picked id into the button tag and its name into the button text. save
 * validates the inputs, copies tags and texts into the record, passes it to the matching store and
 * closes the dialog.
 */
package sk.alsato.tanzanit.controller.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.records.Invoice2;
import sk.alsato.tanzanit.records.Payment2;
import sk.alsato.tanzanit.records.Refund;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;

public class ContactFragment extends BaseFragment implements RightFragmentListener {
    /**
     * Refund being edited; when non-null it wins over pendingContact in onResume, fillFields and
     * save. An amount of 0 marks a new entry, and after save amount mirrors invoice.number.
     */
    Refund contact;
    /**
     * Payment2 edited only when contact is null; its day plays the role amount plays for contact,
     * and it is stored through pendingStore.
     */
    Payment2 pendingContact;
    /**
     * Receives contact in save through addContact and numbers new ones through contactCount, so it
     * must be set whenever contact is non-null at save time.
     */
    public RegisterEditFragment contactStore;
    /**
     * Receives pendingContact in save through addContactValue and numbers new ones through
     * nextContactValueId.
     */
    public PersonEditFragment pendingStore;

    private LinearLayout contactLayout;
    private ViewBox1 contactBox;
    private ViewButtonBox1 typeButton;
    private ViewButtonBox1 contactTypeButton;
    private ViewFieldBox1 contactField;
    private ViewFieldBox1 noteField;
    private Button cancelButton;
    private Button confirmButton;

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg_contact, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding must come first because setupViews dereferences every bound view.
        bindViews(getView());
        setupViews();
    }

    public void bindViews(View view) {
        contactLayout = view.findViewById(R.id.reg_contact_vContact);
        contactBox = view.findViewById(R.id.reg_contact_boxContact);
        typeButton = view.findViewById(R.id.reg_contact_btnType);
        contactTypeButton = view.findViewById(R.id.reg_contact_btnContactType);
        contactField = view.findViewById(R.id.reg_contact_txContact);
        noteField = view.findViewById(R.id.reg_contact_txNote);
    }

    public void setupViews() {
        // The keyboard's action key moves on to the next field instead of finishing input.
        contactField.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.cancelButton = contactBox.cancelButton;
        this.confirmButton = contactBox.okButton;

        ViewGroup.LayoutParams params = contactLayout.getLayoutParams();
        // The dialog is 60 percent of the smaller screen side wide, for example 1080 px gives 648.
        params.width = (int) (AppPrefs.smallerScreenSide * 0.6);

        contactBox.setButtonStyle(cancelButton, 12);
        contactBox.setButtonStyle(confirmButton, 8);

        // Caps the contact and note input lengths through SettingsHelper.
        SettingsHelper.limitLength(contactField.editText, 1025, "Name");
        SettingsHelper.limitLength(noteField.editText, 1003, "Note");

        // This fragment handles both picker buttons and the OK/cancel box; onItemClick dispatches
        // on their view ids.
        typeButton.setOnClickListener(this);
        contactTypeButton.setOnClickListener(this);
        contactBox.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only on the first resume, so later resumes keep the picks the user has made.
        if (!initialized) {
            initialized = true;

            // Tag 0 means nothing picked; save rejects a button whose tag is still 0 and unboxes
            // it as Integer, so the tag must be set here first.
            typeButton.setTag(0);
            contactTypeButton.setTag(0);

            // An existing contact takes precedence over a pending one
            if (contact != null ? contact.amount != 0 :
                    pendingContact != null && pendingContact.day != 0) {
                // Only a record with an id is filled: a contact with amount 4 fills the fields,
                // one with amount 0 leaves them blank as a new entry.
                fillFields();
            }
        }
    }

    /**
     * Reverse of save's mapping; the record's invoice is dereferenced, so an edited record must
     * carry one.
     */
    public void fillFields() {
        if (contact != null) {
            // For a Refund, paymentId and note feed the type button, invoice.status and
            // invoice.note the value-type button, invoice.reference the contact text and reason
            // the note.
            typeButton.setTag(contact.paymentId);
            typeButton.setText(contact.note);

            contactTypeButton.setTag(contact.invoice.status);
            contactTypeButton.setText(contact.invoice.note);

            contactField.setText(contact.invoice.reference);
            noteField.setText(contact.reason);
        }else if (pendingContact != null) {
            // For a Payment2, month and reference feed the type button and method feeds the note.
            typeButton.setTag(pendingContact.month);
            typeButton.setText(pendingContact.reference);

            contactTypeButton.setTag(pendingContact.invoice.status);
            contactTypeButton.setText(pendingContact.invoice.note);

            contactField.setText(pendingContact.invoice.reference);
            noteField.setText(pendingContact.method);
        }
    }

    /**
     * booking.kind 1 routes the picked item back to typeButton in onPayloadAdded. Clearing
     * the colour here removes the error mark that save may have left.
     */
    private void pickContactType() {
        ViewStyler.applyColors(typeButton.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking booking = new Booking();
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitleContactTypes;
        booking.classifierType = 17;

        ClassifierExtra owner = new ClassifierExtra();
        // Both pickers query the same cl_ContactValueType table and differ only in the CodeId
        // filter: codes of 100 and above here, below 100 in pickContactValueType.
        owner.title = "SELECT a.* FROM cl_ContactValueType a";
        owner.subtitle = "a.CodeId >= 100";
        owner.status = 0;
        booking.owner = owner;
        setupRightSidebar(17, booking, this);
    }
    /**
     * kind 2 routes the pick back to contactTypeButton; its error colour is cleared the same way
     * as in pickContactType.
     */
    private void pickContactValueType() {
        ViewStyler.applyColors(contactTypeButton.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking booking = new Booking();
        booking.kind = 2;
        booking.titleRes = R.string.Right_TitleContactValueTypes;
        booking.classifierType = 17;

        ClassifierExtra owner = new ClassifierExtra();
        owner.title = "SELECT a.* FROM cl_ContactValueType a";
        owner.subtitle = "a.CodeId < 100";
        owner.status = 0;
        booking.owner = owner;
        setupRightSidebar(17, booking, this);
    }

    /**
     * Ignored, so the current picks stay on the buttons.
     */
    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {
    }

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        if (payload == null) {
            return;
        }
        // The payload type echoes the booking.kind of the picker that was opened.
        if (payload.type == 1) {
            // The payload value must be a Classifier; its id becomes the tag that save compares
            // with 0.
            Classifier classifier = (Classifier) payload.value;
            typeButton.setTag(classifier.id);
            typeButton.setText(classifier.name);
        }else if (payload.type == 2) {
            Classifier classifier = (Classifier) payload.value;
            contactTypeButton.setTag(classifier.id);
            contactTypeButton.setText(classifier.name);
        }
    }

    public void save() {
        KeyboardUtil.hideKeyboardFragment(this);
        View focusable = null;
        // Clears any earlier error mark before the checks run again.
        ViewStyler.applyColors(contactField.editText, true, 0, R.color.TRANSPARENT_COLOR);
        // Trimmed, so whitespace alone counts as empty. Each failing check marks its view, and
        // focusable serves only as a flag, so every error is marked before save returns.
        if (TextUtil.isEmpty(contactField.getText().trim())) {
            ViewStyler.applyColors(contactField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusable = contactField.editText;
        }if ((Integer)contactTypeButton.getTag() == 0) {
            ViewStyler.applyColors(contactTypeButton.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusable = contactTypeButton.textView;
        }
        if ((Integer)typeButton.getTag() == 0) {
            ViewStyler.applyColors(typeButton.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusable = typeButton.textView;
        }

        if (focusable != null) {
            return;
        }
        // A fresh invoice is created when the record has no id, no invoice, or an invoice whose
        // lineCount is not 0x03.
        if (contact != null) {
            if (contact.amount == 0 ||
                    contact.invoice == null ||
                    contact.invoice.lineCount != 0x03) {
                // The new invoice is numbered by contactStore.contactCount() and amount copies
                // that number: a count of 4 gives invoice.number 4 and amount 4, and a later save
                // then reuses this invoice.
                contact.invoice = new Invoice2();
                contact.invoice.number = contactStore.contactCount();
                contact.invoice.lineCount = 0x03;
                contact.amount = contact.invoice.number;
            }
            // Copies the picked type id and name, the trimmed note and the value-type pick into
            // the record, using the same fields fillFields reads.
            contact.paymentId = (Integer) typeButton.getTag();
            contact.note = typeButton.getText();
            contact.reason = noteField.getText().trim();

            contact.invoice.status = (Integer) contactTypeButton.getTag();
            contact.invoice.note = contactTypeButton.getText();
            contact.invoice.reference = contactField.getText().trim();
            contactStore.addContact(contact);
        }else if (pendingContact != null) {
            // Same rule as for contact, with day in place of amount and numbers from
            // pendingStore.nextContactValueId().
            if (pendingContact.day == 0 ||
                    pendingContact.invoice == null ||
                    pendingContact.invoice.lineCount != 0x03) {
                pendingContact.invoice = new Invoice2();
                pendingContact.invoice.number = pendingStore.nextContactValueId();

                pendingContact.invoice.lineCount = 0x03;
                pendingContact.day = pendingContact.invoice.number;
            }
            pendingContact.month = (Integer) typeButton.getTag();
            pendingContact.reference = typeButton.getText();
            pendingContact.method = noteField.getText().trim();

            pendingContact.invoice.status = (Integer) contactTypeButton.getTag();
            pendingContact.invoice.note = contactTypeButton.getText();
            pendingContact.invoice.reference = contactField.getText().trim();
            pendingStore.addContactValue(pendingContact);
        }

        // Reached even when both records are null, in which case nothing is stored.
        FragmentNavigator.hideDialog(getAppCompatActivity());
    }

    @Override
    public boolean onItemClick(int id, Object item) {
        switch (id) {
            case R.id.reg_contact_boxContact: {
                View view = (View) item;
                // The box passes the clicked view, whose tag holds that button's id; it is
                // compared with the buttons taken from the box in setupViews.
                int tag = (int) view.getTag();
                if (tag == confirmButton.getId()) {
                    save();
                } else if (tag == cancelButton.getId()) {
                    // Cancel leaves the record untouched.
                    KeyboardUtil.hideKeyboardFragment(this);
                    FragmentNavigator.hideDialog(getAppCompatActivity());
                }
            }
            // Box clicks are consumed even when the tag matches neither button.
            return true;
            case R.id.reg_contact_btnType:
                pickContactType();
                return true;
            case R.id.reg_contact_btnContactType:
                pickContactValueType();
                return true;
            default:
                // Unknown ids are reported as unhandled.
                return false;
        }
    }
}
