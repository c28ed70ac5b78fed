/*
 * Sales report screen listing regional sales for the codes in selectedIds. It uses a header with
 * one column per code plus a sum column, and a footer with per-code and grand totals. District,
 * brand and product filters cascade: setting or clearing a district clears brand and product, and
 * setting or clearing a brand clears product. Each picker opens the right sidebar with a Booking
 * whose kind comes back as payload.type in onPayloadAdded. loadData queries SalesReportDao with
 * the filters. onDataLoaded then computes totals, drops all-zero rows and rebuilds both lists from
 * the remaining sales.
 */
package sk.alsato.tanzanit.controller.sale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

import d.a.a.util.TextUtil;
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

public class SaleFragment extends SaleSearchController {

    /**
     * Joined id text used inside SQL in (...) clauses and passed to the DAO. Null means no
     * district filter, as for the brand and product pairs below.
     */
    private String districtIds;
    private String districtLabel;
    private String brandIds;
    private String brandLabel;
    private String productIds;
    private String productLabel;
    private ViewButtonBox1 districtBox;
    private ViewButtonBox1 brandBox;
    private ViewButtonBox1 productBox;
    private boolean Y;


    /**
     * Builds selectedIds.size() + 1 header views, one per code plus a final sum column with an
     * empty code. With 3 codes that gives 4 columns, matching the quantity/amount pairs
     * fillFooterTotals writes.
     */
    private void fillHeaderPanel() {
        // zmaz stare views
        leftHeaderLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        String widthTitle = String.format("%s [ks]", getString(R.string.Sale_TitleQuantity));
        String amountTitle = getString(R.string.Sale_TitlePrice);

        for (String code : selectedIds) {
            SaleTitle2View view = new SaleTitle2View(getContext());

            view.setValues(code, widthTitle, amountTitle, cellWidth);

            leftHeaderLayout.addView(view, params);
        }

        widthTitle = String.format("%s [ks]", getString(R.string.Sale_TitleSum));
        amountTitle = getString(R.string.Sale_TitleSum);

        SaleTitle2View view = new SaleTitle2View(getContext());

        view.setValues("", widthTitle, amountTitle, cellWidth);

        leftHeaderLayout.addView(view, params);
    }

    /**
     * ce.title carries the SELECT, ce.values its conditions, and ce.comment/ce.reference the
     * current selection, so the picker can show what is already chosen.
     */
    private void openDistrictPicker() {
        Booking booking = new Booking();

        booking.kind = 3;
        booking.titleRes = R.string.Right_TitleDistricts;
        booking.noneText = getString(R.string.Search_DistrictAll);
        booking.selectable = true;

        ClassifierExtra ce = new ClassifierExtra();

        ce.values = new ArrayList<>();
        ce.title = "SELECT DISTINCT a.CodeId, a.Name FROM cl_District a";

        // Without all-data, only districts in getDistrictIdsText() are offered.
        if (!allDataButton.isSelected()) {
            ce.values.add(String.format("a.CodeId in (%s)", getDistrictIdsText()));
        }

        // The State = 0 condition is added whether or not all-data is on.
        ce.values.add(String.format("a.State = %s", 0));

        ce.comment = districtIds;
        ce.reference = districtLabel;

        booking.owner = ce;

        setupRightSidebar(17, booking, this);
    }

    /**
     * The brand-product join is left out only when all-data is on and no brand is picked, which is
     * exactly the case where no bp condition is added. Cases: all-data off and no brand restricts
     * to getBrandIdsText(); a picked brand restricts to brandIds in either mode.
     */
    private void openProductPicker() {
        Booking booking = new Booking();

        booking.kind = 7;
        booking.titleRes = R.string.Right_TitleProducts;
        booking.noneText = getString(R.string.Search_ProductAll);
        booking.selectable = true;

        ClassifierExtra ce = new ClassifierExtra();

        ce.values = new ArrayList<>();
        ce.title = String.format(
            "      SELECT DISTINCT a.ProductId AS CodeId, a.Name       " +
            "FROM pr_Product a       " +
            "INNER JOIN sale_RegisterSale rs ON rs.ProductId = a.ProductId       " +
            "%s",

            (allDataButton.isSelected() && TextUtil.isEmpty(brandIds)) ? "" : "INNER JOIN cpr_BrandProduct bp ON bp.ProductId = a.ProductId");

        if (!allDataButton.isSelected() && TextUtil.isEmpty(brandIds)) {
            ce.values.add(String.format("bp.BrandId in (%s)", getBrandIdsText()));
        }
        else if (!TextUtil.isEmpty(brandIds)) {
            ce.values.add(String.format("bp.BrandId in (%s)", brandIds));
        }

        ce.comment = productIds;
        ce.reference = productLabel;

        booking.owner = ce;

        setupRightSidebar(17, booking, this);
    }

