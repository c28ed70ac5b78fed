/*
 * Shows a sales report screen that compares monthly sale and plan figures for one selectable
 * period. onActivityCreated binds the views and wires the scroll syncing. onResume builds the list
 * of periods, newest first. A period chosen in the right sidebar is stored in selectedPeriodId and
 * periodLabel. The search button then runs loadData, which clears the screen and starts
 * SalesLoadTask. On a worker thread, computeSales expands the period into its months (yearPeriods)
 * and queries the sales into the shared sales field. Back on the UI thread, showResults computes
 * the footer totals, builds the header and fills the label and data lists.
 */
package sk.alsato.tanzanit.controller.sale;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.CustomHorizontalScrollView;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.sale2.SalesReportDao;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.sale.CodeComparator;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.sale.SaleList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.sale.SaleTitle3View;

public class SaleFragment2 extends BaseFragment implements RightFragmentListener {
    private ViewMenuBar menuBar;
    private RelativeLayout contentPanel;
    private LinearLayout headerPanel, searchPanel;
    private HorizontalScrollView headerScroll;
    private LinearLayout footerPanel;
    private HorizontalScrollView footerScroll;
    private RecyclerView dataList, labelsList;
    private CustomHorizontalScrollView mainScroll;
    /**
     * Pixel width of every numeric column in the header, the footer and the data rows, so the
     * three line up.
     */
    int columnWidth;

    private Button filterButton, salesButton, allDataButton;
    private ViewBox1 searchBox;
    private ViewButtonBox1 periodButton;
    private int closeButtonId, searchButtonId;
    private Dialog progressDialog;

    private ListItemList labelItems, dataItems;
    private ItemAdapter labelAdapter, dataAdapter;

    /**
     * Says which vertical list leads: true means dataList drives labelsList, false the reverse;
     * only the touch listeners in setupViews change it.
     */
    boolean syncScroll;

    /**
     * Mirrors whether searchPanel is shown; toggleSearch and resetSearch keep it in step with the
     * panel.
     */
    private boolean searchVisible;

