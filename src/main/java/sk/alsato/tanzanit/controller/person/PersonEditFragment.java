/*
 * Edits one person record: onCreate reads the person and register ids from the arguments and picks
 * new or edit mode, and onResume either loads the person or builds an empty one with empty child
 * lists. Classifier fields are filled through the right sidebar, whose picks come back in
 * onPayloadAdded, while addresses, contacts, contact values and specs are edited in dialog
 * fragments that hand their item back to the matching add method. Every click, menu action and
 * dialog callback id is routed through onItemClick. The dirty flag is shared by all of these:
 * edits set it, a successful save clears it, and while it is set onResume keeps the in-memory
 * person and back navigation asks before leaving.
 */
package sk.alsato.tanzanit.controller.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.records.Address;
import sk.alsato.tanzanit.records.AddressList;
import sk.alsato.tanzanit.records.Booking2;
import sk.alsato.tanzanit.records.BookingList2;
import sk.alsato.tanzanit.records.Payment2;
import sk.alsato.tanzanit.records.PaymentList2;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.Position;
import sk.alsato.tanzanit.records.PositionList;
import sk.alsato.tanzanit.records.TripList;
import sk.alsato.tanzanit.util.IdGenerator;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;

public class PersonEditFragment extends PersonFragment {

    /**
     * Set to true by every add, remove and sidebar pick, and cleared only after saveEntity
     * succeeds. While it is true, onResume does not reload, so returning from an editor dialog
     * keeps the unsaved changes, and isBackAllowed shows the save prompt.
     */
    private boolean dirty;
    private ViewFieldBox1 noteField;
    /**
     * Taken from each list's firstButton in configureBoxes. onItemClick compares the clicked
     * view's tag with these ids to tell an add tap apart from other taps on the same box.
     */
    private Button contactsAddButton, addressesAddButton, specsAddButton, contactValuesAddButton;
    /**
     * Stays null until prepareMenu has run, which is why updateSaveMenuItem checks it first.
     */
    private MenuItem saveMenuItem;

    /**
     * Read from PRM_REGISTER_ID, with 0 meaning none. When it is non-zero, a new person's contact
     * editor is opened with it as the month argument, which ends up as the dialog's contactId.
     */
    public int registerId;

    public PersonEditFragment() {
    }

