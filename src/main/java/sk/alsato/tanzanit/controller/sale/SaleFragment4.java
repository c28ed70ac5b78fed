/*
 * Shows a sales report grid with one column per entry in selectedIds. The grid has a primary
 * section loaded by getSalesByType and a secondary section loaded by getCitySales, and column and
 * grand totals go into two footer panels. loadData queries both lists using the current district,
 * city, brand and product filters. onDataLoaded then sums and sorts them and lays the rows into
 * leftItems and rightItems, two index-aligned lists that each drive their own adapter. Tapping a
 * top-level row inserts its child rows right below it, or removes them again. The filters form a
 * chain in the order district, city, brand, product: picking or clearing one clears every level
 * after it.
 */
package sk.alsato.tanzanit.controller.sale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao2.AddressDao;
import sk.alsato.tanzanit.sale2.SalesReportDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.sale.AmountComparator;
import sk.alsato.tanzanit.sale.CodeComparator;
import sk.alsato.tanzanit.sale.CodeThenLabelComparator;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.sale.SaleList;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.sale.SaleTitle2View;

public class SaleFragment4 extends SaleSearchController {
    /**
     * Becomes 1 unless the arguments give another non-zero value. Value 3 turns on call mode,
     * which shows the call bar and lets toggleAllDataButton keep the address's district.
     */
    private int controllerType;
    /**
     * Non-zero binds the report to one address: bindViews hides the reset button, and onResume
     * hides the filter panel and presets the district from that address.
     */
    private int addressId;
    private String title;
    /**
     * Set by loadAddressSales from the address record; toggleAllDataButton compares its text form
     * with districtFilter.
     */
    private int addressCode;

    /**
     * Each filter holds one ID text or a joined ID list from the sidebar, or null once reset.
     */
    private String districtFilter;
    private String cityFilter;
    private String brandFilter;
    private String productFilter;

    /**
     * A label is shown in its box only while both it and its filter are non-empty; see the
     * get*Label methods.
     */
    private String districtLabel;
    private String cityLabel;
    private String brandLabel;
    private String productLabel;

    /**
     * computeTotals tells these two lists apart by reference, so they must stay the same objects
     * from loadData until the totals run.
     */
    private SaleList primarySales;
    private SaleList secondarySales;

    private ViewCallBar callBar;
    private View separatorView;

    private ViewButtonBox1 districtBox;
    private ViewButtonBox1 cityBox;
    private ViewButtonBox1 brandBox;
    private ViewButtonBox1 productBox;

    /**
     * Footer row for the secondary totals; the primary totals go into rightHeaderLayout.
     */
    public LinearLayout secondaryFooterPanel;

    /**
     * Adds one two-line column title per selected ID, then a summary column with an empty ID. The
     * header therefore has selectedIds.size() + 1 columns, the same count computeTotals writes
     * into each footer.
     */
    private void buildHeader() {
        leftHeaderLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        String title1 = String.format("%s [ks]", getString(R.string.Sale_TitleQuantity));
        String title2 = getString(R.string.Sale_TitlePrice);
        SaleTitle2View item1;
        for (String selectedId : selectedIds) {
            item1 = new SaleTitle2View(getContext());
            item1.setValues(selectedId, title1, title2, cellWidth);
            leftHeaderLayout.addView(item1, params);
        }
        title1 = String.format("%s [ks]", getString(R.string.Sale_TitleSum));
        title2 = getString(R.string.Sale_TitleSum);
        item1 = new SaleTitle2View(getContext());
        item1.setValues("", title1, title2, cellWidth);
        leftHeaderLayout.addView(item1, params);
    }

