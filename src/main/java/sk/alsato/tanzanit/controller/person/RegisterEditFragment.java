/*
 * Edits one register record on top of RegisterFragment, which supplies the shared fields, lists
 * and show methods. onCreate reads the register id argument and sets mode 1 for a new register or
 * 2 for an existing one. The first onResume either loads the register or builds an empty one with
 * every child list. Clicks reach onItemClick, which opens editor dialogs for contacts, addresses,
 * hours and specs. Those editors call back the add methods, and each change sets the dirty flag.
 * Saving validates and writes the register in a transaction, and dialog callbacks then set the
 * activity result and finish it.
 */
package sk.alsato.tanzanit.controller.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.f.base.Item;
import sk.alsato.tanzanit.records.Booking;
import sk.alsato.tanzanit.records.BookingList;
import sk.alsato.tanzanit.records.GuestList;
import sk.alsato.tanzanit.records.InvoiceList;
import sk.alsato.tanzanit.records.Payment;
import sk.alsato.tanzanit.records.PaymentList;
import sk.alsato.tanzanit.records.Refund;
import sk.alsato.tanzanit.records.RefundList;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.Reminder;
import sk.alsato.tanzanit.records.ReminderList;
import sk.alsato.tanzanit.records.Task;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.util.IdGenerator;
import sk.alsato.tanzanit.view.common.OnValueChangeListener;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

/**
 * A back press while dirty asks whether to save, and the answer returns through onItemClick as
 * action 1001 or 1004.
 */
public class RegisterEditFragment extends RegisterFragment
{
    /*
        DECLARATION
     */
    private boolean      dirty;
    /**
     * Set in prepareMenu, so it stays null until the menu is built; updateSaveMenuItem guards
     * against that.
     */
    private MenuItem     saveMenuItem;
    /**
     * Bound in bindViews; its text is saved into register.owner and shown from it again in
     * showRegister.
     */
    private ViewFieldBox1 noteField;

    /**
     * Filled in setupLabels from each list box's first button. onItemClick compares the tag of a
     * clicked box view with these ids, so only that button opens an editor for a new entry.
     */
    private Button specsButton;
    private Button contactsButton;
    private Button addressesButton;
    private Button hoursButton;


    /*
        IMPLEMENTATION
     */
    public int nextAddressId() { return register.addresses.nextAddressId(); }

    /**
     * Returns the registry's next free id rather than counting the list entries.
     */
    public int contactCount() { return register.registry.nextFreeId(); }

    public int hourCount() { return register.audit.getHourValue(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register_edit, container, false);
    }

