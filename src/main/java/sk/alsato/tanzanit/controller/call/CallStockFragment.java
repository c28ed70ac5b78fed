/*
 * Shows the current call's invoice items as a two-column grid, lets the user add products through
 * a right sidebar picker, and deletes items after a yes/no dialog. onActivityCreated binds the
 * views and builds an empty adapter. onResume then takes the call from the call controller, and
 * reloadItems fills both items and rowList from it. Adding or deleting an item changes items first
 * and rowList next, then refreshes the adapter and calls callBar.markEditCall(). Picked products
 * come back through onPayloadAdded. Dialog answers and the add button's id are handled in
 * onItemClick.
 */
package sk.alsato.tanzanit.controller.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collections;
import java.util.Iterator;

import d.a.a.util.KeyboardUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.store.ProductDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.InvoiceItem;
import sk.alsato.tanzanit.model2.InvoiceItemComparator;
import sk.alsato.tanzanit.model2.InvoiceItemList;
import sk.alsato.tanzanit.f.base.BaseList;
import sk.alsato.tanzanit.f.records.Medication;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.f.records.PersonList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

public class CallStockFragment extends BaseFragment implements RightFragmentListener {

    private RecyclerView recyclerView;
    private Button addButton;
    private ItemAdapter recyclerAdapter;
    private ViewMenuBar menuBar;
    private ViewCallBar callBar;

    /**
     * Rows given to the adapter, one per entry in items, each built with type 5017; the adapter
     * holds this same list object.
     */
    private ListItemList rowList;
    /**
     * Call whose notes are listed; it stays null until onResume finds a call controller.
     */
    private Call stockSource;
    /**
     * After reloadItems this is the same list object as stockSource.notes, so changes here change
     * the call.
     */
    private InvoiceItemList items;
    /**
     * The controller's extraItems, kept so that a delete here also removes the matching extra
     * item.
     */
    private InvoiceItemList otherItems;
    /**
     * Value passed to confirmDelete, used as the lookup key when the dialog answers; 0 means no
     * delete is pending.
     */
    private int pendingDeletePos;

    /**
     * Gives the picker a PersonList holding only the lineId of each current item, passed as the
     * booking's category.
     */
    private void addProduct() {
        final PersonList invoiceItems = new PersonList();
        for (final InvoiceItem item : items) {
            final Person product = new Person();
            product.id = item.lineId;
            invoiceItems.add(product);
        }

        final ProductDao dao =  new ProductDao();

        final Medication medication = new Medication();
        medication.userId = AppPrefs.userId;
        medication.count = 1;
        final Booking book = new Booking();
        book.kind = 1;
        book.titleRes = R.string.Right_TitleProducts;
        book.selectable = true;
        book.category = invoiceItems;


        // Chooses picker type 26 when dao.hasProducts reports products for this user's medication
        // query (count 1), otherwise type 6.
        final int rightType = dao.hasProducts(medication) ? 26 : 6;
        openProductPicker(rightType, book);
    }

    /**
     * Does nothing when there is no controller or it is not ready. Hides the keyboard first, then
     * opens the sidebar with this fragment as the listener.
     */
    private void openProductPicker(final int rightType, final Booking book) {
        CallGeneralActivity activity = callBar.getCallGeneralController();
        if ((activity == null) || !activity.isReady()) return;
        KeyboardUtil.hideKeyboardFragment(this);
        setupRightSidebar(rightType, book, this);
    }

    /**
     * Copies Person fields onto a new item: productId to lineId, name to currency, extension to
     * description and fileDataId to vatCode. Needs reloadItems to have run with a call, because
     * items and stockSource are null before that.
     */
    public void addItem(final Person product) {
        final InvoiceItem item = new InvoiceItem();
        item.callId = stockSource.id;
        item.lineId = product.productId;
        item.currency = product.name;
        item.description = product.extension;
        item.vatCode = product.fileDataId;

        items.add(item);
        rowList.add(new ListItem(item, 5017, item.lineId, isEditable()));
        recyclerAdapter.notifyDataSetChanged();
        // After the full refresh, scrolls to the row just appended, which is the last one.
        recyclerView.scrollToPosition(rowList.size() - 1);
    }

    public boolean isCallActive() {
        return callBar.canExit();
    }

    /**
     * Rows are editable only while callBar.canExit() is true and module 5 is not read-only.
     */
    public boolean isEditable() {
        return isCallActive() && !AppPrefs.isModuleReadOnly(5);
    }

    /**
     * Only stores the key and shows the dialog; the removal happens in onItemClick under id 1011.
     */
    public void confirmDelete(final int position) {
        KeyboardUtil.hideKeyboardFragment(this);
        pendingDeletePos = position;
        Dialogs.showYesNoSimpleDialog(getContext(), 0,
                R.string.CallStock_DeleteConfirm, 1011, this);
    }

