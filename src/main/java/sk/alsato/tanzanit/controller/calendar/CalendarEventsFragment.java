/*
 * Shows the calendar events of one user over a date range as a list, with a header row before each
 * day's first event. It lets the user move or change the range, filter by coworker, and add, open
 * or delete events. Button clicks and sidebar picks arrive through onItemClick and onPayloadAdded.
 * Each change of range or user updates startDate, endDate or the user button's tag, then calls
 * reloadEvents. That runs LoadEventsTask, whose background loadEvents builds a fresh list that
 * onPostExecute copies into items. needsReload records that an event changed, so that finishing
 * the activity returns RESULT_OK.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.event.store.EventDao;
import sk.alsato.tanzanit.event.store.UserDao;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model.calendar.CalendarEventList;
import sk.alsato.tanzanit.model.calendar.EventAlarm;
import sk.alsato.tanzanit.model.calendar.EventDateComparator;
import sk.alsato.tanzanit.model.calendar.ItemTypeG;
import sk.alsato.tanzanit.model.calendar.Task;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;

/**
 * Serves as the click listener for its own buttons and as the listener for the right sidebar
 * pickers. The Booking.kind values 1 to 4 set here match the payload types that onPayloadAdded
 * handles.
 */
public class CalendarEventsFragment extends BaseFragment  implements RightFragmentListener {

    private ViewMenuBar menuBar;
    private Button calendarButton;
    private Button addButton;
    private ImageButton prevButton;
    private Button dateFromButton;
    private Button dateToButton;
    private ImageButton nextButton;
    /**
     * Its tag holds the filtered user id as an Integer, or 0 when cleared. canEdit, loadEvents and
     * addUserEvents read it by casting to int.
     */
    private ViewButtonBox1 userButton;
    private Button dayButton;
    private Button weekButton;
    private Button monthButton;
    private RecyclerView eventList;

    /**
     * Id of the event awaiting delete confirmation, set by confirmDelete and read by deleteEvent
     * when dialog code 1002 comes back. Zero means nothing is pending.
     */
    int pendingDeleteId;
    /**
     * Set after a successful delete or any onEventChanged call; onUnhandledAction turns it into
     * the activity result.
     */
    boolean needsReload;
    Date startDate;
    Date endDate;
    /**
     * The logged-in user's row from loadUserInfo; its dueDate goes to CalendarEvent.isAllowed, or
     * null is passed when no row was found.
     */
    Task userInfo;
    int firstDayOfWeek;
    /**
     * Coworker ids, filled on first use by getUserIds and then kept for the fragment's life.
     */
    private  ArrayList<Integer> userIds;

    /**
     * Backs the adapter; it is changed only on the UI thread, and each change is followed by
     * notifyDataSetChanged.
     */
    private ListItemList items;
    private ItemAdapter adapter;


    /**
     * Non-null while a load is running. reloadEvents reuses an open dialog so that repeated
     * reloads do not stack dialogs, and onPostExecute dismisses it and clears the field.
     */
    Dialog progressDialog;

    /**
     * The query limits codes to the range 10 up to 999 that also appear in cal_EventType. The
     * chosen Classifier returns as payload type 3 and goes to openEvent with its id as the type,
     * so new events always route to the 30003 or 30004 pages.
     */
    private void openEventTypePicker() {
        Booking booking = new Booking();
        booking.kind = 3;
        booking.titleRes = R.string.Right_TitleCalEvent;
        booking.owner = new ClassifierExtra();
        booking.owner.title = "SELECT a.CodeId, a.Name, a.Position FROM cl_EventType a";
        booking.owner.subtitle = String.format("a.CodeId >= %s AND a.CodeId < %s AND a.CodeId IN (SELECT TypeId FROM cal_EventType)", 10, 1000);
        ((ClassifierExtra) booking.owner).status = 0;
        booking.owner.selected = true;
        setupRightSidebar(17, booking, this);
    }

    // Back to the calendar week, which reloads when an event changed here.
    private void onUnhandledAction(){
        getActivity().setResult(needsReload ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    /**
     * Start and end are the same instant, so the range is one day. showPeriod then steps it by 1
     * day, because roundedDaysBetween of equal dates is 0, plus 1.
     */
    private void setDateToday() {
        endDate = startDate = new Date();
        updateDateLabels();
        reloadEvents();
    }

    /**
     * Preselects startDate; the picked date returns as payload type 1 and replaces only startDate
     * before a reload.
     */
    private void openDatePickerFrom() {
        Booking booking = new Booking();
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitleDate;
        booking.createdDate = startDate;
        setupRightSidebar(18, booking, this);
    }

    /**
     * On any day of a month, setting day 1 gives the first of the month; adding a month and then
     * subtracting a day gives the last day of the same month. Both keep the current time of day.
     */
    private void setDateThisMonth() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH,1);
        startDate = cal.getTime();
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
        endDate = cal.getTime();
        updateDateLabels();
        reloadEvents();
    }

