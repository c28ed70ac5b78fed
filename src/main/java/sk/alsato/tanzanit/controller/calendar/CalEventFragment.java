/*
 * Edits one calendar event: it loads a stored event or builds a new one, fills the form, and lets
 * the user pick type, state, dates, address parts, registers, persons and users through a right
 * sidebar before validating and saving. onResume runs loadEventData once; that sets up the views,
 * reads calendar and user rows, then loads or creates the event and calls applyEventData to fill
 * every view. Sidebar picks return through onPayloadAdded, whose payload types 1 to 13 match the
 * kind values the select methods put on each Booking. Button clicks, dialog answers and the call
 * screen's result all arrive in onItemClick. The shared event object holds the form state, and
 * saveToDatabase writes it, splitting a span over several days into one record per day inside one
 * transaction.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.call.CallCellView;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.event.store.CallCache;
import sk.alsato.tanzanit.event.store.CalendarDao;
import sk.alsato.tanzanit.event.store.EventDao;
import sk.alsato.tanzanit.event.store.UserDao;
import sk.alsato.tanzanit.call.CallDao;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.f.base.Item;
import sk.alsato.tanzanit.f.base.BaseList;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model.calendar.CalendarEventList;
import sk.alsato.tanzanit.model.calendar.EventDetail;
import sk.alsato.tanzanit.model.calendar.EventDetailList;
import sk.alsato.tanzanit.model.calendar.EventAlarm;
import sk.alsato.tanzanit.model.calendar.EventLink;
import sk.alsato.tanzanit.model.calendar.EventLinkCollection;
import sk.alsato.tanzanit.model.calendar.EventPerson;
import sk.alsato.tanzanit.model.calendar.EventPersonList;
import sk.alsato.tanzanit.model.calendar.Milestone;
import sk.alsato.tanzanit.model.calendar.Occurrence;
import sk.alsato.tanzanit.model.calendar.Task;
import sk.alsato.tanzanit.model.calendar.ItemTypeG;
import sk.alsato.tanzanit.model.calendar.Trip;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallTypeB;
import sk.alsato.tanzanit.model2.CallList;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.model2.CallTypeC;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.ItemList;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.PersonList;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.IdGenerator;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox2;
import sk.alsato.tanzanit.view.common.ViewListBox1;

/**
 * Also serves as the base of CalEventFragment1 and CalEventFragment2, which setupViews tells apart
 * with instanceof. Their layouts may lack the address boxes or list boxes, so findViewById leaves
 * those fields null, and most code checks them before use.
 */
public class CalEventFragment extends BaseFragment implements RightFragmentListener {

    protected ViewFieldBox1 noneFieldBox;
    private ViewBox1 eventBox;
    private ViewFieldBox1 streetFieldBox;
    private ViewFieldBox1 streetNumberBox;
    private ViewFieldBox2 cityFieldBox;
    private ViewFieldBox2 zipFieldBox;
    private ViewFieldBox2 countryFieldBox;
    private ViewButtonBox1 timeFromBox;
    private ViewButtonBox1 typeBox;
    private ViewButtonBox1 timeToBox;
    private ViewButtonBox1 stateBox;
    private ViewListBox1 registersList;
    private ViewListBox1 personsList;
    private ViewFieldBox1 nameFieldBox;
    private ViewFieldBox2 noteFieldBox;
    private Button registersButton;
    private Button personsButton;
    private Button personsAddButton;

    /**
     * Up to 5 calls, filled by loadRecentCalls and drawn by refreshRecentCalls; it must be loaded
     * before it is drawn, because refreshRecentCalls iterates it directly.
     */
    CallList callList;
    /**
     * Up to 5 related events, filled by loadRecentEvents and drawn by refreshRecentEvents in the
     * same load-then-draw order.
     */
    CalendarEventList recentEvents;
    /**
     * Built once in onResume together with itemAdapter; the adapter's click handler is the only
     * path here from it to callEvent.
     */
    private ListItemList listItems;
    private ItemAdapter itemAdapter;
    private ViewListBox1 usersList;
    private Button usersButton;
    private Button addressButton;

    /**
     * The event being edited and the single source of form state. It is null until loadEventData
     * has run with calendar data present, and almost every method reads it.
     */
    CalendarEvent event;

    /**
     * Comes from the fragment arguments or the saved state. 0 marks a new event: saveToDatabase
     * inserts instead of updating, and updateTypeAndState may copy the type name into the name
     * field.
     */
    int eventId;
    /**
     * Only used as the type of a new event created in loadEventData.
     */
    int typeId;
    /**
     * Id of the event handed to CallGeneralActivity. onItemClick case 30006 re-reads the event
     * from the database only when this equals event.id.
     */
    int registerEventId;

    private ViewListBox1 lastCallsList;
    private ViewListBox1 lastEventsList;
    private ScrollView scrollView;
    private ViewMenuBar menuBar;
    private Button callButton;
    private Button saveButton;
    private Button deleteButton;
    /**
     * Set in loadCalendarData from the trip row and used as hour offsets in the multi-day save.
     * minZip is the start hour for every day after the first, and maxZip is the end hour for every
     * day before the last.
     */
    int minZip;
    int maxZip;
    /**
     * Read from SettingsHelper.getMinValue() in loadEventData and passed to
     * CalendarEvent.isAllowed when loadRecentCalls flags each call.
     */
    int calendarTimeZone;

    /**
     * First row from CalendarDao. When it is null, loadEventData never creates the event and
     * disables saving and deleting.
     */
    Trip trip;
    /**
     * The UserDao row for the current user. Its dueDate is the limit that validateInput,
     * updateSaveState and loadRecentCalls compare dates against; when task is null, those checks
     * are skipped or get null.
     */
    Task task;

    /**
     * Every sidebar picker goes through here, so none opens while isEditable is false. This
     * fragment is passed as the listener, so the pick returns through onPayloadAdded.
     */
    private void showRightFragment(int resultCode, Booking booking) {
        if (!isEditable()) {
            return;
        }
        setupRightSidebar(resultCode, booking, this);
    }

