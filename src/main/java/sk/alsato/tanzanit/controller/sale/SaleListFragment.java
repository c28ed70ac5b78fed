/*
 * Shows a sales report as a scrolling table with one header column per selected id, one row per
 * sale, and a footer of per-column and grand totals, filtered by district, register, brand and
 * product. loadData fetches and sorts the sales into rightFilter. onDataLoaded then has
 * populateTotals total the rows and drop empty ones, rebuilds the headers, and fills the left and
 * right lists from the same rows. The four filters form a chain: each picker opens the right
 * sidebar with a query, onPayloadAdded stores the chosen ids and label, and setting or clearing
 * one filter clears every filter below it (district, register, brand, product). A nonzero
 * registerId from arguments or saved state hides the filter panel and, on each resume, fixes the
 * register and district filters before reloading.
 */
package sk.alsato.tanzanit.controller.sale;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.CustomHorizontalScrollView;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao2.AddressDao;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.sale2.SalesReportDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierFullComparator;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.sale.CodeThenLabelComparator;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.sale.SaleList;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.sale.SaleTitle2View;

public class SaleListFragment extends SaleSearchController {

	private String title;
	/**
	 * A missing or 0 argument becomes 1 in onCreate; only the value 3 changes behaviour here, by
	 * enabling the call bar and the narrower reset in toggleAllDataButton.
	 */
	private int controllerType;
	/**
	 * Nonzero binds the fragment to one register: the reset button and filter panel are hidden,
	 * and the filters are restored from it on resume.
	 */
	private int registerId;
	/**
	 * Set only by restoreFromRegister from the address, and compared with districtFilter in
	 * toggleAllDataButton.
	 */
	private int districtId;
	private int addressId;

	/**
	 * Filter values are id text that is placed inside SQL "in (...)" lists: a single id from
	 * idText, or several ids joined by ClassifierList.joinIds; null or empty means no filter at
	 * that level.
	 */
	private String districtFilter;
	private String registerFilter;
	private String brandFilter;
	private String productFilter;
	
	/**
	 * Labels for the filter boxes; each label is shown only while its matching filter is also
	 * non-empty.
	 */
	private String districtText;
	private String registerText;
	private String brandText;
	private String productText;

	private ViewCallBar callBar;
	private View separatorView;

