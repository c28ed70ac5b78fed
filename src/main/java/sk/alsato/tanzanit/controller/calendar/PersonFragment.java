/*
 * A dialog fragment that edits one EventPerson's first name, last name, titles and person type for
 * a parent CalEventFragment. onCreateView inflates the layout, onActivityCreated finds and wires
 * the views, and the first onResume fills them from person. The picker buttons open a right
 * sidebar with a Booking, and the chosen classifier comes back through onPayloadAdded into the
 * button's text and Integer tag. OK validates the fields, creates a person when none was given,
 * copies the fields, passes the person to parentFragment.updatePerson and closes the dialog.
 * person, parentFragment and calendarId must be set before the fragment is shown.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.calendar.EventPerson;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.FragmentNavigator;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;

public class PersonFragment extends BaseFragment implements RightFragmentListener {

    private LinearLayout personPanel;
    private ViewBox1 personBox;
    private ViewButtonBox1 titleBeforeButton;
    private ViewFieldBox1 firstNameField;
    private ViewFieldBox1 lastNameField;
    private ViewButtonBox1 titleAfterButton;
    private ViewButtonBox1 personTypeButton;
    private Button okButton;
    private Button cancelButton;

    /**
     * A null value means a new person, which savePerson creates on save.
     */
    public EventPerson person;
    public CalEventFragment parentFragment;
    /**
     * Used only as eventId for a new person.
     */
    int calendarId;

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    /**
     * The button tags hold classifier ids that savePerson unboxes later. For a new person they are
     * set to 0, because getTag would otherwise return null and the unboxing would throw
     * NullPointerException.
     */
    public void showPerson() {
        if (person != null) {
            firstNameField.setText(person.firstName);
            lastNameField.setText(person.lastName);
            titleBeforeButton.setTag(person.titleBeforeId);
            titleBeforeButton.setText(person.titleBefore);
            titleAfterButton.setTag(person.titleAfterId);
            titleAfterButton.setText(person.titleAfter);
            personTypeButton.setTag(person.typeId);
            personTypeButton.setText(person.typeName);
        } else {
            personTypeButton.setTag(0);
            titleAfterButton.setTag(0);
            titleBeforeButton.setTag(0);
        }
    }

    public void setupViews() {
        firstNameField.textField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // The box's first and second buttons act as cancel and OK, and onItemClick compares their
        // ids.
        cancelButton = personBox.firstButton;
        okButton = personBox.secondButton;

        ViewGroup.LayoutParams params = personPanel.getLayoutParams();
        // The panel is 60 percent of the smaller screen side wide, so a smaller side of 1080 gives
        // 648.
        params.width = (int) (0.6 * AppPrefs.smallerScreenSide);

        personBox.setButtonType(cancelButton, 12);
        personBox.setButtonType(okButton, 8);

        // Clicks on these views arrive in onItemClick, which switches on the view ids.
        titleBeforeButton.setOnClickListener(this);
        titleAfterButton.setOnClickListener(this);
        personTypeButton.setOnClickListener(this);

        personBox.setOnClickListener(this);
    }

    public void findViews(View root) {
        personPanel = (LinearLayout) root.findViewById(R.id.cal_person_vPerson);
        personBox = (ViewBox1) root.findViewById(R.id.cal_person_boxPerson);
        titleBeforeButton = (ViewButtonBox1) root.findViewById(R.id.cal_person_btnTitleBefore);
        firstNameField = (ViewFieldBox1) root.findViewById(R.id.cal_person_txFirstName);
        lastNameField = (ViewFieldBox1) root.findViewById(R.id.cal_person_txLastName);
        titleAfterButton = (ViewButtonBox1) root.findViewById(R.id.cal_person_btnTitleAfter);
        personTypeButton = (ViewButtonBox1) root.findViewById(R.id.cal_person_btnType);
    }

    /**
     * Type, last name and first name are each checked. Every failing field gets the error
     * background, and if any field fails nothing is saved. For example, an empty first name
     * together with type tag 0 colours both the type label and the first name field, then returns.
     */
    public void savePerson() {
        KeyboardUtil.hideKeyboardFragment(this);

        TextView viewWithError = null;

        // The tag is unboxed here, so it must already hold an Integer from showPerson or
        // onPayloadAdded.
        int type = (int) personTypeButton.getTag();
        if (type == 0) {
            ViewStyler.applyColors(personTypeButton.label, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            viewWithError = personTypeButton.label;
        }
        if (TextUtil.isEmpty(lastNameField.getText().trim())) {
            ViewStyler.applyColors(lastNameField.textField, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            viewWithError = lastNameField.textField;
        }
        if (TextUtil.isEmpty(firstNameField.getText().trim())) {
            ViewStyler.applyColors(firstNameField.textField, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            viewWithError = firstNameField.textField;
        }
        if (viewWithError != null) {
            return;
        }

        // A new person gets the current person count as its id, so with three persons listed the
        // new id is 3.
        if (person == null) {
            person = new EventPerson();
            person.eventId = calendarId;
            person.id = parentFragment.countPersons();
        }
        person.firstName = firstNameField.getText().trim();
        person.lastName = lastNameField.getText().trim();
        // Titles are copied for any tag, so a tag of 0 clears them. The type is copied only when
        // a positive id is picked, and a tag of 0 leaves the person's previous type in place.
        if ((Integer) titleBeforeButton.getTag() >= 0) {
            person.titleBeforeId = (Integer) titleBeforeButton.getTag();
            person.titleBefore = titleBeforeButton.getText();
        }
        if ((Integer) titleAfterButton.getTag() >= 0) {
            person.titleAfterId = (Integer) titleAfterButton.getTag();
            person.titleAfter = titleAfterButton.getText();
        }
        if ((Integer) personTypeButton.getTag() > 0) {
            person.typeId = (Integer) personTypeButton.getTag();
            person.typeName = personTypeButton.getText();
        }

        // The parent receives the person before the dialog closes.
        parentFragment.updatePerson(person);

        FragmentNavigator.hideDialog(this.getAppCompatActivity());
    }

    private void pickTitleBefore() {
        // The label's background is reset to transparent before the picker opens.
        ViewStyler.applyColors(titleBeforeButton.label, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        // The request code routes the result back in onPayloadAdded: 1 is title before, 2 is title
        // after, 3 is person type.
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitleBefore;
        // Titles can be emptied: a picked classifier with id 0 or less clears the button in
        // onPayloadAdded.
        booking.noneText = AppPrefs.getStringRes(R.string.TitleNone);
        booking.classifierType = 13;
        setupRightSidebar(17, booking, this);
    }

    private void pickTitleAfter() {
        ViewStyler.applyColors(titleAfterButton.label, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        booking.kind = 2;
        booking.titleRes = R.string.Right_TitleAfter;
        booking.noneText = AppPrefs.getStringRes(R.string.TitleNone);
        booking.classifierType = 13;
        setupRightSidebar(17, booking, this);
    }

    private void pickPersonType() {
        // This clears the error colour that a failed savePerson puts on the type label.
        ViewStyler.applyColors(personTypeButton.label, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        booking.kind = 3;
        booking.titleRes = R.string.Right_TitlePersonTypes;
        // The type picker has no none text, and onPayloadAdded copies its id without checking it.
        booking.classifierType = 12;
        setupRightSidebar(17, booking, this);
    }

    // *** BaseFragment overrides ***

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The views are looked up here because getView returns the layout inflated in
        // onCreateView.
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cal_person, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The initialized guard lets showPerson run only once, so a later onResume does not reload
        // the person over picks made since.
        if (!initialized) {
            initialized = true;
            showPerson();
        }
    }

    @Override
    public boolean onItemClick(int pos, Object item) {
        switch (pos) {
            case R.id.cal_person_btnTitleBefore:
                pickTitleBefore();
                break;
            case R.id.cal_person_btnTitleAfter:
                pickTitleAfter();
                break;
            case R.id.cal_person_btnType:
                pickPersonType();
                break;
            case R.id.cal_person_boxPerson:
                // item is the clicked box button, and its tag holds an Integer id that is compared
                // with the OK and cancel ids.
                int id = (int) ((View) item).getTag();
                if (id == okButton.getId()) {
                    savePerson();
                } else if (id == cancelButton.getId()) {
                    KeyboardUtil.hideKeyboardFragment(this);
                    FragmentNavigator.hideDialog(this.getAppCompatActivity());
                }
                break;
            default:
                // Returning false marks clicks from any other view as not handled.
                return false;
        }
        return true;
    }

    // *** RightFragmentListener implementation ***

    @Override
    public void onPayloadAdded(RightFragment rightFragment, Payload payload) {
        if (payload != null) {
            switch (payload.type) {
                case 1:
                    Classifier titleBefore = (Classifier) payload.value;
                    // An id of 0 or less is the none entry, so it empties the text and stores 0.
                    if (titleBefore.id > 0) {
                        titleBeforeButton.setText(titleBefore.name);
                        titleBeforeButton.setTag(titleBefore.id);
                    } else {
                        titleBeforeButton.setText(null);
                        titleBeforeButton.setTag(0);
                    }
                    break;
                case 2:
                    Classifier titleAfter = (Classifier) payload.value;
                    if (titleAfter.id > 0) {
                        titleAfterButton.setText(titleAfter.name);
                        titleAfterButton.setTag(titleAfter.id);
                    } else {
                        titleAfterButton.setText(null);
                        titleAfterButton.setTag(0);
                    }
                    break;
                case 3:
                    Classifier personType = (Classifier) payload.value;
                    // The type is stored even when its id is 0, and a tag of 0 makes savePerson
                    // mark the type as missing.
                    personTypeButton.setText(personType.name);
                    personTypeButton.setTag(personType.id);
                    break;
            }
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment rightFragment, Payload payload) {
    }
}
