/*
 * Edits one address in a dialog form and writes it either to a Booking through a
 * RegisterEditFragment or to an Address through a PersonEditFragment. onActivityCreated binds and
 * configures the views. The first onResume sets each picker tag to 0, then fills the form when the
 * record already has an id. Type, country, district, city and zip come from lists in the right
 * sidebar; onPayloadAdded stores the chosen id in the button tag and clears the levels below. save
 * checks the form, creates a document for new records, copies the fields back and closes the
 * dialog.
 */
package sk.alsato.tanzanit.controller.person;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.f.base.Item;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.records.Address;
import sk.alsato.tanzanit.records.Booking;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

public class RegAddressFragment extends BaseFragment implements RightFragmentListener {
    //************************************************** Variable

    public RegisterEditFragment addressStore;
    /**
     * Same role as addressStore for the Address path, used only when addressDraft is set.
     */
    public PersonEditFragment draftStore;
    /**
     * fillFields and save check addressEntity first, so when both records are set the Address is
     * ignored; with neither set, save only closes the dialog.
     */
    Booking addressEntity;
    Address addressDraft;

    private LinearLayout addressLayout;
    private ViewBox1 addressBox;
    private ViewButtonBox1 typeButton;
    private ViewFieldBox1 streetField;
    private ViewFieldBox1 streetNumberField;
    private ViewButtonBox1 countryButton;
    private ViewButtonBox1 districtButton;
    private ViewButtonBox1 cityButton;
    private ViewButtonBox1 zipButton;
    private ViewFieldBox1 noteField;

    private Button cancelButton;
    private Button saveButton;

    //************************************************** Getters/Setters
    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    //************************************************** Private methods
    private void clearCity() {
        // Tag 0 is the unset value that save flags as an error.
        cityButton.setTag(0);
        cityButton.setText("");

        clearZip();
    }

    /**
     * Resets run down the chain: clearDistrict calls clearCity, which calls clearZip, so every
     * lower choice ends with tag 0 and empty text.
     */
    private void clearDistrict() {
        districtButton.setTag(0);
        districtButton.setText("");

        clearCity();
    }

    private void clearZip() {
        zipButton.setTag(0);
        zipButton.setText("");
    }

