/*
 * Shows a register's sales plan as a list of product rows that expand into their sale lines. It
 * computes the plan, sales in the current period and the proposed new sales, and turns proposed
 * quantities into an order. On first resume, initPeriod works out the current period key.
 * LoadDataTask then runs loadData off the main thread, and showPlanOrEmpty fills the summary on
 * the UI thread. itemList backs the adapter and every row method, while registerProducts holds the
 * master sale records. Quantity edits pass from the adapter through updateQuantity and
 * refreshRowTotals, and submitOrder hands the chosen lines on in a way that depends on
 * controllerType.
 */
package sk.alsato.tanzanit.controller.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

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
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.order.OrderFragment;
import sk.alsato.tanzanit.dao2.ProductQuery;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.dao2.RegisterPlanDao;
import sk.alsato.tanzanit.sale2.SaleRegisterDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.f.records.PersonComparator;
import sk.alsato.tanzanit.f.records.PersonList;
import sk.alsato.tanzanit.records.Metrics;
import sk.alsato.tanzanit.records.PlanSale;
import sk.alsato.tanzanit.records.PlanSaleComparator;
import sk.alsato.tanzanit.records.PlanSaleList;
import sk.alsato.tanzanit.records.Product;
import sk.alsato.tanzanit.records.ProductComparator;
import sk.alsato.tanzanit.records.ProductList;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.Visit2;
import sk.alsato.tanzanit.sale.YearMonth;
import sk.alsato.tanzanit.sale.YearMonthList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.util.NumberUtils;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;
import sk.alsato.tanzanit.view.register.ViewRegisterPlan;
import sk.alsato.tanzanit.view.sale.ViewRegisterProductSale;
import sk.alsato.tanzanit.view.sale.ViewRegisterSale;

/**
 * Registrovane predaje
 */
public class RegisterPlanFragment extends BaseFragment {
    private ViewMenuBar menuBar;
    private ViewCallBar callBar;
    private View infoView;

    private ViewItemTableHeader1 titlesHeader;

    private LinearLayout contentLayout;
    private ViewRegisterPlan planView;
    private ViewRegisterSale saleView;
    private ViewRegisterProductSale productSaleView;
    private Button orderButton, infoButton, actionButton;
    private View separator;

    private RecyclerView dataList;
    private ItemAdapter adapter;

    /**
     * Both values come from the fragment arguments in onCreate and are overridden by saved state
     * in onActivityCreated. When neither is present, the defaults are type 1 and register 0.
     */
    public int registerId;
    /**
     * Selects the title, the button layout and how submitOrder passes on the order: 1 finishes the
     * activity with a result, 2 swaps fragments in the same activity, and any other value opens a
     * new page activity.
     */
    public int controllerType;

    private int periodLength; // velkost obdobia
    /**
     * After initPeriod this is a yyyymm number; sales whose yearMonth is at least this value count
     * as sales in the current period.
     */
    private int periodKey; // spodny rozsah obdobia
    /**
     * Sum of the plan values (product.price) of all products with a positive plan, rebuilt in
     * updateSummary and used as the divisor for both fulfilment percentages.
     */
    private float totalQuantity;

    private Registration registerInfo;
    /**
     * Sorted with PlanSaleComparator. The totals loops stop after the first run of matching codes,
     * so sales of one product must sit next to each other.
     */
    private PlanSaleList registerProducts;
    private ListItemList itemList;
    /**
     * Loaded only when the register has at least one sale record.
     */
    private YearMonthList registerSales;

    private ArrayList<String> productNames; // mesiace s predajom
    private ArrayList<String> productNamesWithSales; // mesiace s predajom v aktualnom obdobi

    /**
     * Zero means no sale row is chosen, and the chart then shows the general register title.
     */
    private int selectedOrderId; // vybrana polozka pre graf predaja
    private String currency = SettingsHelper.getCurrencyCode();

    private Dialog progressDialog;
    /**
     * Reused between submissions: cleared if it exists, otherwise created, then filled with the
     * lines whose quantity is positive.
     */
    private PersonList pendingSelection;
    /**
     * selectedCode and selectedSubCode are both zero when no product is expanded, so at most one
     * product shows its sale rows at a time.
     */
    private int selectedCode, selectedSubCode, lastOrderId; // kody rozbaleneho produktu, posledna polozka grafu

    ///////////////////////////////////////////////////////
    // INIT
    ///////////////////////////////////////////////////////
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state wins over the arguments read in onCreate, so a recreated fragment keeps the
        // register it was showing.
        if (savedInstanceState != null) {
            controllerType = savedInstanceState.getInt("PRM_CONTROLLER_TYPE", 1);
            registerId = savedInstanceState.getInt("PRM_REGISTER_ID", 0);
        }

        // Views must be bound before setupViews, because setupViews wires listeners on these
        // fields.
        bindViews(getView());
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            controllerType = args.getInt("PRM_CONTROLLER_TYPE", 1);
            registerId = args.getInt("PRM_REGISTER_ID", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PRM_CONTROLLER_TYPE", controllerType);
        outState.putInt("PRM_REGISTER_ID", registerId);
    }

