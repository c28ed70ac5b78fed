/*
 * Drives a summary row that shows two amounts and a discount for one of three cases chosen by
 * syncItem.type: 3 for a campaign, 7 for the products block, 11 for the whole order. bind reads
 * the Order from syncItem.previous, and for type 3 an OrderItem from syncItem.payload. It then
 * sets titles, colors, amounts, the discount text, and whether the discount field is visible and
 * editable. The discount field's tag (13001, 12001 or 0) is what the listeners pass to
 * adapter.handleItemClick, with 95028 on commit and 95029 on focus.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.util.NumberUtils;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.common.ViewEditText;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;

/**
 * Row holder for a summary line. bind fills it according to syncItem.type (3, 7 or 11) and wires the
 * discount field's editor and focus listeners.
 */
public class SummaryHolder extends RecyclerView.ViewHolder
{
  /**
   * Set from adapter.controller on each bind, so that controller must be an OrderProductsFragment.
   */
  protected OrderProductsFragment presenter;
  protected LinearLayout summaryLayout;
  protected LinearLayout contentLayout;

  protected TextView titleSum1;
  protected TextView valueSum1;
  protected TextView titleSum2;
  protected TextView valueSum2;
  protected TextView titleDiscount;
  protected ViewEditText discountField;
  protected View separator1;


  public Order orderItem;
  /**
   * The campaign line from the last type 3 bind with a payload; other types leave it unchanged.
   */
  public OrderItem campaign;

  public SummaryHolder(View itemView)
  {
    super(itemView);
    summaryLayout = (LinearLayout)itemView.findViewById(R.id.item_order_products_cell5_vSum);
    contentLayout = (LinearLayout)itemView.findViewById(R.id.item_order_products_cell5_vContent);
    titleSum1 = (TextView)itemView.findViewById(R.id.item_order_products_cell5_lbTitleSum1);
    valueSum1 = (TextView)itemView.findViewById(R.id.item_order_products_cell5_lbSum1);
    titleSum2 = (TextView)itemView.findViewById(R.id.item_order_products_cell5_lbTitleSum2);
    valueSum2 = (TextView)itemView.findViewById(R.id.item_order_products_cell5_lbSum2);
    titleDiscount = (TextView)itemView.findViewById(R.id.item_order_products_cell5_lbTitleDiscount);
    discountField = (ViewEditText)itemView.findViewById(R.id.item_order_products_cell5_txDiscount);
    separator1 = itemView.findViewById(R.id.item_order_products_cell5_Separator1);
    View separator2 = itemView.findViewById(R.id.item_order_products_cell5_Separator2);
  }

