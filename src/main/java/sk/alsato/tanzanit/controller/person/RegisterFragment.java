/*
 * Shows one register record and launches the pages that work on it. The id comes from the
 * arguments or the saved state; after the activity is created, the views are bound, the click
 * listeners set and the list headers built, and the content stays hidden. On the first resume, or
 * after an edit, a sidebar pick or a reload, loadRegister reads the record through RegisterDao,
 * prepares the people and hour lists, and redraws every box. Clicks from buttons and cells arrive
 * in onItemClick. Each id opens a sidebar, another fragment, or a PageActivity page chosen by its
 * PAGE_KEY. Results from the edit page come back through onActivityResult.
 */
package sk.alsato.tanzanit.controller.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.util.Collections;

import d.a.a.location.LocationFilter;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.invoice.InvoiceDraft;
import sk.alsato.tanzanit.records.Booking;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Invoice;
import sk.alsato.tanzanit.records.ItemComparator;
import sk.alsato.tanzanit.records.Payment;
import sk.alsato.tanzanit.records.Refund;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.Reminder;
import sk.alsato.tanzanit.records.Task;
import sk.alsato.tanzanit.records.Visit;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewListBox1;

public class RegisterFragment extends BaseFragment implements RightFragmentListener {
    /**
     * Zero means no register has been chosen; the click actions that need a register do nothing
     * while it is zero.
     */
    public int registerId;
    /**
     * Null until loadRegister runs; the show methods read its lists directly.
     */
    public Registration register;

    /**
     * Set to 3 in onCreate. Mode 3 allows the first load in onResume, and isEditMode treats only 1
     * and 2 as editing.
     */
    public int mode;

    private ScrollView contentView;
    public ViewMenuBar menuBar;
    public LinearLayout buttonBar;

    public Button pharmacyButton, registerButton, profileButton,
                    ordersButton, salesButton, planButton,
                    addButton;

    public ViewBox1 registerBox;
    public ViewFieldBox1 nameField;
    public ViewButtonBox1 typeButton;
    public ViewFieldBox1 icoField, dicField;
    public ViewButtonBox1 chainButton;

    public ViewListBox1 targetsList;
    public ViewListBox1 addressesList;
    public ViewListBox1 specsList;
    public ViewListBox1 personsList;
    public ViewListBox1 hoursList;
    public ViewListBox1 contactValuesList;
    public ViewListBox1 bankAccountsList;

