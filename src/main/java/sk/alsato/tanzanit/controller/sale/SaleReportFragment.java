/*
 * Shows a sales report as a two-part scrolling table, with one column pair for each selected
 * period and a total column, filtered by district, brand and product. loadData queries
 * SalesReportDao into rightFilter using the current filters and sorts the result. onDataLoaded
 * then writes per-period and grand totals into the footer, drops rows whose totals are zero,
 * rebuilds the header and fills the item lists of both adapters. The brand and product pickers
 * open a right sidebar with a query, and onPayloadAdded stores the chosen ids and labels that the
 * next loadData uses. Picking or clearing a brand also clears the product choice, because the
 * product query is built from the brand ids.
 */
package sk.alsato.tanzanit.controller.sale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.sale2.SalesReportDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.sale.CodeComparator;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.sale.SaleList;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.sale.SaleTitle2View;
import d.a.a.util.TextUtil;

public class SaleReportFragment extends SaleSearchController {

    private ViewButtonBox1 brandButton;
    private ViewButtonBox1 productButton;
    /**
     * Brand filter state: brandIds is the id text passed to the DAO and the pickers (one id or a
     * joined list), and brandLabel is the button caption. Both null means no brand filter.
     */
    private String brandIds;
    private String brandLabel;
    /**
     * Product filter state, kept the same way as the brand pair and cleared whenever the brand
     * changes.
     */
    private String productIds;
    private String productLabel;

    /**
     * Rebuilds the header row from scratch. It adds one two-title cell for each entry of
     * selectedIds, in that order, then one total cell with an empty date, so 3 selected periods
     * give 4 cells, each given cellWidth.
     */
    private void buildHeaderPanel() {
        // Clearing first keeps repeated loads from stacking old header cells.
        leftHeaderLayout.removeAllViews();
        // Tvorba hlavicky pre kazdy mesiac, sucet aj celkovy sucet
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String title1 = String.format("%s [ks]", getString(R.string.Sale_TitleQuantity));
        String title2 = getString(R.string.Sale_TitlePrice);
        // Hlavicka z vybranych obdobi
        for (String date : selectedIds) {
            SaleTitle2View v = new SaleTitle2View(getContext());
            v.setValues(date, title1, title2, cellWidth);
            leftHeaderLayout.addView(v, params);
        }
        // Stlpec so suctom
        title1 = String.format("%s [ks]", getString(R.string.Sale_TitleSum));
        title2 = getString(R.string.Sale_TitleSum);
        SaleTitle2View v = new SaleTitle2View(getContext());
        v.setValues("", title1, title2, cellWidth);
        leftHeaderLayout.addView(v, params);
    }

    // BRAND pridany filter
    private void openBrandPicker() {
        // Builds a brand picker request for the right sidebar. title carries the query that lists
        // brands occurring in registered sales, while comment and reference pass along the current
        // ids and label. Kind 6 is the same number that onPayloadAdded reads as a brand result.
        Booking booking = new Booking();
        booking.kind = 6;
        booking.titleRes = R.string.Right_TitleBrands;
        booking.noneText = getString(R.string.Search_BrandAll);
        booking.selectable = true;
        ClassifierExtra extra = new ClassifierExtra();
        extra.title = "SELECT DISTINCT a.BrandId AS CodeId, a.Name   FROM cpr_Brand a   INNER JOIN cpr_BrandProduct bp ON bp.BrandId = a.BrandId   INNER JOIN sale_RegisterSale rs ON rs.ProductId = bp.ProductId";
        // With the all-data switch off, the list is narrowed to the default brand id text from
        // getBrandIdsText.
        if (!allDataButton.isSelected())
            extra.subtitle = String.format("a.BrandId in (%s)", getBrandIdsText());
        extra.comment = brandIds;
        extra.reference = brandLabel;
        booking.owner = extra;
        setupRightSidebar(17, booking, this);
    }