    /**
     * Checks each rule in turn and paints every failing field with the error background. A later
     * failure overwrites focusView, so the last failing field in this order is the one scrolled
     * to. Returns true only when no rule failed.
     */
    private boolean validateInput() {
        TextView focusView = null;
        if (event.state == 0) {
            ViewStyler.applyColors(stateBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusView = stateBox.textView;
        }

        // Both date boxes are reset first so a colour from an earlier attempt does not remain once
        // the dates are fixed. The state and type boxes are reset in selectState and selectType
        // instead.
        ViewStyler.applyColors(timeFromBox.textView, false, 0, R.color.TRANSPARENT_COLOR);
        ViewStyler.applyColors(timeToBox.textView, false, 0, R.color.TRANSPARENT_COLOR);

        if (event.timeTo == null) {
            ViewStyler.applyColors(timeToBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusView = timeToBox.textView;
        }

        // A start day that DateUtils.compareDays puts at or before the task's due day fails.
        // Without a task row, only a missing start date fails, through the else branch.
        if (event.date != null && task != null && DateUtils.compareDays(event.date, task.dueDate) <= 0) {
            ViewStyler.applyColors(timeFromBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusView = timeFromBox.textView;
        } else if (event.date == null) {
            ViewStyler.applyColors(timeFromBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusView = timeFromBox.textView;
        }

        // The start must be strictly earlier than the end. Equal instants fail as well, for
        // example 10:00 to 10:00.
        if (event.date != null && event.timeTo != null) {
            if (event.date.getTime() >= event.timeTo.getTime()) {
                ViewStyler.applyColors(timeFromBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
                ViewStyler.applyColors(timeToBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
                focusView = timeToBox.textView;
            }
        }

        // Events of type 1 or 2 must begin and end on the same day by DateUtils.compareDays. For
        // example, 23:00 to 01:00 the next day fails here even though it passed the order check
        // above.
        if (event.type == 1 || event.type == 2) {
            if (event.date != null && event.timeTo != null && DateUtils.compareDays(event.date, event.timeTo) != 0) {
                ViewStyler.applyColors(timeFromBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
                ViewStyler.applyColors(timeToBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
                focusView = timeToBox.textView;
            }
        }

        // Type 2 also rejects a start or end for which compareDays against the current date is
        // positive. Each box is checked and coloured separately.
        if (event.type == 2) {
            if (event.date != null && DateUtils.compareDays(event.date, new Date()) > 0) {
                ViewStyler.applyColors(timeFromBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
                focusView = timeFromBox.textView;
            }
            if (event.timeTo != null && DateUtils.compareDays(event.timeTo, new Date()) > 0) {
                ViewStyler.applyColors(timeToBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
                focusView = timeToBox.textView;
            }
        }

        // Type 0 means no type has been picked yet. New events get typeId, which is 0 when the
        // arguments carried none.
        if (event.type == 0) {
            ViewStyler.applyColors(typeBox.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusView = typeBox.textView;
        }

        // Trimming first means a name of spaces only counts as empty.
        if (TextUtil.isEmpty(nameFieldBox.getText().trim())) {
            ViewStyler.applyColors(nameFieldBox.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusView = nameFieldBox.editText;
        }

        // Stop saving
        if (focusView != null) {
            // Only the last failing field recorded in focusView is scrolled into view; the others
            // are still coloured.
            ViewUtils.scrollToBottom(scrollView, focusView);
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.CalEvent_TitleEvent);
    }

    /**
     * Looks up the cached occurrence whose eventId matches. Only when one is found does it
     * remember that occurrence's id in registerEventId and start CallGeneralActivity with request
     * code 30006, which onItemClick handles. With no cached occurrence, nothing happens.
     */
    public void callEvent(int eventId) {
        Milestone call = new Milestone();
        call.eventId = eventId;
        Occurrence data = new CallCache().findFirst(call);
        if (data != null) {
            registerEventId = data.id;
            Intent intent = new Intent(getAppCompatActivity(), CallGeneralActivity.class);
            intent.putExtra("PRM_EVENT_ID", data.id);
            getAppCompatActivity().startActivityForResult(intent, 30006);
        }
    }

    /**
     * Index 0 opens an empty PersonFragment for a new person. Any other value is looked up with
     * findByEventId. The fragment gets this as its parent, and the locale is set again after the
     * dialog is shown.
     */
    public void openPerson(int listIndex) {
        KeyboardUtil.hideKeyboardFragment(this);
        KeyboardUtil.hideKeyboardActivity(getAppCompatActivity());

        PersonFragment fragment = new PersonFragment();
        fragment.person = listIndex != 0 ? event.persons.findByEventId(listIndex) : null;
        fragment.parentFragment = this;
        FragmentNavigator.showDialog(getAppCompatActivity(), fragment, false);
        LocaleUtil.setLocale(fragment.getContext(), AppPrefs.language);
    }

    /**
     * Clears the error colour, then asks the sidebar for classifier type 4. The pick comes back as
     * payload type 4, which stores only the city name.
     */
    public void selectCity() {
        ViewStyler.applyColors(cityFieldBox.editText, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        booking.kind = 4;
        booking.titleRes = R.string.Right_TitleCities;
        booking.classifierType = 4;

        showRightFragment(17, booking);
    }

    /**
     * Unlike the other classifier pickers, this one sends no classifierType. It passes a
     * ClassifierExtra whose title carries the SQL text from ZipCodeDao(5).selectSql(). The pick
     * returns as payload type 5.
     */
    public void selectZip() {
        ViewStyler.applyColors(zipFieldBox.editText, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        booking.kind = 5;
        booking.titleRes = R.string.Right_TitleZips;
        ZipCodeDao dao = new ZipCodeDao(5);
        Item sorter = new ClassifierExtra();
        sorter.title = dao.selectSql();
        booking.owner = sorter;

        showRightFragment(17, booking);
    }

    /**
     * Each call row is tagged with call.id, and this fragment receives its clicks. The call button
     * on a row reaches onItemClick as call_cell1_btnCall.
     */
    public void addCallView(Call call) {
        CallCellView item = new CallCellView(getContext());
        item.setOnClickListener(this);
        item.bind(call, this);
        lastCallsList.addRow(item, call.id);
    }

    /**
     * Rows are tagged with the event id. The parameter hides the event field inside this method.
     */
    public void addRecentEventView(CalendarEvent event) {
        CalEventCell item = new CalEventCell(getContext());
        item.setOnClickListener(this);
        item.bind(event, this);
        lastEventsList.addRow(item, event.id);
    }

    /**
     * The new person gets the next local id from the persons list, and that id is also the row tag
     * used by removePerson and updatePerson. Both the person and the plain name fields receive the
     * same names, and gender and maritalStatus come from titleBeforeId and titleAfterId.
     */
    public void addPersonFromResult(Person result) {
        EventPerson person = new EventPerson();
        person.id = this.event.persons.findNextId();
        person.eventId = eventId;
        person.personId = result.personId;
        person.typeId = result.typeId;
        person.personFirstName = person.firstName = result.firstName;
        person.personLastName = person.lastName = result.lastName;
        person.gender = result.titleBeforeId;
        person.maritalStatus = result.titleAfterId;
        person.document = result.document;
        // The model list is updated before the row is added, so a later refreshPersonList rebuilds
        // the same rows.
        this.event.persons.add(person);
        addPersonView(person);
    }

    public void addPersonView(EventPerson person) {
        PersonCell item = new PersonCell(getContext());
        item.setOnClickListener(this);
        item.bind(person, this);
        personsList.addRow(item, person.id);
    }

    /**
     * Maps Registration.stage to registerId, label to name and contract to category. A register
     * already in the list is added again, because no duplicate check is made here.
     */
    public void addRegisterFromResult(Registration result) {
        EventLink register = new EventLink();
        register.eventId = eventId;
        register.registerId = result.stage;
        register.name = result.label;
        register.category = result.contract;
        // eventId is the fragment's id, which is 0 for a new event. The links are then rewritten
        // with the real id in the multi-day branch of saveToDatabase.
        event.registers.add(register);
        addRegisterView(register);
    }

    public void addRegisterView(EventLink register) {
        RegisterCell item = new RegisterCell(getContext());
        item.setOnClickListener(this);
        item.bind(register, this);
        // The row tag is registerId, so removeRegister finds the row by that value.
        registersList.addRow(item, register.registerId);
    }

    public void addUserFromResult(Classifier result) {
        EventDetail user = new EventDetail();
        user.eventId = eventId;
        user.userId = result.id;
        // The name is split on single spaces. The first token goes to userLastName, the second to
        // userFirstName, and the rest are dropped. For example, "A B C" gives userLastName "A" and
        // userFirstName "B". An empty name leaves userLastName empty and userFirstName unset.
        String value[] = result.name.split(" ");
        if (value.length >= 2) {
            user.userFirstName = value[1];
        }
        if (value.length >= 1) {
            user.userLastName = value[0];
        }
        // The row is tagged with userId, which removeUser later looks up together with eventId.
        event.users.add(user);
        addUserView(user);
    }

    public void addUserView(EventDetail user) {
        UserCell item = new UserCell(getContext());
        item.setOnClickListener(this);
        item.bind(user, this);
        usersList.addRow(item, user.userId);
    }

    /**
     * Only events of type 1 or 2 can open the call screen directly. The event's own id is stored
     * in registerEventId so the 30006 result reloads this event.
     */
    public void callSelected() {
        if (event != null) {
            if (event.type == 1 || event.type == 2) {
                registerEventId = event.id;
                Intent intent = new Intent(getAppCompatActivity(), CallGeneralActivity.class);
                intent.putExtra("PRM_EVENT_ID", event.id);
                getAppCompatActivity().startActivityForResult(intent, 30006);
            }
        }
    }

    /**
     * A linked register takes precedence over a linked person. The register case sends kind 11
     * with a FilterTemplate under result code 24, and the person case sends kind 12 with a
     * SearchFilter under code 25. With neither linked, nothing opens. The chosen Document arrives
     * as payload type 11 or 12.
     */
    public void openAddress() {
        KeyboardUtil.hideKeyboardFragment(this);

        Booking booking = new Booking();
        booking.titleRes = R.string.Right_TitleAddresses;
        int resultCode;

        int errandId = event.getRegisterId();
        int personId = event.getPersonId();
        if (errandId != 0) {
            booking.kind = 11;
            FilterTemplate contract = new FilterTemplate();
            contract.kind = errandId;
            booking.owner = contract;

            resultCode = 24;
        } else if (personId != 0) {
            booking.kind = 12;
            sk.alsato.tanzanit.records.SearchFilter group = new sk.alsato.tanzanit.records.SearchFilter();
            group.type = personId;
            booking.owner = group;

            resultCode = 25;
        } else {
            return;
        }

        showRightFragment(resultCode, booking);
    }

    public void selectCountry() {
        ViewStyler.applyColors(countryFieldBox.editText, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        booking.kind = 6;
        booking.titleRes = R.string.Right_TitleCountries;
        booking.classifierType = 1;

        showRightFragment(17, booking);
    }

    /**
     * The answer arrives in onItemClick as code 1002, which cancels the event and closes the
     * screen.
     */
    public void confirmDelete() {
        KeyboardUtil.hideKeyboardFragment(this);

        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CalEvent_DeleteConfirm, 1002, this);
    }

    /**
     * Sends kind 13 with a ClassifierExtra of level 3. The pick comes back as payload type 13,
     * which replaces the whole note with the chosen text.
     */
    public void selectFieldTexts() {
        Booking booking = new Booking();
        booking.kind = 13;
        booking.titleRes = R.string.Right_TitleFieldTexts;
        ClassifierExtra filter = new ClassifierExtra();
        filter.level = 3;
        booking.owner = filter;

        showRightFragment(27, booking);
    }

    /**
     * Saving only runs after validation passes. On success, the callback dialog reports code 1001,
     * which onItemClick turns into RESULT_OK and finishing the activity. A failed save only shows
     * an info dialog and keeps the form open.
     */
    public void saveEvent() {
        KeyboardUtil.hideKeyboardFragment(this);

        if (validateInput()) {
            if (saveToDatabase()) {
                Dialogs.showCallbackDialog(getContext(), 0, R.string.CalEvent_SaveSuccessful, 1001, this);
            } else {
                Dialogs.showInfoDialog(getContext(), 0, R.string.CalEvent_SaveFailed);
            }
        }
    }

    /**
     * The state classifier type 30 here is also used by applyEventData, through ZipCodeDao(30), to
     * turn event.state back into a name.
     */
    public void selectState() {
        ViewStyler.applyColors(stateBox.textView, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        booking.kind = 7;
        booking.titleRes = R.string.Right_TitleEventStates;
        booking.classifierType = 30;

        showRightFragment(17, booking);
    }

    /**
     * The picker starts at the current start date, or at the present time rounded by
     * DateUtils.roundDownMinutes to 15 minutes when no start is set. The chosen date returns as
     * payload type 2.
     */
    public void selectTimeFrom() {
        ViewStyler.applyColors(timeFromBox.textView, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        booking.kind = 2;
        booking.titleRes = R.string.Right_TitleDateTime;
        booking.createdDate = event.date != null ? event.date : DateUtils.roundDownMinutes(new Date(), 15);

        showRightFragment(19, booking);
    }

    /**
     * Same as selectTimeFrom but for the end date, returned as payload type 3.
     */
    public void selectTimeTo() {
        ViewStyler.applyColors(timeToBox.textView, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        booking.kind = 3;
        booking.titleRes = R.string.Right_TitleDateTime;
        booking.createdDate = event.timeTo != null ? event.timeTo : DateUtils.roundDownMinutes(new Date(), 15);

        showRightFragment(19, booking);
    }

    /**
     * Type classifier 29 is also used by updateTypeAndState to show the type name.
     */
    public void selectType() {
        ViewStyler.applyColors(typeBox.textView, false, 0, R.color.TRANSPARENT_COLOR);

        Booking booking = new Booking();
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitleEventTypes;
        booking.classifierType = 29;

        showRightFragment(17, booking);
    }

    /**
     * The view exists by now, so bindViews can find the widgets. bindViews must come before
     * setListeners, because setListeners dereferences the bound fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Values saved in onSaveInstanceState are read back under the same keys. 0 is the default when a key is
            // missing.
            eventId = savedInstanceState.getInt("EVENT_ID", 0);
            typeId = savedInstanceState.getInt("TYPE_ID", 0);
        }
        bindViews(getView());
        setListeners();
    }

    /**
     * Editable only when the event has no owner or is owned by the current user, its state is not
     * 3, and AppPrefs.isModuleReadOnly(1) is false.
     */
    public boolean isEditable() {
        boolean value = event.userId == 0 || event.userId == AppPrefs.userId;
        return value &&
                event.state != 3 &&
                !AppPrefs.isModuleReadOnly(1);
    }

    /**
     * A new, unsaved event (id 0) counts as deleted at once. A stored event counts only when
     * cancel() returns 1.
     */
    public boolean cancelEvent() {
        return event.id == 0 || event.cancel() == 1;
    }

    /**
     * The id is the person's local list id, not personId. The model entry is removed first. If no
     * row carries that tag, the whole list is redrawn from the model so the view still matches.
     */
    public void removePerson(int userId) {
        KeyboardUtil.hideKeyboardFragment(this);

        int index = event.persons.indexOfEventId(userId);
        if (index >= 0) {
            event.persons.remove(index);
            boolean result = personsList.removeRowByTag(userId);
            if (!result) {
                refreshPersonList();
            }
        }
    }

    /**
     * The lookup uses the fragment's eventId and the register id, the same pair that
     * addRegisterFromResult put on the link.
     */
    public void removeRegister(int registerId) {
        KeyboardUtil.hideKeyboardFragment(this);

        int index = event.registers.indexOfKey(eventId, registerId);
        if (index >= 0) {
            event.registers.remove(index);
            boolean result = registersList.removeRowByTag(registerId);
            if (!result) {
                refreshRegisterList();
            }
        }
    }

    /**
     * The same pattern as removeRegister, keyed by the fragment's eventId and the user id.
     */
    public void removeUser(int userId) {
        KeyboardUtil.hideKeyboardFragment(this);

        int index = event.users.indexOfKey(eventId, userId);
        if (index >= 0) {
            event.users.remove(index);
            boolean result = usersList.removeRowByTag(userId);
            if (!result) {
                refreshUserList();
            }
        }
    }

    /**
     * Each address box is checked on its own, because a layout variant can omit any of them.
     */
    public void fillFields() {
        if (streetFieldBox != null) {
            streetFieldBox.setText(event.street);
        }
        if (streetNumberBox != null) {
            streetNumberBox.setText(event.streetNumber);
        }
        if (cityFieldBox != null) {
            cityFieldBox.setText(event.city);
        }
        if (zipFieldBox != null) {
            zipFieldBox.setText(event.zip);
        }
        if (countryFieldBox != null) {
            countryFieldBox.setText(event.country);
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {

    }

    /**
     * Arguments give the first ids. onActivityCreated then replaces them with saved values when
     * the fragment is being recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = bundle.getInt("EVENT_ID", 0);
            typeId = bundle.getInt("TYPE_ID", 0);
        }
    }

    /**
     * Runs once from loadEventData, before any data is shown. It captures the list boxes' buttons
     * into fields that applyEditableState and onItemClick read later, and it hides the scroll view
     * until applyEventData makes it visible.
     */
    public void setupViews() {
        if (this instanceof CalEventFragment1) {
            // Only CalEventFragment1 gets the address button. openAddress is reached through its
            // tag in onItemClick, and updateDeleteState enables it.
            eventBox.setButtonText(addressButton = eventBox.button, R.string.CalEvent_ChageAddress);
            eventBox.setOnClickListener(this);
        }
        if (this instanceof CalEventFragment2) {
            nameFieldBox.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            noteFieldBox.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        if (registersList != null) {
            // The headers are cleared before columns are added, so the title columns are not
            // doubled.
            registersList.titleHeader.clear();
            registersList.titleHeader.addTextColumn(String.format("%s, %s", getString(R.string.Name), getString(R.string.Address).toLowerCase()), false, 0, 0, 0);
            registersButton = registersList.firstButton;
            registersList.setOnClickListener(this);
            registersList.box.setButtonStyle(registersButton, 2);
        }
        if (personsList != null) {
            personsList.titleHeader.clear();
            personsList.titleHeader.addTextColumn(String.format("%s, %s", getString(R.string.FirstName), getString(R.string.Address).toLowerCase()), false, 0, 0, 0);
            personsButton = personsList.firstButton;
            personsAddButton = personsList.secondButton;
            personsList.setOnClickListener(this);
            personsList.box.setButtonStyle(personsButton, 2);
            personsList.box.setButtonText(personsAddButton, R.string.AddNew);
        }
        if (usersList != null) {
            usersList.titleHeader.clear();
            usersList.titleHeader.addColumnRes(R.string.FirstName, false, 0, 0, 0);
            usersButton = usersList.firstButton;
            usersList.setOnClickListener(this);
            usersList.box.setButtonStyle(usersButton, 2);
        }
        if (lastCallsList != null) {
            lastCallsList.titleHeader.addColumnRes(R.string.Date, false, 0, 0, 0);
            lastCallsList.titleHeader.addColumnRes(R.string.User, false, 0, 85, 1);
            lastCallsList.titleHeader.addColumnRes(R.string.Note, false, 0, 245, 2);
            lastCallsList.setOnClickListener(this);
        }
        if (lastEventsList != null) {
            lastEventsList.titleHeader.addColumnRes(R.string.Date, false, 0, 0, 0);
            lastEventsList.titleHeader.addColumnRes(R.string.Name, false, 0, 85, 1);
            lastEventsList.titleHeader.addColumnRes(R.string.User, false, 0, 155, 2);
            lastEventsList.titleHeader.addColumnRes(R.string.Note, false, 0, 315, 3);
            lastEventsList.setOnClickListener(this);
        }
        scrollView.setVisibility(View.INVISIBLE);
    }

    /**
     * Dispatches on payload type. Each type matches the kind sent by one picker: 1 type, 7 state,
     * 2 and 3 dates, 4 to 6 address classifiers, 13 note text, 11 and 12 addresses, and 8 to 10
     * registers, persons and users. A null payload is ignored.
     */
    @Override
    public void onPayloadAdded(RightFragment rightFragment, Payload result) {
        String text;

        if (result != null) {
            if (result.type == 1) {
                Classifier _result = (Classifier) result.value;
                event.type = _result.id;
                typeBox.setText(_result.name);
            } else if (result.type == 7) {
                Classifier _result = (Classifier) result.value;
                event.state = _result.id;
                stateBox.setText(_result.name);
            } else if (result.type == 2) {
                // Keeps the event's length when the start moves. For example, 10:00 to 11:30 gives
                // diff 5400 seconds, and a new start of 14:00 sets the end to 15:30.
                // Integer.MIN_VALUE marks that there was no earlier pair of dates to measure.
                int diff = Integer.MIN_VALUE;
                if (event.date != null && event.timeTo != null) {
                    diff = (int) DateUtils.secondsBetween(
                            DateUtils.truncateToMinute(event.date),
                            DateUtils.truncateToMinute(event.timeTo));
                }

                Date _result = (Date) result.value;
                event.date = _result;
                timeFromBox.setText(TextUtil.formatDate(_result, "dd.MM.yyyy HH:mm", ""));

                // With no end yet, the end becomes the start plus 30 minutes. When an end exists
                // but there was no start before, diff is still the marker, so the end stays as it
                // was and the method returns without rewriting the end text.
                if (event.timeTo == null) {
                    event.timeTo = DateUtils.addMinutes(event.date, 30);
                } else {
                    if (diff == Integer.MIN_VALUE) {
                        updateSaveState();
                        return;
                    }
                    event.timeTo = DateUtils.addSeconds(DateUtils.truncateToMinute(event.date), diff);
                }
                timeToBox.setText(TextUtil.formatDate(event.timeTo, "dd.MM.yyyy HH:mm", ""));
                updateSaveState();
            } else if (result.type == 3) {
                // Setting the end never moves an existing start. Only a missing start is filled
                // in, at 30 minutes before the end, for example an end of 09:00 gives a start of
                // 08:30.
                Date _result = (Date) result.value;
                event.timeTo = _result;
                timeToBox.setText(TextUtil.formatDate(_result, "dd.MM.yyyy HH:mm", ""));
                if (event.date == null) {
                    event.date = DateUtils.addMinutes(event.timeTo, -30);
                    timeFromBox.setText(TextUtil.formatDate(event.date, "dd.MM.yyyy HH:mm", ""));
                }
                updateSaveState();
            } else if (result.type == 4) {
                Classifier _result = (Classifier) result.value;
                event.city = _result.name;
                int id = _result.id;
                cityFieldBox.setText(_result.name);
            } else if (result.type == 5) {
                Classifier _result = (Classifier) result.value;
                event.zip = _result.name;
                int id = _result.id;
                zipFieldBox.setText(_result.name);
            } else if (result.type == 6) {
                Classifier _result = (Classifier) result.value;
                event.country = _result.name;
                int id = _result.id;
                countryFieldBox.setText(_result.name);
            } else if (result.type == 13) {
                Classifier _result = (Classifier) result.value;
                // A classifier id of 0 or less clears the note, because setText receives null.
                text = _result.id > 0 ? _result.name : null;
                noteFieldBox.setText(text);
            } else if (result.type == 11 ||
                       result.type == 12) {
                // Type 11 takes the Document from the chosen Registration's contract, and type 12
                // takes the chosen Person's document. copyFrom fills the event's address, and
                // fillFields then shows it.
                Document address = result.type == 11 ? ((Registration) result.value).contract : ((Person) result.value).document;
                event.copyFrom(address);
                fillFields();
            } else if (result.type == 8) {
                // Multi-select pickers return a BaseList of ListItem. Registers and persons come
                // from item.item and users from item.codeItem, while a single pick arrives as the
                // bare value. Each entry is appended through the matching add method.
                if (result.value instanceof BaseList) {
                    ListItemList list = (ListItemList) result.value;
                    for (ListItem item : list) {
                        Registration register = (Registration) (item.item);
                        addRegisterFromResult(register);
                    }
                } else {
                    Registration register = (Registration) result.value;
                    addRegisterFromResult(register);
                }
            } else if (result.type == 9) {
                if (result.value instanceof BaseList) {
                    ListItemList list = (ListItemList) result.value;
                    for (ListItem item : list) {
                        Person person = (Person) (item.item);
                        addPersonFromResult(person);
                    }
                } else {
                    Person person = (Person) result.value;
                    addPersonFromResult(person);
                }
            } else if (result.type == 10) {
                if (result.value instanceof BaseList) {
                    ListItemList list = (ListItemList) result.value;
                    for (ListItem item : list) {
                        Classifier user = item.codeItem;
                        addUserFromResult(user);
                    }
                } else {
                    Classifier user = (Classifier) result.value;
                    addUserFromResult(user);
                }
            }
        }
    }

    /**
     * applyEditableState runs first, so the locks below win over it. Types 1 and 2 lock the name
     * and all address boxes, and types 100 and above lock only the name. The lists are then drawn
     * from data that must already be loaded, and the form is made visible.
     */
    public void applyEventData() {
        applyEditableState();

        if (event.type == 1 || event.type == 2) {
            nameFieldBox.setEnable(false);
            if (streetFieldBox != null) streetFieldBox.setEnable(false);
            if (streetNumberBox != null) streetNumberBox.setEnable(false);
            if (cityFieldBox != null) cityFieldBox.setEnable(false);
            if (zipFieldBox != null) zipFieldBox.setEnable(false);
            if (countryFieldBox != null) countryFieldBox.setEnable(false);
        } else if (event.type >= 100) {
            nameFieldBox.setEnable(false);
        }

        nameFieldBox.setText(event.name);

        updateTypeAndState();
        updateDateTexts();

        fillFields();

        noteFieldBox.setText(event.note);

        // The state name is looked up only for a positive state. An id missing from the classifier
        // leaves the box text unchanged.
        if (event.state > 0) {
            ZipCodeDao dao = new ZipCodeDao(30);
            Classifier codeItem = dao.findById(event.state);
            if (codeItem != null) {
                stateBox.setText(codeItem.name);
            }
        }

        refreshRegisterList();
        refreshPersonList();
        refreshUserList();
        refreshRecentCalls();
        refreshRecentEvents();

        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * The start and end boxes use the same "dd.MM.yyyy HH:mm" pattern as the text written in
     * onPayloadAdded.
     */
    public void updateDateTexts() {
        timeFromBox.setText(TextUtil.formatDate(event.date, "dd.MM.yyyy HH:mm", ""));
        timeToBox.setText(TextUtil.formatDate(event.timeTo, "dd.MM.yyyy HH:mm", ""));
    }

    /**
     * Type 0 or an id unknown to classifier 29 leaves the type box and the name field unchanged.
     */
    public void updateTypeAndState() {
        if (event.type > 0) {
            ZipCodeDao dao = new ZipCodeDao(29);
            Classifier codeItem = dao.findById(event.type);
            if (codeItem != null) {
                typeBox.setText(codeItem.name);
                // a new event of type 10..99, or any event of type 100+, takes the type name as its name
                if (eventId == 0 && event.type >= 10 && event.type < 100) {
                    nameFieldBox.setText(codeItem.name);
                } else {
                    if (event.type >= 100) {
                        nameFieldBox.setText(codeItem.name);
                    }
                }
            }
        }
    }

    /**
     * Returns findNextId, the same value addPersonFromResult would give the next person.
     */
    public int countPersons() {
        return event.persons.findNextId();
    }

    /**
     * Caps the note at 2205 characters. Zip and country get listeners only inside the city check,
     * so they are expected to appear in a layout together with the city box.
     */
    public void setListeners() {
        SettingsHelper.limitLength(noteFieldBox.editText, 2205, "Note");

        if (callButton != null) {
            callButton.setOnClickListener(this);
        }
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        menuBar.setActivity(getAppCompatActivity());
        timeFromBox.setOnClickListener(this);
        typeBox.setOnClickListener(this);
        timeToBox.setOnClickListener(this);
        stateBox.setOnClickListener(this);
        noteFieldBox.setOnClickListener(this);
        if (cityFieldBox != null) {
            cityFieldBox.setOnClickListener(this);
            zipFieldBox.setOnClickListener(this);
            countryFieldBox.setOnClickListener(this);
        }
        if (registersList != null) {
            registersList.setOnClickListener(this);
        }
        if (personsList != null) {
            personsList.setOnClickListener(this);
        }
        if (usersList != null) {
            usersList.setOnClickListener(this);
        }
        if (lastCallsList != null) {
            lastCallsList.setOnClickListener(this);
        }
        if (lastEventsList != null) {
            lastEventsList.setOnClickListener(this);
        }
    }

    /**
     * Any id absent from the inflated layout yields null here. That is why the address boxes, list
     * boxes and call button are checked before use elsewhere.
     */
    public void bindViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.cal_event_vContentView);
        LinearLayout actionButtons = (LinearLayout) view.findViewById(R.id.cal_event_vActionBar);
        menuBar = (ViewMenuBar) view.findViewById(R.id.cal_event_vMenuBar);
        callButton = (Button) view.findViewById(R.id.cal_event_btnCall);
        saveButton = (Button) view.findViewById(R.id.cal_event_btnSave);
        deleteButton = (Button) view.findViewById(R.id.cal_event_btnDelete);
        eventBox = (ViewBox1) view.findViewById(R.id.cal_event_boxEvent);
        nameFieldBox = (ViewFieldBox1) view.findViewById(R.id.cal_event_txName);
        noneFieldBox = (ViewFieldBox1) view.findViewById(R.id.cal_event_txNone);
        timeFromBox = (ViewButtonBox1) view.findViewById(R.id.cal_event_btnTimeFrom);
        typeBox = (ViewButtonBox1) view.findViewById(R.id.cal_event_btnType);
        timeToBox = (ViewButtonBox1) view.findViewById(R.id.cal_event_btnTimeTo);
        stateBox = (ViewButtonBox1) view.findViewById(R.id.cal_event_btnState);
        noteFieldBox = (ViewFieldBox2) view.findViewById(R.id.cal_event_txNote);
        registersList = (ViewListBox1) view.findViewById(R.id.cal_event_boxRegisters);
        personsList = (ViewListBox1) view.findViewById(R.id.cal_event_boxPersons);
        usersList = (ViewListBox1) view.findViewById(R.id.cal_event_boxUsers);
        lastCallsList = (ViewListBox1) view.findViewById(R.id.cal_event_boxLastCalls);
        lastEventsList = (ViewListBox1) view.findViewById(R.id.cal_event_boxLastEvents);

        streetFieldBox = (ViewFieldBox1) view.findViewById(R.id.cal_event_txStreet);
        streetNumberBox = (ViewFieldBox1) view.findViewById(R.id.cal_event_txStreetNumber);
        cityFieldBox = (ViewFieldBox2) view.findViewById(R.id.cal_event_txCity);
        zipFieldBox = (ViewFieldBox2) view.findViewById(R.id.cal_event_txZip);
        countryFieldBox = (ViewFieldBox2) view.findViewById(R.id.cal_event_txCountry);
    }

    /**
     * The limits come from the first trip row, cast to int. For example, amount 8 and rate 9 give
     * minZip 8 and maxZip 17. The task row is the one whose typeId equals the current user id.
     */
    public void loadCalendarData() {
        CalendarDao dao = new CalendarDao();
        trip = dao.queryFirst(null);
        if (trip != null) {
            minZip = (int) trip.amount;
            maxZip = (int) (trip.amount + trip.rate);
        }

        UserDao userDao = new UserDao();
        ItemTypeG filter = new ItemTypeG();
        filter.typeId = AppPrefs.userId;
        task = userDao.queryFirst(filter);
    }

    /**
     * rowCount is set to 1 before findById is called. The recent calls and events are loaded
     * before applyEventData, because applyEventData draws them.
     */
    public void reloadEvent() {
        EventDao dao = new EventDao();
        dao.rowCount = 1;
        event = dao.findById(eventId);
        loadRecentCalls();
        loadRecentEvents();

        applyEventData();
    }

    /**
     * Filters by the first register's id in typeId, or else by the first person's personId in
     * sortOrder. With neither, the filter is sent empty, and at most 5 calls are returned. Each
     * call's deleted flag is set from isAllowed, using the task due date as the limit only when
     * the event belongs to the current user and null otherwise.
     */
    public void loadRecentCalls() {
        if (lastCallsList != null) {
            CallDao dao = new CallDao();
            CallTypeB filter = new CallTypeB();
            if (event.registers.size() > 0) {
                filter.typeId = event.registers.getAt(0).registerId;
            } else if (event.persons.size() > 0) {
                filter.sortOrder = event.persons.getAt(0).personId;
            }
            callList = dao.findByEventFilter(filter, 5);
            for (Call call : callList) {
                Date latest = event.userId == AppPrefs.userId ? (task != null ? task.dueDate : null) : null;
                call.deleted = CalendarEvent.isAllowed(call.updatedDate, latest, calendarTimeZone);
            }
        }
    }

    public void loadRecentEvents() {
        if (lastEventsList != null) {
            EventDao dao = new EventDao();
            EventAlarm filter = new EventAlarm();
            // Same choice as loadRecentCalls: first register, else first person, at most 5 events.
            if (event.registers.size() > 0) {
                filter.minutesBefore = event.registers.getAt(0).registerId;
            } else if (event.persons.size() > 0) {
                filter.type = event.persons.getAt(0).personId;
            }
            recentEvents = dao.findRecentEvents(filter, 5);
        }
    }

    /**
     * Redraws the address button state, the type and state texts, and the dates after the call
     * screen changes the event.
     */
    public void refreshAll() {
        updateDeleteState();
        updateTypeAndState();
        updateDateTexts();
    }

    /**
     * Clears the rows and redraws them from callList, so it shows whatever loadRecentCalls loaded
     * last.
     */
    public void refreshRecentCalls() {
        if (lastCallsList != null) {
            lastCallsList.dataContainer.removeAllViews();
            for (Call call : callList) {
                addCallView(call);
            }
        }
    }

    /**
     * Loads before drawing, because refreshRecentCalls only reads callList.
     */
    public void reloadLists() {
        loadRecentCalls();
        refreshRecentCalls();
    }

    public void refreshRecentEvents() {
        if (lastEventsList != null) {
            lastEventsList.dataContainer.removeAllViews();
            for (CalendarEvent event : recentEvents) {
                addRecentEventView(event);
            }
        }
    }

    /**
     * Rebuilds all rows from event.persons. The remove and update methods fall back to this when a
     * row cannot be found by its tag.
     */
    public void refreshPersonList() {
        if (personsList != null) {
            personsList.dataContainer.removeAllViews();
            for (EventPerson item : this.event.persons) {
                addPersonView(item);
            }
        }
    }

    public void refreshRegisterList() {
        if (registersList != null) {
            registersList.dataContainer.removeAllViews();
            for (EventLink item : this.event.registers) {
                addRegisterView(item);
            }
        }
    }

    public void refreshUserList() {
        if (usersList != null) {
            usersList.dataContainer.removeAllViews();
            for (EventDetail item : this.event.users) {
                addUserView(item);
            }
        }
    }

    /**
     * Copies the trimmed form texts onto the event; address fields absent from the layout keep
     * their current values. The event is then assigned to the current user.
     */
    public boolean saveToDatabase() {
        event.name = nameFieldBox.getText().trim();
        if (streetFieldBox != null) event.street = streetFieldBox.getText().trim();
        if (streetNumberBox != null) event.streetNumber = streetNumberBox.getText().trim();
        if (zipFieldBox != null) event.zip = zipFieldBox.getText().trim();
        if (cityFieldBox != null) event.city = cityFieldBox.getText().trim();
        if (countryFieldBox != null) event.country = countryFieldBox.getText().trim();
        event.note = noteFieldBox.getText().trim();

        event.userId = AppPrefs.userId;

        // validateInput runs before this and requires date to be earlier than timeTo, so both
        // dates are set here and dayCount is not negative.
        int dayCount = DateUtils.daysBetween(event.date, event.timeTo);

        boolean savedToDatabase = false;
        // A dayCount of 0 means the start and end fall on the same day. Then one record is
        // written: an insert succeeds with any non-zero result, and an update succeeds only when
        // it reports exactly 1.
        if (dayCount + 1 == 1) {
            if (eventId == 0) {
                event.id = IdGenerator.nextId(event.getTableName());

                if (event.insertInTransaction() != 0) {
                    savedToDatabase = true;
                } else {
                    savedToDatabase = false;
                }
            } else {
                if (event.updateInTransaction() == 1) {
                    savedToDatabase = true;
                } else {
                    savedToDatabase = false;
                }
            }

        } else {
            // the event spans several days: one event is saved per day
            Date from = event.date;
            // For example, with a start of Monday 14:00, an end of Wednesday 11:00, a daysBetween
            // of 2, minZip 8 and maxZip 17, the loop writes three records: Monday 14:00 to 17:00,
            // Tuesday 08:00 to 17:00, and Wednesday 08:00 to 11:00.
            Date to = event.timeTo;

            // All days are written inside one transaction. If one write fails,
            // setTransactionSuccessful is never called, and endTransaction then rolls back every
            // day written so far.
            TanzanitDatabase.instance.getDatabase().beginTransaction();

            try {
                ArrayList<CalendarEvent> rangeList = new CalendarEventList();
                for (int i = 0; i < dayCount + 1; i++) {
                    CalendarEvent _event = new CalendarEvent();
                    _event.type = event.type;
                    _event.name = event.name;
                    _event.street = event.street;
                    _event.streetNumber = event.streetNumber;
                    _event.country = event.country;
                    _event.city = event.city;
                    _event.zip = event.zip;
                    _event.ownerId = event.ownerId;
                    _event.comment = event.comment;
                    _event.tag = event.tag;
                    _event.note = event.note;
                    _event.userId = event.userId;
                    _event.reference = event.reference;
                    _event.state = event.state;
                    // Every per-day copy shares the same registers, persons and users list
                    // objects as event. The loops below therefore rewrite the same link objects on
                    // each iteration, and each copy is saved right after its links are rewritten.
                    _event.registers = event.registers;
                    _event.persons = event.persons;
                    _event.users = event.users;

                    // The first day keeps the real start and ends at maxZip hours after that day's
                    // midnight.
                    if (i == 0) {
                        _event.date = from;
                        _event.timeTo = DateUtils.truncateToDay(from);
                        _event.timeTo = DateUtils.addDays(_event.timeTo, i);
                        _event.timeTo = DateUtils.addHours(_event.timeTo, maxZip);
                        rangeList.add(_event);
                        // the first day keeps the existing id
                        if (eventId != 0) {
                            _event.id = eventId;
                        }
                    } else if (i < dayCount) {
                        // end time
                        _event.timeTo = DateUtils.truncateToDay(from);
                        _event.timeTo = DateUtils.addDays(_event.timeTo, i);
                        _event.timeTo = DateUtils.addHours(_event.timeTo, maxZip);
                        // begin time
                        _event.date = DateUtils.truncateToDay(from);
                        _event.date = DateUtils.addDays(_event.date, i);
                        _event.date = DateUtils.addHours(_event.date, minZip);
                        rangeList.add(_event);
                    } else if (i == dayCount) {
                        // The last day starts at minZip hours and keeps the real end time.
                        _event.timeTo = to;
                        _event.date = DateUtils.truncateToDay(from);
                        _event.date = DateUtils.addDays(_event.date, i);
                        _event.date = DateUtils.addHours(_event.date, minZip);
                        rangeList.add(_event);
                    }

                    // Only the first day of an event that already exists keeps its id and is
                    // updated. Every other day gets a fresh id from IdGenerator and is inserted.
                    boolean newEvent = _event.id == 0;
                    if (newEvent) {
                        _event.id = IdGenerator.nextId(_event.getTableName());
                    }

                    // Registers and users only have their eventId pointed at the current day's
                    // record. Persons also get a new id each time, so every day saves its own
                    // person rows.
                    if (_event.registers.size() > 0) {
                        for (EventLink link : _event.registers) {
                            link.eventId = _event.id;
                        }
                    }

                    if (_event.persons.size() > 0) {
                        for (EventPerson person : _event.persons) {
                            person.id = IdGenerator.nextId(person.getTableName());
                            person.eventId = _event.id;
                        }
                    }

                    if (_event.users.size() > 0) {
                        for (EventDetail item : _event.users) {
                            item.eventId = _event.id;
                        }
                    }

                    int result;
                    if (newEvent) {
                        result = _event.insert(TanzanitDatabase.instance);
                        savedToDatabase = result == 0 ? false : true;
                    } else {
                        result = _event.update(TanzanitDatabase.instance);
                        savedToDatabase = result == 1 ? true : false;
                    }
                    // The first failed write stops the loop, and savedToDatabase then stays false
                    // for the return value.
                    if (!savedToDatabase) {
                        break;
                    }
                }
                if (savedToDatabase) {
                    TanzanitDatabase.instance.getDatabase().setTransactionSuccessful();
                }
            } finally {
                TanzanitDatabase.instance.getDatabase().endTransaction();
            }
        }

        return savedToDatabase;
    }

    /**
     * Replaces the entry at the same index so the list order is kept. The matching row is rebound
     * in place, or the whole list is redrawn if the row is missing or of another class. A person
     * whose id is not in the list is appended as a new one.
     */
    public void updatePerson(EventPerson person) {
        int index = event.persons.indexOfEventId(person.id);
        if (index >= 0) {
            event.persons.remove(index);
            event.persons.add(index, person);

            View view = personsList.findRowByTag(person.id);
            if (view != null && view instanceof PersonCell) {
                PersonCell cell = (PersonCell) view;
                cell.bind(person, this);
            } else {
                refreshPersonList();
            }
        } else {
            event.persons.add(person);
            addPersonView(person);
        }
    }

    /**
     * Despite its name, this toggles only the address button, which exists only in
     * CalEventFragment1, enabling it when the event is editable.
     */
    public void updateDeleteState() {
        if (addressButton != null) {
            addressButton.setEnabled(isEditable());
        }
    }

    /**
     * The initialized flag makes the setup run once per fragment instance, so returning to the
     * screen does not reload the event and drop unsaved edits.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!initialized) {
            initialized = true;

            listItems = new ListItemList();
            itemAdapter = new ItemAdapter(listItems, getActivity());
            itemAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void onItemAction(ListItem item, int position, int action, Object param) {
                    // Only action 95003 on items with code 5046 and a non-zero type opens the call
                    // screen, with the item's type used as the event id.
                    if (action == 95003) {
                        if (item.code == 5046) {
                            if (item.type != 0) {
                                callEvent(item.type);
                            }
                        }
                    }

                }
            });

            loadEventData();
        }
    }

    /**
     * Three switches run in order: activity results and row buttons first, then dialog codes 1001
     * and 1002, then clicks on the form's own views. A code that none of them handles returns
     * false.
     */
    @Override
    public boolean onItemClick(int requestCode, Object param) {
        switch (requestCode) {
            case 30006:
                // The event is refreshed only when the call screen was opened for this same event.
                // Type, dates and slot are re-read so the call's changes show, and the recent
                // calls are reloaded in every case.
                if (event.id == registerEventId) {
                    CalendarEvent _event = new EventDao().findById(event.id);
                    if (_event != null) {
                        event.type = _event.type;
                        event.date = _event.date;
                        event.timeTo = _event.timeTo;
                        event.slot = new CallCache().getByEventId(event.id);
                        updateSaveState();
                        refreshAll();
                    }
                }
                reloadLists();
                return true;
            case R.id.call_cell1_btnCall:
                // Row buttons carry their row id in the view tag. It is cast to Integer and passed
                // as the call event id, the person list id, or the register or user id.
                callEvent((Integer) ((View) param).getTag());
                return true;
            case R.id.item_person_panel:
                openPerson((Integer) ((View) param).getTag());
                return true;
            case R.id.item_person_btnDelete:
                removePerson((Integer) ((View) param).getTag());
                return true;
            case R.id.item_register_btnDelete:
                removeRegister((Integer) ((View) param).getTag());
                return true;
            case R.id.item_user_btnDelete:
                removeUser((Integer) ((View) param).getTag());
                return true;
        }
        switch (requestCode) {
            case 1002:
                // When cancelEvent returns true, control falls through into case 1001, so a delete
                // finishes the activity with RESULT_OK just like a save. When it returns false,
                // the screen stays open.
                if (!cancelEvent()) {
                    return true;
                }
            case 1001:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                return true;
        }
        switch (requestCode) {
            case R.id.cal_event_txZip:
                selectZip();
                return true;
            case R.id.cal_event_txCity:
                selectCity();
                return true;
            case R.id.cal_event_txCountry:
                selectCountry();
                return true;
            case R.id.cal_event_btnCall:
                callSelected();
                return true;
            case R.id.cal_event_txNote:
                selectFieldTexts();
                return true;
            case R.id.cal_event_btnSave:
                saveEvent();
                return true;

            case R.id.cal_event_btnState:
                selectState();
                return true;
            case R.id.cal_event_btnDelete:
                confirmDelete();
                return true;
            case R.id.cal_event_btnTimeFrom:
                selectTimeFrom();
                return true;
            case R.id.cal_event_btnType:
                selectType();
                return true;
            case R.id.cal_event_btnTimeTo:
                selectTimeTo();
                return true;
            case R.id.cal_event_boxRegisters: {
                // Clicks inside a list box report the pressed button's id in the tag. The current
                // registers are sent as the preselected list so the multi-select picker can show
                // them, and the result returns as payload type 8.
                if ((Integer) ((View) param).getTag() == registersButton.getId()) {

                    ItemList list = new ItemList();
                    for (EventLink transfer : event.registers) {
                        Registration register = new Registration();
                        register.stage = transfer.registerId;
                        list.add(register);
                    }

                    Booking booking = new Booking();
                    booking.titleRes = R.string.Right_TitleRegisters;
                    booking.kind = 8;
                    booking.selectable = true;
                    booking.category = list;

                    showRightFragment(1, booking);
                }
                return true;
            }
            case R.id.cal_event_boxUsers: {
                // The current users are sent as preselected classifiers. The picks come back as
                // payload type 10.
                if ((Integer) ((View) param).getTag() == usersButton.getId()) {
                    ClassifierList list = new ClassifierList();
                    for (EventDetail item : event.users) {
                        Classifier user = new Classifier();
                        user.id = item.userId;
                        list.add(user);
                    }

                    Booking booking = new Booking();
                    booking.titleRes = R.string.Right_TitleUsers;
                    booking.kind = 10;
                    booking.selectable = true;
                    booking.category = list;

                    showRightFragment(23, booking);
                }
                return true;
            }
            case R.id.cal_event_boxPersons: {
                int id = (Integer) ((View) param).getTag();
                // The first button opens the multi-select person picker with the current persons,
                // returned as payload type 9. The second button opens an empty PersonFragment
                // through openPerson(0).
                if (id == personsButton.getId()) {

                    PersonList list = new PersonList();
                    for (EventPerson eventPerson : event.persons) {
                        Person person = new Person();
                        person.personId = eventPerson.personId;
                        list.add(person);
                    }

                    Booking booking = new Booking();
                    booking.titleRes = R.string.Right_TitlePersons;
                    booking.kind = 9;
                    booking.selectable = true;
                    booking.category = list;

                    showRightFragment(3, booking);
                } else if (id == personsAddButton.getId()) {
                    openPerson(0);
                }
                return true;
            }
            case R.id.cal_event_boxEvent: {
                // Only CalEventFragment1 assigns addressButton, and only it receives clicks from
                // the event box.
                if ((Integer) ((View) param).getTag() == addressButton.getId()) {
                    openAddress();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Turns editing on or off as a whole from isEditable. When editable, the note box is still
     * subject to AppPrefs.disableFieldIfRequired with 3. The type and state boxes are always
     * disabled here, and the city, zip and country boxes are not changed.
     */
    public void applyEditableState() {
        updateSaveState();

        boolean editable = isEditable();
        updateDeleteState();

        saveButton.setEnabled(editable);
        deleteButton.setEnabled(editable);

        if (registersButton != null) {
            registersButton.setEnabled(editable);
        }
        if (personsButton != null) {
            personsButton.setEnabled(editable);
        }
        if (usersButton != null) {
            usersButton.setEnabled(editable);
        }
        if (personsAddButton != null) {
            personsAddButton.setEnabled(editable);
        }

        nameFieldBox.setEnable(editable);
        if (streetNumberBox != null) {
            streetNumberBox.setEnable(editable);
        }
        if (streetFieldBox != null) {
            streetFieldBox.setEnable(editable);
        }
        if (noteFieldBox != null) {
            if (editable) {
                AppPrefs.disableFieldIfRequired(noteFieldBox, 3);
            } else {
                noteFieldBox.setEnable(false);
            }
        }

        typeBox.setEnable(false);
        stateBox.setEnable(false);
    }

    /**
     * Only the two ids are saved. After recreation, loadEventData reloads the stored event, or
     * builds a fresh one when the id is 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("EVENT_ID", eventId);
        outState.putInt("TYPE_ID", typeId);
    }

    /**
     * Despite its name, this only sets the call button, enabling it when CalendarEvent.isAllowed
     * accepts the start date against the task due date and SettingsHelper.getMinValue().
     */
    public void updateSaveState() {
        if (callButton != null) {
            Date latest = task != null ? task.dueDate : null;
            callButton.setEnabled(CalendarEvent.isAllowed(event.date, latest, SettingsHelper.getMinValue()));
        }
    }

    /**
     * setupViews has to run first, because it creates the button fields that applyEventData
     * enables. loadCalendarData has to follow before any event work, because it sets trip, task,
     * minZip and maxZip.
     */
    public void loadEventData() {
        setupViews();
        loadCalendarData();

        // calendarTimeZone must be set before reloadEvent, because loadRecentCalls reads it when
        // flagging calls.
        calendarTimeZone = SettingsHelper.getMinValue();

        if (trip != null) {
            if (eventId != 0) {
                reloadEvent();
            } else {
                // A new event starts with state 2 and three empty lists, so the list loops, the
                // recent-item filters and the save never meet a null list.
                event = new CalendarEvent();
                event.type = typeId;
                event.state = 2;
                event.registers = new EventLinkCollection();
                event.persons = new EventPersonList();
                event.users = new EventDetailList();
                loadRecentCalls();
                loadRecentEvents();
                applyEventData();
            }
        } else {
            // Without calendar data, event stays null and the form stays hidden, because
            // setupViews made the scroll view invisible; only the info dialog is shown.
            saveButton.setEnabled(false);
            deleteButton.setEnabled(false);
            Dialogs.showInfoDialog(getContext(), 0, R.string.Calendar_CalendarDataNotExist);
        }
    }
}