    /**
     * Opens the right sidebar to pick brands that have recorded sales. Unless all data is shown,
     * the subtitle limits the query to the IDs from getBrandIdsText. The current filter and label
     * travel in comment and reference, and kind 6 is the number onPayloadAdded handles as brand.
     */
    private void showBrandPicker() {
        Booking booking = new Booking();
        booking.kind = 6;
        booking.titleRes = R.string.Right_TitleBrands;
        booking.noneText = getString(R.string.Search_BrandAll);
        booking.selectable = true;
        ClassifierExtra classifierExtra = new ClassifierExtra();
        classifierExtra.title = "SELECT DISTINCT a.BrandId AS CodeId, a.Name" +
                "   FROM cpr_Brand a" +
                "   INNER JOIN cpr_BrandProduct bp ON bp.BrandId = a.BrandId" +
                "   INNER JOIN sale_RegisterSale rs ON rs.ProductId = bp.ProductId";
        if (!allDataButton.isSelected()) {
            classifierExtra.subtitle = String.format("a.BrandId in (%s)", getBrandIdsText());
        }
        classifierExtra.comment = brandFilter;
        classifierExtra.reference = brandLabel;
        booking.owner = classifierExtra;
        setupRightSidebar(17, booking, this);
    }

    /**
     * A chosen district filter always limits the cities. With no district chosen and all data off,
     * the IDs from getDistrictIdsText are used instead. Every city query also requires State = 0.
     * Kind 4 is the number onPayloadAdded handles as city.
     */
    private void showCityPicker() {
        Booking booking = new Booking();
        booking.kind = 4;
        booking.titleRes = R.string.Right_TitleCities;
        booking.noneText = getString(R.string.Search_CityAll);
        booking.selectable = true;
        ClassifierExtra classifierExtra = new ClassifierExtra();
        classifierExtra.values = new ArrayList<>();
        classifierExtra.title = "SELECT DISTINCT a.CodeId, a.Name FROM cl_City a";
        if (!allDataButton.isSelected() && TextUtil.isEmpty(districtFilter)) {
            classifierExtra.values.add(String.format("a.RefId IN (%s)", getDistrictIdsText()));
        } else if (!TextUtil.isEmpty(districtFilter)) {
            classifierExtra.values.add(String.format("a.RefId IN (%s)", districtFilter));
        }
        classifierExtra.values.add(String.format("a.State = %s", 0));
        classifierExtra.comment = cityFilter;
        classifierExtra.reference = cityLabel;
        booking.owner = classifierExtra;
        setupRightSidebar(17, booking, this);
    }

    /**
     * With all data off, only the districts in getDistrictIdsText are offered. Kind 3 is the
     * number onPayloadAdded handles as district.
     */
    private void showDistrictPicker() {
        Booking booking = new Booking();
        booking.kind = 3;
        booking.titleRes = R.string.Right_TitleDistricts;
        booking.noneText = getString(R.string.Search_DistrictAll);
        booking.selectable = true;
        ClassifierExtra classifierExtra = new ClassifierExtra();
        classifierExtra.values = new ArrayList<>();
        classifierExtra.title = "SELECT DISTINCT a.CodeId, a.Name FROM cl_District a";
        if (!allDataButton.isSelected()) {
            classifierExtra.values.add(String.format("a.CodeId in (%s)", getDistrictIdsText()));
        }
        classifierExtra.values.add(String.format("a.State = %s", 0));
        classifierExtra.comment = districtFilter;
        classifierExtra.reference = districtLabel;
        booking.owner = classifierExtra;
        setupRightSidebar(17, booking, this);
    }

    /**
     * Builds a product query limited to products with recorded sales and, where a brand condition
     * applies, to brands. Kind 7 is the number onPayloadAdded handles as product.
     */
    private void showProductPicker() {
        Booking booking = new Booking();
        booking.kind = 7;
        booking.titleRes = R.string.Right_TitleProducts;
        booking.noneText = getString(R.string.Search_ProductAll);
        booking.selectable = true;
        ClassifierExtra classifierExtra = new ClassifierExtra();
        classifierExtra.values = new ArrayList<>();
        // The brand-product join is added under exactly the condition that adds one of the two
        // bp.BrandId conditions below: all data off, or a brand filter set. This keeps those
        // conditions from naming an alias the query lacks.
        classifierExtra.title = String.format("SELECT DISTINCT a.ProductId AS CodeId, a.Name" +
                "   FROM pr_Product a" +
                "   INNER JOIN sale_RegisterSale rs ON rs.ProductId = a.ProductId" +
                "   %s", !allDataButton.isSelected() || !TextUtil.isEmpty(brandFilter) ?
                "INNER JOIN cpr_BrandProduct bp ON bp.ProductId = a.ProductId" : "");
        if (!allDataButton.isSelected() && TextUtil.isEmpty(brandFilter)) {
            classifierExtra.values.add(String.format("bp.BrandId in (%s)", getBrandIdsText()));
        } else if (!TextUtil.isEmpty(brandFilter)) {
            classifierExtra.values.add(String.format("bp.BrandId in (%s)", brandFilter));
        }
        classifierExtra.comment = productFilter;
        classifierExtra.reference = productLabel;
        booking.owner = classifierExtra;
        setupRightSidebar(17, booking, this);
    }

