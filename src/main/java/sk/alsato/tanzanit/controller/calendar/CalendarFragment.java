/*
 * Drives a week calendar screen: it builds a grid of five day columns split into half-hour cells
 * between configured start and end hours, loads the shown user's events for the week on a
 * background task, and places one view per event at pixel offsets derived from its times. Taps on
 * cells, day headers, buttons and events open sidebars, menus, dialogs or other pages, and their
 * results come back through onItemClick and onPayloadAdded, which add, move, delete, close or
 * route-load events. The events list, the parallel per-column view lists and selectedDay,
 * selectedCell and pendingData are shared state that carries a choice from the tap to the callback
 * that consumes it. buildWeekView must have run before refreshWeek, which resets column dates,
 * holidays and day notes and then starts the load that ends in rebuildEventViews.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.event.store.CalendarDao;
import sk.alsato.tanzanit.event.store.EventDao;
import sk.alsato.tanzanit.event.store.HolidayStore;
import sk.alsato.tanzanit.event.store.NameDayDao;
import sk.alsato.tanzanit.event.store.RouteDao;
import sk.alsato.tanzanit.event.store.UserDao;
import sk.alsato.tanzanit.dao2.PersonRepository;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.calendar.ByEventIdComparator;
import sk.alsato.tanzanit.model.calendar.BySortComparator;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model.calendar.CalendarEventList;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;
import sk.alsato.tanzanit.model.calendar.EventAlarm;
import sk.alsato.tanzanit.model.calendar.EventLink;
import sk.alsato.tanzanit.model.calendar.EventLinkCollection;
import sk.alsato.tanzanit.model.calendar.EventLinkList;
import sk.alsato.tanzanit.model.calendar.EventNote;
import sk.alsato.tanzanit.model.calendar.EventOwnerList;
import sk.alsato.tanzanit.model.calendar.EventPerson;
import sk.alsato.tanzanit.model.calendar.EventPersonList;
import sk.alsato.tanzanit.model.calendar.EventTagList;
import sk.alsato.tanzanit.model.calendar.ItemTypeG;
import sk.alsato.tanzanit.model.calendar.OccurrenceList;
import sk.alsato.tanzanit.model.calendar.Reminder;
import sk.alsato.tanzanit.model.calendar.Reminder2;
import sk.alsato.tanzanit.model.calendar.Schedule;
import sk.alsato.tanzanit.model.calendar.Task;
import sk.alsato.tanzanit.model.calendar.Trip;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.ItemList;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.PersonList;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.ui.calendar.CalendarDayView;
import sk.alsato.tanzanit.ui.calendar.CalendarEventListener;
import sk.alsato.tanzanit.ui.calendar.CalendarEventView;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.IdGenerator;
import sk.alsato.tanzanit.util.StringUtils;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;

/**
 * Week calendar of events
 */
public class CalendarFragment extends BaseFragment implements RightFragmentListener {
    private ViewMenuBar menuBar;
    private Button btnRoutes;
    private Button eventsButton;
    /**
     * userBox keeps the shown user's id in its tag: 0 or the own AppPrefs.userId means the own
     * calendar, which canEdit allows to be edited, and any positive tag is used as the user for
     * every event, person and register query.
     */
    private ViewButtonBox1 userBox;
    private Button addButton;

    private ImageButton btnDatePrev;
    private Button btnDate;
    private ImageButton btnDateNext;
    private Button btnDateWeek;

    // weekly calendar
    private LinearLayout weekDaysTitleLayout;
    /**
     * weekTimesTitleLayout holds the H:mm labels down the left side, weekDaysLayout holds one
     * stacked cell per visible day, and scrollView stays hidden until buildWeekView succeeds.
     */
    private LinearLayout weekTimesTitleLayout;
    private LinearLayout weekDaysLayout;
    private ScrollView scrollView;

    /**
     * Parallel lists indexed by column 0 to visibleDays-1: the header view, the holiday layer, the
     * background half-hour cells and the layer that holds event views of the same day share one
     * index.
     */
    private ArrayList<CalendarDayView> dayViews;
    private ArrayList<LinearLayout> eventColumns;
    private ArrayList<LinearLayout> columnLayouts;
    private ArrayList<RelativeLayout> dayCells;

    /**
     * Every event view placed since the last rebuild, in the order added; updateOverlapMarkers and
     * the caption refreshes walk this list.
     */
    private ArrayList<CalendarEventView> eventViews;
    /**
     * Set by tapping a day header and read by the day menu actions; deleteDayEvents, saveRoute,
     * loadRoute and moveDayEvents clear it when they finish.
     */
    private CalendarDayView selectedDay;

    /**
     * visibleDays is fixed at 5 by buildWeekView; startHour and endHour come from the
     * configuration and bound both the grid and the time range in which events are drawn.
     */
    private int visibleDays;
    private int startHour;
    private int endHour;

    // number of half-hour rows
    private int hoursCount;
    /**
     * lineSpacing is a 1 dp gap between cells, hourHeight is the pixel height of one half-hour
     * cell, and timeLabelOffset (0.8 of a 12 sp font) pads the day header and shifts every cell
     * and event view down.
     */
    private int lineSpacing;
    private int hourHeight;
    private int timeLabelOffset;

    /**
     * Page keys passed to PageActivity as PAGE_KEY and reused as request codes; btnCallId is the
     * request code of the call activity. Their results reach onItemClick as cases that fall
     * through to the week refresh.
     */
    private static final int btnEventsId = 30001;
    private static final int btnidClient = 30002;
    private static final int btnidDelivery = 30003;
    private static final int btnidPharmacy = 30004;
    private static final int btnCallId = 30006;
    private static final int btnRouteId = 30012;

    // database
    private CalendarEventList events;
    /**
     * Lookup lists of persons and registers referenced by the loaded events; captions and chart
     * values of event views are read from them, and missing ids are fetched on demand.
     */
    private PersonList personList;
    private ItemList registerList;

    /**
     * config supplies the visible hours, dayClosure holds the last closed day of the user,
     * dayNotes the per-day header texts and holidays the days drawn with a holiday background.
     */
    Trip config;
    Task dayClosure;
    OccurrenceList dayNotes;
    EventTagList holidays;

    /**
     * One progress dialog is shared by the initial build, refreshWeek and startLoadTask;
     * rebuildEventViews or a failed buildWeekView dismisses it and sets it back to null.
     */
    private Dialog progressDialog;

    /**
     * weekStart and weekEnd bound the shown week and drive every date computation; selectedCell
     * and pendingData hold a tapped half-hour cell and the items waiting on a duplicate prompt.
     */
    Date weekStart;
    Date weekEnd;
    Date selectedDate;
    private View selectedCell;
    private Object pendingData;
    /**
     * Counter for CalendarEventView.slot, reset to 0 by each event load, so slots rise in the
     * order views are added.
     */
    public int eventSequence;

    /**
     * Cleared for one menu pick so onItemClick skips the refresh it would otherwise run after
     * onActionSelected.
     */
    private boolean refreshPending = true;

    /**
     * Dialog callback codes that come back as the action of onItemClick: confirmations for
     * closing, replacing and deleting a day, and the yes/no answers of the duplicate register and
     * person prompts.
     */
    private static final int ccbCloseDay = 1101;
    private static final int ccbReplaceDay = 1102;
    private static final int ccbDeleteDay = 1104;
    private static final int ccbAddRegister = 1105;
    private static final int ccbIgnoreRegister = 1106;
    private static final int ccbAddRegisters = 1107;
    private static final int ccbSkipRegisters = 1108;
    private static final int ccbAddPerson = 1109;
    private static final int ccbIgnorePerson = 1110;
    private static final int ccbAddPersons = 1111;
    private static final int ccbSkipPersons = 1112;

    /**
     * Request code of the day menu; a pick arrives as onItemClick(ACTION_ITEM_SELECTED, index) and
     * the index is one of the MN_ACTION values below.
     */
    private static final int ACTION_ITEM_SELECTED = 2000;