    // PRODUCT pridany filter
    private void openProductPicker() {
        // Product picker request built like the brand one; kind 7 matches the product branch of
        // onPayloadAdded, and extra.values holds the extra conditions.
        Booking booking = new Booking();
        booking.kind = 7;
        booking.titleRes = R.string.Right_TitleProducts;
        booking.noneText = getString(R.string.Search_ProductAll);
        booking.selectable = true;
        ClassifierExtra extra = new ClassifierExtra();
        extra.values = new ArrayList<>();
        // The brand join is added exactly when a brand condition is added below. It is skipped
        // only when all data is on and no brand is chosen, and no condition applies in that case.
        extra.title = String.format("SELECT DISTINCT a.ProductId AS CodeId, a.Name   FROM pr_Product a   INNER JOIN sale_RegisterSale rs ON rs.ProductId = a.ProductId   %s",
                allDataButton.isSelected() && TextUtil.isEmpty(brandIds) ? "" :"INNER JOIN cpr_BrandProduct bp ON bp.ProductId = a.ProductId"
                );
        // There are three cases. All data off with no brand chosen restricts to the default brand
        // list. A chosen brand restricts to brandIds whatever the switch says. All data on with no
        // brand adds nothing. Example: all data on with brands chosen gives the join plus
        // bp.BrandId in the chosen ids.
        if (!allDataButton.isSelected() && TextUtil.isEmpty(brandIds))
            extra.values.add(String.format("bp.BrandId in (%s)", getBrandIdsText()));
        else if (!TextUtil.isEmpty(brandIds))
            extra.values.add(String.format("bp.BrandId in (%s)", brandIds));
        extra.comment = productIds;
        extra.reference = productLabel;
        booking.owner = extra;
        setupRightSidebar(17, booking, this);
    }

    /**
     * Returns the label only when both the id text and the label are non-empty, otherwise null,
     * which the brand button then receives as its text.
     */
    private String getBrandLabel() {
        if (!TextUtil.isEmpty(brandIds) && !TextUtil.isEmpty(brandLabel)) {
            return brandLabel;
        }
        return null;
    }

    /**
     * Same rule as getBrandLabel, applied to the product fields.
     */
    private String getProductLabel() {
        if (!TextUtil.isEmpty(productIds) && !TextUtil.isEmpty(productLabel)) {
            return productLabel;
        }
        return null;
    }

    @Override
    public String getTitle() {
        return String.format("%s - %s", getString(R.string.Sale_Title), Sale.getTypeName(3));
    }

