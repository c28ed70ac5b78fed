/*
 * Lets the user pick a distributor for an order in a dialog that lists stock rows for the order's
 * products next to the available distributors. On the first resume, loadData runs
 * LoadProductsTask, which queries the available distributors into orderProducts off the UI thread.
 * onPostExecute then calls showProducts, which builds one header cell and one confirm button per
 * distributor and fills the list with stock rows sorted by SymbolComparator. Pressing a confirm
 * button passes the chosen entry to callback.selectDistributor and closes the dialog. The caller
 * must set callback and distributorOrder first, because both the task and showProducts read them.
 */
package sk.alsato.tanzanit.controller.order;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.dao2.DistributorCodeDao;
import sk.alsato.tanzanit.dao2.StockProductRepository;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.records.ContractList2;
import sk.alsato.tanzanit.records.Reminder2;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.records.StockList;
import sk.alsato.tanzanit.records.SymbolComparator;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

public class DistributorProductFragment extends BaseFragment {
    /**
     * Receives the chosen distributor. Its controller's registerId also feeds the background
     * query.
     */
    public OrderProductsFragment callback;
    public Order distributorOrder;

    private LinearLayout layoutDistributorProducts;
    private ViewBox1 boxDistributor;
    private LinearLayout layoutButtons;
    private ViewItemTableHeader1 headerDistributor;
    private RecyclerView recyclerDistributorProducts;
    /**
     * Written by LoadProductsTask on a background thread and read on the UI thread in
     * showProducts. Confirm-button tags are indexes into this list.
     */
    public ContractList2 orderProducts;
    public StockList sortedProducts;
    /**
     * Created lazily in loadData and set back to null after dismissal, so each load gets a fresh
     * dialog.
     */
    private Dialog progressDialog;

    private ListItemList productList;
    private ItemAdapter adapter;

    /**
     * The tag holds the index set in showProducts; the third button carries 2 and so selects
     * orderProducts.get(2).
     */
    private void onProductButtonClick(View v) {
        int codeNumber = (int) v.getTag();
        callback.selectDistributor(orderProducts.get(codeNumber));
        FragmentNavigator.hideDialog(getAppCompatActivity());
    }