    /**
     * Storing the id first matters: updateOrderInfo compares it with lastOrderId to decide whether
     * the chart must be redrawn.
     */
    public void setSelectedOrderId(int value) {
        selectedOrderId = value;
        updateOrderInfo();
    }

    ///////////////////////////////////////////////////////
    // SLIDE
    ///////////////////////////////////////////////////////
    @Override
    public String getTitle() {
        // The plan title is the fallback for any controllerType other than 1 or 2.
        String result = AppPrefs.getStringRes(R.string.RegisterPlan_Title);
        if (controllerType == 1) {
            result = AppPrefs.getCurrentTitle();
            if (TextUtil.isEmpty(result)) {
                result = AppPrefs.getStringRes(R.string.Order_Title).toUpperCase();
            }
        } else if (controllerType == 2) {
            result = getAppCompatActivity().getTitle().toString();
        }
        return result;
    }

    ///////////////////////////////////////////////////////
    // FORM INTERFACE
    ///////////////////////////////////////////////////////
    public void setupViews() {
        menuBar.setActivity(getAppCompatActivity());
        orderButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // Starts the product chart empty, with register 0 and item 0, before any data is loaded.
        productSaleView.showChart(0, 0);

        itemList = new ListItemList();
        adapter = new ItemAdapter(itemList, getActivity());
        adapter.controller = this;

        dataList.setLayoutManager(new LinearLayoutManager(getContext()));
        dataList.setAdapter(adapter);
        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state other than idle (dragging or settling) closes the keyboard, so an open
                // quantity editor does not cover the list.
                if (newState != 0) {
                    KeyboardUtil.hideKeyboard(recyclerView); // schova klavesnicu
                }
            }
        });
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem item, int position, int action, Object data) {
                // Action 95001 is a tap on a row. A sale row (5036) only selects itself for the
                // chart by its type value, and any other row toggles the expansion of a product.
                if (action == 95001) {
                    if (item.code == 5036) { // riadok predaja
                        setSelectedOrderId(item.type);
                    } else {
                        // ak je focus na nejakom EditText, prevezmi jeho hodnotu
                        for (int i = 0; i < itemList.size(); i++) {
                            ListItem row = itemList.get(i);
                            if (row.code == 5036) {
                                RegPlanViewHolder holder = (RegPlanViewHolder) dataList.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    if (holder.quantityField != null && holder.quantityField.hasFocus()) {
                                        String text = holder.quantityField.getText().toString().trim();
                                        if (text.length() == 0) text = "0";
                                        updateQuantity((Integer) holder.quantityField.getTag(), NumberUtils.parseInt(text));
                                    }
                                }
                            }
                        }
                        // Moving focus to a button takes it off the edited field before rows are
                        // removed.
                        infoButton.requestFocus();

                        // Clears the chart selection because the expanded rows are about to
                        // change.
                        setSelectedOrderId(0);
                        if (item.item != null && item.item instanceof Product) {
                            Product product = (Product) item.item;
                            // The previous product is collapsed before anything else, so a click
                            // on a different product closes the old one and opens the new one.
                            if (selectedCode > 0 && selectedSubCode > 0) {
                                removeRows(selectedCode, selectedSubCode); // zbal predosly produkt
                            }
                            // Clicking the product that is already open leaves it collapsed and
                            // resets the selection to none.
                            if (product.stock == selectedCode && product.weight == selectedSubCode) {
                                // opakovany vyber rovnakeho produktu ho zbali
                                selectedCode = 0; selectedSubCode = 0;
                            } else {
                                selectRow(product); // rozbal novy produkt
                                selectedCode = product.stock; selectedSubCode = product.weight;
                            }
                        }

                    }
                } else if (action == 95004) { // upraveny pocet predaja
                    // Action 95004 carries the edited quantity as an Integer in data and the row's
                    // PlanSale in item.item.
                    PlanSale sale = (PlanSale) item.item;
                    updateQuantity(sale.id, (Integer) data);
                }
            }
        });
    }

    /**
     * Looks up every widget from the inflated fragment_register_plan layout; the planBox lookup
     * result is not kept in a field.
     */
    public void bindViews(View innerView) {
        menuBar = innerView.findViewById(R.id.register_plan_vMenuBar);
        callBar = innerView.findViewById(R.id.register_plan_vCallBar);
        orderButton = innerView.findViewById(R.id.register_plan_btnOrder);
        infoButton = innerView.findViewById(R.id.register_plan_btnInfo);
        separator = innerView.findViewById(R.id.register_plan_viewSeparator);
        actionButton = innerView.findViewById(R.id.register_plan_btnAction);

        contentLayout = innerView.findViewById(R.id.register_plan_vContent);
        infoView = innerView.findViewById(R.id.register_plan_vInfo);
        ViewBox1 planBox = innerView.findViewById(R.id.register_plan_boxPlan);
        planView = innerView.findViewById(R.id.register_plan_vRegisterPlan);
        titlesHeader = innerView.findViewById(R.id.register_plan_thTitles);
        saleView = innerView.findViewById(R.id.register_plan_vSale);
        productSaleView = innerView.findViewById(R.id.register_plan_vRegisterProductSale);
        dataList = innerView.findViewById(R.id.register_plan_tvData);
    }

    private void refreshList() {
        // Posting defers the change notification to the list's message queue, after the insertions
        // and removals already signalled, and then redraws every row.
        dataList.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        });
    }

    ///////////////////////////////////////////////////////
    // DATA
    ///////////////////////////////////////////////////////
    private void loadData() {
        // The month lists are recreated on each load, so recalcProductTotals gathers months only
        // from the current data.
        productNames = new ArrayList<>();
        productNamesWithSales = new ArrayList<>();
        RegisterDao registerDao = new RegisterDao();
        // If the register is not found, nothing is loaded and itemList stays as it was; on first
        // load it is empty, and showPlanOrEmpty then reports that no plan exists.
        registerInfo = registerDao.findById(registerId);
        if (registerInfo != null) {
            RegisterPlanDao planDao = new RegisterPlanDao();
            // The plan query takes the register id through the count field of a Visit2 record.
            Visit2 visit2 = new Visit2();
            visit2.count = registerId;
            ArrayList<Product> rows = planDao.findPlans(visit2);
            Collections.sort(rows, new ProductComparator());
            itemList.clear();
            if (rows.size() > 0) {
                for (Product row: rows) {
                    // Each plan product becomes a row of code 5034, keyed by its stock value;
                    // stock and weight act as the product's code and subcode throughout this
                    // class.
                    itemList.add(new ListItem(row, 5034, row.stock));
                }

                ProductQuery productDao = new ProductQuery();
                Metrics gps = new Metrics();
                // The sale query also takes the register id through count, and its subtitle holds
                // the extra filter "p.State = 0".
                gps.count = registerId;
                gps.subtitle = String.format("p.State = %s", 0);
                registerProducts = productDao.findByFilter(gps);
                Collections.sort(registerProducts, new PlanSaleComparator());
                if (registerProducts.size() > 0) {
                    SaleRegisterDao saleRegisterDao = new SaleRegisterDao();
                    registerSales = saleRegisterDao.findByRegisterBrands(registerId);
                }
            }
        }
    }

    // zmeneny pocet predaja
    public void updateQuantity(int itemId, int quantity) {
        // Works on the displayed copy of the sale, which selectRow made, and on the master record
        // in registerProducts. Both must be updated, or the summary and the expanded row would
        // disagree.
        int position = findSaleRowIndex(itemId);
        if (position >= 0) {
            PlanSale row = (PlanSale) itemList.get(position).item;
            if (row.quantity != quantity) {
                PlanSale sale = registerProducts.findByKey(itemId);
                sale.quantity = quantity;
                // Line total is quantity times unit price, rounded to 2 decimals; for example, 3
                // pieces at 12.5 give 37.5.
                sale.total = NumberUtils.roundDecimals((float) quantity * sale.price, 2);
                row.quantity = sale.quantity; row.total = sale.total;
                refreshRowTotals(row.code, row.subcode, itemId);
            }
        }
    }

    // prepocitaj sumar noveho predaja po zmene riadku
    public void refreshRowTotals(int code, int subCode, int itemId) {
        // Recomputes only the edited product with recalcPlanTotals, but sums the new value of
        // every product with a positive plan. A product with a plan of 0 is left out of both
        // steps.
        float newValue = 0, newPercent = 0;
        for (ListItem item: itemList) {
            BaseRecord record = item.item;
            if (record instanceof Product) {
                Product product = (Product) record;
                if (product.price > 0) {
                    if (product.stock == code && product.weight == subCode) {
                        recalcPlanTotals(product);
                    }
                    newValue += product.mass;
                }
            }
        }
        planView.saleNewBox.setText(TextUtil.formatNumberWithUnit(newValue, 2, currency));
        if (newValue > 0) {
            // Fulfilment ratio rounded to 4 decimals before scaling; for example, 750 against a
            // plan of 1000 gives 0.75, shown as 75 %.
            newPercent = 100.0f * NumberUtils.roundFloatDecimals(newValue / totalQuantity, 4);
        }
        planView.saleNewPercentBox.valueView.setTextColor(getPercentColor(newPercent));
        planView.saleNewPercentBox.setText(String.format("%s %%", TextUtil.formatNumber(newPercent, 2)));
        // Only the product row and the edited sale row are redrawn, not the whole list.
        int position = findRowIndex(code, subCode);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
        position = findSaleRowIndex(itemId);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    // skus vyhladat poziciu predaja podla jeho id
    public int findSaleRowIndex(int id) {
        for (int i = 0; i < itemList.size(); i++) {
            ListItem row = itemList.get(i);
            if (row.item instanceof PlanSale) {
                if (((PlanSale) row.item).id == id) return i;
            }
        }
        return -1;
    }

    // pridaj predaje pozadovaneho produktu do zoznamu
    public void selectRow(Product product) {
        // Does nothing but a full list refresh when the product is not in the list.
        int position = findRowIndex (product.stock, product.weight);
        if (position >= 0) {
            // nastav vybrany radok
            setRowSelected(product.stock, product.weight, true);
            // Header row (code 5035) with id -1 and the product's codes. Its codes let removeRows
            // sweep it away together with the sale rows.
            PlanSale sale = new PlanSale();
            sale.id = -1;
            sale.code = product.stock;
            sale.subcode = product.weight;
            position++;
            itemList.add(position, new ListItem(sale, 5035)); // hlavicka v zozname predajov
            adapter.notifyItemInserted(position);
            // plus samotne zaznamy
            PlanSale last = null;
            // Inserts copies of the matching sales directly after the header, each with the
            // editable flag taken from canEditSale. The loop stops at the first non-matching
            // record after a match, which relies on the sorted grouping of registerProducts.
            for (PlanSale row: registerProducts) {
                if (row.code == product.stock && row.subcode == product.weight) {
                    last = new PlanSale();
                    last.id = row.id;
                    last.code = row.code;
                    last.subcode = row.subcode;
                    last.title = row.title;
                    last.quantity = row.quantity;
                    last.total = row.total;
                    position++;
                    ListItem newItem = new ListItem(last, 5036, row.id);
                    newItem.editable = canEditSale();
                    itemList.add(position, newItem);
                    adapter.notifyItemInserted(position);
                } else {
                    if (last != null) break;
                }
            }
        }
        refreshList();
    }

    // skus vyhladat produkt podla jeho kodov
    public int findRowIndex(int code, int subCode) {
        for (int i = 0; i < itemList.size(); i++) {
            ListItem row = itemList.get(i);
            if (row.item instanceof Product) {
                if (((Product) row.item).stock == code && ((Product) row.item).weight == subCode) return i;
            }
        }
        return -1;
    }

    /**
     * After an edit, sets mass to the sum of the product's sale totals plus its current-period
     * sales (height). Volume is mass divided by the plan, rounded to 4 decimals; for example,
     * totals 300 plus height 600 over a plan of 1200 give 0.75.
     */
    public void recalcPlanTotals(Product product) {
        product.mass = 0;
        product.volume = 0;
        boolean found = false;
        for (PlanSale row: registerProducts) {
            if (row.code == product.stock && row.subcode == product.weight) {
                product.mass += row.total;
                found = true;
            } else {
                if (found) break;
            }
        }
        product.mass = product.mass + product.height;
        product.volume = NumberUtils.roundFloatDecimals(product.mass / (float) product.price, 4);
    }

    /**
     * Resets the product's derived fields and then rebuilds them in two passes over the product's
     * sales. The first pass sums past sales per line; the second proposes a quantity for each line
     * to cover the shortfall.
     */
    public void recalcProductTotals(Product product) {
        product.width = 0; product.height = 0; product.depth = 0;
        product.mass = 0; product.volume = 0;

        // plan a predaj
        int count = 0;
        boolean found = false;
        boolean hasSales = false;
        boolean inRow;
        // For each sale of the product, sums its monthly sales from registerSales into amount, and
        // into planned only for months at or after periodKey. The inner loop stops after the first
        // run of matching months, so months of one sale must be adjacent.
        for (PlanSale row: registerProducts) {
            if (row.code == product.stock && row.subcode == product.weight) {
                inRow = false;
                for (YearMonth ym: registerSales) {
                    if (ym.endHour == row.id) {
                        inRow = true;
                        row.amount += ym.factor;
                        if (ym.yearMonth >= periodKey) { // predaj v aktualnom obdobi
                            row.planned += ym.factor;
                            // Months with sales in the current period are later shown in blue
                            // among the month labels.
                            if (!productNamesWithSales.contains(ym.format())) productNamesWithSales.add(ym.format());
                        }
                        if (!productNames.contains(ym.format())) productNames.add(ym.format());
                        hasSales = true;
                    } else {
                        if (inRow) break;
                    }
                }
                // width collects all recorded sales of the product, height only those in the
                // current period, and count is the number of its sale lines.
                product.width += row.amount;
                product.height += row.planned;
                count++;
                found = true;
            } else {
                if (found) break;
            }
        }

        // podiel na predaji
        product.depth = NumberUtils.roundFloatDecimals(product.height / (float) product.price, 4);

        // podiel na schodku
        found = false;
        for (PlanSale row: registerProducts) {
            if (row.code == product.stock && row.subcode == product.weight) {
                // When the product has any sales, lines without sales get no proposal. With no
                // sales at all, every line gets an equal part.
                if (!hasSales || row.amount > 0.0d) {
                    double value;
                    if (hasSales) {
                        // Each line's part is its share of the product's past sales times the
                        // current shortfall, which is never negative. For example, with a plan of
                        // 1000, 600 sold in the period and a line holding a quarter of past sales,
                        // the shortfall is 400 and the line's value is 100.
                        row.share = NumberUtils.roundDecimals(row.amount / product.width, 4);
                        row.remaining = product.price > product.height ? product.price - product.height : 0.0d; // schodok
                        value = NumberUtils.roundDecimals(row.remaining * row.share, 2); // podiel na schodku
                        row.value = value;
                    } else { // rovnako na vsetko
                        // Equal split of the whole plan, rounded to 2 decimals; for example, a
                        // plan of 900 over 3 lines gives 300 each.
                        row.value = NumberUtils.roundDecimals(product.price / (double) count, 2);
                        NumberUtils.percent(row.value, row.price);
                        value = row.value;
                    }

                    // The proposed quantity is the value run through NumberUtils.percent with the
                    // unit price and rounded to a whole number; the line total is then quantity
                    // times price.
                    row.quantity = (int) NumberUtils.roundFloatDecimals(
                            NumberUtils.percent(value, row.price), 0); // kol.
                    row.total = NumberUtils.roundDecimals((float) row.quantity * row.price, 2); // cel.cena
                    product.mass += row.total;
                }
                found = true;
            } else {
                if (found) break;
            }
        }

        // Same closing formula as recalcPlanTotals: proposed totals plus current-period sales,
        // then the ratio against the plan.
        product.mass = product.mass + product.height;
        product.volume = NumberUtils.roundFloatDecimals(product.mass / (float) product.price, 4);
    }

    /**
     * Ordering needs sale editing plus module 12 present and writable. Editing needs viewing plus
     * module 14 writable, and viewing needs module 13 writable.
     */
    public boolean canOrder() {
        return canEditSale() && AppPrefs.hasModule(12) && !AppPrefs.isModuleReadOnly(12);
    }

    public boolean canEditSale() {
        return canViewPlan() && !AppPrefs.isModuleReadOnly(14);
    }

    public boolean canViewPlan() {
        return !AppPrefs.isModuleReadOnly(13);
    }

    ///////////////////////////////////////////////////////
    // OTHER
    ///////////////////////////////////////////////////////
    public void prepareResult() {
        // Stores the pending order lines and a snapshot of the plan screen in AppPrefs: summary
        // texts, the four month labels, the target, the product rows, the sales and their monthly
        // figures. The order screen can read them from there.
        AppPrefs.selectedPersons = pendingSelection;
        ViewRegisterPlan result = new ViewRegisterPlan(getContext());
        result.planHeaderText = planView.planHeaderBox.getText();
        result.saleText = planView.saleHeaderBox.getText();
        result.salePercentText = planView.saleHeaderPercentBox.getText();
        result.saleNewText = planView.saleNewBox.getText();
        result.saleNewPercentText = planView.saleNewPercentBox.getText();
        result.month1Text = planView.month1Label.getText().toString();
        result.month2Text = planView.month2Label.getText().toString();
        result.month3Text = planView.month3Label.getText().toString();
        result.month4Text = planView.month4Label.getText().toString();
        result.targetValue = totalQuantity;
        ProductList rows = new ProductList();
        for (ListItem item: itemList) {
            if (item.item instanceof Product) rows.add((Product) item.item);
        }
        result.rows = rows;
        result.sales = registerProducts;
        result.settings = registerSales;
        AppPrefs.registerPlanView = result;
    }

    public void showPlanOrEmpty() {
        // An empty list means no plan rows were loaded. The dialog's request code 13003 comes back
        // through onItemClick, which closes this screen.
        if (itemList.size() > 0) {
            updateSummary();
            infoView.setVisibility(AppPrefs.isRegisterPlanInfo() ? View.VISIBLE : View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            showInfoIfEnabled();
        } else {
            orderButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
            Dialogs.showCallbackDialog(getContext(), 0, R.string.RegisterPlan_PlanNotExist, 13003, this);
        }
    }

    // ziskaj farbu percenta plnenia plánu
    public int getPercentColor(float percent) {
        // Green from 100 % up, red from 80 % up to below 100 %, otherwise black.
        int result = 0;
        if (percent >= 100.0f) {
            result = getResources().getColor(R.color.COLOR_GREEN1);
        } else if (percent >= 80.0f) {
            result = getResources().getColor(R.color.COLOR_RED1);
        } else {
            result = getResources().getColor(R.color.COLOR_BLACK1);
        }
        return result;
    }

    ///////////////////////////////////////////////////////
    // INFO
    ///////////////////////////////////////////////////////
    // aktualizuj udaje v PLANE
    public void updateSummary() {
        // Runs recalcProductTotals on every product row with a positive plan. It then sums plan,
        // current-period sales and new value for the header boxes.
        float planned = 0, newValue = 0, newPercent = 0, percent = 0;
        totalQuantity = 0;

        for (ListItem item: itemList) {
            if (item.code == 5034) {
                Product product = (Product) item.item;
                if (product.price > 0) {
                    recalcProductTotals(product);

                    totalQuantity += product.price; // plan
                    planned += product.height; // predaj v aktualnom obdobi
                    newValue += product.mass; // predaj vratane novych predajov
                }
            }
        }

        planView.planHeaderBox.setText(TextUtil.formatNumberWithUnit(totalQuantity, 2, currency));
        planView.saleHeaderBox.setText(TextUtil.formatNumberWithUnit(planned, 2, currency));
        // The percentage is 0 when the total plan is 0, which keeps the division out.
        percent = totalQuantity > 0 ? NumberUtils.roundFloatDecimals(planned / totalQuantity, 4) * 100.0f : 0;
        planView.saleHeaderPercentBox.valueView.setTextColor(getPercentColor(percent));
        planView.saleHeaderPercentBox.setText(String.format("%s %%", TextUtil.formatNumber(percent, 2)));
        planView.saleNewBox.setText(TextUtil.formatNumberWithUnit(newValue, 2, currency));
        // Only the new value is checked here. A positive new value is divided by totalQuantity as
        // it stands.
        if (newValue > 0) {
            newPercent = NumberUtils.roundFloatDecimals(newValue / totalQuantity, 4) * 100.0f;
        }
        planView.saleNewPercentBox.valueView.setTextColor(getPercentColor(newPercent));
        planView.saleNewPercentBox.setText(String.format("%s %%", TextUtil.formatNumber(newPercent, 2)));

        // mesiace
        if (productNames != null && productNames.size() > 0) {
            // Keeps the last four sorted month strings and pads with a blank when fewer exist.
            // With six months, start is 2 and entries 2 to 5 are shown; with two months, the last
            // two labels get " ".
            Collections.sort(productNames);
            ArrayList<String> last = new ArrayList<>();
            for (String p: productNames) { last.add(p); }
            productNames.clear();
            int start = last.size() >= 4 ? last.size() - 4: 0;
            for (int i = 0; i < 4; i++) {
                productNames.add(last.size() > (start + i) ? last.get(start + i) : " ");
            }
            // Index 0 (blue) marks a month with sales in the current period, and index 1 (black)
            // any other month.
            int[] col = new int[] {getResources().getColor(R.color.COLOR_BLUE1), getResources().getColor(R.color.COLOR_BLACK1)};
            planView.month1Label.setTextColor(col[productNamesWithSales.contains(productNames.get(0)) ? 0 : 1]);
            planView.month1Label.setText(productNames.get(0));
            planView.month2Label.setTextColor(col[productNamesWithSales.contains(productNames.get(1)) ? 0 : 1]);
            planView.month2Label.setText(productNames.get(1));
            planView.month3Label.setTextColor(col[productNamesWithSales.contains(productNames.get(2)) ? 0 : 1]);
            planView.month3Label.setText(productNames.get(2));
            planView.month4Label.setTextColor(col[productNamesWithSales.contains(productNames.get(3)) ? 0 : 1]);
            planView.month4Label.setText(productNames.get(3));
        }
        adapter.notifyDataSetChanged();
    }

    public void showSaleView() {
        // The sales chart is drawn only while the info panel setting is on.
        if (!AppPrefs.isRegisterPlanInfo()) return;
        saleView.setVisibility(View.VISIBLE);
        saleView.showChart(registerId);
    }

    public void showInfoIfEnabled() {
        if (AppPrefs.isRegisterPlanInfo()) {
            infoView.setVisibility(View.VISIBLE);
            showSaleView();
            updateOrderInfo();
        }
    }

    // aktualizuj graf podla vybranej polozky
    public void updateOrderInfo() {
        // Redraws the product chart only when the selection differs from the last one drawn.
        // Clicking the same sale row twice hides nothing and redraws nothing the second time.
        if (!AppPrefs.isRegisterPlanInfo()) return;

        boolean selectedChanged;
        if (lastOrderId != selectedOrderId) {
            productSaleView.setVisibility(View.INVISIBLE);
        }
        if (registerId != 0 && selectedOrderId > 0) {
            if (lastOrderId != selectedOrderId) {
                updateProductTitle();
                selectedChanged = true;
            } else {
                selectedChanged = false;
            }
        } else {
            // With no register or no selected sale, the chart keeps the general title, and it is
            // still redrawn when the selection was cleared.
            productSaleView.setTitle(getString(R.string.RegisterPlan_Info_RegisterProductSale));
            selectedChanged = lastOrderId != selectedOrderId;
        }
        if (selectedChanged) {
            productSaleView.setVisibility(View.VISIBLE);
            productSaleView.showChart(registerId, selectedOrderId);
        }
        // Remembered even when no redraw happened, so the next call compares against this value.
        lastOrderId = selectedOrderId;
    }

    public void updateProductTitle() {
        if (selectedOrderId > 0) {
            // Looks the sale up in the master list by id to use its title as the chart heading;
            // the title stays unchanged when the id is not found.
            PlanSale product = registerProducts.findByKey(selectedOrderId);
            if (product != null) {
                productSaleView.setTitle(product != null ? product.title : getString(R.string.RegisterPlan_Info_RegisterProductSale));
            }
        }
    }

    public void updateOrderButton() {
        orderButton.setEnabled(canOrder());
    }

    ///////////////////////////////////////////////////////
    // ROW
    ///////////////////////////////////////////////////////
    public void setRowSelected(int code, int subCode, boolean selected) {
        // Marks the product row as selected or not and redraws only that row.
        int i = findRowIndex(code, subCode);
        if (i >= 0) {
            ((Product) itemList.get(i).item).active = selected;
            adapter.notifyItemChanged(i);
        }
    }

    // zrus vsetky zobrazene predaje naviazane na produkt
    public void removeRows(int code, int subCode) {
        // Clears the product's selection, then removes the rows that directly follow it while they
        // hold PlanSale records with the same codes. This takes out the header and the sale rows,
        // and stops at the next product row or the end of the list.
        int position = findRowIndex (code, subCode);
        if (position >= 0) {
            setRowSelected(code, subCode, false);
            int count = itemList.size();
            position++;
            while (position < count) {
                BaseRecord item = itemList.get(position).item;
                if (item instanceof PlanSale) {
                    PlanSale row = (PlanSale) item;
                    if (row.code == code && row.subcode == subCode) {
                        itemList.remove(position);
                        adapter.notifyItemRemoved(position);
                        // The list shrinks by one on each removal, so the position stays put and
                        // the bound shrinks instead.
                        count--;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            refreshList();
        }
    }

    ///////////////////////////////////////////////////////
    // ACTION
    ///////////////////////////////////////////////////////
    public void showActionMenu() {
        KeyboardUtil.hideKeyboardActivity(getAppCompatActivity());
        ActionsFragment dialogApp = new ActionsFragment();

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) getResources().getDimensionPixelSize(resourceId);
        int[] location = new int[2];
        actionButton.getLocationInWindow(location);
        // Places the menu just below the action button: the button's top in the window plus its
        // measured height, minus 19 dp.
        dialogApp.topMargin = location[1] + actionButton.getMeasuredHeight() - ViewUtils.dpToPx(19, getContext());
        dialogApp.setBackListener(new BackListener() {
            @Override
            public void onBack() {
                // The two buttons map to actions 0 (order) and 1 (info), which return through
                // onItemClick with request code 2001.
                dialogApp.addButton(0, R.string.Order, R.drawable.btn_action_order1_selector);
                dialogApp.addButton(1, R.string.Info, R.drawable.btn_action_info_data1_selector);
            }
        });
        dialogApp.target = this;
        dialogApp.requestCode = 2001;
        FragmentNavigator.showDialog(getAppCompatActivity(), dialogApp, true);
        LocaleUtil.setLocale(dialogApp.getContext(), AppPrefs.language);
    }

    @Override
    public boolean onItemClick(int requestCode, Object data) {
        // Request code 2001 comes from the action menu and 13003 from the no-plan dialog. Any
        // other value is treated as the view id of a clicked button.
        if (requestCode == 2001) {
            int action = (int) data;
            if (action == 0) { // objednaj
                submitOrder();
            } else if (action == 1) { // Info
                toggleInfo();
            }
            return true;
        } else if (requestCode == 13003) { // plan neexistuje
            // In the fragment-based flow this screen is popped from the back stack; otherwise the
            // activity closes with RESULT_CANCELED.
            if (controllerType == 2) {
                FragmentNavigator.popBackStack(getAppCompatActivity());
            } else {
                getAppCompatActivity().setResult(Activity.RESULT_CANCELED);
                getAppCompatActivity().finish();
            }
            return true;
        } else { // ostatne clicknutia
            int id = requestCode;
            if (id == R.id.register_plan_btnInfo) {
                toggleInfo();
                return true;
            } else if (id == R.id.register_plan_btnOrder) {
                submitOrder();
                return true;
            } else if (id == R.id.register_plan_btnAction) {
                onActionClick();
                return true;
            }
        }
        return false;
    }

    public void toggleInfo() {
        KeyboardUtil.hideKeyboardFragment(this);
        // Flips the persistent info-panel setting, so the chosen state also applies the next time
        // the screen opens.
        if (!AppPrefs.isRegisterPlanInfo()) {
            AppPrefs.setRegisterPlanInfo(true);
            infoView.setVisibility(View.VISIBLE);
            showSaleView();
            updateOrderInfo();
        } else {
            AppPrefs.setRegisterPlanInfo(false);
            infoView.setVisibility(View.GONE);
        }
    }

    public void onActionClick() {
        KeyboardUtil.hideKeyboardFragment(this);
        showActionMenu();
    }

    private void submitOrder() {
        if (pendingSelection != null) pendingSelection.clear();
        else pendingSelection = new PersonList();

        // Every sale line with a positive quantity becomes a selected Person carrying the sale's
        // id, title, price and quantity.
        for (PlanSale item: registerProducts) {
            int quantity = item.quantity;
            if (quantity > 0) {
                Person p = new Person();
                p.id = item.id;
                p.name = item.title;
                p.price = item.price;
                p.quantity = quantity;
                p.selected = true;
                pendingSelection.add(p);
            }
        }
        if (pendingSelection.size() > 0) {
            Collections.sort(pendingSelection, new PersonComparator());

            // Type 1 returns the selection to the calling activity with page key 30010 and order
            // id 0, and then finishes.
            if (controllerType == 1) {
                AppPrefs.selectedPersons = pendingSelection;
                Intent result = new Intent();
                result.putExtra("PAGE_KEY", 30010);
                result.putExtra("PRM_REGISTER_ID", registerId);
                result.putExtra("PRM_ORDER_ID", 0);
                int controllerType = this.controllerType != 1 ? 2 : 1;
                result.putExtra("PRM_CONTROLLER_TYPE", controllerType);
                getAppCompatActivity().setResult(Activity.RESULT_OK, result);
                getAppCompatActivity().finish();
            } else if (controllerType == 2) {
                // Type 2 snapshots the screen, pops two back-stack entries and opens a new order
                // fragment under the tag "ORDER". An order fragment found between the two pops
                // gets callReady cleared first.
                prepareResult();
                Bundle args = new Bundle();
                args.putInt("PAGE_KEY", 30010);
                args.putInt("PRM_REGISTER_ID", registerId);
                args.putInt("PRM_ORDER_ID", 0);
                args.putInt("PRM_CONTROLLER_TYPE", controllerType);
                AppCompatActivity activity = getAppCompatActivity();
                FragmentNavigator.popBackStack(activity);
                OrderFragment orderFragment = (OrderFragment) FragmentNavigator.findFragment(activity, "ORDER");
                if (orderFragment != null) orderFragment.callReady = false;
                FragmentNavigator.popBackStack(activity);
                OrderFragment newOrderFragment = new OrderFragment();
                newOrderFragment.setArguments(args);
                FragmentNavigator.showFragment(activity, newOrderFragment, "ORDER");
                // The early return skips the second prepareResult below, which was already done
                // for this branch.
                return;
            } else {
                AppPrefs.selectedPersons = pendingSelection;
                Intent result = new Intent(getAppCompatActivity(), PageActivity.class);
                result.putExtra("PAGE_KEY", 30010);
                result.putExtra("PRM_REGISTER_ID", registerId);
                result.putExtra("PRM_ORDER_ID", 0);
                result.putExtra("PRM_CONTROLLER_TYPE", 3);
                // Other controller types open the order page in a new activity with controller
                // type 3. The selection is handed over through AppPrefs.selectedPersons.
                getAppCompatActivity().startActivityForResult(result, 30010);
            }
            // Runs for type 1 and for the remaining types, after the result or new activity has
            // been set up.
            prepareResult();
        } else {
            // Shown when no sale line has a positive quantity.
            Dialogs.showInfoDialog(getContext(), 0, R.string.RegisterPlan_OrderProductNotExist);
        }
    }

    ///////////////////////////////////////////////////////
    // ASYNC
    ///////////////////////////////////////////////////////
    public void startLoad() {
        // Both panels stay hidden until the load finishes and showPlanOrEmpty decides what to
        // show.
        infoView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        (new LoadDataTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    private class LoadDataTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // The progress dialog is shown on the UI thread before the background work starts and
            // is kept in a field so onPostExecute can dismiss it.
            progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Runs the database queries off the main thread; the passed value 0 is only returned
            // unchanged.
            loadData();
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Back on the UI thread: fills the summary and panels, or shows the no-plan dialog.
            showPlanOrEmpty();
        }
    }

    // nastavenie tlacidiel a hlavicky tabulky
    public void updateButtons() {
        // Type 2 runs inside a call screen, so it shows the call bar and the action menu button
        // and hides the separate order and info buttons. Other types do the opposite.
        if (controllerType != 2) {
            menuBar.setViewSeparator(false);
            callBar.setVisibility(View.GONE); // CALLBAR
            separator.setVisibility(View.GONE);

            actionButton.setVisibility(View.GONE);
        } else {
            if (getAppCompatActivity() instanceof CallGeneralActivity) {
                callBar.setup(this, R.id.btnOrder);
            }
            menuBar.setViewSeparator(true);
            menuBar.hideSeparator(false);
            callBar.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);

            actionButton.setVisibility(View.VISIBLE);
            orderButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
        }
        // Called before any data is loaded, so the header boxes start at zero until the load
        // finishes.
        updateSummary();

        // stlpce planu
        titlesHeader.addResourceCell(R.string.RegisterPlan_Title1SaleNewP, true, 90, 0, 0);
        titlesHeader.addResourceCell(R.string.RegisterPlan_Title1SaleNew, true, 90, 100, 0);
        titlesHeader.addResourceCell(R.string.RegisterPlan_Title1SaleActualP, true, 80, 200, 0);
        titlesHeader.addResourceCell(R.string.RegisterPlan_Title1SaleActual, true, 90, 290, 0);
        titlesHeader.addResourceCell(R.string.RegisterPlan_Title1Plan, true, 90, 380, 0);

        // stlpce skupiny a znacky
        titlesHeader.addResourceCell(R.string.RegisterPlan_Title1Group, false, 0, 0, 0);
        titlesHeader.addResourceCell(R.string.RegisterPlan_Title1Brand, false, 0, 100, 1);

        updateOrderButton();
    }

    /**
     * Runs once, from the first onResume: sets up buttons, computes the period key and starts
     * loading.
     */
    public void initPeriod() {
        updateButtons();
        periodLength = SettingsHelper.getPlanPeriodLength();
        Calendar todayDate = Calendar.getInstance(); // kalendar s aktualnym datumom
        int year = todayDate.get(Calendar.YEAR);
        int month = todayDate.get(Calendar.MONTH) + 1;
        // Finds the month before the period that contains today. With a length of 3, month 5 gives
        // 3 and month 6 gives 6 - 3 = 3, so both fall in the period that starts in month 4; month
        // 1 gives 0.
        periodKey = month % periodLength == 0 ? month - periodLength : (month / periodLength) * periodLength;
        // Adds one to get the period's first month and joins it with the year into a yyyymm
        // number, so months 4 to 6 of a year yield that year followed by 04.
        periodKey = Integer.valueOf(String.format("%04d%02d", year, periodKey + 1));
        startLoad(); // spusti nacitavanie
    }

    ////////////////////////////////////////////////////////
    // Activity
    ////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        super.onResume();
        // The initialized flag keeps later resumes from reloading the data.
        if (!initialized) {
            initialized = true;
            initPeriod();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_plan, container, false);
    }
}