    @Override
    public void onDataLoaded() {
        // Without selected periods, loadData queried nothing and left rightFilter null, so only
        // the dialog branch runs. Otherwise fillFooterTotals runs first, because it prunes
        // zero-total sales and computes the row totals that the rows built below rely on.
        if (selectedIds.size() > 0) {
            // Footer, dalsi riadok
            fillFooterTotals(rightFilter);
            // Offset hlavicky a footera
            rightList.scrollTo(0, 0);
            // All four scroll containers return to the origin together, so the header, footer and
            // both lists stay aligned for the new data.
            leftList.scrollTo(0, 0);
            leftScroll.scrollTo(0, 0);
            headerScroll.scrollTo(0, 0);
            // The item lists are cleared only after rightFilter has been pruned, so the rows built
            // below never include zero-total sales.
            leftItems.clear();
            rightItems.clear();
            progressLayout.setVisibility(View.VISIBLE);
            buildHeaderPanel();
            if (rightFilter.size() > 0) {
                // Each sale yields a pair of items at the same index: type 5030 goes into
                // rightItems, and type 5031, carrying cellWidth in priority, goes into leftItems.
                // This keeps the two lists in step row by row.
                for (Sale sale : rightFilter) {
                    // viditelne radky
                    ListItem item = new ListItem(sale, 5030);
                    rightItems.add(item);
                    item = new ListItem(sale, 5031);
                    item.priority = cellWidth;
                    leftItems.add(item);
                }
            } else { // radek o 0 hodnotami
                // When the query returned no rows or every row was dropped, a placeholder active
                // sale is shown instead. Its matrix holds one single-zero entry per selected
                // period, so the table still has a row.
                Sale sale = new Sale();
                sale.active = true;
                sale.matrix = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    ArrayList<Double> items = new ArrayList<>();
                    items.add(0d);
                    sale.matrix.add(items);
                }
                // viditelne radky
                ListItem item = new ListItem(sale, 5030);
                rightItems.add(item);
                item = new ListItem(sale, 5031);
                item.priority = cellWidth;
                leftItems.add(item);
            }
            // Both adapters are notified only after both lists are filled, and then both lists
            // return to the first row.
            leftAdapter.notifyDataSetChanged();
            rightAdapter.notifyDataSetChanged();
            rightList.scrollToPosition(0);
            leftList.scrollToPosition(0);
            // Zobraziť riadok so sumou celkom
            progressLayout.setVisibility(View.VISIBLE);
            // Zatvori progress dialog
            if (progressDialog != null) {
                // The field is nulled after dismiss, so a later load does not try to dismiss the
                // same dialog again.
                progressDialog.dismiss();
                progressDialog = null;
            }
        } else {
            // Zatvori progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressLayout.setVisibility(View.GONE);
            // Hiding the content before the info dialog leaves no stale table visible when there
            // are no periods to show.
            Dialogs.showInfoDialog(getContext(), 0, R.string.Sale_SaleNotExist);
        }
    }

    @Override
    public void toggleAllDataButton() {
        // The superclass flips the switch first. If the switch ends up off, clearBrandFilter
        // resets the brand and, through it, the product choice.
        super.toggleAllDataButton();
        // ak vypina vsetky data, dat spat aj brand
        if (!allDataButton.isSelected())
            clearBrandFilter();
    }

    @Override
    public void initMenuBar() {
        super.initMenuBar();
    }

    @Override
    public void setupViews() {
        // bindViews must have run first, because the two buttons are assigned only there;
        // onActivityCreated keeps that order.
        super.setupViews();
        productButton.setOnClickListener(this);
        brandButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        ensureMonthItems();
        // Reset to null so that an empty period selection leaves no old rows behind; onDataLoaded
        // does not read it in that case.
        rightFilter = null;
        if (selectedIds.size() > 0) {
            SalesReportDao dao = new SalesReportDao();
            // District ids are dropped when all data is on. The brand argument falls back to the
            // default brand list only when all data is off and neither a brand nor a product is
            // chosen; otherwise brandIds is passed as it is. So with only a product chosen, the
            // brand argument is null and the product alone filters.
            rightFilter = dao.getDistrictSales(selectedIds,
                    allDataButton.isSelected() ? null : getDistrictIdsText(),
                    !allDataButton.isSelected() && TextUtil.isEmpty(brandIds) && TextUtil.isEmpty(productIds) ? getBrandIdsText() : brandIds,
                    productIds
            );
            // Sorting happens before fillFooterTotals and row building, so the display order
            // follows CodeComparator.
            Collections.sort(rightFilter, new CodeComparator());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // get views
        View v = getView();
        // Views are bound here, once the fragment's view exists, and setupViews right after
        // depends on them.
        bindViews(v);
        // setup
        setupViews();
    }

    @Override
    public void selectMonth(int id) {
        // Refreshes the captions of the brand and product buttons, except the one whose view id
        // equals id.
        if (id != brandButton.getId())
            brandButton.setText(getBrandLabel());
        if (id != productButton.getId())
            productButton.setText(getProductLabel());
    }

    public void clearBrandFilter() {
        // Clearing the brand also clears the product, because the product picker query is built
        // from brandIds.
        brandIds = brandLabel = null;
        updateBrandButton();
        clearProductFilter();
    }

    public void clearProductFilter() {
        // Only the product fields change; the brand state is kept.
        productIds = productLabel = null;
        updateProductButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Computes the totals and prunes the list in place. Each sale's width and amount are reset and
     * re-summed from its matrix. sums holds one pair per selected period: the total of value index
     * 0 and the total of index 1. A sale whose two totals are both zero is removed. The footer
     * then gets two cells per period plus two grand-total cells, so 3 periods give 8 cells.
     */
    public void fillFooterTotals(SaleList list) {
        rightHeaderLayout.removeAllViews();
        double d = 0, c = 0;
        ArrayList<ArrayList<Double>> sums = new ArrayList<>();
        // Expects each sale's matrix to have at most selectedIds.size() entries, each with at
        // least two values, since entry j feeds sums.get(j) and both index 0 and index 1 are read.
        for (int i = 0; i < selectedIds.size();i++) {
            ArrayList<Double> sum = new ArrayList<>();
            sum.add(0d);
            sum.add(0d);
            sums.add(sum);
        }
        int salesSize = list.size();
        for (int i = 0; i < salesSize; i++) {
            Sale sale = list.get(i);
            // Resetting first means repeated calls on the same list give the same row totals
            // instead of accumulating.
            sale.width = sale.amount = 0;
            for (int j = 0; j < sale.matrix.size(); j++) {
                ArrayList<Double> vals = sale.matrix.get(j);
                double priceVal = vals.size() > 0 ? vals.get(0) : 0;
                double qVal = vals.size() > 0 ? vals.get(1) : 0;
                sale.width += priceVal;
                sale.amount += qVal;
                ArrayList<Double> sums2 = sums.get(j);
                sums2.set(0, sums2.get(0) + priceVal);
                sums2.set(1, sums2.get(1) + qVal);
            }
            // Riadky s nulovymi sucetmi sa vyhodia
            if (sale.width == 0 && sale.amount == 0) {
                // After a removal the next sale shifts into index i, so i and salesSize step back.
                // For [A(0,0), B(5,2)], A is removed, i returns to 0 and B is processed there.
                list.remove(i);
                i--;
                salesSize--;
            } else {
                // The grand totals d and c count only kept rows, while the per-period sums above
                // already include every row.
                d += sale.width;
                c += sale.amount;
            }
        }
        for (int i = 0; i < sums.size(); i++) {
            ArrayList<Double> sum = sums.get(i);
            // Each period writes its index-0 total with no decimals, then its index-1 total with
            // two.
            addText(TextUtil.formatNumber(sum.get(0), 0));
            addText(TextUtil.formatNumberWithUnit(sum.get(1), 2, ""));
        }
        // The two grand-total cells come last, after every period pair.
        addText(TextUtil.formatNumber(d, 0));
        addText(TextUtil.formatNumberWithUnit(c, 2, ""));
    }

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        // A null payload is ignored entirely, including the superclass handling.
        if (payload != null) {
            super.onPayloadAdded(fragment, payload);
            Object classifier = payload.value;
            Classifier selected = null;
            ClassifierList filter = null;
            // A ListItemList means a multi-selection, which is collected from each item's
            // codeItem; anything else is cast to a single Classifier.
            if (classifier instanceof ListItemList) {
                filter = new ClassifierList();
                for (int i = 0; i < ((ListItemList) payload.value).size(); i++) {
                    filter.add(((ListItemList) payload.value).get(i).codeItem);
                }
            } else {
                selected = (Classifier) classifier;
            }
            // Type 6 is the brand result. A single choice stores its id text and name; a
            // multi-choice stores the joined ids and a generic label. A new brand clears the
            // product choice, which was picked from the old brand's list.
            if (payload.type == 6) {
                if (selected != null) {
                    brandIds = selected.idText();
                    brandLabel = selected.name;
                } else {
                    brandIds = ClassifierList.joinIds(filter);
                    brandLabel = getString(R.string.Search_Multiselect);
                }
                updateBrandButton();
                clearProductFilter();
            } else if (payload.type == 7) {
                // Type 7 fills the product fields the same way and leaves the brand untouched;
                // other types get only the superclass handling.
                if (selected != null) {
                    productIds = selected.idText();
                    productLabel = selected.name;
                } else {
                    productIds = ClassifierList.joinIds(filter);
                    productLabel = getString(R.string.Search_Multiselect);
                }
                updateProductButton();
            }
        }
    }

    public void updateBrandButton() {
        // The caption follows getBrandLabel, so an incomplete filter passes null; the colours are
        // reapplied with the transparent colour on each update.
        brandButton.setText(getBrandLabel());
        ViewStyler.applyColors(brandButton.contentView, false, 0,  R.color.TRANSPARENT_COLOR);
    }

    public void updateProductButton() {
        productButton.setText(getProductLabel());
        ViewStyler.applyColors(productButton.contentView, false, 0,  R.color.TRANSPARENT_COLOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sale3,
                container, false);
    }

    /**
     * Assigns the superclass view fields and the two filter buttons from fragment_sale3.
     * setupViews and the load and display methods dereference these fields, so this must run
     * before them.
     */
    public void bindViews(View v) {
        // Popis TopControllera
        menuBar = v.findViewById(R.id.sale3_vMenuBar);
        searchButton = v.findViewById(R.id.sale3_btnFilter);
        resetButton = v.findViewById(R.id.sale3_btnSales);
        filterPanel = v.findViewById(R.id.vSearch);
        viewBox = v.findViewById(R.id.boxSearch);
        brandButton = v.findViewById(R.id.sale3_txSearchBrand);
        productButton = v.findViewById(R.id.sale3_txSearchProduct);
        progressLayout = v.findViewById(R.id.sale3_wvContent);
        leftScroll = v.findViewById(R.id.sale3_scrollHeader);
        leftHeaderLayout = v.findViewById(R.id.sale3_scrollHeaderPanel);
        rightScroll = v.findViewById(R.id.sale3_scrollFooter);
        rightHeaderLayout = v.findViewById(R.id.sale3_scrollFooterPanel);
        rightList = v.findViewById(R.id.sale3_tvLabels);
        headerScroll = v.findViewById(R.id.sale3_scrollMain);
        leftList = v.findViewById(R.id.sale3_tvData);
        typeLabel = v.findViewById(R.id.sale3_lbTitleText2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
        }
        // initialized is set only on the first resume, while initMenuBar runs on every resume.
        initMenuBar();
    }

    @Override
    public boolean onItemClick(int itemId, Object data) {
        switch (itemId) {
            case R.id.boxSearch:
                // The search box passes the tapped child view, and that view's int tag says which
                // filter was tapped.
                int tag = (int) ((View) data).getTag();
                // Vymazat vsetky filtre
                if (tag == allDataId) {
                    resetFilter();
                    return true;
                }
                // Mesiac
                else if (tag == monthButton.getId()) {
                    openMonthFilter();
                    return true;
                }
                // Prepinač všetky dáta
                else if (tag == allDataButton.getId()) {
                    toggleAllDataButton();
                    return true;
                }
                // Pri monthId pokracuje do prepnutia filtra
                else if (tag != monthId) {
                    return true;
                }
            // This case is reached by the filter button and, through fall-through, by a search-box
            // tap whose tag equals monthId. Adding a case or a return just above would break that
            // path.
            case R.id.sale3_btnFilter:
                toggleFilterPanel();
                return true;
            case R.id.sale3_btnSales:
                openSaleTypeFilter();
                return true;
            case R.id.sale3_txSearchBrand:
                openBrandPicker();
                return true;
            case R.id.sale3_txSearchProduct:
                openProductPicker();
                return true;
        }
        // Unhandled ids return false.
        return false;
    }
}
