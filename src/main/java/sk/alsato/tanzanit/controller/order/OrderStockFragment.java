package sk.alsato.tanzanit.controller.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.dao2.StockProductRepository;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

/**
 * Dialog listing the stock products that match stockId, campaignId and productState. The caller
 * must set these fields before the first onResume call, because that is when the list is loaded.
 */
public class OrderStockFragment extends BaseFragment {

    public int stockId;
    public int campaignId;
    public int productState;

    private LinearLayout contentLayout;
    private ViewBox1 stockBox;
    private ViewItemTableHeader1 stockBoxHeader;
    private RecyclerView productsList;

    private ListItemList itemList;
    private ItemAdapter adapter;

    /**
     * Returns screen header title.
     */
    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    /**
     * Find main view objects.
     */
    public void bindViews(View view) {
        contentLayout = view.findViewById(R.id.order_stock_vStockProducts);
        stockBox = view.findViewById(R.id.order_stock_boxStock);
        stockBoxHeader = view.findViewById(R.id.order_stock_boxStockHeader);
        productsList = view.findViewById(R.id.order_stock_boxStockProducts);
    }

    /**
     * Initialize views to default state.
     */
    public void setupViews() {

        // The content is a square with sides at 60% of the smaller screen side. For example, 1080
        // gives 648; the cast truncates any fraction.
        contentLayout.getLayoutParams().width = (int) (0.6 * AppPrefs.smallerScreenSide);
        contentLayout.getLayoutParams().height = (int) (0.6 * AppPrefs.smallerScreenSide);

        stockBox.setButtonType(stockBox.closeButton, 11);
        stockBox.setOnClickListener(this);

        itemList = new ListItemList();
        adapter = new ItemAdapter(itemList, getActivity());
        productsList.setLayoutManager(new LinearLayoutManager(getContext()));
        productsList.setAdapter(adapter);

        stockBoxHeader.addColumn(R.string.Order_StockName, false, 0, 0, 0);
        stockBoxHeader.addColumn(R.string.Order_ProductQuantity, true, 100, 0, 0);
        stockBoxHeader.addColumn(R.string.Order_ProductExpiration, true, 90, 100, 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before setupViews, which dereferences all of them.
        bindViews(getView());
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_stock, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Items load only once per fragment instance. Later onResume calls keep the existing list.
        if (!initialized) {
            initialized = true;
            loadItems();
        }
    }

    @Override
    public boolean onItemClick(int id, final Object object) {
        if (id == R.id.order_stock_boxStock) {
            // The clicked view must carry an Integer tag, or the unboxing cast throws.
            int tag = ((int) ((View) object).getTag());
            if (tag == stockBox.closeButton.getId()) {
                FragmentNavigator.hideDialog(getAppCompatActivity());
            }
            // Every click on the stock box is consumed, even when it is not the close button.
            return true;
        }
        return false;
    }

    /**
     * Load stock products and show them in the list.
     */
    private void loadItems() {

        final StockProductRepository repository = new StockProductRepository();
        final ArrayList<Stock> stocks = repository.findByStockAndRegister(stockId, campaignId, productState);

        // The list is cleared first so that a reload replaces rows instead of appending to them.
        // adapter.notifyDataSetChanged() is called only after the list is fully rebuilt.
        itemList.clear();
        for (Stock stock : stocks) {
            itemList.add(new ListItem(stock, 5041, stock.code));
        }
        adapter.notifyDataSetChanged();
    }
}
