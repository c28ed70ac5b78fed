/*
 * Drives a list row for editing an order's compensation, with a type button, a state button, a
 * numeric value field and a note field under a styled title. The constructor looks up and styles
 * the views once. bind runs for each row: it reads the Order from the SyncItem's previous field,
 * fills and enables the controls, and attaches listeners. Every user action goes back through
 * adapter.handleItemClick with a code: 95021 and 95022 for the two buttons, 95028 when a field is
 * committed by the keyboard action or by losing focus, and 95029 from the focus runnables after a
 * field gains focus.
 */
package sk.alsato.tanzanit.controller.order;

import android.os.Build;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;

public class CompensationHolder extends RecyclerView.ViewHolder
{
  /**
   * Set from adapter.controller on each bind, so that controller must be an OrderProductsFragment
   * for the cast to succeed.
   */
  protected OrderProductsFragment presenter;

  protected ViewBox1 compensationBox;
  protected ViewButtonBox1 typeButton;
  protected ViewButtonBox1 stateButton;
  protected ViewFieldBox1 valueField;
  protected ViewFieldBox1 noteField;

  /**
   * The Order from the last bind that had one; a later bind whose syncItem.previous is null leaves
   * it unchanged.
   */
  public Order orderItem;

  public CompensationHolder(View itemView)
  {
    super(itemView);
    RelativeLayout contentLayout = (RelativeLayout)itemView.findViewById(R.id.item_order_products_cell8_vContent);

    compensationBox = (ViewBox1)itemView.findViewById(R.id.item_order_products_cell8_boxCompensation);
    compensationBox.setBackgroundColor(AppPrefs.getColor(R.color.VIEWLISTBOX_TITLES_COLOR_BKG));
    typeButton = (ViewButtonBox1)itemView.findViewById(R.id.item_order_products_cell8_btnCompensationType);
    stateButton = (ViewButtonBox1)itemView.findViewById(R.id.item_order_products_cell8_btnCompensationState);
    valueField = (ViewFieldBox1)itemView.findViewById(R.id.item_order_products_cell8_txCompensationValue);
    noteField = (ViewFieldBox1)itemView.findViewById(R.id.item_order_products_cell8_txCompensationNote);

    // configure title bar
    {
      compensationBox.initTitle();
      // API 23 and up has the one-argument setTextAppearance; older levels need the deprecated
      // form that takes a Context.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        compensationBox.titleView.setTextAppearance(R.style.TextAppearance_AppCompat);
      else
        //noinspection deprecation
        compensationBox.titleView.setTextAppearance(itemView.getContext(), R.style.TextAppearance_AppCompat);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)compensationBox.titleView.getLayoutParams();
      // Integer division halves both vertical margins; for example, a top margin of 7 px becomes
      // 3.
      layoutParams.bottomMargin /= 2;
      layoutParams.topMargin /= 2;
      compensationBox.titleView.setLayoutParams(layoutParams);
      compensationBox.subtitleView.setVisibility(View.GONE);
      // Color 0 is fully transparent, so the box's own background color set above shows through
      // the body.
      compensationBox.body.setBackgroundColor(0);
      compensationBox.titleView.setTextColor(AppPrefs.getColor(R.color.TEXTFIELD_TITLE_COLOR));
    }

    // The listeners read the tags 18001 and 18002 back and pass them to handleItemClick, which is
    // how the callee tells the value field from the note field.
    valueField.editField.setTag(18001);
    // Limits keyboard input to digits, '.' and ','.
    valueField.editField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
    noteField.editField.setTag(18002);
  }

  public static void bind(final ItemAdapter adapter, final ListItem item, final CompensationHolder holder)
  {
    // item.item must be a SyncItem, or the cast fails.
    SyncItem syncItem = (SyncItem)item.item;
    holder.presenter = (OrderProductsFragment)adapter.controller;

    // Listeners are set again on each bind, replacing the earlier ones, so the captured item
    // matches the row's current content.
    holder.typeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Button clicks send tag 0 and no holder; only the code tells the type button (95021) from
        // the state button (95022).
        adapter.handleItemClick(item, 0, 95021, null);
      }
    });
    holder.stateButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        adapter.handleItemClick(item, 0, 95022, null);
      }
    });

    if (syncItem.previous != null)
    {
      holder.orderItem = (Order)syncItem.previous;
      // canEditItem decides, by the order id, whether the controls below are enabled.
      boolean canSelect = holder.presenter.controller.canEditItem(holder.orderItem.id);

      // Only state 0 fills the texts; for any other state the controls keep the text they already
      // hold.
      if (holder.orderItem.state == 0)
      {
        holder.typeButton.setText(holder.orderItem.compensationType);
        // compensationState is shown as its String.valueOf text, so a value of 3 displays as "3".
        holder.stateButton.setText(String.valueOf(holder.orderItem.compensationState));
        if (holder.orderItem.compensationMode == 1)
        {
          // The value is formatted with two decimals in both modes; only the enabled flag differs
          // between them.
          holder.valueField.setText(TextUtil.formatNumber(holder.orderItem.compensationValue, 2));
          holder.valueField.setEnable(false);
        }
        else
        {
          holder.valueField.setText(TextUtil.formatNumber(holder.orderItem.compensationValue, 2));
          holder.valueField.setEnable(true);
        }
        holder.noteField.setText(holder.orderItem.compensationNote);
      }
      // In every state, all four controls follow canSelect, except that the value field stays
      // disabled in compensation mode 1; this runs after the state-dependent block.
      holder.typeButton.setEnable(canSelect);
      holder.stateButton.setEnable(canSelect);
      holder.valueField.setEnable(canSelect && holder.orderItem.compensationMode != 1);
      holder.noteField.setEnable(canSelect);
    }

    // On the IME Done/Next/Previous action or Enter, hides the keyboard and sends the field tag with code 95028, as on
    // focus loss. Returning false leaves the event unconsumed.
    holder.valueField.editField.setOnEditorActionListener(new TextView.OnEditorActionListener()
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

    // Handled the same way as the value field; the note field's tag 18002 is what tells the call
    // apart.
    holder.noteField.editField.setOnEditorActionListener(new TextView.OnEditorActionListener()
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
    holder.valueField.editField.setOnFocusChangeListener(new CompensationValueFocusListener(adapter, item, holder));
    // Each field sends 95028 when it loses focus and, through its runnable, 95029 after it gains
    // focus.
    holder.noteField.editField.setOnFocusChangeListener(new CompensationNoteFocusListener(adapter, item, holder));
  }
}
