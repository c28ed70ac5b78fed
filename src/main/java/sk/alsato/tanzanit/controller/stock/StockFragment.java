/*
 * Shows a stock table in a RecyclerView. A background task queries stock products filtered by the
 * chosen brand and product ids, and tapping a row expands it into nested distributor and stock
 * detail rows. Brand and product filters are picked in a right sidebar and return through
 * onPayloadAdded. The search button then reloads the table with them. A confirm dialog starts a
 * SyncTask stock update, whose messages and final result come back on the UI thread and share one
 * progress dialog with the load. onActivityCreated must bind views and build the adapter before
 * onResume triggers the first load.
 */
package sk.alsato.tanzanit.controller.stock;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import d.a.a.b.CallResult;
import d.a.a.b.ResultListener;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao2.StockProductRepository;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.records.DateComparator;
import sk.alsato.tanzanit.records.NameComparator;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.records.StockList;
import sk.alsato.tanzanit.records.SymbolComparator;
import sk.alsato.tanzanit.sync.SyncMessage;
import sk.alsato.tanzanit.sync.SyncTask;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;

public class StockFragment extends BaseFragment implements RightFragmentListener {

    public ViewMenuBar menuBar;
    public Button stockButton, filterButton;
    public LinearLayout searchPanel;
    public ViewBox1 searchBox;
    /**
     * These are the view ids of the search box's left and right buttons, captured in showSearchBox
     * so that onItemClick can tell Close from Search.
     */
    public int closeButtonId, searchButtonId;
    /**
     * Mirrors whether the search panel is shown. toggleSearch flips it, and applySearch forces it
     * to false.
     */
    public boolean searchVisible;

    public RecyclerView tableView;
    public ListItemList rows;
    public ItemAdapter adapter;

    /**
     * One dialog is shared by the stock load and the sync update. Whoever finishes dismisses it
     * and sets it to null, and a new one is created only when it is null.
     */
    public Dialog loadingDialog;

    /**
     * Holds the products from the last load, sorted by symbol. It is written on the pool thread.
     */
    public StockList stocks;

    /**
     * Set to 4 when an update starts. onStockResult ignores every message unless it equals 4.
     */
    private int pendingAction;

    private ViewButtonBox1 brandSearchBox, productSearchBox;
    /**
     * Filter state: the id text of the chosen brand(s) and product(s), which goes to the
     * repository query and into the sidebar's SQL, plus the label shown in each box. Null means no
     * filter.
     */
    private String selectedBrandIds, selectedProductIds, brandLabel, productLabel;

    /**
     * Created when an update starts and set to null in its result callback, so each confirmed
     * update gets a fresh task.
     */
    private SyncTask stockUpdater;

    /**
     * Rows built off the UI thread by loadStockItems. The whole list is replaced, and
     * onPostExecute copies it into rows.
     */
    private ArrayList<ListItem> loadedRows = new ArrayList<>();


    @Override
    public String getTitle() {
        return getString(R.string.Stock_Title);
    }

