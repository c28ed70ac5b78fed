/*
 * Shows a filterable list of rides in a RecyclerView, where tapping a ride expands it into its
 * product allocations. Filter state is split between fields (dates, quick-filter flags,
 * termFilter) and the tags of the register, distributor and user buttons, where 0 means no filter.
 * The show...Dialog methods open a right sidebar with kinds 1 to 5, and the onPayloadAdded and
 * onPayloadRemoved callbacks handle payload types with those same numbers, storing the choice
 * without reloading. loadOrders runs LoadTask, whose fetchOrders turns all of this state into a
 * query object and rebuilds rows, and onPostExecute then redraws the adapter. bindViews and
 * initListeners must run before initSearchBox and the first load, which onResume starts only once.
 */
package sk.alsato.tanzanit.controller.order;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.campaign2.RideDao;
import sk.alsato.tanzanit.campaign2.RideProductDao;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.f.order.Allocation;
import sk.alsato.tanzanit.f.order.Quota;
import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox2;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;
import sk.alsato.tanzanit.view.order.OrderFilterBar;

public class OrdRidesFragment extends BaseFragment implements RightFragmentListener {
    private LinearLayout searchLayout;
    private OrderFilterBar orderView;
    private Button filterButton;
    private ViewBox1 searchBox;
    private ViewFieldBox1 numberField;
    private ViewButtonBox1 registerButton;
    private ViewButtonBox1 dateFromButton;
    private ViewButtonBox1 dateToButton;
    private ViewButtonBox2 reorderButton;
    private ViewButtonBox1 distributorButton;
    private ViewButtonBox1 userButton;
    private ViewButtonBox1 noneButton;
    private ViewMenuBar menuBar;
    private ViewItemTableHeader1 tableHeader;
    private RecyclerView recyclerView;
    private ItemAdapter rowAdapter;
    private ListItemList rows;
    /**
     * Register passed in the arguments or restored from saved state; when nonzero, initSearchBox
     * locks the register button to it.
     */
    private int registerId;
    private Registration selectedRegister;
    /**
     * Ids of the search box's close and search buttons, captured in initSearchBox and compared in
     * onItemClick to tell the two buttons apart.
     */
    private int closeButtonId;
    private int searchButtonId;
    /**
     * Explicit date bounds; null means that side of the range is unbounded. Setting either one
     * clears termFilter, and choosing a term clears both.
     */
    private Date dateFrom;
    private Date dateTo;
    /**
     * Coworker ids cached by getUserIds, so the user picker queries them at most once per fragment
     * instance.
     */
    private ArrayList<Integer> userIds;

    /**
     * True when no criterion is active; updateSelectButtons recomputes it after each filter
     * change.
     */
    private boolean allSelected;
    /**
     * The four quick filters are exclusive: onFilterButtonClick clears the others before setting
     * one, and fetchOrders adds one SQL condition per set flag.
     */
    private boolean filterOrdersWithDiff;
    private boolean filterOrdersOverfed;
    private boolean filterOrdersByState;
    private boolean filterOrdersByType;
    /**
     * 0 means no term, 1 the current month and 2 the previous month; a nonzero value overrides
     * dateFrom and dateTo in fetchOrders.
     */
    private int termFilter;
    /**
     * rideId of the only expanded ride row, or 0 when none is expanded.
     */
    private int expandedRowId;

    /**
     * Progress dialog of the running load; onPostExecute dismisses it and sets it back to null.
     */
    private Dialog loadingDialog;

