/*
 * Binds one order line, an OrderBalance inside a SyncItem, to a product row: name, stock badge,
 * quantity, price, sums and two discounts, with edit state taken from the OrderProductsFragment's
 * controller. Each user action goes to ItemAdapter as an action code plus a column, and the column
 * is the integer tag each editor gets in the constructor. The bound order, line and campaign item
 * sit in public fields, so the focus listeners and runnables, which receive the holder, can reach
 * them. Plus/minus taps, editor actions and focus loss all lead to the same 95028 code, and
 * focusArmed stops quantity focus loss from sending it a second time after a button tap.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.util.NumberUtils;
import sk.alsato.tanzanit.view.common.ViewEditText;

/**
 * Created once per recycled view. bind must run before the update and toggle methods, because they
 * read screen and order.
 */
public class ProductRowHolder extends RecyclerView.ViewHolder {

    protected OrderProductsFragment screen;

    private RelativeLayout stockButton;
    protected TextView stockText;
    protected TextView nameLabel;
    protected ImageButton minusButton;
    protected ImageButton plusButton;

    protected ViewEditText priceField;
    protected ViewEditText quantityField;
    protected ViewEditText sum1Field;
    protected ViewEditText sum2Field;
    protected ViewEditText discount1Field;
    protected ViewEditText discount2Field;
    protected ImageButton saleButton;
    protected ImageButton deleteButton;

    public Order order;
    /**
     * The line's figures; bind displays them and applyDiscountInput writes its discount inputs.
     */
    public OrderBalance orderItemData;
    /**
     * Campaign item found by order id and the line's campaignId; when it is null, both discount
     * fields are disabled.
     */
    public OrderItem orderItem;
    /**
     * Working value written by adjustQuantity; bind never resets it.
     */
    public int quantity;

    /**
     * Cleared by the plus and minus clicks. While it is false, QuantityFocusListener skips one
     * focus event and sets it back to true.
     */
    public boolean focusArmed;

    public ProductRowHolder(View parent) {
        super(parent);

        // parent panel
        RelativeLayout cRow = parent.findViewById(R.id.item_order_products_cell4_vContent);

        // view references
        stockButton = parent.findViewById(R.id.item_order_products_cell4_btnProductStock);

        stockText = parent.findViewById(R.id.item_order_products_cell4_btnProductStockTxt);
        nameLabel = parent.findViewById(R.id.item_order_products_cell4_lbName);

        LinearLayout qPanel = parent.findViewById(R.id.item_order_products_cell4_btnQuantityPanel);
        plusButton = parent.findViewById(R.id.item_order_products_cell4_btnQuantityPlus);
        minusButton = parent.findViewById(R.id.item_order_products_cell4_btnQuantityMinus);

        priceField = parent.findViewById(R.id.item_order_products_cell4_txPrice);
        quantityField = parent.findViewById(R.id.item_order_products_cell4_txQuantity);
        sum1Field = parent.findViewById(R.id.item_order_products_cell4_txSum1);
        sum2Field = parent.findViewById(R.id.item_order_products_cell4_txSum2);
        discount1Field = parent.findViewById(R.id.item_order_products_cell4_txDiscount1);
        discount2Field = parent.findViewById(R.id.item_order_products_cell4_txDiscount2);
        saleButton = parent.findViewById(R.id.item_order_products_cell4_btnSale);
        deleteButton = parent.findViewById(R.id.item_order_products_cell4_btnDelete);

        // tags
        priceField.setTag(Integer.valueOf(11003));
        // The listeners read each editor's tag back as its column id. The quantity tag, 11002, is
        // also the column the plus and minus clicks pass to notifyItemAction.
        quantityField.setTag(Integer.valueOf(11002));
        sum1Field.setTag(Integer.valueOf(11004));
        sum2Field.setTag(Integer.valueOf(11005));
        discount1Field.setTag(Integer.valueOf(11006));
        discount2Field.setTag(Integer.valueOf(11007));
    }