    @Override
    public boolean onItemClick(int id, Object tag) {
        int code;
        switch (id) {
            case R.id.stock_btnStock:
                confirmStock();
                break;
            case R.id.stock_btnFilter:
                toggleSearch();
                break;
            case R.id.stock_txSearchBrand:
                openBrandSearch();
                break;
            case R.id.stock_txSearchProduct:
                openProductSearch();
                break;
            case R.id.boxSearch:
                // For the search box, tag is the pressed child view. That view's own tag holds an
                // Integer, which is matched against the button ids.
                if ((Integer) ((View) tag).getTag() == searchButtonId) {
                    applySearch();
                } else if ((Integer) ((View) tag).getTag() == closeButtonId) {
                    toggleSearch();
                }
                break;
            // Ids 1001 to 1003 arrive as dialog button ids: 1001 from the stock confirm dialog and
            // 1002 from the success dialog. Each is forwarded with tag 0, but onConfirmResult acts
            // only on 1001, so the others are simply consumed.
            case 1001:
                code = 1001;
                onConfirmResult(0, code);
                break;
            case 1002:
                code = 1002;
                onConfirmResult(0, code);
                break;
            case 1003:
                code = 1003;
                onConfirmResult(0, code);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {}

    /**
     * payload.type matches the Booking.kind set when the sidebar was opened: 1 for brands, 2 for
     * products.
     */
    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        if (payload == null)
            return;

        Classifier selection = null;
        ClassifierList selectionItems = null;
        Object value = payload.value;
        // A ListItemList value means a multiselect: the codeItem of each entry is collected and
        // joined into one id text. Any other value is taken as a single Classifier.
        if (value instanceof ListItemList) {
            selectionItems = new ClassifierList();
            ListItemList list = (ListItemList) payload.value;
            for (int i = 0; i < list.size(); i++) {
                selectionItems.add(list.get(i).codeItem);
            }
        } else {
            selection = (Classifier) value;
        }

        switch (payload.type) {
            case 1:
                if (selection != null) {
                    selectedBrandIds = selection.idText();
                    brandLabel = selection.name;
                } else {
                    selectedBrandIds = ClassifierList.joinIds(selectionItems);
                    brandLabel = getString(R.string.Search_Multiselect);
                }
                // A new brand drops the product choice, because the product sidebar's query is
                // narrowed by the selected brands. Payload types other than 1 and 2 are ignored.
                refreshBrandLabel();
                clearProductFilter();
                break;
            case 2:
                if (selection != null) {
                    selectedProductIds = selection.idText();
                    productLabel = selection.name;
                } else {
                    selectedProductIds = ClassifierList.joinIds(selectionItems);
                    productLabel = getString(R.string.Search_Multiselect);
                }
                refreshProductLabel();
                break;
        }
    }

    /**
     * Must run before setupList, which attaches listeners to these views.
     */
    public void bindViews(View root) {
        menuBar = (ViewMenuBar) root.findViewById(R.id.stock_vMenuBar);

        stockButton = (Button) root.findViewById(R.id.stock_btnStock);
        filterButton = (Button) root.findViewById(R.id.stock_btnFilter);

        searchPanel = root.findViewById(R.id.vSearch);
        searchBox = (ViewBox1) root.findViewById(R.id.boxSearch);
        brandSearchBox = root.findViewById(R.id.stock_txSearchBrand);
        productSearchBox = root.findViewById(R.id.stock_txSearchProduct);

        tableView = root.findViewById(R.id.stock_tvData);
    }

    /**
     * The fragment is registered as the click listener for both buttons and both filter boxes, so
     * their clicks reach onItemClick.
     */
    public void setupList() {
        menuBar.attach(getHostActivity());

        stockButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        searchBox.setOnClickListener(this);

        brandSearchBox.setOnClickListener(this);
        productSearchBox.setOnClickListener(this);

        // The adapter keeps this list instance. Later code mutates rows in place and notifies the
        // adapter rather than replacing the list.
        rows = new ListItemList();
        adapter = new ItemAdapter(rows, getActivity());
        tableView.setLayoutManager(new LinearLayoutManager(getContext()));
        tableView.setAdapter(adapter);
        // Row actions are forwarded to onItemAction, which expands or collapses rows.
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem item, int position, int action, Object actionTag) {
                StockFragment.this.onItemAction(item, position, action, actionTag);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // initialized guards the first load, so returning to the fragment keeps the current table.
        // showSearchBox still runs on every resume to refresh the stock age label.
        if (!initialized) {
            initialized = true;

            reloadStock();
        }

        showSearchBox();
    }

    public void toggleSearch() {
        KeyboardUtil.hideKeyboardFragment(this);
        if (!searchVisible) {
            setViewHidden(searchPanel, false);
        } else {
            setViewHidden(searchPanel, true);
        }
        searchVisible = !searchVisible;
    }

    public void setViewHidden(View view, boolean hidden) {
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void showSearchBox() {
        updateStockLabel();
        closeButtonId = searchBox.leftButton.getId();
        searchButtonId = searchBox.rightButton.getId();
        // Resynced from the panel's real visibility, because the layout decides the initial state.
        searchVisible = searchPanel.getVisibility() == View.VISIBLE;
        searchBox.setButtonText(searchBox.leftButton, R.string.Close);
        searchBox.setButtonText(searchBox.rightButton, R.string.Search);
    }

    public void reloadStock() {

        // The table is cleared at once so stale rows vanish while the background load runs.
        // onPostExecute refills it.
        rows.clear();
        adapter.notifyDataSetChanged();

        if (loadingDialog == null) {
            loadingDialog = ProgressDialogs.create(getHostActivity(), AppPrefs.language);
        }
        StockLoadTask task = new StockLoadTask();
        // The pool executor lets this load run beside other AsyncTasks instead of queuing on the
        // serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stock, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound here, after onCreateView has inflated the layout.
        View root = getView();
        bindViews(root);
        setupList();
    }

    public void refreshProductLabel() {
        productSearchBox.setText(getProductLabel());
        ViewStyler.applyColors(productSearchBox.valueView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    public void refreshBrandLabel() {
        brandSearchBox.setText(getBrandLabel());
        ViewStyler.applyColors(brandSearchBox.valueView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    public void clearProductFilter() {
        selectedProductIds = null;
        productLabel = null;
        refreshProductLabel();
    }

    public void clearBrandFilter() {
        selectedBrandIds = null;
        brandLabel = null;
        refreshBrandLabel();
        // The product filter is cleared too, because product choices depend on the brand.
        clearProductFilter();
    }

    public void applySearch() {
        KeyboardUtil.hideKeyboardFragment(this);
        // Passing 0 excludes no box, since it matches neither box id, so both labels are rewritten
        // before the panel closes and the table reloads with the current filters.
        refreshSearchLabels(0);
        setViewHidden(searchPanel, true);
        searchVisible = false;
        reloadStock();
    }

    /**
     * Rewrites the label of each filter box, except the one whose view id equals exceptViewId.
     */
    public void refreshSearchLabels(int exceptViewId) {
        if (exceptViewId != brandSearchBox.getId()) {
            brandSearchBox.setText(getBrandLabel());
        }
        if (exceptViewId != productSearchBox.getId()) {
            productSearchBox.setText(getProductLabel());
        }
    }

    private void openBrandSearch() {
        Booking booking = new Booking();
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitleBrands;
        booking.noneText = getString(R.string.Search_BrandAll);
        booking.selectable = true;

        // The owner carries the sidebar's SQL in title. It also passes the current brand ids and
        // label along in comment and reference. The query lists only brands linked to products
        // that appear in creg_StockProduct.
        ClassifierExtra owner = new ClassifierExtra();
        owner.title = "SELECT DISTINCT a.BrandId AS CodeId, a.Name " +
                "  FROM cpr_Brand a " +
                "  INNER JOIN cpr_BrandProduct bp ON bp.BrandId = a.BrandId " +
                "  INNER JOIN creg_StockProduct sp ON sp.ProductId = bp.ProductId";
        owner.comment = selectedBrandIds;
        owner.reference = brandLabel;
        booking.owner = owner;

        setupRightSidebar(17, booking, this);
    }

    private void openProductSearch() {
        Booking booking = new Booking();
        booking.kind = 2;
        booking.titleRes = R.string.Right_TitleProducts;
        booking.noneText = getString(R.string.Search_ProductAll);
        booking.selectable = true;

        // The brand join is added only when a brand filter exists. Its condition goes into
        // owner.values; for example, ids "3,7" give "bp.BrandId in (3,7)". With no brand, %s
        // becomes empty and values stays empty, so every product in stock is listed.
        String brandJoin = TextUtil.isEmpty(selectedBrandIds)
                ? ""
                : "INNER JOIN cpr_BrandProduct bp ON bp.ProductId = a.ProductId";

        ClassifierExtra owner = new ClassifierExtra();
        owner.values = new ArrayList<>();
        owner.title = String.format("SELECT DISTINCT a.ProductId AS CodeId, a.Name " +
                " FROM pr_Product a " +
                " INNER JOIN creg_StockProduct sp ON sp.ProductId = a.ProductId " +
                " %s", brandJoin);
        if (!TextUtil.isEmpty(selectedBrandIds)) {
            owner.values.add(String.format("bp.BrandId in (%s)", selectedBrandIds));
        }
        owner.comment = selectedProductIds;
        owner.reference = productLabel;
        booking.owner = owner;

        setupRightSidebar(17, booking, this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on a pool thread from StockLoadTask.doInBackground. It builds the rows, which
     * onPostExecute installs, as one rank 1 header followed by the products sorted by symbol,
     * all at rank 2.
     */
    public void loadStockItems() {

        stocks = new StockProductRepository().findProductsByBrandAndProduct(selectedBrandIds, selectedProductIds);
        Collections.sort(stocks, new SymbolComparator());
        for (Stock stock : stocks) {
            // Rank 2 marks product rows. onItemAction expands them, and collapseProducts stops at
            // them.
            stock.rank = 2;
        }

        ArrayList<ListItem> newRows = new ArrayList<>();

        // The header row gets an empty Stock with rank 1, so every row carries a Stock whose rank
        // the expand and collapse code can read.
        Stock headerRecord = new Stock();
        headerRecord.rank = 1;
        ListItem header = new ListItem(headerRecord, 5079, 0);
        newRows.add(header);

        for(Stock stock : stocks) {
            ListItem item = new ListItem(stock, 5080, stock.type);
            newRows.add(item);
        }
        // Assigned in one step at the end, so that onPostExecute on the UI thread reads a finished
        // list.
        loadedRows = newRows;
    }
    private void confirmStock() {
        KeyboardUtil.hideKeyboardFragment(this);
        // The answer comes back through onItemClick as button id 1001.
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Stock_StockConfirm, 1001, this);
    }


    public void onConfirmResult(int tag, int button) {
        // Only the confirm answer (tag 0, button 1001) starts an update.
        if (tag == 0 && button == 1001) {
            KeyboardUtil.hideKeyboardFragment(this);
            startStockUpdate();
        }
    }

    private void startStockUpdate() {
        // The message listener and result callback are attached once per task. Because onResult
        // sets stockUpdater to null, each update builds and wires a new one.
        if (stockUpdater == null) {
            stockUpdater = new SyncTask();
            stockUpdater.setListener(stockListener);
            stockUpdater.setResultListener(new ResultListener() {
                @Override
                public void onResult(String name, UUID id, CallResult result) {
                    // The result is acted on only while loadingDialog is non-null. If
                    // onStockResult already dismissed it on a status 4 message, the failure is not
                    // reported twice.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        if (name.equalsIgnoreCase("ERROR")) {
                            Dialogs.showInfoDialog(getContext(), 0, R.string.Stock_StockFailed);
                        } else if (name.equalsIgnoreCase("startStocks")) {
                            // SyncTask reports the outcome in result.status: 2 means success, 4
                            // failure, and other values show no dialog.
                            int status = result.status;
                            if (status == 2) {
                                // On success, the age label is refreshed and both filters are
                                // cleared. The table is then reloaded unfiltered, which creates a
                                // new progress dialog because this one was just set to null.
                                // Finally a dialog is shown whose button 1002 returns through
                                // onItemClick.
                                updateStockLabel();
                                clearBrandFilter();
                                reloadStock();
                                Dialogs.showCallbackDialog(getContext(), 0, R.string.Stock_StockSuccessful, 1002, StockFragment.this);
                            } else if (status == 4) {
                                // The server's error text is preferred, with the generic failure
                                // string as the fallback.
                                String message = !TextUtil.isEmpty(result.errorMessage)
                                        ? result.errorMessage : getString(R.string.Stock_StockFailed);
                                Dialogs.showMessageDialog(getContext(), null, message);
                            }
                        }
                    }
                    // Set to null in every case, so the next confirm creates a fresh task.
                    stockUpdater = null;
                }

            });
        }
        // 1 means the sync task is already running
        if (stockUpdater.state == 1)
            return;

        // An existing dialog, for example one from a load still running, is reused.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogs.create(getHostActivity(), AppPrefs.language);
        }

        // Marks an update as pending, so onStockResult processes its messages.
        pendingAction = 4;
        stockUpdater.startStocksAsync();
    }

    /**
     * Messages may arrive off the UI thread, so they are posted to it because onStockResult
     * touches dialogs.
     */
    SyncTask.MessageListener stockListener = new SyncTask.MessageListener() {
        @Override
        public void onMessage(SyncMessage message) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onStockResult(message);
                }
            });
        }
    };