    /**
     * Returns the label only while both the brand filter and its label are non-empty, otherwise
     * null.
     */
    private String getBrandLabel() {
        String label = null;
        if (!TextUtil.isEmpty(brandFilter) && !TextUtil.isEmpty(brandLabel)) {
            label = brandLabel;
        }
        return label;
    }

    /**
     * Same rule as getBrandLabel, applied to the city filter and label.
     */
    private String getCityLabel() {
        String label = null;
        if (!TextUtil.isEmpty(cityFilter) && !TextUtil.isEmpty(cityLabel)) {
            label = cityLabel;
        }
        return label;
    }

    /**
     * Same rule as getBrandLabel, applied to the district filter and label.
     */
    private String getDistrictLabel() {
        String label = null;
        if (!TextUtil.isEmpty(districtFilter) && !TextUtil.isEmpty(districtLabel)) {
            label = districtLabel;
        }
        return label;
    }

    /**
     * Same rule as getBrandLabel, applied to the product filter and label.
     */
    private String getProductLabel() {
        String label = null;
        if (!TextUtil.isEmpty(productFilter) && !TextUtil.isEmpty(productLabel)) {
            label = productLabel;
        }
        return label;
    }

    /**
     * Marks the row collapsed and removes the rows that follow it from both lists at the same
     * index, so leftItems and rightItems stay aligned. The scan stops at the first row whose Sale
     * is null, such as the 5065 separator, or whose quantity is not 3.
     */
    private void collapseSaleGroup(Sale sale, int position) {
        sale.rank = 0;
        leftAdapter.notifyItemChanged(position);
        rightAdapter.notifyItemChanged(position);
        Sale current;
        int idx = position + 1;
        while (idx < leftItems.size()) {
            current = (Sale) leftItems.get(idx).item;
            if (current != null && current.quantity == 3) {
                rightItems.remove(idx);
                rightAdapter.notifyItemRemoved(idx);
                leftItems.remove(idx);
                leftAdapter.notifyItemRemoved(idx);
                // This cancels the increment below, so idx stays put and reads the row that
                // shifted into this slot. Example: for a parent at 4 with two child rows at 5 and
                // 6, both are removed at index 5.
                idx -= 1;
            } else {
                break;
            }
            idx += 1;
        }
        // The rows after the parent have moved, so their bound views are refreshed from the parent
        // down.
        rightAdapter.notifyItemRangeChanged(position, rightItems.size());
        leftAdapter.notifyItemRangeChanged(position, leftItems.size());
    }

    /**
     * Only action 95001 on a top-level row is handled: codes 5057 and 5058 in the primary section,
     * 5061 and 5062 in the secondary. Rank 0 means collapsed, so a tap expands the row; any other
     * rank collapses it.
     */
    private void onItemAction(ListItem listItem, int position, int action, Object value) {
        switch (action) {
            case 95001: {
                switch (listItem.code) {
                    case 5057:
                    case 5058:
                    case 5061:
                    case 5062: {
                        Sale sale = (Sale) listItem.item;
                        if (sale.rank == 0) {
                            expandSaleGroup(sale, position);
                        } else {
                            collapseSaleGroup(sale, position);
                        }
                    } break;
                }
            } break;
        }
    }

