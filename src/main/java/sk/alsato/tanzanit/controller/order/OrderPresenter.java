/*
 * Drives the screen that splits one order across rides. A RecyclerView shows a header row, a
 * footer row and one row per order balance that any ride uses, and the cell holders report field
 * and button actions back through numeric codes handled in setupListeners. Edit fields are told
 * apart by integer tags: onFieldFocus, validateFieldEntry and applyFieldValue route each tag range
 * to ride count, percentage, primary amount or secondary amount handling, which changes the shared
 * order and rides objects and then rebuilds the rows. On a final, unlocked order, date changes and
 * ride deletions are saved through SyncService as saveOrder requests, and their result listeners
 * roll the local change back on failure. onActivityCreated must bind the views and create the
 * adapter before onResume calls loadOrder.
 */
package sk.alsato.tanzanit.controller.order;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.UUID;

import d.a.a.b.CallResult;
import d.a.a.b.ResultListener;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.campaign.CampaignDao;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.NumberUtils;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.f.base.BaseList;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.activity.Activity2;
import sk.alsato.tanzanit.model7.Event;
import sk.alsato.tanzanit.f.order.AllocationList;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.f.order.RideList;
import sk.alsato.tanzanit.f.records.Medication;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.f.records.PersonList;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewEditText;

/**
 * RightFragmentListener is how the right sidebar hands back picked dates and products through
 * onPayloadAdded. onItemClick receives the button ids and also the popup and dialog request codes
 * used in this class.
 */
public class OrderPresenter extends BaseFragment implements RightFragmentListener {

    /**
     * Key that loadOrder and both save listeners use to look the order up in
     * orderFragment.orderItems. createRides also stamps it on every new ride.
     */
    int orderId;
    public OrderProductsFragment productsFragment;
    public OrderFragment orderFragment;
    /**
     * Shared by every handler. A successful save replaces it with the instance orderFragment holds
     * after reloadItem, so a reference kept to the old object stops being updated.
     */
    public Order order;
    /**
     * Points at order.rides once loaded. createRides clears and refills this list in place, so the
     * alias stays valid.
     */
    public RideList rides;
    /**
     * Set when the ride count field (tag 1101) gains focus. validateFieldEntry rebuilds rides only
     * while it is set. Otherwise applyFieldValue writes the current ride count back into the field
     * and clears it.
     */
    boolean countChanged;
    int activeEditCount;
    /**
     * Lets a show that is still queued be cancelled: hideProgress clears it, and the runnable
     * posted by showProgress opens the dialog only while it is still true.
     */
    private boolean progressRequested = false;
    /**
     * Its tag minus 1200 gives the ride index. It is kept from onDeleteButtonClick through the
     * confirmation dialog until the delete service result clears it.
     */
    private ImageButton selectedDeleteButton;
    /**
     * Its tag minus 1110 gives the ride index, so tag 1112 is ride 2. It is kept across the
     * confirmation dialog, the date sidebar and the save result.
     */
    private Button selectedDateButton;

    /**
     * Row model rebuilt by rebuildListItems. findRowIndex and removeRow search it, while the
     * adapter shows listItems, which is filled from it in the same order.
     */
    BaseList items;
    private ListItemList listItems;
    private ItemAdapter adapter;
    /**
     * The ride's start time from before changeOrderDate. It is put back if validation fails or if
     * the date save result reports an error.
     */
    private Date previousOrderDate;
    /**
     * Each service listener acts only on the result whose request id matches the id stored here
     * when the request was sent.
     */
    private UUID latestChangeRequestId;
    private UUID dateRequestId;
    private UUID deleteRequestId;
    /**
     * order.stateFlag from before a final-order ride delete, which may set the flag to 0. The
     * delete listener restores it on failure.
     */
    private int savedValue;
    private BaseList selectedItems;
    private SyncService latestChangeService;
    private SyncService dateChangeService;
    private SyncService deleteOrderService;
    /**
     * One dialog shared by showProgress, hideProgress and the two save requests. Each save
     * listener dismisses it first, whatever the result.
     */
    private Dialog progressDialog;

    private ViewMenuBar menuBar;
    private ViewCallBar callBar;
    private Button saleButton;
    private Button saveButton;
    private Button deleteButton;
    private View separatorView;
    private Button actionButton;
    private RecyclerView recyclerView;
    private EditText focusField;