    private void openBrandPicker() {
        Booking booking = new Booking();

        booking.kind = 6;
        booking.titleRes = R.string.Right_TitleBrands;
        booking.noneText = getString(R.string.Search_BrandAll);
        booking.selectable = true;

        ClassifierExtra ce = new ClassifierExtra();

        // Unlike the other pickers, the restriction goes into ce.subtitle rather than a values
        // list, and the joins always limit brands to those with registered sales.
        ce.title = "SELECT DISTINCT a.BrandId AS CodeId, a.Name     " +
                "FROM cpr_Brand a     " +
                "INNER JOIN cpr_BrandProduct bp ON bp.BrandId = a.BrandId     " +
                "INNER JOIN sale_RegisterSale rs ON rs.ProductId = bp.ProductId";

        if (!allDataButton.isSelected()) {
            ce.subtitle = String.format("a.BrandId in (%s)", getBrandIdsText());
        }

        ce.comment = brandIds;
        ce.reference = brandLabel;

        booking.owner = ce;

        setupRightSidebar(17, booking, this);
    }

    /**
     * Returns a label only when both ids and label are non-empty; otherwise null, which the filter
     * box receives as its text. The district and product getters below follow the same rule.
     */
    private String getBrandLabel() {
        if (TextUtil.isEmpty(brandIds))
            return null;

        if (TextUtil.isEmpty(brandLabel))
            return null;

        return brandLabel;
    }

    private String getDistrictLabel() {
        if (TextUtil.isEmpty(districtIds))
            return null;

        if (TextUtil.isEmpty(districtLabel))
            return null;

        return districtLabel;
    }

    private String getProductLabel() {
        if (TextUtil.isEmpty(productIds))
            return null;

        if (TextUtil.isEmpty(productLabel))
            return null;

        return productLabel;
    }

    @Override
    public String getTitle() {
        return String.format("%s - %s", getString(R.string.Sale_Title), Sale.getTypeName(1));
    }