  public static void bind(final ItemAdapter adapter, final ListItem item, final SummaryHolder holder)
  {
    SyncItem syncItem = (SyncItem)item.item;
    holder.presenter = (OrderProductsFragment)adapter.controller;

    if (syncItem.previous != null)
    {
      holder.orderItem = (Order)syncItem.previous;
      // Types 3 and 7 format amounts with this settings currency, while type 11 uses the order's
      // own currencyCode.
      String currencyCode = SettingsHelper.getCurrencyCode();
      // Only the type 3 discount field depends on canSelect; types 7 and 11 disable the field
      // outright.
      boolean canSelect = holder.presenter.controller.canEditItem(holder.orderItem.id);

      if (syncItem.type == 3)
      {
        if (syncItem.payload != null)
        {
          holder.campaign = (OrderItem)syncItem.payload;
          holder.summaryLayout.setBackgroundColor(AppPrefs.getColor(R.color.BAR_COLOR_BKG1));
          holder.titleSum1.setText(R.string.Order_CampaignTitleSum1);
          holder.titleSum2.setText(R.string.Order_CampaignTitleSum2);
          holder.titleDiscount.setText(R.string.Order_CampaignTitleDiscount);
          holder.titleDiscount.setVisibility(View.VISIBLE);
          holder.discountField.setVisibility(View.VISIBLE);
          // Tag 13001 marks a campaign discount in the calls the listeners make.
          holder.discountField.setTag(13001);
          // discount is editable only for campaigns that allow it (EditAllow, kept in state) of
          // certain types (kept in quantity)
          holder.discountField.setEnabled(canSelect && (holder.campaign != null) && (holder.campaign.editAllow == 1)
            && ((holder.campaign.typeId == 2) || (holder.campaign.typeId == 7) || (holder.campaign.typeId == 8) || (holder.campaign.typeId == 9)));
          // Amounts are shown with two decimals followed by the currency code.
          holder.valueSum1.setText(TextUtil.formatNumberWithUnit(holder.campaign.amount, 2, currencyCode));
          holder.valueSum2.setText(TextUtil.formatNumberWithUnit(holder.campaign.amountCreditNote, 2, currencyCode));
          // Shows discountUser when it is zero or more, otherwise discount, with one decimal.
          // " %" is appended only when isPaid is false; e.g. discountUser 12.5 with isPaid false
          // shows 12.5 followed by " %".
          holder.discountField.setText(String.format("%s%s", TextUtil.formatNumber((holder.campaign.discountUser >= 0) ? holder.campaign.discountUser : holder.campaign.discount, 1), ((holder.campaign.isPaid) ? "" : " %")));
          // isPaid is cleared after the text is built, so the next bind of this row appends " %"
          // unless isPaid is set true again in between.
          holder.campaign.isPaid = false;
        }
        // Types 3 and 7 remove all padding and hide separator1; type 11 sets its own padding and
        // shows the separator.
        holder.separator1.setVisibility(View.GONE);
        holder.contentLayout.setPadding(0, 0, 0, 0);
      }
      else if (syncItem.type == 7)
      {
        holder.summaryLayout.setBackgroundColor(AppPrefs.getColor(R.color.BAR_COLOR_BKG1));
        holder.titleSum1.setText(R.string.Order_ProductsTitleSum1);
        holder.titleSum2.setText(R.string.Order_ProductsTitleSum2);
        holder.titleDiscount.setText(R.string.Order_ProductsTitleDiscount);
        // INVISIBLE, unlike GONE, keeps the space of the hidden title and field in the layout.
        holder.titleDiscount.setVisibility(View.INVISIBLE);
        holder.discountField.setVisibility(View.INVISIBLE);
        holder.discountField.setEnabled(false);
        // Tag 12001 still identifies this row type in any listener call, although the field is
        // hidden and disabled.
        holder.discountField.setTag(12001);
        holder.valueSum1.setText(TextUtil.formatNumberWithUnit(holder.orderItem.productsSum1, 2, currencyCode));
        holder.valueSum2.setText(TextUtil.formatNumberWithUnit(holder.orderItem.productsSum2, 2, currencyCode));
        holder.separator1.setVisibility(View.GONE);
        holder.contentLayout.setPadding(0, 0, 0, 0);
      }
      else if (syncItem.type == 11)
      {
        holder.summaryLayout.setBackgroundColor(AppPrefs.getColor(R.color.BAR_COLOR_BKG2));
        holder.titleSum1.setText(R.string.Order_OrderTitleSum1);
        holder.titleSum2.setText(R.string.Order_OrderTitleSum2);
        holder.titleDiscount.setText(R.string.Order_OrderTitleDiscount);
        holder.titleDiscount.setVisibility(View.VISIBLE);
        holder.discountField.setVisibility(View.VISIBLE);
        holder.discountField.setEnabled(false);
        // Tag 0 marks the order total; this field is display only.
        holder.discountField.setTag(0);
        holder.valueSum1.setText(TextUtil.formatNumberWithUnit(holder.orderItem.orderSum1, 2, holder.orderItem.currencyCode));
        holder.valueSum2.setText(TextUtil.formatNumberWithUnit(holder.orderItem.orderSum2, 2, holder.orderItem.currencyCode));
        // Stays 0.0 when either sum is zero or negative.
        double discount = 0.0;
        // The ratio is computed only when both sums are positive, which avoids dividing by zero;
        // otherwise 0 is shown. E.g. orderSum1 200 and orderSum2 150 give 25.0 %.
        if ((holder.orderItem.orderSum1 > 0) && (holder.orderItem.orderSum2 > 0))
          discount = NumberUtils.roundDecimals(100f - holder.orderItem.orderSum2 / holder.orderItem.orderSum1 * 100f, 1);
        // %% writes a literal percent sign, so the number is followed by " %".
        holder.discountField.setText(String.format("%s %%", TextUtil.formatNumber(discount, 1)));
        // Type 11 alone gets a top padding of 20 dp, converted to pixels for the current display.
        holder.contentLayout.setPadding(0, ViewUtils.dpToPx(20, holder.contentLayout.getContext()), 0, 0);
        holder.separator1.setVisibility(View.VISIBLE);
      }
    }

    // On the IME Done/Next/Previous action or Enter, hides the keyboard and sends the field tag with code 95028, the
    // code the focus listener sends on focus loss. Returning false leaves the event unconsumed, so
    // default handling still runs.
    holder.discountField.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
      {
        if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event))
        {
          KeyboardUtil.hideKeyboard(holder.itemView);
          adapter.handleItemClick(item, (Integer)textView.getTag(), 95028, holder);
        }
        return false;
      }
    });

    // handle editbox focus changes
    holder.discountField.setOnFocusChangeListener(new SummaryFocusListener(adapter, item, holder));
  }
}