    public Button changeButton, addPersonButton, addOrderButton;

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.Register_Title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument id is only a starting value; onActivityCreated replaces it with the
            // saved id when there is saved state.
            registerId = bundle.getInt("PRM_REGISTER_ID", 0);
        }
        // With mode 3, isEditMode returns false, setupLabels hides the content, and onResume is
        // allowed to load the register.
        mode = 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The saved id wins over the argument, so a register picked later in the sidebar survives
        // recreation.
        if (savedInstanceState != null) {
            registerId = savedInstanceState.getInt("PRM_REGISTER_ID", 0);
        }
        // The views must be bound before setupListeners, which uses menuBar, the buttons and
        // registerBox.
        bindViews(getView());
        setupListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key that onActivityCreated and the arguments use.
        outState.putInt("PRM_REGISTER_ID", registerId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The register edit page returns the id of the saved register.
        if (requestCode == 30016 && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra("PRM_REGISTER_ID")) {
            // Setting the id also reloads, so the saved changes appear at once.
            setRegisterId(data.getIntExtra("PRM_REGISTER_ID", 0));
        }
    }

    /**
     * Layouts without a button bar or some list boxes leave those fields null; later code checks
     * buttonBar, targetsList, personsList and bankAccountsList before use.
     */
    public void bindViews(View baseView) {
        contentView = (ScrollView)  baseView.findViewById(R.id.register_vContentView);
        menuBar     = (ViewMenuBar) baseView.findViewById(R.id.register_vMenuBar);
        buttonBar   = (LinearLayout) baseView.findViewById(R.id.register_vButtonBar);

        pharmacyButton  = (Button)  baseView.findViewById(R.id.register_btnPharmacy);
        registerButton  = (Button)  baseView.findViewById(R.id.register_btnRegister);
        profileButton   = (Button)  baseView.findViewById(R.id.register_btnProfile);
        ordersButton    = (Button)  baseView.findViewById(R.id.register_btnOrders);
        salesButton     = (Button)  baseView.findViewById(R.id.register_btnSales);
        planButton      = (Button)  baseView.findViewById(R.id.register_btnPlan);
        addButton       = (Button)  baseView.findViewById(R.id.register_btnAdd);

        registerBox = (ViewBox1) baseView.findViewById(R.id.register_boxRegister);
        nameField   = (ViewFieldBox1)  baseView.findViewById(R.id.register_txName);
        typeButton  = (ViewButtonBox1) baseView.findViewById(R.id.register_btnType);
        icoField    = (ViewFieldBox1)  baseView.findViewById(R.id.register_txIco);
        dicField    = (ViewFieldBox1)  baseView.findViewById(R.id.register_txDic);
        chainButton = (ViewButtonBox1) baseView.findViewById(R.id.register_btnChain);

        targetsList = (ViewListBox1) baseView.findViewById(R.id.register_boxTargets);
        addressesList = (ViewListBox1) baseView.findViewById(R.id.register_boxAddresses);
        specsList = (ViewListBox1) baseView.findViewById(R.id.register_boxSpecs);

        personsList = (ViewListBox1) baseView.findViewById(R.id.register_boxPersons);
        hoursList = (ViewListBox1) baseView.findViewById(R.id.register_boxHours);
        contactValuesList = (ViewListBox1) baseView.findViewById(R.id.register_boxContactValues);
        bankAccountsList = (ViewListBox1) baseView.findViewById(R.id.register_boxBankAccounts);
    }

    public void setupListeners() {
        // The fragment itself is the click listener for every button and cell, so every click
        // arrives in onItemClick with the view's id.
        menuBar.setActivity(getAppCompatActivity());

        if (buttonBar != null) {
            // Button listeners.
            pharmacyButton.setOnClickListener(this);
            registerButton.setOnClickListener(this);
            profileButton.setOnClickListener(this);
            ordersButton.setOnClickListener(this);
            salesButton.setOnClickListener(this);
            planButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }

        registerBox.setOnClickListener(this);
        // Setup labels.
        setupLabels();
    }

    private boolean isEditMode() {
        return mode == 1 || mode == 2;
    }

    public void setupLabels() {
        // Each field keeps a reference to a registerBox button so that onItemClick can compare
        // button ids.
        changeButton    = registerBox.firstButton;
        registerBox.setupButton(changeButton, R.string.Change);
        addPersonButton = registerBox.secondButton;
        registerBox.setupButton(addPersonButton, R.string.Register_AddPerson);
        addOrderButton  = registerBox.thirdButton;
        registerBox.setupButton(addOrderButton, R.string.Register_AddOrder);

        // The targets, persons and bank accounts boxes are null-checked here and in their show
        // methods; addresses, specs, hours and contacts are used without a check.
        if (targetsList != null) {
            targetsList.titleHeader.addColumn(R.string.Type, false, 0, 0, 0);
            targetsList.titleHeader.addColumn(R.string.Target, false, 0, 140, 1);
            targetsList.titleHeader.addColumn(R.string.Frequency, true, 100, 0, 0);
        }

        addressesList.titleHeader.addColumn(R.string.Type, false, 0, 0, 0);
        addressesList.titleHeader.addColumn(R.string.Address, false, 0, 140, 1);
        addressesList.titleHeader.addColumn(R.string.Coordinates, true, 160, 50, 1);

        specsList.titleHeader.addColumn(R.string.Name, false, 0, 0, 0);

        if (personsList != null) {
            personsList.titleHeader.addColumn(R.string.Fullname, false, 0, 0, 0);
            personsList.titleHeader.addColumn(R.string.JobPosition, false, 0, 210, 1);
            personsList.titleHeader.addColumn(R.string.Spec, false, 0, 360, 2);
        }

        hoursList.titleHeader.addColumn(R.string.Day, false, 0, 0, 0);
        // This header text is composed from two strings instead of coming from one resource, e.g.
        // the From and To labels joined by " - ".
        hoursList.titleHeader.addTextColumn(String.format("%s - %s", getString(R.string.From), getString(R.string.To)), false, 0, 140, 1);

        contactValuesList.titleHeader.addColumn(R.string.Type, false, 0, 0, 0);
        contactValuesList.titleHeader.addColumn(R.string.ContactValue, false, 0, 140, 1);

        if (bankAccountsList != null) {
            bankAccountsList.titleHeader.addColumn(R.string.Type, false, 0, 0, 0);
            bankAccountsList.titleHeader.addColumn(R.string.Iban, false, 0, 140, 1);
            bankAccountsList.titleHeader.addColumn(R.string.Bank, false, 0, 380, 2);
        }

        // Module checks run here so the buttons are enabled or disabled before any register is
        // loaded.
        updateButtonStates();

        // Content stays hidden until the register is loaded.
        if (mode != 1) {
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the content visible even when register is null, so a failed or missing load still
     * shows the empty form.
     */
    public void showRegister() {
        if (register != null) {
            nameField.setText(register.label);
            typeButton.setText(register.remark);

            icoField.setText(register.description);
            dicField.setText(register.email);

            // Only the first payment is shown in the chain button; with no payments, the button
            // text is cleared with null.
            if (register.payments.size() > 0) {
                Payment chain = register.payments.get(0);
                chainButton.setText(chain.reference);
            } else {
                chainButton.setText(null);
            }

            // Each show method clears its box first, so calling showRegister again replaces the
            // rows instead of adding to them.
            showTargets();
            showAddresses();
            showSpecs();
            showPersons();
            showHours();
            showContactValues();
            showBankAccounts();
        }
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Sidebar kind 1 with a filter of key 6. The pick comes back through onPayloadAdded as
     * payload type 1.
     */
    public void openPharmacyRight() {
        // The fully qualified model Booking is used here because the records Booking, imported
        // above, is a different class.
        sk.alsato.tanzanit.model.Booking selection = new sk.alsato.tanzanit.model.Booking();
        selection.kind = 1;
        selection.titleRes = R.string.Right_TitlePharmacies;
        FilterTemplate template = new FilterTemplate();
        template.key = 6;
        selection.owner = template;

        // Both sidebars are opened the same way with first argument 1; they differ only in the
        // Booking's kind, title and filter owner.
        setupRightSidebar(1, selection, this);
    }

    /**
     * Sidebar kind 2 without a filter; it answers with payload type 2.
     */
    public void openRegisterRight() {
        sk.alsato.tanzanit.model.Booking selection = new sk.alsato.tanzanit.model.Booking();
        selection.kind = 2;
        selection.titleRes = R.string.Right_TitleRegisters;

        setupRightSidebar(1, selection, this);
    }

    public void loadRegister() {
        RegisterDao regDao = new RegisterDao();
        // rowCount is set to 1 before findById; the result is used without a null check.
        regDao.rowCount = 1;
        register = regDao.findById(registerId);

        if (register.bookings != null && register.bookings.size() > 0) {
            // Each person's subline is built before showPersons creates its cells.
            for (Visit per : register.bookings) {
                per.person.buildSubline();
            }
        }

        if (register.audit != null && register.audit.size() > 0) {
            // The hours are sorted with ItemComparator here so that showHours adds them in that
            // order.
            Collections.sort(register.audit, new ItemComparator());
        }

        showRegister();
    }

    public void showTargets() {
        if (targetsList != null) {
            targetsList.dataContainer.removeAllViews();

            // One RegTargetCell per entry of register.mode, keyed in the box by the entry's
            // sequence.
            for (InvoiceDraft target : register.mode) {
                RegTargetCell cell = new RegTargetCell(getContext());
                cell.setOnClickListener(this);
                cell.bind(target, this);

                targetsList.addRow(cell, target.sequence);
            }
        }
    }

    public void showAddresses() {
        addressesList.dataContainer.removeAllViews();

        for (Booking address : register.addresses) {
            AddressCell cell = new AddressCell(getContext());
            cell.setOnClickListener(this);
            // The edit flag is written into each address record before binding, so the cell sees
            // the current mode; with mode 3 it is false.
            address.active = isEditMode();
            cell.bind(address, this);

            addressesList.addRow(cell, address.code);
        }
    }

    public void showSpecs() {
        specsList.dataContainer.removeAllViews();

        for (Task spec : register.guests) {
            RegSpecCell cell = new RegSpecCell(getContext());
            cell.setOnClickListener(this);
            // As with addresses, done carries the edit flag into the cell rather than any stored
            // state.
            spec.done = isEditMode();
            cell.bind(spec, this);

            specsList.addRow(cell, spec.typeCode);
        }
    }

    public void showPersons() {
        if (personsList != null) {
            personsList.dataContainer.removeAllViews();

            // This loop variable named register hides the field inside the loop; each row is keyed
            // by the person's id.
            for (Visit register : register.bookings) {
                PersonRegisterCell cell = new PersonRegisterCell(getContext());
                cell.setOnClickListener(this);
                cell.bind(register, this);

                personsList.addRow(cell, register.person.personId);
            }
        }
    }

    public void showHours() {
        hoursList.dataContainer.removeAllViews();

        // The rows follow the order that loadRegister sorted them into, and each row is keyed by
        // its hour value.
        for (Reminder hour : register.audit) {
            HourCellView cell = new HourCellView(getContext());
            cell.setOnClickListener(this);
            hour.enabled = isEditMode();
            cell.bind(hour, this);

            hoursList.addRow(cell, hour.hour);
        }
    }

    public void showContactValues() {
        contactValuesList.dataContainer.removeAllViews();

        for (Refund item : register.registry) {
            RegContactCellView cell = new RegContactCellView(getContext());
            cell.setOnClickListener(this);
            // approved is overwritten with the edit flag before binding, the same way as the other
            // editable lists.
            item.approved = isEditMode();
            cell.bind(item, this);

            contactValuesList.addRow(cell, item.amount);
        }
    }

    public void showBankAccounts() {
        if (bankAccountsList != null) {
            bankAccountsList.dataContainer.removeAllViews();

            // Each bank account cell is keyed by its invoice code, and no edit flag is set on it.
            for (Invoice item : register.invoices) {
                BankAccountCell cell = new BankAccountCell(getContext());
                cell.setOnClickListener(this);
                cell.bind(item, this);

                bankAccountsList.addRow(cell, item.code);
            }
        }
    }

    /**
     * Each button is enabled only when AppPrefs.hasModule reports its code: 12 for orders, 16
     * for sales, 14 for plan.
     */
    public void updateButtonStates() {
        if (buttonBar != null) {
            ordersButton.setEnabled(AppPrefs.hasModule(12));
            salesButton.setEnabled(AppPrefs.hasModule(16));
            planButton.setEnabled(AppPrefs.hasModule(14));
        }
    }

    /**
     * Reloading just reads the record again by the current registerId and redraws everything.
     */
    public void reload() {
        loadRegister();
    }

    @Override
    public void onResume() {
        super.onResume();

        // initialized guards the load so that later resumes, e.g. returning from a launched page,
        // do not reload the register.
        if (!initialized) {
            initialized = true;

            // Without a register id from the arguments or saved state, nothing is loaded and the
            // content stays hidden.
            if (mode == 3 && registerId != 0) {
                loadRegister();
            }
        }
    }

    private void setRegisterId(int registerId) {
        this.registerId = registerId;
        reload();
    }

    public void openPersonScreen(int personId) {
        // The person id goes in the arguments under PRM_PERSON_ID, and FragmentNavigator shows the
        // new fragment.
        Fragment fragment = new PersonFragment();
        Bundle args = new Bundle();
        args.putInt("PRM_PERSON_ID", personId);
        fragment.setArguments(args);

        FragmentNavigator.showFragment(getAppCompatActivity(), fragment, null);
    }

    /**
     * addressId comes from the map button's tag, and ids of zero or below are ignored.
     */
    public void openMap(int addressId) {
        if (addressId > 0 && register.addresses.size() > 0) {
            Booking address = null;
            // Matches on the address code, the same key the address rows were added with; an id
            // that matches no address returns without action.
            for (Booking item : register.addresses) {
                if (item.code == addressId) {
                    address = item;
                    break;
                }
            }
            if (address == null) return;

            Document contract = address.contract;
            // Check if coordinates are valid.
            if (LocationFilter.isValidCoordinate(contract.amount, contract.tax)) {
                Document shop = register.contract;
                String title = register.label;

                // The subtitle joins the register contract's number and issuer, formats it as an
                // address line with the city, and the combined title reads "label, address".
                String description = String.format("%s %s", shop.number, shop.issuer);
                String cname = TextUtil.formatAddressLine(description, null, register.contract.city, null);

                Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
                intent.putExtra("PAGE_KEY", 30007);
                intent.putExtra("PRM_LATITUDE", address.contract.amount);
                intent.putExtra("PRM_LONGITUDE", address.contract.tax);
                intent.putExtra("PRM_TITLE", title);
                intent.putExtra("PRM_SUBTITLE", cname);
                intent.putExtra("PRM_TITLENAME",
                        String.format("%s, %s", title, cname));

                // The map page is started with request code 10000, which onActivityResult does not
                // handle.
                startActivityForResult(intent, 10000);
            }
        }
    }

    @Override
    public void onPayloadAdded(RightFragment parent, Payload payload) {
        if (payload != null) {
            // Both sidebars answer with a Registration payload, and its stage is taken as the new
            // register id.
            if (payload.type == 2 ||
                payload.type == 1) {
                // The value is cast without a check, so only Registration payloads may carry type
                // 1 or 2.
                registerId = ((Registration) payload.value).stage;
                loadRegister();
            }
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment parent, Payload payload) {
    }

    @Override
    public boolean onItemClick(int id, Object item) {
        // Every known id returns true even when its action is skipped for a missing register, so
        // the click counts as handled; unknown ids return false.
        switch (id) {
            case R.id.register_btnPlan:
                if (registerId != 0) {
                    Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
                    intent.putExtra("PAGE_KEY", 30008);
                    // Plan, orders and add order pass controller type 3, sales passes 2 and
                    // profile passes 1, each with its own PAGE_KEY.
                    intent.putExtra("PRM_CONTROLLER_TYPE", 3);
                    intent.putExtra("PRM_REGISTER_ID", registerId);

                    // These pages start from the activity, not from this fragment, so their
                    // results go to the activity's onActivityResult.
                    getAppCompatActivity().startActivityForResult(intent, 30008);
                }
                return true;
            case R.id.register_btnSales:
                // Sales also needs the loaded register and its contract, because the title and the
                // address id come from them.
                if (registerId != 0 && register != null && register.contract != null) {
                    Document contract = register.contract;
                    String title = String.format("%s, %s", register.label, TextUtil.formatAddress(contract.number, null, contract.city, null));
                    Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
                    intent.putExtra("PAGE_KEY", 30015);
                    intent.putExtra("PRM_CONTROLLER_TYPE", 2);
                    intent.putExtra("PRM_REGISTER_ID", registerId);
                    // The address id sent here is the contract's kind field.
                    intent.putExtra("PRM_ADDRESS_ID", register.contract.kind);
                    intent.putExtra("PRM_TITLE", title);

                    getAppCompatActivity().startActivityForResult(intent, 30015);
                }
                return true;
            case R.id.register_btnOrders:
                if (registerId != 0) {
                    Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
                    intent.putExtra("PAGE_KEY", 30011);
                    intent.putExtra("PRM_REGISTER_ID", registerId);
                    intent.putExtra("PRM_CONTROLLER_TYPE", 3);

                    getAppCompatActivity().startActivityForResult(intent, 30011);
                }
                return true;
            case R.id.register_btnRegister:
                openRegisterRight();
                return true;
            case R.id.register_btnPharmacy:
                openPharmacyRight();
                return true;
            case R.id.register_btnAdd: {
                // The add page is opened with no register id, unlike the change button, which
                // opens the same page with one.
                Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
                intent.putExtra("PAGE_KEY", 30016);

                // Started from the fragment with code 30016, so the id that comes back is handled
                // in onActivityResult.
                startActivityForResult(intent, 30016);
                return true;
            }
            case R.id.register_btnProfile:
                if (registerId != 0) {
                    int pageId = 30013;
                    Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
                    intent.putExtra("PAGE_KEY", pageId);
                    intent.putExtra("PRM_CONTROLLER_TYPE", 1);
                    intent.putExtra("PRM_REGISTER_ID", registerId);
                    // Falls back to the generic Profile string as the title when the register has
                    // not been loaded yet.
                    intent.putExtra("PRM_TITLE", (register != null ? register.label : getString(R.string.Profile)));

                    getAppCompatActivity().startActivityForResult(intent, pageId);
                }
                return true;
            case R.id.register_boxRegister: {
                // The tag of the clicked view holds the id of the box button.
                int buttonId = (Integer) ((View) item).getTag();
                Intent intent;
                // Compared in order against the change, add-person and add-order buttons; a tag
                // matching none still returns true.
                if (buttonId == changeButton.getId()) {
                    if (registerId != 0) {
                        intent = new Intent(getAppCompatActivity(), PageActivity.class);
                        intent.putExtra("PAGE_KEY", 30016);
                        intent.putExtra("PRM_REGISTER_ID", registerId);

                        startActivityForResult(intent, 30016);
                    }
                    return true;
                }
                if (buttonId == addPersonButton.getId()) {
                    if (registerId != 0) {
                        intent = new Intent(getAppCompatActivity(), PageActivity.class);
                        intent.putExtra("PAGE_KEY", 30017);
                        intent.putExtra("PRM_REGISTER_ID", registerId);

                        startActivityForResult(intent, 30017);
                    }
                    return true;
                }
                if (buttonId == addOrderButton.getId()) {
                    if (registerId != 0) {
                        intent = new Intent(getAppCompatActivity(), PageActivity.class);
                        intent.putExtra("PAGE_KEY", 30010);
                        intent.putExtra("PRM_REGISTER_ID", registerId);
                        intent.putExtra("PRM_CONTROLLER_TYPE", 3);

                        startActivityForResult(intent, 30010);
                    }
                    return true;
                }

                return true;
            }
            case R.id.person_register_cell_btnPerson:
                // The person cell's button tag holds the person id.
                openPersonScreen((Integer) ((View) item).getTag());
                return true;
            case R.id.reg_address_cell_btnMap:
                // The map button's tag holds the address code that openMap searches for.
                openMap((Integer) ((View) item).getTag());
                return true;
        }

        return false;
    }
}