    @Override
    public boolean onItemClick(int action, Object receiver)
    {
        Intent r;
        switch(action)
        {
            case R.id.menu_action_register_save:

                onSaveSelected();
                return true;

            case R.id.register_btnType:

                chooseType();

                return true;

            case R.id.register_btnChain:

                chooseChain();

                return true;

            case R.id.register_boxHours:

                // The box view's tag holds the id of the clicked button; a match opens the hour
                // editor with kind 0, meaning a new blank entry.
                Integer rec = (Integer) ((View)receiver).getTag();
                if (rec == hoursButton.getId())
                    openHourEditor(0);

                return true;

            case R.id.reg_hour_cell_btnDelete:

                // Hour, spec and cell buttons carry the row's integer key in their tag, which is
                // passed straight to the delete or edit method.
                if (receiver != null)
                    deleteHour( (Integer) ((View)receiver).getTag());

                return true;

            case R.id.reg_hour_cell_btnEdit:

                if (receiver != null)
                    editHour( (Integer) ((View)receiver).getTag());

                return true;

            case R.id.register_boxContactValues:

                rec = (Integer) ((View)receiver).getTag();
                if (rec == contactsButton.getId())
                    openContactEditor(0, 0);

                return true;

            case R.id.reg_contact_cell_btnDelete:

                if (receiver != null)
                {
                    View v = (View)receiver;

                    // Contact cells carry the Refund itself in the tag, and its paymentId and
                    // amount form the lookup key; any other tag type is ignored.
                    if( v.getTag() instanceof Refund)
                    {
                        Refund cont = (Refund) v.getTag();
                        deleteContact( cont.paymentId, cont.amount);
                    }
                }
                return true;

            case R.id.reg_contact_cell_btnEdit:

                if (receiver != null)
                {
                    View v = (View)receiver;

                    if( v.getTag() instanceof Refund)
                    {
                        Refund cont = (Refund) v.getTag();
                        editContact( cont.paymentId, cont.amount);
                    }
                }

                return true;

            case R.id.register_boxSpecs:

                rec = (Integer) ((View)receiver).getTag();
                if (rec == specsButton.getId())
                    openSpecEditor(0);

                return true;

            case R.id.reg_spec_cell_btnDelete:

                if (receiver != null)
                    deleteSpec( (Integer) ((View)receiver).getTag());

                return true;

            case R.id.reg_spec_cell_btnEdit:

                if (receiver != null)
                    editSpec( (Integer) ((View)receiver).getTag());

                return true;

            case R.id.register_boxAddresses:

                rec = (Integer) ((View)receiver).getTag();
                if (rec == addressesButton.getId())
                    openAddressEditor(0, 0);

                return true;

            case R.id.reg_address_cell_btnDelete:

                if (receiver != null)
                {
                    View v = (View)receiver;

                    if( v.getTag() instanceof Booking)
                    {
                        // Address cells carry a Booking, and its count and code are the keys used
                        // by deleteAddress and editAddress.
                        Booking adr = (Booking)v.getTag();
                        deleteAddress(adr.count, adr.code);
                    }
                }
                return true;

            case R.id.reg_address_cell_btnEdit:

                if (receiver != null)
                {
                    View v = (View) receiver;

                    if( v.getTag() instanceof Booking)
                    {
                        Booking adr = (Booking)v.getTag();
                        editAddress(adr.count, adr.code);
                    }
                }
                return true;

            // Dialog Confirmation
            case 1001:

                // Answer "yes" to the save prompt from isBackAllowed. On success saveRegister
                // shows the 1002 dialog, which later finishes the screen.
                saveRegister();

                return true;

            // used with callback dialogs
            case 1002:

                // Success callback: the register id goes back to the caller; for a new register it
                // is the id assigned in fillAndValidate.
                r = new Intent();
                r.putExtra("PRM_REGISTER_ID", registerId);
                getHostActivity().setResult(Activity.RESULT_OK, r);

                break;

            // Dialog Confirmation
            case 1004:

                // Answer "no" to the save prompt: unsaved edits are dropped and the caller gets
                // RESULT_CANCELED.
                getHostActivity().setResult(Activity.RESULT_CANCELED);
                break;

            default:

                return false;
        }

        // Only actions 1002 and 1004 reach this point.
        getHostActivity().finish();

        return true;
    }


    @Override
    public boolean isBackAllowed()
    {
        // Returning false stops the back navigation and leaves the decision to the dialog
        // callback.
        KeyboardUtil.hideKeyboardFragment(this);

        if( dirty)
        {
            // ==> Dialog ano-nie
            Dialogs.showYesNoDialog(getContext(), 0, R.string.RegisterEdit_SaveConfirm,
                                    1001, 1004, this);
            return false;
        }

        return true;
    }

    /**
     * A personKey of 0 opens a blank Refund; otherwise the entry is looked up by the register's
     * stage, kind and key. The editor receives this fragment as contactStore so it can call
     * addContact back.
     */
    public void openContactEditor(int kind, int personKey)
    {
        KeyboardUtil.hideKeyboardFragment(this);

        Refund cont;

        if(personKey != 0)
            cont = register.registry.find( register.stage, kind, personKey);
        else
            cont = new Refund();

        // close keyboard
        KeyboardUtil.hideKeyboardActivity(getHostActivity());

        ContactFragment editor = new ContactFragment();
        editor.contact = cont;
        editor.contactStore = this;

        FragmentNavigator.showDialog(getHostActivity(), editor, false);

        LocaleUtil.setLocale(editor.getContext(), AppPrefs.language);
    }

