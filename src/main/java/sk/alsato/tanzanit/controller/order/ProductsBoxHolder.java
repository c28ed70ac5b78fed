/*
 * Drives the products header row: a box whose primary button, styled as type 2, sends code 95011
 * through adapter.handleItemClick. bind re-enables that button on every bind only while the
 * presenter reports empty orders.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;

public class ProductsBoxHolder extends RecyclerView.ViewHolder
{
  protected OrderProductsFragment presenter;

  protected ViewBox1 productsBox;
  protected Button actionButton;

  public ProductsBoxHolder(View itemView)
  {
    super(itemView);
    RelativeLayout contentLayout = (RelativeLayout)itemView.findViewById(R.id.item_order_products_cell6_vContent);
    productsBox = (ViewBox1)itemView.findViewById(R.id.item_order_products_cell6_boxProducts);
    // Color 0 is transparent, so the box's BACKGROUND_COLOR shows through the body.
    productsBox.body.setBackgroundColor(0);
    productsBox.setBackgroundColor(AppPrefs.getColor(R.color.BACKGROUND_COLOR));
    actionButton = productsBox.primaryButton;
    productsBox.setButtonStyle(actionButton, 2);
  }

  public static void bind(final ItemAdapter adapter, final ListItem item, ProductsBoxHolder holder)
  {
    // The cast requires adapter.controller to be an OrderProductsFragment.
    holder.presenter = (OrderProductsFragment)adapter.controller;

    holder.actionButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        adapter.handleItemClick(item, 0, 95011, null);
      }
    });
    // The enabled state is recomputed on every bind from hasEmptyOrders.
    holder.actionButton.setEnabled(holder.presenter.hasEmptyOrders());
  }
}