    private SaleList sales;
    /**
     * periodList holds the selectable periods, newest first, with ids 1, 2, 3 and so on;
     * yearPeriods holds the months of the selected period, newest first, each id being the month
     * as a yyyymm number.
     */
    private ClassifierList yearPeriods, periodList;
    /**
     * Period length in months, read from settings in setupViews; loadPeriods divides by it, so it
     * must be nonzero and set before onResume.
     */
    private int monthStep;
    /**
     * Comma-joined id lists cached after the first lookup; null means not looked up yet, an empty
     * string means the user has none.
     */
    private String districtIds, brandIds;
    private String periodLabel;
    /**
     * Id of the chosen entry in periodList; 0 means no period is selected.
     */
    private int selectedPeriodId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sale4, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(getView());
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search box is set up only on the first resume of this instance, while loadPeriods
        // runs on every resume but returns at once after the first fill.
        if (!initialized) {
            initialized = true;
            initSearchBox();
        }
        loadPeriods();
    }

    public void setupViews() {
        monthStep = SettingsHelper.getPlanPeriodLength();
        AppPrefs.setSalePlanPeriod(monthStep);
        TextView tmp = new TextView(getContext());
        float tmpSize = tmp.getTextSize();
        TextPaint tp = new TextPaint();
        tp.setTextSize(tmpSize);
        // The column fits the widest expected amount in the default TextView text size, plus 30
        // percent for padding; for example, a sample measuring 100 px gives a column of 130 px.
        columnWidth = (int) (tp.measureText("888 888 888,88") * 1.3);

        menuBar.setActivity(getAppCompatActivity());
        periodButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        salesButton.setOnClickListener(this);
        searchBox.setOnClickListener(this);

        // Header and footer swallow every touch, so the user cannot scroll them directly; they
        // move only through the mainScroll listener below.
        headerScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        footerScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        dataItems = new ListItemList();
        dataAdapter = new ItemAdapter(dataItems, getActivity());
        labelItems = new ListItemList();
        labelAdapter = new ItemAdapter(labelItems, getActivity());

        dataList.setLayoutManager(new LinearLayoutManager(getContext()));
        dataList.setAdapter(dataAdapter);
        labelsList.setLayoutManager(new LinearLayoutManager(getContext()));
        labelsList.setAdapter(labelAdapter);

        // Horizontal scrolling of the main grid is copied onto the header and footer, x only, so
        // the column titles and totals stay over their columns.
        mainScroll.setOnScrollingListener(new CustomHorizontalScrollView.OnScrollingListener() {
            @Override
            public void onScrolled(CustomHorizontalScrollView view, int x, int y) {
                headerScroll.scrollTo(x, 0);
                footerScroll.scrollTo(x, 0);
            }
        });

        // Touching the data list makes it the leader and stops any fling still running in the
        // label list, so the two lists never drive each other at once; returning false lets the
        // RecyclerView still handle the touch.
        dataList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (syncScroll == false) {
                    labelsList.stopScroll();
                    labelsList.stopNestedScroll();
                    syncScroll = true;
                }
                return false;
            }
        });
        labelsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (syncScroll == true) {
                    dataList.stopScroll();
                    dataList.stopNestedScroll();
                    syncScroll = false;
                }
                return false;
            }
        });

        // Only the leading list passes its dy on to the other one. Without the syncScroll check,
        // the follower's scrollBy would fire its own onScrolled and feed the same movement back to
        // the leader.
        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (syncScroll == true) {
                    labelsList.scrollBy(dx, dy);
                }
            }
        });

        labelsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (syncScroll == false) {
                    dataList.scrollBy(dx, dy);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * doInBackground runs the database work off the UI thread, and onPostExecute runs on the UI
     * thread to build the views; the Integer result carries no information.
     */
    private class SalesLoadTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            computeSales();
            return 0;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer result) {
            // A screen left or turned while loading is detached and shows nothing more.
            if (!isAdded()) {
                return;
            }
            showResults();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }


    }

    /**
     * Caches the ids of the search box buttons so onItemClick can match the tag of a pressed
     * button. It also empties the header and footer and hides the content until the first load.
     */
    public void initSearchBox() {
        closeButtonId = searchBox.closeButton.getId();
        searchButtonId = searchBox.searchButton.getId();
        allDataButton = searchBox.extraButton;
        searchVisible = searchPanel.getVisibility() == View.VISIBLE;
        searchBox.setButtonText(searchBox.closeButton, R.string.Close);
        searchBox.setButtonText(searchBox.searchButton, R.string.Search);
        searchBox.setButtonText(searchBox.extraButton, R.string.Sale_TitleAllData);
        footerPanel.removeAllViews();
        headerPanel.removeAllViews();
        contentPanel.setVisibility(View.GONE);
    }

    /**
     * Builds periods of monthStep months, newest first. For example, with monthStep 3 and a
     * current month index of 7 for year Y, the index rounds down to 6. The first entry is then
     * "Y/07-09", with periodFrom Y*100+7 and periodTo Y*100+9. The Calendar then steps back 3
     * months at a time through Y-1 and Y-2, which gives 11 entries in all.
     */
    public void loadPeriods() {
        // Once filled, the list is kept, so the user's selection survives later resumes and the
        // call from computeSales.
        if (periodList != null && periodList.size() > 0) {
            return;
        }
        if (periodList != null) {
            periodList.clear();
        } else {
            periodList = new ClassifierList();
        }

        int n = 0;
        Date now = new Date();
        int periodIndex = DateUtils.getMonthIndex(now);
        int lastYear = DateUtils.getYear(now);
        // Aligns the start month to a multiple of monthStep, for example index 7 with step 3
        // becomes 6.
        if (periodIndex % monthStep != 0) {
            periodIndex = (periodIndex / monthStep) * monthStep;
        }
        Calendar cal = Calendar.getInstance();
        cal.set(DateUtils.getYear(now), periodIndex, 1);
        int m = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // periods of monthStep months, going back to the start of the year before last
        while (year >= (lastYear - 2)) {
            n++;
            Classifier classifier = new Classifier();
            classifier.id = n;
            classifier.name = String.format("%04d/%02d-%02d", year, m + 1, m + monthStep);
            classifier.periodFrom = Integer.valueOf(String.format("%04d%02d", year, m + 1));
            classifier.periodTo = Integer.valueOf(String.format("%04d%02d", year, m + monthStep));
            periodList.add(classifier);
            cal.add(Calendar.MONTH, -monthStep);
            year = cal.get(Calendar.YEAR);
            m = cal.get(Calendar.MONTH);
        }

        // The newest period, id 1, is selected by default.
        Classifier forSale = periodList.get(0);
        selectedPeriodId = forSale.id;
        periodLabel = forSale.name;
        updatePeriodText();
    }

    /**
     * Expands the selected period into its months, newest first. For example, periodFrom Y*100+7
     * and periodTo Y*100+9 give 3 months, added at index 0 in turn, so the list reads Y/09, Y/08,
     * Y/07. Counting by subtracting the yyyymm numbers gives the month count only when both fall
     * in the same year. If no period is selected or its id is not found, the list stays empty.
     */
    public void loadYears() {
        if (yearPeriods != null) {
            yearPeriods.clear();
        } else {
            yearPeriods = new ClassifierList();
        }
        if (selectedPeriodId > 0) {
            int idx = periodList.indexOfId(selectedPeriodId);
            if (idx >= 0) {
                Classifier pc0 = periodList.get(idx);
                Classifier c = null;
                for (int i = 0; i < pc0.periodTo - pc0.periodFrom + 1; i++) {
                    c = new Classifier();
                    String sm = String.format("%s", pc0.periodFrom + i);
                    c.id = Integer.valueOf(sm).intValue();
                    c.name = String.format("%s/%s", sm.substring(0, 4), sm.substring(4));
                    yearPeriods.add(0, c);
                }
            }
        }
    }

    /**
     * Hides the soft keyboard before showing or hiding the filter panel.
     */
    private void toggleSearch() {
        KeyboardUtil.hideKeyboardFragment(this);
        if (!searchVisible) {
            setHidden(searchPanel, false);
        } else {
            setHidden(searchPanel, true);
        }
        searchVisible = !searchVisible;
    }

    /**
     * A selected all-data button makes computeSales pass null instead of the user's district and
     * brand ids; the colours show the current state.
     */
    public void toggleAllData() {
        allDataButton.setSelected(!allDataButton.isSelected());
        if (allDataButton.isSelected()) {
            SettingsHelper.applyAccentColors(getContext(), allDataButton);
        } else {
            SettingsHelper.applyPrimaryColors(getContext(), allDataButton);
        }
    }

    public void setHidden(View place, boolean hidden) {
        place.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Footer cells are right-aligned and use columnWidth, so they sit under the header columns.
     */
    private void addFooterCell(String s) {
        TextView cell = new TextView(getContext());
        cell.setText(s);
        cell.setWidth(columnWidth);
        cell.setPadding(4, 4, 4, 4);
        int selTextColor = getResources().getColor(R.color.TEXTFIELD_COLOR);
        cell.setTextColor(selTextColor);
        cell.setGravity(Gravity.END);
        footerPanel.addView(cell);
    }

    /**
     * Fills the footer with totals for the given list and removes rows with no values from that
     * list in place, so the caller's list changes. For each row, width sums price, total, cost and
     * weight, amount sums tax, paid, margin and volume, and balance is width divided by amount.
     * The footer shows each pair's two sums and their ratio times 100. For example, price sums of
     * 50 against tax sums of 200 give 25.00.
     */
    public void computeTotals(SaleList salesList) {
        float sumPriceBuy = 0, sumPriceSale = 0, sumTotalExchange = 0, sumTotalOfficial = 0, sumWidthBuy = 0, sumWidthSale = 0,
                sumWeightBuy = 0, sumWeightSale = 0,
                sumAllBuy = 0, sumAllSale = 0;
        for (int i=0; i<salesList.size(); i++) {
            Sale sale = salesList.get(i);

            double all = 0.0f;

            double widthBuy = 0.0f, widthSale = 0.0f, width = 0.0f;
            sale.width = width;
            sale.amount = all;
            sale.balance = all;

            // Each derived ratio is set only when both operands are positive; otherwise the field
            // keeps its previous value.
            if (sale.price > 0 && sale.tax > 0) {
                sale.discount = sale.price / sale.tax;
            }
            if (sale.total > 0 && sale.paid > 0) {
                sale.due = sale.total / sale.paid;
            }
            if (sale.cost > 0 && sale.margin > 0) {
                sale.rate = sale.cost / sale.margin;
            }
            if (sale.weight > 0 && sale.volume > 0) {
                sale.length = sale.weight / sale.volume;
            }

            widthBuy = sale.price;
            widthSale = sale.total;
            width = widthBuy + widthSale + sale.cost + sale.weight;

            all = sale.tax + sale.paid + sale.margin + sale.volume;

            sale.width = width;
            sale.amount = all;
            sale.balance = all != 0 ? width / all : 0;

            sumPriceBuy += widthBuy;
            sumPriceSale += sale.tax;

            sumTotalExchange += widthSale;
            sumTotalOfficial += sale.paid;

            sumWidthBuy += sale.cost;
            sumWidthSale += sale.margin;

            sumWeightBuy += sale.weight;
            sumWeightSale += sale.volume;

            // rows without any value are dropped from the list
            if (width == 0.0f && all == 0.0f && sale.balance == 0.0) {
                salesList.remove(i);
                // Removing shifts the next row into index i, so i is stepped back to avoid
                // skipping it.
                i--;
            } else {
                sumAllBuy += width;
                sumAllSale += all;
            }
        }

        // A zero denominator yields 0 instead of an infinite or NaN ratio.
        float rExchange = sumPriceSale != 0 ? sumPriceBuy / sumPriceSale : 0;
        float rOfficial = sumTotalOfficial != 0 ? sumTotalExchange / sumTotalOfficial : 0;
        float rMargin = sumWidthSale != 0 ? sumWidthBuy / sumWidthSale : 0;
        float rVolume = sumWeightSale != 0 ? sumWeightBuy / sumWeightSale : 0;
        float rAll = sumAllSale != 0 ? sumAllBuy / sumAllSale : 0;

        // zobrazenie

        footerPanel.removeAllViews();
        addFooterCell(TextUtil.formatNumberWithUnit(sumPriceBuy, 2, ""));
        addFooterCell(TextUtil.formatNumberWithUnit(sumPriceSale, 2, ""));
        addFooterCell(TextUtil.formatNumber(rExchange * 100, 2));
        addFooterCell(TextUtil.formatNumberWithUnit(sumTotalExchange, 2, ""));
        addFooterCell(TextUtil.formatNumberWithUnit(sumTotalOfficial, 2, ""));
        addFooterCell(TextUtil.formatNumber(rOfficial * 100, 2));
        addFooterCell(TextUtil.formatNumberWithUnit(sumWidthBuy, 2, ""));
        addFooterCell(TextUtil.formatNumberWithUnit(sumWidthSale, 2, ""));
        addFooterCell(TextUtil.formatNumber(rMargin * 100, 2));
        // The fourth group appears only for periods longer than 3 months, matching the fourth
        // month block that fillHeaderPanel adds.
        if (monthStep > 3) {
            addFooterCell(TextUtil.formatNumberWithUnit(sumWeightBuy, 2, ""));
            addFooterCell(TextUtil.formatNumberWithUnit(sumWeightSale, 2, ""));
            addFooterCell(TextUtil.formatNumber(rVolume * 100, 2));
        }
        addFooterCell(TextUtil.formatNumberWithUnit(sumAllBuy, 2, ""));
        addFooterCell(TextUtil.formatNumberWithUnit(sumAllSale, 2, ""));
        addFooterCell(TextUtil.formatNumber(rAll * 100, 2));
    }

    @Override
    public boolean onItemClick(int id, Object source) {
        switch (id) {
            case R.id.boxSearch:
                int tagId = (Integer) ((View)source).getTag();
                if (tagId == searchButtonId) {
                    // The search button hides the panel and reloads the data for the current
                    // period and filters.
                    resetSearch();
                } else if (tagId == closeButtonId) {
                    toggleSearch();
                } else if (tagId == allDataButton.getId()) {
                    toggleAllData();
                }
                return true;
            case R.id.sale4_txSearchPeriod:
                showPeriodPicker();
                return true;
            case R.id.sale4_btnFilter:
                toggleSearch();
                return true;
            case R.id.sale4_btnSales:
                showSaleTypes();
                return true;
        }
        return false;
    }

    @Override
    public void onPayloadAdded(RightFragment source, Payload data) {
        if (data == null) {
            return;
        }
        Classifier selectedItem = (Classifier) data.value;
        int parentId = data.type;

        if (parentId == 1) {
            setPeriod(selectedItem);
            updatePeriodText();
        } else if (parentId == 2) {
            int selectedId = selectedItem.id;
            if (selectedId == 1) {
                FragmentNavigator.showFragment(getAppCompatActivity(), new SaleFragment(), null);
            } else if (selectedId == 2) {
                FragmentNavigator.showFragment(getAppCompatActivity(), new SaleListFragment(), null);
            } else if (selectedId == 3) {
                FragmentNavigator.showFragment(getAppCompatActivity(), new SaleReportFragment(), null);
            } else if (selectedId == 4) {
                FragmentNavigator.showFragment(getAppCompatActivity(), new SaleFragment2(), null);
            } else if (selectedId == 5) {
                FragmentNavigator.showFragment(getAppCompatActivity(), new SaleFragment3(), null);
            } else if (selectedId == 6) {
                FragmentNavigator.showFragment(getAppCompatActivity(), new SaleFragment4(), null);
            }
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment source, Payload data) {

    }

    public void updatePeriodText() {
        // Shows the selected period's label, or null when none is selected.
        periodButton.setText(getPeriodLabel());
        ViewStyler.applyColors(periodButton.contentView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    private String getPeriodLabel() {
        // Null when no period is selected or the label is empty.
        return selectedPeriodId > 0 && !TextUtil.isEmpty(periodLabel) ? periodLabel : null;
    }

    /**
     * Refreshes the period label unless the given id is the period button's own id; resetSearch
     * passes 0, so the label is always refreshed there.
     */
    public void updatePeriodField(int id) {
        if (id != periodButton.getId()) {
            String s = getPeriodLabel();
            periodButton.setText(s);
        }
    }

    /**
     * Hides the keyboard and the filter panel before reloading, so the results are visible when
     * they arrive.
     */
    public void resetSearch() {
        KeyboardUtil.hideKeyboardFragment(this);
        updatePeriodField(0);
        setHidden(searchPanel, true);
        searchVisible = false;
        loadData();
    }

    /**
     * Passes periodList itself as the sidebar's data; the picked entry comes back through
     * onPayloadAdded with type 1.
     */
    private void showPeriodPicker() {
        Booking b = new Booking();
        b.kind = 1;
        b.titleRes = R.string.Right_TitlePeriods;
        b.detail = periodList;
        b.owner = new ClassifierExtra();
        setupRightSidebar(17, b, this);
    }

    public void showSaleTypes() {
        Booking b = new Booking();
        b.kind = 2;
        b.titleRes = R.string.Right_TitleSaleTypes;
        setupRightSidebar(14, b, this);
    }

    /**
     * Adds one title block per month from yearPeriods, newest first, and a final block for the
     * sums. A month index beyond the list size gets an empty title, and the fourth month block
     * appears only when monthStep is above 3.
     */
    private void fillHeaderPanel() {
        headerPanel.removeAllViews();
        String saleTitle = getString(R.string.Sale_TitleSale);
        String planTitle = getString(R.string.Sale_TitlePlan);
        String saleTitlePercent = String.format("%s [%%]", getString(R.string.Sale_TitleSaleP));
        SaleTitle3View title = new SaleTitle3View(getContext());
        title.setValues(yearPeriods.size() > 0 ? yearPeriods.get(0).name : "", saleTitle, planTitle, saleTitlePercent, columnWidth);
        headerPanel.addView(title);
        title = new SaleTitle3View(getContext());
        title.setValues(yearPeriods.size() > 1 ? yearPeriods.get(1).name : "", saleTitle, planTitle, saleTitlePercent, columnWidth);
        headerPanel.addView(title);
        title = new SaleTitle3View(getContext());
        title.setValues(yearPeriods.size() > 2 ? yearPeriods.get(2).name : "", saleTitle, planTitle, saleTitlePercent, columnWidth);
        headerPanel.addView(title);
        if (monthStep > 3) {
            title = new SaleTitle3View(getContext());
            title.setValues(yearPeriods.size() > 3 ? yearPeriods.get(3).name : "", saleTitle, planTitle, saleTitlePercent, columnWidth);
            headerPanel.addView(title);
        }
        title = new SaleTitle3View(getContext());
        title.setValues("", getString(R.string.Sale_TitleSumSale), getString(R.string.Sale_TitleSumPlan), String.format("%s [%%]", getString(R.string.Sale_TitleSumSaleP)), columnWidth);
        headerPanel.addView(title);
    }

    /**
     * Must run before setupViews, which uses every view looked up here.
     */
    public void bindViews(View view) {
        menuBar = view.findViewById(R.id.sale4_vMenuBar);

        filterButton = (Button) view.findViewById(R.id.sale4_btnFilter);
        salesButton = (Button) view.findViewById(R.id.sale4_btnSales);
        searchPanel = (LinearLayout) view.findViewById(R.id.vSearch);
        searchBox = (ViewBox1) view.findViewById(R.id.boxSearch);
        periodButton = (ViewButtonBox1) view.findViewById(R.id.sale4_txSearchPeriod);

        contentPanel = (RelativeLayout) view.findViewById(R.id.sale4_wvContent);
        headerScroll = (HorizontalScrollView) view.findViewById(R.id.sale4_scrollHeader);
        headerPanel = (LinearLayout) view.findViewById(R.id.sale4_scrollHeaderPanel);
        footerScroll = (HorizontalScrollView) view.findViewById(R.id.sale4_scrollFooter);
        footerPanel = (LinearLayout) view.findViewById(R.id.sale4_scrollFooterPanel);
        labelsList = (RecyclerView) view.findViewById(R.id.sale4_tvLabels);
        mainScroll = (CustomHorizontalScrollView) view.findViewById(R.id.sale4_scrollMain);
        dataList = (RecyclerView) view.findViewById(R.id.sale4_tvData);

        TextView temp = (TextView) view.findViewById(R.id.sale4_lbTitleText2);
    }

    /**
     * Clears both lists and hides the content before loading. The progress dialog is created only
     * if none is open, and showResults dismisses and nulls it. The task starts after 50 ms on the
     * current thread's Handler. It runs on the thread pool executor rather than the default serial
     * one.
     */
    public void loadData() {
        contentPanel.setVisibility(View.GONE);
        dataItems.clear();
        dataAdapter.notifyDataSetChanged();
        labelItems.clear();
        labelAdapter.notifyDataSetChanged();

        if (progressDialog == null) {
            progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new SalesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 50);
    }

    /**
     * Runs on the worker thread. If the selected period does not give 3 or 4 months, sales stays
     * null, and showResults then shows the "not exist" dialog without touching it. Otherwise the
     * rows are sorted with CodeComparator, and the all-data button decides whether the district
     * and brand filters apply.
     */
    public void computeSales() {
        loadPeriods();
        loadYears();
        sales = null;
        if (yearPeriods.size() == 4 || yearPeriods.size() == 3) {
            sales = new SalesReportDao().getBrandMonthlySales(yearPeriods, allDataButton.isSelected() ? null : getDistrictIds(), allDataButton.isSelected() ? null : getBrandIds());
            Collections.sort(sales, new CodeComparator());
        }
    }

    /**
     * Repeats the 3-or-4 month check from computeSales, so it only reads sales when that method
     * filled it. computeTotals runs first so that empty rows are gone before the list items are
     * built. Each sale becomes one label item and one data item, and the data item's priority
     * carries columnWidth to the adapter.
     */
    public void showResults() {
        if (yearPeriods.size() == 4 || yearPeriods.size() == 3) {
            computeTotals(sales);
            labelsList.scrollTo(0, 0);
            dataList.scrollTo(0, 0);
            headerScroll.scrollTo(0, 0);
            mainScroll.scrollTo(0, 0);
            dataItems.clear();
            labelItems.clear();
            contentPanel.setVisibility(View.VISIBLE);
            fillHeaderPanel();
            ListItem listItem;
            for (Sale sale : sales) {
                listItem = new ListItem(sale, 5032);
                labelItems.add(listItem);
                listItem = new ListItem(sale, 5033);
                listItem.priority = columnWidth;
                dataItems.add(listItem);
            }
            dataAdapter.notifyDataSetChanged();
            labelAdapter.notifyDataSetChanged();
            labelsList.scrollToPosition(0);
            dataList.scrollToPosition(0);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            contentPanel.setVisibility(View.VISIBLE);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            contentPanel.setVisibility(View.GONE);
            Dialogs.showInfoDialog(getContext(), 0, R.string.Sale_SaleNotExist);
        }
    }

    /**
     * A null period or an id of 0 or less clears both the selection and the label.
     */
    public void setPeriod(Classifier period) {
        selectedPeriodId = 0;
        periodLabel = null;
        if (period != null) {
            int periodId = period.id;
            if (periodId > 0) {
                selectedPeriodId = periodId;
                periodLabel = period.name;
            }
        }
    }

    /**
     * Looks up the user's districts once per fragment instance and caches them as a comma-joined
     * string, for example "3,7,12"; an empty result is cached as an empty string and not looked up
     * again.
     */
    public String getDistrictIds() {
        if (districtIds == null) {
            districtIds = "";
            ArrayList<Integer> districtIdList = new PositionUserDao().districtIdsForUser(AppPrefs.userId);
            if (districtIdList != null && districtIdList.size() > 0) {
                districtIds = TextUtils.join(",", districtIdList);
            }
        }
        return districtIds;
    }

    /**
     * Same caching as getDistrictIds, applied to the user's brand ids.
     */
    public String getBrandIds() {
        if (brandIds == null) {
            brandIds = "";
            ArrayList<Integer> brandIdList = new PositionUserDao().brandIdsForUser(AppPrefs.userId);
            if (brandIdList != null && brandIdList.size() > 0) {
                brandIds = TextUtils.join(",", brandIdList);
            }
        }
        return brandIds;
    }

    @Override
    public String getTitle() {
        return String.format("%s - %s", getString(R.string.Sale_Title), Sale.getTypeName(4));
    }

}