    @Override
    public void onDataLoaded() {
        if (selectedIds.size() > 0) {
            // vypocitaj sucty
            fillFooterTotals(rightFilter);

            rightList.scrollTo(0, 0);
            leftList.scrollTo(0, 0);
            leftScroll.scrollTo(0, 0);
            headerScroll.scrollTo(0, 0);

            leftItems.clear();
            rightItems.clear();

            progressLayout.setVisibility(View.VISIBLE);

            fillHeaderPanel();

            if (rightFilter.size() > 0) {
                for (Sale sale: rightFilter) {
                    ListItem item;

                    // Each sale backs one item in each list, so both lists stay the same length
                    // and in the same row order.
                    item = new ListItem(sale, 5026);

                    rightItems.add(item);

                    item = new ListItem(sale, 5027);
                    // The left item carries cellWidth in priority.
                    item.priority = cellWidth;

                    leftItems.add(item);
                }
            }
            else {
                // When every sale was removed as zero, a single placeholder sale with one zero per
                // selected code keeps one row in both lists.
                Sale sale = new Sale();

                sale.active = true;
                sale.matrix = new ArrayList<>();

                for (int i = 0; i < selectedIds.size(); i++) {
                    ArrayList<Double> row = new ArrayList<>();

                    row.add(0D);

                    sale.matrix.add(row);
                }

                ListItem item;

                item = new ListItem(sale, 5026);

                rightItems.add(item);

                item = new ListItem(sale, 5027);
                item.priority = cellWidth;

                leftItems.add(item);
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
        }
        else {
            // With no selected codes there is no data: the progress dialog is closed, the content
            // hidden and an info dialog shown.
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

        if (!allDataButton.isSelected()) {
            clearDistrictFilter();
        }
    }

   @Override
    public void initMenuBar() {
        super.initMenuBar();
    }

    @Override
    public void setupViews() {
        super.setupViews();

        districtBox.setOnClickListener(this);
        brandBox.setOnClickListener(this);
        productBox.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        ensureMonthItems();

        rightFilter = null;

        if (selectedIds.size() > 0) {
            SalesReportDao dao = new SalesReportDao();

            rightFilter = dao.getRegionSales(
                selectedIds,
                (allDataButton.isSelected() || !TextUtil.isEmpty(districtIds)) ? districtIds : getDistrictIdsText(),
                (allDataButton.isSelected() || !TextUtil.isEmpty(brandIds) || !TextUtil.isEmpty(productIds)) ? brandIds : getBrandIdsText(),
                productIds);

            Collections.sort(rightFilter, new CodeComparator());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews(getView());
        setupViews();
    }

    @Override
    public void selectMonth(int month) {
        if (month != districtBox.getId()) {
            districtBox.setText(getDistrictLabel());
        }

        if (month != brandBox.getId()) {
            brandBox.setText(getBrandLabel());
        }

        if (month != productBox.getId()) {
            productBox.setText(getProductLabel());
        }
    }

    /**
     * Clearing a brand also clears the product, since product choices depend on the brand.
     */
    public void clearBrandFilter() {
        brandIds = null;
        brandLabel = null;

        updateBrandButton();

        clearProductFilter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    /**
     * Cascades to brand, which in turn clears product.
     */
    public void clearDistrictFilter() {
        districtIds = null;
        districtLabel = null;

        updateDistrictButton();

        clearBrandFilter();
    }

    @Override
    public void onPayloadAdded(RightFragment rightFragment, Payload payload) {
        if (payload == null)
            return;

        super.onPayloadAdded(rightFragment, payload);

        Object obj1 = payload.value;

        ClassifierList list = null;

        Classifier item = null;

        if (obj1 instanceof ListItemList) {
            list = new ClassifierList();

            ListItemList items = (ListItemList)payload.value;

            for (int i = 0; i < items.size(); i++) {
                list.add(items.get(i).codeItem);
            }
        }
        else {
            item = (Classifier)obj1;
        }

        // Types 3, 6 and 7 match the booking.kind set by the district, brand and product pickers.
        if (payload.type == 3) {
            if (item != null) {
                districtIds = item.idText();
                districtLabel = item.name;
            }
            else {
                districtIds = ClassifierList.joinIds(list);
                districtLabel = getString(R.string.Search_Multiselect);
            }

            updateDistrictButton();

            // A new district invalidates the brand and product picks below it.
            clearBrandFilter();
        }
        else if (payload.type == 6) {
            if (item != null) {
                brandIds = item.idText();
                brandLabel = item.name;
            }
            else {
                brandIds = ClassifierList.joinIds(list);
                brandLabel = getString(R.string.Search_Multiselect);
            }

            updateBrandButton();

            // A new brand invalidates the product pick.
            clearProductFilter();
        }
        else if (payload.type == 7) {
            if (item != null) {
                productIds = item.idText();
                productLabel = item.name;
            }
            else {
                productIds = ClassifierList.joinIds(list);
                productLabel = getString(R.string.Search_Multiselect);
            }

            updateProductButton();
        }
    }

    public void clearProductFilter() {
        productIds = null;
        productLabel = null;

        updateProductButton();
    }

    /**
     * totals holds a [quantity, amount] pair per selected code. Each sale's matrix row j adds into
     * pair j, so a matrix must not have more rows than selectedIds. The sale's own width and
     * amount are reset and recomputed here.
     */
    public void fillFooterTotals(SaleList sales) {
        // zmaz stare views
        rightHeaderLayout.removeAllViews();

        ArrayList<ArrayList<Double>> totals = new ArrayList<>();

        double totalWidth;
        double totalAmount;

        // priprav suctove pole
        for (int i = 0; i < selectedIds.size(); i++) {
            ArrayList<Double> subTotals = new ArrayList<>();

            subTotals.add(0D);
            subTotals.add(0D);

            totals.add(subTotals);
        }

        totalWidth = 0D;
        totalAmount = 0D;

        // spocitaj sumarne hodnoty
        for (int i = 0; i < sales.size(); i++) {
            Sale m = sales.get(i);

            m.width = 0D;
            m.amount = 0D;

            for (int j = 0; j < m.matrix.size(); j++) {
                ArrayList<Double> subItems = m.matrix.get(j);

                double width = 0D;
                double amount = 0D;

                // Both values of a non-empty row are read, with index 0 as quantity and index 1 as
                // amount.
                if (subItems.size() > 0)
                    width = subItems.get(0);

                if (subItems.size() > 0)
                    amount = subItems.get(1);

                m.width += width;
                m.amount += amount;

                ArrayList<Double> subTotal = totals.get(j);

                subTotal.set(0, subTotal.get(0) + width);
                subTotal.set(1, subTotal.get(1) + amount);
            } // j

            // pokial je vsetko nula, vyram ho z listu
            if (m.width == 0D && m.amount == 0D) {
                // Removing in place shifts later sales left, so i is stepped back to avoid
                // skipping the next one. Removed sales still add their zero contributions to the
                // per-code totals.
                sales.remove(i);
                i--;
            }
            else {
                totalWidth += m.width;
                totalAmount += m.amount;
            }
        } // i

        // pridaj hodnoty do panelu
        for (int i = 0; i < totals.size(); i++) {
            ArrayList<Double> subTotal = totals.get(i);

            addText(TextUtil.formatNumber(subTotal.get(0), 0));
            addText(TextUtil.formatNumberWithUnit(subTotal.get(1), 2, ""));
        }

        addText(TextUtil.formatNumber(totalWidth, 0));
        addText(TextUtil.formatNumberWithUnit(totalAmount, 2, ""));
    }

    /**
     * Sets the label and reapplies the box's text colors. The district and product versions below
     * do the same.
     */
    public void updateBrandButton() {
        brandBox.setText(getBrandLabel());
        ViewStyler.applyColors(brandBox.textView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sale1, container, false);
    }

    public void updateDistrictButton() {
        districtBox.setText(getDistrictLabel());
        ViewStyler.applyColors(districtBox.textView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    public void updateProductButton() {
        productBox.setText(getProductLabel());
        ViewStyler.applyColors(productBox.textView, false, 0, R.color.TRANSPARENT_COLOR);
    }

    /**
     * Assigns the filter boxes declared here as well as the inherited list, scroll and panel
     * fields used by onDataLoaded and fillHeaderPanel.
     */
    public void bindViews(View parent) {
        menuBar = parent.findViewById(R.id.sale1_vMenuBar);

        searchButton = parent.findViewById(R.id.sale1_btnFilter);
        resetButton = parent.findViewById(R.id.sale1_btnSales);

        filterPanel = parent.findViewById(R.id.vSearch);
        viewBox = parent.findViewById(R.id.boxSearch);

        districtBox =  parent.findViewById(R.id.sale1_txSearchDistrict);
        brandBox =  parent.findViewById(R.id.sale1_txSearchBrand);
        productBox =  parent.findViewById(R.id.sale1_txSearchProduct);

        progressLayout = parent.findViewById(R.id.sale1_wvContent);

        leftScroll = parent.findViewById(R.id.sale1_scrollHeader);
        leftHeaderLayout = parent.findViewById(R.id.sale1_scrollHeaderPanel);

        rightScroll = parent.findViewById(R.id.sale1_scrollFooter);
        rightHeaderLayout = parent.findViewById(R.id.sale1_scrollFooterPanel);

        rightList = parent.findViewById(R.id.sale1_tvLabels);
        headerScroll = parent.findViewById(R.id.sale1_scrollMain);
        leftList = parent.findViewById(R.id.sale1_tvData);

        typeLabel = parent.findViewById(R.id.sale1_lbTitleText2);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!Y) {
            Y = true;
        }

        // The menu bar is re-initialised on every resume.
        initMenuBar();
    }

    @Override
    public boolean onItemClick(int id, Object sender) {
        switch (id) {
            case R.id.boxSearch:

                int tag = (Integer)((View)sender).getTag();

                if (tag == allDataId) {
                    resetFilter();

                    return true;
                }

                if (tag == monthButton.getId()) {
                    openMonthFilter();

                    return true;
                }

                if (tag == allDataButton.getId()) {
                    toggleAllDataButton();

                    return true;
                }

                if (tag == monthId) {
                    toggleFilterPanel();
                }

                return true;

            case R.id.sale1_btnFilter:
                toggleFilterPanel();

                return true;

            case R.id.sale1_btnSales:
                openSaleTypeFilter();

                return true;

            case R.id.sale1_txSearchDistrict:
                openDistrictPicker();

                return true;

            case R.id.sale1_txSearchBrand:
                openBrandPicker();

                return true;

            case R.id.sale1_txSearchProduct:
                openProductPicker();

                return true;
        }

        return false;
    }
}
