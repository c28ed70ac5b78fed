/*
 * Shows a monthly sales table in which each sold row is spread over the selected months with three
 * values per month, plus a column of row totals and a footer of column totals. The inherited
 * search controller drives loading: ensureMonthItems fills the month ids, loadData queries
 * SalesReportDao with the district, register, brand and order-type filters, and onDataLoaded fills
 * the two linked lists. Before the rows are built, calculateTotals drops all-zero rows. The
 * district, register and order-type pickers open the right sidebar. onPayloadAdded writes each
 * choice back into the filter fields, which the next loadData reads. Changing or clearing the
 * district always clears the register, because the register picker's query is narrowed by the
 * current district.
 */
package sk.alsato.tanzanit.controller.sale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.CustomHorizontalScrollView;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.sale2.SalesReportDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierFullComparator;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.sale.CodeThenLabelComparator;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.sale.SaleList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.sale.SaleTitle3View;

/**
 * Sales screen whose title uses sale type 5, with its own district, register and order-type
 * filters on top of the inherited month, brand and all-data filters.
 */
public class SaleFragment3 extends SaleSearchController {

    /**
     * Id text of the chosen districts, either one classifier's idText or the ids of a
     * multi-selection joined by ClassifierList.joinIds; null or empty means no district was
     * picked.
     */
    private String districtFilter;
    /**
     * Text shown on the district button; it is a single district's name or the multiselect string,
     * and it is shown only while districtFilter is also set.
     */
    private String districtLabel;

    /**
     * Id text of the chosen registers, built like districtFilter; null or empty means no register
     * restriction is passed to the report query.
     */
    private String registerFilter;
    private String registerLabel;

    /**
     * Order type chosen in the picker; 0 means no order type, and only values above 0 narrow the
     * register query and are shown on the button.
     */
    private int orderTypeId;
    private String orderTypeLabel;

    private ViewButtonBox1 districtButton;
    private ViewButtonBox1 registerButton;
    private ViewButtonBox1 orderTypeButton;
    /**
     * Button that initMenuBar always disables.
     */
    private ViewButtonBox1 noneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public String getTitle() {
        return String.format("%s - %s", getString(R.string.Sale_Title), Sale.getTypeName(5));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sale5, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(getView());
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void bindViews(View view) {
        menuBar = (ViewMenuBar) view.findViewById(R.id.sale5_vMenuBar);

        searchButton = view.findViewById(R.id.sale5_btnFilter);
        resetButton = view.findViewById(R.id.sale5_btnSales);
        filterPanel = view.findViewById(R.id.vSearch);
        viewBox = view.findViewById(R.id.boxSearch);
        districtButton = view.findViewById(R.id.sale5_txSearchDistrict);
        registerButton = view.findViewById(R.id.sale5_txSearchRegister);
        orderTypeButton = view.findViewById(R.id.sale5_txSearchOrderType);
        noneButton = view.findViewById(R.id.sale5_txSearchNone);
        progressLayout = (RelativeLayout) view.findViewById(R.id.sale5_wvContent);
        leftScroll = (HorizontalScrollView) view.findViewById(R.id.sale5_scrollHeader);
        leftHeaderLayout = (LinearLayout) view.findViewById(R.id.sale5_scrollHeaderPanel);
        rightScroll = (HorizontalScrollView) view.findViewById(R.id.sale5_scrollFooter);
        rightHeaderLayout = (LinearLayout) view.findViewById(R.id.sale5_scrollFooterPanel);
        rightList = (RecyclerView) view.findViewById(R.id.sale5_tvLabels);
        headerScroll = (CustomHorizontalScrollView) view.findViewById(R.id.sale5_scrollMain);
        leftList = (RecyclerView) view.findViewById(R.id.sale5_tvData);
        typeLabel = (TextView) view.findViewById(R.id.sale5_lbTitleText2);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // Only the district and order-type titles get a fixed constraint width; the register
        // button keeps its layout width.
        districtButton.setLbTitleConstraintWidth(100);
        orderTypeButton.setLbTitleConstraintWidth(100);
        // Clicks are routed through this fragment as the listener, which presumably ends in
        // onItemClick under the button's view id.
        districtButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        orderTypeButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
        }
        // The menu bar is set up again on every onResume call, not only on the first one.
        initMenuBar();
    }

    @Override
    public void initMenuBar() {
        super.initMenuBar();
        typeLabel.setText(String.format("%s / %s", getString(R.string.Sale_TitleProductGroup), getString(R.string.Sale_TitleProduct)));
        noneButton.setEnable(false);
    }