    public void openAddressEditor(int kind, int code)
    {
        KeyboardUtil.hideKeyboardFragment(this);

        Booking addr;

        // A code of 0 means a new Booking; otherwise the entry is looked up by stage, kind and
        // code. The editor reports back through addAddress.
        if ( code != 0)
            addr = register.addresses.findBooking(register.stage, kind, code);
        else
            addr = new Booking();

        // close keyboard
        KeyboardUtil.hideKeyboardActivity(getHostActivity());

        RegAddressFragment editor = new RegAddressFragment();
        editor.addressEntity = addr;
        editor.addressStore = this;

        FragmentNavigator.showDialog(getHostActivity(), editor, false);

        LocaleUtil.setLocale(editor.getContext(), AppPrefs.language);
    }

    public void openHourEditor(int kind)
    {
        KeyboardUtil.hideKeyboardFragment(this);

        Reminder hour;

        // A kind of 0 opens a blank Reminder; otherwise it is looked up by stage and that hour
        // value.
        if ( kind != 0)
            hour = register.audit.findByKeyAndHour(register.stage, kind);
        else
            hour = new Reminder();

        // close keyboard
        KeyboardUtil.hideKeyboardActivity(getHostActivity());

        HourFragment editor = new HourFragment();
        editor.hour = hour;
        editor.hourStore = this;

        FragmentNavigator.showDialog(getHostActivity(), editor, false);

        LocaleUtil.setLocale(editor.getContext(), AppPrefs.language);
    }

    public void openSpecEditor(int kind)
    {
        KeyboardUtil.hideKeyboardFragment(this);

        Task spec;

        if ( kind != 0)
            spec = register.guests.findGuest(register.stage, kind);
        else
            spec = new Task();

        // type codes already used by this register
        ClassifierList specList = new ClassifierList();
        // Builds one Classifier per existing Task and fills only its id with the task's typeCode,
        // so the editor gets the codes as a plain list.
        for( Task d : register.guests )
        {
            Classifier c = new Classifier();
            c.id = d.typeCode;

            specList.add(c);
        }

        // close keyboard
        KeyboardUtil.hideKeyboardActivity(getHostActivity());

        RegSpecFragment editor = new RegSpecFragment();
        editor.regSpecItem = spec;
        editor.specList = specList;
        editor.saveController = this;

        FragmentNavigator.showDialog(getHostActivity(), editor, false);

        LocaleUtil.setLocale(editor.getContext(), AppPrefs.language);
    }

    public void onSaveSelected()
    {
        saveRegister();
    }

    /**
     * Returns true only when the register was written. Mode 1 inserts it under a new id and mode 2
     * updates it. The caller, saveRegister, runs validateInput first.
     */
    public boolean fillAndValidate()
    {
        // copy input to the register
        register.label = nameField.getText().trim();
        // The field-to-property mapping is as coded: ico text goes to description, dic text to
        // email, and note text to owner.
        register.description = icoField.getText().trim();
        register.email = dicField.getText().trim();
        register.owner = noteField.getText().trim();

        if ( register != null)
        {
            // mode 1 = new register, otherwise an existing one is edited
            if ( mode == 1)
            {
                // mode 1 (new): takes a fresh id and stamps it on the register before the write. A
                // return of 0 from the insert counts as failure.
                registerId = IdGenerator.nextId(register.getIdKey());
                // From here on the register's stage equals registerId, and the list lookups and
                // add methods key on stage.
                register.stage = registerId;

                if (register.insertInTransaction() == 0)
                    return false;
            }
            else if (register.updateInTransaction() != 1)
                return false;

            return true;
        }

        return false;
    }