    /**
     * Needs bindViews to have run first, because it uses menuBar, callBar, recyclerView and
     * addButton.
     */
    public void setupRecycler() {
        menuBar.setActivity(getAppCompatActivity());
        callBar.setup(this, 0);
        callBar.setStockMoreIcon();

        final StaggeredGridLayoutManager sg = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // Value 2 is StaggeredGridLayoutManager's GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS.
        sg.setGapStrategy(2);
        recyclerView.setLayoutManager(sg);
        recyclerView.setHasFixedSize(true);

        // Starts empty; reloadItems fills it later.
        rowList = new ListItemList();
        recyclerAdapter = new ItemAdapter(rowList, getAppCompatActivity());
        recyclerView.setAdapter(recyclerAdapter);

        addButton.setOnClickListener(this);

        recyclerAdapter.setOnItemClickListener((item, position, action, data) -> {
            switch (action) {
                // Delete request from a row: its type field becomes the pending delete key.
                case 95002:
                    confirmDelete(item.type);
                    break;
                // 95004 is also the action CallSurvey3Holder reports on every text change.
                case 95004:
                    callBar.markEditCall();
                    break;
            }
        });
    }

    public void bindViews(View view) {
        menuBar = view.findViewById(R.id.call_stock_vMenuBar);
        callBar = view.findViewById(R.id.call_stock_vCallBar);
        addButton = view.findViewById(R.id.call_stock_btnAdd);
        recyclerView = view.findViewById(R.id.call_stock_tvData);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
        }
        // Loads only once. If no controller exists yet, stockSource stays null, reloadItems only
        // refreshes the adapter, and the next resume tries again.
        if (stockSource == null) {
            final CallGeneralActivity controller = callBar.getCallGeneralController();
            if (controller != null) stockSource = controller.call;
            reloadItems();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_call_stock, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        bindViews(getView());
        setupRecycler();
    }

    @Override
    public void onPayloadRemoved(final RightFragment fragment, final Payload payload) {

    }

    @Override
    public void onPayloadAdded(final RightFragment fragment, final Payload payload) {
        if (payload != null) {
            // Type 1 carries picked products, either as a list of rows wrapping Person objects or
            // as a single Person.
            if (payload.type == 1) {
                if (payload.value instanceof BaseList) {
                    final Iterator iterator = ((ListItemList) payload.value).iterator();
                    while (iterator.hasNext()) {
                        addItem((Person) ((ListItem) iterator.next()).item);
                    }
                }
                else addItem((Person) payload.value);
            }
            // Runs for any non-null payload, including types other than 1.
            callBar.markEditCall();
        }
    }


    @Override
    public boolean onItemClick(final int id, final Object data) {
        switch (id) {
            // Answer to the delete dialog opened by confirmDelete.
            case 1011:
                if (pendingDeletePos != 0) {
                    // The item is looked up by the call's id and the pending key. Removing it from
                    // items also removes it from stockSource.notes, since both are one list.
                    int position = items.findIndex(stockSource.id, pendingDeletePos);
                    if (position >= 0) {
                        items.remove(position);
                        // also remove it from the controller's extra items
                        if (otherItems != null &&
                                otherItems.size() > 0) {
                            // The extra item is removed by key, using the callId of the first
                            // extra item.
                            otherItems.removeByKey(otherItems.getAt(0).callId, pendingDeletePos);
                        }

                        // When no row matches the key, every row is rebuilt from items so the grid
                        // still matches the list.
                        position = rowList.indexOfItem(pendingDeletePos, 5017);
                        if (position >= 0) rowList.remove(position);
                        else {
                            rowList.clear();
                            final boolean canEdit = isEditable();
                            for (final InvoiceItem iter : items) {
                                rowList.add(new ListItem(iter, 5017,
                                        iter.lineId, canEdit));
                            }
                        }
                        recyclerAdapter.notifyDataSetChanged();
                    }
                    // The key is cleared and markEditCall runs even when no item matched.
                    pendingDeletePos = 0;
                    callBar.markEditCall();
                }
                break;
            case R.id.call_stock_btnAdd:
                addProduct();
                break;
            default:
        }

        // Returns true for every id, including ids not handled above.
        return true;
    }

    /**
     * Sorts the source's notes in place, and items then refers to that same list, so adds and
     * removes here change the call's list. Extra items are appended after the sort as copies
     * carrying this call's orderId.
     */
    public void reloadItems() {
        // With no call, only the adapter refresh below runs.
        if (stockSource != null) {
            // The sort runs before the extras are appended, so the copies sit after the sorted
            // notes and are not sorted among them.
            Collections.sort(stockSource.notes, new InvoiceItemComparator(true));
            items = stockSource.notes;

            final CallGeneralActivity controller = callBar.getCallGeneralController();
            // Extras are appended only when controller.hasItems() is true and extraItems is not
            // empty.
            if (controller != null && controller.hasItems()) {
                if (controller.extraItems != null && controller.extraItems.size() > 0) {
                    otherItems = controller.extraItems;
                    for (final InvoiceItem item : otherItems) {
                        final InvoiceItem copyItem = new InvoiceItem();
                        copyItem.callId = stockSource.id;
                        copyItem.lineId = item.lineId;
                        copyItem.currency = item.currency;
                        copyItem.description = item.description;
                        copyItem.vatCode = item.vatCode;
                        // The extra item's amount is stored in the copy's vatRate field.
                        copyItem.vatRate = item.amount;
                        items.add(copyItem);
                    }
                }
            }

            // Rebuilds the rows and reads isEditable once for all of them. For example, 3 notes
            // plus 2 extras give 5 items and 5 rows.
            rowList.clear();
            final boolean canEdit = isEditable();
            for (final InvoiceItem iter : items) {
                rowList.add(new ListItem(iter, 5017, iter.lineId, canEdit));
            }
        }
        recyclerAdapter.notifyDataSetChanged();
    }
}