    /**
     * Enables Save only once a person object exists. Here it is called only from prepareMenu, so
     * the state matches the person present when the menu was prepared.
     */
    private void updateSaveMenuItem() {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(person != null);
        }
    }

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.Person_Title);
    }

    /**
     * Checks the three required fields independently and paints each one that fails with the error
     * background, so several fields can be marked at once. errTv ends up as the last failing
     * field. Example: a first name of "  " and typeId 0 colour both boxes, errTv is
     * typeBox.textView, and the result is false. Text is trimmed first, so blanks count as empty.
     */
    public boolean validate() {
        TextView errTv;
        errTv = null;
        // TODO ma sa overit len co je prazdne ?
        if (lastNameBox != null && TextUtil.isEmpty(lastNameBox.getText().trim())) {
            ViewStyler.applyColors(lastNameBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            errTv = lastNameBox.textView;
        }
        if (firstNameBox != null && TextUtil.isEmpty(firstNameBox.getText().trim())) {
            ViewStyler.applyColors(firstNameBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            errTv = firstNameBox.textView;
        }
        if (person.typeId == 0) {
            ViewStyler.applyColors(typeBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            errTv = typeBox.textView;
        }
        return errTv == null;
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.person, menu);
        saveMenuItem = menu.findItem(R.id.menu_action_person_save);
        updateSaveMenuItem();
        return super.prepareMenu(menu);
    }

    @Override
    public void configureBoxes() {
        // Runs first so that the list boxes and changeButton exist before they are used below.
        // Button mode 2 is passed through as given.
        super.configureBoxes();
        changeButton.setVisibility(View.GONE);
        contactsAddButton = contactsList.firstButton;
        contactsList.box.setButtonMode(contactsAddButton, 2);
        addressesAddButton = addressesList.firstButton;
        addressesList.box.setButtonMode(addressesAddButton, 2);
        specsAddButton = specsList.firstButton;
        specsList.box.setButtonMode(specsAddButton, 2);
        contactValuesAddButton = contactValuesList.firstButton;
        contactValuesList.box.setButtonMode(contactValuesAddButton, 2);
    }

    @Override
    public void bindPerson() {
        // The base class binds the shared fields first, and then only the edit-only note field is
        // filled here.
        super.bindPerson();
        // The note field shows requestNote; saveEntity writes it back there.
        if (person != null) {
            noteField.setText(person.requestNote);
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void setupListeners() {

        SettingsHelper.limitLength(firstNameBox.textView, 1015, "FirstName");
        SettingsHelper.limitLength(lastNameBox.textView, 1015, "LastName");
        SettingsHelper.limitLength(middleNameBox.textView, 1015, "MiddleName");
        SettingsHelper.limitLength(maidenNameBox.textView, 1015, "MaidenName");
        SettingsHelper.limitLength(noteField.textView, 1022, "Note");

        typeBox.setOnClickListener(this);
        titleBeforeBox.setOnClickListener(this);
        titleAfterBox.setOnClickListener(this);
        genderBox.setOnClickListener(this);
        maritalStatusBox.setOnClickListener(this);
        noteField.setLbTitleConstraintWidth(190);

        contactsList.setOnClickListener(this);
        addressesList.setOnClickListener(this);
        specsList.setOnClickListener(this);
        contactValuesList.setOnClickListener(this);
        super.setupListeners();
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        // noteField exists only in this layout. It must be bound here before setupListeners and
        // bindPerson use it.
        noteField = (ViewFieldBox1) v.findViewById(R.id.person_txRequestNote);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each picker clears the error colour on its box and then opens the sidebar with a request
     * whose kind must equal the payload.type branch in onPayloadAdded (5 for gender). Title before
     * and title after share classifierType 13 and differ only in kind, which is what sends each
     * result to the right field.
     */
    public void showGenderPicker() {
        ViewStyler.applyColors(genderBox.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking sd = new Booking();
        sd.kind = 5;
        sd.titleRes = R.string.Right_TitleGenders;
        sd.classifierType = 15;
        sd.noneText = getString(R.string.Right_NoneTitleGender);
        setupRightSidebar(17, sd, this);
    }

    public void showMaritalStatusPicker() {
        ViewStyler.applyColors(maritalStatusBox.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking sd = new Booking();
        sd.kind = 6;
        sd.titleRes = R.string.Right_TitleMaritalStatuses;
        sd.classifierType = 14;
        sd.noneText = getString(R.string.Right_NoneTitleMaritalStatus);
        setupRightSidebar(17, sd, this);
    }

    /**
     * There are three outcomes. Validation failure and save failure both show a dialog with
     * callback 1003, which has no case in onItemClick, so that dialog only informs. Success clears
     * dirty before showing the 1002 dialog, so the later finish is not blocked by the save prompt.
     */
    public void save() {
        KeyboardUtil.hideKeyboardFragment(this);
        if (validate()) {
            if (saveEntity()) {
                dirty = false;
                Dialogs.showCallbackDialog(getContext(), 0, R.string.PersonEdit_SaveSuccessful, 1002, this);
            } else {
                Dialogs.showCallbackDialog(getContext(), 0, R.string.PersonEdit_SaveFailed, 1003, this);
            }
        } else {
            Dialogs.showCallbackDialog(getContext(), 0, R.string.PersonEdit_ValidationFailed, 1003, this);
        }
    }

    public void showTitleAfterPicker() {
        ViewStyler.applyColors(titleAfterBox.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking sd = new Booking();
        sd.kind = 4;
        sd.titleRes = R.string.Right_TitleAfter;
        sd.classifierType = 13;
        sd.noneText = getString(R.string.Right_NoneTitleAfter);
        setupRightSidebar(17, sd, this);
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            personId = bundle.getInt("PRM_PERSON_ID", 0);
            registerId = bundle.getInt("PRM_REGISTER_ID", 0);
        }
        // 2 = editing an existing person, 1 = new person
        mode = personId != 0 ? 2 : 1;
    }

    public void showTitleBeforePicker() {
        ViewStyler.applyColors(titleBeforeBox.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking sd = new Booking();
        sd.kind = 3;
        sd.titleRes = R.string.Right_TitleBefore;
        sd.classifierType = 13;
        sd.noneText = getString(R.string.Right_NoneTitleBefore);
        setupRightSidebar(17, sd, this);
    }

    /**
     * Each payload.type matches the sd.kind set by the picker that opened the sidebar: 2 person
     * type, 3 title before, 4 title after, 5 gender, 6 marital status. Any non-null payload marks
     * the form dirty, even a type not handled here.
     */
    @Override
    public void onPayloadAdded(RightFragment initiator, Payload payload) {
        if (payload != null) {
            // The person type has no "none" branch, so its id is copied as it is. An id of 0 still
            // leaves typeId at 0, and validate then rejects it.
            if (payload.type == 2) {
                Classifier data = (Classifier) payload.value;
                person.typeId = data.id;
                person.typeName = data.name;
                typeBox.setText(person.typeName);
            } else if (payload.type == 3) {
                Classifier data = (Classifier) payload.value;
                // An id of 0 or less means the "none" entry was picked, so the id and name are
                // cleared to 0 and "" rather than storing the entry.
                if (data.id > 0) {
                    person.titleBeforeId = data.id;
                    person.titleBeforeName = data.name;
                } else {
                    person.titleBeforeId = 0;
                    person.titleBeforeName = "";
                }
                titleBeforeBox.setText(person.titleBeforeName);
            } else if (payload.type == 4) {
                Classifier data = (Classifier) payload.value;
                if (data.id > 0) {
                    person.titleAfterId = data.id;
                    person.titleAfterName = data.name;
                } else {
                    person.titleAfterId = 0;
                    person.titleAfterName = "";
                }
                titleAfterBox.setText(person.titleAfterName);
            } else if (payload.type == 5) {
                // The gender choice is kept in genderId and genderName, and genderName is what
                // genderBox shows.
                Classifier data = (Classifier) payload.value;
                if (data.id > 0) {
                    person.genderId = data.id;
                    person.genderName = data.name;
                } else {
                    person.genderId = 0;
                    person.genderName = "";
                }
                genderBox.setText(person.genderName);
            } else if (payload.type == 6) {
                Classifier data = (Classifier) payload.value;
                if (data.id > 0) {
                    person.maritalStatusId = data.id;
                    person.maritalStatusName = data.name;
                } else {
                    person.maritalStatusId = 0;
                    person.maritalStatusName = "";
                }
                maritalStatusBox.setText(person.maritalStatusName);
            }
            dirty = true;
        }
    }

    /**
     * Unlike the other pickers, this one sets no noneText. The kind 2 it uses matches the
     * payload.type 2 branch.
     */
    public void showPersonTypePicker() {
        ViewStyler.applyColors(typeBox.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking sd = new Booking();
        sd.kind = 2;
        sd.titleRes = R.string.Right_TitlePersonTypes;
        sd.classifierType = 12;
        setupRightSidebar(17, sd, this);
    }

    /**
     * Each remove method looks the item up by the person's id plus its own key and does nothing
     * when the index is negative. On a hit it removes the item, rebinds that list and sets dirty.
     */
    public void removeAddress(int type, int sequence) {
        KeyboardUtil.hideKeyboardFragment(this);
        int i = person.addresses.indexOfKeyAndSequence(person.personId, type, sequence);
        if (i >= 0) {
            person.addresses.remove(i);
            bindAddresses();
            dirty = true;
        }
    }

    /**
     * onItemClick fills these three positions with the booking's month, its day, and its slot
     * priority (0 when there is no slot).
     */
    public void removeContact(int year, int month, int day) {
        KeyboardUtil.hideKeyboardFragment(this);
        int i = person.contact.findIndex(person.personId, year, month, day);
        if (i >= 0) {
            person.contact.remove(i);
            bindContacts();
            dirty = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person_edit, container, false);
    }

    public void removeContactValue(int sequence, int day) {
        KeyboardUtil.hideKeyboardFragment(this);
        // Contact values live in person.country, keyed by person id, sequence and day.
        int i = person.country.findIndex(person.personId, sequence, day);
        if (i >= 0) {
            person.country.remove(i);
            bindContactValues();
            dirty = true;
        }
    }

    public void removeSpec(int code) {
        KeyboardUtil.hideKeyboardFragment(this);
        int i = person.positions.indexOfKeyAndCode(person.personId, code);
        if (i >= 0) {
            person.positions.remove(i);
            bindSpecs();
            dirty = true;
        }
    }

    @Override
    public boolean onItemClick(final int id, final Object arg) {
        boolean result = true;
        switch (id) {
            case R.id.menu_action_person_save:
                onSaveClicked();
                break;

            case R.id.person_btnType:
                showPersonTypePicker();
                break;
            case R.id.person_btnGender:
                showGenderPicker();
                break;
            case R.id.person_btnTitleBefore:
                showTitleBeforePicker();
                break;
            case R.id.person_btnTitleAfter:
                showTitleAfterPicker();
                break;
            case R.id.person_btnMaritalStatus:
                showMaritalStatusPicker();
                break;

            case 1001:
                // user confirmed "there are changes, want to save ?"
                save();
                break;

            case 1002:
                // saved: hand the person id back to the caller and close
                Intent i;
                // Both branches build the same empty Intent, so registerId does not change the
                // result here.
                if (registerId == 0) {
                    i = new Intent();
                } else {
                    i = new Intent();
                }
                // For a new person this is the id that saveEntity generated; otherwise it is the
                // id from the arguments.
                i.putExtra("PRM_PERSON_ID", personId);
                getAppCompatActivity().setResult(Activity.RESULT_OK, i);
                getAppCompatActivity().finish();
                break;

            case 1004:
                // save confirmation NO: discard the changes and close
                getAppCompatActivity().setResult(Activity.RESULT_CANCELED);
                getAppCompatActivity().finish();
                break;

            case R.id.reg_contact_cell_btnEdit:
                // The instanceof check skips views whose tag is not a Payment2. Its month and day
                // are passed on as the sequence and the item key.
                if (arg != null && ((View) arg).getTag() instanceof Payment2) {
                    Payment2 c = (Payment2) ((View) arg).getTag();
                    editContactValue(c.month, c.day);
                }
                break;

            case R.id.reg_contact_cell_btnDelete:
                if (arg != null && ((View) arg).getTag() instanceof Payment2) {
                    Payment2 c = (Payment2) ((View) arg).getTag();
                    removeContactValue(c.month, c.day);
                }
                break;

            case R.id.person_boxContacts:
                if ((int) ((View) arg).getTag() == contactsAddButton.getId()) {
                    // A person that has no contacts yet while a register id is set gets an editor
                    // prefilled with registerId. Every other add opens a blank editor.
                    if (registerId != 0 && person.contact != null && person.contact.size() == 0) {
                        showContactEditor(0, registerId, 0);
                    } else {
                        showContactEditor(0, 0, 0);
                    }
                }
                break;

            case R.id.person_contact_cell_btnEdit:
                if (arg != null) {
                    Booking2 b = (Booking2)(((View)arg).getTag());
                    // A booking without a slot uses priority 0, matching the same fallback in
                    // addContact.
                    editContact(b.month, b.day, b.slot != null ? b.slot.priority : 0);
                }
                break;

            case R.id.person_contact_cell_btnDelete:
                if (arg != null) {
                    Booking2 b1 = (Booking2)(((View)arg).getTag());
                    removeContact(b1.month, b1.day, b1.slot != null ? b1.slot.priority : 0);
                }
                break;

            case R.id.person_boxContactValues:
                if ((int) ((View) arg).getTag() == contactValuesAddButton.getId())
                    showContactValueEditor(0, 0);
                break;

            case R.id.person_boxAddresses:
                if ((int) ((View) arg).getTag() == addressesAddButton.getId())
                    showAddressEditor(0, 0);  // rather new
                break;

            case R.id.reg_address_cell_btnEdit:
                if (arg != null && ((View) arg).getTag() instanceof Address) {
                    Address a = (Address) ((View) arg).getTag();
                    editAddress(a.typeCode, a.sequence);
                }
                break;

            case R.id.reg_address_cell_btnDelete:
                if (arg != null && ((View) arg).getTag() instanceof Address) {
                    Address a = (Address) ((View) arg).getTag();
                    removeAddress(a.typeCode, a.sequence);
                }
                break;

            case R.id.person_boxSpecs:
                if ((int) ((View) arg).getTag() == specsAddButton.getId())
                    showSpecEditor(0);  // rather new
                break;

            case R.id.reg_spec_cell_btnEdit:
                if (arg != null) {
                    // Spec cells carry their spec code as an Integer tag, which is unboxed here.
                    int k = (Integer) ((View) arg).getTag();
                    editSpec(k);
                }
                break;

            case R.id.reg_spec_cell_btnDelete:
                if (arg != null) {
                    int k = (Integer) ((View) arg).getTag();
                    removeSpec(k);
                }
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The edit methods only forward to the matching show*Editor, which finds the existing item by
     * the same key.
     */
    public void editContactValue(int sequence, int itemId) {
        showContactValueEditor(sequence, itemId);
    }

    public void editSpec(int code) {
        showSpecEditor(code);
    }

    public void editAddress(int type, int sequence) {
        showAddressEditor(type, sequence);
    }

    public void editContact(int year, int month, int day) {
        showContactEditor(year, month, day);
    }

    /**
     * Returns the addresses list's getMinSequence() result unchanged. nextContactValueId does the
     * same with nextFreeId().
     */
    public int nextAddressId() {
        return person.addresses.getMinSequence();
    }

    public int nextContactValueId() {
        return person.country.nextFreeId();
    }

    public void onSaveClicked() {
        save();
    }

    /**
     * Each add method stamps the owning person's id onto the item and appends it only when no
     * entry with the same key exists. The list is rebound and dirty is set in both cases. Example:
     * if typeCode 1, sequence 3 is already present, i is 0 or more and nothing is appended.
     */
    public void addAddress(Address newItem) {
        newItem.personKey = person.personId;
        int i = person.addresses.indexOfKeyAndSequence(person.personId, newItem.typeCode, newItem.sequence);
        if (i < 0) person.addresses.add(newItem);
        bindAddresses();
        dirty = true;
    }

    public void addContact(Booking2 newItem) {
        // For contacts, the owning person id is stored in the year field, which is also the first
        // key passed to findIndex.
        newItem.year = person.personId;
        int i = person.contact.findIndex(person.personId, newItem.month, newItem.day,
                newItem.slot != null ? newItem.slot.priority : 0);
        if (i < 0) person.contact.add(newItem);
        bindContacts();
        dirty = true;
    }

    public void addContactValue(Payment2 newItem) {
        // Payment2 items also keep the person id in year, and their key is year, month and day.
        newItem.year = person.personId;
        int i = person.country.findIndex(person.personId, newItem.month, newItem.day);
        if (i < 0) person.country.add(newItem);
        bindContactValues();
        dirty = true;
    }

    /**
     * The trimmed text is copied into person before the mode branch, for new and existing persons
     * alike. maidenNameBox goes to maidenName and noteField to requestNote, the same field
     * bindPerson reads.
     */
    public boolean saveEntity() {
        person.firstName = firstNameBox.getText().trim();
        person.lastName = lastNameBox.getText().trim();
        person.middleName = middleNameBox.getText().trim();
        person.maidenName = maidenNameBox.getText().trim();
        person.requestNote = noteField.getText().trim();

        // Stays false when person is null, so the method then reports failure.
        boolean saved = false;
        if (person != null) {
            // mode 1 is a new person: an id is generated first and stored in both personId and
            // person.personId, so the 1002 result can hand it back. insertInTransaction()
            // returning 0 counts as failure.
            if (mode == 1) {
                personId = IdGenerator.nextId(person.getKey());
                person.personId = personId;
                // An insert that returns 0 fails. An update must return exactly 1, so both 0 and
                // more than one count as failure.
                if (person.insertInTransaction() == 0) return false;
            } else if (person.updateInTransaction() != 1) {
                return false;
            }
            saved = true;
        }
        return saved;
    }

    public void addSpec(Position newItem) {
        // Specs are unique per person and code, so adding a code that already exists only rebinds.
        newItem.personKey = person.personId;
        int i = person.positions.indexOfKeyAndCode(person.personId, newItem.code);
        if (i < 0) person.positions.add(newItem);
        bindSpecs();
        dirty = true;
    }

    /**
     * A sequence of 0 means a new blank Address. Otherwise, whatever the lookup returns is handed
     * to the dialog as the draft, and the dialog is given this fragment as its draftStore. The
     * locale is set on the dialog's context only after it has been shown.
     */
    public void showAddressEditor(int type, int sequence) {
        KeyboardUtil.hideKeyboardFragment(this);
        Address newItem;
        if (sequence != 0) {
            newItem = person.addresses.findByKeyAndSequence(person.personId, type, sequence);
        } else {
            newItem = new Address();
        }
        KeyboardUtil.hideKeyboardActivity(getAppCompatActivity());
        RegAddressFragment f = new RegAddressFragment();
        f.addressDraft = newItem;
        f.draftStore = this;
        FragmentNavigator.showDialog(getAppCompatActivity(), f, false);
        LocaleUtil.setLocale(f.getContext(), AppPrefs.language);
    }

    @Override
    public boolean isBackAllowed() {
        KeyboardUtil.hideKeyboardFragment(this);
        if (dirty) {
            Dialogs.showYesNoDialog(getContext(), 0, R.string.PersonEdit_SaveConfirm, 1001, 1004, this);
            return false;
        }
        return true;
    }

    public void showContactEditor(int year, int month, int day) {
        KeyboardUtil.hideKeyboardFragment(this);
        Booking2 newItem = null;
        // An existing contact is looked up only when year > 0, month != 0 and day > 0. The prefill
        // call (0, registerId, 0) therefore opens the editor with a null contact and registerId as
        // contactId.
        if (year > 0 && month != 0 && day > 0) {
            newItem = person.contact.find(person.personId, year, month, day);
        }
        ClassifierList contactList = new ClassifierList();
        for (Booking2 item : person.contact) {
            Classifier cc = new Classifier();
            cc.id = item.day;
            contactList.add(cc);
        }
        KeyboardUtil.hideKeyboardActivity(getAppCompatActivity());
        PersonContactFragment f = new PersonContactFragment();
        f.contact = newItem;
        // The address is taken from the contact's customer contract when both exist, and is null
        // for a new contact.
        f.address = f.contact != null && f.contact.customer != null ? f.contact.customer.contract : null;
        f.contactId = month;
        f.listener = this;
        FragmentNavigator.showDialog(getAppCompatActivity(), f, false);
        LocaleUtil.setLocale(f.getContext(), AppPrefs.language);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dirty) {
            return;
        }
        if (personId != 0) {
            loadPerson();
        } else {
            person = new Person();
            person.positions = new PositionList();
            person.contact = new BookingList2();
            person.addresses = new AddressList();
            person.country = new PaymentList2();
            person.bankAccount = new TripList();
            // prefill
            if (registerId != 0) {
                // A Handler created without arguments posts to this thread's looper. The contact
                // editor opens 300 ms later, and any exception it throws is ignored. A clean new
                // person goes through this path again on every resume.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showContactEditor(0, registerId, 0);
                        } catch (Exception ignored) {
                        }
                    }
                }, 300);
            }
        }
    }

    public void showContactValueEditor(int sequence, int itemId) {
        KeyboardUtil.hideKeyboardFragment(this);
        Payment2 newItem;
        // An itemId of 0 means a new blank Payment2. Otherwise the existing item is looked up by
        // person id, sequence and itemId.
        if (itemId != 0) {
            newItem = person.country.find(person.personId, sequence, itemId);
        } else {
            newItem = new Payment2();
        }
        KeyboardUtil.hideKeyboardActivity(getAppCompatActivity());
        ContactFragment f = new ContactFragment();
        f.pendingContact = newItem;
        f.pendingStore = this;
        FragmentNavigator.showDialog(getAppCompatActivity(), f, false);
        LocaleUtil.setLocale(f.getContext(), AppPrefs.language);
    }

    public void showSpecEditor(int specCode) {
        KeyboardUtil.hideKeyboardFragment(this);
        Position newItem;
        if (specCode != 0) {
            newItem = person.positions.findByKeyAndCode(person.personId, specCode);
        } else {
            newItem = new Position();
        }
        // Every spec code the person already has is collected into specList, which is handed to
        // the editor together with the item being edited. A specCode of 0 starts a new blank
        // Position.
        ClassifierList specList = new ClassifierList();
        for (Position posn : person.positions) {
            Classifier cc = new Classifier();
            cc.id = posn.code;
            specList.add(cc);
        }
        KeyboardUtil.hideKeyboardActivity(getAppCompatActivity());
        RegSpecFragment f = new RegSpecFragment();
        f.regSpecDbItem = newItem;
        f.specList = specList;
        f.saveListener = this;
        FragmentNavigator.showDialog(getAppCompatActivity(), f, false);
        LocaleUtil.setLocale(f.getContext(), AppPrefs.language);
    }
}