    /**
     * The save item is enabled whenever a register object exists, whatever its content.
     */
    private void updateSaveMenuItem() { if ( saveMenuItem != null ) saveMenuItem.setEnabled( register != null);  }

    @Override
    public boolean prepareMenu(Menu menu)
    {
        getActivity().getMenuInflater().inflate(R.menu.register, menu);

        // prepare global menu
        saveMenuItem = menu.findItem(R.id.menu_action_register_save);

        updateSaveMenuItem();

        return super.prepareMenu(menu);
    }

    /**
     * Both checks always run, so every failing field gets the error background, and the last one
     * marked ends up in firstView. For example, with priority 0 and a name of "  ", both views
     * turn red and the result is false. A priority of 0 means no type has been picked.
     */
    public boolean validateInput()
    {
        TextView firstView = null;

        if ( register.priority == 0)
        {
            ViewStyler.applyColors(typeButton.valueView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            firstView = typeButton.valueView;
        }

        if ( nameField != null && TextUtil.isEmpty(nameField.getText().trim()))
        {
            ViewStyler.applyColors(nameField.valueView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            firstView = nameField.valueView;
        }

        return (firstView == null);
    }

    /**
     * Length limits come first, then click listeners on buttons and lists, then change tracking on
     * the four text fields. The super call runs last.
     */
    @Override
    public void setupListeners()
    {
        // limit lengths
        SettingsHelper.limitLength(nameField.valueView, 1001, "Name");
        SettingsHelper.limitLength(icoField.valueView, 1001, "Ico");
        SettingsHelper.limitLength(dicField.valueView, 1001, "Dic");
        SettingsHelper.limitLength(noteField.valueView, 1008, "Note");

        typeButton.setOnClickListener(this);
        chainButton.setOnClickListener(this);

        noteField.setLbTitleConstraintWidth(190);

        addressesList.setOnClickListener(this);
        specsList.setOnClickListener(this);
        hoursList.setOnClickListener(this);
        contactValuesList.setOnClickListener(this);

        // track changes
        nameField.setOnTextChangeListener( textChangeListener);
        dicField.setOnTextChangeListener( textChangeListener);
        icoField.setOnTextChangeListener( textChangeListener);
        noteField.setOnTextChangeListener( textChangeListener);

        super.setupListeners();
    }

    /**
     * Marks the form as changed when any field's text changes.
     */
    OnValueChangeListener textChangeListener = new OnValueChangeListener()
    {
        @Override
        public void onValueChanged(int key, String value)
        {
            // Key and value are ignored. Only a successful saveRegister clears the flag again.
            dirty = true;
        }
    };

    /**
     * Hides the target and person lists and the button bar. It also keeps each list box's first
     * button, attached to its box, so onItemClick can recognise it by id.
     */
    @Override
    public void setupLabels()
    {
        super.setupLabels();

        targetsList.setVisibility(View.GONE);
        personsList.setVisibility(View.GONE);
        buttonBar.setVisibility(View.GONE);

        addressesButton = addressesList.firstButton;
        addressesList.box.attachButton(addressesButton, 2);

        specsButton = specsList.firstButton;
        specsList.box.attachButton(specsButton, 2);

        hoursButton = hoursList.firstButton;
        hoursList.box.attachButton(hoursButton, 2);

        contactsButton = contactValuesList.firstButton;
        contactValuesList.box.attachButton(contactsButton, 2);
    }

    /**
     * The base class shows the shared fields; the note field exists only in this subclass, so
     * owner is filled here.
     */
    @Override
    public void showRegister()
    {
        super.showRegister();

        if ( register != null)
            noteField.setText(register.owner);
    }

    /**
     * Handles sidebar selections. Type 3 comes from chooseType and sets priority, remark and the
     * type button text. Type 4 comes from chooseChain and replaces the payments list. Any non-null
     * payload marks the form dirty, even one of another type.
     */
    @Override
    public void onPayloadAdded(RightFragment rightSideBar, Payload pl)
    {
        if( pl != null)
        {
            if ( pl.type == 3) // Type: Classifier
            {
                Classifier t = (Classifier)pl.value;
                register.priority = t.id;
                register.remark = t.name;
                typeButton.setText( t.name);
            }
            else if ( pl.type == 4) // Type: Classifier
            {
                Classifier t = (Classifier)pl.value;
                // The list is replaced, not appended, so it holds at most one chain. For example,
                // id 5 named "A" gives one Payment with kind 5 and reference "A"; an id of 0 or
                // below leaves it empty and clears the button.
                register.payments = new PaymentList();

                if ( t.id <= 0)
                    chainButton.setText( "");
                else
                {
                    Payment cc = new Payment();
                    cc.kind = t.id;
                    cc.reference = t.name;
                    register.payments.add(cc);
                    chainButton.setText( t.name);
                }
            }

            dirty = true;
        }
    }

    /**
     * Removing an item in the sidebar leaves the register unchanged.
     */
    @Override
    public void onPayloadRemoved(RightFragment rb, Payload p)
    {
    }

    /**
     * Clears any error background left by validateInput, then opens the sidebar with classifier
     * list 11 as the source.
     */
    public void chooseType()
    {
        ViewStyler.applyColors(typeButton.valueView, false, 0, R.color.TRANSPARENT_COLOR);

        sk.alsato.tanzanit.model.Booking b = new sk.alsato.tanzanit.model.Booking();
        // kind 3 comes back as payload type 3 in onPayloadAdded.
        b.kind = 3;
        b.titleRes = R.string.Right_TitleRegisterTypes;
        b.classifierType = 11;

        // setup sidebar window
        setupRightSidebar(17, b, this);
    }

    public void chooseChain()
    {
        // Clears the chain button's error background before opening the chain list.
        ViewStyler.applyColors(chainButton.valueView, false, 0, R.color.TRANSPARENT_COLOR);

        sk.alsato.tanzanit.model.Booking b = new sk.alsato.tanzanit.model.Booking();
        b.kind = 4;
        b.titleRes = R.string.Right_TitleRegisterChains;
        b.noneText = getString(R.string.Right_NoneChain);

        Item e = new ClassifierExtra();
        // The SQL text travels in the item's title and lists chain ids and names whose State
        // differs from the value formatted in, 1.
        e.title = String.format("SELECT a.ChainId AS CodeId, a.Name AS Name "+
                          "  FROM reg_Chain a   WHERE a.State != %s ", 1);

        b.owner = e;

        // setup sidebar window
        setupRightSidebar(17, b, this);
    }

    public void editSpec(int kind) { openSpecEditor(kind); }

    /**
     * The spec is found by stage and type code; when nothing matches, index is -1 and the list,
     * view and dirty flag are all left as they are.
     */
    public void deleteSpec(int kind)
    {
        KeyboardUtil.hideKeyboardFragment(this);

        int index = register.guests.indexOfGuest(register.stage, kind);
        if (index >= 0)
        {
            register.guests.remove(index);
            showSpecs();

            dirty = true;
        }
    }

    /**
     * Stamps the register's stage on the spec and adds it only if no entry with the same typeCode
     * exists. An edited spec is the object already held in the list, so it is not added twice; a
     * new one with a duplicate code is dropped. The view is redrawn and dirty set in every case.
     */
    public void addSpec(Task spec)
    {
        spec.personKey = register.stage;

        int index = register.guests.indexOfGuest( register.stage, spec.typeCode);
        if ( index < 0)
            register.guests.add(spec);

        showSpecs();

        dirty = true;
    }

    public void editHour(int kind) { openHourEditor(kind); }

    /**
     * Removes the reminder matching stage and hour, then redraws and marks the form dirty only if
     * one was found.
     */
    public void deleteHour(int kind)
    {
        KeyboardUtil.hideKeyboardFragment(this);

        int index = register.audit.indexOfKeyAndHour(register.stage, kind);
        if (index >= 0)
        {
            register.audit.remove(index);
            showHours();

            dirty = true;
        }
    }

    /**
     * Adds the reminder only when no entry with the same hour exists for this stage, so a second
     * entry for an hour already present is not added.
     */
    public void addHour(Reminder hour)
    {
        hour.personKey = register.stage;

        int index = register.audit.indexOfKeyAndHour(register.stage, hour.hour);
        if ( index < 0)
            register.audit.add(hour);

        showHours();

        dirty = true;
    }

    public void editAddress(int stateKind, int kind) { openAddressEditor(stateKind, kind); }

    /**
     * Called with the Booking's count and code, despite the parameter names; together with stage
     * they select the row.
     */
    public void deleteAddress(int personKey, int stateKind)
    {
        KeyboardUtil.hideKeyboardFragment(this);

        int index = register.addresses.indexOfBooking(register.stage, personKey, stateKind);
        if (index >= 0)
        {
            register.addresses.remove(index);
            showAddresses();

            dirty = true;
        }
    }

    public void addAddress(Booking addr)
    {
        // Stage goes into kind here, while the duplicate check uses count and code as the other
        // keys.
        addr.kind = register.stage;

        int index = register.addresses.indexOfBooking( register.stage, addr.count, addr.code);
        if ( index < 0)
            register.addresses.add(addr);

        showAddresses();

        dirty = true;
    }

    public void editContact(int stateKind, int kind) { openContactEditor(stateKind, kind); }

    /**
     * Called with the Refund's paymentId and amount, which with stage form the lookup key.
     */
    public void deleteContact(int personKey, int stateKind)
    {
        KeyboardUtil.hideKeyboardFragment(this);

        int index = register.registry.findIndex(register.stage, personKey, stateKind);
        if (index >= 0)
        {
            register.registry.remove( index);
            showContactValues();

            dirty = true;
        }
    }

    public void addContact(Refund contact)
    {
        // Stage goes into the Refund's id; a contact whose paymentId and amount already exist for
        // this stage is not added again.
        contact.id = register.stage;

        int index = register.registry.findIndex(register.stage, contact.paymentId, contact.amount);
        if (index < 0)
            register.registry.add(contact);

        showContactValues();

        dirty = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null)
        {
            registerId = arguments.getInt("PRM_REGISTER_ID", 0);
        }

        // A missing or zero id argument means a new register (mode 1); any other id means editing
        // (mode 2).
        mode = (registerId != 0) ? 2 : 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // super.onResume already sets initialized, so the first resume is told by the missing register.
        if (register == null)
        {
            initialized = true;

            // An existing register is loaded on the first resume. A new one starts empty with every list
            // created, so the add and count methods have lists to work on.
            if (registerId != 0)
                loadRegister();
            else
            {
                register = new Registration();
                register.registry = new RefundList();
                register.guests = new GuestList();
                register.addresses = new BookingList();
                register.audit = new ReminderList();
                register.invoices = new InvoiceList();
                register.payments = new PaymentList();
            }
        }
    }

    /**
     * Validation runs first so error colours appear without any write. If validation or the write
     * fails, the failure dialog's callback 1003 falls to the default case in onItemClick and the
     * screen stays open.
     */
    public void saveRegister()
    {
        KeyboardUtil.hideKeyboardFragment(this);

        if ( validateInput())
            if (fillAndValidate())
            {
                // Cleared before the dialog so that a later back press does not prompt again.
                dirty = false;

                Dialogs.showCallbackDialog(getContext(), 0, R.string.RegisterEdit_SaveSuccessful,
                                                   1002, this);
                return;
            }

        Dialogs.showCallbackDialog(getContext(), 0, R.string.RegisterEdit_SaveFailed,
                                           1003, this);
    }

    /**
     * The base class binds the shared fields; only the note field is bound here.
     */
    @Override
    public void bindViews(View view)
    {
        super.bindViews(view);

        // bind Fields -------------------------------
        noteField = (ViewFieldBox1)view.findViewById(R.id.register_txRequestNote);
    }

}