    /**
     * Marks the row expanded, loads its child rows and inserts them right after it in both lists.
     */
    private void expandSaleGroup(Sale sale, int position) {
        sale.rank = 1;
        leftAdapter.notifyItemChanged(position);
        rightAdapter.notifyItemChanged(position);
        SalesReportDao dao = new SalesReportDao();
        int idx = position;
        // A parent with quantity 1 passes its count as the first ID argument and 0 as the second;
        // quantity 2 does the reverse; any other quantity passes 0 for both. The brand argument
        // falls back to getBrandIdsText only when all data is off and neither brand nor product is
        // filtered.
        SaleList children = dao.getRegisterSales(selectedIds, 3,
                sale.quantity == 1 ? sale.count : 0,
                sale.quantity == 2 ? sale.count : 0,
                !allDataButton.isSelected() && TextUtil.isEmpty(brandFilter) &&
                        TextUtil.isEmpty(productFilter) ? getBrandIdsText() : brandFilter,
                productFilter);
        Collections.sort(children, new CodeThenLabelComparator());
        ListItem listItem;
        // Sums each child's width and amount and drops children where both are zero. children is
        // neither primarySales nor secondarySales, so no footer is rebuilt.
        computeTotals(children);
        for (Sale current : children) {
            // Each child goes one slot below the previous one, so for a parent at 2 the children
            // land at 3, 4 and 5 in sorted order.
            idx += 1;
            // Children of a quantity 1 parent use codes 5059 and 5060; all others use 5063 and
            // 5064.
            if (sale.quantity == 1) {
                rightItems.add(idx, new ListItem(current, 5059));
                listItem = new ListItem(current, 5060);
            } else {
                rightItems.add(idx, new ListItem(current, 5063));
                listItem = new ListItem(current, 5064);
            }
            listItem.priority = cellWidth;
            leftItems.add(idx, listItem);
            rightAdapter.notifyItemInserted(idx);
            leftAdapter.notifyItemInserted(idx);
        }
        rightAdapter.notifyItemRangeChanged(position, rightItems.size());
        leftAdapter.notifyItemRangeChanged(position, leftItems.size());
    }

    /* Controller */

    @Override
    public String getTitle() {
        return String.format("%s - %s", getString(R.string.Sale_Title), Sale.getTypeName(6));
    }