    private void showProducts( ) {
        if (orderProducts.size() > 0) {
            boxDistributor.bodyView.setBackgroundColor(AppPrefs.getColor(R.color.VIEWBOX_COLOR_BKG));
            List<String> listProducts = new ArrayList<>();
            List<String> listGrowth = new ArrayList<>();
            for (int i = 0; i < orderProducts.size(); i++){
                // Names are added in order, so A, B, C become header columns A, B, C.
                listProducts.add(orderProducts.getOrNull(i).distributorName);
            }
            headerDistributor.addResourceCell(R.string.Order_ProductName, false, 0, 0, 0);
            // Each of the five name cells takes the distributor at its index, or a blank. With two
            // distributors the last three cells stay empty, and distributors past the fifth get no
            // header cell. The numeric arguments step by 70 from one cell to the next.
            TextView view1 = headerDistributor.addTextCell(listProducts.size() > 0 ? listProducts.get(0) : "", true, 70, 0, 0);
            view1.setGravity(1);
            view1.setLines(1);
            // Capping the max width at the min width, together with one line and END ellipsizing,
            // cuts a long name to the cell width and ends it with an ellipsis.
            view1.setMaxWidth(view1.getMinWidth());
            view1.setEllipsize(TextUtils.TruncateAt.END);
            TextView view2 = headerDistributor.addTextCell(listProducts.size() > 1 ? listProducts.get(1) : "", true, 70, 70, 0);
            view2.setGravity(1);
            view2.setLines(1);
            view2.setMaxWidth(view2.getMinWidth());
            view2.setEllipsize(TextUtils.TruncateAt.END);
            TextView view3 = headerDistributor.addTextCell(listProducts.size() > 2 ? listProducts.get(2) : "", true, 70, 140, 0);
            view3.setGravity(1);
            view3.setLines(1);
            view3.setMaxWidth(view3.getMinWidth());
            view3.setEllipsize(TextUtils.TruncateAt.END);
            TextView view4 = headerDistributor.addTextCell(listProducts.size() > 3 ? listProducts.get(3) : "", true, 70, 210, 0);
            view4.setGravity(1);
            view4.setLines(1);
            view4.setMaxWidth(view4.getMinWidth());
            view4.setEllipsize(TextUtils.TruncateAt.END);
            TextView view5 = headerDistributor.addTextCell(listProducts.size() > 4 ? listProducts.get(4) : "", true, 70, 280, 0);
            view5.setGravity(1);
            view5.setLines(1);
            view5.setMaxWidth(view5.getMinWidth());
            view5.setEllipsize(TextUtils.TruncateAt.END);

            // Old buttons are removed so that a repeated call does not add a second set.
            layoutButtons.removeAllViews();
            LinearLayout.LayoutParams lpButtons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One shared params object gives every button a width of 70 dp converted to pixels,
            // the same 70 the header cells step by.
            lpButtons.width = ViewUtils.dpToPx(70, getContext());
            for (int i=0; i<orderProducts.size(); i++){
                ImageButton btn = new ImageButton(getContext());
                btn.setMinimumHeight(0);
                btn.setBackground(null);
                btn.setPadding(5,5,5,10);
                btn.setImageResource(R.drawable.btn_confirm1_selector);
                // onProductButtonClick reads this index back to find the pressed distributor.
                btn.setTag(i);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DistributorProductFragment.this.onProductButtonClick(view);
                    }
                });
                layoutButtons.addView(btn, lpButtons);
            }

            StockProductRepository stockProductRepository = new StockProductRepository();
            // Requires distributorOrder.balances and distributorOrder.distributorCode to be set.
            sortedProducts = stockProductRepository.getProductOverview(distributorOrder.balances.getProductIds(), orderProducts, distributorOrder.distributorCode.stockId);
            // Overwrites each matching stock row's change with the ordered quantity plus bonus; 10
            // + 2 gives 12. Balances whose product has no stock row are skipped, and stock rows
            // with no balance keep what the repository returned.
            for (OrderBalance item : distributorOrder.balances) {
                Stock product = sortedProducts.findByCodeAndType(0, item.productId);
                if (product != null) {
                    product.change = item.quantity + item.bonusQuantity;
                }
            }
            // Sorting happens before the rows are built, so the list appears in comparator order.
            Collections.sort(sortedProducts, new SymbolComparator());
            productList.clear();
            for (Stock item : sortedProducts){
                ListItem listItem = new ListItem(item, 5078, 0);
                productList.add(listItem);
            }
            adapter.notifyDataSetChanged();
        } else {
            // With no distributors only an info dialog appears, and the header, buttons and list
            // are left as they were.
            Dialogs.showInfoDialog(getContext(), 0, R.string.OrderProducts_DistributorNotExist);
        }
    }

    private void loadData() {
        // An existing dialog is reused; a new one is created only after the previous one was
        // dismissed and cleared.
        if (progressDialog == null) {
            progressDialog = ProgressDialogs.create(getAppCompatActivity(), AppPrefs.language);
        }
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        new LoadProductsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    public void setupViews() {
        ViewGroup.LayoutParams lpDialog = layoutDistributorProducts.getLayoutParams();
        // The dialog is 90% wide and 85% tall measured against the shorter screen side; 1000 px
        // gives 900 by 850.
        lpDialog.width = (int) (0.9 * AppPrefs.smallerScreenSide);
        lpDialog = layoutDistributorProducts.getLayoutParams();
        lpDialog.height = (int) (0.85 * AppPrefs.smallerScreenSide);
        boxDistributor.setButtonStyle(boxDistributor.button, 11);
        // Box clicks, including its close button, arrive in onItemClick.
        boxDistributor.setOnClickListener(this);
        productList = new ListItemList();
        adapter = new ItemAdapter(productList, getActivity());
        recyclerDistributorProducts.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerDistributorProducts.setAdapter(adapter);
    }

    public void bindViews(View v) {
        layoutDistributorProducts = v.findViewById(R.id.order_distributor_product_vDistributorProducts);
        boxDistributor = v.findViewById(R.id.order_distributor_product_boxDistributor);
        headerDistributor = v.findViewById(R.id.order_distributor_product_boxDistributorHeader);
        recyclerDistributorProducts = v.findViewById(R.id.order_distributor_product_boxDistributorProducts);
        layoutButtons = v.findViewById(R.id.order_distributor_product_title_buttons);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        return inflater.inflate(R.layout.fragment_order_distributor_product, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data loads only on the first resume, so coming back to the dialog does not rerun the
        // query.
        if (!initialized) {
            initialized = true;
            loadData();
        }
    }

    @Override
    public boolean onItemClick(int clickCode, Object sender) {
        switch (clickCode) {
            // Any click reported by the box is consumed, but the dialog closes only when the
            // sender's tag equals the box button's id.
            case R.id.order_distributor_product_boxDistributor:
                View btn = (View) sender;
                int senderId = (int) btn.getTag();
                if (senderId == boxDistributor.button.getId()) {
                    FragmentNavigator.hideDialog(getAppCompatActivity());
                }
                return true;
        }
        return false;
    }

    /**
     * As an inner class it works on the fragment's fields directly: doInBackground sets
     * orderProducts, and onPostExecute clears progressDialog and then calls showProducts.
     */
    private class LoadProductsTask extends AsyncTask<Integer, Void, Integer> {

        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... reqCodes) {
            // Runs off the UI thread. The query parameters are packed into Reminder2 fields as
            // they stand: the register whose distributor codes are listed, selected id, interval,
            // due date and user id. The result
            // is stored in orderProducts for showProducts.
            Reminder2 reminder = new Reminder2();
            reminder.kind = distributorOrder.distributorCode.registerId;
            reminder.repeat = callback.controller.registerId;
            reminder.interval = distributorOrder.getFirstItemId();
            reminder.dueDate = distributorOrder.dueDate;
            reminder.status = AppPrefs.userId;
            DistributorCodeDao distributorCodeDao = new DistributorCodeDao();
            orderProducts = distributorCodeDao.findAvailable(reminder);
            // The result is fixed at 0 and onPostExecute does not use it.
            return 0;
        }

        // This is called from background thread but runs in UI
        protected void onProgressUpdate(Void... items) {

        }

        // This runs in UI when background thread finishes
        protected void onPostExecute(Integer result) {
            // The progress dialog is dismissed before the rows are built. Nulling it makes the
            // next loadData create a new one.
            if (progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            showProducts();
        }
    }
}