    //########## Load data  ###############################################################################

    @Override
    public void ensureMonthItems() {

        if (selectedIds!= null && selectedIds.size() > 0) {
            return;
        }

        // One item per month of the configured sale period, going back from the current month; a
        // period of 0 or less gives an empty list.
        int months = AppPrefs.getSalePeriod();
        Date date = new Date();
        allMonthItems = new ClassifierList();
        for (int i = 0; i < months; i++) {
            Date newDate = DateUtils.addMonths(date, -i);
            // The key's decimal text is split after its fourth character for display, so a key
            // that reads 202403 gets the name 2024/03.
            int key = (int) TextUtil.toYearMonthKey(newDate);

            Classifier item = new Classifier();
            item.id = key;

            String sKey = String.format("%s", key);
            item.name = String.format("%s/%s", sKey.substring(0, 4), sKey.substring(4));

            allMonthItems.add(item);
        }
        // Fills selectedIds from the freshly built list, which loadData and the header then read.
        collectSelectedIds(allMonthItems);
    }

    @Override
    public void loadData() {

        ensureMonthItems();
        // It is reset so that rightFilter stays null when no month is selected; onDataLoaded reads
        // it only when months exist.
        rightFilter = null;
        if (selectedIds.size() > 0) {

            SalesReportDao dao = new SalesReportDao();
            // The inherited district ids are the default scope, and they are used only when
            // all-data is off and neither a district nor a register was picked. Otherwise the
            // picked districtFilter is passed, which may be null. The brand ids are dropped
            // entirely when all-data is on.
            rightFilter = dao.getOrderSales(selectedIds,
                    allDataButton.isSelected() || !TextUtil.isEmpty(districtFilter) || !TextUtil.isEmpty(registerFilter) ? districtFilter : getDistrictIdsText(),
                    registerFilter,
                    allDataButton.isSelected() ? null : getBrandIdsText(),
                    orderTypeId);

            // Rows are sorted here, before onDataLoaded builds its list items, so the two lists
            // show rows in the same order.
            Collections.sort(rightFilter, new CodeThenLabelComparator());
        }
    }

    // Column titles: one group per month, then the totals
    private void buildHeader() {
        leftHeaderLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        String quantityTitle = String.format("%s [ks]", getString(R.string.Sale_TitleQuantity));
        String bonusTitle = String.format("%s [ks]", getString(R.string.Sale_TitleBonus));
        String priceTitle = getString(R.string.Sale_TitlePrice);
        for (String monthId : selectedIds) {
            SaleTitle3View view = new SaleTitle3View(getContext());
            view.setValues(monthId, quantityTitle, bonusTitle, priceTitle, cellWidth);
            leftHeaderLayout.addView(view, params);
        }

        String sumQuantityTitle = String.format("%s [ks]", getString(R.string.Sale_TitleSum));
        String sumBonusTitle = String.format("%s [ks]", getString(R.string.Sale_TitleSumBonus));
        String sumPriceTitle = getString(R.string.Sale_TitleSum);
        SaleTitle3View sumView = new SaleTitle3View(getContext());
        sumView.setValues("", sumQuantityTitle, sumBonusTitle, sumPriceTitle, cellWidth);
        leftHeaderLayout.addView(sumView, params);
    }

