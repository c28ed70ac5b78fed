/*
 * Shows a list of orders in a RecyclerView and runs bulk actions on them: send, reorder
 * (correction orders) and a watch-dog save of a single order. For controller type 2 the list comes
 * from the events of the call held by a CallGeneralActivity. Otherwise it comes from an OrderDao
 * query whose filter is built from the search panel, the quick-filter flags and the month term.
 * The lifecycle runs onCreate/onActivityCreated (ids), then bindViews and setupListeners (views,
 * adapter), then onResume (setupSearch, loadData). LoadOrdersTask queries off the UI thread and
 * applies the result on it. Buttons, adapter actions and dialog answers all meet in onItemClick,
 * and each order's sendState (1 marked, 2 done, 3 failed) is the shared state that the select-all
 * box, applyOrders and the send/reorder paths read and write.
 */
package sk.alsato.tanzanit.controller.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.campaign2.OrderDao;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.model2.OrderComparator;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderFilter;
import sk.alsato.tanzanit.f.order.OrderList;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.model7.Label;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.sync.SyncMessage;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync.SyncTask;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox2;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.order.OrderFilterBar;

import d.a.a.b.CallResult;
import d.a.a.b.ResultListener;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.ProgressDialogs;

/**
 * Implements RightFragmentListener so the right-sidebar pickers report their choice through
 * onPayloadAdded and onPayloadRemoved. Clicks, adapter actions and dialog answers are dispatched
 * by the onItemClick override by their code.
 */
public class OrdersFragment extends BaseFragment implements RightFragmentListener {

    // controls
    private ViewMenuBar menuBar;
    private ViewCallBar callBar;
    private View separatorView;
    private Button stockButton;
    private Button filterButton;
    private Button addButton;
    private Button reorderButton;
    private Button ridesButton;
    private Button sendButton;
    private LinearLayout searchLayout;
    private ViewBox1 searchBox;
    private ViewFieldBox1 numberField;
    private ViewButtonBox1 registerBox;
    private ViewButtonBox1 dateFromBox;
    private ViewButtonBox1 dateToBox;
    private OrderFilterBar orderView;
    private ViewButtonBox1 distributorBox;
    private ViewButtonBox1 userBox;
    private ViewButtonBox1 noneBox;
    private ViewButtonBox2 reorderToggleBox;
    private RecyclerView recyclerView;
    private LinearLayout sumLayout;
    private CheckBox selectAllBox;
    private TextView countView;
    private TextView sumView1;
    private TextView sumView2;
    /**
     * Shared by loading, reordering, sending and the 60006 navigation case. Each path shows a
     * dialog only when this is null and nulls it after dismissing, so only one dialog is tracked
     * at a time.
     */
    private Dialog progressDialog;
    /**
     * Built lazily by sendOrders and set back to null by its result listener, so each finished
     * send leads to a fresh SyncTask on the next send.
     */
    private SyncTask sendSession;
    /**
     * Created once by initSaveSession and then reused for every watch-dog save.
     */
    private SyncService saveSession;
    /**
     * Id returned by enqueueSaveOrder; the save listener handles a reply only when it carries this
     * id.
     */
    private UUID saveRequestId;
    /**
     * Set by confirmWatchDog, read by runWatchDog and by the save listener, and reset to 0 after
     * every save reply.
     */
    private int watchDogOrderId;
    private Order watchDogOrder;
    /**
     * View ids of the search box buttons, stored in setupSearch and compared with the tag of the
     * clicked view in onItemClick.
     */
    private int searchButtonId;
    private int closeButtonId;
    /**
     * Loaded in setupSearch only when registerId is not 0; its label and stage fill the locked
     * register box.
     */
    private Registration selectedRegister;

    // values
    private ArrayList<Integer> registerIds;
    /**
     * Null means no bound; in queryOrders a month term replaces both.
     */
    private Date dateFrom, dateTo;
    /**
     * True when no search field or filter flag is active; onFilterClick uses it to ignore a
     * repeated tap on the "all" button.
     */
    private boolean selectAllFlag;
    /**
     * onFilterClick clears all four before setting one, so at most one is true at a time.
     */
    private boolean filterRidesDone, filterRidesPending, filterSent, filterSpecial;
    /**
     * Month term: 0 none, 1 current month, 2 previous month, as queryOrders applies it.
     */
    private int termFilter;
    /**
     * Each entry wraps one Order with code 5037 and the order id; the adapter shows this same
     * list, so every change needs an adapter notify.
     */
    private ListItemList items;
    private ItemAdapter adapter;

    // properties
    private int registerId;
    /**
     * Type 2 means the list is embedded in a call; 0 is turned into 1 in onCreate and
     * onActivityCreated.
     */
    private int controllerType;
    /**
     * The call of the hosting CallGeneralActivity, assigned in setupListeners; its events are the
     * list for controller type 2.
     */
    private Call orderGroup;

