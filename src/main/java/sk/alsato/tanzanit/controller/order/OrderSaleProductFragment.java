/*
 * Shows a table of per-product sales for one sale code and the register of the current order.
 * Views are bound and sized in onActivityCreated, and the column header is built from four labels
 * that SalesReportDao.getRecentMonths supplies once. On the first resume the product sales are
 * fetched, sorted with LabelComparator and pushed into the recycler adapter. saleItems is shared
 * by the header and the sales query, so both use the same columns. A click on the sale box's
 * action view hides the dialog.
 */
package sk.alsato.tanzanit.controller.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.sale2.SalesReportDao;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.sale.LabelComparator;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

/**
 * Fragment used to display product sales for selected sale record.
 */
public class OrderSaleProductFragment extends BaseFragment {
	private LinearLayout saleProductsLayout;
	public int saleCode;
	public Order saleSession;
	public ClassifierList saleItems;
	private ViewBox1 saleBox;
	private ViewItemTableHeader1 saleHeader;
	private RecyclerView saleProductsList;
	private ListItemList productItems;
	private ItemAdapter productAdapter;
	
	@Override
	public String getTitle() {
		return AppPrefs.getStringRes(R.string.app_name);
	}

	/**
	 * Setup views that need calculation based on screen size.
	 */
	public void setupViews() {
		// The panel is sized from the smaller screen side: for a side of 1080 px the width is 810
		// and the height is 648.
		ViewGroup.LayoutParams layoutParams1 = saleProductsLayout.getLayoutParams();
		layoutParams1.width = (int)((double)AppPrefs.smallerScreenSide * 0.75);

		ViewGroup.LayoutParams layoutParams2 = saleProductsLayout.getLayoutParams();
		layoutParams2.height = (int)((double)AppPrefs.smallerScreenSide * 0.6);

		// Column labels must be loaded before the header cells below read them.
		loadItemsIfNeeded();
		
		saleBox.applyStyle(saleBox.actionView, 11);
		saleBox.setOnClickListener(this);
		
		// product items (product name followed by one column per loaded item)
		productItems = new ListItemList();
		// The adapter holds productItems, which loadSaleProducts later clears, refills and
		// announces with notifyDataSetChanged.
		productAdapter = new ItemAdapter(productItems, getActivity());

		saleProductsList.setLayoutManager(new LinearLayoutManager(getContext()));
		saleProductsList.setAdapter(productAdapter);

		// create table header layout
		saleHeader.addResourceCell(R.string.Order_ProductName, false, 0, 0, 0);
		// Labels are placed in reverse order, index 3 first and index 0 last; a missing index
		// gives an empty header cell.
		saleHeader.addTextCell(saleItems != null && saleItems.size() > 3 ? saleItems.get(3).name : "", true, 70, 0, 0);
		saleHeader.addTextCell(saleItems != null && saleItems.size() > 2 ? saleItems.get(2).name : "", true, 80, 75, 0);
		saleHeader.addTextCell(saleItems != null && saleItems.size() > 1 ? saleItems.get(1).name : "", true, 80, 160, 0);
		saleHeader.addTextCell(saleItems != null && saleItems.size() > 0 ? saleItems.get(0).name : "", true, 80, 240, 1);
	}

	public void bindViews(View v) {
		saleProductsLayout = (LinearLayout)v.findViewById(R.id.order_sale_product_vSaleProducts);
		saleBox = (ViewBox1)v.findViewById(R.id.order_sale_product_boxSale);
		saleHeader = (ViewItemTableHeader1)v.findViewById(R.id.order_sale_product_boxSaleHeader);
		saleProductsList = (RecyclerView) v.findViewById(R.id.order_sale_product_boxSaleProducts);
	}

	/**
	 * Load items (column labels) if not already loaded
	 */
	public void loadItemsIfNeeded() {
		// A list that is already filled is reused, so the DAO is asked only when saleItems is null
		// or empty.
		if(saleItems==null || saleItems.size()<=0) {
			saleItems = new SalesReportDao().getRecentMonths();
		}
	}
	
	/**
	 * Load product sales for the selected sale and fill the list.
	 */
	private void loadSaleProducts() {
		//
		// 1. load sale items if not loaded yet
		//
		loadItemsIfNeeded();
		// The sales query needs exactly four columns; with any other count an info dialog is shown
		// and the list keeps its previous rows.
		if (saleItems == null || saleItems.size() != 4) {
			Dialogs.showInfoDialog(getContext(), 0, R.string.Sale_SaleNotExist);
			return;
		}
		//
		// 2. load sales
		//
		ArrayList<Sale> sales = new SalesReportDao().getProductMonthlySales(saleItems, saleCode, saleSession.registerLink.registerId);
		Collections.sort(sales, new LabelComparator());
		//
		// 3. fill recycler view with sales
		//
		productItems.clear();
		for(Sale sale : sales) {
			ListItem listItem = new ListItem(sale, 5056, 0);
			productItems.add(listItem);
		}
		productAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// setupViews uses the views found here, so binding has to come first.
		bindViews(getView());
		setupViews();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.fragment_order_sale_product, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Sales are loaded only on the first resume, so returning to the fragment keeps the rows
		// already shown.
		if(!initialized) {
			initialized = true;

			loadSaleProducts();
		}
	}
	
	@Override
	public boolean onItemClick(int viewId, Object tag) {
		switch(viewId) {
			case R.id.order_sale_product_boxSale:
				View v = (View)tag;
				// The tag of the clicked view holds its id as an Integer, which is compared with
				// the action view's id.
				int vid = (Integer)v.getTag();
				if (vid == saleBox.actionView.getId()) {
					FragmentNavigator.hideDialog(getAppCompatActivity());
				}
				// Any click inside the sale box is reported as handled, even when it does not hide
				// the dialog.
				return true;
			default:
				break;
		}
		return false;
	}
}