    @Override
    public void onDataLoaded() {

        if (selectedIds.size() > 0) {

            // Totals run first because they remove all-zero sales from rightFilter; the empty
            // check below therefore sees only rows that have some value.
            calculateTotals(rightFilter);
            rightList.scrollTo(0, 0);
            leftList.scrollTo(0, 0);
            leftScroll.scrollTo(0, 0);
            headerScroll.scrollTo(0, 0);
            leftItems.clear();
            rightItems.clear();
            progressLayout.setVisibility(View.VISIBLE);

            buildHeader();

            // Each sale yields two items over the same object: the row label for the right list
            // (type 5054) and the month cells for the left list (type 5055). The cell item carries
            // cellWidth in priority.
            if (rightFilter.size() > 0) {
                for (Sale item : rightFilter) {
                    ListItem rightItem = new ListItem(item, 5054);
                    rightItems.add(rightItem);

                    ListItem leftItem = new ListItem(item, 5055);
                    leftItem.priority = cellWidth;
                    leftItems.add(leftItem);
                }
            } else {
                // Placeholder row with zero values for every month
                Sale item = new Sale();
                item.active = true;
                item.matrix = new ArrayList<>();

                for (int i = 0; i < selectedIds.size(); i++) {
                    ArrayList<Double> row = new ArrayList<>();
                    row.add(0d);
                    item.matrix.add(row);
                }
                ListItem rightItem = new ListItem(item, 5054);
                rightItems.add(rightItem);

                ListItem leftItem = new ListItem(item, 5055);
                leftItem.priority = cellWidth;
                leftItems.add(leftItem);
            }

            // Both adapters are notified together so that label rows and data rows stay aligned
            // position for position.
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

    //############## Events ##############################################################

    @Override
    public boolean onItemClick(int itemId, Object view) {
        switch (itemId) {
            // The search box reports the clicked chip through its Integer tag. An id that matches
            // none of the known chips is still consumed by returning true.
            case R.id.boxSearch:
                int id = (int) ((View) view).getTag();
                if (id == allDataId) {
                    resetFilter();
                    return true;
                }
                if (id == monthButton.getId()) {
                    openMonthFilter();
                    return true;
                }
                if (id == allDataButton.getId()) {
                    toggleAllDataButton();
                    return true;
                }
                if (id == monthId) {
                    toggleFilterPanel();
                    return true;
                }
                return true;

            case R.id.sale5_btnFilter:
                toggleFilterPanel();
                return true;

            case R.id.sale5_btnSales:
                openSaleTypeFilter();
                return true;

            case R.id.sale5_txSearchDistrict:
                showDistrictPicker();
                return true;

            case R.id.sale5_txSearchRegister:
                showRegisterPicker();
                return true;

            case R.id.sale5_txSearchOrderType:
                showOrderTypePicker();
                return true;
        }
        // Only ids not handled above fall through, and false lets the click be processed
        // elsewhere.
        return false;
    }

    @Override
    public void toggleAllDataButton() {
        super.toggleAllDataButton();
        if (!allDataButton.isSelected()) {
            clearDistrictFilter();
        }
    }

    //########## RightSidebar region  #############################################################################

    @Override
    public void selectMonth(int exceptId) {
        if (exceptId != districtButton.getId()) {
            districtButton.setText(getDistrictText());
        }
        if (exceptId != registerButton.getId()) {
            registerButton.setText(getRegisterText());
        }
        if (exceptId != orderTypeButton.getId()) {
            orderTypeButton.setText(getOrderTypeText());
        }
    }

    private String getDistrictText() {
        // Both the filter and the label are required, so a half-cleared state shows no text
        // instead of a stale label.
        if (!TextUtil.isEmpty(districtFilter) && !TextUtil.isEmpty(districtLabel)) {
            return districtLabel;
        }
        return null;
    }

    public String getRegisterText() {
        if (!TextUtil.isEmpty(registerFilter) && !TextUtil.isEmpty(registerLabel)) {
            return registerLabel;
        }
        return null;
    }

    private String getOrderTypeText() {
        // A label without a positive id also shows nothing, matching applyOrderType, which keeps
        // the label only with an id above 0.
        if (orderTypeId > 0 && !TextUtil.isEmpty(orderTypeLabel)) {
            return orderTypeLabel;
        }
        return null;
    }

    private void showDistrictPicker() {

        // Kind 3 matches the case in onPayloadAdded that stores the district result.
        Booking data = new Booking();
        data.kind = 3;
        data.titleRes = R.string.Right_TitleDistricts;
        data.noneText = getString(R.string.Search_DistrictAll);

        // The sidebar gets a base SELECT in title and its WHERE fragments in values. The current
        // ids and label go into comment and reference, so the picker can start from the present
        // choice.
        ClassifierExtra filter = new ClassifierExtra();
        filter.values = new ArrayList<>();
        filter.title = "SELECT DISTINCT a.CodeId, a.Name FROM cl_District a";
        // With all-data off, the list is limited to the inherited district scope; State 0 is
        // always required.
        if (!allDataButton.isSelected()) {
            filter.values.add(String.format("a.CodeId in (%s)", getDistrictIdsText()));
        }
        filter.values.add(String.format("a.State = %s", 0));
        filter.comment = districtFilter;
        filter.reference = districtLabel;
        data.owner = filter;

        setupRightSidebar(17, data, this);
    }

    public void showRegisterPicker() {

        Booking data = new Booking();
        data.kind = 5;
        data.titleRes = R.string.Right_TitleRegisters;
        data.noneText = getString(R.string.Search_RegisterAll);

        ClassifierExtra filter = new ClassifierExtra();
        filter.values = new ArrayList<>();
        // The query has three %s slots: the optional district clause inside the address subquery,
        // then the two excluded address states filled with 1 and 4 below. Only addresses of type 1
        // are joined, and only registers that appear on some order are listed.
        String query = "SELECT DISTINCT a.RegisterId AS CodeId, a.Name AS Name, " +
                "a.Name || ', ' || adr2.Street || ' ' || adr2.StreetNumber || ', ' || clCi2.Name AS Text1, " +
                "crt.Name AS Text2, " +
                "a.Name AS OrderBy1, clCi2.Name AS OrderBy2, adr2.Street AS OrderBy3 " +
                "  FROM reg_Register a " +
                "  INNER JOIN ord_Register oreg ON oreg.RegisterId = a.RegisterId " +
                "  INNER JOIN ord_Order o ON o.OrderId = oreg.OrderId " +
                "  INNER JOIN (" +
                "              select ra.RegisterId, ad.AddressId " +
                "               from reg_RegisterAddress ra " +
                "               inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                "               where ra.TypeId = 1 %s and ad.State not in (%s, %s)" +
                "            ) ra ON ra.RegisterId = a.RegisterId " +
                "  LEFT OUTER JOIN reg_Address adr2 ON adr2.AddressId = ra.AddressId " +
                "  LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = adr2.CityId " +
                "  INNER JOIN cl_RegisterType crt ON crt.CodeId = a.TypeId";

        String append = null;
        String ids = null;
        // The picked districtFilter overrides the inherited scope, which applies only with
        // all-data off and no district picked. For example, districtFilter "3,7" yields "and
        // ad.DistrictId in (3,7)". With neither set, the slot is left empty and registers of every
        // district are listed.
        if (!allDataButton.isSelected() && TextUtil.isEmpty(districtFilter)) {
            ids = getDistrictIdsText();
        }
        if (!TextUtil.isEmpty(districtFilter)) {
            ids = districtFilter;
        }
        if (!TextUtil.isEmpty(ids)) {
            append = String.format("and ad.DistrictId in (%s)", ids);
        }

        // An empty append string is used instead of null, so that String.format does not put the
        // text "null" into the SQL.
        filter.title = String.format(query, append != null ? append : "", 1, 4);

        // With an order type chosen, only registers that have orders of that type are offered.
        if (orderTypeId > 0) {
            filter.values.add(String.format("o.TypeId = %s", orderTypeId));
        }
        filter.values.add(String.format("a.State NOT IN (%s, %s)", 1, 4));
        filter.values.add(String.format("o.State != %s", 1));

        // The three columns that the query also returns as OrderBy1 to OrderBy3 are passed in
        // name, and ClassifierFullComparator is passed as the sorter.
        filter.name = "a.Name, clCi2.Name, adr2.Street";

        filter.sorter = new ClassifierFullComparator();

        filter.comment = registerFilter;
        filter.reference = registerLabel;
        data.owner = filter;
        setupRightSidebar(15, data, this);
    }

    private void showOrderTypePicker() {

        Booking data = new Booking();
        data.kind = 8;
        data.titleRes = R.string.Right_TitleOrderType;
        data.noneText = getString(R.string.Search_OrderTypeAll);
        // Unlike the other pickers, no custom query is built; the sidebar is given classifier type
        // 25.
        data.classifierType = 25;

        setupRightSidebar(17, data, this);
    }

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload data) {
        // A null payload is ignored before the base class sees it.
        if (data == null) {
            return;
        }
        super.onPayloadAdded(fragment, data);

        // The sidebar returns either one Classifier or a ListItemList. A list is turned into a
        // ClassifierList of its codeItem values, so one path can derive the ids and the label.
        boolean isSingle = data.value instanceof ListItemList == false;
        Classifier singleResult = isSingle ? (Classifier) data.value : null;
        ClassifierList result = null;
        if (!isSingle) {
            result = new ClassifierList();
            ListItemList items = (ListItemList) data.value;
            for (int i = 0; i < items.size(); i++) {
                result.add(items.get(i).codeItem);
            }
        }

        // The cases use the same numbers as the kinds set by the district (3), register (5) and
        // order-type (8) pickers.
        switch (data.type) {
            case 3:
                districtFilter = singleResult != null ? singleResult.idText() : ClassifierList.joinIds(result);
                districtLabel = singleResult != null ? singleResult.name : getString(R.string.Search_Multiselect);
                updateDistrictButton();
                // A new district invalidates the register choice, since the register list is
                // filtered by district.
                clearRegisterFilter();
                break;

            case 5:
                registerFilter = singleResult != null ? singleResult.idText() : ClassifierList.joinIds(result);
                registerLabel = singleResult != null ? singleResult.name : getString(R.string.Search_Multiselect);
                updateRegisterButton();
                break;

            case 8:
                // A multi-selection leaves singleResult null here, which resets the order type to
                // none.
                applyOrderType(singleResult);
                updateOrderTypeButton();
                break;
        }
    }

    /**
     * Clears the register along with the district, for the same dependency as a new district
     * choice.
     */
    public void clearDistrictFilter() {
        districtFilter = null;
        districtLabel = null;
        updateDistrictButton();
        clearRegisterFilter();
    }

    public void updateDistrictButton() {
        districtButton.setText(getDistrictText());
        // The button text colors are reset with a transparent background each time its text
        // changes.
        ViewStyler.applyColors(districtButton.lbText, false, 0, R.color.TRANSPARENT_COLOR);
    }

    public void clearRegisterFilter() {
        registerFilter = null;
        registerLabel = null;
        updateRegisterButton();
    }

    public void updateRegisterButton() {
        registerButton.setText(getRegisterText());
        ViewStyler.applyColors(registerButton.lbText, false, 0, R.color.TRANSPARENT_COLOR);
    }

    /**
     * The field is reset first, so a null item or an item with id 0 or less clears the order type.
     */
    public void applyOrderType(Classifier item) {

        orderTypeId = 0;
        orderTypeLabel = null;
        if (item != null && item.id > 0) {
            orderTypeId = item.id;
            orderTypeLabel = item.name;
        }
    }

    public void updateOrderTypeButton() {
        orderTypeButton.setText(getOrderTypeText());
        ViewStyler.applyColors(orderTypeButton.lbText, false, 0, R.color.TRANSPARENT_COLOR);
    }

    //######### Sums  ##########################################################

    public void calculateTotals(SaleList sales) {

        rightHeaderLayout.removeAllViews();

        double sumPrice = 0;
        double sumAmount = 0;
        double sumBalance = 0;

        ArrayList<ArrayList<Double>> sumPerMonth = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            ArrayList<Double> list = new ArrayList<Double>();
            list.add(0D);
            list.add(0D);
            list.add(0D);
            sumPerMonth.add(list);
        }

        // Sum for rows
        for (int i = 0; i < sales.size(); i++) {
            Sale item = sales.get(i);

            // Row totals are zeroed first, so repeated calls do not add onto old values.
            item.price = 0;
            item.amount = 0;
            item.balance = 0;

            for (int ii = 0; ii < item.matrix.size(); ii++) {
                ArrayList<Double> xList = item.matrix.get(ii);

                // Within each month entry, index 0 is summed into price, 1 into amount and 2 into
                // balance. For example, entries [2,1,10.5] and [3,0,4] give price 5, amount 1 and
                // balance 14.5.
                double price = xList.size() > 0 ? xList.get(0) : 0;
                double amount = xList.size() > 0 ? xList.get(1) : 0;
                double balance = xList.size() > 0 ? xList.get(2) : 0;

                item.price += price;
                item.amount += amount;
                item.balance += balance;

                ArrayList<Double> sumMonth = sumPerMonth.get(ii);
                sumMonth.set(0, sumMonth.get(0) + price);
                sumMonth.set(1, sumMonth.get(1) + amount);
                sumMonth.set(2, sumMonth.get(2) + balance);
            }

            // A row whose three totals are all 0 is removed from the list itself. The index is
            // stepped back so that the row moved into slot i is not skipped. Removed rows do not
            // add to the grand totals, although they have already been added to the month sums.
            if (item.price == 0 && item.amount == 0 && item.balance == 0) {
                sales.remove(i);
                i--;
            } else {
                sumPrice += item.price;
                sumAmount += item.amount;
                sumBalance += item.balance;
            }
        }

        // Sum for columns
        for (int i = 0; i < sumPerMonth.size(); i++) {
            ArrayList<Double> sum = sumPerMonth.get(i);

            addText(TextUtil.formatNumber(sum.get(0), 0));
            addText(TextUtil.formatNumber(sum.get(1), 0));
            addText(TextUtil.formatNumberWithUnit(sum.get(2), 2, ""));
        }

        addText(TextUtil.formatNumber(sumPrice, 0));
        addText(TextUtil.formatNumber(sumAmount, 0));
        addText(TextUtil.formatNumberWithUnit(sumBalance, 2, ""));
    }
}