    private void showNextPeriod () {
        showPeriod(1);
    }

    private void showPrevPeriod () {
        showPeriod(-1);
    }

    // Steps by the active period: a range of one calendar month moves by a month, any other range
    // by its own length in days (1 for a day, 7 for a week, the from-to length).
    private void showPeriod (int sign) {
        // Example: a range from the 1st to the 31st of May counts as a month, so sign -1 gives the
        // 1st to the 30th of April. A range from the 3rd to the 9th gives 6 rounded days plus 1,
        // so both ends move by 7.
        if (DateUtils.getDayOfMonth(startDate) == 1 && DateUtils.compareDays(DateUtils.lastDayOfMonth(startDate), endDate) == 0) {
            startDate = DateUtils.addMonths(startDate, sign);
            endDate = DateUtils.lastDayOfMonth(startDate);
        } else {
            int days = sign * (DateUtils.roundedDaysBetween(startDate, endDate) + 1);
            startDate = DateUtils.addDays(startDate, days);
            endDate = DateUtils.addDays(endDate, days);
        }
        updateDateLabels();
        reloadEvents();
    }

    /**
     * Preselects endDate; the picked date returns as payload type 2 and replaces only endDate.
     */
    private void openDatePickerTo() {
        Booking booking = new Booking();
        booking.kind = 2;
        booking.titleRes = R.string.Right_TitleDate;
        booking.createdDate = endDate;
        setupRightSidebar(18, booking, this);
    }

    /**
     * Same seven-day range that onResume sets up at start: the start of the current week plus 6
     * days.
     */
    private void setDateThisWeek() {
        startDate = DateUtils.startOfWeek(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.DATE, 6);
        endDate = cal.getTime();

        updateDateLabels();
        reloadEvents();
    }

    /**
     * Editing is allowed only when no user filter is set (tag 0) or the filter is the logged-in
     * user, and only when module 1 is not read-only. The result drives the add button and each
     * event row's editable flag.
     */
    private boolean canEdit() {
        return ((int)userButton.getTag() == 0 || (int)userButton.getTag() == AppPrefs.userId) && !AppPrefs.isModuleReadOnly(1);
    }

