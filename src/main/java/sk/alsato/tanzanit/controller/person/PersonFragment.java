/*
 * Shows one person's details in a scrolling page of field boxes, list boxes and a registers view,
 * using the Person that PersonRepository returns for personId. onCreate takes personId from the
 * arguments and sets mode 3; onActivityCreated restores personId from saved state, binds the views
 * and wires listeners and column headers; the first onResume loads the person and binds every box.
 * Clicks arrive in onItemClick and open a sidebar picker, a PageActivity page or a
 * RegisterFragment. Picks come back through onPayloadAdded and page results through
 * onActivityResult, and both end in a reload or in registers being added.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import d.a.a.location.LocationFilter;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao2.PersonRepository;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.invoice.Invoice;
import sk.alsato.tanzanit.records.Address;
import sk.alsato.tanzanit.records.Booking2;
import sk.alsato.tanzanit.records.Customer;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.ItemList;
import sk.alsato.tanzanit.records.Payment2;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.Position;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.Trip;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewListBox1;
import sk.alsato.tanzanit.view.register.ViewPersonRegisters;

public class PersonFragment extends BaseFragment implements RightFragmentListener {

  /**
   * Zero means no person is chosen: onResume skips loading, the profile and change buttons do
   * nothing, and bindRegisters hides the registers view.
   */
  public int personId;
  public Person person;
  /**
   * onCreate always sets 3; isEditMode treats only 1 and 2 as editing, and configureBoxes leaves
   * the content visible only for 1.
   */
  public int mode;

  /**
   * Hidden by configureBoxes unless mode is 1, and shown again by bindPerson after a load.
   */
  private ScrollView contentView;

  public ViewMenuBar menuBar;

  public LinearLayout buttonBar;
  public Button personButton;
  public Button profileButton;

  public Button addButton;

  public ViewBox1 personBox;
  public Button changeButton;
  public ViewButtonBox1 typeBox;
  public ViewFieldBox1 firstNameBox;
  public ViewFieldBox1 lastNameBox;
  public ViewFieldBox1 middleNameBox;
  public ViewFieldBox1 maidenNameBox;
  public ViewButtonBox1 titleBeforeBox;
  public ViewButtonBox1 titleAfterBox;
  public ViewButtonBox1 genderBox;
  public ViewButtonBox1 maritalStatusBox;

  public ViewListBox1 targetsList;
  public ViewListBox1 contactsList;
  public ViewListBox1 addressesList;
  public ViewListBox1 specsList;
  public ViewListBox1 contactValuesList;
  public ViewListBox1 bankAccountsList;
  /**
   * Private, unlike the other boxes, and possibly absent from the layout, so bindRegisters checks
   * it for null.
   */
  private ViewPersonRegisters personRegisters;

  @Override
  public String getTitle() { return AppPrefs.getStringRes(R.string.Person_Title); }

  /**
   * Builds one Registration per register already shown, with stage copied from count, so the
   * sidebar can mark them as selected. Kind 7 must match the case 7 branch in
   * onPayloadAdded.
   */
  public void openRegisterSelector() {
    ItemList items = new ItemList();
    // With no registers shown, items stays empty and the sidebar opens with nothing marked.
    for(Customer reg: personRegisters.registers) {
      Registration registration = new Registration();
      registration.stage = reg.count;
      items.add(registration);
    }

    Booking fd = new Booking();
    fd.titleRes = R.string.Right_TitleRegisters;
    fd.kind = 7;
    fd.selectable = true;
    fd.category = items;
    FilterTemplate ft = new FilterTemplate();
    ft.key = 6;
    fd.owner = ft;

    setupRightSidebar(1, fd, this);
  }

  private boolean isEditMode() {
    // Each list binder copies this value into a flag on every model item before binding its cell,
    // so mode must be set before a load; with the mode 3 that onCreate sets, it yields false.
    return mode == 1 || mode == 2;
  }

  /**
   * Must run after bindViews, since it dereferences the boxes; setupListeners calls it last for
   * that reason.
   */
  public void configureBoxes() {
    // The change button is taken from personBox and kept, because onItemClick matches the clicked
    // view's tag against its id.
    personBox.setupButton(changeButton = personBox.button, R.string.Change);
    // The targets and bank-account boxes may be missing from the layout, so only they are
    // null-checked; the other four lists must exist.
    if (targetsList != null) {
      targetsList.titleHeader.addColumn(R.string.Type, false, 0, 0, 0);
      targetsList.titleHeader.addColumn(R.string.Target, false, 0, 140, 1);
      targetsList.titleHeader.addColumn(R.string.Frequency, true, 100, 0, 0);
    }
    contactsList.titleHeader.addColumn(R.string.Type, false, 0, 0, 0);
    contactsList.titleHeader.addColumn(R.string.JobPosition, false, 0, 140, 1);
    contactsList.titleHeader.addColumn(R.string.WorkPlace, false, 0, 280, 2);
    contactsList.titleHeader.addColumn(R.string.Address, false, 0, 420, 3);
    addressesList.titleHeader.addColumn(R.string.Type, false, 0, 0, 0);
    addressesList.titleHeader.addColumn(R.string.Address, false, 0, 140, 1);
    addressesList.titleHeader.addColumn(R.string.Coordinates, true, 160, 50, 1);
    specsList.titleHeader.addColumn(R.string.Name, false, 0, 0, 0);
    contactValuesList.titleHeader.addColumn(R.string.Type, false, 0, 0, 0);
    contactValuesList.titleHeader.addColumn(R.string.ContactValue, false, 0, 140, 1);
    if (bankAccountsList != null) {
      bankAccountsList.titleHeader.addColumn(R.string.Type, false, 0, 0, 0);
      bankAccountsList.titleHeader.addColumn(R.string.Iban, false, 0, 140, 1);
      bankAccountsList.titleHeader.addColumn(R.string.Bank, false, 0, 380, 2);
    }

    // With mode 3 and personId 0 nothing calls loadPerson, so the content stays invisible until a
    // person is picked.
    if (mode != 1) contentView.setVisibility(View.INVISIBLE);
  }

  /**
   * A null person, when findById finds nothing, skips every field and list but still shows the
   * content, so the boxes keep whatever text they had before.
   */
  public void bindPerson() {
    if (person != null) {
      typeBox.setText(person.typeName);
      firstNameBox.setText(person.firstName);
      lastNameBox.setText(person.lastName);
      middleNameBox.setText(person.middleName);
      maidenNameBox.setText(person.maidenName);
      titleBeforeBox.setText(person.titleBeforeName);
      titleAfterBox.setText(person.titleAfterName);
      genderBox.setText(person.genderName);
      maritalStatusBox.setText(person.maritalStatusName);

      // The list binders read the person's collections without null checks, which is why they run
      // only inside the person check.
      bindTargets();
      bindContacts();
      bindAddresses();
      bindSpecs();
      bindContactValues();
      bindBankAccounts();

      bindRegisters();
    }

    contentView.setVisibility(View.VISIBLE);
  }

  public void bindRegisters() {
    if (personRegisters != null) {
      // A person that is not yet chosen has no registers, so the view is hidden rather than
      // filled.
      if (personId != 0) {
        // The controller is assigned before setupList so the registers view already holds this
        // fragment when the list is built.
        personRegisters.controller = this;
        personRegisters.setupList(personId);
      } else {
        personRegisters.setVisibility(View.GONE);
      }
    }
  }

  public void setupListeners() {
    menuBar.setActivity(getAppCompatActivity());

    // The three top buttons are wired only when the button bar exists; the buttons themselves are
    // not null-checked.
    if (buttonBar != null) {
      // onItemClick switches on these same view ids.
      personButton.setOnClickListener(this);
      profileButton.setOnClickListener(this);
      addButton.setOnClickListener(this);
    }

    personBox.setOnClickListener(this);
    configureBoxes();
  }

  /**
   * Views missing from the inflated layout come back as null, which the optional-box checks
   * elsewhere rely on.
   */
  public void bindViews(View view) {
    contentView = view.findViewById(R.id.person_vContentView);
    menuBar = view.findViewById(R.id.person_vMenuBar);
    buttonBar = view.findViewById(R.id.person_vButtonBar);
    personButton = view.findViewById(R.id.person_btnPerson);
    profileButton = view.findViewById(R.id.person_btnProfile);

    addButton = view.findViewById(R.id.person_btnAdd);

    personBox = view.findViewById(R.id.person_boxPerson);
    typeBox = view.findViewById(R.id.person_btnType);
    firstNameBox = view.findViewById(R.id.person_txNone);
    firstNameBox = view.findViewById(R.id.person_txFirstName);
    lastNameBox = view.findViewById(R.id.person_txLastName);
    middleNameBox = view.findViewById(R.id.person_txMiddleName);
    maidenNameBox = view.findViewById(R.id.person_txMaidenName);
    titleBeforeBox = view.findViewById(R.id.person_btnTitleBefore);
    titleAfterBox = view.findViewById(R.id.person_btnTitleAfter);
    genderBox = view.findViewById(R.id.person_btnGender);
    maritalStatusBox = view.findViewById(R.id.person_btnMaritalStatus);

    targetsList = view.findViewById(R.id.person_boxTargets);
    contactsList = view.findViewById(R.id.person_boxContacts);
    addressesList = view.findViewById(R.id.person_boxAddresses);
    specsList = view.findViewById(R.id.person_boxSpecs);
    contactValuesList = view.findViewById(R.id.person_boxContactValues);
    bankAccountsList = view.findViewById(R.id.person_boxBankAccounts);
    personRegisters = view.findViewById(R.id.person_vPersonRegisters);
  }

  /**
   * A new repository is built on each call and the lookup runs on the calling thread, so the
   * result is bound immediately; it may be null.
   */
  public void loadPerson() {
    PersonRepository repository = new PersonRepository();
    repository.rowCount = 1;
    person = repository.findById(personId);
    bindPerson();
  }

  /**
   * Re-reads the person from the repository instead of reusing the cached object, so edits saved
   * by other pages show up.
   */
  public void refresh() {
    loadPerson();
  }

  public void bindAddresses() {
    // Clearing the container first keeps repeated loads from stacking duplicate rows; the same
    // pattern holds in every bind method below.
    addressesList.dataContainer.removeAllViews();
    for (Address address : person.addresses) {
      AddressCell cell = new AddressCell(getContext());
      cell.setOnClickListener(this);
      // Sets a flag on the model object itself, so it stays set on that address after binding.
      address.primary = isEditMode();
      cell.bind(address, this);
      addressesList.addRow(cell, address.sequence);
    }
  }

  public void bindBankAccounts() {
    if (bankAccountsList != null) {
      bankAccountsList.dataContainer.removeAllViews();
      // Rows are keyed by the Trip's code, where the other lists use sequence or day.
      for(Trip bankAccount : person.bankAccount) {
        BankAccountCell cell = new BankAccountCell(getContext());
        cell.setOnClickListener(this);
        cell.bind(bankAccount, this);
        bankAccountsList.addRow(cell, bankAccount.code);
      }
    }
  }

  public void bindContacts() {
    contactsList.dataContainer.removeAllViews();
    for(Booking2 contact: person.contact) {
      ContactCellView cell = new ContactCellView(getContext());
      cell.setOnClickListener(this);
      // Writes the edit-mode flag into the contact model before the cell reads it.
      contact.paid = isEditMode();
      cell.bindContact(contact, this);
      contactsList.addRow(cell,contact.day);
    }
  }

  public void bindContactValues() {
    contactValuesList.dataContainer.removeAllViews();
    for(Payment2 contactValue: person.country) {
      RegContactCellView cell = new RegContactCellView(getContext());
      cell.setOnClickListener(this);
      // The edit-mode flag is stored in the cancelled field of each contact value.
      contactValue.cancelled = isEditMode();
      cell.bind(contactValue, this);
      contactValuesList.addRow(cell, contactValue.day);
    }
  }

  public void bindSpecs() {
    specsList.dataContainer.removeAllViews();
    for(Position spec: person.positions) {
      RegSpecCell cell = new RegSpecCell(getContext());
      cell.setOnClickListener(this);
      spec.primary = isEditMode();
      cell.bind(spec, this);
      specsList.addRow(cell, spec.code);
    }
  }

  public void bindTargets() {
    if (targetsList != null) {
      targetsList.dataContainer.removeAllViews();
      for (Invoice target : person.signature) {
        RegTargetCell cell = new RegTargetCell(getContext());
        cell.setOnClickListener(this);
        cell.bind(target, this);
        targetsList.addRow(cell, target.sequence);
      }
    }
  }

  @Override
  public void onPayloadRemoved(RightFragment fragment, Payload payload) {
  }

  @Override
  public void onPayloadAdded(RightFragment fragment, Payload payload) {
    // A null payload and any type other than 1 or 7 are ignored.
    if (payload != null) {
      int kind = payload.type;
      switch (kind) {
        case 1: {
          // For type 1 the value must be a Person, or the cast throws; its id replaces personId
          // and the whole page reloads.
          personId = ((Person) payload.value).personId;
          loadPerson();
          break;
        }
        case 7: {
          personRegisters.addRegisters(payload.value);
          break;
        }
      }
    }
  }

  /**
   * Kind 1 here lines up with the case 1 branch in onPayloadAdded, which loads the chosen person.
   */
  public void openPersonPicker() {
    Booking d = new Booking();
    d.kind = 1;
    d.titleRes = R.string.Right_TitlePersons;

    setupRightSidebar(3, d, this);
  }

  /**
   * The argument comes from a map button's tag and is compared with the kind of each contact's
   * customer contract; zero or negative does nothing. Example: contracts of kinds 2, 5, 5 and an
   * argument of 5 pick the second contact only, and if its coordinates are invalid no map opens
   * even though the third might be valid.
   */
  public void openMap(int contactKindId) {
    if (contactKindId > 0) {
      if (person.contact.size() > 0) {
        for (Booking2 contact : person.contact) {
          Document contractAddress = contact.customer.contract;
          if (contractAddress.kind == contactKindId) {
            // The contract's amount is used as latitude and its tax as longitude, both here and in
            // the extras below.
            if (LocationFilter.isValidCoordinate(contractAddress.amount, contractAddress.tax)) {
              String title = contact.customer.label;
              // Number and issuer are joined with a space to form the street part, then combined
              // with the contract's city.
              String subtitle = TextUtil.formatAddressLine(String.format("%s %s", contact.customer.contract.number, contact.customer.contract.issuer), null,
                contractAddress.city, null);
              Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
              intent.putExtra("PAGE_KEY", 30007);
              intent.putExtra("PRM_LATITUDE", contractAddress.amount);
              intent.putExtra("PRM_LONGITUDE", contractAddress.tax);
              intent.putExtra("PRM_TITLE", title);
              intent.putExtra("PRM_SUBTITLE", subtitle);
              intent.putExtra("PRM_TITLENAME", String.format("%s, %s", title, subtitle));
              // onActivityResult acts only on request 30017, so nothing here uses the result of
              // this request.
              startActivityForResult(intent, 10000);
            }
            // only the first matching contact is considered
            break;
          }
        }
      }
    }
  }

  /**
   * The argument is an address sequence taken from a cell button's tag; values of zero or below
   * are ignored, and only the first address with that sequence is tried.
   */
  public void openAddressMap(int sequence) {
    if (sequence > 0) {
      if (person.addresses.size() > 0) {
        for (Address address : person.addresses) {
          if (address.sequence == sequence) {
            Document contractAddress = address.document;
            if (LocationFilter.isValidCoordinate(contractAddress.amount, contractAddress.tax)) {
              // Title and subtitle come from the person's name and the person's own document, not
              // from the matched address; only the coordinates come from the address.
              String   title  = TextUtil.joinWithSpace(person.firstName, person.middleName, person.lastName);
              String subtitle = TextUtil.formatAddressLine(String.format("%s %s", person.document.number, person.document.issuer), null, person.document.city, null);
              Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
              intent.putExtra("PAGE_KEY", 30007);
              intent.putExtra("PRM_LATITUDE", address.document.amount);
              intent.putExtra("PRM_LONGITUDE", address.document.tax);
              intent.putExtra("PRM_TITLE", title);
              intent.putExtra("PRM_SUBTITLE", subtitle);
              intent.putExtra("PRM_TITLENAME", String.format("%s, %s", title, subtitle));
              startActivityForResult(intent, 10000);
            }
            // only the first matching address is considered
            break;
          }
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request 30017 is started both by the add button and by the change button, so either can swap
    // in a new person id.
    if (requestCode == 30017) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          if (data.hasExtra("PRM_PERSON_ID")) {
            // A result lacking the extra is skipped by the hasExtra check; the default of 0 is
            // never used.
            personId = data.getIntExtra("PRM_PERSON_ID", 0);
            setPersonId(personId);
          }
        }
      }
    }
  }

  /**
   * Stores the id and reloads at once, so the page always matches the new person.
   */
  private void setPersonId(int personId) {
    this.personId = personId;
    refresh();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_person, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // onCreate has already read personId from the arguments, so a saved value overrides it after
    // recreation.
    if (savedInstanceState != null) {
      personId = savedInstanceState.getInt("PRM_PERSON_ID", 0);
    }

    // getView is non-null here because onCreateView has already returned the inflated layout.
    bindViews(getView());
    setupListeners();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the id is saved; the Person object is reloaded from the repository on the next first
    // resume.
    outState.putInt("PRM_PERSON_ID", personId);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      personId = args.getInt("PRM_PERSON_ID", 0);
    }

    // Every new instance starts in mode 3, the non-editing mode that onResume loads for.
    mode = 3;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The initialized flag makes the load happen on the first resume only, so returning to this
    // screen does not reload; later reloads come from picks and page results.
    if (!initialized) {
      initialized = true;
      if (mode == 3) {
        if (personId != 0) {
          loadPerson();
        }
      }
    }
  }

  public void  openRegister(int registerId) {
    Fragment fragment = new RegisterFragment();
    Bundle args = new Bundle();
    args.putInt("PRM_REGISTER_ID", registerId);
    fragment.setArguments(args);
    FragmentNavigator.showFragment(getAppCompatActivity(), fragment, null);
  }

  /**
   * Returns true when the id is handled and false otherwise; every tag read here is cast to
   * Integer, so those views must carry Integer tags.
   */
  @Override
  public boolean onItemClick(int id, Object item) {
    switch (id) {
      case R.id.person_btnAdd: {
        {
          // Started with no person id, so the page opens empty; its result is handled in
          // onActivityResult.
          Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
          intent.putExtra("PAGE_KEY", 30017);
          startActivityForResult(intent, 30017);
        } break;
      }
      case R.id.person_btnPerson: {
        openPersonPicker();
      } break;
      case R.id.person_btnProfile: {
        if (personId != 0) {
          Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
          intent.putExtra("PAGE_KEY", 30013);
          intent.putExtra("PRM_PERSON_ID", personId);

          String title = getString(R.string.Profile);
          if (person != null) {
            title = TextUtil.joinWithSpace(person.firstName, person.middleName, person.lastName);
          }
          intent.putExtra("PRM_TITLE", title);
          intent.putExtra("PRM_CONTROLLER_TYPE", 2);
          // This starts the page from the activity rather than the fragment, so the 30013 result
          // goes to the activity and never reaches this fragment's onActivityResult.
          getAppCompatActivity().startActivityForResult(intent, 30013);
        }
      } break;
      case R.id.person_boxPerson: {
        // The person box reports clicks for more than one child; only the one tagged with the
        // change button's id opens the edit page, and only for a chosen person.
        int tag = (Integer) ((View) item).getTag();
        if (tag == changeButton.getId()) {
          if (personId != 0) {
            Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
            intent.putExtra("PAGE_KEY", 30017);
            intent.putExtra("PRM_PERSON_ID", personId);
            startActivityForResult(intent, 30017);
          }
        }
      } break;
      case R.id.person_contact_cell_btnMap: {
        int contactId = (Integer) ((View) item).getTag();
        openMap(contactId);
      } break;
      case R.id.person_contact_cell_btnRegister: {
        // The tag holds the register id passed to RegisterFragment as PRM_REGISTER_ID.
        int rowid = (Integer) ((View) item).getTag();
        openRegister(rowid);
      } break;
      case R.id.reg_address_cell_btnMap: {
        int sequence = (Integer) ((View) item).getTag();
        openAddressMap(sequence);
      } break;
      default:
        return false;
    }
    return true;
  }
}