    @Override
    public void onDataLoaded() {
        // With no selected IDs there are no columns, so an info dialog is shown instead of the
        // grid.
        if (selectedIds.size() > 0) {
            rightList.scrollTo(0, 0);
            leftList.scrollTo(0, 0);
            leftScroll.scrollTo(0, 0);
            headerScroll.scrollTo(0, 0);
            leftItems.clear();
            rightItems.clear();
            progressLayout.setVisibility(View.VISIBLE);
            buildHeader();
            // The totals rebuild the footer views, so they run here on the main thread.
            computeTotals(primarySales);
            computeTotals(secondarySales);
            Collections.sort(secondarySales, new AmountComparator(false));
            if (primarySales.size() > 0) {
                ListItem listItem;
                for (Sale sale : primarySales) {
                    listItem = new ListItem(sale, 5057);
                    rightItems.add(listItem);
                    listItem = new ListItem(sale, 5058);
                    listItem.priority = cellWidth;
                    leftItems.add(listItem);
                }
            }
            // A separator row with no Sale sits between the two sections in both lists;
            // collapseSaleGroup stops its scan there because the item is null.
            rightItems.add(new ListItem(null, 5065));
            leftItems.add(new ListItem(null, 5065));
            if (secondarySales.size() > 0) {
                ListItem listItem;
                for (Sale sale : secondarySales) {
                    listItem = new ListItem(sale, 5061);
                    rightItems.add(listItem);
                    listItem = new ListItem(sale, 5062);
                    listItem.priority = cellWidth;
                    leftItems.add(listItem);
                }
            }
            // When both sections are empty, a placeholder primary row holding one zero per
            // selected ID keeps the grid from being blank.
            if (primarySales.size() == 0 && secondarySales.size() == 0) {
                Sale sale = new Sale();
                sale.active = true;
                sale.matrix = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    ArrayList<Double> row = new ArrayList<>();
                    row.add(0.0);
                    sale.matrix.add(row);
                }
                ListItem listItem = new ListItem(sale, 5057);
                rightItems.add(listItem);
                listItem = new ListItem(sale, 5058);
                listItem.priority = cellWidth;
                leftItems.add(listItem);
            }
            leftAdapter.notifyDataSetChanged();
            rightAdapter.notifyDataSetChanged();
            rightList.scrollToPosition(0);
            leftList.scrollToPosition(0);
            progressLayout.setVisibility(View.VISIBLE);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressLayout.setVisibility(View.GONE);
            Dialogs.showInfoDialog(getContext(), 0, R.string.Sale_SaleNotExist);
        }
    }

    @Override
    public void toggleAllDataButton() {
        super.toggleAllDataButton();
        // Filters are cleared only when all data has just been switched off; switching it on keeps
        // them.
        if (!allDataButton.isSelected()) {
            // In call mode keep the address's own district, otherwise clear all location filters
            if (controllerType == 3 && !TextUtil.isEmpty(districtFilter) && districtFilter.equalsIgnoreCase(String.format("%s", addressCode))) {
                // Example: with addressCode 42 and districtFilter "42", the district survives and
                // only city, brand and product are cleared.
                resetCityFilter();
            } else {
                resetDistrictFilter();
            }
        }
    }

    /**
     * Sets the two header titles, then re-evaluates the call bar. onResume calls this on every
     * resume.
     */
    @Override
    public void initMenuBar() {
        super.initMenuBar();
        monthLabel.setText(String.format("%s        %s / %s",
                getString(R.string.Sale_TitleDistrict),
                getString(R.string.Sale_TitleProductGroup),
                getString(R.string.Sale_TitleProduct)
        ));
        typeLabel.setText(String.format("%s    %s / %s",
                getString(R.string.Sale_TitleRegister),
                getString(R.string.Sale_TitleProductGroup),
                getString(R.string.Sale_TitleProduct)
        ));
        refreshCallBar();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        districtBox.setOnClickListener(this);
        cityBox.setOnClickListener(this);
        brandBox.setOnClickListener(this);
        productBox.setOnClickListener(this);

        // Both adapters forward to the same onItemAction, so a tap on either half of a row expands
        // or collapses it.
        leftAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem listItem, int position, int action, Object value) {
                SaleFragment4.this.onItemAction(listItem, position, action, value);

            }
        });
        rightAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem listItem, int position, int action, Object value) {
                SaleFragment4.this.onItemAction(listItem, position, action, value);
            }
        });

    }

    /**
     * Queries run only when IDs are selected. Otherwise primarySales and secondarySales keep their
     * earlier values, and onDataLoaded shows the info dialog.
     */
    @Override
    public void loadData() {
        ensureMonthItems();
        rightFilter = null;
        if (selectedIds.size() > 0) {
            SalesReportDao dao = new SalesReportDao();
            // A level's ID list from getDistrictIdsText or getBrandIdsText is used only when all
            // data is off and nothing is picked at that level. A product filter on its own keeps
            // the brand argument as brandFilter, which may be null.
            primarySales = dao.getSalesByType(selectedIds, 1,
                    !allDataButton.isSelected() && TextUtil.isEmpty(districtFilter) ?
                            getDistrictIdsText() : districtFilter,
                    !allDataButton.isSelected() && TextUtil.isEmpty(brandFilter) && TextUtil.isEmpty(productFilter) ?
                            getBrandIdsText() : brandFilter,
                    productFilter
            );
            // Primary rows are sorted by code before totals. Secondary rows are sorted after
            // computeTotals (in onDataLoaded), so the comparator sees the freshly summed width and amount.
            Collections.sort(primarySales, new CodeComparator());
            // Here the district fallback also needs an empty city filter. Picking cities without a
            // district therefore passes the null districtFilter along with cityFilter.
            secondarySales = dao.getCitySales(selectedIds, 2,
                    !allDataButton.isSelected() && TextUtil.isEmpty(districtFilter) && TextUtil.isEmpty(cityFilter)?
                            getDistrictIdsText() : districtFilter,
                    cityFilter,
                    !allDataButton.isSelected() && TextUtil.isEmpty(brandFilter) && TextUtil.isEmpty(productFilter) ?
                            getBrandIdsText() : brandFilter,
                    productFilter);
        }
    }

    /**
     * Restored state overrides the argument values of addressId and title; controllerType is not
     * saved and comes from the arguments again in onCreate. bindViews must run after this because
     * it reads addressId. It must also run before setupViews, which sets listeners on the boxes it
     * binds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            addressId = savedInstanceState.getInt("PRM_ADDRESS_ID", 0);
            title = savedInstanceState.getString("PRM_TITLE");
        }
        bindViews(getView());
        setupViews();
    }

    /**
     * Refreshes the text of every filter box except the one whose view ID equals id.
     */
    @Override
    public void selectMonth(int id) {
        if (id != districtBox.getId()) {
            districtBox.setText(getDistrictLabel());
        }
        if (id != cityBox.getId()) {
            cityBox.setText(getCityLabel());
        }
        if (id != brandBox.getId()) {
            brandBox.setText(getBrandLabel());
        }
        if (id != productBox.getId()) {
            productBox.setText(getProductLabel());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parameters
        Bundle bundle = getArguments();
        if (bundle != null) {
            controllerType = bundle.getInt("PRM_CONTROLLER_TYPE", 0);
            addressId = bundle.getInt("PRM_ADDRESS_ID", 0);
            title = bundle.getString("PRM_TITLE");
        }
        // A missing or zero controller type falls back to 1.
        if (controllerType == 0) {
            controllerType = 1;
        }
    }

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        // A null payload is ignored, including the superclass call.
        if (payload != null) {
            super.onPayloadAdded(fragment, payload);
            String label = null;
            ClassifierList selectedItems = null;
            Classifier selectedItem = null;
            // A ListItemList means several items were picked: the filter becomes their joined IDs
            // and the label a generic multiselect text. Any other value is cast to a single
            // Classifier, whose ID text and name are used.
            if (payload.value instanceof ListItemList) {
                selectedItems = new ClassifierList();
                ListItemList pickedItems = (ListItemList) payload.value;
                for (int i = 0; i < pickedItems.size(); i++) {
                    selectedItems.add(pickedItems.get(i).codeItem);
                }
            } else {
                selectedItem = (Classifier) payload.value;
            }
            switch (payload.type) {
                case 3: {
                    if (selectedItem != null) {
                        districtFilter = selectedItem.idText();
                        label = selectedItem.name;
                    } else {
                        districtFilter = ClassifierList.joinIds(selectedItems);
                        label = getString(R.string.Search_Multiselect);
                    }
                    districtLabel = label;
                    refreshDistrictView();
                    // A new district clears the city, brand and product filters in turn.
                    resetCityFilter();
                } break;

                case 4: {
                    if (selectedItem != null) {
                        cityFilter = selectedItem.idText();
                        label = selectedItem.name;
                    } else {
                        cityFilter = ClassifierList.joinIds(selectedItems);
                        label = getString(R.string.Search_Multiselect);
                    }
                    cityLabel = label;
                    refreshCityView();
                    // A new city clears the brand and product filters.
                    resetBrandFilter();
                } break;

                case 6: {
                    if (selectedItem != null) {
                        brandFilter = selectedItem.idText();
                        label = selectedItem.name;
                    } else {
                        brandFilter = ClassifierList.joinIds(selectedItems);
                        label = getString(R.string.Search_Multiselect);
                    }
                    brandLabel = label;
                    refreshBrandView();
                    // A new brand clears the product filter.
                    resetProductFilter();
                } break;

                case 7: {
                    if (selectedItem != null) {
                        productFilter = selectedItem.idText();
                        label = selectedItem.name;
                    } else {
                        productFilter = ClassifierList.joinIds(selectedItems);
                        label = getString(R.string.Search_Multiselect);
                    }
                    productLabel = label;
                    refreshProductView();
                } break;
            }
        }
    }

    /**
     * Each reset clears its own filter and label, redraws its box and then resets the next level,
     * so resetDistrictFilter ends up clearing all four.
     */
    public void resetBrandFilter() {
        brandFilter = null;
        brandLabel = null;
        refreshBrandView();
        resetProductFilter();
    }

    public void resetCityFilter() {
        cityFilter = null;
        cityLabel = null;
        refreshCityView();
        resetBrandFilter();
    }

    public void resetDistrictFilter() {
        districtFilter = null;
        districtLabel = null;
        refreshDistrictView();
        resetCityFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sale6, container, false);
    }

    public void resetProductFilter() {
        productFilter = null;
        productLabel = null;
        refreshProductView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only addressId and title are kept here; the filters and loaded rows are not saved.
        outState.putInt("PRM_ADDRESS_ID", addressId);
        outState.putString("PRM_TITLE", title);
    }

    /**
     * Sums each row's matrix into sale.width and sale.amount and builds column totals over every
     * row. It drops rows where both sums are zero, and for the two main lists it rewrites the
     * matching footer. A row's matrix must have no more entries than selectedIds, because the
     * totals list is sized from selectedIds.
     */
    public void computeTotals(SaleList items) {
        ArrayList<ArrayList<Double>> totals = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            ArrayList<Double> total = new ArrayList<>();
            total.add(0.0);
            total.add(0.0);
            totals.add(total);
        }
        double sum1, sum2; sum1 = sum2 = 0.0;
        Sale sale;
        double value1, value2; value1 = value2 = 0.0;
        ArrayList<Double> total;
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            sale = items.get(i);
            // Width and amount start from zero, so running this again on the same list gives the
            // same sums.
            sale.width = sale.amount = 0.0;
            // Example: with two selected IDs and a matrix of [[2, 10.5], [1, 4.0]], width becomes
            // 3 and amount 14.5. The first column total gains 2 and 10.5, the second gains 1 and
            // 4.0.
            for (int j = 0; j < sale.matrix.size(); j++) {
                ArrayList<Double> kv = sale.matrix.get(j);
                count = kv.size();
                // An empty entry counts as zero for both values.
                value1 = count > 0 ? kv.get(0) : 0;
                value2 = count > 0 ? kv.get(1) : 0;
                sale.width += value1;
                sale.amount += value2;
                total = totals.get(j);
                total.set(0, total.get(0) + value1);
                total.set(1, total.get(1) + value2);
            }
            if (sale.width == 0 && sale.amount == 0) {
                // Removing a row shifts the next one into slot i, so i steps back to read it on
                // the next pass. A removed row adds nothing to sum1 or sum2.
                items.remove(i);
                i -= 1;
            } else {
                sum1 += sale.width;
                sum2 += sale.amount;
            }
        }
        // Footer
        LinearLayout footer = null;
        // The footer is chosen by list identity; any other list, such as expanded children, gets
        // no footer.
        if (items == primarySales) {
            footer = rightHeaderLayout;
        } else if (items == secondarySales) {
            footer = secondaryFooterPanel;
        }
        if (footer != null) {
            footer.removeAllViews();
            // Writes two cells per selected ID, the first value with no decimals and the second
            // with two, then the grand totals. This lines up with the columns buildHeader adds.
            for (int i = 0; i < totals.size(); i++) {
                total = totals.get(i);
                addTextView(TextUtil.formatNumber(total.get(0), 0), footer);
                addTextView(TextUtil.formatNumberWithUnit(total.get(1), 2, ""), footer);
            }
            addTextView(TextUtil.formatNumber(sum1, 0), footer);
            addTextView(TextUtil.formatNumberWithUnit(sum2, 2, ""), footer);
        }
    }

    /**
     * Sets the box text to the current label, or null, and reapplies the transparent color to its
     * value view.
     */
    public void refreshBrandView() {
        brandBox.setText(getBrandLabel());
        ViewStyler.applyColors(brandBox.valueView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    public void refreshCityView() {
        cityBox.setText(getCityLabel());
        ViewStyler.applyColors(cityBox.valueView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    public void refreshDistrictView() {
        districtBox.setText(getDistrictLabel());
        ViewStyler.applyColors(districtBox.valueView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    public void refreshProductView() {
        productBox.setText(getProductLabel());
        ViewStyler.applyColors(productBox.valueView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    /*
        Load fields
     */
    public void bindViews(View view) {
        // MenuBar
        menuBar = view.findViewById(R.id.sale6_vMenuBar);
        callBar = view.findViewById(R.id.sale6_vCallBar);
        separatorView = view.findViewById(R.id.sale6_viewSeparator);
        // Filter
        searchButton = view.findViewById(R.id.sale6_btnFilter);
        resetButton = view.findViewById(R.id.sale6_btnSales);
        filterPanel = view.findViewById(R.id.vSearch);
        viewBox = view.findViewById(R.id.boxSearch);
        districtBox = view.findViewById(R.id.sale6_txSearchDistrict);
        cityBox = view.findViewById(R.id.sale6_txSearchCity);
        brandBox = view.findViewById(R.id.sale6_txSearchBrand);
        productBox = view.findViewById(R.id.sale6_txSearchProduct);
        // Head/foot
        progressLayout = view.findViewById(R.id.sale6_wvContent);
        leftScroll = view.findViewById(R.id.sale6_scrollHeader);
        leftHeaderLayout = view.findViewById(R.id.sale6_scrollHeaderPanel);
        rightScroll = view.findViewById(R.id.sale6_scrollFooter);
        rightHeaderLayout = view.findViewById(R.id.sale6_scrollFooterPanel);
        secondaryFooterPanel = view.findViewById(R.id.sale6_scrollFooterPanel2);
        // Content
        rightList = view.findViewById(R.id.sale6_tvLabels);
        headerScroll = view.findViewById(R.id.sale6_scrollMain);
        leftList = view.findViewById(R.id.sale6_tvData);
        // Labels
        monthLabel = view.findViewById(R.id.sale6_lbTitleText1);
        typeLabel = view.findViewById(R.id.sale6_lbTitleText2);
        // With an address, the reset button is hidden and the separator stays; without one, the
        // separator is hidden. setupCallBar may hide the separator again later.
        if (addressId != 0) {
            resetButton.setVisibility(View.GONE);
        } else {
            separatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Presets the district filter to the address record's month value as text, and the label to
     * its reference. It reloads whether or not the address was found.
     */
    public void loadAddressSales() {
        Document match = (new AddressDao()).findById(addressId);
        if (match != null) {
            addressCode = match.month;
            districtFilter = String.format("%s", addressCode);
            districtLabel = match.reference;
            refreshDistrictView();
        }
        reloadData();
    }

    /**
     * The call bar shows only when the controller type is 3 and the host activity is a
     * CallGeneralActivity; otherwise the bar and the separator are hidden.
     */
    public void setupCallBar() {
        CallGeneralActivity activity = null;
        if (controllerType == 3) {
            AppCompatActivity host = getAppCompatActivity();
            if (host instanceof CallGeneralActivity) {
                activity = (CallGeneralActivity) host;
            }
        }
        if (activity != null) {
            callBar.setup(this, R.id.btnSale);
            menuBar.hideSeparator(false);
            menuBar.setViewSeparator(true);
            callBar.canExit();
            resetButton.setVisibility(View.GONE);
        } else {
            callBar.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
    }

    public void refreshCallBar() {
        setupCallBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For an address-bound report, each resume hides the filter panel and calls
        // loadAddressSales, which sets the district filter back to that address and reloads.
        if (!initialized) {
            initialized = true;
        }
        initMenuBar();
        if (addressId != 0) {
            setViewHidden(filterPanel, true);
            filterVisible = false;
            loadAddressSales();
        }
    }

    @Override
    public boolean onItemClick(int id, Object value) {
        switch (id) {
            case R.id.boxSearch: {
                // The clicked view's tag must be an Integer. It is matched against allDataId,
                // monthId and the IDs of the month and all-data buttons.
                int tag = (int) ((View) value).getTag();
                if (tag == allDataId) {
                    resetFilter();
                } else if (tag == monthButton.getId()) {
                    openMonthFilter();
                } else if (tag == allDataButton.getId()) {
                    toggleAllDataButton();
                } else if (tag == monthId) {
                    toggleFilterPanel();
                }
            } return true;

            case R.id.sale6_txSearchDistrict: {
                showDistrictPicker();
            } return true;

            case R.id.sale6_txSearchCity: {
                showCityPicker();
            } return true;

            case R.id.sale6_txSearchBrand: {
                showBrandPicker();
            } return true;

            case R.id.sale6_txSearchProduct: {
                showProductPicker();
            } return true;

            case R.id.sale6_btnSales: {
                openSaleTypeFilter();
            } return true;

            case R.id.sale6_btnFilter: {
                toggleFilterPanel();
            } return true;

        }
        return false;
    }
}