    /**
     * Runs after Yes is chosen on the confirmation dialog. A cancel() result other than 1 leaves
     * the list untouched and needsReload unchanged.
     */
    private void deleteEvent() {
        if (pendingDeleteId != 0) {
            int idx = items.indexOfItem(pendingDeleteId, 5011);
            if (idx >= 0) {
                CalendarEvent event = (CalendarEvent) items.get(idx).item;
                if (event.cancel() == 1) {
                    items.remove(idx);
                    boolean found = false;
                    // Every row holds a CalendarEvent, header rows included, so the cast holds.
                    // Header rows have id 0 and are skipped by the id check.
                    for (ListItem li : items) {
                        CalendarEvent ev = (CalendarEvent) li.item;
                        if (ev.id != 0 && DateUtils.compareDays (ev.date, event.date) == 0) {
                            found = true;
                            break;
                        }
                    }
                    // No other event left on that day: drop its date header too
                    if (!found) {
                        for (int i = 0; i < items.size(); i++) {
                            CalendarEvent ev = (CalendarEvent) items.get(i).item;
                            if (ev.id == 0 && DateUtils.compareDays(ev.date, event.date) == 0) {
                                items.remove(i);
                                break;
                            }
                        }
                    }
                    needsReload = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs on a background thread. It queries non-state-1 events between startDate and endDate for
     * the filtered user. Call events are then added, and everything is sorted by date before day
     * headers are inserted.
     */
    private ListItemList loadEvents() {
        EventDao dao = new EventDao();
        EventAlarm criteria = new EventAlarm();
        criteria.subtitle = String.format("a.State != %s", 1);
        criteria.fireDate = startDate;
        criteria.createdDate = endDate;
        criteria.alarmId = AppPrefs.userId;
        // Tag 0, meaning no filter, falls back to the logged-in user.
        criteria.alarmId = (int)userButton.getTag() > 0 ? (int)userButton.getTag() : AppPrefs.userId;
        CalendarEventList events = dao.findByCriteria(criteria);
        addUserEvents(events, true);
        Collections.sort(events, new EventDateComparator());

        Calendar cal = Calendar.getInstance();
        // Example: a week range has ends 6 days apart at the same time of day, so days is 7. A
        // one-day range has a diff of 0, so days is 1. toDays truncates, so any partial day is
        // dropped before adding 1.
        long diff = endDate.getTime() - startDate.getTime();
        long days = TimeUnit.MILLISECONDS.toDays(diff) + 1;
        // Insert a date header before the first event of each day
        for(int i = 0; i < days; i++) {
            cal.setTime(startDate);
            cal.add(Calendar.DATE, i);
            // Inserting at j pushes that event to j+1. The break keeps this to one header per day,
            // and the id check skips headers added for earlier days.
            for (int j = 0; j < events.size(); j++) {
                CalendarEvent event = events.get(j);
                if (event.id != 0 && DateUtils.compareDays(event.date, cal.getTime()) == 0) {
                    CalendarEvent de = new CalendarEvent();
                    de.id = 0;
                    de.date = cal.getTime();
                    events.add(j, de);
                    break;
                }
            }
        }

        // Built apart from items, which only the UI thread changes (in onPostExecute).
        ListItemList loaded = new ListItemList();

        // Computed once, so every row of one load gets the same flag.
        boolean editable = canEdit();

        for (int i = 0; i < events.size(); i++) {
            CalendarEvent event = events.get(i);
            if (event.id == 0) {
                loaded.add(new ListItem(event, 5012));
            }
            else {
                // An event is last of its day when the next row is a header or when it is the
                // final row. For example, in header, A, B, header, C, the events B and C are
                // marked last.
                event.lastOfDay =
                        i < events.size() -1 && events.get(i + 1).id == 0
                                || i == events.size() -1;
                event.editable = editable;
                event.allowed = CalendarEvent.isAllowed(event.date, userInfo != null ? userInfo.dueDate : null, firstDayOfWeek);
                // Event rows carry code 5011 and the event id; header rows carry code 5012.
                // deleteEvent and openCall look rows up by id and code 5011.
                loaded.add(new ListItem(event, 5011, event.id));
            }
        }
        return loaded;
    }

    private class LoadEventsTask extends AsyncTask<Integer, Void, ListItemList> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ListItemList doInBackground(Integer... params) {
            return loadEvents();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(ListItemList result) {
            // Replaces the whole list with the loaded rows. A reload started later clears items
            // again and shows a new dialog if this one was already dismissed.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            items.clear();
            items.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.Calendar_Title);
    }

    /**
     * The sidebar's user list is limited to coworker ids when any exist; a null or empty list sets
     * no owner, so no restriction is applied. The pick returns as payload type 4.
     */
    public void setupRightSidebarSelectUsers() {
        Booking booking = new Booking();
        booking.kind = 4;
        booking.titleRes = R.string.Right_TitleUsers;
        ArrayList<Integer> idList = getUserIds();
        if (idList != null && idList.size() > 0) {
            booking.owner = new ClassifierExtra();
            booking.owner.subtitle = String.format("a.UserId IN (%s)", TextUtils.join(",", idList));
        }
        setupRightSidebar(23, booking, this);
    }

    public void clearUserFilter() {
        // A tag of 0 is what canEdit, loadEvents and addUserEvents treat as no filter.
        userButton.setText(null);
        userButton.setTag(0);
    }

    /**
     * The Yes answer comes back through onItemClick with code 1002, which calls deleteEvent using
     * the stored id.
     */
    public void confirmDelete(int id) {
        pendingDeleteId = id;
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CalEvent_DeleteConfirm, 1002, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views and listeners are bound here, before onResume builds the adapter on eventList.
        super.onActivityCreated(savedInstanceState);
        bindViews(getView());
        setListeners();
    }

    public void resetFilter() {
        // Makes the user button clearable and sets its label width, then filters by the logged-in
        // user and syncs the date labels and add button.
        userButton.setLbTitleConstraintWidth(60);
        userButton.setClearable(true);
        setUserFilter(AppPrefs.userId, null);
        updateDateLabels();
        updateAddButton();
    }

    public void updateDateLabels() {
        // Day without a leading zero, then a two-digit month and a four-digit year.
        dateFromButton.setText(TextUtil.formatDate(startDate, "d.MM.yyyy", null));
        dateToButton.setText(TextUtil.formatDate(endDate, "d.MM.yyyy", null));
    }

    public void setUserFilter(int id, String name) {
        clearUserFilter();
        // resetFilter passes a null name, so it always takes this lookup path. If no user row
        // exists, the filter stays cleared with tag 0.
        if (id <= 0 || TextUtil.isEmpty(name)) {
            SettingsHelper.getCurrencyId();
            Address address = SettingsHelper.getUser(id);
            if (address == null) {
                return;
            }
            // The label joins first and last name with a space; the tag takes the row's own
            // userId.
            userButton.setText(TextUtil.joinWithSpace(address.firstName, null, address.lastName));
            userButton.setTag(address.userId);
            return;
        }
        userButton.setText(name);
        userButton.setTag(id);
    }

    /**
     * Loaded once from the coworkers of the logged-in user; later calls return the cached list.
     */
    public ArrayList<Integer> getUserIds() {
        if (userIds == null) {
            userIds = new PositionUserDao().coworkerIds(AppPrefs.userId);
        }
        return userIds;
    }

    /**
     * Every button is routed to this fragment, whose onItemClick switches on the view ids.
     */
    public void setListeners() {
        calendarButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        dateFromButton.setOnClickListener(this);
        dateToButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        userButton.setOnClickListener(this);
        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        menuBar.setActivity(getAppCompatActivity());
    }

    public void bindViews(View root) {

        LinearLayout vActionBar1 = root.findViewById(R.id.vActionBar);
        menuBar = root.findViewById(R.id.vMenuBar);
        calendarButton = root.findViewById(R.id.btnCalendar);
        addButton = root.findViewById(R.id.btnAdd);

        LinearLayout vActionBar2 = root.findViewById(R.id.vActionBar2);
        LinearLayout vDate = root.findViewById(R.id.vDate);
        prevButton = root.findViewById(R.id.btnDatePrev);
        dateFromButton = root.findViewById(R.id.btnDateFrom);
        dateToButton = root.findViewById(R.id.btnDateTo);
        nextButton = root.findViewById(R.id.btnDateNext);
        userButton = root.findViewById(R.id.btnUser);
        dayButton = root.findViewById(R.id.btnDateDay);
        weekButton = root.findViewById(R.id.btnDateWeek);
        monthButton = root.findViewById(R.id.btnDateMonth);
        eventList = root.findViewById(R.id.vData);
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Queries the first user row whose typeId is the logged-in user id; the result may be null.
     */
    public void loadUserInfo() {
        UserDao dao = new UserDao();
        ItemTypeG criteria = new ItemTypeG();
        criteria.typeId = AppPrefs.userId;
        userInfo = dao.queryFirst(criteria);
    }

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        // Types 1, 2 and 4 change the range or filter and fall through to a reload. Type 3 opens
        // the event editor without reloading, and unknown types are ignored.
        switch (payload.type) {
            case 1:
                startDate = (Date) payload.value;
                updateDateLabels();
                break;
            case 2:
                endDate = (Date) payload.value;
                updateDateLabels();
                break;
            case 3: {
                Classifier type = (Classifier) payload.value;
                openEvent(null, type.id);
                return;
            }
            case 4: {
                Classifier user = (Classifier) payload.value;
                setUserFilter(user.id, user.name);
                updateAddButton();
                break;
            }
            default:
                return;
        }
        reloadEvents();
    }

    /**
     * The list is emptied at once, so it shows nothing while loading. Each call starts its own
     * task on the thread pool.
     */
    public void reloadEvents() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
        }
        items.clear();
        adapter.notifyDataSetChanged();
        new LoadEventsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calls are placed at the front of the list, but loadEvents sorts afterwards, so their
     * position does not matter there. The overwrite flag is passed straight through.
     */
    public void addUserEvents(CalendarEventList events, boolean overwrite) {
        EventAlarm criteria = new EventAlarm();
        criteria.fireDate = startDate;
        criteria.createdDate = endDate;
        criteria.alarmId = (int)userButton.getTag() > 0 ? (int)userButton.getTag() : AppPrefs.userId;
        ArrayList callEvents = new EventDao().findCallsForUserOrdered(criteria, overwrite);
        if ( callEvents != null && callEvents.size() > 0) {
            events.addAll(0, callEvents);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cal_events, container, false);
    }

    /**
     * Besides reloading, it marks the result so that the calendar week refreshes when this screen
     * finishes.
     */
    public void onEventChanged() {
        reloadEvents();
        needsReload = true;
    }

    public void updateAddButton() {
        boolean enabled = canEdit();
        addButton.setEnabled(enabled);
    }

    /**
     * The type picks the page: below 10 goes to 30002, 10 to 99 to 30003, and 100 or more to
     * 30004. For example, type 15 opens page 30003. The request code is always 30002.
     */
    public void openEvent(CalendarEvent data, int type) {
        int id = 0;
        // An existing event's own type overrides the type argument. New events get id 0.
        if (data != null) {
            id = data.id;
            type = data.type;
        }
        Intent i;

        if (type < 10) {
            i = new Intent(getAppCompatActivity(), PageActivity.class);
            i.putExtra("PAGE_KEY", 30002);
        } else if (type >= 10 && type <= 99) {
            i = new Intent(getAppCompatActivity(), PageActivity.class);
            i.putExtra("PAGE_KEY", 30003);
        } else if (type >= 100) {
            i = new Intent(getAppCompatActivity(), PageActivity.class);
            i.putExtra("PAGE_KEY", 30004);
        } else {
            return;
        }
        i.putExtra("EVENT_ID", id);
        i.putExtra("TYPE_ID", type);
        getAppCompatActivity().startActivityForResult(i, 30002);
    }

    /**
     * Only event types 1 and 2 open the call screen; its result returns as code 30006.
     */
    public void openCall(int id) {
        int i = items.indexOfItem(id, 5011);
        if (i > 0) {
            CalendarEvent event = (CalendarEvent)items.get(i).item;
            if (event.type == 1 || event.type == 2) {
                Intent intent = new Intent(getAppCompatActivity(), CallGeneralActivity.class);
                intent.putExtra("PRM_EVENT_ID", event.id);
                getAppCompatActivity().startActivityForResult(intent, 30006);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The initialized flag makes this setup run once, so returning to the screen does not
        // rebuild the adapter or reset the range.
        if (!initialized) {
            initialized = true;
            // Create the data list
            items = new ListItemList();
            adapter = new ItemAdapter(items, getActivity());
            adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void onItemAction(ListItem item, int position, int type, Object data) {
                    // Action 95002 asks to delete and 95001 opens the event; 95003 opens a call.
                    // The last two act only on event rows (code 5011) whose type is non-zero, and
                    // item.type is passed on as the event id.
                    if (type == 95002) {
                        confirmDelete (item.type);
                    } else if (type == 95001) {
                        if (item.code == 5011 && item.type != 0) {
                            openEvent((CalendarEvent) item.item, 0);
                        }
                    } else if (type == 95003) {
                        if (item.code == 5011 && item.type != 0) {
                            openCall(item.type);
                        }
                    }
                }
            });
            eventList.setLayoutManager(new LinearLayoutManager(getContext()));
            eventList.setAdapter(adapter);

            startDate = DateUtils.startOfWeek(new Date());
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            cal.add(Calendar.DATE, 6);
            endDate = cal.getTime();

            // Must run before reloadEvents. loadEvents and canEdit cast userButton's tag to
            // int, and setUserFilter sets that tag through clearUserFilter.
            resetFilter();

            // Both values feed the isAllowed check in loadEvents and are loaded before the first
            // reload.
            loadUserInfo();
            firstDayOfWeek = SettingsHelper.getMinValue();

            reloadEvents();
        }
    }

    /**
     * Handles both view ids and request or dialog codes. It returns true when the tag was handled
     * and false otherwise.
     */
    @Override
    public boolean onItemClick(int tag, Object data) {
        switch (tag) {
            case R.id.btnAdd:
                openEventTypePicker();
                break;
            case R.id.btnCalendar:
                onUnhandledAction();
                break;
            case R.id.btnUser:
                setupRightSidebarSelectUsers();
                break;
            // A call result marks the data as changed and finishes at once, returning RESULT_OK to
            // the calendar.
            case 30006:
                onEventChanged();
                onUnhandledAction();
                break;
            case 30002:
            case 30003:
            case 30004:
                // -1 is Activity.RESULT_OK, so only a saved edit triggers a reload.
                if (data != null && (int)data == -1) {
                    onEventChanged();
                }
                break;
            case 1002: {
                deleteEvent();
                return true;
            }
            case R.id.btnDateFrom:
                openDatePickerFrom();
                break;
            case R.id.btnDateTo:
                openDatePickerTo();
                break;
            case R.id.btnDateDay:
                setDateToday();
                break;
            case R.id.btnDatePrev:
                showPrevPeriod();
                break;
            case R.id.btnDateNext:
                showNextPeriod();
                break;
            case R.id.btnDateWeek:
                setDateThisWeek();
                break;
            case R.id.btnDateMonth:
                setDateThisMonth();
                break;
            default:
                return false;
        }
        return true;
    }
}