	private ViewButtonBox1 districtBox;
	private ViewButtonBox1 registerBox;
	private ViewButtonBox1 brandBox;
	private ViewButtonBox1 productBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sale2, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			controllerType = args.getInt("PRM_CONTROLLER_TYPE", 0);
			registerId = args.getInt("PRM_REGISTER_ID", 0);
			addressId = args.getInt("PRM_ADDRESS_ID", 0);
			title = args.getString("PRM_TITLE");
		}
		
		// A missing argument and an explicit 0 both end up as type 1.
		if (controllerType == 0) controllerType = 1;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation, saved values override the arguments read in onCreate; controllerType
		// is not saved, so it always comes from the arguments.
		if (savedInstanceState != null) {
			registerId = savedInstanceState.getInt("PRM_REGISTER_ID", 0);
			addressId = savedInstanceState.getInt("PRM_ADDRESS_ID", 0);
			title = savedInstanceState.getString("PRM_TITLE");
		}

		// registerId is already final here, which matters because bindViews reads it to choose
		// which of the reset button and separator to hide.
		bindViews(getView());
		setupViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (!initialized) {
			initialized = true;
		}
		
		initMenuBar();
		

		// Runs on every resume, so coming back reapplies the register and district filters from
		// the ids and reloads, replacing any other choice for those two filters.
		if (registerId != 0) {
			setViewHidden(filterPanel, true);
			filterVisible = false;
			
			restoreFromRegister();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		
		outstate.putInt("PRM_REGISTER_ID", registerId);
		outstate.putInt("PRM_ADDRESS_ID", addressId);
		outstate.putString("PRM_TITLE", title);
	}

	@Override
	public String getTitle() {
		if (!TextUtil.isEmpty(title)) return title;
		else {
			// Without an explicit title, the title is the sale title joined to the name of sale
			// type 2 with " - ".
			String saleType = Sale.getTypeName(2);
			return String.format("%s - %s", getString(R.string.Sale_Title), saleType);
		}
	}
	
	@Override
	public void initMenuBar() {
		super.initMenuBar();
		
		typeLabel.setText(String.format("%s / %s", getString(R.string.Sale_TitleProductGroup), getString(R.string.Sale_TitleProduct)));
		
		refreshCallBar();
	}

	@Override
	public void onDataLoaded() {

		// loadData leaves rightFilter null when no column is selected; returning here keeps
		// populateTotals from reading it.
		if (selectedIds.isEmpty()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressLayout.setVisibility(View.GONE);
			Dialogs.showInfoDialog(getContext(), 0, R.string.Sale_SaleNotExist);
			return;
		}
		
		// Totals must come first, because populateTotals removes rows whose quantity and price
		// sums are both zero, and the lists below are built from the rows that remain.
		populateTotals(rightFilter);
		
		// Columns and rows are rebuilt, so every scroller and list starts again from the top left.
		rightList.scrollTo(0, 0);
		leftList.scrollTo(0, 0);
		leftScroll.scrollTo(0, 0);
		headerScroll.scrollTo(0, 0);
		
		leftItems.clear();
		rightItems.clear();
		
		progressLayout.setVisibility(View.VISIBLE);
		
		fillSaleRows();
		
		// Each sale yields two items sharing the same Sale object, type 5028 for the right list
		// and type 5029 for the left list, and the left item carries cellWidth in priority.
		if (rightFilter.size() > 0) {
			for (Sale sale : rightFilter) {
				ListItem rightItem = new ListItem(sale, 5028);
				rightItems.add(rightItem);
				
				ListItem leftItem = new ListItem(sale, 5029);
				leftItem.priority = cellWidth;
				leftItems.add(leftItem);
			}
		}
		else {
			// placeholder row with zero values for every selected column
			Sale sale = new Sale();
			sale.active = true;
			sale.matrix = new ArrayList<ArrayList<Double>>();
			
			// One single-element column per selected id, holding quantity 0 and no price. This row
			// is not in rightFilter, so it adds nothing to the totals.
			for (int i = 0; i < selectedIds.size(); i++) {
				ArrayList<Double> data = new ArrayList<Double>();
				data.add(0.0);
				
				sale.matrix.add(data);
			}
			
			ListItem rightItem = new ListItem(sale, 5028);
			rightItems.add(rightItem);
			
			ListItem leftItem = new ListItem(sale, 5029);
			leftItem.priority = cellWidth;
			leftItems.add(leftItem);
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

	/**
	 * Rebuilds the column header row: one SaleTitle2View per selected id, labelled with the id,
	 * the quantity title with a "[ks]" suffix and the price title, then a final sum column with an
	 * empty id. All of them use the same cellWidth as the left row items.
	 */
	private void fillSaleRows() {
		Context ctx = getContext();
		leftHeaderLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		String qty1 = getString(R.string.Sale_TitleQuantity);
		String qty = String.format("%s [ks]", qty1);
		String val = getString(R.string.Sale_TitlePrice);
		for (String id : selectedIds) {
			SaleTitle2View view = new SaleTitle2View(ctx);
			view.setValues(id, qty, val, cellWidth);
			leftHeaderLayout.addView(view, params);
		}
		
		qty1 = getString(R.string.Sale_TitleSum);
		qty = String.format("%s [ks]", qty1);
		val = getString(R.string.Sale_TitleSum);
		SaleTitle2View view = new SaleTitle2View(ctx);
		view.setValues("", qty, val, cellWidth);
		leftHeaderLayout.addView(view, params);
	}

	@Override
	public void loadData() {
		ensureMonthItems();
		rightFilter = null;
		// Without selected columns nothing is queried and rightFilter stays null.
		if (selectedIds.size() > 0) {
			// The district argument is districtFilter as it stands (even null) when all data is on
			// or a district or register filter is set; otherwise the user's district ids from
			// getDistrictIdsText limit the report. Brand follows the same rule with brandFilter
			// and getBrandIdsText. Example: all data off, no filters gives district ids text, null
			// register, brand ids text and null product.
			SaleList sales = new SalesReportDao().getBrandRegisterSales(
					selectedIds, 
					allDataButton.isSelected() || !TextUtil.isEmpty(districtFilter) || !TextUtil.isEmpty(registerFilter) 
						? districtFilter : getDistrictIdsText(), 
					registerFilter, 
					allDataButton.isSelected() || !TextUtil.isEmpty(brandFilter) || !TextUtil.isEmpty(productFilter) 
						? brandFilter : getBrandIdsText(), 
					productFilter
					);
			Collections.sort(sales, new CodeThenLabelComparator());
			rightFilter = sales;
		} 
	}

	@Override
    public void onPayloadAdded(RightFragment sender, Payload payload) {
		if (payload != null) {
			super.onPayloadAdded(sender, payload);
			
			Object source = payload.value;
			Classifier selection = null;
			ClassifierList selectedItems = null;
			String text = null;
			if (source instanceof ListItemList) {
				selectedItems = new ClassifierList();
				ListItemList items = (ListItemList) payload.value;
				int c = items.size();
				for (int i = 0; i < c; i++) {
					ListItem dt = items.get(i);
					Classifier cls = dt.codeItem;
					// Falls back to the row's item when it has no codeItem; that item must then be
					// a Classifier, or the cast throws.
					if (cls == null) cls = (Classifier) dt.item;
					
					selectedItems.add(cls);
				}
			} else {
				Classifier cls = (Classifier) source;
				selection = cls;
			}

			// A separate if from the chain below, but a type cannot be both 3 and 5–7, so at most
			// one branch runs.
			if (payload.type == 3) {
				if (selection != null) {
					districtFilter = selection.idText();
					text = selection.name;
				} else {
					districtFilter = ClassifierList.joinIds(selectedItems);
					// A multi-selection shows a generic label instead of one name.
					text = getString(R.string.Search_Multiselect);
				}
				districtText = text;
				
				refreshDistrictBox();
				// A new district invalidates the register, and clearing the register in turn
				// clears brand and product.
				clearRegisterFilter();
			}
			
			if (payload.type == 5) {
				if (selection != null) {
					registerFilter = selection.idText();
					text = selection.name;
				} else {
					registerFilter = ClassifierList.joinIds(selectedItems);
					text = getString(R.string.Search_Multiselect);
				}
				registerText = text;

				refreshRegisterBox();
				// A new register clears brand, which also clears product.
				clearBrandFilter();
			}
			else if (payload.type == 6) {
				if (selection != null) {
					brandFilter = selection.idText();
					text = selection.name;
				} else {
					brandFilter = ClassifierList.joinIds(selectedItems);
					text = getString(R.string.Search_Multiselect);
				}
				brandText = text;

				refreshBrandBox();
				clearProductFilter();
			}
			else if (payload.type == 7) {
				if (selection != null) {
					productFilter = selection.idText();
					text = selection.name;
				} else {
					productFilter = ClassifierList.joinIds(selectedItems);
					text = getString(R.string.Search_Multiselect);
				}
				productText = text;

				refreshProductBox();
			}
		}
	}

	public void bindViews(View view) {
		menuBar = (ViewMenuBar) view.findViewById(R.id.sale2_vMenuBar);
		callBar = (ViewCallBar) view.findViewById(R.id.sale2_vCallBar);
		separatorView = view.findViewById(R.id.sale2_viewSeparator);
		searchButton = (Button) view.findViewById(R.id.sale2_btnFilter);
		resetButton = (Button) view.findViewById(R.id.sale2_btnSales);
		filterPanel = (LinearLayout) view.findViewById(R.id.vSearch);
		viewBox = (ViewBox1) view.findViewById(R.id.boxSearch);
		
		districtBox = (ViewButtonBox1) view.findViewById(R.id.sale2_txSearchDistrict);
		registerBox = (ViewButtonBox1) view.findViewById(R.id.sale2_txSearchRegister);
		brandBox = (ViewButtonBox1) view.findViewById(R.id.sale2_txSearchBrand);
		productBox = (ViewButtonBox1) view.findViewById(R.id.sale2_txSearchProduct);
		
		progressLayout = (RelativeLayout) view.findViewById(R.id.sale2_wvContent);
		leftScroll = (HorizontalScrollView) view.findViewById(R.id.sale2_scrollHeader);
		leftHeaderLayout = (LinearLayout) view.findViewById(R.id.sale2_scrollHeaderPanel);
		rightScroll = (HorizontalScrollView) view.findViewById(R.id.sale2_scrollFooter);
		rightHeaderLayout = (LinearLayout) view.findViewById(R.id.sale2_scrollFooterPanel);
		rightList = (RecyclerView) view.findViewById(R.id.sale2_tvLabels);
		headerScroll = (CustomHorizontalScrollView) view.findViewById(R.id.sale2_scrollMain);
		leftList = (RecyclerView) view.findViewById(R.id.sale2_tvData);
		
		typeLabel = (TextView) view.findViewById(R.id.sale2_lbTitleText2);
		
		// In register mode the reset button is hidden, otherwise the separator is hidden;
		// updateCallBar may later hide either of them as well.
		if (registerId != 0) {
			resetButton.setVisibility(View.GONE);
		}
		else {
			separatorView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setupViews() {
		// super.setupViews runs first, then the four filter boxes get this fragment as their click
		// listener.
		super.setupViews();
		districtBox.setOnClickListener(this);
		registerBox.setOnClickListener(this);
		brandBox.setOnClickListener(this);
		productBox.setOnClickListener(this);
	}
	
	/**
	 * Rebuilds the footer and sets each sale's sums, with width holding the quantity sum and
	 * amount the price sum. Index 0 of each matrix column is quantity and index 1 is price, and
	 * missing entries count as 0. filterData is changed in place.
	 */
	public void populateTotals(SaleList filterData) {
		rightHeaderLayout.removeAllViews();
		
		ArrayList<ArrayList<Double>> footerData = new ArrayList<ArrayList<Double>>();
		
		for (int i = 0; i < selectedIds.size(); i++) {
			ArrayList<Double> submatrix = new ArrayList<Double>();
			submatrix.add(0.0);
			submatrix.add(0.0);
			
			footerData.add(submatrix);
		}
		
		double total = 0.0;
		double count = 0.0;
		
		// Example: a sale with matrix [[3, 12.5], [2, 8.0]] gets width 5 and amount 20.5; footer
		// column 0 gains 3 and 12.5, column 1 gains 2 and 8.0; total grows by 5 and count by 20.5.
		for (int i = 0; i < filterData.size(); i++) {
			Sale sale = filterData.get(i);
			
			sale.width = 0;
			sale.amount = 0;
			
			
			int c2 = sale.matrix.size();
			for (int j = 0; j < c2; j++) {
				ArrayList<Double> submatrix = sale.matrix.get(j);
				double quantity = 0; 
				double price = 0;
				
				if (submatrix.size() > 0) quantity = submatrix.get(0);
				if (submatrix.size() > 1) price = submatrix.get(1);
				
				sale.width += quantity;
				sale.amount += price;
				
				// footerData has one entry per selected id, so a sale's matrix must not have more
				// columns than selectedIds.
				ArrayList<Double> footerMatrix = footerData.get(j);
            	footerMatrix.set(0, footerMatrix.get(0) + quantity);
            	footerMatrix.set(1, footerMatrix.get(1) + price);
			}
			
			// rows without any quantity or price are dropped
			if (sale.width == 0 && sale.amount == 0) {
				// Removal shifts the later rows down, so i-- makes the loop revisit the same
				// index.
				filterData.remove(i);
				i--;
			}
			else {
				total += sale.width;
				count += sale.amount;
			}
		}
		
		int footerCount = footerData.size();
		// Footer cells go in the same order as the headers: for each column, quantity with 0
		// decimals and then price with 2; the last pair is the grand totals.
		for (int i = 0; i < footerCount; i++) {
			ArrayList<Double> footerList = footerData.get(i);
			
			addText(TextUtil.formatNumber(footerList.get(0), 0));
			addText(TextUtil.formatNumberWithUnit(footerList.get(1), 2, ""));
		}
		
		addText(TextUtil.formatNumber(total, 0));
		addText(TextUtil.formatNumberWithUnit(count, 2, ""));
	}

	@Override
	public void selectMonth(int id) {
		
		// Refreshes each box label from the current filters, skipping the box whose view id equals
		// id.
		if (id != districtBox.getId()) districtBox.setText(getDistrictText());
		if (id != registerBox.getId()) registerBox.setText(getRegisterText());
		if (id != brandBox.getId()) brandBox.setText(getBrandText());
		if (id != productBox.getId()) productBox.setText(getProductText());
	}
	
	@Override
	public boolean onItemClick(int id, Object value) {
		// Returns false for ids it does not handle, so they are reported as unhandled.
		boolean result = true;
		switch (id) {
		case R.id.sale2_txSearchDistrict:
			openDistrictPicker();
			break;
		case R.id.sale2_txSearchRegister:
			openRegisterPicker();
			break;
		case R.id.sale2_txSearchBrand:
			openBrandPicker();
			break;
		case R.id.sale2_txSearchProduct:
			openProductPicker();
			break;
			
		case R.id.sale2_btnFilter:
			toggleFilterPanel();
			break;
		case R.id.sale2_btnSales:
			openSaleTypeFilter();
			break;
			
		case R.id.boxSearch:
			// value must be a View with an Integer tag, or the cast or unboxing throws; the tag is
			// matched against allDataId, the month and all-data button ids, and monthId, in that
			// order.
			int tagId = (Integer) ((View) value).getTag();
			if (tagId == allDataId) resetFilter();
			else if (tagId == monthButton.getId()) openMonthFilter();
			else if (tagId == allDataButton.getId()) toggleAllDataButton();
			else if (tagId == monthId) toggleFilterPanel();
			break;
		

		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	@Override
	public void toggleAllDataButton() {
		super.toggleAllDataButton();
		
		if (!allDataButton.isSelected()) {
			if (controllerType == 3
					&& !TextUtil.isEmpty(districtFilter)
					&& !TextUtil.isEmpty(registerFilter)
					&& districtFilter.equalsIgnoreCase(String.format("%s", districtId))
					&& registerFilter.equalsIgnoreCase(String.format("%s", registerId))) {
				clearBrandFilter();
			} 
			else {
				clearDistrictFilter();
			}
		}
	}
	
	public void refreshRegisterBox() {
		registerBox.setText(getRegisterText());
		ViewStyler.applyColors(registerBox.button, false, 0, R.color.TRANSPARENT_COLOR);
	}
	
	/**
	 * Returns null unless both the register ids and the label are set, so the box then shows no
	 * label.
	 */
	public String getRegisterText() {
		String value = null;
		if (!TextUtil.isEmpty(registerFilter) && !TextUtil.isEmpty(registerText)) {
			value = registerText;
		}
		return value;
	}
	
	public void clearRegisterFilter() {
		registerFilter = null;
		registerText = null;
		refreshRegisterBox();
		// Clearing the register also clears brand and product.
		clearBrandFilter();
	}
	
	/**
	 * Uses kind 5, the same number that onPayloadAdded handles as a register selection.
	 */
	public void openRegisterPicker() {
		Booking item = new Booking();
		item.kind = 5;
		item.titleRes = R.string.Right_TitleRegisters;
		item.noneText = getString(R.string.Search_RegisterAll);
		ClassifierExtra extra = new ClassifierExtra();
		
		Integer state = 1;
		String districtIdsText = null;
		// The register list is limited by districtFilter when all data is selected or a district
		// is chosen; with all data and no district, there is no district limit. Otherwise the
		// user's district ids limit it.
		if (allDataButton.isSelected() || !TextUtil.isEmpty(districtFilter)) {
			if (!TextUtil.isEmpty(districtFilter)) {
				districtIdsText = districtFilter;
			}
		}
		else {
			districtIdsText = getDistrictIdsText();
		}
		
		// The first placeholder is the optional district condition; the next two are the address
		// states 1 and 4, which are excluded. Each row lists a register that has sales, with its
		// name, first-type address and city as Text1 and its type name as Text2.
		extra.title = String.format("SELECT DISTINCT a.RegisterId AS CodeId, a.Name AS Name, "
				+ "                a.Name || ', ' || adr2.Street || ' ' || adr2.StreetNumber || ', ' || clCi2.Name AS Text1, "
				+ "                crt.Name AS Text2, "
				+ "                a.Name AS OrderBy1, clCi2.Name AS OrderBy2, adr2.Street AS OrderBy3 "
				+ "  FROM reg_Register a "
				+ "  INNER JOIN sale_RegisterSale rs ON rs.RegisterId = a.RegisterId "
				+ "  INNER JOIN ("
				+ "               select ra.RegisterId, ad.AddressId "
				+ "               from reg_RegisterAddress ra "
				+ "               inner join reg_Address ad on ad.AddressId = ra.AddressId "
				+ "               where ra.TypeId = 1 %s and ad.State not in (%s, %s) "
				+ "            ) ra ON ra.RegisterId = a.RegisterId "
				+ "  LEFT OUTER JOIN reg_Address adr2 ON adr2.AddressId = ra.AddressId "
				+ "  LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = adr2.CityId "
				+ "  INNER JOIN cl_RegisterType crt ON crt.CodeId = a.TypeId",
				!TextUtil.isEmpty(districtIdsText) ? String.format("and ad.DistrictId in (%s)", districtIdsText) : "",
				state, Integer.valueOf(4));
		
		// The same two state values also exclude registers by their own state.
		extra.subtitle = String.format("a.State NOT IN (%s, %s)", state, Integer.valueOf(4));
		
		// The same columns as OrderBy1 to OrderBy3 in the query: name, city, then street.
		extra.name = "a.Name, clCi2.Name, adr2.Street";
		extra.sorter = new ClassifierFullComparator();
		
		// The current ids and label go with the request, alongside the query.
		extra.comment = registerFilter;
		extra.reference = registerText;
		
		item.owner = extra;
		
		setupRightSidebar(15, item, this);
	}
	
	/**
	 * Clears every level, because clearing the register cascades to brand and product.
	 */
	public void clearDistrictFilter() {
		districtFilter = null;
		districtText = null;
		refreshDistrictBox();
		
		clearRegisterFilter();
	}
	
	public void refreshDistrictBox() {
		districtBox.setText(getDistrictText());
		ViewStyler.applyColors(districtBox.button, false, 0, R.color.TRANSPARENT_COLOR);
	}
	
	private String getDistrictText() {
		String value = null;
		if (!TextUtil.isEmpty(districtFilter) && !TextUtil.isEmpty(districtText)) {
			value = districtText;
		}
		return value;
	}
	
	/**
	 * Lists districts from cl_District. The conditions are collected in values: unless all data is
	 * on, the list is limited to the user's district ids, and only rows with state 0 are always
	 * kept.
	 */
	private void openDistrictPicker() {
		Booking item = new Booking();
		item.kind = 3;
		item.titleRes = R.string.Right_TitleDistricts;
		item.noneText = getString(R.string.Search_DistrictAll);
		ClassifierExtra extra = new ClassifierExtra();
		extra.values = new ArrayList<String>();
		extra.title = "SELECT DISTINCT a.CodeId, a.Name "
				+ "FROM cl_District a";
		
		if (!allDataButton.isSelected()) {
			extra.values.add(String.format("a.CodeId in (%s)", getDistrictIdsText()));
		}
		extra.values.add(String.format("a.State = %s", Integer.valueOf(0)));

		
		extra.comment = districtFilter;
		extra.reference = districtText;
		
		item.owner = extra;
		
		setupRightSidebar(17, item, this);
	}
	
	public void refreshBrandBox() {
		brandBox.setText(getBrandText());
		ViewStyler.applyColors(brandBox.button, false, 0, R.color.TRANSPARENT_COLOR);
	}
	
	private String getBrandText() {
		String value = null;
		if (!TextUtil.isEmpty(brandFilter) && !TextUtil.isEmpty(brandText)) {
			value = brandText;
		}
		return value;
	}
	
	public void clearBrandFilter() {
		brandFilter = null;
		brandText = null;
		refreshBrandBox();
		
		clearProductFilter();
	}
	
	/**
	 * Lists only brands that have at least one product appearing in sales; unless all data is on,
	 * subtitle limits them to the user's brand ids.
	 */
	private void openBrandPicker() {
		Booking item = new Booking();
		item.kind = 6;
		item.titleRes = R.string.Right_TitleBrands;
		item.noneText = getString(R.string.Search_BrandAll);
		ClassifierExtra extra = new ClassifierExtra();
		extra.title = "SELECT DISTINCT a.BrandId AS CodeId, a.Name "
				+ "  FROM cpr_Brand a "
				+ "  INNER JOIN cpr_BrandProduct bp ON bp.BrandId = a.BrandId "
				+ "  INNER JOIN sale_RegisterSale rs ON rs.ProductId = bp.ProductId";
		
		if (!allDataButton.isSelected()) {
			extra.subtitle = String.format("a.BrandId in (%s)", getBrandIdsText());
		}
		extra.comment = brandFilter;
		extra.reference = brandText;
		
		item.owner = extra;
		
		setupRightSidebar(17, item, this);
	}
	
	public void refreshProductBox() {
		productBox.setText(getProductText());
		ViewStyler.applyColors(productBox.button, false, 0, R.color.TRANSPARENT_COLOR);
	}
	
	private String getProductText() {
		String value = null;
		if (!TextUtil.isEmpty(productFilter) && !TextUtil.isEmpty(productText)) {
			value = productText;
		}
		return value;
	}
	
	public void clearProductFilter() {
		productFilter = null;
		productText = null;
		refreshProductBox();
	}
	
	private void openProductPicker() {
		Booking item = new Booking();
		item.kind = 7;
		item.titleRes = R.string.Right_TitleProducts;
		item.noneText = getString(R.string.Search_ProductAll);
		ClassifierExtra extra = new ClassifierExtra();
		extra.values = new ArrayList<String>();
		// The brand join is left out only when all data is on and no brand is chosen. In every
		// other case it stays, and even without a brand condition it keeps only products linked to
		// some brand.
		extra.title = String.format(" SELECT DISTINCT a.ProductId AS CodeId, a.Name "
				+ "   FROM pr_Product a "
				+ "   INNER JOIN sale_RegisterSale rs ON rs.ProductId = a.ProductId "
				+ "   %s", 
				allDataButton.isSelected() && TextUtil.isEmpty(brandFilter)
				? "" : "INNER JOIN cpr_BrandProduct bp ON bp.ProductId = a.ProductId" 
				);

		// Both branches add the same condition, so the brand limit applies whenever brandFilter is
		// set, whether or not all data is on; the join is always present in that case.
		if (!allDataButton.isSelected() && !TextUtil.isEmpty(brandFilter)) {
			extra.values.add(String.format("bp.BrandId in (%s)", brandFilter));
		}
		else if (!TextUtil.isEmpty(brandFilter)) {
			extra.values.add(String.format("bp.BrandId in (%s)", brandFilter));
		}
		extra.comment = productFilter;
		extra.reference = productText;
		
		item.owner = extra;
		
		setupRightSidebar(17, item, this);
	}
	
	/**
	 * Does nothing if the register is not found. If the address is not found, the district filter
	 * keeps its previous value. address.month serves as the district id and address.reference as
	 * its label. The reload runs whenever the register is found.
	 */
	public void restoreFromRegister() {
		Registration register = new RegisterDao().findById(registerId);
		if (register != null) {
			registerFilter = String.format("%s", registerId);
			registerText = register.label;
			refreshRegisterBox();
			
			Document address = new AddressDao().findById(addressId);
			if (address != null) {
				districtId = address.month;
				districtFilter = String.format("%s", districtId);
				districtText = address.reference;
				refreshDistrictBox();
			}
			
			reloadData();
		}
	}
	
	/**
	 * The call bar is shown only for type 3 hosted in a CallGeneralActivity; that mode also hides
	 * the reset button and shows the menu bar separator. In every other case the call bar and the
	 * separator are hidden.
	 */
	public void updateCallBar() {
		CallGeneralActivity activity = null;
		if (controllerType == 3) {
			AppCompatActivity appCompatActivity = getAppCompatActivity();
			if (appCompatActivity instanceof CallGeneralActivity) {
				activity = (CallGeneralActivity) appCompatActivity;
			}
		}
		
		if (activity != null) {
			callBar.setup(this, R.id.btnSale);
			
			menuBar.hideSeparator(false);
			menuBar.setViewSeparator(true);
			
			callBar.canExit();
			
			resetButton.setVisibility(View.GONE);
		}
		else {
			callBar.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
		}
	}

	public void refreshCallBar() {
		updateCallBar();
	}

}
