/*
 * Binds one product row of an order screen, showing the product's quantity and bonus for up to
 * seven rides side by side. bind takes the Order and OrderBalance from the row's SyncItem, calls
 * refreshViews to fill and color the fields, then enables each ride's pair of fields and attaches
 * editor and focus listeners that report edits to the adapter. Colors are layered in order: base
 * background, mode-4 fulfilment colors per ride, then delete colors for rides with status 1. The
 * presenter's match checks choose between the fulfilment colors and an error background. Each
 * field's tag carries its ride index so handlers can tell which field fired.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.activity.Activity2;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.f.order.Allocation;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.common.ViewEditText;
import d.a.a.util.KeyboardUtil;

public class OrderRideCellHolder extends RecyclerView.ViewHolder
{
    protected OrderPresenter presenter;

    protected TextView title;
    protected LinearLayout quantityRow1;
    protected ViewEditText quantityField1;
    protected ViewEditText bonusField1;
    protected View separator1;
    protected LinearLayout quantityRow2;
    protected ViewEditText quantityField2;
    protected ViewEditText bonusField2;
    protected View separator2;
    protected LinearLayout quantityRow3;
    protected ViewEditText quantityField3;
    protected ViewEditText bonusField3;
    protected View separator3;
    protected LinearLayout quantityRow4;
    protected ViewEditText quantityField4;
    protected ViewEditText bonusField4;
    protected View separator4;
    protected LinearLayout quantityRow5;
    protected ViewEditText quantityField5;
    protected ViewEditText bonusField5;
    protected View separator5;
    protected LinearLayout quantityRow6;
    protected ViewEditText quantityField6;
    protected ViewEditText bonusField6;
    protected View separator6;
    protected LinearLayout quantityRow7;
    protected ViewEditText quantityField7;
    protected ViewEditText bonusField7;
    protected View separator7;

    /**
     * Index i in all four arrays is the ride at position i in order.rides, so at most seven rides
     * can be shown; the arrays are built from the numbered fields in the constructor.
     */
    protected LinearLayout[] quantityRows;
    protected ViewEditText[] quantityFields;
    protected ViewEditText[] bonusFields;
    protected View[] separators;

    /* current data */
    public Order order;
    public OrderBalance product;

    public OrderRideCellHolder(View convertView)
    {
        super(convertView);

        /* fields */
        RelativeLayout vContent = convertView.findViewById(R.id.item_order_rides_cell2_vContent);
        LinearLayout vName = convertView.findViewById(R.id.item_order_rides_cell2_vName);
        this.title = convertView.findViewById(R.id.item_order_rides_cell2_lbName);

        this.quantityRow1 = convertView.findViewById(R.id.item_order_rides_cell2_vQuantity1);
        this.quantityField1 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantity1);
        this.bonusField1 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantityBonus1);
        this.separator1 = convertView.findViewById(R.id.item_order_rides_cell2_Separator1);
        this.quantityRow2 = convertView.findViewById(R.id.item_order_rides_cell2_vQuantity2);
        this.quantityField2 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantity2);
        this.bonusField2 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantityBonus2);
        this.separator2 = convertView.findViewById(R.id.item_order_rides_cell2_Separator2);
        this.quantityRow3 = convertView.findViewById(R.id.item_order_rides_cell2_vQuantity3);
        this.quantityField3 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantity3);
        this.bonusField3 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantityBonus3);
        this.separator3 = convertView.findViewById(R.id.item_order_rides_cell2_Separator3);
        this.quantityRow4 = convertView.findViewById(R.id.item_order_rides_cell2_vQuantity4);
        this.quantityField4 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantity4);
        this.bonusField4 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantityBonus4);
        this.separator4 = convertView.findViewById(R.id.item_order_rides_cell2_Separator4);
        this.quantityRow5 = convertView.findViewById(R.id.item_order_rides_cell2_vQuantity5);
        this.quantityField5 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantity5);
        this.bonusField5 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantityBonus5);
        this.separator5 = convertView.findViewById(R.id.item_order_rides_cell2_Separator5);
        this.quantityRow6 = convertView.findViewById(R.id.item_order_rides_cell2_vQuantity6);
        this.quantityField6 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantity6);
        this.bonusField6 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantityBonus6);
        this.separator6 = convertView.findViewById(R.id.item_order_rides_cell2_Separator6);
        this.quantityRow7 = convertView.findViewById(R.id.item_order_rides_cell2_vQuantity7);
        this.quantityField7 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantity7);
        this.bonusField7 = convertView.findViewById(R.id.item_order_rides_cell2_txQuantityBonus7);
        this.separator7 = convertView.findViewById(R.id.item_order_rides_cell2_Separator7);

        /* all */
        this.quantityRows = new LinearLayout[] { quantityRow1, quantityRow2, quantityRow3, quantityRow4, quantityRow5, quantityRow6, quantityRow7 };
        this.quantityFields = new ViewEditText[] { quantityField1, quantityField2, quantityField3, quantityField4, quantityField5, quantityField6, quantityField7 };
        this.bonusFields = new ViewEditText[] { bonusField1, bonusField2, bonusField3, bonusField4, bonusField5, bonusField6, bonusField7 };
        this.separators = new View[] { separator1, separator2, separator3, separator4, separator5, separator6, separator7 };
    }


    /*
     *                          GUI
     */

    public static void bind(final ItemAdapter adapter, final ListItem item, final OrderRideCellHolder holder)
    {
        // syncItem.previous must be an Order and syncItem.payload an OrderBalance, or the casts below
        // throw.
        SyncItem syncItem = (SyncItem) item.item;
        // The presenter is stored before refreshViews, which calls presenter.isPrimaryMatched and
        // isSecondaryMatched.
        final OrderPresenter presenter = holder.presenter = (OrderPresenter) adapter.controller;

        /* check items */
        Object p1 = syncItem.previous;
        // An incomplete SyncItem leaves the holder's previous order, product and listeners
        // unchanged.
        if (p1 == null) return;
        Object p2 = syncItem.payload;
        if (p2 == null) return;
        Order order = holder.order = (Order) p1;
        holder.product = (OrderBalance) p2;

        /* init data */
        boolean isOrderProduct = presenter.orderFragment.canEditItem(order.id);

        /* init views */
        holder.refreshViews();

        // quantity - listeners
        for (int i = 0; i < holder.order.rides.size(); i++)
        {
            Ride ride = holder.order.rides.getRideAt(i);
            boolean isPendingItem = holder.order.hasPendingItem(holder.order.rides.getRideAt(i).rideId);

            /* listeners */
            EditText text = holder.quantityFields[i];
            // Example: a non-editable order with a pending item for this ride enables the field,
            // but a ride with status 1, which highlightDeletedItems paints as deleted, stays
            // disabled regardless.
            text.setEnabled((isOrderProduct || isPendingItem) && ride.status != 1);
            text.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Done, Next, Previous or Enter hides the keyboard and reports action 95028
                    // with the tag set in refreshViews.
                    if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event))
                    {
                        KeyboardUtil.hideKeyboard(holder.itemView);
                        adapter.handleItemClick(item, (Integer) v.getTag(), 95028, holder);
                    }
                    // Returning false leaves the IME's own handling in place, such as moving focus
                    // to the next field.
                    return false;
                }
            });
            // A new listener per bind replaces the one from the row this holder showed before.
            text.setOnFocusChangeListener(new FieldFocusListener(adapter, item, holder));
        }

        // bonus - listeners
        for (int i = 0; i < holder.order.rides.size(); i++)
        {
            Ride ride = holder.order.rides.getRideAt(i);
            boolean isPendingItem = holder.order.hasPendingItem(holder.order.rides.getRideAt(i).rideId);

            /* listeners */
            EditText text = holder.bonusFields[i];
            text.setEnabled((isOrderProduct || isPendingItem) && ride.status != 1);
            text.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event))
                    {
                        KeyboardUtil.hideKeyboard(holder.itemView);
                        // The same action 95028 as for quantity fields; the tag tells the handler
                        // which kind of field sent it.
                        adapter.handleItemClick(item, (Integer) v.getTag(), 95028, holder);
                    }
                    return false;
                }
            });
            text.setOnFocusChangeListener(new SecondFieldFocusListener(adapter, item, holder));
        }
    }

    /**
     * Colors each shown quantity field by how far the extra amount covers the primary amount;
     * fields past order.rides.size() are left untouched. Only mode-4 orders with group-type rides
     * and a positive quantity get fulfilment colors; all others keep TEXTFIELD_COLOR, and color is
     * the background resource passed on to ViewStyler.
     */
    public void updateQuantityColors(int color)
    {
        /* set colors for all */
        for (int i = 0; i < 7; i++)
        {
            ViewEditText v = quantityFields[i];
            if (i < order.rides.size())
            {
                Ride ride = order.rides.get(i);
                Allocation alloc = ride.slots.findAllocation(ride.rideId, product.productId);
                if (v != null)
                {
                    // A ride without an allocation for this product counts as 0, which keeps the
                    // default color.
                    int quantity = alloc != null ? (int) alloc.primary : 0;
                    int extra = alloc != null ? (int) alloc.extra : 0;
                    int textColor = R.color.TEXTFIELD_COLOR;
                    if ((order.mode == 4) && ride.isGroupType() && (quantity > 0))
                    {
                        // Example: quantity 10 with extra 10 or more is green, extra 4 is blue,
                        // extra 0 is red; a negative extra matches none of the branches and keeps
                        // the default color.
                        if (extra >= quantity)
                        {
                            textColor = R.color.COLOR_GREEN1;
                        }
                        else if (extra > 0)
                        {
                            textColor = R.color.COLOR_BLUE1;
                        }
                        else if (extra == 0)
                        {
                            textColor = R.color.COLOR_RED1;
                        }
                    }
                    ViewStyler.applyColors(v, true, textColor, color);
                }
            }
        }
    }

    /**
     * Applies one text and background color to all seven quantity fields, hidden ones included.
     */
    public void setQuantityColors(int color1, int color2)
    {
        for (ViewEditText v : quantityFields)
        {
            if (v != null)
            {
                ViewStyler.applyColors(v, true, color1, color2);
            }
        }
    }

    /**
     * Same scheme as updateQuantityColors, comparing surcharge against the secondary amount: bonus
     * 6 with surcharge 6 is green, 2 is blue, 0 is red.
     */
    public void updateBonusColors(int color)
    {
        /* set colors for all */
        for (int i = 0; i < 7; i++)
        {
            ViewEditText v = bonusFields[i];
            if (i < order.rides.size())
            {
                Ride ride = order.rides.get(i);
                Allocation alloc = ride.slots.findAllocation(ride.rideId, product.productId);
                if (v != null)
                {
                    int bonus = alloc != null ? (int) alloc.secondary : 0;
                    int surcharge = alloc != null ? (int) alloc.surcharge : 0;
                    int textColor = R.color.TEXTFIELD_COLOR;
                    if ((order.mode == 4) && ride.isGroupType() && (bonus > 0))
                    {
                        if (surcharge >= bonus)
                        {
                            textColor = R.color.COLOR_GREEN1;
                        }
                        else if (surcharge > 0)
                        {
                            textColor = R.color.COLOR_BLUE1;
                        }
                        else if (surcharge == 0)
                        {
                            textColor = R.color.COLOR_RED1;
                        }
                    }
                    ViewStyler.applyColors(v, true, textColor, color);
                }
            }
        }
    }

    public void setBonusColors(int color1, int color2)
    {
        for (ViewEditText v : bonusFields)
        {
            if (v != null)
            {
                ViewStyler.applyColors(v, true, color1, color2);
            }
        }
    }

    /**
     * Used by refreshViews when the presenter reports no secondary match; every bonus field gets
     * the error background.
     */
    public void resetBonusColors()
    {
        setBonusColors(R.color.TEXTFIELD_COLOR, R.color.TEXTFIELD_COLOR_BKG_ERROR);
    }

    /**
     * Order matters: highlightDeletedItems runs last, so delete colors override the fulfilment
     * colors just applied.
     */
    public void refreshBonusState()
    {
        /* set colors for all */
        updateBonusColors(R.color.TEXTFIELD_COLOR_BKG);
        /* set deleted items */
        highlightDeletedItems();
    }

    /**
     * Quantity counterpart of resetBonusColors, used when the primary check does not match.
     */
    public void resetQuantityColors()
    {
        setQuantityColors(R.color.TEXTFIELD_COLOR, R.color.TEXTFIELD_COLOR_BKG_ERROR);
    }

    /**
     * Like refreshBonusState; highlightDeletedItems also repaints the bonus fields of deleted
     * rides, since highlightDeletedField colors both fields.
     */
    public void refreshQuantityState()
    {
        /* set colors for all */
        updateQuantityColors(R.color.TEXTFIELD_COLOR_BKG);
        /* set deleted items */
        highlightDeletedItems();
    }

    /**
     * Fills the row from order and product, which bind must have set. It gives all seven field
     * pairs their base background and tags, sets the title with ordered and total counts, and
     * fills per-ride values and visibility. It then runs the presenter-driven color pass unless
     * the order is read-only.
     */
    public void refreshViews()
    {
        int color;
        Ride ride;
        Allocation alloc;
        int quantity = 0, extra = 0;
        int bonus = 0, surcharge = 0;

        /* set colors for all */
        color = AppPrefs.getColor(R.color.TEXTFIELD_COLOR_BKG);
        for (int i = 0; i < quantityFields.length; i++)
        {
            /* set bkg */
            quantityFields[i].setBackgroundColor(color);
            // Tags encode the field: quantity fields get 1200 to 1206 and bonus fields 1210 to
            // 1216, so the third ride's bonus field is 1212; the editor and focus handlers cast
            // these tags to Integer.
            quantityFields[i].setTag(i + 1200);
            bonusFields[i].setBackgroundColor(color);
            bonusFields[i].setTag(i + 1210);
        }

        /* title and totals */
        this.title.setText(String.format("%s (%s / %s ks)", product.productName, (int) product.ordered, (int) product.total));

        /* check bonus */
        boolean isProductBonus = false;
        int productId = product.productId;
        // A productId of 0 or less skips the lookup and leaves the bonus fields hidden.
        if (productId > 0)
        {
            // This local OrderItem named product shadows the OrderBalance field only inside this
            // block; it is looked up by order id and the balance's productId.
            OrderItem product = this.order.items.findItem(this.order.id, productId);
            // Bonus fields and separators are shown only when this item's typeId passes
            // Activity2.isFinalType.
            isProductBonus = product != null && Activity2.isFinalType(product.typeId);
        }

        /* fill the breakdown quantities */
        for (int i = 0; i < 7; i++)
        {
            LinearLayout vQuantity = quantityRows[i];
            EditText quantityField = quantityFields[i];
            EditText bonusField = bonusFields[i];
            View separator = separators[i];

            if (i < order.rides.size())
            {
                ride = order.rides.get(i);
                alloc = ride.slots.findAllocation(ride.rideId, product.productId);
                /* quantity group */
                if (vQuantity != null)
                {
                    vQuantity.setVisibility(View.VISIBLE);
                }
                /* quantity */
                if (quantityField != null)
                {
                    quantity = (int) (alloc != null ? alloc.primary : 0);
                    extra = (int) (alloc != null ? alloc.extra : 0);
                    // Mode-4 orders with group-type rides show both amounts, e.g. "10 / 4" for
                    // primary 10 and extra 4, but just "0" when nothing is allocated; other rides
                    // show only the primary amount.
                    if ((order.mode == 4) && ride.isGroupType())
                    {
                        quantityField.setText(quantity > 0 ? String.format("%s / %s", quantity, extra) : String.format("%s", quantity));
                        /* colors */
                        refreshQuantityState();
                    }
                    else
                    {
                        quantityField.setText(String.format("%s", quantity));
                    }
                    quantityField.setVisibility(View.VISIBLE);
                }
                /* bonus */
                if (bonusField != null)
                {
                    bonus = (int) (alloc != null ? alloc.secondary : 0);
                    surcharge = (int) (alloc != null ? alloc.surcharge : 0);
                    if ((order.mode == 4) && ride.isGroupType())
                    {
                        bonusField.setText(bonus > 0 ? String.format("%s / %s", bonus, surcharge) : String.format("%s", bonus));
                        /* colors */
                        refreshBonusState();
                    }
                    else
                    {
                        bonusField.setText(String.format("%s", bonus));
                    }
                    bonusField.setVisibility(isProductBonus ? View.VISIBLE : View.GONE);
                }
                /* separator */
                if (separator != null)
                {
                    separator.setVisibility(isProductBonus ? View.VISIBLE : View.GONE);
                }
            }
            else
            {
                /* quantity */
                if (quantityField != null)
                {
                    quantityField.setText(null);
                    // Unused quantity slots become INVISIBLE so they keep their space, while their
                    // bonus fields and separators collapse with GONE.
                    quantityField.setVisibility(View.INVISIBLE);
                }
                /* bonus */
                if (bonusField != null)
                {
                    bonusField.setText(null);
                    bonusField.setVisibility(View.GONE);
                }
                /* separator */
                if (separator != null)
                {
                    separator.setVisibility(View.GONE);
                }
            }
        }

        /* read-only order - keep colors */
        if (order.isFinal() && !order.unlocked && !order.hasActiveItems())
        {
            return;
        }

        /* quantity */
        if (presenter.isPrimaryMatched(product))
        {
            /* set changed colors for product + set deleted items */
            refreshQuantityState();
        }
        else
        {
            resetQuantityColors();
        }
        /* bonus */
        if (presenter.isSecondaryMatched(product))
        {
            /* set changed colors for product + set deleted items */
            refreshBonusState();
        }
        else
        {
            resetBonusColors();
        }
    }


    /*
     *                      ITEM ACTIONS
     */

    public void highlightDeletedField(int index)
    {
        quantityFields[index].setTextColor(AppPrefs.getColor(R.color.COLOR_DELETE));
        quantityFields[index].setBackgroundColor(AppPrefs.getColor(R.color.COLOR_DELETE_BKG));
        bonusFields[index].setTextColor(AppPrefs.getColor(R.color.COLOR_DELETE));
        bonusFields[index].setBackgroundColor(AppPrefs.getColor(R.color.COLOR_DELETE_BKG));
    }

    /**
     * Walks only the rides that exist and highlights those with status 1, the same status that
     * disables their fields in bind.
     */
    public void highlightDeletedItems()
    {
        for (int i = 0; i < order.rides.size(); i++)
        {
            if (order.rides.getRideAt(i).status == 1)
            {
                highlightDeletedField(i);
            }
        }
    }
}