    /**
     * Built lazily and only once. The listener stays attached, so every later date change reuses
     * it, and only dateRequestId tells the current request apart.
     */
    private void initDateChangeService() {
        if (dateChangeService == null) {
            dateChangeService = new SyncService();
            dateChangeService.setResultListener(new ResultListener() {
                @Override
                public void onResult(String apiName, UUID requestId, CallResult result) {
                    // This runs before the api and request checks, so any result arriving on this
                    // service closes the dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // On success the order and its rides are reloaded from orderFragment, so the
                    // rows show the copy the server returned.
                    if (apiName.equalsIgnoreCase("saveOrder") && (dateRequestId == requestId)) {
                        if (result.code == 0) {
                            if (result.data != null) {
                                Order result_order = (Order) result.data;
                                if (result_order != null) {
                                    result_order.saved = true;
                                    result_order.load();
                                    orderFragment.reloadItem(orderId);
                                    productsFragment.updateAfterChange();
                                    // order and rides are re-pointed at the reloaded instance
                                    // before refreshAll rebuilds the rows, because refreshAll
                                    // reads order and rides.
                                    order = orderFragment.orderItems.findById(orderId);
                                    if (order != null) {
                                        rides = order.rides;
                                        refreshAll();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            Dialogs.showInfoDialog(getContext(), 0, R.string.OrderRide_ChangeDataSuccessful);
                        } else {
                            // Failure path: the date button's tag gives the ride index, and that
                            // ride gets back the start time saved in changeOrderDate before the
                            // request was sent.
                            int index = (int) selectedDateButton.getTag() - 1110;
                            if (index >= 0) {
                                Ride ride = rides.get(index);
                                if (ride != null) {
                                    ride.startTime = previousOrderDate;
                                }
                            }
                            // Code -5009 shows a fixed notice that the order row changed. Any
                            // other code shows the generic failure text, followed by the server's
                            // error message after a blank line when one is present.
                            if (result.code != -5009) {
                                String message = getString(R.string.OrderRide_ChangeDataFailed);
                                if (!TextUtil.isEmpty(result.errorMessage)) {
                                    message = String.format("%s\n\n%s", message, result.errorMessage);
                                }
                                Dialogs.showMessageDialog(getContext(), null, message);
                            } else {
                                Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SaveRowChanged);
                            }
                        }
                    }
                    // Cleared whatever the outcome, even for results that failed the api or
                    // request id check.
                    selectedDateButton = null;
                }
            });
        }
    }

    /**
     * Same lazy, build-once pattern as initDateChangeService, but matched on deleteRequestId and
     * tied to selectedDeleteButton.
     */
    private void initDeleteService() {
        if (deleteOrderService == null) {
            deleteOrderService = new SyncService();
            deleteOrderService.setResultListener(new ResultListener() {
                @Override
                public void onResult(String apiName, UUID requestId, CallResult result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (apiName.equalsIgnoreCase("saveOrder") && (deleteRequestId == requestId)) {
                        if (result.code == 0) {
                            if (result.data != null) {
                                Order result_order = (Order) result.data;
                                if (result_order != null) {
                                    result_order.saved = true;
                                    result_order.load();
                                    orderFragment.reloadItem(orderId);
                                    productsFragment.updateAfterChange();
                                    order = orderFragment.orderItems.findById(orderId);
                                    if (order != null) {
                                        rides = order.rides;
                                        refreshAll();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            Dialogs.showInfoDialog(getContext(), 0, R.string.OrderRide_DeleteSuccessful);
                        } else {
                            // Undoes deleteRide: the ride's status goes back to 0, the totals are
                            // recalculated, and stateFlag gets the value saved before deleteRide
                            // may have set it to 0.
                            int index = (int) selectedDeleteButton.getTag() - 1200;
                            if (index >= 0) {
                                Ride ride = rides.getRideAt(index);
                                if (ride != null) {
                                    ride.status = 0;
                                }
                                order.recalculateTotals();
                                order.stateFlag = savedValue;
                            }
                            if (result.code != -5009) {
                                String message = getString(R.string.OrderRide_DeleteFailed);
                                if (!TextUtil.isEmpty(result.errorMessage)) {
                                    message = String.format("%s\n\n%s", message, result.errorMessage);
                                }
                                Dialogs.showMessageDialog(getContext(), null, message);
                            } else {
                                Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SaveRowChanged);
                            }
                        }
                    }
                    selectedDeleteButton = null;
                }
            });
        }
    }

    /**
     * Built once. Unlike the save listeners, this one neither touches the progress dialog nor
     * clears any selected button.
     */
    private void initLatestChangeService() {
        if (latestChangeService == null) {
            latestChangeService = new SyncService();
            latestChangeService.setResultListener(new ResultListener() {
                @Override
                public void onResult(String apiName, UUID requestId, CallResult result) {
                    // The check runs only for the request id from checkLatestChange. A positive
                    // difference between the server event date and the order's serverTime shows a
                    // notice that the order was changed elsewhere. Nothing is reverted.
                    if (apiName.equals("getLatestChange") && requestId.equals(latestChangeRequestId)) {
                        if (result.code == 0) {
                            if (result.data != null) {
                                Event event = (Event) result.data;
                                if ((event.date != null) && !TextUtil.isEmpty(order.serverTime)) {
                                    long d = DateUtils.compareTimes(event.date, TextUtil.parseMsDateAlt(order.serverTime));
                                    if (d > 0) {
                                        Dialogs.showInfoDialog(getContext(), 0, R.string.OrdRides_OrderRowChanged);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posting the notify to the RecyclerView runs it on a later pass of the UI message queue. It
     * covers every row from 0 to the adapter's current item count.
     */
    private void refreshListItems() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        });
    }

    /**
     * doInBackground does no work and returns 0. The task only defers rebuildListItems to
     * onPostExecute on the UI thread, after reloadData has requested the progress dialog.
     */
    private class LoadItemsTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return 0;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Rows are rebuilt before the adapter is notified so it counts the new listItems.
            // hideProgress here pairs with showProgress in reloadData.
            rebuildListItems();
            hideProgress();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Posts to the main looper, so callers on any thread can request the dialog. The checks inside
     * the runnable stop a second dialog when several shows are queued, and skip showing when
     * hideProgress ran first.
     */
    private void showProgress() {
        progressRequested = true;
        if (progressDialog == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null && progressRequested) {
                        progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
                    }
                }
            });
        }
    }

    /**
     * Clears the request flag at once, so a show still queued is skipped. A dismiss is posted only
     * when a dialog already exists.
     */
    private void hideProgress() {
        progressRequested = false;
        if (progressDialog != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }

    private void onActionButtonClick() {
        KeyboardUtil.hideKeyboardFragment(this);
        showActionsPopup();
    }

    /**
     * Whole-order delete and save live in orderFragment. This page only closes the keyboard and
     * the sidebar first.
     */
    private void confirmDelete() {
        KeyboardUtil.hideKeyboardFragment(this);
        FragmentNavigator.hideSidebar(getAppCompatActivity());
        orderFragment.confirmDelete();
    }

    private void saveOrder() {
        KeyboardUtil.hideKeyboardFragment(this);
        FragmentNavigator.hideSidebar(getAppCompatActivity());
        orderFragment.saveOrderAction();
    }

    /**
     * Always returns true, so both callers go on. Every call marks the order changed and refreshes
     * the buttons, even when the field is the ride count.
     */
    private boolean onFieldFocus(EditText editText, Object holder) {
        if (((Integer) editText.getTag()) == 1101) {
            countChanged = true;
        } else {
            ViewEditText txField = (ViewEditText) editText;
            if (isQuantityField(txField)) {
                // activeEditCount counts open percentage edits. While it is above zero, primary
                // and secondary amount fields ignore focus and input. applyFieldValue decrements
                // it on every exit from a quantity field. The focus report (95029) and the exit
                // report (95028) both pass here for one edit, so it is set, not counted up.
                activeEditCount = 1;
                RideCellHolder rideHolder = (RideCellHolder) holder;
                // While a percentage is being edited, the row's colours show whether
                // rides.isComplete() holds for the current percentages.
                if (rides.isComplete()) {
                    rideHolder.showNormalColors();
                } else {
                    rideHolder.showErrorColors();
                }
                // Removes the '%' suffix written by validatePercent, so the user edits a bare
                // number.
                stripPercent(txField);
                ViewStyler.applyColors(editText, true, R.color.TEXTFIELD_COLOR, R.color.TEXTFIELD_COLOR_BKG2);
            } else if (isPrimaryField(txField)) {
                if (activeEditCount == 0) {
                    OrderRideCellHolder rideHolder;
                    // checkLatestChange queries the server at most once per order through
                    // latestChecked, so focusing many cells sends only the first request.
                    checkLatestChange();
                    rideHolder = (OrderRideCellHolder) holder;
                    onFieldInvalid(txField);
                    productsFragment.pendingCampaignId = rideHolder.product.productId;
                }
            } else if (isSecondaryField(txField)) {
                if (activeEditCount == 0) {
                    checkLatestChange();
                    OrderRideCellHolder rideHolder = (OrderRideCellHolder) holder;
                    onFieldInvalid(txField);
                }
            }
        }
        updateButtons();
        order.changed = true;
        return true;
    }

    /**
     * Commits an edited value after validateFieldEntry returns true, or right after onFieldFocus
     * on the 95028 action. The tag range picks ride count, percentage, primary amount or secondary
     * amount handling.
     */
    private void applyFieldValue(EditText editText, Object holder) {
        int tag = (int) editText.getTag();
        if (tag == 1101) {
            if (!validateCountField((ViewEditText) editText)) {
                return;
            }
            // countChanged is still set here only when validateFieldEntry did not rebuild the
            // rides, as on the 95028 path. The typed text is then replaced by the current ride
            // count, or left empty when there are no rides.
            if (countChanged) {
                String si = "";
                if (rides.size() > 0) {
                    si = String.format("%s", rides.size());
                }
                editText.setText(si);
                countChanged = false;
            }
        } else {
            ViewEditText txField = (ViewEditText) editText;
            if (isQuantityField(txField)) {
                RideCellHolder rideHolder = (RideCellHolder) holder;
                if (!validatePercent(txField)) {
                    activeEditCount--;
                    return;
                }
                // When the percentages are complete, the balances are spread over the rides again
                // by the new percentages, and the rows are rebuilt and redrawn. Otherwise the row
                // keeps its error colours.
                boolean ride_changed = updateQuantityField(txField);
                if (ride_changed) {
                    applyBalances();
                    refreshAll();
                    refreshListItems();
                } else {
                    rideHolder.showErrorColors();
                }
                activeEditCount--;
            } else if (isPrimaryField(txField)) {
                if (activeEditCount == 0) {
                    OrderRideCellHolder rideHolder = (OrderRideCellHolder) holder;
                    if (!parseCountField(txField)) {
                        return;
                    }
                    int balance_id = rideHolder.product.productId;
                    // Periods are turned into commas before parsing, so "4.5" and "4,5" are read
                    // alike. The cast to int then drops any fraction.
                    int primary_amount = (int) NumberUtils.parseNumber(editText.getText().toString().replace(".", ","), 0);
                    // Primary fields carry tags 1200-1206, so tag 1203 edits the ride at index 3.
                    int item_index = (int) editText.getTag() - 1200;
                    Ride ride = rides.getRideAt(item_index);
                    boolean ride_changed = ride.setPrimary(primary_amount, balance_id);
                    // A balance counts as matched when its primary amounts summed over all rides
                    // equal the balance's own quantity.
                    if (isPrimaryMatched(rideHolder.product)) {
                        rideHolder.refreshQuantityState();
                    } else {
                        rideHolder.resetQuantityColors();
                    }
                    if (ride_changed) {
                        // When no ride holds any amount for this balance any more, removeRow is
                        // called for its row. Index 0 is the header, so only positive indices are
                        // accepted.
                        if (rides.isBalanceEmpty(balance_id)) {
                            int remove_index = findRowIndex(order, balance_id, 2);
                            if (remove_index > 0) {
                                removeRow(balance_id);
                            }
                        }
                        // primarySum holds the sum of primary amounts over all
                        // rides, not a position.
                        int primarySum = order.rides.sumPrimary(balance_id);
                        // The primary amount summed over all rides becomes the product quantity
                        // that productsFragment records for this order.
                        productsFragment.applyProductQuantity(rideHolder.order, rideHolder.product, primarySum, 0, true, false);
                    }
                }
            } else if (isSecondaryField(txField)) {
                if (activeEditCount == 0) {
                    OrderRideCellHolder rideHolder = (OrderRideCellHolder) holder;
                    if (!parseCountField(txField)) {
                        return;
                    }
                    int balance_id = rideHolder.product.productId;
                    int secondary_amount = (int) NumberUtils.parseNumber(editText.getText().toString().replace(".", ","), 0);
                    // Secondary fields carry tags 1210-1216, so tag 1212 edits the ride at index
                    // 2.
                    int item_index = (int) editText.getTag() - 1210;
                    Ride ride = rides.getRideAt(item_index);
                    boolean ride_changed = ride.setSecondary(secondary_amount, balance_id);
                    boolean is_product = false;
                    // findItem looks up the balance's order item by order id and item id. Balances
                    // without an itemId, or orders without items, always take the colouring branch
                    // below.
                    if (rideHolder.product.itemId > 0 && rideHolder.order.items.size() > 0) {
                        OrderItem orderItem = rideHolder.order.items.findItem(rideHolder.order.id, rideHolder.product.itemId);
                        // When the balance's order item has quantity 6, the summed secondary
                        // amount is passed to applyBonusQuantity instead of colouring the field as
                        // matched or mismatched.
                        if (orderItem != null && orderItem.typeId == 6) {
                            is_product = true;
                        }
                    }
                    if (is_product) {
                        if (ride_changed) {
                            int secondarySum = order.rides.sumSecondary(balance_id);
                            productsFragment.applyBonusQuantity(rideHolder.order, rideHolder.product, secondarySum, 0, true);
                        }
                    } else {
                        if (isSecondaryMatched(rideHolder.product)) {
                            rideHolder.refreshBonusState();
                        } else {
                            rideHolder.resetBonusColors();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the 95030 action. Returning false stops that action before applyFieldValue runs. For
     * the ride count, false comes back when the field was not focused first, so a repeated confirm
     * does not rebuild the rides.
     */
    private boolean validateFieldEntry(EditText editText, Object holder) {
        int tag = (int) editText.getTag();
        if (tag == 1101) {
            if (validateCountField((ViewEditText) editText)) {
                if (!countChanged) {
                    return false;
                }
                countChanged = false;
                KeyboardUtil.hideKeyboardFragment(this);
                // validateCountField has already rewritten the text as a number from 1 to 7, so
                // Integer.valueOf receives plain digits.
                int rideCount = Integer.valueOf(editText.getText().toString());
                createRides(rideCount);
                // The first ride's start time, set to now by createRides, is passed on as the
                // order date. ridesCount then follows the new list.
                Date startDate = rides.getRideAt(0).startTime;
                applyOrderDate(startDate);
                order.ridesCount = order.rides.size();
                refreshAll();
                refreshListItems();
            }
        } else {
            ViewEditText txField = (ViewEditText) editText;
            if (isQuantityField(txField)) {
                RideCellHolder rideHolder = (RideCellHolder) holder;
                if (!validatePercent(txField)) {
                    // Returning false skips applyFieldValue, so activeEditCount is decremented
                    // here on this path.
                    stripPercent(txField);
                    activeEditCount--;
                    return false;
                }
                boolean ride_changed = updateQuantityField(txField);
                // Incomplete percentages keep the error colours but still return true, so
                // applyFieldValue runs and repeats the percentage update and the activeEditCount
                // decrement.
                if (!ride_changed) {
                    rideHolder.showErrorColors();
                    return true;
                }
                KeyboardUtil.hideKeyboardFragment(this);
            } else if (isPrimaryField(txField)) {
                if (activeEditCount == 0) {
                    // An invalid amount only gets error colours here. True is still returned, and
                    // applyFieldValue then stops at its own parseCountField check.
                    if (!parseCountField(txField)) {
                        onFieldInvalid(txField);
                    }
                    KeyboardUtil.hideKeyboardFragment(this);
                }
            } else if (isSecondaryField(txField)) {
                if (activeEditCount == 0) {
                    if (!parseCountField(txField)) {
                        onFieldInvalid(txField);
                    }
                    KeyboardUtil.hideKeyboardFragment(this);
                }
            }
        }
        return true;
    }

    /**
     * Takes products picked in the sidebar, either as a list or as a single Person. Picks that
     * match one of the order's balances only mark that balance selected so it gets a row. The rest
     * go to productsFragment as record selections (type 2) or pending selections (type 3).
     */
    public void addRemovedRows(Object data, int type) {
        if (data instanceof BaseList) {
            int first_balance_id = 0;
            ListItemList list = (ListItemList) data;
            for (int i = 0; i < list.size(); i++) {
                Person record = (Person) list.get(i).item;
                OrderBalance balance = order.balances.findPair(order.id, record.id);
                if (balance == null) {
                    continue;
                }
                balance.selected = true;
                if (first_balance_id == 0) {
                    first_balance_id = record.id;
                }
                // Matched entries are removed from the list in place. i steps back so the element
                // that shifted into slot i is not skipped.
                list.remove(i);
                i--;
            }
            // If every pick matched an existing balance, only the missing rows are added.
            // Otherwise the filtered list, now holding only unmatched picks, is passed on.
            if (list.size() == 0) {
                addEmptyBalanceRows();
            } else {
                if (type == 2) {
                    productsFragment.applyRecordSelection(order, data, true);
                } else if (type == 3) {
                    productsFragment.applyPendingSelection(order, data, true);
                }
            }
        } else {
            Person record = (Person) data;
            OrderBalance balance = order.balances.findPair(order.id, record.id);
            if (balance == null) {
                if (type == 2) {
                    productsFragment.applyRecordSelection(order, data, true);
                } else if (type == 3) {
                    productsFragment.applyPendingSelection(order, data, true);
                }
            } else {
                balance.selected = true;
                addEmptyBalanceRows();
            }
        }
        adapter.notifyDataSetChanged();
    }

    // tags: 1101 ride count, 1120-1126 ride percentages, 1200-1206 primary amounts, 1210-1216 secondary amounts
    private EditText findEditText(Object holder, int tag) {
        EditText editText;
        if (holder instanceof RideCellHolder) {
            if (tag == 1101) {
                editText = ((RideCellHolder) holder).countField.input;
            } else if (tag >= 1120 && tag <= 1126) {
                editText = ((RideCellHolder) holder).valueFields[tag - 1120];
            } else {
                editText = null;
            }
        } else if (holder instanceof OrderRideCellHolder) {
            if (tag >= 1200 && tag <= 1206) {
                editText = ((OrderRideCellHolder) holder).quantityFields[tag - 1200];
            } else if (tag >= 1210 && tag <= 1216) {
                editText = ((OrderRideCellHolder) holder).bonusFields[tag - 1210];
            } else {
                editText = null;
            }
        } else {
            editText = null;
        }
        return editText;
    }

    @Override
    public String getTitle() {
        // controllerType 2 shows no title. Otherwise the stored current title is used, or the
        // page's own string when that is empty.
        if (orderFragment.controllerType == 2) {
            return "";
        }
        String title = AppPrefs.getCurrentTitle();
        if (TextUtil.isEmpty(title)) {
            return getString(R.string.OrderRide_Title);
        }
        return title;
    }

    /**
     * Must run before setupListeners, which attaches the click listeners and the adapter to these
     * views.
     */
    public void bindViews(View v) {
        menuBar = (ViewMenuBar) v.findViewById(R.id.order_rides_vMenuBar);
        callBar = (ViewCallBar) v.findViewById(R.id.order_rides_vCallBar);
        saleButton = (Button) v.findViewById(R.id.order_rides_btnSale);
        saveButton = (Button) v.findViewById(R.id.order_rides_btnSave);
        deleteButton = (Button) v.findViewById(R.id.order_rides_btnDelete);
        separatorView = v.findViewById(R.id.order_rides_viewSeparator);
        actionButton = (Button) v.findViewById(R.id.order_rides_btnAction);
        recyclerView = (RecyclerView) v.findViewById(R.id.order_rides_tvData);
        focusField = (EditText) v.findViewById(R.id.order_rides_txFocus);
    }

    /**
     * Each tag range has seven slots, one per ride, which matches the 1-7 limit in
     * validateCountField and createRides.
     */
    public boolean isPrimaryField(ViewEditText txField) {
        return (int) txField.getTag() >= 1200 && (int) txField.getTag() <= 1206;
    }

    public boolean isSecondaryField(ViewEditText txField) {
        return (int) txField.getTag() >= 1210 && (int) txField.getTag() <= 1216;
    }

    public boolean isQuantityField(ViewEditText txField) {
        int tag = (int) txField.getTag();
        return tag >= 1120 && tag <= 1126;
    }

    /**
     * Only final orders are checked. latestChecked is set as soon as the request is sent, so the
     * check is not sent again for this order, even when it fails.
     */
    public void checkLatestChange() {
        if (order.isFinal() && !order.latestChecked) {
            initLatestChangeService();
            latestChangeRequestId = latestChangeService.requestLatestChange("ord_Order", "OrderId", order.id);
            order.latestChecked = true;
        }
    }

    /**
     * Rows are always ordered header (type 1), footer (type 3), then one type 2 row per balance
     * used by any ride. findRowIndex and removeRow rely on the header being at index 0. This is
     * also called from LoadItemsTask on the UI thread.
     */
    public void rebuildListItems() {
        items = new BaseList();
        if (order != null) {
            addHeaderRow();
            addFooterRow();
            addBalanceRows();
        }
        // listItems is the instance handed to ItemAdapter in setupListeners, so it is cleared and
        // refilled rather than replaced.
        listItems.clear();
        ListItem listItem = null;
        for (Object item : items) {
            if (item instanceof SyncItem) {
                SyncItem syncItem = (SyncItem) item;
                if (syncItem.type == 1) {
                    // Row types 1, 2 and 3 become list view types 5075, 5076 and 5077. Rows of any
                    // other type are skipped.
                    listItem = new ListItem(syncItem, 5075);
                    listItems.add(listItem);
                } else if (syncItem.type == 2) {
                    listItem = new ListItem(syncItem, 5076);
                    listItems.add(listItem);
                } else if (syncItem.type == 3) {
                    listItem = new ListItem(syncItem, 5077);
                    listItems.add(listItem);
                }
            }
        }
    }

    /**
     * Clears every balance's selected flag so that addBalanceRows marks only the balances the
     * rides use. It fills in a missing campaign name for the first order item from CampaignDao,
     * then rebuilds the rows through LoadItemsTask.
     */
    public void reloadData() {
        // reset selected flag
        for (OrderBalance balance : order.balances) {
            balance.selected = false;
        }
        if (order.items.size() > 0) {
            OrderItem orderItem = order.items.getOrNull(0);
            if (orderItem.masterId > 0 && TextUtil.isEmpty(orderItem.masterName)) {
                CampaignDao dao = new CampaignDao();
                Activity2 activity = dao.findById(orderItem.masterId);
                if (activity != null) {
                    orderItem.masterName = activity.title;
                }
            }
        }
        showProgress();
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queueing
        // it behind them on the serial executor.
        new LoadItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Notifies the row for the given balance, then the row of every type 3 balance that has one
     * past the header. It then appends rows for any balance that has quantities or a selection but
     * no row.
     */
    public void removeItemAndRefresh(int balance_id) {
        removeRow(balance_id);
        for (OrderBalance balance : order.balances) {
            if (balance.type == 3 && findRowIndex(order, balance.productId, 2) > 0) {
                removeRow(balance.productId);
            }
        }
        addEmptyBalanceRows();
        adapter.notifyDataSetChanged();
    }

    public void removeRowForItem(int selected_id) {
        removeRow(selected_id);
    }

    /**
     * Finds the row whose balance productId equals selected_id, or the header row when selected_id
     * is 0 or less. It tells the adapter that row changed and leaves items itself as it is.
     * Positions carry over because listItems is built in the same order as items.
     */
    public void removeRow(int selected_id) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseRecord item = (BaseRecord) items.get(i);
            if (item instanceof SyncItem) {
                SyncItem syncItem = (SyncItem) item;
                if (selected_id > 0) {
                    if (syncItem.payload != null && ((OrderBalance) syncItem.payload).productId == selected_id) {
                        index = i;
                    }
                } else {
                    if (syncItem.type == 1) {
                        index = i;
                    }
                }
            }
            if (index >= 0) {
                adapter.notifyItemChanged(index);
                break;
            }
        }
    }

    /**
     * Rebuilds the row models with no lookup for a given order. Every caller shown notifies the
     * adapter afterwards.
     */
    public void refreshAll() {
        refreshForOrder(null);
    }

    public void refreshForOrder(Order order) {
        refreshRows(order, 0);
    }

    public void refreshRows(Order order, int balance_id) {
        showProgress();
        rebuildListItems();
        if (order != null) {
            int rows_select_mode = 1;
            if (balance_id > 0) {
                rows_select_mode = 2;
            } else {
                balance_id = 0;
            }
            int index = findRowIndex(order, balance_id, rows_select_mode);
        }
        hideProgress();
    }

    /**
     * Used when the order is not final and unlocked. Only the local ride changes and no save is
     * sent. Changing ride 0 also pushes the new date to productsFragment as the order date.
     */
    public void applySelectedDate(Date date) {
        if (selectedDateButton != null) {
            int index = (int) selectedDateButton.getTag() - 1110;
            if (index < rides.size()) {
                Ride ride = rides.get(index);
                if (ride != null) {
                    ride.startTime = date;
                    selectedDateButton.setText(TextUtil.formatDate(date, "d.MM.yyyy", ""));
                }
                if (index == 0) {
                    applyOrderDate(date);
                }
            }
            // Resets every ride's enabled flag and sets it again for the new dates, with the
            // past-date check run for the picked ride.
            validateRides(selectedDateButton);
            selectedDateButton = null;
        }
    }

    public void updateCallBar() {
        if (orderFragment.controllerType == 2) {
            callBar.canExit();
        }
    }

    public void updateButtons() {
        orderFragment.updateButtons();
    }

    /**
     * Save is enabled when there are changes, all items are valid or items are pending. Delete is
     * enabled when there are item changes or all items are valid. For controllerType 2 neither
     * button is touched.
     */
    public void updateButtonStates() {
        boolean changed = orderFragment.hasChanges();
        boolean valid = orderFragment.allItemsValid(0);
        boolean enabled = orderFragment.hasItemChanges(false);
        boolean items_pending = orderFragment.hasPendingItems();
        if (orderFragment.controllerType != 2) {
            saveButton.setEnabled(changed || valid || items_pending);
            deleteButton.setEnabled(enabled || valid);
        }
        updateCallBar();
    }

    /**
     * The sale and delete entries are added from the listener passed to setBackListener. Delete is
     * enabled only when orderFragment says this order can be sent. The choice comes back to
     * onItemClick under 2002, with position 0 for sale and 1 for delete.
     */
    public void showActionsPopup() {
        KeyboardUtil.hideKeyboardActivity(getAppCompatActivity());
        final ActionsFragment actions = new ActionsFragment();
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusbar_height = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
        int[] location = new int[2];
        actionButton.getLocationInWindow(location);
        // Puts the popup just below the action button: for a button at window y 400 px and 120 px
        // tall, with 19 dp equal to 38 px, topMargin is 482.
        actions.topMargin = location[1] + actionButton.getMeasuredHeight() - ViewUtils.dpToPx(19, getContext());
        actions.setBackListener(new BaseFragment.BackListener() {
            @Override
            public void onBack() {
                actions.addButton(0, R.string.Sales, R.drawable.btn_action_sale1_selector);
                Button button = actions.addButton(1, R.string.Delete, R.drawable.btn_action_delete1_selector);
                button.setEnabled(orderFragment.isItemSendable(orderId, false));
            }
        });
        actions.target = this;
        actions.requestCode = 2002;
        FragmentNavigator.showDialog(getAppCompatActivity(), actions, true);
        // Applies the app language to the popup's context after it is shown.
        LocaleUtil.setLocale(actions.getContext(), AppPrefs.language);
    }

    public void addHeaderRow() {
        SyncItem syncItem = new SyncItem();
        syncItem.type = 1;
        syncItem.previous = order;
        items.add(syncItem);
    }

    /**
     * The views are bound and the adapter is created here, before onResume calls loadOrder, which
     * uses both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(getView());
        setupListeners();
        KeyboardUtil.hideKeyboardFragment(this);
    }

    public void addFooterRow() {
        SyncItem syncItem = new SyncItem();
        syncItem.type = 3;
        syncItem.previous = order;
        items.add(syncItem);
    }

    /**
     * Only balances that some ride has activity for get a row, and those are marked selected. With
     * no rides, no balance rows appear.
     */
    public void addBalanceRows() {
        if (rides.size() > 0 && order.balances.size() > 0) {
            for (OrderBalance balance : order.balances) {
                if (rides.hasActivity(balance)) {
                    balance.selected = true;
                    addItemRow(balance);
                }
            }
        }
    }

    public void addItemRow(OrderBalance balance) {
        SyncItem syncItem = new SyncItem();
        syncItem.type = 2;
        syncItem.previous = order;
        syncItem.payload = balance;
        items.add(syncItem);
    }

    /**
     * Adds a row for each balance that has a quantity, a bonus quantity or a selection but no row
     * yet. It appends to items and listItems together so their positions stay aligned without a
     * full rebuild. Callers notify the adapter.
     */
    public void addEmptyBalanceRows() {
        int index = 0;
        ListItem listItem = null;
        for (OrderBalance balance : order.balances) {
            if (balance.quantity > 0 || balance.bonusQuantity > 0 || balance.selected) {
                index = findRowIndex(order, balance.productId, 2);
                if (index == -1) {
                    addItemRow(balance);
                    index = items.size() - 1;
                    listItem = new ListItem((SyncItem) items.get(index), 5076);
                    listItems.add(listItem);
                }
            }
        }
    }

    /**
     * For editable or completed orders that have rides, leaving is blocked unless the percentages
     * are complete, every ride passes validateRides, and each balance's summed amounts match. The
     * dialog's 3001 answer closes the page through onConfirmResult.
     */
    @Override
    public boolean isBackAllowed() {
        KeyboardUtil.hideKeyboardFragment(this);
        if (order.isEditable(true) || order.isCompleted()) {
            if (rides.size() > 0) {
                if (!rides.isComplete() || !validateAllRides() || !isAllocationComplete()) {
                    Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.OrderRide_Back_ValidationFailed, 3001, this);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Without orderFragment the page closes itself after 500 ms. Otherwise the order is loaded
     * once, guarded by the inherited initialized flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (orderFragment == null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentNavigator.closePage(getAppCompatActivity());
                }
            }, 500);
        } else {
            if (!initialized) {
                initialized = true;
                loadOrder();
            }
        }
    }

    /**
     * Only 1 to 7 rides are accepted. A value of 5 is written back as "5" on a clear background,
     * while 0 or 8 get the error background and return false.
     */
    public boolean validateCountField(ViewEditText txField) {
        boolean result;
        int value = NumberUtils.toInt(txField.getText());
        if (value >= 1 && value <= 7) {
            txField.setText(String.format("%s", value));
            ViewStyler.applyColors(txField, true, 0, R.color.TRANSPARENT_COLOR);
            result = true;
        } else {
            ViewStyler.applyColors(txField, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            result = false;
        }
        return result;
    }

    /**
     * onItemClick always passes requestCode 0. resultCode 3001 leaves the page, 1011 deletes the
     * selected ride, 1015 opens the date sidebar (mode 18) for the selected ride, and 1017 redraws
     * the header row.
     */
    public void onConfirmResult(int requestCode, int resultCode) {
        if (requestCode == 0) {
            if (resultCode == 3001) {
                FragmentNavigator.closePage(getAppCompatActivity());
            } else if (resultCode == 1011) {
                deleteRide();
            } else if (resultCode == 1015) {
                // The picker range starts today, or at the first order item's start date when that
                // is later, and ends at that item's end date. The ride's current date goes in
                // createdDate.
                Ride ride = rides.get((int) selectedDateButton.getTag() - 1110);

                Booking booking = new Booking();
                booking.kind = 1;
                booking.titleRes = R.string.Right_TitleOrderRideDate;
                booking.startDate = new Date();
                booking.createdDate = ride.startTime;
                if (order.items.size() > 0) {
                    OrderItem orderItem = order.items.getOrNull(0);
                    if (DateUtils.compareDates(orderItem.startDate, new Date()) > 0) {
                        booking.startDate = orderItem.startDate;
                    }
                    booking.endDate = orderItem.endDate;
                }

                setupRightSidebar(18, booking, this);
            } else if (resultCode == 1017) {
                removeRow(0);
            }
        }
    }

    /**
     * Checks only the ride behind dateButton and sets its enabled flag again. It fails a regular
     * ride (category 0) dated before today unless its status is 1, the value deleteRide sets, and
     * it fails a date shared with another ride whose status is not 1.
     */
    public boolean isDateValid(Button dateButton) {
        boolean valid = true;
        if (dateButton != null) {
            int index = (int) dateButton.getTag() - 1110;
            if (index >= 0 && index < rides.size()) {
                Ride ride = rides.get(index);
                ride.enabled = true;
                if (ride.category == 0 && DateUtils.compareDates(ride.startTime, new Date()) < 0 && ride.status != 1) {
                    ride.enabled = false;
                    valid = false;
                } else {
                    for (int i = 0; i < rides.size(); i++) {
                        if (i == index) {
                            continue;
                        }
                        Ride r = rides.getRideAt(i);
                        if (DateUtils.compareDates(ride.startTime, r.startTime) == 0) {
                            if (r.status != 1) {
                                ride.enabled = false;
                                valid = false;
                            }
                        }
                    }
                }
                // the ride date has to fall within the date range of every order item
                if (order.items != null && order.items.size() > 0) {
                    boolean found = false;
                    Date today;
                    for (OrderItem orderItem : order.items) {
                        today = new Date();
                        Date start_date = orderItem.startDate;
                        // For order type 1, an item that began today or earlier is checked from
                        // today. A date inside the item's range but before today therefore still
                        // fails.
                        if (order.type == 1 && DateUtils.compareDates(orderItem.startDate, today) <= 0) {
                            start_date = today;
                        }
                        found = DateUtils.isInRange(ride.startTime, start_date, orderItem.endDate);
                        if (!found) {
                            break;
                        }
                    }
                    if (!found) {
                        ride.enabled = false;
                        valid = false;
                    }
                } else {
                    // With no order items, only type 1 orders repeat the past-date test. Other
                    // order types pass.
                    if (order.type == 1) {
                        if (ride.category == 0 && DateUtils.compareDates(ride.startTime, new Date()) < 0
                                && ride.status != 1) {
                            ride.enabled = false;
                            valid = false;
                        }
                    }
                }
            }
        }
        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public void onFieldInvalid(ViewEditText editText) {
    }

    public boolean validateAllRides() {
        return validateRides(null);
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {
    }

    /**
     * Type 1 is a picked date. Final unlocked orders save it to the server through
     * changeOrderDate, and other orders change it only locally and redraw the header. Types 2 and
     * 3 are product picks passed to addRemovedRows with the same type.
     */
    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        if (payload != null) {
            if (payload.type == 1) {
                if (order.isFinal() && !order.locked) {
                    changeOrderDate((Date) payload.value);
                } else {
                    applySelectedDate((Date) payload.value);
                    removeRow(0);
                    adapter.notifyItemChanged(0);
                }
                order.changed = true;
            } else if (payload.type == 2) {
                checkLatestChange();
                addRemovedRows(payload.value, 2);
            } else if (payload.type == 3) {
                checkLatestChange();
                addRemovedRows(payload.value, 3);
            }
            // updateButtons runs and changed is set again unless the order is final, unlocked and
            // not completed. Such orders have their changes saved through the services instead.
            if ((order.isFinal() && order.locked) || !order.isFinal() || order.isCompleted()) {
                updateButtons();
                order.changed = true;
            }
        }
    }

    /**
     * Turns "33.3 %" into "33.3", the reverse of the format that validatePercent writes.
     */
    public void stripPercent(ViewEditText txField) {
        txField.setText(txField.getText().toString().replace("%", "").trim());
    }


    /**
     * Sets every ride enabled, then disables each ride that breaks a rule and returns false if any
     * did. The past-date check for ignoredButton's ride runs only for final orders. In the loop,
     * two rides with status other than 1 that share a date are both disabled.
     */
    public boolean validateRides(Button ignoredButton) {
        boolean valid = true;
        for (Ride r : rides) {
            r.enabled = true;
        }
        if (ignoredButton != null) {
            int index = (int) ignoredButton.getTag() - 1110;
            if (index >= 0 && index < rides.size()) {
                Ride ride = rides.get(index);
                if (order.isFinal() && ride.category == 0 && DateUtils.compareDates(ride.startTime, new Date()) < 0
                        && ride.status != 1) {
                    ride.enabled = false;
                    valid = false;
                }
            }
        }
        for (int j = 0; j < rides.size(); j++) {
            Ride ride = rides.get(j);
            if (ride.status != 1) {
                boolean invalid = false;
                for (int i = 0; i < rides.size(); i++) {
                    Ride r = rides.getRideAt(i);
                    if (j == i) {
                        continue;
                    }
                    if (DateUtils.compareDates(ride.startTime, r.startTime) == 0) {
                        if (r.status != 1) {
                            r.enabled = false;
                            invalid = true;
                        }
                    }
                }
                if (invalid) {
                    ride.enabled = false;
                    valid = false;
                }
            }
            // the ride date has to fall within the date range of every order item
            if (order.items != null && order.items.size() > 0) {
                if (!order.isCompleted()) {
                    boolean found = false;
                    Date today;
                    for (OrderItem orderItem : order.items) {
                        today = new Date();
                        Date start_date = orderItem.startDate;
                        if (order.type == 1 && DateUtils.compareDates(orderItem.startDate, today) <= 0) {
                            start_date = today;
                        }
                        found = DateUtils.isInRange(ride.startTime, start_date, orderItem.endDate);
                        if (!found) {
                            break;
                        }
                    }
                    if (!found) {
                        rides.getRideAt(j).enabled = false;
                        valid = false;
                    }
                }
            } else {
                // Without order items, type 1 orders stop at the first regular ride dated in the
                // past. Rides after it keep enabled set to true.
                if (order.type == 1) {
                    if (ride.category == 0 && DateUtils.compareDates(ride.startTime, new Date()) < 0
                            && ride.status != 1) {
                        rides.getRideAt(j).enabled = false;
                        valid = false;
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Empty text counts as 0 and is written back as "0". Negative numbers fail, and every other
     * parsed value is accepted with the normal background.
     */
    public boolean parseCountField(ViewEditText txField) {
        boolean result;
        int quantity = TextUtil.isEmpty(txField.getText().toString()) ? 0 : NumberUtils.parseInt(txField.getText().toString());
        if (quantity >= 0) {
            txField.setText(String.format("%s", quantity));
            ViewStyler.applyColors(txField, true, 0, R.color.TEXTFIELD_COLOR_BKG);
            result = true;
        } else {
            ViewStyler.applyColors(txField, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            result = false;
        }
        return result;
    }

    /**
     * Collects the productId of every balance row as a Person id and hands them over in
     * booking.category. The sidebar opens in mode 22 when a campaign or product id is given,
     * otherwise in mode 6 for the general product list.
     */
    public void openProductPicker(int campaignId, int productId) {
        KeyboardUtil.hideKeyboardFragment(this);
        selectedItems = new PersonList();
        for (Object item : items) {
            if (item instanceof SyncItem) {
                SyncItem syncItem = (SyncItem) item;
                if (syncItem.type == 2) {
                    OrderBalance balance = (OrderBalance) syncItem.payload;
                    Person person = new Person();
                    person.id = balance.productId;
                    selectedItems.add(person);
                }
            }
        }
        Booking booking = new Booking();
        booking.selectable = true;
        booking.category = (PersonList) selectedItems;

        Medication owner = new Medication();
        int productGroup = order.productGroup;
        owner.campaignId = campaignId;
        owner.productId = productId;

        int mode = 6;
        if (campaignId > 0 || productId > 0) {
            booking.kind = 2;
            booking.titleRes = R.string.Right_TitleCampaignProducts;
            mode = 22;
        } else {
            booking.kind = 3;
            booking.titleRes = R.string.Right_TitleProducts;
            owner.mode = 1;
        }
        booking.owner = owner;

        setupRightSidebar(mode, booking, this);
    }

    /**
     * For example, rides holding 4, 3 and 3 of a balance with quantity 10 sum to 10 and match. A
     * ride holding 2 instead of 3 gives 9 and fails.
     */
    public boolean isPrimaryMatched(OrderBalance orderBalance) {
        int primarySum = order.rides.sumPrimary(orderBalance.productId);
        return primarySum == orderBalance.quantity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_rides, container, false);
    }

    /**
     * A final unlocked order first asks for confirmation with code 1015, because the picked date
     * is then saved to the server. Other orders open the date sidebar at once.
     */
    public void onDateButtonClick(Button dateButton) {
        KeyboardUtil.hideKeyboardFragment(this);
        selectedDateButton = dateButton;

        if (order.isFinal() && !order.locked) {
            Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.OrderRide_ChangeDataConfirm, 1015, this);
        } else {
            Ride ride = rides.get((int) selectedDateButton.getTag() - 1110);

            Booking booking = new Booking();
            booking.kind = 1;
            booking.titleRes = R.string.Right_TitleOrderRideDate;

            // Type 2 orders get the first item's exact range, while other orders start no earlier
            // than today. createdDate is the ride date, or the range start when the ride falls on
            // or before it: a ride dated yesterday with the range starting today preselects today.
            if (order.type == 2) {
                if (order.items != null && order.items.size() > 0) {
                    OrderItem orderItem = order.items.getOrNull(0);
                    booking.startDate = orderItem.startDate;
                    booking.endDate = orderItem.endDate;
                }
            } else {
                if (order.items != null && order.items.size() > 0) {
                    OrderItem orderItem = order.items.getOrNull(0);
                    if (DateUtils.compareDates(orderItem.startDate, new Date()) <= 0) {
                        booking.startDate = new Date();
                    } else {
                        booking.startDate = orderItem.startDate;
                    }
                    booking.endDate = orderItem.endDate;
                } else {
                    booking.startDate = new Date();
                }
            }
            booking.createdDate = (booking.startDate != null && DateUtils.compareDates(ride.startTime, booking.startDate) <= 0) ?
                    booking.startDate : ride.startTime;

            setupRightSidebar(18, booking, this);
        }
    }

    /**
     * Same check as isPrimaryMatched, but it compares summed secondary amounts with bonusQuantity.
     */
    public boolean isSecondaryMatched(OrderBalance orderBalance) {
        int secondarySum = order.rides.sumSecondary(orderBalance.productId);
        return secondarySum == orderBalance.bonusQuantity;
    }

    /**
     * Every balance needs both sums to match its quantity and bonusQuantity. An order with no
     * balances counts as complete.
     */
    public boolean isAllocationComplete() {
        for (int i = 0; i < order.balances.size(); i++) {
            OrderBalance orderBalance = order.balances.get(i);
            if (!isPrimaryMatched(orderBalance)) {
                return false;
            }
            if (!isSecondaryMatched(orderBalance)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Final orders need confirmation, and code 1011 reaches deleteRide through onConfirmResult.
     * Other orders delete the ride at once.
     */
    public void onDeleteButtonClick(ImageButton deleteButton) {
        KeyboardUtil.hideKeyboardFragment(this);
        selectedDeleteButton = deleteButton;

        if (order.isFinal()) {
            Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.OrderRide_DeleteConfirm, 1011, this);
        } else {
            deleteRide();
        }
    }

    /**
     * Rounds to one decimal: an entry of 33.34 becomes 333.4, which rounds to 333 and gives 33.3.
     * The result is whether rides.isComplete() now holds, not whether the value changed.
     */
    public boolean updateQuantityField(ViewEditText txField) {
        // prevod na percenta
        int index = (int) txField.getTag() - 1120;
        float percents = NumberUtils.round(NumberUtils.toFloat(txField.getText()) * 10f) / 10f;
        Ride ride = rides.get(index);
        if (ride != null && ride.percent != percents) {
            ride.percent = percents;
        }
        return rides.isComplete();
    }

    /**
     * Both branches open PageActivity page 30015 for the order's register and address. They differ
     * only in the controller type passed (5 when controllerType is 2, otherwise 4) and in where
     * the title comes from. Nothing opens without a registerLink.
     */
    public void openSalePage() {
        KeyboardUtil.hideKeyboardFragment(this);

        Intent intent;
        String title;
        if (orderFragment.controllerType == 2) {
            if (order.registerLink == null) {
                return;
            }
            intent = new Intent(getAppCompatActivity(), PageActivity.class);
            intent.putExtra("PAGE_KEY", 30015);
            intent.putExtra("PRM_CONTROLLER_TYPE", 5);
            intent.putExtra("PRM_REGISTER_ID", order.registerLink.registerId);
            intent.putExtra("PRM_ADDRESS_ID", order.addressId);
            title = getAppCompatActivity().getTitle().toString();
        } else {
            if (order.registerLink == null) {
                return;
            }
            intent = new Intent(getAppCompatActivity(), PageActivity.class);
            intent.putExtra("PAGE_KEY", 30015);
            intent.putExtra("PRM_CONTROLLER_TYPE", 4);
            intent.putExtra("PRM_REGISTER_ID", order.registerLink.registerId);
            intent.putExtra("PRM_ADDRESS_ID", order.addressId);
            title = AppPrefs.getCurrentTitle();
        }
        intent.putExtra("PRM_TITLE", title);
        getAppCompatActivity().startActivityForResult(intent, 30015);
    }

    /**
     * Resolves the order by orderId and points rides at its list. It sets up the toolbar and
     * button states, then rebuilds the rows through reloadData.
     */
    public void loadOrder() {
        order = orderFragment.orderItems.findById(orderId);
        if (order != null) {
            rides = order.rides;
        }
        updateToolbar();

        reloadData();
    }

    /**
     * Editable only if module 12 is not read-only, the current user owns a final order, the ride
     * is dated after today and its status is not 1. Then either kind 0 applies the rules in
     * canEditNewRide, or kind above 0 needs a regular ride.
     */
    public boolean canEditRide(Ride ride) {
        return (canEditRideNow(ride) || canEditFutureRide(ride));
    }

    public boolean canEditRideNow(Ride ride) {
        return canEditNewRide(ride);
    }

    public boolean canEditFutureRide(Ride ride) {
        if (ride == null || AppPrefs.isModuleReadOnly(12)) {
            return false;
        }
        return (order.kind > 0 && order.userId == AppPrefs.userId && order.isFinal() &&
                DateUtils.compareDates(ride.startTime, new Date()) > 0 && ride.category == 0 &&
                ride.status != 1);
    }

    public boolean canEditNewRide(Ride ride) {
        if (ride == null || AppPrefs.isModuleReadOnly(12)) {
            return false;
        }
        // A locked order allows any ride category. An unlocked one needs a regular ride (category
        // 0) and a controllerType other than 2.
        return (order.kind == 0 && order.userId == AppPrefs.userId && order.isFinal() &&
                (order.locked || (orderFragment.controllerType != 2) && !order.locked &&
                        ride.category == 0) &&
                DateUtils.compareDates(ride.startTime, new Date()) > 0 &&
                ride.status != 1);
    }

    /**
     * Sets the picked date on the ride and keeps the old one in previousOrderDate. If the date is
     * valid, the whole order is saved through the date service. Otherwise the old date is restored
     * and a dialog is shown whose 1017 answer redraws the header.
     */
    public void changeOrderDate(Date date) {
        if (selectedDateButton != null) {
            int index = (int) selectedDateButton.getTag() - 1110;
            if (index < rides.size()) {
                Ride ride = rides.get(index);
                if (ride != null) {
                    previousOrderDate = ride.startTime;
                    ride.startTime = date;
                    removeRow(0);
                    if (isDateValid(selectedDateButton)) {
                        initDateChangeService();
                        if (progressDialog == null) {
                            // Opened directly here, not through showProgress. The date service
                            // listener dismisses it.
                            progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
                        }
                        dateRequestId = this.dateChangeService.enqueueSaveOrder(order);
                    } else {
                        ride.startTime = previousOrderDate;
                        Dialogs.showCallbackDialog(getContext(), 0, R.string.OrderRides_ChangeDataValidationFailed, 1017, this);
                    }
                }
            }
        }
    }

    /**
     * A null date falls back to order.defaultDate.
     */
    public void applyOrderDate(Date date) {
        if (productsFragment != null) {
            productsFragment.applyOrderDate(date == null ? order.defaultDate : date, order);
        }
    }

    /**
     * Values up to 100 pass and are rewritten with a percent sign, for example "25.5 %". Only
     * values above 100 get the error background and return false.
     */
    public boolean validatePercent(ViewEditText txField) {
        boolean valid = false;
        float percents = NumberUtils.round(NumberUtils.toFloat(txField.getText()) * 10f) / 10f;
        if (percents <= 100) {
            txField.setText(String.format("%s %%", TextUtil.formatNumber(percents, 1)));
            valid = true;
            ViewStyler.applyColors(txField, false, 0, R.color.TEXTFIELD_COLOR_BKG2);
        } else {
            for (int i = 0; i < 7; i++) {
                ((Integer) txField.getTag()).intValue();
            }
            ViewStyler.applyColors(txField, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
        }
        return valid;
    }

    /**
     * Spreads each balance's quantity and bonus quantity over the rides through RideList. It runs
     * after percentages become complete and after createRides rebuilds the rides.
     */
    public void applyBalances() {
        for (OrderBalance balance : order.balances) {
            rides.distributePrimary(balance.productId, balance.quantity);
            rides.distributeSecondary(balance.productId, balance.bonusQuantity);
        }
    }

    /**
     * On a final unlocked order the ride gets status 1, the totals are recalculated, and stateFlag
     * is set to 0 when totalCount is within limitCount, so 8 against a limit of 10 sets it to 0
     * while 12 keeps it. The order is then saved, and the listener undoes all this on failure.
     */
    public void deleteRide() {
        if (selectedDeleteButton != null) {
            if (order.isFinal() && !order.locked) {
                int index = (int) selectedDeleteButton.getTag() - 1200;
                if (index >= 0) {
                    Ride ride = rides.getRideAt(index);
                    ride.status = 1;
                    savedValue = order.stateFlag;
                    order.recalculateTotals();
                    if (order.totalCount <= order.limitCount) {
                        order.stateFlag = 0;
                    }
                    initDeleteService();
                    if (progressDialog == null) {
                        progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
                    }
                    deleteRequestId = this.deleteOrderService.enqueueSaveOrder(order);
                }
            } else {
                // Other orders mark the ride with status 1 only locally, recount the items and
                // redraw the list, with no server request.
                Ride ride = rides.getRideAt((int) selectedDeleteButton.getTag() - 1200);
                ride.status = 1;
                order.recalculateTotals();
                order.recountItems();
                updateButtons();
                order.changed = true;
                refreshAll();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Inside CallGeneralActivity the call bar and the single action button replace the sale,
     * delete and save buttons. Elsewhere the action button is hidden. Afterwards the call bar is
     * hidden for any controllerType other than 2, whatever the first step set.
     */
    public void updateToolbar() {
        menuBar.setActivity(getAppCompatActivity());
        if ((getAppCompatActivity() instanceof CallGeneralActivity)) {
            callBar.setup(this, R.id.btnOrder);
            menuBar.setViewSeparator(true);
            callBar.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            saleButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            callBar.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }
        updateButtonStates();
        if (orderFragment.controllerType != 2) {
            callBar.setVisibility(View.GONE);
        } else {
            menuBar.hideSeparator(false);
        }
    }

    /**
     * Replaces all rides with 1 to 7 new ones dated now. Counts outside that range leave the rides
     * untouched.
     */
    public void createRides(int number) {
        if (number < 1 || number > 7) {
            return;
        }
        rides.clear();
        // Each later ride gets the rounded share, and ride 0 gets 100 minus the rest: with 3 rides
        // and a share of 33.3, ride 0 gets 100 - 2 * 33.3 = 33.4.
        float percents = 100f / number;
        percents = NumberUtils.roundTo(percents, 1);
        int j = number - 1;
        // Built from the last index down with add(0, …), so the ride created for i ends up at
        // index i.
        for (int i = j; i >= 0; i--) {
            Ride ride = new Ride();
            ride.order = orderId;
            ride.startTime = new Date();
            ride.percent = (i > 0) ? percents : 100 - j * percents;
            ride.status = 0;
            ride.slots = new AllocationList();
            rides.add(0, ride);
        }
        productsFragment.refreshAllProducts(order);
        applyBalances();
    }

    /**
     * Button ids and request codes share one switch. 2002 carries the chosen position from the
     * actions popup, and the dialog codes go to onConfirmResult with requestCode 0. Returning
     * false reports the id as not handled.
     */
    @Override
    public boolean onItemClick(int viewId, Object selectedItem) {
        switch (viewId) {
            case R.id.order_rides_btnSale:
                openSalePage();
                break;
            case R.id.order_rides_btnDelete:
                confirmDelete();
                break;
            case R.id.order_rides_btnSave:
                saveOrder();
                break;
            case R.id.order_rides_btnAction:
                onActionButtonClick();
                break;
            case 2002:
                int position = (int) selectedItem;
                if (position == 0) {
                    openSalePage();
                } else if (position == 1) {
                    confirmDelete();
                }
                break;
            case 3001:
                onConfirmResult(0, viewId);
                break;
            case 1004:
                onConfirmResult(0, viewId);
                break;
            case 1005:
                onConfirmResult(0, viewId);
                break;
            case 1011:
                onConfirmResult(0, viewId);
                break;
            case 1015:
                onConfirmResult(0, viewId);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Returns the first row of rowType for the given order, or -1 when none matches. Type 2 rows
     * must also hold the balance with that productId, while type 1 ignores balanceId.
     */
    public int findRowIndex(Order order, int balanceId, int rowType) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseRecord item = (BaseRecord) items.get(i);
            if (item instanceof SyncItem) {
                SyncItem syncItem = (SyncItem) item;
                if (syncItem.type == rowType) {
                    if (syncItem.type == 2) {
                        if (((Order) syncItem.previous).id == order.id
                                && ((OrderBalance) syncItem.payload).productId == balanceId) {
                            index = i;
                        }
                    } else if (syncItem.type == 1) {
                        if (((Order) syncItem.previous).id == order.id) {
                            index = i;
                        }
                    }
                }
            }
            if (index >= 0) {
                break;
            }
        }
        return index;
    }

    /**
     * Creates listItems and the adapter, so rebuildListItems and every adapter call need this to
     * have run first. Any scroll that leaves the idle state hides the keyboard.
     */
    public void setupListeners() {
        saleButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        listItems = new ListItemList();
        adapter = new ItemAdapter(listItems, getActivity());
        adapter.controller = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtil.hideKeyboard(recyclerView);
                }
            }
        });

        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem listItem, int position, int action, Object selectedItem) {
                EditText editField;
                if (action == 95030) {
                    // For field actions, position carries the field tag rather than an adapter
                    // position, and selectedItem carries the cell holder.
                    editField = findEditText(selectedItem, position);
                    if (editField == null || !validateFieldEntry(editField, selectedItem)) {
                        return;
                    }
                } else if (action == 95029) {
                    // 95029 only runs onFieldFocus and moves focus to the field. 95028 runs
                    // onFieldFocus and then falls through to applyFieldValue below.
                    editField = findEditText(selectedItem, position);
                    if (editField != null) {
                        if (onFieldFocus(editField, selectedItem)) {
                            editField.requestFocus();
                        }
                    }
                    return;
                } else if (action == 95028) {
                    editField = findEditText(selectedItem, position);
                    if (editField != null) {
                        if (!onFieldFocus(editField, selectedItem)) {
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (action == 95026) {
                    onDateButtonClick((Button) selectedItem);
                    return;
                } else if (action == 95027) {
                    onDeleteButtonClick((ImageButton) selectedItem);
                    return;
                } else if (action == 95011) {
                    // A focused primary or secondary amount field loses focus before the product
                    // picker opens.
                    View focus = getActivity().getCurrentFocus();
                    if (focus != null && focus.getTag() != null && focus instanceof ViewEditText
                            && focus.getTag() instanceof Integer) {
                        if (isPrimaryField((ViewEditText) focus) || isSecondaryField((ViewEditText) focus)) {
                            focus.clearFocus();
                        }
                    }
                    SyncItem syncItem = ((SyncItem) selectedItem);
                    Order order = (Order) syncItem.previous;
                    OrderItem orderItem = null;
                    if (order.items.size() > 0) {
                        orderItem = order.items.getOrNull(0);
                    }
                    // The first order item's masterId is used as the campaign. Its campaignId is
                    // used as the product only when masterId is 0, so masterId 0 with campaignId
                    // 12 opens the picker with productId 12.
                    int campaignId = (orderItem != null) ? orderItem.masterId : 0;
                    int productId = (orderItem != null && campaignId == 0) ? orderItem.campaignId : 0;
                    openProductPicker(campaignId, productId);
                    return;
                } else {
                    return;
                }
                applyFieldValue(editField, selectedItem);
            }
        });
        // Whenever focusField gains focus, the keyboard is hidden 10 ms later from a runnable
        // posted on that view.
        focusField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.hideKeyboard(v);
                        }
                    }, 10);
                }
            }
        });
    }

}
