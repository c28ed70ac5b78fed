/*
 * Drives the order header row of the order products list, with a title box holding rides and
 * distributors buttons, an order number, date, distributor and type buttons, and three status
 * icons. The constructor finds and styles the views once. bind wires every button to
 * adapter.handleItemClick with a fixed code from 95015 to 95020. Then, when the SyncItem carries
 * an Order, it sets icons, texts, enabled flags and error backgrounds from that Order. Enabling
 * depends on two controller checks by order id, isItemSendable and canEditItem.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.records.DistributorCode;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import d.a.a.util.TextUtil;

public class OrderBoxHolder extends RecyclerView.ViewHolder
{
  /**
   * Set from adapter.controller on each bind, so that controller must be an OrderProductsFragment.
   */
  protected OrderProductsFragment presenter;

  protected ViewBox1 orderBox;
  protected ViewFieldBox1 numberField;
  protected ViewButtonBox1 dateButton;
  protected ViewButtonBox1 distributorButton;
  protected ViewButtonBox1 typeButton;

  protected ImageView validIcon;
  protected ImageView stateIcon;
  protected ImageView callIcon;

  protected Button ridesButton;
  protected Button distributorsButton;

  /**
   * The Order from the last bind that had one; it is not cleared when a later bind has no
   * previous.
   */
  public Order orderItem;

  public OrderBoxHolder(View itemView)
  {
    super(itemView);
    RelativeLayout contentLayout = (RelativeLayout)itemView.findViewById(R.id.item_order_products_cell7_vContent);

    orderBox = (ViewBox1)itemView.findViewById(R.id.item_order_products_cell7_boxOrder);
    orderBox.body.setBackground(null);

    numberField = (ViewFieldBox1)itemView.findViewById(R.id.item_order_products_cell7_txNumberOrder);
    dateButton = (ViewButtonBox1)itemView.findViewById(R.id.item_order_products_cell7_btnOrderDate);
    distributorButton = (ViewButtonBox1)itemView.findViewById(R.id.item_order_products_cell7_btnDistributorCode);
    typeButton = (ViewButtonBox1)itemView.findViewById(R.id.item_order_products_cell7_btnOrderType);

    validIcon = (ImageView)itemView.findViewById(R.id.item_order_products_cell7_ivValid);
    stateIcon = (ImageView)itemView.findViewById(R.id.item_order_products_cell7_ivState);
    callIcon = (ImageView)itemView.findViewById(R.id.item_order_products_cell7_ivCall);

    // The box's own secondary and primary buttons serve as the rides and distributors buttons, so
    // setupButton below styles those same views.
    ridesButton = orderBox.secondaryButton;
    distributorsButton = orderBox.primaryButton;

    // configure title bar
    {
      // Icons start hidden; bind decides per order which ones to show.
      validIcon.setVisibility(View.INVISIBLE);
      stateIcon.setImageResource(R.drawable.icon_send1);
      stateIcon.setVisibility(View.INVISIBLE);
      callIcon.setVisibility(View.INVISIBLE);

      orderBox.initTitle();
      orderBox.setupButton(ridesButton, R.drawable.btn_rides2_selector, R.string.Rides);
      orderBox.setupButton(distributorsButton, R.drawable.btn_distributors2_selector, R.string.Distributors);
      // Padding in pixels between the title text and its compound drawables.
      orderBox.titleView.setCompoundDrawablePadding(5);
    }

    // The number field is display only; bind sets its text but never enables it.
    numberField.setEnabled(false);
  }

  /**
   * Click listeners are attached before the null check, so the buttons send their codes even when
   * syncItem.previous is null. Each sends tag 0 and no holder.
   */
  public static void bind(final ItemAdapter adapter, final ListItem item, final OrderBoxHolder holder)
  {
    // item.item must be a SyncItem, or the cast fails.
    SyncItem syncItem = (SyncItem)item.item;
    holder.presenter = (OrderProductsFragment)adapter.controller;

    holder.dateButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        adapter.handleItemClick(item, 0, 95015, null);
      }
    });
    holder.distributorButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        adapter.handleItemClick(item, 0, 95016, null);
      }
    });
    holder.typeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        adapter.handleItemClick(item, 0, 95017, null);
      }
    });
    // Tapping the header sends 95018; this handler does not change orderItem.expanded itself, and
    // setExpanded only swaps the drawable.
    holder.orderBox.headerView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        adapter.handleItemClick(item, 0, 95018, null);
      }
    });
    holder.distributorsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        adapter.handleItemClick(item, 0, 95019, null);
      }
    });
    holder.ridesButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        adapter.handleItemClick(item, 0, 95020, null);
      }
    });

    if (syncItem.previous != null)
    {
      holder.orderItem = (Order)syncItem.previous;
      // canSelect comes from isItemSendable and canEdit from canEditItem, both keyed by order id.
      // The type button needs canSelect, while the date and distributor buttons accept either
      // check.
      boolean canSelect = holder.presenter.controller.isItemSendable(holder.orderItem.id, false);
      boolean canEdit = holder.presenter.controller.canEditItem(holder.orderItem.id);

      // The drawable is redrawn on every bind from the stored flag, because RecyclerView reuses
      // holders across different orders.
      holder.setExpanded(holder.orderItem.expanded, holder);
      holder.orderBox.setButtonTitleByType(1);
      // There are three cases: an order that is not final hides the icon; a final, sent order
      // shows icon_send2; a final, unsent order shows icon_send1.
      holder.stateIcon.setImageResource(((holder.orderItem.isFinal()) && (holder.orderItem.sent)) ? R.drawable.icon_send2 : R.drawable.icon_send1);
      holder.stateIcon.setVisibility(holder.orderItem.isFinal() ? View.VISIBLE : View.INVISIBLE);
      // callInfo picks the picture (icon_call2 when empty) and callState the visibility. So with
      // callState 0 and callInfo set, icon_call1 is chosen but stays invisible.
      holder.callIcon.setImageResource((TextUtil.isEmpty(holder.orderItem.callInfo)) ? R.drawable.icon_call2 : R.drawable.icon_call1);
      holder.callIcon.setVisibility((holder.orderItem.callState != 0) ? View.VISIBLE : View.INVISIBLE);
      holder.numberField.setText(holder.orderItem.number);

      // The date applies only when the order has exactly one ride; null rides, or for example two
      // rides, hide both the label and the field and disable the button.
      if ((holder.orderItem.rides != null) && (holder.orderItem.rides.size() == 1))
      {
        holder.dateButton.setEnable(canSelect || canEdit);
        holder.dateButton.titleLabel.setVisibility(View.VISIBLE);
        holder.dateButton.fieldView.setVisibility(View.VISIBLE);
        holder.dateButton.setText(TextUtil.formatDate(holder.orderItem.orderDate, "d.MM.yyyy", null));
        // Error background when orderDate is null, unless typeId is 1.
        ViewStyler.applyColors(holder.dateButton.fieldView, false, 0, (((holder.orderItem.typeId != 1) && (holder.orderItem.orderDate == null)) ? R.color.TEXTFIELD_COLOR_BKG_ERROR : R.color.TEXTFIELD_COLOR_BKG));
      }
      else
      {
        holder.dateButton.setEnable(false);
        holder.dateButton.titleLabel.setVisibility(View.GONE);
        holder.dateButton.fieldView.setVisibility(View.GONE);
      }

      holder.distributorButton.setEnable(canSelect || canEdit);
      DistributorCode dc = holder.orderItem.distributorCode;

      // For example, codeShow "A1" and distributorName "North" display "A1 - North". With no code
      // the text is set empty, so no earlier order's value remains.
      if (dc != null)
        holder.distributorButton.setText(String.format("%s - %s", dc.codeShow, dc.distributorName));
      else
        holder.distributorButton.setText("");
      // Error background only when typeId is 2 and both distributorId and distributorCodeId are
      // 0.
      ViewStyler.applyColors(holder.distributorButton.fieldView, false, 0, (((holder.orderItem.typeId != 2) || (holder.orderItem.distributorId != 0) || (holder.orderItem.distributorCodeId != 0)) ? R.color.TEXTFIELD_COLOR_BKG : R.color.TEXTFIELD_COLOR_BKG_ERROR));
      holder.typeButton.setEnable(canSelect);
      // The type name is shown even when canSelect leaves the button disabled.
      holder.typeButton.setText(holder.orderItem.typeName);
    }
  }

  /**
   * Uses the less selector when expanded and the more selector otherwise, applied to the box
   * title.
   */
  public void setExpanded(boolean expanded, OrderBoxHolder holder)
  {
    SettingsHelper.setDrawable(orderBox.titleView, expanded ? R.drawable.btn_less2_selector : R.drawable.btn_more2_selector);
  }
}