    private void onStockResult(SyncMessage message) {
        // Status 5 messages, and any message with no update pending, are dropped. Only status 4
        // leads to action.
        if (pendingAction != 4 || message.status == 5) {
            return;
        }

        if (message.status == 4) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            String text = getString(R.string.Stock_StockFailed);
            if (!TextUtil.isEmpty(message.errorMessage)) {
                // For example, the failure text and "Timeout" become the failure text, a blank
                // line, then "Timeout".
                text = String.format("%s\n\n%s", text, message.errorMessage);
            }
            Dialogs.showMessageDialog(getContext(), null, text);
        }
    }

    private void onItemAction(ListItem item, int position, int actionId, Object tag) {
        // Action 95001 toggles expansion. sortOrder serves as the expanded flag (0 collapsed, 1
        // expanded), and StockValueHolder colors rows with 1. Rank 2 product rows open into
        // distributor rows, rank 4 distributor rows open into stock rows, and other ranks are
        // ignored.
        if (actionId == 95001) {
            Stock record = (Stock) item.item;
            if (record.rank == 2) {
                if (record.sortOrder == 0) {
                    expandProducts(record, position);
                } else {
                    collapseProducts(record, position);
                }
            } else if (record.rank == 4) {
                if (record.sortOrder == 0) {
                    expandStocks(record, position);
                } else {
                    collapseStocks(record, position);
                }
            }
        }
    }

    /**
     * After the product at position, this inserts a rank 3 subtitle row and then the product's
     * distributor totals, sorted by name. Each total is stamped rank 4 and given the product's
     * type and price. For example, a product at row 3 with two distributors gets the subtitle at 4
     * and the distributors at 5 and 6.
     */
    private void expandProducts(Stock stockRecord, int position) {
        stockRecord.sortOrder = 1;
        adapter.notifyItemChanged(position);
        int insertPosition = position + 1;

        Stock subtitle = new Stock();
        subtitle.rank = 3;
        rows.add(insertPosition, new ListItem(subtitle, 5081));
        adapter.notifyItemInserted(insertPosition);
        insertPosition++;

        StockProductRepository repository = new StockProductRepository();
        ArrayList<Stock> distributors = repository.getDistributorTotals(stockRecord.type);
        Collections.sort(distributors, new NameComparator());
        for (Stock stock : distributors) {
            stock.type = stockRecord.type;
            stock.price = stockRecord.price;
            stock.rank = 4;
            rows.add(insertPosition, new ListItem(stock, 5082));
            adapter.notifyItemInserted(insertPosition);
            insertPosition++;
        }
        // Rebinds the rows from the product onward, since their positions shifted.
        adapter.notifyItemRangeChanged(position, rows.size());
    }

    private void collapseProducts(Stock stockRecord, int position) {
        stockRecord.sortOrder = 0;
        adapter.notifyItemChanged(position);
        int currPosition;
        // Removes every row after the product until the next rank 2 row or the end of the list.
        // That takes out the subtitle, the distributors and any stock rows opened under them.
        for (currPosition = position + 1; currPosition < rows.size(); ) {
            ListItem item = rows.get(currPosition);
            if (((Stock) item.item).rank == 2) {
                break;
            } else {
                rows.remove(currPosition);
                adapter.notifyItemRemoved(currPosition);
                // The decrement and increment cancel out, so the loop reads the same index again,
                // which now holds the row after the removed one.
                currPosition--;
                currPosition++;
            }
        }
        adapter.notifyItemRangeChanged(position, rows.size());
    }

    /**
     * Under a distributor row, this inserts a rank 5 subtitle and then the summary rows for the
     * distributor's volume and type, sorted by date. Each is stamped rank 6 and given the
     * distributor's price, which expandProducts copied from the product.
     */
    private void expandStocks(Stock stockRecord, int position) {
        stockRecord.sortOrder = 1;
        adapter.notifyItemChanged(position);
        int insertPosition = position + 1;

        Stock subtitle = new Stock();
        subtitle.rank = 5;
        rows.add(insertPosition, new ListItem(subtitle, 5083));
        adapter.notifyItemInserted(insertPosition);
        insertPosition++;

        StockProductRepository repository = new StockProductRepository();
        ArrayList<Stock> list = repository.getStockSummary(stockRecord.volume, stockRecord.type);
        Collections.sort(list, new DateComparator());
        for (Stock stock : list) {
            stock.price = stockRecord.price;
            stock.rank = 6;
            rows.add(insertPosition, new ListItem(stock, 5084));
            adapter.notifyItemInserted(insertPosition);
            insertPosition++;
        }
        adapter.notifyItemRangeChanged(position, rows.size());
    }

    private void collapseStocks(Stock stockRecord, int position) {
        stockRecord.sortOrder = 0;
        adapter.notifyItemChanged(position);
        int currPosition;
        // Removes only the consecutive rank 5 and 6 rows after this distributor. It stops at the
        // next distributor, the next product, or the end of the list.
        for (currPosition = position + 1; currPosition < rows.size(); ) {
            ListItem item = rows.get(currPosition);
            if (((Stock) item.item).rank == 5 || ((Stock) item.item).rank == 6) {
                rows.remove(currPosition);
                adapter.notifyItemRemoved(currPosition);
                currPosition--;
                currPosition++;
            } else {
                break;
            }
        }
        adapter.notifyItemRangeChanged(position, rows.size());
    }

    private String getBrandLabel() {
        // Returns the label only when both the ids and the label are non-empty, otherwise null.
        return TextUtil.isEmpty(selectedBrandIds) || TextUtil.isEmpty(brandLabel) ? null : brandLabel;
    }

    private String getProductLabel() {
        return TextUtil.isEmpty(selectedProductIds) || TextUtil.isEmpty(productLabel) ? null : productLabel;
    }

    /**
     * Runs loadStockItems on a pool thread, then installs the rows on the UI thread. The Integer
     * result is not read.
     */
    public class StockLoadTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            loadStockItems();

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // Copies into the existing rows list in place, because the adapter was built on that
            // instance.
            rows.clear();
            for (ListItem item : loadedRows) {
                rows.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    // Hours since the last stock sync; past 240 hours the infinity sign (code point 8734) is shown.
    private String formatStockAge() {
        Date syncDate = AppPrefs.getSyncStock();
        // With no sync date, or a date in 1970 (the Unix epoch year), the label falls back to
        // plain text. For example, 5 hours gives "5", and exactly 240 still gives "240".
        if (syncDate == null || DateUtils.getYear(syncDate) == 1970) {
            return "";
        }
        int hours = DateUtils.hoursBetween(syncDate, new Date());
        if (hours <= 240) {
            return String.format("%s", hours);
        } else {
            return String.format("%C", 8734);
        }
    }

    private void updateStockLabel() {
        String stockAge = formatStockAge();
        // The button shows the hour count, or the plain Stock string when the age text is empty.
        stockButton.setText(TextUtil.isEmpty(stockAge) ? getString(R.string.Stock) : stockAge);
    }
}