    /**
     * Listeners are set again on every bind because holders are recycled. item.item must be a
     * SyncItem and adapter.controller an OrderProductsFragment.
     */
    public static void bind(ItemAdapter adapter, ListItem item, ProductRowHolder holder) {
        SyncItem mSyncItem = (SyncItem) item.item;

        holder.screen = (OrderProductsFragment) adapter.controller;

        // event handlers
        holder.stockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stock, sale and delete report column 0 and no holder, with codes 95012, 95013
                // and 95014.
                adapter.handleItemClick(item, 0, 95012, null);
            }
        });

        holder.saleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.handleItemClick(item, 0, 95013, null);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.handleItemClick(item, 0, 95014, null);
            }
        });

        // Everything below, the editor and quantity listeners included, is set only when both
        // parts exist; otherwise a recycled row keeps the previous item's values and listeners.
        if (mSyncItem.previous != null && mSyncItem.payload != null) {
            //region Get Data
            holder.order = (Order) mSyncItem.previous; // Order Header

            holder.orderItemData = (OrderBalance) mSyncItem.payload; // Order Details

            // findItem uses the order id and the line's campaignId; a null result is handled by
            // the discount check further down.
            holder.orderItem = holder.order.items.findItem(holder.order.id, holder.orderItemData.campaignId); // Campaign Header

            // get view state
            boolean canEdit = holder.screen.controller.canEditItem(holder.order.id);

            // The delete button follows isItemSendable(..., false), while quantity and discount
            // editing follow canEditItem.
            boolean sendable = holder.screen.controller.isItemSendable(holder.order.id, false);
            //endregion

            //region Stock Button
            holder.updateStockIndicator(holder);
            //endregion

            //region Name Field

            holder.nameLabel.setText(holder.orderItemData.name);

            holder.nameLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the name hides the keyboard and requests focus for the label, which
                    // takes focus off an editor on this row when the label is focusable, before
                    // the mode toggle and the 95031 notice.
                    KeyboardUtil.hideKeyboardFragmentActivity(adapter.controller.getActivity());

                    holder.nameLabel.requestFocus();

                    // Only the stored preference flips here; the plus and minus buttons change
                    // when the row is bound again.
                    holder.toggleQuantityMode(holder);

                    // notify adapter
                    adapter.handleItemClick(item, 0, 95031, null);
                }
            });
            //endregion Name Field

            //region Quantity Buttons
            holder.plusButton.setEnabled(canEdit);
            holder.minusButton.setEnabled(canEdit);

            // region Visual

            boolean isCompact = !AppPrefs.context.getResources().getBoolean(R.bool.value_land_orientation) && !AppPrefs.isOrderButtonChangeQuantity();

            // Compact means portrait with the change-quantity preference off. Landscape always
            // gives false, portrait with the preference on gives false, and portrait with it off
            // gives true.
            holder.updateQuantityButtons(isCompact, holder);

            //endregion Visual
            //endregion Quantity Buttons

            //region Quantity field
            holder.quantityField.setEnabled(canEdit);
            // The int cast truncates, so a stored 2.5 is shown as "2".
            holder.quantityField.setText(String.format("%s", (int) holder.orderItemData.quantity));
            //endregion Quantity Field

            //region Price Fields

            holder.priceField.setText(TextUtil.formatNumber(holder.orderItemData.price, 2));

            // -region TX Quantity sum fields

            holder.sum1Field.setText(TextUtil.formatNumber(holder.orderItemData.sum1, 2));

            // Each discount shows the typed input when it is zero or more and the computed value
            // otherwise, so a negative input such as the -1 that applyDiscountInput leaves in
            // discount2Input falls back. For document type 0 the second field shows discount 2
            // truncated, so 3.7 shows as "3"; any other document type shows the bonus quantity
            // there.
            holder.sum2Field.setText(TextUtil.formatNumber(holder.orderItemData.sum2, 2));

            // item discount 1
            holder.discount1Field.setText(TextUtil.formatNumber(holder.orderItemData.discount1Input >= 0 ? holder.orderItemData.discount1Input : holder.orderItemData.discount1, 1));

            // item discount 2
            holder.discount2Field.setText(holder.order.documentType == 0 ? String.format("%s", (int) (holder.orderItemData.discount2Input >= 0 ? holder.orderItemData.discount2Input : holder.orderItemData.discount2)) : String.format("%s", (int) holder.orderItemData.bonusQuantity));
            //endregion Price Field

            //region Enable/Disable Fields

            if (canEdit && holder.orderItem != null && holder.orderItem.powerEdit == 1 && holder.orderItemData != null) {
                // Requires edit rights, the campaign's PowerEdit 1 (kept in kind) and Block 0.
                // Discount 1 opens for campaign types (kept in quantity) 4 and 8. Discount 2 opens
                // for types 1, 4 and 6, and for type 5 only at level 3, because && binds tighter
                // than ||.
                holder.discount1Field.setEnabled(
                        holder.orderItemData.block == 0 &&

                        (
                                (holder.orderItem.typeId == 4 || holder.orderItem.typeId == 8)
                        )
                );

                holder.discount2Field.setEnabled(holder.orderItemData.block == 0 && (
                        holder.orderItem.typeId == 1 ||
                        holder.orderItem.typeId == 4 ||
                        holder.orderItem.typeId == 5 && holder.orderItemData.level == 3 ||
                        holder.orderItem.typeId == 6
                ));
            }
            else {
                // Without edit rights, a campaign item or PowerEdit 1, both discount fields are
                // read-only.
                holder.discount1Field.setEnabled(false);
                holder.discount2Field.setEnabled(false);
            }

            //endregion Enable/Disable Fields

            //region Delete Button
            holder.deleteButton.setEnabled(sendable);
            //endregion

            //region Listeners

            // used when editor finished by search button in soft keyboard
            holder.quantityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done, Next, Previous or Enter hides the keyboard and sends 95028 with this
                    // field's tag as the column.
                    if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event)) {
                        KeyboardUtil.hideKeyboard(holder.itemView);

                        // notify adapter
                        adapter.handleItemClick(item, (Integer) v.getTag(), 95028, holder);
                    }

                    // Returning false leaves the event unconsumed, so the framework still runs its
                    // default editor action, such as moving focus on Next.
                    return false;
                }
            });

            // used when editor finished by search button in soft keyboard
            holder.discount1Field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Same path as the quantity editor, using this field's own tag.
                    if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event)) {
                        KeyboardUtil.hideKeyboard(holder.itemView);

                        // notify adapter
                        adapter.handleItemClick(item, (Integer) v.getTag(), 95028, holder);
                    }

                    return false;
                }
            });

            // used when editor finished by search button in soft keyboard
            holder.discount2Field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event)) {
                        KeyboardUtil.hideKeyboard(holder.itemView);

                        // notify adapter
                        adapter.handleItemClick(item, (Integer) v.getTag(), 95028, holder);
                    }

                    return false;
                }
            });

            // click listener of plus button
            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // allow update on focused views
                    holder.focusArmed = false;

                    // give focus to button so the editor will be notified on focus change
                    holder.plusButton.requestFocus();

                    KeyboardUtil.hideKeyboard(holder.plusButton);

                    // The new value stays in holder.quantity, and the holder is passed to the
                    // adapter with 95032 and column 11002.
                    holder.adjustQuantity(R.id.item_order_products_cell4_btnQuantityPlus, holder);

                    // notify adapter
                    adapter.notifyItemAction(item, 11002, 95032, holder);
                }
            });

            // touch listener of plus button: commits focused editors before the click
            holder.plusButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View plusView, MotionEvent event) {

                    // On release, if the button is not focused yet, each focused editor of this
                    // row is sent with 95028 first, then the click runs directly and the event is
                    // consumed. A focused button, or any other action, falls through to normal
                    // handling.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!plusView.hasFocus()) {

                            // check quantity editor
                            if (holder.quantityField.hasFocus())
                                // notifiy adapter
                                adapter.notifyItemAction(item, (Integer)holder.quantityField.getTag(), 95028, holder);

                            // check discount editor
                            if (holder.discount1Field.hasFocus())
                                adapter.notifyItemAction(item, (Integer)holder.discount1Field.getTag(), 95028, holder);
                            
                            if (holder.discount2Field.hasFocus())
                                adapter.notifyItemAction(item, (Integer)holder.discount2Field.getTag(), 95028, holder);

                            // notify
                            plusView.callOnClick();

                            return true;
                        }
                    }

                    return false;
                }
            });

            // touch listener of minus button: commits focused editors before the click
            holder.minusButton.setOnTouchListener(new View.OnTouchListener() {

                // Mirrors the plus button's touch handling for the minus button.
                @Override
                public boolean onTouch(final View minusView, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!minusView.hasFocus()) {

                            // check quantity editor
                            if (holder.quantityField.hasFocus())
                                // notifiy adapter
                                adapter.notifyItemAction(item, (Integer)holder.quantityField.getTag(), 95028, holder);

                            // check discount editor
                            if (holder.discount1Field.hasFocus())
                                adapter.notifyItemAction(item, (Integer)holder.discount1Field.getTag(), 95028, holder);

                            if (holder.discount2Field.hasFocus())
                                adapter.notifyItemAction(item, (Integer)holder.discount2Field.getTag(), 95028, holder);

                            // notify
                            minusView.callOnClick();

                            return true;
                        }
                    }

                    return false;
                }
            });

            // a tap on the unfocused name label performs its click
            holder.nameLabel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View nameView, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!nameView.hasFocus()) {

                            nameView.callOnClick();

                            // Consuming the release stops the default handling from clicking a
                            // second time; once the label holds focus, false lets taps take the
                            // normal path.
                            return true;
                        }
                    }

                    return false;
                }
            });

            // click listener of minus button
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // allow update on focused views
                    holder.focusArmed = false;

                    // give focus to button so the editor will be notified on focus change
                    holder.minusButton.requestFocus();

                    KeyboardUtil.hideKeyboard(holder.minusButton);

                    // Same as the plus click but with the minus id, so the change is -1.
                    holder.adjustQuantity(R.id.item_order_products_cell4_btnQuantityMinus, holder);

                    // notify adapter
                    adapter.notifyItemAction(item, 11002, 95032, holder);
                }
            });

            // quantity editor focus change handler
            holder.quantityField.setOnFocusChangeListener(new QuantityFocusListener(holder, adapter, item));
            // New listener objects on each bind capture this item. The quantity listener also
            // checks focusArmed; the discount listeners do not.
            holder.discount1Field.setOnFocusChangeListener(new DiscountFocusListener(adapter, item, holder));
            holder.discount2Field.setOnFocusChangeListener(new Discount2FocusListener(adapter, item, holder));

            //endregion Listeners
        }
    }

    /**
     * Starts from the stored quantity, not the field text, and floors at zero. Stored 2.5 plus
     * gives 3; 0 minus stays 0. The changed flag goes on this holder's order.
     */
    public void adjustQuantity(int id, ProductRowHolder holder) {
        // increment/decrement value
        quantity = (int)holder.orderItemData.quantity;

        // Any id other than the plus button's counts as minus.
        quantity += id == R.id.item_order_products_cell4_btnQuantityPlus ? 1 : -1;

        // positive value only
        quantity = quantity < 0 ? 0 : quantity;

        // mark the order as changed
        order.changed = true;
    }

    /**
     * Reads the first discount field and stores it as discount1Input, resets discount2Input, then
     * has the line apply the discount and recalculate. It does nothing when no line data is bound.
     */
    public void applyDiscountInput(ProductRowHolder holder) {
        // A decimal point is swapped for a comma before parsing, with -1 passed to parseFloat as
        // the fallback. Example: 12.34 times 10 is 123.4, rounds to 123 and is divided back to
        // 12.3.
        if (holder.orderItemData != null) {
            // discount rounded to one decimal place
            holder.orderItemData.discount1Input = NumberUtils.roundFloat(NumberUtils.parseFloat(holder.discount1Field.getText().toString().replace(".", ","), -1) * 10.0F) / 10.0F;
            // -1 is below zero, so bind's display falls back to the computed discount 2.
            holder.orderItemData.discount2Input = -1;

            holder.orderItemData.applyDiscount();

            // recalculate price with discounts
            holder.orderItemData.recalculate();
        }
    }

    /**
     * The badge shows only when the order's stockMode is non-zero. The drawable compares stock
     * with quantity plus bonus; for example stock 5 is compared with 3 + 1 = 4. A negative stock
     * such as -3 becomes -1 and is shown as empty text. INVISIBLE keeps the badge's space in the
     * layout.
     */
    public void updateStockIndicator(ProductRowHolder holder) {
        if (holder.order.stockMode != 0 && holder.orderItemData != null) {
            int backgroundId = Stock.getChangeDrawable(holder.orderItemData.stock, holder.orderItemData.quantity + holder.orderItemData.bonusQuantity);

            int value = holder.orderItemData.stock; if (value < 0) value = -1;

            holder.stockButton.setBackgroundResource(backgroundId);
            holder.stockText.setText(value >= 0 ? String.format("%s", value) : "");
            holder.stockButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.stockButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both buttons are GONE when compactMode is true or the order is not editable, and VISIBLE
     * otherwise; an editable order with compactMode false shows both.
     */
    public void updateQuantityButtons(boolean compactMode, ProductRowHolder holder){
        boolean isCompact;

        if (holder.screen.controller.canEditItem(holder.order.id))
            isCompact = compactMode;
        else isCompact = true;

        if (isCompact) {
            holder.minusButton.setVisibility(isCompact?View.GONE:View.VISIBLE);
            holder.plusButton.setVisibility(isCompact?View.GONE:View.VISIBLE);
        }
        else {
            holder.minusButton.setVisibility(isCompact?View.GONE:View.VISIBLE);
            holder.plusButton.setVisibility(isCompact?View.GONE:View.VISIBLE);
        }
    }

    /**
     * Flips the change-quantity preference when the order is editable or the device is in
     * landscape; on a read-only order in portrait the call does nothing. The preference is shared
     * through AppPrefs, so every row picks up the change on its next bind.
     */
    public void toggleQuantityMode(ProductRowHolder holder) {
        boolean isLand = AppPrefs.context.getResources().getBoolean(R.bool.value_land_orientation);

        if (holder.screen.controller.canEditItem(holder.order.id) || isLand)
        {
            boolean qMode = AppPrefs.isOrderButtonChangeQuantity();

            qMode = !qMode;

            AppPrefs.setOrderButtonChangeQuantity(qMode);
        }
    }
}