    @Override
    public String getTitle() {
        return getString(R.string.OrdRides_Title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ord_rides, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreate has already read registerId from the arguments, so a saved value replaces it
        // here when the fragment is restored.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            registerId = savedInstanceState.getInt("PRM_REGISTER_ID", 0);
        }
        bindViews(getView());
        initListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            registerId = args.getInt("PRM_REGISTER_ID", 0);
        }
    }

    @Override
    public void onResume() {
        // The inherited initialized flag makes the filter bar setup and first load happen only
        // once. Later resumes keep the rows already loaded, and initSearchBox must not run twice
        // or it would add a second filter bar.
        super.onResume();

        if (!initialized) {
            initialized = true;
            initSearchBox();
            loadOrders();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PRM_REGISTER_ID", registerId);
    }

    @Override
    public boolean onItemClick(int viewId, Object tag) {
        // Returns true when the click was handled here, and false for any other view id.
        switch (viewId) {
            case R.id.ord_rides_btnFilter:
                toggleSearchVisibility();
                return true;
            case R.id.ord_rides_boxSearch:
                // Here the tag is the clicked View; its own tag holds an id that is compared with
                // the ids captured in initSearchBox.
                int actionId = (Integer) ((View) tag).getTag();
                if (actionId == searchButtonId) {
                    applySearch();
                } else if (actionId == closeButtonId) {
                    toggleSearchVisibility();
                }
                return true;
            case R.id.ord_rides_btnSearchRegister:
                showRegisterDialog();
                return true;
            case R.id.ord_rides_btnSearchDateFrom:
                showDateFromDialog();
                return true;
            case R.id.ord_rides_btnSearchDateTo:
                showDateToDialog();
                return true;
            case R.id.ord_rides_btnSearchDistributor:
                showDistributorDialog();
                return true;
            case R.id.ord_rides_btnSearchUser:
                showUserDialog();
                return true;
            // 2000 is the requestCode given to the term popup in showTermFilterPopup, so the tag
            // is the chosen option 0, 1 or 2.
            case 2000:
                // na vstupe spracuj výber z filtra termínov
                onTermSelected((Integer) tag);
                return true;
            // Only recomputes the selection state of the filter bar buttons, without reloading.
            case 60010:
                onRefreshSelect();
                return  true;
        }

        return false;
    }

    /**
     * Tags 1000 to 1004 select "all" or one quick filter, and tapping the one already active
     * returns without a reload. For example, with the diff filter active, tag 1002 clears it
     * through resetFilterFlags(false), sets filterOrdersOverfed and reloads. Only 1000 also clears
     * the search fields and the term; 1001 to 1004 keep them. Tag 1005 only opens the term popup,
     * and any other tag is ignored.
     */
    public void onFilterButtonClick(Button button) {
        if ((Integer) button.getTag() == 1000) {
            if (allSelected) {
                return;
            } else {
                resetFilters();
                allSelected = true;
            }
        } else if ((Integer) button.getTag() == 1001) { // Rozdiely
            if (filterOrdersWithDiff) {
                return;
            } else {
                resetFilterFlags(false);
                filterOrdersWithDiff = true;
            }
        } else if ((Integer) button.getTag() == 1002) { // Preplnenie
            if (filterOrdersOverfed) {
                return;
            } else {
                resetFilterFlags(false);
                filterOrdersOverfed = true;
            }
        } else if ((Integer) button.getTag() == 1003) { // Stav
            if (filterOrdersByState) {
                return;
            } else {
                resetFilterFlags(false);
                filterOrdersByState = true;
            }
        } else if ((Integer) button.getTag() == 1004) { // Typ
            if (filterOrdersByType) {
                return;
            } else {
                resetFilterFlags(false);
                filterOrdersByType = true;
            }
        } else if ((Integer) button.getTag() == 1005) {
            showTermFilterPopup();
            return;
        } else {
            return;
        }

        applyFilters();
    }

    /**
     * With all set to false, termFilter is kept so a month term can be combined with a quick
     * filter.
     */
    private void resetFilterFlags(boolean all) {
        allSelected = false;
        filterOrdersWithDiff = false;
        filterOrdersOverfed = false;
        filterOrdersByState = false;
        filterOrdersByType = false;
        if (all) {
            termFilter = 0;
        }
    }

    /**
     * For tag 0, when no term is active and at least one date is unset, nothing is reloaded and
     * only the buttons are refreshed. With both dates set, the cancel clears them and reloads.
     * Choosing the term already active does nothing. Every change clears both dates, because a
     * term and explicit dates cannot apply together.
     */
    public void onTermSelected(int tag) {
        if (tag == 0) {      // Prerušiť
            if (termFilter == 0 && (dateFrom == null || dateTo == null)) {
                updateSelectButtons();
                return;
            } else {
                termFilter = 0;
            }
        } else if (tag == 1) { // Tento mesiac
            if (termFilter == 1) {
                return;
            }
            termFilter = 1;
        } else if (tag == 2) { // Minulý mesiac
            if (termFilter == 2) {
                return;
            }
            termFilter = 2;
        } else {
            return;
        }

        clearDateFrom();
        clearDateTo();
        applyFilters();
    }

    public void onRefreshSelect() {
        updateSelectButtons();
    }

    /**
     * Builds the filter bar into the search box and gives it this fragment as controller, then
     * hides the search panel until the filter button is pressed.
     */
    public void initSearchBox() {
        orderView = new OrderFilterBar(getContext());
        orderView.reset();
        orderView.controller = this;
        searchBox.content.addView(orderView);

        closeButtonId = searchBox.closeButton.getId();
        searchButtonId = searchBox.searchButton.getId();
        searchLayout.setVisibility(View.GONE);

        searchBox.setButtonText(searchBox.closeButton, R.string.Close);
        searchBox.setButtonText(searchBox.searchButton, R.string.Search);

        numberField.setLbTitleConstraintWidth(60);

        // When opened for one register, its stage goes into the button tag read by fetchOrders,
        // and the button is disabled so the user cannot pick another.
        if (registerId != 0) {
            selectedRegister = new RegisterDao().findById(registerId);
            if (selectedRegister != null) {
                registerButton.setText(selectedRegister.label);
                registerButton.setTag(selectedRegister.stage);
                registerButton.setEnable(false);
            }
        }

        numberField.setLbTitleConstraintWidth(60);
        dateFromButton.setLbTitleConstraintWidth(40);
        dateToButton.setLbTitleConstraintWidth(40);
        noneButton.setEnable(false);

        final int pe = 0;
        final boolean pr = false;

        // Sets up the four column titles of the table header above the list.
        tableHeader.addResourceCell(R.string.Orders_TitleNumber, pr, pe, 0, 0);
        tableHeader.addResourceCell(R.string.Orders_TitleRegister, pr, pe, 110, 1);
        tableHeader.addResourceCell(R.string.Orders_TitleUser, true, pe, 183, 1);
        tableHeader.addResourceCell(R.string.Orders_TitleDate, true, 99, 0, 0);
    }

    private void toggleSearchVisibility() {
        // The keyboard is hidden first so it does not stay open over the list when the panel
        // closes.
        KeyboardUtil.hideKeyboardFragment(this);
        searchLayout.setVisibility(searchLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * updateSelectButtons runs right after the load is started, not after it ends, since the load
     * is asynchronous. It depends only on filter state, not on the rows.
     */
    private void applyFilters() {
        KeyboardUtil.hideKeyboardFragment(this);
        searchLayout.setVisibility(View.GONE);
        loadOrders();
        updateSelectButtons();
    }

    private void resetFilters() {
        // Clears every criterion, including termFilter through resetFilterFlags(true), so the next
        // load is unfiltered.
        numberField.setText(null);

        clearRegister();

        clearDateFrom();

        clearDateTo();

        reorderButton.setSelect(false);

        clearDistributor();

        clearUser();

        resetFilterFlags(true);
    }

    public void clearRegister() {
        registerButton.setText(null);
        registerButton.setTag(0);
    }

    private void updateSelectButtons() {
        // True only when every criterion is empty. For example, a number field holding only spaces
        // trims to empty and still counts as no filter, while a set dateTo alone makes the result
        // false.
        boolean all = TextUtil.isEmpty(numberField.getText().trim())
                && ((Integer) registerButton.getTag()) == 0
                && dateFrom == null
                && dateTo == null
                && !reorderButton.getSelect()
                && ((Integer) distributorButton.getTag()) == 0
                && ((Integer) userButton.getTag()) == 0

                && !filterOrdersWithDiff
                && !filterOrdersOverfed
                && !filterOrdersByState
                && !filterOrdersByType
                && termFilter == 0;

        orderView.setSelectButtonAll(all);
        allSelected = all;
        orderView.setSelectButtonTerm(termFilter != 0);
    }

    private void clearDateFrom() {
        dateFrom = null;
        dateFromButton.setText(null);
    }

    private void clearDateTo() {
        dateTo = null;
        dateToButton.setText(null);
    }

    public void clearDistributor() {
        distributorButton.setText(null);
        distributorButton.setTag(0);
    }

    public void clearUser() {
        userButton.setText(null);
        userButton.setTag(0);
    }

    private void showRegisterDialog() {
        // kind 1 comes back as payload type 1 in onPayloadAdded, carrying a Registration.
        Booking booking = new Booking();
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitlePharmacies;
        booking.noneText = getString(R.string.Search_PharmacyAll);

        FilterTemplate filter = new FilterTemplate();
        filter.key = 6;

        booking.owner = filter;

        setupRightSidebar(1, booking, this);
    }

    /**
     * Both date pickers use sidebar 18 and differ only by kind, 2 or 3. The current date is
     * preselected, and clearable lets the picker report a removal that onPayloadRemoved handles.
     */
    private void showDateFromDialog() {
        Booking booking = new Booking();
        booking.kind = 2;
        booking.titleRes = R.string.Right_TitleOrderDate;
        booking.createdDate = dateFrom;
        booking.clearable = true;

        setupRightSidebar(18, booking, this);
    }

    private void showDateToDialog() {
        Booking booking = new Booking();
        booking.kind = 3;
        booking.titleRes = R.string.Right_TitleOrderDate;
        booking.createdDate = dateTo;
        booking.clearable = true;

        setupRightSidebar(18, booking, this);
    }

    private void showDistributorDialog() {
        Booking booking = new Booking();
        booking.kind = 4;
        booking.titleRes = R.string.Right_TitleDistributors;
        booking.noneText = getString(R.string.Search_DistributorAll);

        ClassifierExtra classifier = new ClassifierExtra();
        // The list query and its condition are passed to the sidebar through the classifier. The
        // format gives "a.TypeId = 7 AND a.State NOT IN( 1, 4)".
        classifier.title = "SELECT a.RegisterId AS CodeId, a.Name AS Name" +
                "   FROM reg_Register a";
        classifier.subtitle = String.format("a.TypeId = %s AND a.State NOT IN( %s, %s)",
                7, 1, 4);

        booking.owner = classifier;
        setupRightSidebar(16, booking, this);
    }

    public void showUserDialog() {
        Booking booking = new Booking();
        booking.kind = 5;
        booking.titleRes = R.string.Right_TitleUsers;
        booking.noneText = getString(R.string.Search_UserAll);

        // Limits the picker to the coworker ids. For ids [3, 8] the condition is "a.UserId IN
        // (3,8)"; with none, no classifier is attached and the sidebar gets no condition.
        ArrayList<Integer> userIds = getUserIds();
        if (userIds != null && userIds.size() > 0) {
            ClassifierExtra classifier = new ClassifierExtra();
            classifier.subtitle = String.format("a.UserId IN (%s)", TextUtils.join(",", userIds));
            booking.owner = classifier;
        }

        setupRightSidebar(23, booking, this);
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {
        // Only the two date pickers are handled here; the change takes effect on the next search,
        // not right away.
        if (payload != null) {
            switch (payload.type) {
                case 1:
                    break;
                case 2: // the date picker's Clear
                    clearDateFrom();
                    break;
                case 3:
                    clearDateTo();
                    break;
            }
        }
    }

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        if (payload != null) {
            Date date;
            Registration register;
            Classifier c;

            // A register stage or classifier id of 0 or less is treated as the "all" entry and
            // clears that criterion. Nothing is reloaded until the search button is pressed.
            switch (payload.type) {
                case 1: // objednávateľ
                    register = (Registration) payload.value;
                    if (register.stage == 0) {
                        clearRegister();
                    } else {
                        registerButton.setText(register.label);
                        registerButton.setTag(register.stage);
                    }
                    break;
                case 2: // od
                    date = (Date) payload.value;
                    if (date == null) {
                        clearDateFrom();
                    } else {
                        dateFrom = date;
                        dateFromButton.setText(TextUtil.formatDate(date, "d.MM.yyyy", ""));
                        // An explicit date replaces the month term, and the term button is
                        // deselected right away rather than waiting for updateSelectButtons.
                        termFilter = 0;
                        orderView.setSelectButtonTerm(false);
                    }
                    break;
                case 3: // do
                    date = (Date) payload.value;
                    if (date == null) {
                        clearDateTo();
                    } else {
                        dateTo = date;
                        dateToButton.setText(TextUtil.formatDate(date, "d.MM.yyyy", ""));
                        termFilter = 0;
                        orderView.setSelectButtonTerm(false);
                    }
                    break;
                case 4:  // distribútor
                    c = (Classifier) payload.value;
                    if (c.id <= 0) {
                        clearDistributor();
                    } else {
                        distributorButton.setText(c.name);
                        distributorButton.setTag(c.id);
                    }
                    break;
                case 5: // užívatel
                    c = (Classifier) payload.value;
                    if (c.id <= 0) {
                        clearUser();
                    } else {
                        userButton.setText(c.name);
                        userButton.setTag(c.id);
                    }
                    break;
            }
        }
    }

    // load

    private class LoadTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            fetchOrders();

            return 0;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            rowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A dialog that is already showing is reused, so overlapping loads share one dialog and the
     * first task to finish dismisses it. Each call starts a new task, and tasks run one after
     * another on the serial executor.
     */
    public void loadOrders() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
        }

        new LoadTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Builds the report query from the current filter state and replaces rows with the result.
     * Button tags give the register and distributor ids, where 0 means no filter.
     */
    public void fetchOrders() {
        RideDao ridesDao = new RideDao();
        sk.alsato.tanzanit.f.order.Booking booking = new sk.alsato.tanzanit.f.order.Booking();
        booking.title4 = numberField.getText();
        booking.rank = (Integer) registerButton.getTag();
        booking.validFrom = dateFrom;
        booking.validTo = dateTo;
        booking.grade = (Integer) distributorButton.getTag();
        ArrayList<Ride> rides;
        int rc;

        // A chosen user restricts the query to that one id; otherwise it covers the logged-in
        // user's coworkers. rc selects whose register-linked position ids go into shares.
        if ((Integer) userButton.getTag() > 0) {
            ArrayList<Integer> weights = new ArrayList<>();
            weights.add((Integer) userButton.getTag());
            booking.weights = weights;
            rc = (Integer) userButton.getTag();
        } else {
            booking.weights = new PositionUserDao().coworkerIds(AppPrefs.userId);
            rc = AppPrefs.userId;
        }

        booking.shares = getRegisterUserIds(rc);

        booking.active = reorderButton.getSelect();

        // Each set flag adds one condition. For example, the diff flag adds "a.Quantity =
        // a.Feedback AND o.State = 4" and the type flag adds "o.TypeId = 2".
        booking.values = new ArrayList<>();
        if (filterOrdersWithDiff) {
            booking.values.add(String.format("a.Quantity = a.Feedback AND o.State = %s",
                    4));
        }

        if (filterOrdersOverfed) {
            booking.values.add(String.format("a.Quantity > a.Feedback AND o.State = %s",
                    4));
        }

        if (filterOrdersByState) {
            booking.values.add(String.format("o.State IN (%s, %s)",
                    2, 3));
        }

        if (filterOrdersByType) {
            booking.values.add(String.format("o.TypeId = %s", 2));
        }

        // A term replaces any explicit dates with month bounds from DateUtils; the previous month
        // is reached by moving the current date back one month with addMonths(-1).
        if (termFilter == 1) { // mesiac
            Date now = new Date();
            booking.validFrom = DateUtils.firstDayOfMonth(now);
            booking.validTo = DateUtils.lastDayOfMonth(now);
        }

        if (termFilter == 2) { // minulý
            Date prevDate = DateUtils.addMonths(new Date(), -1);
            booking.validFrom = DateUtils.firstDayOfMonth(prevDate);
            booking.validTo = DateUtils.lastDayOfMonth(prevDate);
        }

        rides = ridesDao.findReport(booking);

        // Rows are rebuilt from scratch, so detail rows from an expanded ride are dropped. Each
        // ride becomes one row with code 5038 and its rideId as the key that indexOfRow and
        // collapseRow match on.
        rows.clear();

        for (Ride ride : rides) {
            rows.add(new ListItem(ride, 5038, ride.rideId));
        }
    }

    /**
     * Searches only ride rows (code 5038); callers treat a negative result as not found.
     */
    public int indexOfRow(int rowId) {
        return rows.indexOfItem(rowId, 5038);
    }

    /**
     * Marks the ride row as selected so it shows as expanded; an id not in the list is ignored.
     */
    public void setRowChecked(int rowId, boolean check) {
        int index = indexOfRow(rowId);
        if (index >= 0) {
            (rows.get(index)).selected = check;
            rowAdapter.notifyItemChanged(index);
        }
    }

    public void bindViews(View view) {
        menuBar = (ViewMenuBar) view.findViewById(R.id.ord_rides_vMenuBar);
        filterButton = (Button) view.findViewById(R.id.ord_rides_btnFilter);
        searchLayout = (LinearLayout) view.findViewById(R.id.ord_rides_vSearch);
        searchBox = (ViewBox1) view.findViewById(R.id.ord_rides_boxSearch);
        numberField = (ViewFieldBox1) view.findViewById(R.id.ord_rides_txSearchNumber);
        dateFromButton = (ViewButtonBox1) view.findViewById(R.id.ord_rides_btnSearchDateFrom);
        dateToButton = (ViewButtonBox1) view.findViewById(R.id.ord_rides_btnSearchDateTo);
        reorderButton = (ViewButtonBox2) view.findViewById(R.id.ord_rides_btnSearchReorder);
        registerButton = (ViewButtonBox1) view.findViewById(R.id.ord_rides_btnSearchRegister);
        distributorButton = (ViewButtonBox1) view.findViewById(R.id.ord_rides_btnSearchDistributor);
        userButton = (ViewButtonBox1) view.findViewById(R.id.ord_rides_btnSearchUser);
        noneButton = (ViewButtonBox1) view.findViewById(R.id.ord_rides_btnSearchNone);
        tableHeader = (ViewItemTableHeader1) view.findViewById(R.id.ord_rides_vTitle);
        recyclerView = (RecyclerView) view.findViewById(R.id.ord_rides_tvData);

        // The tags must start as Integer 0 because updateSelectButtons and fetchOrders cast and
        // unbox them, and a null tag would fail there.
        registerButton.setTag(0);
        distributorButton.setTag(0);
        userButton.setTag(0);
    }

    public void initListeners() {
        menuBar.setActivity(getAppCompatActivity());

        filterButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        dateFromButton.setOnClickListener(this);
        dateToButton.setOnClickListener(this);
        distributorButton.setOnClickListener(this);
        userButton.setOnClickListener(this);
        searchBox.setOnClickListener(this);

        // The list and adapter are created here, so they exist before onResume starts the first
        // load that fills them.
        rows = new ListItemList();
        rowAdapter = new ItemAdapter(rows, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(rowAdapter);

        rowAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem item, int position, int action, Object tag) {
                // A tap on a ride row toggles expansion. For example, with ride 12 expanded,
                // tapping 12 collapses it and resets expandedRowId to 0, while tapping 15
                // collapses 12 and expands 15.
                if (action == 95001) {
                    if (item.code == 5038) {
                        Ride ride = (Ride) item.item;
                        if (expandedRowId != 0) {
                            collapseRow(expandedRowId);
                        }

                        if (ride.rideId != expandedRowId) {
                            expandRow(ride);
                            expandedRowId = ride.rideId;
                        } else {
                            expandedRowId = 0;
                        }
                    }
                }
            }
        });
    }

    /**
     * Inserts a header row (code 5039, slotIndex -1) right after the ride row, followed by one row
     * per allocation (code 5040). All of them carry the rideId so collapseRow can find them. For a
     * ride at index 4 with two allocations, the header goes to 5 and the allocations to 6 and 7.
     */
    public void expandRow(Ride ride) {
        int parentIndex = indexOfRow(ride.rideId);
        if (parentIndex < 0) {
            return;
        }

        setRowChecked(ride.rideId, true);

        RideProductDao dao = new RideProductDao();
        Quota quota = new Quota();
        quota.quota = ride.rideId;

        ArrayList<Allocation> allocations = dao.selectDetailed(quota);
        if (allocations.size() > 0) {
            Allocation header = new Allocation();
            header.slotIndex = -1;
            header.rideId = ride.rideId;
            rows.add(parentIndex + 1, new ListItem(header, 5039, header.rideId)); // header
            rowAdapter.notifyItemInserted(parentIndex + 1);

            int ix = parentIndex + 1;
            for (Allocation allocation : allocations) {
                // Each allocation gets the ride's phase as its kind before it is wrapped in a row.
                allocation.kind = ride.phase;
                rows.add(++ix, new ListItem(allocation, 5040, ride.rideId));
                rowAdapter.notifyItemInserted(ix);
            }
            rowAdapter.notifyItemRangeChanged(parentIndex, rows.size());
        } else {
            // With no allocations, only an info dialog is shown; the row stays marked, and the
            // caller still records it as expanded.
            Dialogs.showInfoDialog(getContext(), 0, R.string.OrdRides_ProductNotExist);
        }
    }

    /**
     * Removes the consecutive rows after the ride whose type equals the id and whose code is 5039
     * or 5040, stopping at the first row that fails either check.
     */
    public void collapseRow(int rookId) {
        int parentIndex = indexOfRow(rookId);
        if (parentIndex < 0) {
            return;
        }

        setRowChecked(rookId, false);

        int i;
        for (i = parentIndex + 1; i < rows.size(); ++i) {
            ListItem item = rows.get(i);

            if (item.type != rookId) {
                break;
            }
            if (item.code != 5039 && item.code != 5040) {
                break;
            }

            rows.remove(i);
            rowAdapter.notifyItemRemoved(i);
            // Removing a row shifts the next one into index i, so the index is stepped back before
            // the loop advances.
            --i;
        }
        rowAdapter.notifyItemRangeChanged(parentIndex, rows.size());
    }

    public void applySearch() {
        applyFilters();
    }

    /**
     * Loaded on first use only; fetchOrders queries coworkers again on each load instead of using
     * this cache.
     */
    public ArrayList<Integer> getUserIds() {
        if (userIds == null) {
            userIds = new PositionUserDao().coworkerIds(AppPrefs.userId);
        }
        return userIds;
    }

    public ArrayList<Integer> getRegisterUserIds(int registerId) {
        return new PositionUserDao().collectPositionIds(registerId, false);
    }

    /**
     * Places the term popup under the filter bar's term button, 10 dp lower. The callback given to
     * setBackListener adds toggles tagged 0, 1 and 2. Each is checked when its tag equals
     * termFilter, and the cancel toggle additionally requires both dates to be unset. target and
     * requestCode 2000 route the choice back through onItemClick to onTermSelected.
     */
    public void showTermFilterPopup() {
        final ActionsFragment actions = new ActionsFragment();
        int[] location = orderView.getTermLocation();

        actions.indentX = location[0];
        actions.topMargin = location[1] + ViewUtils.dpToPx(10, getContext());
        actions.setBackListener(new BackListener() {
            @Override
            public void onBack() {
                ToggleButton toggleButton;
                toggleButton = actions.addToggleButton(0, R.string.Orders_FilterTermCancel, R.drawable.btn_action_filter_cancel1_selector);
                toggleButton.setChecked((Integer) toggleButton.getTag() == termFilter &&
                        dateFrom == null &&
                        dateTo == null);

                toggleButton = actions.addToggleButton(1, R.string.Orders_FilterTermCurrentMonth, R.drawable.btn_action_filter_current_month1_selector);
                toggleButton.setChecked((Integer) toggleButton.getTag() == termFilter);

                toggleButton = actions.addToggleButton(2, R.string.Orders_FilterTermPreviousMonth, R.drawable.btn_action_filter_previous_month1_selector);
                toggleButton.setChecked((Integer) toggleButton.getTag() == termFilter);
            }
        });
        actions.target = this;
        actions.requestCode = 2000;
        FragmentNavigator.showDialog(getAppCompatActivity(), actions, true);
        // Applies the app language to the popup's context after it is shown.
        LocaleUtil.setLocale(actions.getContext(), AppPrefs.language);
    }
}