    //************************************************** Public methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews(getView());
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg_address, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // initialized comes from BaseFragment; the block runs only on the first resume, so later
        // resumes keep the choices made since then.
        if (!this.initialized) {
            this.initialized = true;

            // save casts each tag to int, so every picker gets 0 before any fill or pick can set a
            // real id.
            typeButton.setTag(0);
            countryButton.setTag(0);
            districtButton.setTag(0);
            cityButton.setTag(0);
            zipButton.setTag(0);

            // A record whose code or sequence is still 0 is new, so the form stays empty; a
            // Booking with code 5 is filled, one with code 0 is not.
            if (addressEntity != null) {
                if (addressEntity.code == 0)
                    return;
            } else if(addressDraft == null || addressDraft.sequence == 0)
                return;

            fillFields();
        }
    }

    @Override
    public boolean onItemClick(int id, Object item) {
        // Routes taps by the id of the view that reported them; returns true when handled and
        // false for any other id.
        switch (id) {
            case R.id.reg_address_btnType:
                openTypePicker();
                break;

            case R.id.reg_address_btnZip:
                openZipPicker();
                break;

            case R.id.reg_address_btnCountry:
                openCountryPicker();
                break;

            case R.id.reg_address_btnDistrict:
                openDistrictPicker();
                break;

            case R.id.reg_address_btnCity:
                openCityPicker();
                break;

            case R.id.reg_address_boxAddress:
                // The box reports its own id and passes the tapped button, whose int tag is
                // compared with the ids of the save and cancel buttons.
                int itemId = (int) ((View) item).getTag();
                if (itemId == saveButton.getId()) {
                    save();
                } else if (itemId == cancelButton.getId()) {
                    // Cancel closes the dialog without touching the record.
                    KeyboardUtil.hideKeyboardFragment(this);
                    FragmentNavigator.hideDialog(getAppCompatActivity());
                }

                break;

            default:
                return false;
        }

        return true;
    }

    public void fillFields() {
        // Reverses the mapping in save: country, district, city and zip ids sit in year, month,
        // quantity and status, their names in comment, reference, city and street, and the street
        // and house number in number and issuer.
        if (addressEntity != null) {
            typeButton.setTag(addressEntity.count);
            typeButton.setText(addressEntity.note);

            streetField.setText(addressEntity.contract.number);
            streetNumberField.setText(addressEntity.contract.issuer);

            countryButton.setTag(addressEntity.contract.year);
            countryButton.setText(addressEntity.contract.comment);
            districtButton.setTag(addressEntity.contract.month);
            districtButton.setText(addressEntity.contract.reference);
            // A level is enabled only when the level above has an id, so with country id 0 the
            // district button is disabled; city and zip follow district and city the same way.
            districtButton.setEnable(((addressEntity.contract.year) > 0));

            cityButton.setTag(addressEntity.contract.quantity);
            cityButton.setText(addressEntity.contract.city);
            cityButton.setEnable(((addressEntity.contract.month) > 0));

            zipButton.setTag(addressEntity.contract.status);
            zipButton.setText(addressEntity.contract.street);
            zipButton.setEnable(((addressEntity.contract.quantity) > 0));

            noteField.setText(addressEntity.title);
        } else if (addressDraft != null){
            typeButton.setTag(addressDraft.typeCode);
            typeButton.setText(addressDraft.zip);

            streetField.setText(addressDraft.document.number);
            streetNumberField.setText(addressDraft.document.issuer);

            countryButton.setTag(addressDraft.document.year);
            countryButton.setText(addressDraft.document.comment);
            districtButton.setTag(addressDraft.document.month);
            districtButton.setText(addressDraft.document.reference);
            districtButton.setEnable(((addressDraft.document.year) > 0));

            cityButton.setTag(addressDraft.document.quantity);
            cityButton.setText(addressDraft.document.city);
            cityButton.setEnable(((addressDraft.document.month) > 0));

            zipButton.setTag(addressDraft.document.status);
            zipButton.setText(addressDraft.document.street);
            zipButton.setEnable(((addressDraft.document.quantity) > 0));

            noteField.setText(addressDraft.street);
        }
    }

    public void setupViews() {
        // The keyboard action on the street field moves on to the next field instead of finishing.
        streetField.textField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // The save and cancel buttons belong to the box, so bindViews must run first; onItemClick
        // compares tap tags with their ids.
        cancelButton = addressBox.negativeButton;
        saveButton = addressBox.positiveButton;

        ViewGroup.LayoutParams cm = addressLayout.getLayoutParams();
        // The form width is 60 percent of the shorter screen side, truncated to int, so a
        // smallerScreenSide of 1081 gives 648.
        cm.width = (int) ((double) AppPrefs.smallerScreenSide * 0.60);

        addressBox.styleButton(cancelButton, 12);
        addressBox.styleButton(saveButton, 8);

        SettingsHelper.limitLength(noteField.textField, 1002, "Note");
        SettingsHelper.limitLength(streetField.textField, 1024, "Street");
        SettingsHelper.limitLength(streetNumberField.textField, 1024, "StreetNumber");

        // The fragment itself listens, and onItemClick handles each of these view ids.
        typeButton.setOnClickListener(this);
        countryButton.setOnClickListener(this);
        districtButton.setOnClickListener(this);
        cityButton.setOnClickListener(this);
        zipButton.setOnClickListener(this);
        addressBox.setOnClickListener(this);
    }

    /**
     * Must run before setupViews and any other use of the view fields; onActivityCreated calls the
     * two in that order.
     */
    public void bindViews(View v) {
        addressLayout = v.findViewById(R.id.reg_address_vAddress);
        addressBox = v.findViewById(R.id.reg_address_boxAddress);

        typeButton = v.findViewById(R.id.reg_address_btnType);
        streetField = v.findViewById(R.id.reg_address_txStreet);
        streetNumberField = v.findViewById(R.id.reg_address_txStreetNumber);
        countryButton = v.findViewById(R.id.reg_address_btnCountry);
        districtButton = v.findViewById(R.id.reg_address_btnDistrict);
        cityButton = v.findViewById(R.id.reg_address_btnCity);
        zipButton = v.findViewById(R.id.reg_address_btnZip);
        noteField = v.findViewById(R.id.reg_address_txNote);
    }

    public void save() {
        KeyboardUtil.hideKeyboardFragment(this);

        View focusedView = null;

        // Both text fields drop any earlier error color first; the picker buttons lose theirs when
        // their picker is opened.
        ViewStyler.applyColors(streetNumberField.textField, true, Gravity.NO_GRAVITY, R.color.TRANSPARENT_COLOR);
        ViewStyler.applyColors(streetField.textField, true, Gravity.NO_GRAVITY, R.color.TRANSPARENT_COLOR);

        // Fields are checked from the bottom up, so the topmost invalid one is remembered last
        if ((int) zipButton.getTag() == 0) {
            ViewStyler.applyColors(zipButton.textView, false, Gravity.NO_GRAVITY, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusedView = zipButton.textView;
        }

        if ((int) cityButton.getTag() == 0) {
            ViewStyler.applyColors(cityButton.textView, false, Gravity.NO_GRAVITY, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusedView = cityButton.textView;
        }

        if ((int) districtButton.getTag() == 0) {
            ViewStyler.applyColors(districtButton.textView, false, Gravity.NO_GRAVITY, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusedView = districtButton.textView;
        }

        if ((int) countryButton.getTag() == 0) {
            ViewStyler.applyColors(countryButton.textView, false, Gravity.NO_GRAVITY, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusedView = countryButton.textView;
        }

        if (TextUtil.isEmpty(streetNumberField.getText().trim())) {
            ViewStyler.applyColors(streetNumberField.textField, false, Gravity.NO_GRAVITY, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusedView = streetNumberField.textField;
        }

        if (TextUtil.isEmpty(streetField.getText().trim())) {
            ViewStyler.applyColors(streetField.textField, false, Gravity.NO_GRAVITY, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusedView = streetField.textField;
        }

        if ((int) typeButton.getTag() == 0) {
            ViewStyler.applyColors(typeButton.textView, false, Gravity.NO_GRAVITY, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusedView = typeButton.textView;
        }

        // Any invalid field leaves the dialog open with its error color shown and nothing saved.
        if (focusedView != null)
            return;

        if (addressEntity != null) {
            // A new record, one without a document, or one whose document version is not 3 gets a
            // fresh document. Its kind comes from the store and is copied into code, so onResume
            // will treat the record as existing: nextAddressId returning 7 gives contract.kind 7
            // and code 7.
            if (addressEntity.code == 0 || addressEntity.contract == null || addressEntity.contract.version != 3) {
                addressEntity.contract = new Document();
                addressEntity.contract.kind = addressStore.nextAddressId();
                addressEntity.contract.version = 3;
                addressEntity.code = addressEntity.contract.kind;
            }

            // Each picker's id goes into a numeric field and its shown name into a text field
            // beside it, the reverse of fillFields.
            addressEntity.count = (int) typeButton.getTag();
            addressEntity.note = typeButton.getText();
            addressEntity.title = noteField.getText().trim();

            addressEntity.contract.year = (int) countryButton.getTag();
            addressEntity.contract.comment = countryButton.getText();
            addressEntity.contract.month = (int) districtButton.getTag();
            addressEntity.contract.reference = districtButton.getText();
            addressEntity.contract.quantity = (int) cityButton.getTag();
            addressEntity.contract.city = cityButton.getText();
            addressEntity.contract.status = (int) zipButton.getTag();
            addressEntity.contract.street = zipButton.getText();
            addressEntity.contract.number = streetField.getText().trim();
            addressEntity.contract.issuer = streetNumberField.getText().trim();

            // The edited object itself is passed to the store.
            addressStore.addAddress(addressEntity);
        } else if (addressDraft != null) {
            // Same rule as the Booking path, with sequence in place of code and the id taken from
            // draftStore.
            if (addressDraft.sequence == 0 || addressDraft.document == null || addressDraft.document.version != 3) {
                addressDraft.document = new Document();
                addressDraft.document.kind = draftStore.nextAddressId();
                addressDraft.document.version = 3;
                addressDraft.sequence = addressDraft.document.kind;
            }

            addressDraft.typeCode = (int) typeButton.getTag();
            addressDraft.zip = typeButton.getText();
            addressDraft.street = noteField.getText().trim();

            addressDraft.document.year = (int) countryButton.getTag();
            addressDraft.document.comment = countryButton.getText();
            addressDraft.document.month = (int) districtButton.getTag();
            addressDraft.document.reference = districtButton.getText();
            addressDraft.document.quantity = (int) cityButton.getTag();
            addressDraft.document.city = cityButton.getText();
            addressDraft.document.status = (int) zipButton.getTag();
            addressDraft.document.street = zipButton.getText();
            addressDraft.document.number = streetField.getText().trim();
            addressDraft.document.issuer = streetNumberField.getText().trim();

            draftStore.addAddress(addressDraft);
        }

        // The dialog closes after a successful save, or at once when neither record is set.
        FragmentNavigator.hideDialog(getAppCompatActivity());
    }

    private void openTypePicker() {
        // Opening a picker clears any error color that save set on its button.
        ViewStyler.applyColors(typeButton.textView, false, Gravity.NO_GRAVITY, R.color.TRANSPARENT_COLOR);

        sk.alsato.tanzanit.model.Booking payload = new sk.alsato.tanzanit.model.Booking();
        // The kind comes back as the payload type and tells onPayloadAdded which picker
        // answered. classifierType selects the list that is shown.
        payload.kind = 1;
        payload.titleRes = R.string.Right_TitleAddressTypes;
        payload.classifierType = 16;
        setupRightSidebar(17, payload, this);
    }

    private void openCountryPicker() {
        ViewStyler.applyColors(countryButton.textView, false, Gravity.NO_GRAVITY, R.color.TRANSPARENT_COLOR);

        sk.alsato.tanzanit.model.Booking payload = new sk.alsato.tanzanit.model.Booking();
        payload.kind = 2;
        payload.titleRes = R.string.Right_TitleCountries;
        payload.classifierType = 1;
        setupRightSidebar(17, payload, this);
    }

    private void openDistrictPicker() {
        ViewStyler.applyColors(districtButton.textView, false, Gravity.NO_GRAVITY, R.color.TRANSPARENT_COLOR);

        sk.alsato.tanzanit.model.Booking payload = new sk.alsato.tanzanit.model.Booking();
        payload.kind = 3;
        payload.titleRes = R.string.Right_TitleDistricts;
        payload.classifierType = 3;
        setupRightSidebar(17, payload, this);
    }

    private void openCityPicker() {
        ViewStyler.applyColors(cityButton.textView, false, Gravity.NO_GRAVITY, R.color.TRANSPARENT_COLOR);

        sk.alsato.tanzanit.model.Booking payload = new sk.alsato.tanzanit.model.Booking();
        payload.kind = 4;
        payload.titleRes = R.string.Right_TitleCities;
        payload.classifierType = 4;
        // The city list is narrowed to the chosen district: the extra carries the query and a
        // filter on its id, so district 42 gives a.RefId = 42, and an unset district gives a.RefId
        // = 0.
        Item description = new ClassifierExtra();
        description.title = "SELECT a.* FROM cl_City a";
        description.subtitle = String.format("a.RefId = %s", (int) districtButton.getTag());
        payload.owner = description;
        setupRightSidebar(17, payload, this);
    }

    private void openZipPicker() {
        ViewStyler.applyColors(zipButton.textView, false, Gravity.NO_GRAVITY, R.color.TRANSPARENT_COLOR);

        sk.alsato.tanzanit.model.Booking payload = new sk.alsato.tanzanit.model.Booking();
        payload.kind = 5;
        payload.titleRes = R.string.Right_TitleZips;
        payload.classifierType = 5;
        Item description = new ClassifierExtra();
        description.title = "SELECT a.* FROM cl_Zip a";
        // Zips are narrowed to the chosen city in the same way.
        description.subtitle = String.format("a.RefId = %s", (int) cityButton.getTag());
        payload.owner = description;
        setupRightSidebar(17, payload, this);
    }

    //************************************************** RightFragmentListener methods
    @Override
    public void onPayloadAdded(RightFragment source, Payload payload) {
        // A null payload or an unknown type leaves the form unchanged; the type matches the kind
        // set by the picker that was opened.
        if (payload != null) {
            switch (payload.type) {
                case 1:
                    Classifier address = (Classifier) payload.value;
                    // The tag holds the classifier id that save and fillFields read, and the text
                    // holds its name.
                    typeButton.setTag(address.id);
                    typeButton.setText(address.name);
                    break;

                case 2:
                    Classifier country = (Classifier) payload.value;
                    countryButton.setTag(country.id);
                    countryButton.setText(country.name);
                    // Picking a country enables districts and clears district, city and zip
                    // through the clear chain. A new country therefore leaves all three at tag 0,
                    // and save rejects the form until they are chosen again.
                    districtButton.setEnable(true);
                    clearDistrict();
                    break;

                case 3:
                    Classifier district = (Classifier) payload.value;
                    districtButton.setTag(district.id);
                    districtButton.setText(district.name);
                    // A district pick enables cities and resets city and zip.
                    cityButton.setEnable(true);
                    clearCity();
                    break;

                case 4:
                    Classifier city = (Classifier) payload.value;
                    cityButton.setTag(city.id);
                    cityButton.setText(city.name);
                    // A city pick enables zips and resets only the zip.
                    zipButton.setEnable(true);
                    clearZip();
                    break;

                case 5:
                    Classifier zip = (Classifier) payload.value;
                    zipButton.setTag(zip.id);
                    zipButton.setText(zip.name);
                    break;
            }
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {
    }
}