    /**
     * Installs the save listener only on the first call; later calls keep the same session and
     * listener.
     */
    private void initSaveSession() {
        if (saveSession == null) {
            saveSession = new SyncService();
            saveSession.setResultListener(new ResultListener() {
                @Override
                public void onResult(String action, UUID requestId, CallResult result) {
                    // A reply is handled only for the "saveOrder" action with the stored request
                    // id; any other reply shows the read-error dialog.
                    if (action.equalsIgnoreCase("saveOrder") && saveRequestId == requestId) {
                        // On success the returned order is marked saved and reloaded, then the
                        // matching row in the list gets watchDog 0 and is redrawn.
                        if (result.code == 0 && result.data != null) {
                            Order order = (Order) result.data;
                            if (order != null) {
                                order.saved = true;
                                order.load();
                            }
                            // The row may be gone if the list was reloaded while the save ran;
                            // then i is negative and only the dialog is shown.
                            int i = items.indexOfItem(watchDogOrderId, 5037);
                            if (i >= 0) {
                                Order o = (Order) items.get(i).item;
                                o.watchDog = 0;
                                adapter.notifyItemChanged(i);
                            }
                            Dialogs.showInfoDialog(getContext(), 0, R.string.Order_WatchDogSuccessful);
                        }
                        else if (result.code == -5009) {
                            Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SaveRowChanged);
                        }
                        else {
                            // The server's error text, when present, is appended after a blank
                            // line to the generic failure text.
                            String message = getString(R.string.Order_WatchDogFailed);
                            if (!TextUtil.isEmpty(result.errorMessage))
                                message = String.format("%s\n\n%s", message, result.errorMessage);
                            Dialogs.showMessageDialog(getContext(), null, message);
                        }
                    }
                    else
                        Dialogs.showInfoDialog(getContext(), 0, R.string.ReadDataResult_Error);
                    // Reset after every reply, matched or not, so the next confirmWatchDog starts
                    // from a clean state.
                    watchDogOrderId = 0;
                    watchDogOrder = null;
                }
            });

        }
    }

    /**
     * Collects, in list order, the numbers of orders that are marked (sendState 1), selectable and
     * not final, calling setState(0, true) on each one first. Example: three marked selectable
     * orders, one of them final, give two numbers.
     */
    private ArrayList<String> takeSelectedOrderNumbers() {
        ArrayList<String> result = new ArrayList<>();
        for (ListItem i: items) {
            Order o = (Order) i.item;
            if (o.sendState == 1 && o.selectable == 1) {
                if (!o.isFinal()) {
                    o.setState(0, true);
                    result.add(o.number);
                }
            }
        }
        return result;
    }

    /**
     * This creates a correction of the order, then saves the correction's contract and stores the
     * correction in one transaction. It commits only when the save returns 1 and the insert
     * stores the order. Otherwise endTransaction rolls both back and null is returned.
     * When createCorrection returns null, no transaction is started.
     */
    private Order findPayableOrder(Order order) {
        // Stays false unless both the contract update and the insert succeed, so
        // setTransactionSuccessful is skipped otherwise.
        boolean result = false;
        Order correctedOrder = order.createCorrection(null);
        if (correctedOrder != null) {
            TanzanitDatabase.instance.getDatabase().beginTransaction();
            try  {
                // The contract update must report exactly 1 and the insert a non-zero result; a
                // null contract fails the whole check.
                if (correctedOrder.contract != null && correctedOrder.contract.update(TanzanitDatabase.instance) == 1
                        && correctedOrder.insert(TanzanitDatabase.instance) != 0)
                    result = true;
                if (result)
                    TanzanitDatabase.instance.getDatabase().setTransactionSuccessful();
            }
            finally {
                TanzanitDatabase.instance.getDatabase().endTransaction();
            }
        }
        if (result) {
            return correctedOrder;
        }
        else
            return null;
    }

    /**
     * doInBackground only queries the orders. Items, the dialog, adapter, select box and sums are
     * updated in onPostExecute on the UI thread.
     */
    private class LoadOrdersTask extends AsyncTask<Integer, Void, ArrayList<Order>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<Order> doInBackground(Integer... params) {
            return queryOrders();
        }

        @Override
        protected void onPostExecute(ArrayList<Order> result) {
            // The dialog is dismissed first so it also closes when the query returned no orders.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Replaces the list contents while carrying over the send marks of orders that are
            // still returned.
            applyOrders(result);
            // A full refresh is used because applyOrders rebuilds the whole list.
            adapter.notifyDataSetChanged();
            updateSelectAllButton();
            updateSums();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Passing false keeps the month term, so a quick filter combines with the current or previous
     * month.
     */
    private void resetFilterFlags(boolean termFilterFlag) {
        selectAllFlag = false;
        filterRidesDone = false;
        filterRidesPending = false;
        filterSent = false;
        filterSpecial = false;
        if (termFilterFlag)
            termFilter = 0;
    }

    /**
     * Resets every search field and every flag, including the term; the box tags go back to 0,
     * which queryOrders reads as "no filter".
     */
    private void clearSearchFields() {
        numberField.setText(null);
        clearRegister();
        clearDistributor();
        clearUser();
        reorderToggleBox.setSelect(false);
        clearDateFrom();
        clearDateTo();
        resetFilterFlags(true);
    }

    private void clearDateFrom() {
        dateFrom = null;
        dateFromBox.setText(null);
    }

    private void clearDateTo() {
        dateTo = null;
        dateToBox.setText(null);
    }

    /**
     * Hides the keyboard and the panel and starts an asynchronous reload with a dialog.
     * updateSelectAllState only reads fields, so it can run before the results arrive.
     */
    private void reloadList() {
        KeyboardUtil.hideKeyboardFragment(OrdersFragment.this);
        searchLayout.setVisibility(View.GONE);
        loadData(true);
        updateSelectAllState();
    }

    /**
     * True only when every field, flag and the term are at their defaults. Example: with only
     * dateFrom set the value is false and the "all" button is shown unselected.
     */
    private void updateSelectAllState() {
        boolean value = TextUtil.isEmpty(numberField.getText().trim())
                && (int) registerBox.getTag() == 0
                && dateFrom == null
                && dateTo == null
                && !reorderToggleBox.getSelect()
                && (int) distributorBox.getTag() == 0
                && (int) userBox.getTag() == 0
                && !filterRidesDone && !filterRidesPending && !filterSent && !filterSpecial
                && termFilter == 0;
        orderView.setSelectButtonAll(value);
        selectAllFlag = value;
        orderView.setSelectButtonTerm(termFilter != 0);
    }

    /**
     * A user tap on the select-all box sets every order's sendState to 1 or 0, overwriting any 2
     * or 3 marks, and resets the box to its plain drawable.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            for (ListItem i: items) {
                Order o = (Order) i.item;
                o.sendState = selectAllBox.isChecked() ? 1 : 0;
            }
            selectAllBox.setButtonDrawable(R.drawable.btn_check1_selector);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Opens an empty order (order id 0). In a call (type 2) it marks the call edited and shows
     * OrderFragment in the same activity with this as parent. Otherwise it starts page 30010 in
     * PageActivity for a result.
     */
    private void openNewOrder() {
        KeyboardUtil.hideKeyboardFragment(OrdersFragment.this);
        if (controllerType == 2) {
            callBar.markEditCall();
            Bundle args = new Bundle();
            args.putInt("PAGE_KEY", 30010);
            args.putInt("PRM_REGISTER_ID", registerId);
            args.putInt("PRM_ORDER_ID", 0);
            args.putInt("PRM_CONTROLLER_TYPE", controllerType);
            OrderFragment fragment = new OrderFragment();
            fragment.setArguments(args);
            fragment.parentController = this;
            FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "ORDER");
        } else {
            Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
            intent.putExtra("PAGE_KEY", 30010);
            intent.putExtra("PRM_REGISTER_ID", registerId);
            intent.putExtra("PRM_ORDER_ID", 0);
            intent.putExtra("PRM_CONTROLLER_TYPE", controllerType);
            getAppCompatActivity().startActivityForResult(intent, 30010);
        }
    }

    /**
     * Flips the search panel between visible and gone.
     */
    private void toggleSearchPanel() {
        KeyboardUtil.hideKeyboardFragment(OrdersFragment.this);
        searchLayout.setVisibility(searchLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for confirmation only when at least one order is marked; a yes answer comes back as
     * code 1006, which onItemClick routes to reorderOrders.
     */
    private void confirmReorder() {
        KeyboardUtil.hideKeyboardFragment(OrdersFragment.this);
        if (countOrdersWithState(1) > 0)
            Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Orders_ReorderConfirm, 1006, OrdersFragment.this);
        else
            Dialogs.showInfoDialog(getContext(), 0, R.string.Orders_ReorderNotExist);
    }

    /**
     * Starts page 30009 for the current register and waits for its result.
     */
    private void openRides() {
        KeyboardUtil.hideKeyboardFragment(OrdersFragment.this);
        Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
        intent.putExtra("PAGE_KEY", 30009);
        intent.putExtra("PRM_REGISTER_ID", registerId);
        getAppCompatActivity().startActivityForResult(intent, 30009);
    }

    /**
     * Kind 2 is the same number onPayloadAdded checks for the date-from payload; the current date
     * is passed so the picker can start from it.
     */
    private void pickDateFrom() {
        Booking owner = new Booking();
        owner.kind = 2;
        owner.titleRes = R.string.Right_TitleOrderDate;
        owner.createdDate = dateFrom;
        setupRightSidebar(18, owner, this);
    }

    /**
     * Kind 3 pairs with the date-to payload in onPayloadAdded.
     */
    private void pickDateTo() {
        Booking owner = new Booking();
        owner.kind = 3;
        owner.titleRes = R.string.Right_TitleOrderDate;
        owner.createdDate = dateTo;
        setupRightSidebar(18, owner, this);
    }

    /**
     * When coworker ids are cached, the picker list is limited by an SQL fragment built from them.
     * Example: ids 3 and 7 give "a.UserId IN (3,7)"; with no ids no limit is passed.
     */
    public void pickUser() {
        Booking owner = new Booking();
        owner.kind = 5;
        owner.titleRes = R.string.Right_TitleUsers;
        owner.noneText = getString(R.string.Search_UserAll);
        ArrayList<Integer> registerIds = getCachedRegisterIds();
        if (registerIds != null && registerIds.size() > 0) {
            ClassifierExtra extra = new ClassifierExtra();
            extra.subtitle = String.format("a.UserId IN (%s)", TextUtils.join(",", registerIds));
            owner.owner = extra;
        }
        setupRightSidebar(23, owner, this);
    }

    /**
     * Passes the picker its own query and a condition assembled with String.format, giving
     * "a.TypeId = 7 AND a.State NOT IN( 1, 4)".
     */
    private void pickDistributor() {
        Booking owner = new Booking();
        owner.kind = 4;
        owner.titleRes = R.string.Right_TitleDistributors;
        owner.noneText = getString(R.string.Search_DistributorAll);
        ClassifierExtra extra = new ClassifierExtra();
        extra.title = "SELECT a.RegisterId AS CodeId, a.Name AS Name" +
                "   FROM reg_Register a";
        extra.subtitle =  String.format("a.TypeId = %s AND a.State NOT IN( %s, %s)",
                7, 1, 4);
        owner.owner = extra;
        setupRightSidebar(16, owner, this);
    }

    /**
     * Kind 1 pairs with the register payload; a FilterTemplate with key 6 is handed to sidebar 1
     * as the owner.
     */
    private void pickPharmacy() {
        Booking owner = new Booking();
        owner.kind = 1;
        owner.titleRes = R.string.Right_TitlePharmacies;
        owner.noneText = getString(R.string.Search_PharmacyAll);
        FilterTemplate ft = new FilterTemplate();
        ft.key = 6;
        owner.owner = ft;
        setupRightSidebar(1, owner, this);
    }

    /**
     * Same check as confirmReorder; a yes answer returns code 1005, which onItemClick routes to
     * sendOrders.
     */
    private void confirmSend() {
        KeyboardUtil.hideKeyboardFragment(OrdersFragment.this);
        if (countOrdersWithState(1) > 0)
            Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Orders_SendConfirm, 1005, OrdersFragment.this);
        else
            Dialogs.showInfoDialog(getContext(), 0, R.string.Orders_SendNotExist);
    }

    /**
     * Starts page 30019 in PageActivity for a result, with no register id.
     */
    private void openStock() {
        KeyboardUtil.hideKeyboardFragment(OrdersFragment.this);
        Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
        intent.putExtra("PAGE_KEY", 30019);
        getAppCompatActivity().startActivityForResult(intent, 30019);
    }

    /**
     * A marked order qualifies only if orderType is 0, status is 4, it has at least one item,
     * ordered exceeds delivered and watchDog is 0. Example: ordered 10 and delivered 10 excludes
     * the order.
     */
    ArrayList<String> collectSendableNumbers() {
        ArrayList<String> result = new ArrayList<>();
        for (ListItem i: items) {
            Order o = (Order) i.item;
            if (o.sendState == 1 && o.orderType == 0 && o.status == 4 && o.itemCount > 0
                    && o.ordered > o.delivered && o.watchDog == 0) {
                result.add(o.number);
            }
        }
        return result;
    }

    @Override
    public String getTitle() {
        if (controllerType == 2)
            return " AppData.getCallName()";
        else
            return getString(R.string.Orders_Title);
    }

    /**
     * Returns the position ids of the given user from PositionUserDao; queryOrders uses them as
     * filter.positionIds.
     */
    public ArrayList<Integer> findOrderIdsForRegister(int userId) {
        PositionUserDao dao = new PositionUserDao();
        return dao.collectPositionIds(userId, false);
    }

    /**
     * Loads the coworker ids of the logged-in user once per fragment instance; pickUser and
     * queryOrders share the cached list.
     */
    public ArrayList<Integer> getCachedRegisterIds() {
        if (registerIds == null) {
            PositionUserDao dao = new PositionUserDao();
            registerIds = dao.coworkerIds(AppPrefs.userId);
        }
        return registerIds;
    }

    /**
     * Must run after bindViews because it uses the bound views. Inside a CallGeneralActivity the
     * bulk-action buttons and select-all box are hidden and the call bar is shown. orderGroup is
     * assigned only in that case, so elsewhere a type-2 list stays empty.
     */
    public void setupListeners() {
        selectAllBox.setButtonDrawable(R.drawable.btn_check1_selector);
        menuBar.setActivity(getAppCompatActivity());

        AppCompatActivity controller = getAppCompatActivity();
        if (controller instanceof CallGeneralActivity) {
            callBar.setup(this, R.id.btnOrder);
            orderGroup = ((CallGeneralActivity) controller).call;
            menuBar.setViewSeparator(true);
            selectAllBox.setVisibility(View.GONE);
            stockButton.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            ridesButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            reorderButton.setVisibility(View.GONE);
            callBar.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        } else {
            separatorView.setVisibility(View.GONE);
            callBar.setVisibility(View.GONE);
        }

        stockButton.setOnClickListener(this);
        ridesButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        ridesButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        reorderButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        selectAllBox.setOnCheckedChangeListener(checkedListener);
        dateFromBox.setOnClickListener(this);
        dateToBox.setOnClickListener(this);
        registerBox.setOnClickListener(this);
        distributorBox.setOnClickListener(this);
        userBox.setOnClickListener(this);
        searchBox.setOnClickListener(this);

        // The list and adapter are created here, before onResume's loadData fills them.
        items = new ListItemList();
        adapter = new ItemAdapter(items, getActivity());
        adapter.controller = this;

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Adapter actions: 95001 opens the order whose id is item.type, 95006 asks for the
        // watch-dog save, and 95007 refreshes the select-all box after a row changed its mark.
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem item, int position, int actionId, Object tag) {
                switch (actionId) {
                    case 95001: {
                        AppCompatActivity controller = getAppCompatActivity();

                        if (controllerType == 2) {
                            Bundle args = new Bundle();
                            args.putInt("PAGE_KEY", 30010);
                            args.putInt("PRM_REGISTER_ID", registerId);
                            args.putInt("PRM_ORDER_ID", item.type);
                            args.putInt("PRM_CONTROLLER_TYPE", controllerType);
                            OrderFragment fragment = new OrderFragment();
                            fragment.setArguments(args);
                            // In a call the new fragment's parent is the top controller of the
                            // activity, not necessarily this fragment.
                            fragment.parentController = FragmentNavigator.getTopController(getAppCompatActivity());
                            FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "ORDER");
                        } else {
                            Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
                            intent.putExtra("PAGE_KEY", 30010);
                            intent.putExtra("PRM_REGISTER_ID", registerId);
                            intent.putExtra("PRM_ORDER_ID", item.type);
                            intent.putExtra("PRM_CONTROLLER_TYPE", controllerType);
                            getAppCompatActivity().startActivityForResult(intent, 30010);
                        }
                        break;
                    }
                    case 95006: {
                        confirmWatchDog(item.type);
                        break;
                    }
                    case 95007: {
                        updateSelectAllButton();
                        break;
                    }
                }
            }
        });
    }

    /**
     * The three box tags are set to 0 because queryOrders and updateSelectAllState unbox them with
     * (int); a null tag would throw on unboxing.
     */
    public void bindViews(View view) {

        separatorView = view.findViewById(R.id.orders_viewSeparator);
        menuBar = view.findViewById(R.id.orders_vMenuBar);
        callBar = view.findViewById(R.id.orders_vCallBar);
        stockButton = view.findViewById(R.id.orders_btnStock);
        filterButton = view.findViewById(R.id.orders_btnFilter);
        ridesButton = view.findViewById(R.id.orders_btnRides);
        sendButton = view.findViewById(R.id.orders_btnSend);
        reorderButton = view.findViewById(R.id.orders_btnReorder);
        addButton = view.findViewById(R.id.orders_btnAdd);
        searchLayout = view.findViewById(R.id.orders_vSearch);
        searchBox = view.findViewById(R.id.orders_boxSearch);
        numberField = view.findViewById(R.id.orders_txSearchNumber);
        dateFromBox = view.findViewById(R.id.orders_btnSearchDateFrom);
        dateToBox = view.findViewById(R.id.orders_btnSearchDateTo);
        reorderToggleBox = view.findViewById(R.id.orders_btnSearchReorder);
        registerBox = view.findViewById(R.id.orders_btnSearchRegister);
        distributorBox = view.findViewById(R.id.orders_btnSearchDistributor);
        userBox = view.findViewById(R.id.orders_btnSearchUser);
        noneBox = view.findViewById(R.id.orders_btnSearchNone);

        RelativeLayout titleLayout = view.findViewById(R.id.orders_vTitle);
        selectAllBox = view.findViewById(R.id.orders_btnSelectAll);
        recyclerView = view.findViewById(R.id.orders_tvData);
        sumLayout = view.findViewById(R.id.orders_vSum);
        TextView sumTitle1 = view.findViewById(R.id.orders_lbSumTitleCount);
        countView = view.findViewById(R.id.orders_lbSumCount);
        TextView sumTitle2 = view.findViewById(R.id.lbSumTitleSum1);
        sumView1 = view.findViewById(R.id.lbSumSum1);
        TextView sumTitle3 = view.findViewById(R.id.lbSumTitleSum2);
        sumView2 = view.findViewById(R.id.lbSumSum2);

        registerBox.setTag(0);
        distributorBox.setTag(0);
        userBox.setTag(0);
    }

    /**
     * Reuses a dialog that is already open. The serial executor runs loads one after another in
     * call order, and each onPostExecute replaces the list again.
     */
    public void loadData(boolean showProgressDialog) {
        if (showProgressDialog && progressDialog == null) {
            progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
        }
        LoadOrdersTask task = new LoadOrdersTask();
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * This fills items on the calling thread. LoadOrdersTask runs queryOrders in the background
     * and applyOrders in onPostExecute. For controller type 2 the list is the call's order
     * events, sorted in place, with no database query.
     */
    public void fillOrderList() {
        applyOrders(queryOrders());
    }

    /**
     * For type 2 the call's events are sorted in place with OrderComparator(false), and only
     * events with a media order are kept. Otherwise an OrderFilter is built from the panel and
     * flags and passed to findByFilter.
     */
    private ArrayList<Order> queryOrders() {
        ArrayList<Order> dataSet;
        if (controllerType == 2) {
            dataSet = new OrderList();
            if (orderGroup != null) {
                ArrayList<CallMedia> events = orderGroup.events;
                if (events != null) {
                    Collections.sort(events, new OrderComparator(false));
                    for (CallMedia m: events) {
                        if (m.media != null)
                            dataSet.add(m.media);
                    }
                }
            }
        } else {
            OrderDao dao = new OrderDao();
            OrderFilter filter = new OrderFilter();
            filter.numberSearch = numberField.getText();
            filter.registerId = (int) registerBox.getTag();
            filter.dateFrom = dateFrom;
            filter.dateTo = dateTo;
            filter.distributorId = (int) distributorBox.getTag();
            // A picked user wins: the filter holds that user id and his position ids. Without one,
            // and unless the type is 3 or a register is fixed, orders are limited to the cached
            // coworkers and the logged-in user's positions.
            if ((int) userBox.getTag() > 0) {
                filter.userIds = new ArrayList<>();
                filter.userIds.add((int) userBox.getTag());
                filter.positionIds = findOrderIdsForRegister((int) userBox.getTag());
            } else {
                if (controllerType != 3 && registerId == 0) {
                    filter.userIds = getCachedRegisterIds();
                    filter.positionIds = findOrderIdsForRegister(AppPrefs.userId);
                }
            }
            filter.reorderOnly = reorderToggleBox.getSelect();
            // Orders in state 1 are always excluded, whatever else is chosen.
            filter.whereClause = String.format("a.State != %s", 1);
            filter.orderBy = "a.OrderDateNUM DESC, a.NumberOrder DESC";
            filter.conditions = new ArrayList<>();
            // Each flag adds one SQL condition; since onFilterClick keeps only one flag set, at
            // most one is added.
            if (filterRidesDone) {
                filter.conditions.add(String.format("a.RideQuantity = a.RideFeedback AND a.State = %s", 4));
            }
            if (filterRidesPending) {
                filter.conditions.add(String.format("a.RideQuantity > a.RideFeedback AND a.State = %s", 4));
            }
            if (filterSent) {
                filter.conditions.add(String.format("a.State IN (%s, %s)", 2, 3));
            }
            if (filterSpecial) {
                filter.rideFilter = 2;
            }
            // The term replaces any picked dates. For term 1 the range is the first to the last
            // day of this month; term 2 first moves today back one month with addMonths(-1), so it
            // covers the whole previous month.
            if (termFilter == 1) {
                Date today = new Date();
                filter.dateFrom = DateUtils.firstDayOfMonth(today);
                filter.dateTo = DateUtils.lastDayOfMonth(today);
            }
            if (termFilter == 2) {
                Date selectedDate = DateUtils.addMonths(new Date(), -1);
                filter.dateFrom = DateUtils.firstDayOfMonth(selectedDate);
                filter.dateTo = DateUtils.lastDayOfMonth(selectedDate);
            }
            dataSet = dao.findByFilter(filter);
        }
        return dataSet;
    }

    /**
     * Example: order 12 was shown with sendState 2 and the reload returns order 12 fresh with 0,
     * so 2 is copied back. Orders not returned disappear together with their marks.
     */
    private void applyOrders(ArrayList<Order> dataSet) {
        // keep the send marks of orders that stay in the list
        HashMap<Integer, Integer> oldMap = new HashMap<>();
        for (ListItem li: items) {
            if (li.code == 5037 && li.item != null) {
                Order o = (Order) li.item;
                if (o.sendState > 0)
                    oldMap.put(o.id, o.sendState);
            }
        }
        // The list is rebuilt without notifying the adapter; the caller must notify.
        items.clear();
        for (Order o: dataSet) {
            if (oldMap.containsKey(o.id))
                o.sendState = oldMap.get(o.id);
            items.add(new ListItem(o, 5037, o.id));
        }
    }

    /**
     * Runs its queries and transaction on the calling thread, called from the dialog answer in
     * onItemClick. It keeps the dialog open from start to end and ends with an info dialog in
     * every case.
     */
    public void reorderOrders() {
        if (progressDialog == null)
            progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
        int n = 0;
        ArrayList<String> numbers = collectSendableNumbers();
        if (numbers.size() > 0) {
            OrderDao dao = new OrderDao();
            dao.rowCount = 1;
            OrderFilter filter = new OrderFilter();
            // quotes are doubled so a number stays one SQL literal
            ArrayList<String> quotedNumbers = new ArrayList<>();
            for (String number: numbers)
                quotedNumbers.add(number != null ? number.replace("'", "''") : null);
            // Example: numbers A1 and O'B give "a.NumberOrder IN ('A1','O''B')".
            filter.whereClause = String.format("a.NumberOrder IN ('%s')", TextUtils.join("','", quotedNumbers));
            ArrayList<Order> orders = dao.findByFilter(filter);
            if (orders.size() > 0) {
                for (Order o: orders) {
                    // Only correctable orders are processed. On success the saved correction is
                    // inserted at the top with mark 2, and the source row gets 2 on success or 3
                    // on failure.
                    if (o.isCorrectable()) {
                        Order correctedOrder = findPayableOrder(o);
                        if (correctedOrder != null) {
                            Order savedOrder = dao.findById(correctedOrder.id);
                            if (savedOrder != null) {
                                savedOrder.sendState = 2;
                                items.add(0, new ListItem(savedOrder, 5037, savedOrder.id));
                            }
                            // n counts every successful correction, even when reloading it by id
                            // found nothing to insert.
                            n++;
                        }
                        int i = items.indexOfItem(o.id, 5037);
                        if (i >= 0) {
                            Order po = (Order) items.get(i).item;
                            po.sendState = correctedOrder != null ? 2 : 3;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        updateSelectAllButton();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The message depends only on whether at least one correction was made.
        Dialogs.showInfoDialog(getContext(), 0, n > 0 ? R.string.Orders_ReorderSuccessful : R.string.Orders_ReorderNotAllowed);
    }

    /**
     * Builds the session once with two listeners. Progress messages are moved to the UI thread
     * before handleSendResult, and the result listener closes the dialog and drops the session.
     */
    public void sendOrders() {
        if (sendSession == null) {
            sendSession = new SyncTask();
            sendSession.setListener(new SyncTask.MessageListener() {
                @Override
                public void onMessage(final SyncMessage message) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleSendResult(message);
                        }
                    });
                }
            });
            sendSession.setResultListener(new ResultListener() {
                @Override
                public void onResult(String action, UUID requestUid, CallResult result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Only the "ERROR" action gets a failure dialog, with callback code 1008; any
                    // result then clears the session.
                    if (action.equalsIgnoreCase("ERROR")) {
                        Dialogs.showCallbackDialog(getContext(), 0, R.string.Orders_SendFailed, 1008, OrdersFragment.this);
                    }
                    sendSession = null;
                }
            });
        }
        // state 1: a send is already running
        if (sendSession.state != 1) {
            if (progressDialog == null)
                progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);

            // Taking the numbers also calls setState on each marked order before the asynchronous
            // send starts.
            ArrayList<String> numbers = takeSelectedOrderNumbers();
            sendSession.sendOrdersAsync(numbers);
        }

    }

    /**
     * This runs on the UI thread through runOnUiThread. Messages of type 5 are ignored. A message
     * with status 4 only closes the progress dialog and reports the failure with its text, and the
     * list is left unchanged. Other messages update rows only when they carry text or a message
     * code (SyncTask's closing message, sent after the labels; the syncs of the steps before the
     * send end with counts of their own); its state (2 done, 4 failed) picks the dialog.
     */
    private void handleSendResult(SyncMessage message) {
        if (message.type == 5)
            return;
        if (message.status == 4) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            String text = !TextUtil.isEmpty(message.text) ? message.text : getString(R.string.Orders_SendFailed);
            Dialogs.showCallbackTextDialog(getContext(), null, text, 1008, this);
        }
        else if (!TextUtil.isEmpty(message.text) || message.code > 0) {
            int n = 0;
            // Each label from the session's dataSet is matched to a row by a case-insensitive
            // number search, so the work grows with labels times rows.
            for (Label l: sendSession.dataSet) {
                int i = 0;
                while (i < items.size()) {
                    Order o = (Order) items.get(i).item;
                    if (o.number.equalsIgnoreCase(l.name)) {
                        break;
                    }
                    i++;
                }
                // When the loop ran off the end, no row matches and the label is skipped.
                if (i >= items.size())
                    i = -1;
                if (i >= 0) {
                    Order po = (Order) items.get(i).item;
                    // Code 0 means the order was accepted: the row is replaced by a fresh copy
                    // from the database and marked 2. The copy is found by its number, because
                    // the send renumbers local ids. Any other code marks the row 3, which
                    // updateSelectAllButton shows as an error.
                    if (l.code == 0) {
                        OrderDao dao = new OrderDao();
                        OrderFilter byNumber = new OrderFilter();
                        byNumber.number = po.number;
                        Order so = dao.findFirst(byNumber);
                        so.sendState = 2;
                        items.get(i).item = so;
                        adapter.notifyItemChanged(i);
                        n++;
                    }
                    else
                        po.sendState = 3;
                }
            }
            // A full refresh follows the per-row updates so rows marked 3 are also redrawn.
            adapter.notifyDataSetChanged();
            updateSelectAllButton();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // State 2 reports success when at least one row was accepted, otherwise "not allowed";
            // state 4 reports failure.
            if (message.state == 2) {
                Dialogs.showCallbackDialog(getContext(), 0,
                        n > 0 ? R.string.Orders_SendSuccessful : R.string.Orders_SendNotAllowed,
                        1007, this);
            }
            else if (message.state == 4) {
                Dialogs.showCallbackDialog(getContext(), 0, R.string.Orders_SendFailed, 1008, this);
            }
        }
    }

    /**
     * Chooses the drawable by priority: any row with 3 shows the error look, else any row with 2
     * the finished look, else the plain one. The loop stops at the first 3 because nothing
     * outranks it.
     */
    public void updateSelectAllButton() {
        if (selectAllBox != null) {
            boolean sending = false, sent = false, transferred = false;
            for (ListItem i: items) {
                Order o = (Order) i.item;
                if (o.sendState == 1) {
                    sending = true;
                } else if (o.sendState == 2) {
                    sent = true;
                } else if (o.sendState == 3) {
                    transferred = true;
                    break;
                }
            }
            selectAllBox.setButtonDrawable(transferred ? R.drawable.btn_check1_error1_selector
                    : sent ? R.drawable.btn_check1_finish1_selector : R.drawable.btn_check1_selector);
            // the listener is detached so setChecked does not change the orders
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
            selectAllBox.setOnCheckedChangeListener(null);
            // The box is checked when any order carries a mark from 1 to 3.
            selectAllBox.setChecked(sending || sent || transferred);
            // Reattached so later user taps reach checkedListener again.
            selectAllBox.setOnCheckedChangeListener(checkedListener);
        }
    }

    /**
     * Acts only for type 2: the add button is enabled while the call can be exited and module 6 is
     * not read-only.
     */
    public void updateCallButtons() {
        if (controllerType == 2) {
            isCallActive();
            if (addButton != null)
                addButton.setEnabled(canAdd());
        }
    }

    /**
     * Outside a call, add and send both follow the module 12 read-only check; in a call the add
     * button is set by updateCallButtons instead.
     */
    public void updateActionButtons() {
        boolean enabled = canSend();
        if (controllerType != 2) {
            addButton.setEnabled(enabled);
            sendButton.setEnabled(enabled);
        }
        updateCallButtons();
    }

    /**
     * Places the menu under the term button, 10 dp lower, and builds its three toggles in the
     * onBack callback. Their tags 0, 1 and 2 match termFilter, and request code 2000 is routed by
     * onItemClick to onTermSelected.
     */
    public void showTermMenu() {
        ActionsFragment frag = new ActionsFragment();
        int posArray[] = orderView.getTermLocation();
        frag.indentX = posArray[0];
        frag.topMargin = posArray[1] + ViewUtils.dpToPx(10, getContext());
        final ActionsFragment menu = frag;
        menu.setBackListener(new BackListener() {
            @Override
            public void onBack() {
                ToggleButton menuItem1 = menu.addToggleButton(0, R.string.Orders_FilterTermCancel, R.drawable.btn_action_filter_cancel1_selector);
                // "Cancel" shows checked only when no term is set and neither date is picked.
                menuItem1.setChecked((int) menuItem1.getTag() == termFilter && dateFrom == null && dateTo == null);
                ToggleButton menuItem2 = menu.addToggleButton(1, R.string.Orders_FilterTermCurrentMonth, R.drawable.btn_action_filter_current_month1_selector);
                menuItem2.setChecked((int) menuItem2.getTag() == termFilter);
                ToggleButton menuItem3 = menu.addToggleButton(2, R.string.Orders_FilterTermPreviousMonth, R.drawable.btn_action_filter_previous_month1_selector);
                menuItem3.setChecked((int) menuItem3.getTag() == termFilter);
            }
        });
        menu.target = this;
        menu.requestCode = 2000;
        FragmentNavigator.showDialog(getAppCompatActivity(), menu, true);
        LocaleUtil.setLocale(menu.getContext(), AppPrefs.language);
    }

    /**
     * Picking the term already active returns without work. "Cancel" with no term and a date
     * missing only refreshes the buttons, but with both dates set it clears them and reloads. Any
     * applied choice clears picked dates before reloading.
     */
    public void onTermSelected(int code) {
        if (code == 0) {
            if (termFilter == 0 && (dateFrom == null || dateTo == null)) {
                updateSelectAllState();
                return;
            }
            termFilter = 0;
        }
        else if (code == 1) {
            if (termFilter == 1)
                return;
            termFilter = 1;
        }
        else if (code == 2) {
            if (termFilter == 2)
                return;
            termFilter = 2;
        }
        else
            return;

        clearDateFrom();
        clearDateTo();
        reloadList();
    }

    /**
     * Called for code 60010 from onItemClick.
     */
    public void refreshSelectAll() {
        updateSelectAllState();
    }

    /**
     * Saved state, when present, overrides the values read from arguments in onCreate. Views are
     * bound here because getView is available by now.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            registerId = savedInstanceState.getInt("PRM_REGISTER_ID", 0);
            controllerType = savedInstanceState.getInt("PRM_CONTROLLER_TYPE", 1);
        }
        if (controllerType == 0)
            controllerType = 1;

        bindViews(getView());
        setupListeners();
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        Bundle args = getArguments();
        if (args != null) {
            registerId = args.getInt("PRM_REGISTER_ID", 0);
            controllerType = args.getInt("PRM_CONTROLLER_TYPE", 1);
        }
        if (controllerType == 0)
            controllerType = 1;
    }

    /**
     * Each payload type fills one search box, and a choice with stage or id 0 (or id not above 0)
     * clears that box. Picking a date sets the term to 0, since a term would replace the dates.
     * Nothing reloads until the search is confirmed.
     */
    @Override
    public void onPayloadAdded(RightFragment sideBar, Payload payload) {
        if (payload != null) {
            if (payload.type == 1) {
                Registration item = (Registration) payload.value;
                if (item.stage != 0) {
                    registerBox.setText(item.label);
                    // The register's stage, not its id, becomes the tag that queryOrders reads as
                    // registerId.
                    registerBox.setTag(item.stage);
                }
                else {
                    clearRegister();
                }
            }
            else if (payload.type == 2) {
                Date item = (Date) payload.value;
                if (item != null) {
                    dateFrom = item;
                    dateFromBox.setText(TextUtil.formatDate(item, "d.MM.yyyy", ""));
                    termFilter = 0;
                    orderView.setSelectButtonTerm(false);
                }
                else {
                    clearDateFrom();
                }
            }
            else if (payload.type == 3) {
                Date item = (Date) payload.value;
                if (item != null) {
                    dateTo = item;
                    dateToBox.setText(TextUtil.formatDate(item, "d.MM.yyyy", ""));
                    termFilter = 0;
                    orderView.setSelectButtonTerm(false);
                }
                else {
                    clearDateTo();
                }
            }
            else if (payload.type == 4) {
                Classifier item = (Classifier) payload.value;
                if (item.id > 0) {
                    distributorBox.setText(item.name);
                    distributorBox.setTag(item.id);
                }
                else {
                    clearDistributor();
                }
            }
            else if (payload.type == 5) {
                Classifier item = (Classifier) payload.value;
                if (item.id > 0) {
                    userBox.setText(item.name);
                    userBox.setTag(item.id);
                }
                else {
                    clearUser();
                }
            }
        }
    }

    public void clearDistributor() {
        distributorBox.setText(null);
        distributorBox.setTag(0);
    }

    public void clearRegister() {
        registerBox.setText(null);
        registerBox.setTag(0);
    }

    public void clearUser() {
        userBox.setText(null);
        userBox.setTag(0);
    }

    /**
     * Counts orders whose sendState equals the given value; confirmSend and confirmReorder use it
     * with 1.
     */
    public int countOrdersWithState(int state) {
        int n = 0;
        for (ListItem i: items) {
            Order o = (Order) i.item;
            if (o.sendState == state)
                n++;
        }
        return n;
    }

    /**
     * Stores the id for runWatchDog; a yes answer returns code 1007, which onItemClick routes to
     * runWatchDog.
     */
    public void confirmWatchDog(int id) {
        KeyboardUtil.hideKeyboardFragment(OrdersFragment.this);
        watchDogOrderId = id;
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Order_WatchDogConfirm, 1007, this);
    }

    /**
     * The save is queued only for a final order still in the list. The freshly loaded copy gets
     * watchDog 0 before it is sent. The request id is stored so initSaveSession can match the
     * reply.
     */
    public void runWatchDog() {
        if (watchDogOrderId > 0) {
            int i = items.indexOfItem(watchDogOrderId, 5037);
            if (i >= 0) {
                Order o = (Order) items.get(i).item;
                if (o != null && o.isFinal()) {
                    OrderDao dao = new OrderDao();
                    dao.rowCount = 1;
                    watchDogOrder = dao.findById(watchDogOrderId);
                    if (watchDogOrder != null) {
                        watchDogOrder.watchDog = 0;
                        initSaveSession();
                        saveRequestId = saveSession.enqueueSaveOrder(watchDogOrder);
                    }
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    /**
     * Runs on every resume: the filter bar is rebuilt and replaces the box contents, the panel is
     * hidden and the sums are cleared until the next load fills them.
     */
    public void setupSearch() {
        if (controllerType == 2)
            menuBar.hideSeparator(false);

        orderView = new OrderFilterBar(getContext());
        orderView.reset();
        orderView.controller = this;
        searchBox.container.removeAllViews();
        searchBox.container.addView(orderView);
        closeButtonId = searchBox.closeButton.getId();
        searchButtonId = searchBox.searchButton.getId();
        searchBox.setButtonLabel(searchBox.closeButton, R.string.Close);
        searchBox.setButtonLabel(searchBox.searchButton, R.string.Search);
        searchLayout.setVisibility(View.GONE);
        // With a fixed register the box shows it and is disabled, so the filter cannot be changed
        // to another register.
        if (registerId != 0) {
            selectedRegister = new RegisterDao().findById(registerId);
            if (selectedRegister != null) {
                registerBox.setText(selectedRegister.label);
                registerBox.setTag(selectedRegister.stage);
                registerBox.setEnable(false);
            }
        }
        numberField.setLbTitleConstraintWidth(60);
        dateFromBox.setLbTitleConstraintWidth(40);
        dateToBox.setLbTitleConstraintWidth(40);
        noneBox.setEnable(false);
        sumLayout.setVisibility(View.GONE);
        countView.setText(null);
        sumView1.setText(null);
        sumView2.setText(null);
        updateActionButtons();
    }

    public void initViews() {
        onPrepareData();
    }

    public void onPrepareData() {
    }

    /**
     * Every resume rebuilds the search panel and reloads the list with a progress dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
        }
        initViews();
        setupSearch();
        loadData(true);
    }

    public boolean canAdd() {
        return isCallActive() && !AppPrefs.isModuleReadOnly(6);
    }

    public boolean canSend() {
        return !AppPrefs.isModuleReadOnly(12);
    }

    public boolean isCallActive() {
        return callBar.canExit();
    }

    /**
     * Returns true when the code was handled and false for unknown codes. Buttons,
     * adapter-independent dialog answers (1005, 1006, 1007), the term menu (2000) and incoming
     * intents (60011, 60006) all arrive here.
     */
    @Override
    public boolean onItemClick(int code, Object args) {
        switch (code) {
            case R.id.orders_btnStock:
                openStock();
                break;
            case R.id.orders_btnRides:
                openRides();
                break;
            case R.id.orders_btnAdd: {
                openNewOrder();
                break;
            }
            case R.id.orders_btnFilter: {
                toggleSearchPanel();
                break;
            }
            case R.id.orders_btnSend: {
                confirmSend();
                break;
            }
            case R.id.orders_btnReorder: {
                confirmReorder();
                break;
            }
            case R.id.orders_btnSearchDateFrom: {
                pickDateFrom();
                break;
            }
            case R.id.orders_btnSearchDateTo: {
                pickDateTo();
                break;
            }
            case R.id.orders_btnSearchRegister: {
                pickPharmacy();
                break;
            }
            case R.id.orders_btnSearchDistributor: {
                pickDistributor();
                break;
            }
            case R.id.orders_btnSearchUser: {
                pickUser();
                break;
            }
            case R.id.orders_boxSearch: {
                // The search box passes the clicked view; its tag holds the view id compared with
                // the stored button ids.
                int id = (int) ((View) args).getTag();
                if (id == searchButtonId) {
                    onSearchConfirm();
                } else if (id == closeButtonId) {
                    toggleSearchPanel();
                }
                break;
            }
            case 2000: {
                onTermSelected((int) args);
                break;
            }
            // Code 1004 is consumed without any action.
            case 1004: {
                break;
            }
            // Opens a new order page with the register and controller type from the incoming
            // intent, each defaulting to 0.
            case 60011: {
                Intent intent = (Intent) args;
                Intent newIntent = new Intent(getAppCompatActivity(), PageActivity.class);
                newIntent.putExtra("PAGE_KEY", 30010);
                newIntent.putExtra("PRM_REGISTER_ID", intent.getIntExtra("PRM_REGISTER_ID", 0));
                newIntent.putExtra("PRM_ORDER_ID", 0);
                newIntent.putExtra("PRM_CONTROLLER_TYPE", intent.getIntExtra("PRM_CONTROLLER_TYPE", 0));
                getAppCompatActivity().startActivityForResult(newIntent, 30010);
                break;
            }
            // Same as 60011, but also passes the id of the order to copy and closes any open
            // progress dialog first.
            case 60006: {
                Intent intent = (Intent) args;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Intent newIntent = new Intent(getAppCompatActivity(), PageActivity.class);
                newIntent.putExtra("PAGE_KEY", 30010);
                newIntent.putExtra("PRM_REGISTER_ID", intent.getIntExtra("PRM_REGISTER_ID", 0));
                newIntent.putExtra("PRM_ORDER_ID", 0);
                newIntent.putExtra("PRM_COPY_ORDER_ID", intent.getIntExtra("PRM_COPY_ORDER_ID", 0));
                newIntent.putExtra("PRM_CONTROLLER_TYPE", intent.getIntExtra("PRM_CONTROLLER_TYPE", 0));
                getAppCompatActivity().startActivityForResult(newIntent, 30010);
                break;
            }
            case 60010: {
                refreshSelectAll();
                break;
            }
            // Reloads without a progress dialog.
            case 50013: {
                loadData(false);
                break;
            }
            case 1005: {
                sendOrders();
                break;
            }
            case 1006: {
                reorderOrders();
                break;
            }
            case 1007: {
                runWatchDog();
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Totals the sums and volumes of all listed orders as floats and shows both with two decimals
     * and the currency code. Example: orders of 10.5 and 4.25 give 14.75 and a count of 2.
     */
    public void updateSums() {
        sumLayout.setVisibility(View.VISIBLE);
        float sum1 = 0, sum2 = 0;
        for (ListItem i: items) {
            Order o = (Order) i.item;
            sum1 += o.totalSum;
            sum2 += o.totalVolume;
        }
        String currency = SettingsHelper.getCurrencyCode();
        countView.setText(String.format("%d", items.size()));
        sumView1.setText(TextUtil.formatNumberWithUnit(sum1, 2, currency));
        sumView2.setText(TextUtil.formatNumberWithUnit(sum2, 2, currency));
    }

    /**
     * Only the register id and controller type survive recreation; filters and marks are rebuilt
     * from scratch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PRM_REGISTER_ID", registerId);
        outState.putInt("PRM_CONTROLLER_TYPE", controllerType);
    }

    public void onSearchConfirm() {
        reloadList();
    }

    /**
     * Button tags 1000–1005: 1000 clears every filter including the term, 1001–1004 each set one
     * exclusive flag while keeping the term, and 1005 opens the term menu without reloading. A tap
     * on the filter already active returns without a reload.
     */
    public void onFilterClick(Button button) {
        if ((int) button.getTag() == 1000) {
            if (selectAllFlag)
                return;
            clearSearchFields();
            selectAllFlag = true;
        }
        else if ((int) button.getTag() == 1001) {
            if (filterRidesDone)
                return;
            resetFilterFlags(false);
            filterRidesDone = true;
        }
        else if ((int) button.getTag() == 1002) {
            if (filterRidesPending)
                return;
            resetFilterFlags(false);
            filterRidesPending = true;
        }
        else if ((int) button.getTag() == 1003) {
            if (filterSent)
                return;
            resetFilterFlags(false);
            filterSent = true;
        }
        else if ((int) button.getTag() == 1004) {
            if (filterSpecial)
                return;
            resetFilterFlags(false);
            filterSpecial = true;
        }
        else if ((int) button.getTag() == 1005) {
            showTermMenu();
            return;
        }
        else
            return;
        reloadList();
    }

    /**
     * Only the two date payloads are handled; removing one clears that date without reloading.
     */
    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {
        if (payload != null) {
            if (payload.type == 2) {
                clearDateFrom();
            }
            else if (payload.type == 3) {
                clearDateTo();
            }
        }
    }

}