    private static final int MN_ACTION_SELECT_ROUTE = 0;
    private static final int MN_ACTION_NEW_ROUTE = 1;
    private static final int MN_ACTION_SAVE_ROUTE = 2;
    private static final int MN_ACTION_CLOSE_EVENTS = 3;
    private static final int MN_ACTION_REMOVE_EVENTS = 4;
    private static final int MN_ACTION_DELETE_EVENTS = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.Calendar_Title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before listeners are attached to them; building the grid is left to
        // the first onResume.
        bindViews(getView());
        setListeners();
    }

    // Load week events async
    public void startLoadTask() {
        // An already open progress dialog is reused, so chained calls never stack dialogs;
        // rebuildEventViews dismisses it when the load finishes.
        if (progressDialog == null) {
            progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
        }

        WeekLoadTask task = new WeekLoadTask();
        // loadEvents runs on a pool thread and rebuildEventViews runs in onPostExecute on the main
        // thread, so the view lists are only touched after the load completes.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Selects telephone calls for current calendar week
     */
    public void appendEvents() {
        EventAlarm filter = new EventAlarm();
        // The calls query uses weekStart to weekEnd, while the main load in loadEvents starts
        // several days earlier.
        filter.fireDate = weekStart;
        filter.createdDate = weekEnd;
        // A positive user tag selects that user's calls; tag 0 falls back to the own user id.
        filter.alarmId = (int)userBox.getTag() > 0 ? (int)userBox.getTag() : AppPrefs.userId;

        ArrayList<CalendarEvent> calls = new EventDao().findCallsForUser(filter);
        if (calls != null && calls.size() > 0) {
            // Calls go to the front of events, so rebuildEventViews gives them the lowest slots;
            // when a call overlaps another event, the other event is the one marked.
            events.addAll(0, calls);
        }
    }

    /**
     * Replaces the view of a changed event
     */
    public boolean updateEventAt(CalendarEvent current, boolean increment) {
        // Returns true only when a view with the event's id was found and its column located;
        // closeDay treats false as a reason to rebuild all views.
        boolean result = false;

        // replace in list of views
        for (int i = 0; i < eventViews.size(); i++) {
            CalendarEventView view = eventViews.get(i);
            // Views are matched by event id and only the first match is replaced, since the loop
            // ends after it.
            if (view.event.id == current.id) {
                // remove day view
                RelativeLayout dayLayout = (RelativeLayout)view.getParent();
                // The old view leaves its layout, and the column index is found by the identity of
                // that layout in dayCells, so the new view is placed in the same day column as the
                // old one.
                dayLayout.removeView(view);

                // find column view
                CalendarDayView parent = null;
                for (int h = 0; h < dayCells.size(); h++) {
                    if (dayCells.get(h).equals(dayLayout)) {
                        parent = dayViews.get(h);
                        break;
                    }
                }

                // replace event view
                if (parent != null) {
                    addEventView(current, dayLayout, parent);
                    result = true;

                    // closeDay passes false because only the state changed; with true, events of
                    // types 1 and 2 get their group's day gaps recomputed and their captions
                    // reloaded.
                    if (increment && (current.type == 1 || current.type == 2)) {
                        // for the view with same id - update event captions
                        for (CalendarEventView lv : eventViews) {
                            if (lv.event.id == current.id) {
                                refreshSameGroup(lv.event);
                                refreshLinkedEvents(lv);
                                break;
                            }
                        }
                    }
                }

                break;
            }
        }

        // Markers are recomputed for all views because the replaced view got a new, higher slot.
        updateOverlapMarkers();
        return result;
    }

    /**
     * Update captions for events with same register or person
     */
    public void refreshSameGroup(CalendarEvent current) {
        int nextCallSeconds = AppPrefs.getNextCall();
        // A next-call setting of 0 turns off the day-gap feature, the same condition that gates
        // computeOverlaps.
        if (nextCallSeconds == 0) {
            return;
        }

        int eventId = 0;
        int routeId = 0;

        // Only types 1 and 2 carry a register or person; a register id takes priority and the
        // person id is used only when there is no register.
        if (current != null && (current.type == 1 || current.type == 2)) {
            // id of registration
            eventId = current.getRegisterId();
            // id of person
            routeId = current.getPersonId();
        }

        // Day gaps are recomputed for just this register, then only views of that register redraw
        // their titles.
        if (eventId != 0) {
            computeRegisterOverlaps(eventId);
            for (CalendarEventView lv : eventViews) {
                if (lv.event == null) {
                    continue;
                }

                if (lv.event.type == 1 || lv.event.type == 2) {
                    if (lv.event.getRegisterId() == eventId) {
                        lv.refreshTitle();
                    }
                }
            }
        }
        else if (routeId != 0) {
            computePersonOverlaps(routeId);
            for (CalendarEventView lv : eventViews) {
                if (lv.event == null) {
                    continue;
                }

                if (lv.event.type == 1 || lv.event.type == 2) {
                    if (lv.event.getPersonId() == routeId) {
                        lv.refreshTitle();
                    }
                }
            }
        }
    }

    /**
     * Process dialog, menu, button and page callbacks
     */
    @Override
    public boolean onItemClick(int action, Object param) {
        // Cases that return true end here; ACTION_ITEM_SELECTED and the four page ids break out of
        // the switch to the refresh at the end, and unknown codes return false.
        switch (action) {
            case ccbCloseDay:
                // selectedDay is still the day whose menu asked for the confirmation.
                closeDay(selectedDay);
                return true;
            case ccbReplaceDay:
                // Type 4 opens the route list. Its pick comes back as type 4 in onPayloadAdded
                // and loads that route into the selected day.
                showRightList(4);
                return true;
            case ccbDeleteDay: // remove day events
                deleteDayEvents();
                return true;

            // Yes on a duplicate prompt adds every pending item, duplicates included.
            case ccbAddRegister:
            case ccbAddRegisters:
            case ccbAddPerson:
            case ccbAddPersons:
                addSelectedItem(pendingData);
                return true;

            // No on a single duplicate drops the pick and un-highlights the cell.
            case ccbIgnoreRegister:
            case ccbIgnorePerson:
                clearPendingSelection();
                return true;

            case ccbSkipRegisters: // add only registers not yet planned at that time
            {
                if (selectedCell != null && pendingData != null) {
                    ListItemList items = (ListItemList)pendingData;

                    for (int i = 0; i < items.size(); i++) {
                        Registration register = (Registration)items.get(i).item;

                        // Each item is checked against the clicked slot's start, built from the
                        // column index and cell index: column 2, index 3 and startHour 8 give
                        // weekStart's day plus 2 at 9:30.
                        int dayOfWeek = (int)((View)selectedCell.getParent()).getTag();
                        int index = (int)selectedCell.getTag();

                        Date ndt = DateUtils.truncateToDay(weekStart);
                        ndt = DateUtils.addDays(ndt, dayOfWeek);
                        ndt = DateUtils.addHours(ndt, startHour);
                        ndt = DateUtils.addMinutes(ndt, index * 30);

                        // Removing at i and stepping i back keeps the item that slides into
                        // position i from being skipped.
                        if (events.containsRegister(register.stage, ndt)) {
                            ((ListItemList) pendingData).remove(i);
                            i--;
                        }
                    }
                }

                // When every picked register was already planned at that time nothing remains, so
                // the cell selection is cleared instead of adding.
                if (((ListItemList) pendingData).size() > 0) {
                    addSelectedItem(pendingData);
                }
                else {
                    clearPendingSelection();
                }
                return true;
            }

            case ccbSkipPersons: // add only persons not yet planned at that time
            {
                if (selectedCell != null && pendingData != null) {
                    ListItemList items = (ListItemList)pendingData;

                    for (int i = 0; i < items.size(); i++) {
                        Person person = (Person)items.get(i).item;

                        int dayOfWeek = (int)((View)selectedCell.getParent()).getTag();
                        int index = (int)selectedCell.getTag();

                        Date ndt = DateUtils.truncateToDay(weekStart);
                        ndt = DateUtils.addDays(ndt, dayOfWeek);
                        ndt = DateUtils.addHours(ndt, startHour);
                        ndt = DateUtils.addMinutes(ndt, index * 30);

                        // Same pruning as for registers, keyed by the person's id at the clicked
                        // slot time.
                        if (events.containsPerson(person.personId, ndt)) {
                            ((ListItemList) pendingData).remove(i);
                            i--;
                        }
                    }
                }

                if (((ListItemList) pendingData).size() > 0) {
                    addSelectedItem(pendingData);
                }
                else {
                    clearPendingSelection();
                }
                return true;
            }

            case ACTION_ITEM_SELECTED:
                // After the menu action the switch falls through to the refresh below, unless the
                // close-day confirmation cleared refreshPending.
                onActionSelected((int)param);
                break;

            // Returning from pages opened with these request codes reloads the week through the
            // shared tail.
            case btnCallId:
            case btnidClient:
            case btnidDelivery:
            case btnidPharmacy:
                break;

            case btnEventsId:
                refreshWeek();
                return true;

            case R.id.btnAdd:
                showEventTypePicker();
                return true;
            case R.id.btnDate:
                showDatePicker();
                return true;
            case R.id.btnDateWeek:
                goToToday();
                return true;
            case R.id.btnEvents:
                openEventsPage();
                return true;
            case R.id.btnRoutes:
                openRoutesPage();
                return true;
            case R.id.btnUser:
                openUsersPage();
                return true;
            case R.id.btnDateNext:
                nextWeek();
                return true;
            case R.id.btnDatePrev:
                previousWeek();
                return true;

            default:
                return false;
        }

        // refreshPending is reset every time, so a suppression lasts for a single menu pick.
        if (refreshPending) {
            refreshWeek();
        }
        refreshPending = true;
        return true;
    }

    /**
     * Refresh week events - start load task
     */
    private void refreshWeek() {
        // Without a configuration buildWeekView never built columns, so there is nothing to
        // refresh.
        if (config == null) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
        }

        // Order matters: updateColumnDates sets the date tags that addHolidayMarkers and
        // rebuildEventViews read, and loadDayNotes reads the current weekStart and weekEnd.
        updateColumnDates();
        addHolidayMarkers();
        loadDayNotes();

        startLoadTask();
    }

    /**
     * Handles an item of the day menu
     */
    public void onActionSelected(int action) {
        switch (action) {
            case MN_ACTION_SELECT_ROUTE:
                // A route replaces the day's events, so a day that already has events asks first;
                // its yes comes back as ccbReplaceDay and opens the same route list.
                if (events.containsDate(selectedDay.date)) {
                    String s = String.format(AppPrefs.getStringRes(R.string.Calendar_DeleteEventsDayConfirm),
                            TextUtil.formatDate(selectedDay.date, "d.M.yyyy", ""));
                    Dialogs.showYesNoTextDialog(getContext(), null, s, ccbReplaceDay, this);
                }
                else {
                    showRightList(4);
                }
                break;

            case MN_ACTION_NEW_ROUTE: {
                showRoutePickerDialog();
                break;
            }

            case MN_ACTION_SAVE_ROUTE: {
                // The route list opened with type 5 returns its pick as type 5 to onPayloadAdded,
                // which saves the selected day as that route.
                showRightList(5);
                break;
            }

            case MN_ACTION_CLOSE_EVENTS:
            {
                // The confirmation has not been answered when onItemClick resumes after this pick,
                // so its refresh is suppressed; closeDay updates the views itself.
                refreshPending = false;
                String s = String.format(AppPrefs.getStringRes(R.string.Calendar_CloseDayConfirm),
                        TextUtil.formatDate(selectedDay.date, "d.M.yyyy", ""));
                Dialogs.showYesNoTextDialog(getContext(), null, s, ccbCloseDay, this);
                break;
            }

            case MN_ACTION_REMOVE_EVENTS:
            {
                // selectedDay stays set because moveDayEvents reads it as the source day and then
                // clears it.
                showMoveEventsDialog();
                break;
            }

            case MN_ACTION_DELETE_EVENTS:
            {
                String s = String.format(AppPrefs.getStringRes(R.string.Calendar_DeleteEventsDayConfirm),
                        TextUtil.formatDate(selectedDay.date, "d.M.yyyy", ""));
                Dialogs.showYesNoTextDialog(getContext(), null, s, ccbDeleteDay, this);
                break;
            }
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment frag, Payload data) {
        // A removed type 1 payload means the cell pick was dropped in the sidebar, so the
        // highlighted cell is released.
        if (data.type == 1) {
            clearPendingSelection();
        }
    }

    /**
     * Handles a selection made in the right panel
     */
    @Override
    public void onPayloadAdded(RightFragment frag, Payload data) {
        // handled becomes true only when a duplicate prompt is shown; the cell and pendingData
        // must then survive until onItemClick gets the answer.
        boolean handled = false;

        if (data.type == 1) { // items picked for the selected cell
            if (selectedCell != null) {

                // The slot start is computed the same way as in onItemClick, from the background
                // column's index tag and the cell's half-hour index.
                int dayOfWeek = (int)((View)selectedCell.getParent()).getTag();
                int index = (int)selectedCell.getTag();

                Date ndt = DateUtils.truncateToDay(weekStart);
                ndt = DateUtils.addDays(ndt, dayOfWeek);
                ndt = DateUtils.addHours(ndt, startHour);
                ndt = DateUtils.addMinutes(ndt, index * 30);

                // For a list, the class of the first item decides whether registers or persons are
                // checked; the scan stops at the first duplicate and one prompt covers the whole
                // list.
                if (data.value instanceof ListItemList) {
                    if (((ListItemList) data.value).size() > 0) {
                        ListItemList items = (ListItemList) data.value;
                        ListItem model = items.get(0);
                        if (model.item instanceof Registration) {
                            for (int i = 0; i < items.size(); i++) {
                                Registration register = (Registration) items.get(i).item;
                                if (events.containsRegister(register.stage, ndt)) {
                                    handled = true;
                                    pendingData = data.value;
                                    Dialogs.showYesNoDialog(
                                            getContext(), 0, R.string.Calendar_DuplicateRegisters,
                                            ccbAddRegisters, ccbSkipRegisters, this);
                                    break;
                                }
                            }
                        }
                        else if (model.item instanceof Person) {
                            for (int i = 0; i < items.size(); i++) {
                                Person person = (Person) items.get(i).item;
                                if (events.containsPerson(person.personId, ndt)) {
                                    handled = true;
                                    pendingData = data.value;
                                    Dialogs.showYesNoDialog(
                                            getContext(), 0, R.string.Calendar_DuplicatePersons,
                                            ccbAddPersons, ccbSkipPersons, this);
                                    break;
                                }
                            }
                        }

                        if (!handled) {
                            addSelectedItem(data.value);
                        }
                    }
                }
                else {
                    // A single register or person prompts only when it is already planned at the
                    // slot time; otherwise it is added directly below.
                    if (data.value instanceof Registration) {
                        if (events.containsRegister(((Registration) data.value).stage, ndt)) {
                            pendingData = data.value;
                            handled = true;
                            Dialogs.showYesNoDialog(
                                    getContext(), 0, R.string.Calendar_DuplicateRegister,
                                    ccbAddRegister, ccbIgnoreRegister, this);
                        }
                    }
                    else if (data.value instanceof Person) {
                        if (events.containsPerson(((Person) data.value).personId, ndt)) {
                            pendingData = data.value;
                            handled = true;
                            Dialogs.showYesNoDialog(
                                    getContext(), 0, R.string.Calendar_DuplicatePerson,
                                    ccbAddPerson, ccbIgnorePerson, this);
                        }
                    }

                    if (!handled) {
                        addSelectedItem(data.value);
                    }
                }
            }
        }
        else if (data.type == 2) { // week date picked
            // The picked date can be any day; setWeek snaps to its week and refreshWeek reloads
            // columns and events.
            setWeek((Date)data.value);
            refreshWeek();
        }
        else if (data.type == 3) { // event type picked
            Classifier model = (Classifier)data.value;
            // A null event with the picked type id opens the page for creating a new event of that
            // type.
            openEventPage(null, model.id);
        }
        else if (data.type == 6) { // user picked
            Classifier model = (Classifier)data.value;
            // A new user changes whose events are queried and whether editing is allowed; the
            // column dates stay, so only the event load is restarted.
            setUserFilter(model.id, model.name);
            updateButtonsState();

            startLoadTask();
        }
        else if (data.type == 5) {
            saveRoute((CalendarRoute)data.value);
        }
        else if (data.type == 4) {
            loadRoute((CalendarRoute)data.value);
        }

        // Every outcome except a pending prompt drops the cell pick; on the add path
        // addSelectedItem has already cleared it.
        if (!handled) {
            selectedCell = null;
        }
    }

    public void reloadLookups() {
        // With 0, both loaders clear their lists and refetch every register and person referenced
        // by type 1 and 2 events.
        loadRegisters(0);
        loadPersons(0);
    }

    public void clearPendingSelection() {
        // pendingData is cleared only together with a selected cell, since the two travel
        // together.
        if (selectedCell != null) {
            selectedCell.setBackgroundColor(Color.WHITE);
            selectedCell = null;
            pendingData = null;
        }
    }

    /**
     * Set initial values for visual components
     */
    public void initHeader() {
        userBox.setLbTitleConstraintWidth(60);
        userBox.setDropDownMode(true);
        // Passing no name makes setUserFilter read the own user row, so the box shows that user's
        // full name.
        setUserFilter(AppPrefs.userId, null);
    }

    /**
     * Adds a view of the event into the day column
     */
    public void addEventView(CalendarEvent current, RelativeLayout dayLayout, CalendarDayView parent) {
        // Type 1000 events never get a view; loadEvents also keeps them out of the query.
        if (current.type == 1000) {
            return;
        }

        // timeTo serves as the end time. The event is drawn only if it ends at or after the
        // column's first visible minute and starts at or before its last one.
        if (current.timeTo.getTime() >= parent.date.getTime() &&
            current.date.getTime() <= parent.endDate.getTime()) {

            // The drawn span is clipped to the column's visible hours: an event from 7:00 to 9:00
            // in an 8:00 to 18:00 column is drawn from 8:00 to 9:00.
            Date fromDate = current.date.getTime() >= parent.date.getTime() ? current.date : parent.date;
            Date toDate = current.timeTo.getTime() <= parent.endDate.getTime() ? current.timeTo : parent.endDate;

            // Minutes since midnight, then made relative to startHour; the span is measured in
            // minutes between the clipped start and end.
            int minutes = DateUtils.getHourOfDay(fromDate) * 60 + DateUtils.getMinuteOfHour(fromDate);
            int minutes2 = DateUtils.getHourOfDay(toDate) * 60 + DateUtils.getMinuteOfHour(toDate);
            int timeSpan = minutes2 - minutes;

            int hoursMinutes = startHour * 60;
            minutes -= hoursMinutes;

            // pixelFraction is pixels per minute, since one half-hour cell is hourHeight pixels
            // tall.
            float pixelFraction = hourHeight / 30f;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100);
            // Example with startHour 8, event 9:00 to 10:00, hourHeight 60, lineSpacing 1,
            // timeLabelOffset 10: minutes 60, pixelFraction 2, topMargin 120+10+1+2 = 133 and
            // height 120+1 = 121, each full half hour after the first adding one cell gap.
            layoutParams.topMargin = (int)(minutes * pixelFraction) + timeLabelOffset + lineSpacing + (minutes / 30) * lineSpacing;
            layoutParams.height = (int)(timeSpan * pixelFraction) + (timeSpan > 30 ? (timeSpan / 30 - 1) * lineSpacing : 0);
            layoutParams.setMarginEnd(lineSpacing);

            // An empty label is filled from the register token or person notes already loaded, so
            // the lookup lists should be loaded before views are built.
            if (TextUtil.isEmpty(current.label)) {
                current.label = findCaption(current.getRegisterId(), current.getPersonId());
            }

            // Without a context no view is created and the event is not tracked in eventViews.
            if (getContext() != null) {
                CalendarEventView eventView = new CalendarEventView(getContext());
                eventView.event = current;
                // slot rises with every added view; updateOverlapMarkers marks only the later of
                // two overlapping views.
                eventView.slot = ++eventSequence;
                eventView.setOnCalEventClickListenr(eventViewListener);
                eventView.applyStyle();
                dayLayout.addView(eventView, layoutParams);
                eventViews.add(eventView);

                // Applied after the view is added, since it may load a missing register or person
                // and set the chart value on the view.
                applyEventCaption(eventView);
            }
        }
    }

    /**
     * Shows the user whose calendar is displayed
     */
    public void setUserFilter(int id, String tag) {
        // clearUserFilter leaves tag 0, so when no user row is found the box is empty and the
        // calendar still counts as the own one in canEdit and the queries.
        clearUserFilter();

        // Without a name, the caption and id come from the user row for this id.
        if (id <= 0 || TextUtil.isEmpty(tag)) {
            SettingsHelper.getCurrencyId();
            Address row = SettingsHelper.getUser(id);
            if (row == null) {
                return;
            }

            userBox.setText(TextUtil.joinWithSpace(row.firstName, null, row.lastName));
            userBox.setTag(row.userId);
            return;
        }

        // With an id and a name from the sidebar, both are taken as they are without a lookup.
        userBox.setText(tag);
        userBox.setTag(id);
    }

    /**
     * Creates and stores an event on the selected day from a route item
     */
    public void createEventFromItem(BaseRecord item, CalendarDayView dst) {
        // The event is added to events and inserted, but gets no view here; loadRoute runs
        // refreshWeek afterward, which reloads and rebuilds the views.
        CalendarEvent current = new CalendarEvent();
        current.id = IdGenerator.nextId(current.getTableName());
        current.userId = AppPrefs.userId;
        current.type = 1;
        // New events start with state 2, which closeDay changes to 3.
        current.state = 2;

        if (item instanceof EventNote) {
            EventNote note = (EventNote)item;

            // A note becomes an event with a register: its registerId is used as personId and as
            // the single register link.
            current.personId = note.registerId;
            current.label = note.text;

            // The start takes the hour and minute of timeFrom on the selected day; the end
            // (timeTo) takes them from the note's timeTo.
            Date ndt = DateUtils.truncateToDay(selectedDay.date);
            ndt = DateUtils.addHours(ndt, DateUtils.getHourOfDay(note.timeFrom));
            ndt = DateUtils.addMinutes(ndt, DateUtils.getMinuteOfHour(note.timeFrom));
            current.date = ndt;

            ndt = DateUtils.truncateToDay(selectedDay.date);
            ndt = DateUtils.addHours(ndt, DateUtils.getHourOfDay(note.timeTo));
            ndt = DateUtils.addMinutes(ndt, DateUtils.getMinuteOfHour(note.timeTo));
            current.timeTo = ndt;

            current.copyFrom(note.category);

            EventLinkCollection links = current.registers = new EventLinkCollection();
            EventLink link = new EventLink();
            link.registerId = note.registerId;
            links.add(link);
        }
        else if (item instanceof Reminder2) {
            Reminder2 reminder = (Reminder2)item;

            // A reminder becomes an event with a person, set by registerId and one entry in persons.
            current.registerId = reminder.personId;
            current.label = TextUtil.joinWithSpace(reminder.personFirstName, reminder.personMiddleName, reminder.personLastName);

            Date ndt = DateUtils.truncateToDay(selectedDay.date);
            ndt = DateUtils.addHours(ndt, DateUtils.getHourOfDay(reminder.timeFrom));
            ndt = DateUtils.addMinutes(ndt, DateUtils.getMinuteOfHour(reminder.timeFrom));
            current.date = ndt;

            ndt = DateUtils.truncateToDay(selectedDay.date);
            ndt = DateUtils.addHours(ndt, DateUtils.getHourOfDay(reminder.timeTo));
            ndt = DateUtils.addMinutes(ndt, DateUtils.getMinuteOfHour(reminder.timeTo));
            current.timeTo = ndt;

            current.copyFrom(reminder.category);

            current.persons = new EventPersonList();
            EventPerson occ = new EventPerson();
            occ.id = IdGenerator.nextId(occ.getTableName());
            occ.personId = reminder.personId;
            occ.typeId = reminder.personTypeId;
            current.persons.add(occ);
        }

        // The event must be in events before the next refresh replaces the list from the database.
        events.add(current);
        current.insertInTransaction();
    }

    /**
     * Returns caption of the register or person of an event
     */
    public String findCaption(int eventId, int routeId) {
        // Register wins over person: a register id with no loaded entry returns null without
        // trying the person.
        if (eventId != 0) {
            Registration item = registerList.getItem(eventId);
            if (item != null) {
                return item.token;
            }
        }
        else if (routeId != 0) {
            Person person = personList.findPerson(routeId);
            if (person != null) {
                return person.notes;
            }
        }

        return null;
    }

    /**
     * Load user ids to display
     */
    public ArrayList<Integer> loadUserIds() {
        // Coworker ids are queried once and cached in userIds for the fragment's lifetime.
        if (userIds == null) {
            userIds = new PositionUserDao().coworkerIds(AppPrefs.userId);
        }

        return userIds;
    }

    /**
     * Add listeners to inner gui components
     */
    public void setListeners() {
        btnRoutes.setOnClickListener(this);
        userBox.setOnClickListener(this);
        eventsButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        btnDatePrev.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnDateNext.setOnClickListener(this);
        btnDateWeek.setOnClickListener(this);

        // menuBar needs the hosting activity, which exists by onActivityCreated.
        menuBar.setActivity(getAppCompatActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume builds the grid and loads the week; later resumes only relabel the
        // days, so the red marker for today follows the current date.
        if (!initialized) {
            initialized = true;
            initHeader();
            if (progressDialog == null) {
                progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
            }

            // setWeek must precede buildWeekView, which ends with updateColumnDates reading
            // weekStart.
            setWeek(Calendar.getInstance().getTime());
            // false means no calendar configuration exists; the grid stays hidden and nothing is
            // loaded.
            boolean succ = buildWeekView();
            if (succ) {
                updateButtonsState();
                loadDayNotes();
                startLoadTask();
            }
        }
        else if (dayViews != null) {
            updateDayLabels();
        }
    }

    public void bindViews(View view) {
        LinearLayout actionBar = (LinearLayout)view.findViewById(R.id.vActionBar);
        menuBar = (ViewMenuBar)view.findViewById(R.id.vMenuBar);
        btnRoutes = (Button)view.findViewById(R.id.btnRoutes);
        userBox = (ViewButtonBox1)view.findViewById(R.id.btnUser);
        eventsButton = (Button)view.findViewById(R.id.btnEvents);
        addButton = (Button)view.findViewById(R.id.btnAdd);

        LinearLayout actionBar2 = (LinearLayout)view.findViewById(R.id.vActionBar2);
        LinearLayout vDate = (LinearLayout)view.findViewById(R.id.vDate);
        btnDatePrev = (ImageButton)view.findViewById(R.id.btnDatePrev);
        btnDate = (Button)view.findViewById(R.id.btnDate);
        btnDateNext = (ImageButton)view.findViewById(R.id.btnDateNext);
        btnDateWeek = (Button)view.findViewById(R.id.btnDateWeek);

        // calendar
        RelativeLayout vWeek = (RelativeLayout)view.findViewById(R.id.calendar_vWeek);
        weekDaysTitleLayout = (LinearLayout)view.findViewById(R.id.calendar_vWeekTitleDays);
        weekTimesTitleLayout = (LinearLayout)view.findViewById(R.id.calendar_vWeekTitleTimes);
        weekDaysLayout = (LinearLayout)view.findViewById(R.id.calendar_vWeekDays);
        scrollView = (ScrollView)view.findViewById(R.id.calendar_vScroll);
        // Hidden until buildWeekView succeeds, so a missing configuration shows no empty grid.
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Compute days between events having same person
     *
     * @param routeId if 0 all persons
     */
    public void computePersonOverlaps(int routeId) {
        // Lightweight copies carry only id, the person id in registerId, the date and a date-time
        // sort key, so sorting never reorders events itself.
        CalendarEventList list = new CalendarEventList();

        for (CalendarEvent ev : events) {
            if (ev.type == 1 || ev.type == 2) {
                if (routeId != 0 && ev.getPersonId() == routeId || routeId == 0 && ev.getPersonId() != 0) {
                    CalendarEvent elm = new CalendarEvent();
                    elm.id = ev.id;
                    elm.registerId = ev.getPersonId();
                    elm.date = ev.date;
                    elm.sortTime = TextUtil.toDateTimeKey(ev.date);
                    list.add(elm);
                }
            }
        }

        Collections.sort(list, new ByEventIdComparator());

        // Every matching event starts at -1, which stays on the first event of each person;
        // ordinal becomes the gap in days to that person's previous event.
        for (CalendarEvent ev : events) {
            if (routeId != 0 && ev.getPersonId() == routeId || routeId == 0 && ev.getPersonId() != 0) {
                ev.ordinal = -1;
            }
        }

        // Only adjacent entries are paired, so the sort must keep one person's events together in
        // date order; events on Monday 9:00 and Thursday 9:00 give the Thursday event ordinal 3.
        for (int i = 0; i < list.size(); ) {
            CalendarEvent prev = list.getAt(i++);
            if (i < list.size()) {
                CalendarEvent next = list.getAt(i);
                if (prev.getPersonId() == next.getPersonId()) {
                    CalendarEvent ev = events.findById(next.id);
                    if (ev != null) {
                        ev.ordinal = DateUtils.roundedDaysBetween(prev.date, next.date);
                    }
                }
            }
        }
    }

    /**
     * Compute days between events having same register - 1 means has event on next day
     */
    public void computeRegisterOverlaps(int eventId) {
        // Same procedure as computePersonOverlaps, keyed by register id stored in personId of the
        // copies and sorted with BySortComparator; eventId 0 covers every register.
        CalendarEventList list = new CalendarEventList();

        for (CalendarEvent ev : events) {
            if (ev.type == 1 || ev.type == 2) {
                if (eventId != 0 && ev.getRegisterId() == eventId || eventId == 0 && ev.getRegisterId() != 0) {
                    CalendarEvent elm = new CalendarEvent();
                    elm.id = ev.id;
                    elm.personId = ev.getRegisterId();
                    elm.date = ev.date;
                    elm.sortTime = TextUtil.toDateTimeKey(ev.date);
                    list.add(elm);
                }
            }
        }

        Collections.sort(list, new BySortComparator());

        for (CalendarEvent ev : events) {
            if (eventId != 0 && ev.getRegisterId() == eventId || eventId == 0 && ev.getRegisterId() != 0) {
                ev.ordinal = -1;
            }
        }

        // Example: register events on Tuesday 10:00 and Wednesday 10:00 leave Tuesday at -1 and
        // give Wednesday 1, meaning a call on the next day.
        for (int i = 0; i < list.size(); ) {
            CalendarEvent prev = list.getAt(i++);
            if (i < list.size()) {
                CalendarEvent next = list.getAt(i);
                if (prev.getRegisterId() == next.getRegisterId()) {
                    CalendarEvent ev = events.findById(next.id);
                    if (ev != null) {
                        ev.ordinal = DateUtils.roundedDaysBetween(prev.date, next.date);
                    }
                }
            }
        }
    }

    /**
     * Deletes planned events of the selected day
     */
    private void deleteDayEvents() {
        // Only type 1 events of the selected day whose cancel() returns 1 are removed; other types
        // and failed cancels stay in place.
        if (selectedDay != null) {
            boolean refresh = false;

            for (int i = 0; i < eventViews.size(); i++) {
                CalendarEventView eventView = eventViews.get(i);
                int diff = DateUtils.compareDays(eventView.event.date, selectedDay.date);
                if (diff == 0 && eventView.event.type == 1 && eventView.event.cancel() == 1) {
                    // remove from view
                    RelativeLayout layout = (RelativeLayout)eventView.getParent();
                    layout.removeView(eventView);
                    eventViews.remove(i);

                    // remove from list
                    events.removeById(eventView.event.id);

                    // Stepping i back keeps the next view from being skipped after the removal
                    // shifts the list.
                    i--;
                    refresh = true;
                }
            }

            if (refresh) {
                // A reload follows so the week shows what the database now holds.
                refreshWeek();
            }
        }

        // selectedDay is cleared even when nothing was deleted, so the next menu action needs a
        // fresh tap on a day header.
        selectedDay = null;
    }

    private void setWeek(Date date) {
        // Returning to the top keeps the first visible hour in view after a week change.
        this.scrollView.smoothScrollTo(0, 0);

        this.selectedDate = date;

        weekStart = DateUtils.startOfWeek(date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(weekStart);
        // weekEnd is six days after weekStart, so queries cover seven days though only five
        // columns are built.
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        weekEnd = calendar.getTime();

        this.btnDate.setText(String.format("%s  -  %s",
                TextUtil.formatDate(weekStart, "d.MM.yyyy", null),
                TextUtil.formatDate(weekEnd, "d.MM.yyyy", null)));
    }

    private void updateColumnDates() {
        // Each column gets its midnight date as tag plus its visible range: startHour 8 and
        // endHour 18 give dayView.date 8:00 and endDate 18:00 of that day.
        Date d = weekStart;
        for (int i = 0; i < dayViews.size(); i++) {
            CalendarDayView dayView = dayViews.get(i);

            d = DateUtils.truncateToDay(d);

            eventColumns.get(i).setTag(d);
            dayCells.get(i).setTag(d);

            dayView.date = DateUtils.addMinutes(d, startHour * 60);
            dayView.endDate = DateUtils.addMinutes(d, endHour * 60);

            d = DateUtils.addDays(d, 1);
        }

        // Labels are redrawn here because the dates they show have just changed.
        updateDayLabels();
    }

    private void rebuildEventViews() {
        // clean week
        this.eventViews = new ArrayList<CalendarEventView>();

        // removeAllViews drops the old event views; holiday backgrounds live in eventColumns and
        // are left to addHolidayMarkers.
        for (RelativeLayout layout : dayCells) {
            layout.removeAllViews();
        }

        // add day view
        for (CalendarEvent ev : events) {
            // An event goes into the first column whose tag date is its day; events outside the
            // five shown days, including those loaded before weekStart for the day gaps, get no
            // view.
            for (int i = 0; i < dayCells.size(); i++) {
                RelativeLayout layout = dayCells.get(i);

                if (DateUtils.compareDays((Date) layout.getTag(), ev.date) == 0) {
                    addEventView(ev, layout, dayViews.get(i));
                    break;
                }
            }
        }

        // update overlay markers
        updateOverlapMarkers();

        // This closes the dialog opened by refreshWeek, startLoadTask or the first onResume.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void addHolidayMarkers() {
        // cleanup
        for (LinearLayout layout : eventColumns) {
            // All holiday backgrounds are removed first, since the columns now show other dates.
            layout.removeAllViews();
        }

        // add holidays
        for (LinearLayout layout : eventColumns) {
            // The tag is the day's date set by updateColumnDates, so this must run after it.
            Date date = DateUtils.truncateToDay((Date)layout.getTag());
            if (holidays.findByDate(date) == null) {
                continue;
            }

            // add background with holiday color
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The background spans every half-hour cell and the gaps between them: 20 cells of 120
            // px with 1 px gaps give 20 + 2400 - 1 = 2419 px.
            param.height = hoursCount * lineSpacing + hoursCount * hourHeight - lineSpacing;
            param.setMarginEnd(lineSpacing);
            param.topMargin = timeLabelOffset + lineSpacing;

            View bkg = new View(getContext());
            bkg.setBackgroundColor(getResources().getColor(R.color.EVENT_COLOR_BKG));
            // Being clickable and above the background cells, it takes the taps that would
            // otherwise select a cell on that day.
            bkg.setClickable(true);
            layout.addView(bkg, param);
        }
    }

    // Shows the note of each day in its header
    private void updateDayNoteTexts() {
        for (CalendarDayView dayView : dayViews) {
            // dayView.date carries startHour, so it is truncated before the lookup; days without a
            // note show an empty text.
            Reminder reminder = dayNotes.findByDate(DateUtils.truncateToDay(dayView.date));
            dayView.dayNameLabel.setText(reminder != null ? reminder.text : "");
        }
    }

    /**
     * Marks events overlapping an earlier added event of the same day
     */
    private void updateOverlapMarkers() {
        for (CalendarEventView eventView : eventViews) {
            // All markers are hidden first so marks from removed or moved views do not remain.
            eventView.overlayImage.setVisibility(View.INVISIBLE);
        }

        for (CalendarEventView v1 : eventViews) {
            for (CalendarEventView v2 : eventViews) {
                // Only the view with the higher slot is marked: with 9:00 to 10:00 in slot 1 and
                // 9:30 to 10:30 in slot 2, slot 2 shows the marker; 9:00 to 10:00 and 10:00 to
                // 11:00 only touch and are not marked.
                if (v1.event.id != v2.event.id && v1.slot > v2.slot) {
                    if (DateUtils.compareDays(v1.event.date, v2.event.date) == 0) {
                        if (DateUtils.compareTimes(v1.event.date, v2.event.timeTo) < 0 &&
                            DateUtils.compareTimes(v1.event.timeTo, v2.event.date) > 0) {
                            v1.overlayImage.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows rate and caption of the register or person of the event
     */
    private void applyEventCaption(CalendarEventView eventView) {
        if (eventView.event == null) {
            return;
        }

        // Only types 1 and 2 carry a register or person with a rate.
        if (eventView.event.type != 1 && eventView.event.type != 2) {
            return;
        }

        int eventId = eventView.event.getRegisterId();
        int routeId = eventView.event.getPersonId();
        float rate = -1;
        String caption = null;

        if (eventId != 0) {
            Registration item = registerList.getItem(eventId);
            if (item == null) {
                // A missing entry is fetched once by id; loadRegisters adds a blank with rate -1
                // when none is found, so later calls find it and skip the query.
                loadRegisters(eventId);
                item = registerList.getItem(eventId);
            }

            if (item != null) {
                rate = item.rate;
                caption = item.token;
            }
        }
        else if (routeId != 0) {
            Person person = personList.findPerson(routeId);
            if (person == null) {
                loadPersons(routeId);
                person = personList.findPerson(routeId);
            }

            if (person != null) {
                rate = person.balance;
                caption = person.notes;
            }
        }

        // A negative rate, from a blank entry or no lookup at all, leaves the view without a chart
        // value.
        if (rate >= 0) {
            eventView.setChartValue(rate, caption);
        }
    }

    private void updateDayLabels() {
        // DayShortNames is a comma-separated list read by column index, so it needs at least
        // visibleDays names, starting with the day of weekStart.
        String[] dayNames = AppPrefs.getStringRes(R.string.DayShortNames).split(",");

        for (int i = 0; i < dayViews.size(); i++) {
            CalendarDayView dayView = dayViews.get(i);
            dayView.dayTitleLabel.setText(String.format("%s %s",
                    StringUtils.capitalize(dayNames[i]),
                    TextUtil.formatDate(dayView.date, "d.M.", "")));

            // Today's header is red; all others use the dark gray color.
            int diff = DateUtils.compareDays(dayView.date, new Date());
            dayView.dayTitleLabel.setTextColor(diff == 0 ? Color.RED :
                    AppPrefs.context.getResources().getColor(R.color.DARK_GRAY));
        }
    }

    /**
     * Builds day columns, time labels and empty cells of the week
     */
    private boolean buildWeekView() {
        // hoursCount stays 0 until a configuration is loaded, so later builds skip reloading it.
        if (this.hoursCount == 0) {
            // load configuration
            loadConfiguration();
            if (config == null) {
                scrollView.setVisibility(View.GONE);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                Dialogs.showInfoDialog(getContext(), 0, R.string.Calendar_CalendarDataNotExist);
                return false;
            }
        }

        this.visibleDays = 5;

        // structures
        dayViews = new ArrayList<CalendarDayView>();
        eventColumns = new ArrayList<LinearLayout>();
        columnLayouts = new ArrayList<LinearLayout>();
        dayCells = new ArrayList<RelativeLayout>();

        weekDaysTitleLayout.removeAllViews();
        weekDaysTitleLayout.setWeightSum(visibleDays);
        weekDaysLayout.removeAllViews();
        weekDaysLayout.setWeightSum(visibleDays);

        LinearLayout.LayoutParams prm1 = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        prm1.weight = 1.0f;

        RelativeLayout.LayoutParams prm2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Each day cell stacks three full-size layers: background half-hour cells, the holiday
        // layer and the event layer, later ones drawn on top.
        for (int i = 0; i < visibleDays; i++) {
            RelativeLayout cell = new RelativeLayout(getContext());
            weekDaysLayout.addView(cell, prm1);

            // column background
            LinearLayout column1 = new LinearLayout(getContext());
            column1.setOrientation(LinearLayout.VERTICAL);
            cell.addView(column1, prm2);
            // The background column's tag is its index, which cell taps read through getParent()
            // as the day offset from weekStart.
            column1.setTag(i);

            columnLayouts.add(column1);

            // column for holidays
            LinearLayout column2 = new LinearLayout(getContext());
            column2.setOrientation(LinearLayout.VERTICAL);
            cell.addView(column2, prm2);

            eventColumns.add(column2);

            // column for event views
            RelativeLayout column3 = new RelativeLayout(getContext());
            column2.setOrientation(LinearLayout.VERTICAL);
            cell.addView(column3, prm2);

            dayCells.add(column3);
        }

        LinearLayout.LayoutParams prmDay = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        prmDay.weight = 1.0f;

        for (int i = 0; i < visibleDays; i++) {
            CalendarDayView dayView = new CalendarDayView(getContext());
            weekDaysTitleLayout.addView(dayView, prm1);

            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDay((CalendarDayView)v);
                }
            });

            this.dayViews.add(dayView);
        }

        // background cells
        this.lineSpacing = ViewUtils.dpToPx(1, getContext());
        // One half-hour cell gets half of the smaller screen side divided over the five days: a
        // 1200 px side gives 120 px.
        this.hourHeight = (int)(AppPrefs.smallerScreenSide * 0.5f / visibleDays);

        float fontSize = 12;
        fontSize = ViewUtils.spToPx(fontSize, getContext());
        this.timeLabelOffset = (int)(fontSize * 0.8f);

        LinearLayout.LayoutParams prmTime = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prmTime.height = hourHeight;
        prmTime.topMargin = lineSpacing;
        prmTime.gravity = Gravity.END;

        LinearLayout.LayoutParams prmTime0 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prmTime0.topMargin = lineSpacing;
        prmTime0.gravity = Gravity.END;

        LinearLayout.LayoutParams prmCellEvent = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        prmCellEvent.height = hourHeight;
        prmCellEvent.topMargin = lineSpacing;
        prmCellEvent.setMarginEnd(lineSpacing);

        LinearLayout.LayoutParams prmHourLine = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        prmHourLine.height = timeLabelOffset * 3;
        prmHourLine.topMargin = lineSpacing;

        LinearLayout.LayoutParams prmHalfHour = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        prmHalfHour.height = timeLabelOffset;

        // day title height
        this.weekDaysTitleLayout.setPadding(0, timeLabelOffset, 0, 0);
        Date currentDate = DateUtils.truncateToDay(new Date());

        this.weekTimesTitleLayout.removeAllViews();

        // The loop runs hoursCount+1 times: each step adds one time label, the first also a top
        // spacer, and the last a bottom spacer instead of cells; 8:00 to 18:00 yields 20 cells per
        // column and labels from 8:00 to 18:00.
        for (int i = 0; i <= hoursCount; i++) {
            if (i == 0) {
                // add top spacer
                for (LinearLayout column : columnLayouts) {
                    View view = new View(getContext());
                    view.setBackgroundColor(Color.WHITE);
                    column.addView(view, prmHalfHour);
                }
            }

            // add time label
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.END);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                label.setTextAppearance(R.style.SmallText);
            } else {
                label.setTextAppearance(getContext(), R.style.SmallText);
            }

            label.setTextColor(getResources().getColor(R.color.LIGHT_GRAY));
            label.setText(TextUtil.formatDate(DateUtils.addMinutes(currentDate, startHour * 60 + i * 30), "H:mm", ""));

            if (i < hoursCount) {
                // add half hour cell & time label
                for(int col = 0; col < columnLayouts.size(); col++) {
                    View view = new View(getContext());
                    view.setBackgroundColor(Color.WHITE);
                    // The cell's tag is its half-hour index from startHour, turned into index*30
                    // minutes when items are added.
                    view.setTag(i);
                    view.setOnClickListener(this.cellClickListener);
                    columnLayouts.get(col).addView(view, prmCellEvent);
                }

                weekTimesTitleLayout.addView(label, prmTime);
            }
            else {
                // add bottom spacer below the last time label
                for (LinearLayout column : columnLayouts) {
                    View view = new View(getContext());
                    view.setBackgroundColor(Color.WHITE);
                    column.addView(view, prmHourLine);
                }

                weekTimesTitleLayout.addView(label, prmTime0);
            }
        }

        // set column dates and holidays
        updateColumnDates();
        addHolidayMarkers();

        scrollView.setVisibility(View.VISIBLE);

        return true;
    }

    private void loadConfiguration() {
        CalendarDao dao = new CalendarDao();
        this.config = dao.queryFirst(null);
        if (this.config != null) {
            // amount is the start hour and rate the number of visible hours, both truncated to
            // int: amount 7.5 and rate 10 give startHour 7, endHour 17 and hoursCount 20.
            startHour = (int)config.amount;
            endHour = (int)(config.amount + config.rate);
            hoursCount = (endHour - startHour) * 2;
        }

        UserDao userDao = new UserDao();
        ItemTypeG filter = new ItemTypeG();
        filter.typeId = AppPrefs.userId;
        // The user's day-closure row is read once here; closeDay updates or creates it.
        dayClosure = userDao.queryFirst(filter);

        HolidayStore holidayStore = new HolidayStore();
        holidays = holidayStore.query(null);
    }

    public void nextWeek() {
        Calendar c = Calendar.getInstance();
        c.setTime(weekEnd);
        // One day after weekEnd lies in the next week; setWeek snaps it to that week's start.
        c.add(Calendar.DATE, 1);
        setWeek(c.getTime());

        refreshWeek();
    }

    public void previousWeek() {
        Calendar c = Calendar.getInstance();
        c.setTime(weekStart);
        c.add(Calendar.DATE, -7);
        setWeek(c.getTime());

        refreshWeek();
    }

    public void goToToday() {
        setWeek(Calendar.getInstance().getTime());

        refreshWeek();
    }

    /**
     * Select this week for date
     */
    private void showDatePicker() {
        Booking data = new Booking();
        data.kind = 2;
        data.titleRes = R.string.Right_TitleDate;
        data.createdDate = weekStart;

        // The picked date comes back to onPayloadAdded as type 2 and resets the week.
        setupRightSidebar(18, data, this);
    }

    /**
     * Select route from list
     */
    public void showRightList(int type) {
        Booking data = new Booking();
        // Kinds 4 and 5 share this route list; the pick comes back with the same type, 4 loading
        // and 5 saving a route.
        data.kind = type;
        data.titleRes = R.string.Right_TitleRoutes;
        setupRightSidebar(20, data, this);
    }

    /**
     * Adds events for the items picked for the selected cell
     */
    public void addSelectedItem(Object data) {
        // Needs a selected cell and data; either way the overlap markers are refreshed and the
        // cell pick is cleared at the end.
        if (selectedCell != null && data != null) {
            boolean isList = data instanceof ListItemList;

            // The highlight is removed before events are added, since the cell is released
            // afterward.
            selectedCell.setBackgroundColor(Color.WHITE);

            // The background column's tag is the column index, which is also the index into
            // dayViews and dayCells.
            int day = (int)((View)selectedCell.getParent()).getTag();

            if (isList) {
                CalendarDayView dstCol = dayViews.get(day);
                int index = (int)selectedCell.getTag();

                Date ndt = DateUtils.addDays(DateUtils.truncateToDay(weekStart), day);
                ndt = DateUtils.addHours(ndt, startHour);
                ndt = DateUtils.addMinutes(ndt, index * 30);

                ListItemList items = (ListItemList)data;

                for (int i = 0; i < items.size(); i++) {
                    BaseRecord record = items.get(i).item;
                    // Items go into consecutive half-hour slots: three items dropped at 9:00
                    // become 9:00 to 9:30, 9:30 to 10:00 and 10:00 to 10:30.
                    Date start = DateUtils.addMinutes(ndt, i * 30);
                    Date end = DateUtils.addMinutes(start, 30);
                    // A slot is used only while it ends no later than endHour. With endHour 18 and
                    // a click at 17:00, the 17:00 and 17:30 slots are added, then a slot ending at
                    // 18:30 stops the loop.
                    if (end.getTime() <= dstCol.endDate.getTime()) {
                        CalendarEvent current = CalendarEventView.createEvent(record, start);
                        addEventView(current, dayCells.get(day), dstCol);
                        events.add(current);
                        // Each new event updates the day gaps and captions of its register or
                        // person group at once.
                        refreshSameGroup(current);
                    }
                    else {
                        break;
                    }
                }
            }
            else {
                CalendarDayView dstCol = dayViews.get(day);

                int index = (int)selectedCell.getTag();

                Date ndt = DateUtils.addDays(DateUtils.truncateToDay(weekStart), day);
                ndt = DateUtils.addHours(ndt, startHour);
                ndt = DateUtils.addMinutes(ndt, index * 30);

                CalendarEvent current = CalendarEventView.createEvent((BaseRecord)data, ndt);
                addEventView(current, dayCells.get(day), dstCol);
                events.add(current);
                refreshSameGroup(current);
            }
        }

        updateOverlapMarkers();

        // Clearing here is why onPayloadAdded does not need to reset the cell on the add path.
        selectedCell = null;
        pendingData = null;
    }

    /**
     * Mark selected calendar day
     */
    private void selectDay(CalendarDayView dayView) {
        this.selectedDay = dayView;
        // The menu's enabled buttons depend on the day just stored here.
        showDayMenu();
    }

    public void showEventTypePicker() {
        Booking data = new Booking();
        data.kind = 3;
        data.titleRes = R.string.Right_TitleCalEvent;

        ClassifierExtra extra = new ClassifierExtra();
        // Lists event types whose code is from 10 up to but not including 1000 and present in
        // cal_EventType; the pick returns as type 3 and opens a new-event page.
        extra.title = "SELECT a.CodeId, a.Name, a.Position FROM cl_EventType a";
        extra.subtitle = String.format("a.CodeId >= %s AND a.CodeId < %s AND a.CodeId IN (SELECT TypeId FROM cal_EventType)",
                Integer.valueOf(10), Integer.valueOf(1000));
        extra.status = 0;
        extra.selected = true;
        data.owner = extra;

        setupRightSidebar(17, data, this);
    }

    /**
     * Show context menu for selected day
     */
    public void showDayMenu() {
        final ActionsFragment actions = new ActionsFragment();

        int[] location = new int[2];
        selectedDay.getLocationOnScreen(location);
        // The menu is centered under the tapped header and raised by 20 dp so it overlaps it.
        actions.indentX = location[0] + selectedDay.getMeasuredWidth() / 2;
        actions.topMargin = location[1] + selectedDay.getMeasuredHeight() - ViewUtils.dpToPx(20, getContext());

        actions.setBackListener(new BackListener() {
            @Override
            public void onBack() {
                // closed is true when the stored closure reaches this day; such days keep only the
                // new-route and save-route buttons enabled, which also ignore canEdit.
                final boolean closed = Task.isDueBefore(dayClosure, selectedDay.date);

                actions.addButton(
                        MN_ACTION_SELECT_ROUTE,
                        R.string.Calendar_SelectRoute,
                        R.drawable.btn_action_select_route1).setEnabled(canEdit() && !closed && !events.containsId(2, selectedDay.date));
                actions.addButton(
                        MN_ACTION_NEW_ROUTE,
                        R.string.Calendar_NewRoute,
                        R.drawable.btn_action_new_route1);
                actions.addButton(
                        MN_ACTION_SAVE_ROUTE,
                        R.string.Calendar_SaveRoute,
                        R.drawable.btn_action_save_route1);
                actions.addButton(
                        MN_ACTION_CLOSE_EVENTS,
                        R.string.Calendar_CloseEvents,
                        R.drawable.btn_action_close_events1).setEnabled(canEdit() && !closed && DateUtils.compareDays(selectedDay.date, new Date()) <= 0);
                actions.addButton(
                        MN_ACTION_REMOVE_EVENTS,
                        R.string.Calendar_RemoveEvents,
                        R.drawable.btn_action_remove_events1).setEnabled(canEdit() && !closed && events.containsId(1, selectedDay.date));
                actions.addButton(
                        MN_ACTION_DELETE_EVENTS,
                        R.string.Calendar_DeleteEvents,
                        R.drawable.btn_action_delete_events1).setEnabled(canEdit() && !closed && events.containsId(1, selectedDay.date));
            }
        });
        actions.target = this;
        actions.requestCode = ACTION_ITEM_SELECTED;
        FragmentNavigator.showDialog(getAppCompatActivity(), actions, true);
        LocaleUtil.setLocale(actions.getContext(), AppPrefs.language);
    }

    /**
     * Marks clicked empty calendar cell to be able to add events
     */
    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCellClick(v);
        }
    };

    private void onCellClick(View v) {
        // The parent of a cell is its background column, whose tag is the day index.
        int day = (int)((View)v.getParent()).getTag();
        Date ndt = DateUtils.addDays(DateUtils.truncateToDay(weekStart), day);

        if (!canEdit()) {
            return;
        }

        // disable selection for closed days
        if (Task.isDueBefore(dayClosure, ndt)) {
            return;
        }
        // The cell stays highlighted until its items are added, a duplicate prompt is answered, or
        // the pick is removed in the sidebar.
        selectedCell = v;

        selectedCell.setBackgroundColor(getResources().getColor(R.color.EVENT_COLOR_BKG));

        Booking data = new Booking();
        data.kind = 1;
        data.titleRes = R.string.Right_TitlePharmacies;
        data.selectable = true;

        FilterTemplate extra = new FilterTemplate();
        extra.key = 6;
        data.owner = extra;

        // The sidebar returns its items as a type 1 payload to onPayloadAdded, which places them
        // at this cell.
        setupRightSidebar(2, data, this);
    }

    private CalendarEventListener eventViewListener = new CalendarEventListener() {
        @Override
        public void onEventSingleTap(CalendarEvent event) {
            // A single tap opens the call screen where allowed; a double tap opens the event's
            // page.
            CalendarFragment.this.openCall(event);
        }

        @Override
        public void onEventDoubleTap(CalendarEvent event) {
            CalendarFragment.this.openEventPage(event, 0);
        }
    };

    /**
     * Show dialog for creating a new route
     */
    private void showRoutePickerDialog() {
        NewRouteFragment fragment = new NewRouteFragment();
        fragment.callback = this;

        FragmentNavigator.showDialog(getAppCompatActivity(), fragment, false);
        LocaleUtil.setLocale(fragment.getContext(), AppPrefs.language);
    }

    /**
     * Show dialog for picking a day to move events of the selected day to
     */
    private void showMoveEventsDialog() {
        RemoveDayFragment fragment = new RemoveDayFragment();
        fragment.defaultDate = selectedDay.date;
        fragment.callback = this;

        FragmentNavigator.showDialog(getAppCompatActivity(), fragment, false);
        LocaleUtil.setLocale(fragment.getContext(), AppPrefs.language);
    }

    /**
     * Saves events of the selected day as a route
     */
    public void saveRoute(CalendarRoute item) {
        final CalendarRoute data = new CalendarRoute();
        // An id of 0 means a new route with a fresh id.
        data.id = item.id != 0 ? item.id : IdGenerator.nextId(data.getTableName());
        data.name = item.name;
        data.userId = AppPrefs.userId;
        data.registers = new EventLinkList();
        data.persons = new EventOwnerList();

        // Events are taken from the in-memory list of the selected day, but each one's links are
        // reread from the database.
        for (CalendarEvent event : events) {
            int diff = DateUtils.compareDays(event.date, selectedDay.date);
            if (diff != 0) {
                continue;
            }

            // Only types below 10 are stored. Each is reread with rowCount 1 and mapped back to
            // the shape createEventFromItem reads: the first register link becomes a note, otherwise
            // the first person becomes a reminder.
            if (event.type < 10) {
                EventDao eventDao = new EventDao();
                eventDao.rowCount = 1;
                CalendarEvent model = eventDao.findById(event.id);
                if (model != null) {
                    if (model.registers.size() > 0) {
                        EventNote link = new EventNote();
                        link.registerId = model.registers.getAt(0).registerId;
                        link.timeFrom = model.date;
                        link.timeTo = model.timeTo;
                        data.registers.add(link);
                    }
                    else if (model.persons.size() > 0) {
                        Reminder2 reminder = new Reminder2();
                        reminder.personId = model.persons.getAt(0).personId;
                        reminder.timeFrom = model.date;
                        reminder.timeTo = model.timeTo;
                        data.persons.add(reminder);
                    }
                }
            }
        }

        int result = 0;
        // An update must touch exactly one row; an insert counts as success when it returns
        // non-zero.
        if (item.id != 0) {
            result = data.update() != 1 ? 0 : 1;
        } else {
            result = data.insert() == 0 ? 0 : 1;
        }

        int messageId = result != 0 ? R.string.Calendar_SaveRouteSuccessful : R.string.Calendar_SaveRouteFailed;
        Dialogs.showInfoDialog(getContext(), 0, messageId);

        // Cleared in both outcomes, so saving again needs a new tap on the day.
        selectedDay = null;
    }

    /**
     * Add events from selected route, previous events will be removed
     */
    public void loadRoute(CalendarRoute item) {
        if (selectedDay != null && item != null) {

            RouteDao routeDao = new RouteDao();
            routeDao.rowCount = 1;
            final CalendarRoute data = routeDao.findRouteById(item.id);

            if (data != null) {
                for (int i = 0; i < eventViews.size(); i++) {
                    CalendarEventView eventView = eventViews.get(i);
                    int diff = DateUtils.compareDays(eventView.event.date, selectedDay.date);
                    // Unlike deleteDayEvents, every event type of the day is removed here whenever
                    // cancel() returns 1.
                    if (diff == 0 && eventView.event.cancel() == 1) {
                        // remove view
                        RelativeLayout dayLayout = (RelativeLayout)eventView.getParent();
                        dayLayout.removeView(eventView);
                        eventViews.remove(i);

                        // remove model
                        events.removeById(eventView.event.id);

                        i--;
                    }
                }

                // fill from notes
                if (data.registers.size() > 0) {
                    for (EventNote link : data.registers) {
                        createEventFromItem(link, selectedDay);
                    }
                }

                // fill from reminders
                if (data.persons.size() > 0) {
                    for (Reminder2 reminder : data.persons) {
                        createEventFromItem(reminder, selectedDay);
                    }
                }

                // The reload gives the newly inserted route events their views.
                refreshWeek();
            }
        }

        selectedDay = null;
    }

    /**
     * Moves planned events of the selected day to the given day
     */
    public void moveDayEvents(Date date) {
        if (selectedDay != null) {
            // The loaded range starts getNextCall()+1 days before weekStart, the same start
            // loadEvents queries with, and ends at weekEnd.
            Date loadedFrom = DateUtils.addDays(weekStart, -(AppPrefs.getNextCall() + 1));
            Date loadedTo = this.weekEnd;
            boolean success = true;
            boolean changed = false;

            for (int i = 0; i < eventViews.size(); i++) {
                CalendarEventView eventView = eventViews.get(i);
                if (DateUtils.compareDays(eventView.event.date, selectedDay.date) == 0 && eventView.event.type == 1) {
                    Date day = DateUtils.truncateToDay(date);
                    CalendarEvent event = eventView.event;
                    // Only the day changes: an event from 14:30 to 15:00 moved to another date
                    // keeps 14:30 to 15:00 on that date.
                    event.date = DateUtils.addMinutes(DateUtils.addHours(day, DateUtils.getHourOfDay(event.date)),
                            DateUtils.getMinuteOfHour(event.date));
                    event.timeTo = DateUtils.addMinutes(DateUtils.addHours(day, DateUtils.getHourOfDay(event.timeTo)),
                            DateUtils.getMinuteOfHour(event.timeTo));

                    if (new EventDao().updateTimes(eventView.event) != 1) {
                        success = false;
                    }

                    // event moved out of the loaded range
                    if (date.getTime() < loadedFrom.getTime() || date.getTime() > loadedTo.getTime()) {
                        RelativeLayout dayLayout = (RelativeLayout)eventView.getParent();
                        dayLayout.removeView(eventView);
                        eventViews.remove(i);
                        events.removeById(eventView.event.id);
                        i--;
                    }

                    changed = true;
                    // The first failed update stops the loop, leaving later events of the day
                    // unmoved.
                    if (!success) {
                        break;
                    }
                }
            }

            if (changed) {
                refreshWeek();
            }

            String message = success
                    ? String.format(AppPrefs.getStringRes(R.string.Calendar_RemoveEventsDaySuccessful),
                    TextUtil.formatDate(date, "d.M.yyyy", null))
                    : AppPrefs.getStringRes(R.string.Calendar_RemoveEventsDayFailed);
            Dialogs.showMessageDialog(getContext(), null, message);
        }

        selectedDay = null;
    }

    public void clearUserFilter() {
        // Tag 0 means the own calendar wherever the tag is read.
        userBox.setText(null);
        userBox.setTag(0);
    }

    /**
     * Opens page of the event or of a new event of the given type
     */
    public void openEventPage(CalendarEvent item, int default_type) {
        if (getAppCompatActivity() == null) {
            return;
        }

        int id = 0;
        int type = default_type;
        if (item != null) {
            id = item.id;
            type = item.type;
        }

        Intent intent = null;
        int btnId = 0;

        // The type picks the page: type 1 opens the client page, 25 the delivery page, 150 the
        // pharmacy page; the page key doubles as request code.
        if (type < 10) {
            intent = new Intent(getAppCompatActivity(), PageActivity.class);
            btnId = btnidClient;
        }
        else if (type >= 10 && type <= 99) {
            intent = new Intent(getAppCompatActivity(), PageActivity.class);
            btnId = btnidDelivery;
        }
        else if (type >= 100) {
            intent = new Intent(getAppCompatActivity(), PageActivity.class);
            btnId = btnidPharmacy;
        }
        else {
            return;
        }

        intent.putExtra("PAGE_KEY", btnId);
        // Id 0 tells the page to create a new event of TYPE_ID.
        intent.putExtra("EVENT_ID", id); // 0 if creating new event
        intent.putExtra("TYPE_ID", type);
        getAppCompatActivity().startActivityForResult(intent, btnId);
    }

    /**
     * Closes the day: stores closing date and updates open events up to that day
     */
    public void closeDay(CalendarDayView dayView) {
        if (dayView != null) {
            Date date = DateUtils.truncateToDay(dayView.date);
            boolean success = false;

            try {
                // Expiring old events and writing the closure date share one transaction, which is
                // committed only on success.
                TanzanitDatabase.instance.getDatabase().beginTransaction();

                new EventDao(TanzanitDatabase.instance).expireOldEvents(date);

                // Without an existing row a new closure is made for the own user.
                if (dayClosure == null) {
                    dayClosure = new Task();
                    dayClosure.taskId = AppPrefs.userId;
                }
                dayClosure.dueDate = date;
                dayClosure.priority = 1;

                // Success means either call reported a change. save runs only when updateWith
                // returns 0 or less.
                success = dayClosure.updateWith(TanzanitDatabase.instance) > 0
                        || dayClosure.save(TanzanitDatabase.instance) != 0;

                if (success) {
                    TanzanitDatabase.instance.getDatabase().setTransactionSuccessful();
                }
            } finally {
                TanzanitDatabase.instance.getDatabase().endTransaction();
            }

            if (success) {
                boolean updating = true;
                // The stored events were updated in the database, so only the in-memory copies of
                // state 2 events up to the closed day switch to state 3 and their views are
                // replaced.
                for (CalendarEvent ev : events) {
                    // Only events in state 2 on or before the closed day switch to state
                    // 3.
                    if (ev.state == 2 && DateUtils.compareDays(ev.date, date) <= 0) {
                        CalendarEvent current = ev;
                        current.state = 3;
                        current.stateUser = 1;

                        if (!updateEventAt(current, false)) {
                            updating = false;
                        }
                    }
                }

                // If any view could not be replaced, all views are rebuilt from events instead.
                if (!updating) {
                    rebuildEventViews();
                }

                Dialogs.showInfoDialog(getContext(), 0, R.string.Calendar_CloseDaySuccessful);
            }
            else {
                Dialogs.showInfoDialog(getContext(), 0, R.string.Calendar_CloseDayFailed);
            }
        }
    }

    public void openEventsPage() {
        Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
        intent.putExtra("PAGE_KEY", btnEventsId);
        getAppCompatActivity().startActivityForResult(intent, btnEventsId);
    }

    public void openRoutesPage() {
        Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
        intent.putExtra("PAGE_KEY", btnRouteId);
        getAppCompatActivity().startActivityForResult(intent, btnRouteId);
    }

    public void openUsersPage() {
        Booking prm = new Booking();
        prm.kind = 6;
        prm.titleRes = R.string.Right_TitleUsers;

        // Example: coworker ids 3 and 5 restrict the user list with the filter a.UserId IN (3,5);
        // with no ids the list is unfiltered.
        ArrayList<Integer> userIds = loadUserIds();
        if (userIds != null && userIds.size() > 0) {
            ClassifierExtra filter = new ClassifierExtra();
            prm.owner = filter;
            filter.subtitle = String.format("a.UserId IN (%s)", TextUtils.join(",", userIds));
        }

        setupRightSidebar(23, prm, this);
    }

    /**
     * Opens the call of the event when the event may still be called
     */
    public void openCall(CalendarEvent current) {
        Date nextCallTime = null;
        // The closure date limits calls only on the own calendar; for another user nextCallTime
        // stays null.
        if ((int)userBox.getTag() == 0 || (int)userBox.getTag() == AppPrefs.userId) {
            if (dayClosure != null) {
                nextCallTime = dayClosure.dueDate;
            }
        }

        if (!CalendarEvent.isAllowed(current.date, nextCallTime, SettingsHelper.getMinValue())) {
            return;
        }

        if (current.id == 0) {
            return;
        }

        // Only types 1 and 2 open the call screen, and only events with a stored id get that far.
        if (current.type == 1 || current.type == 2) {
            Intent intent = new Intent(getAppCompatActivity(), CallGeneralActivity.class);
            intent.putExtra("PRM_EVENT_ID", current.id);
            getAppCompatActivity().startActivityForResult(intent, btnCallId);
        }
    }

    private void updateButtonsState() {
        // Adding and routes follow the same rule as cell and menu edits.
        boolean enabled = canEdit();
        addButton.setEnabled(enabled);
        btnRoutes.setEnabled(enabled);
    }

    private boolean canEdit() {
        // only own or unfiltered calendar is editable
        if ((int)userBox.getTag() != 0 && (int)userBox.getTag() != AppPrefs.userId) {
            return false;
        }

        // AppPrefs.isModuleReadOnly(1) blocks editing even on the user's own calendar.
        if (AppPrefs.isModuleReadOnly(1)) {
            return false;
        }

        return (int)userBox.getTag() == 0 || (int)userBox.getTag() == AppPrefs.userId;
    }

    /**
     * Loads events of the week in background and shows them
     */
    private class WeekLoadTask extends AsyncTask <Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // loadEvents replaces events and the lookup lists on the pool thread; views are
            // touched only in onPostExecute.
            loadEvents();
            return 0;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            rebuildEventViews();
        }
    }

    /**
     * Loads events of the week with lookups
     */
    private void loadEvents() {
        EventAlarm filter = new EventAlarm();
        filter.values = new ArrayList<String>();
        // Type 1000 events and events in state 1 are kept out of the query.
        filter.values.add(String.format("a.TypeId != %s", Integer.valueOf(1000)));
        filter.values.add(String.format("a.State != %s", Integer.valueOf(1)));

        // The query starts getNextCall()+1 days before weekStart; those earlier events get no
        // column but do enter the day-gap counts.
        filter.fireDate = DateUtils.addDays(weekStart, - (AppPrefs.getNextCall() + 1));
        filter.createdDate = weekEnd;
        filter.alarmId = (int)userBox.getTag() > 0 ? (int)userBox.getTag() : AppPrefs.userId;

        EventDao dao = new EventDao();
        this.events = dao.findByCriteria(filter);

        // append calls from current week
        appendEvents();
        computeOverlaps();

        reloadLookups();
        // Reset so the rebuild that follows numbers slots from 1.
        eventSequence = 0;
    }

    public void computeOverlaps() {
        // With a next-call setting of 0 no gaps are computed and every ordinal stays as loaded.
        if (AppPrefs.getNextCall() > 0) {
            computeRegisterOverlaps(0);
            computePersonOverlaps(0);
        }
    }

    /**
     * Loads persons of calls
     *
     * @param personId if 0 all persons of loaded events
     */
    private void loadPersons(int personId) {
        ArrayList<String> codes = new ArrayList<>();

        if (personList == null) {
            personList = new PersonList();
        }

        // With an id, only that entry is replaced; with 0 the list is cleared and distinct ids of
        // type 1 and 2 events are collected as strings.
        if (personId != 0) {
            personList.removePerson(personId);
            codes.add(String.format("%s", personId));
        }
        else {
            personList.clear();

            for (CalendarEvent event : events) {
                if ((event.type == 1 || event.type == 2) &&
                    event.getPersonId() != 0) {
                    // check for already added
                    String s = String.format("%s", event.getPersonId());
                    if (!codes.contains(s)) {
                        codes.add(s);
                    }
                }
            }
        }

        if (codes.size() > 0) {
            PersonRepository dao = new PersonRepository();
            // Persons are fetched for the shown user, or the own user when the tag is 0.
            PersonList list = dao.findByPositions(codes,
                    (int) userBox.getTag() > 0 ? (int) userBox.getTag() : AppPrefs.userId);
            personList.addAll(list);

            // add blank people for not found entries
            for (int i = 0; i < codes.size(); i++) {
                int itemId = Integer.parseInt(codes.get(i));
                if (personList.indexOfPerson(itemId) == -1) {
                    Person dummy = new Person();
                    dummy.personId = itemId;
                    dummy.balance = -1;
                    personList.add(dummy);
                }
            }
        }
    }

    /**
     * Loads registrations of calls
     *
     * @param registerId if 0 all registrations of loaded events
     */
    private void loadRegisters(int registerId) {
        ArrayList<String> codes = new ArrayList<>();

        if (registerList == null) {
            registerList = new ItemList();
        }

        // Same rules as loadPersons, for register ids of type 1 and 2 events.
        if (registerId != 0) {
            registerList.removeItem(registerId);
            codes.add(String.format("%s", registerId));
        }
        else {
            registerList.clear();

            for (CalendarEvent event : events) {
                if ((event.type == 1 || event.type == 2) &&
                    event.getRegisterId() != 0) {
                    // check for already added
                    String s = String.format("%s", event.getRegisterId());
                    if (!codes.contains(s)) {
                        codes.add(s);
                    }
                }
            }
        }

        if (codes.size() > 0) {
            RegisterDao dao = new RegisterDao();
            ItemList list = dao.findCallTargets(codes,
                    (int)userBox.getTag() > 0 ? (int)userBox.getTag() : AppPrefs.userId);
            registerList.addAll(list);

            // add blank registrations
            for (int i = 0; i < codes.size(); i++) {
                int itemId = Integer.parseInt(codes.get(i));
                // Ids not returned get a blank registration with rate -1, which applyEventCaption
                // treats as no chart.
                if (registerList.indexOfItem(itemId) == -1) {
                    Registration dummy = new Registration();
                    dummy.stage = itemId;
                    dummy.rate = -1;
                    registerList.add(dummy);
                }
            }
        }
    }

    private void loadDayNotes() {
        NameDayDao dao = new NameDayDao();

        Schedule filter = new Schedule();
        // Both bounds are inclusive date keys of weekStart and weekEnd.
        filter.subtitle = String.format("%s AND %s",
                String.format("a.DateNUM >= %s", TextUtil.toDateKey(weekStart)),
                String.format("a.DateNUM <= %s", TextUtil.toDateKey(weekEnd)));

        dayNotes = dao.findNameDays(filter);
        updateDayNoteTexts();
    }

    // Reloads register or person of the event and updates captions of events linked to it
    private void refreshLinkedEvents(CalendarEventView src) {
        CalendarEvent lev = src.event;
        if (lev == null) {
            return;
        }

        if (lev.type != 1 && lev.type != 2) {
            return;
        }

        int registerId = lev.getRegisterId();
        int personId = lev.getPersonId();

        if (registerId != 0) {
            // The register is reloaded by id, then every view of that register refreshes its
            // caption and chart value.
            loadRegisters(registerId);

            // for all views with same register - update caption
            for (CalendarEventView eventView : eventViews) {
                if (eventView.event == null) {
                    continue;
                }

                if (eventView.event.type == 1 || eventView.event.type == 2) {
                    if (eventView.event.getRegisterId() == registerId) {
                        applyEventCaption(eventView);
                    }
                }
            }
        }
        else if (personId != 0) {
            loadPersons(personId);

            for (CalendarEventView eventView : eventViews) {
                if (eventView.event == null) {
                    continue;
                }

                if (eventView.event.type == 1 || eventView.event.type == 2) {
                    // The match compares each view event's registerId field, the field
                    // createEventFromItem fills with a reminder's personId.
                    if (eventView.event.registerId == personId) {
                        applyEventCaption(eventView);
                    }
                }
            }
        }
    }

    /**
     * Cache for loadUserIds; null until first used.
     */
    private ArrayList<Integer> userIds;
}
