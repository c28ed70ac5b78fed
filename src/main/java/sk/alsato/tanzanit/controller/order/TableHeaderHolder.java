/*
 * Builds the fixed column header of the order-products table once, in the constructor, by adding
 * cells to a ViewItemTableHeader1 in column order: name, quantity, price, two sums and two
 * discount columns. Labels come from string resources, with unit suffixes added through
 * String.format, and bind does nothing because the header holds no per-item data.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

public class TableHeaderHolder extends RecyclerView.ViewHolder {

    private ViewItemTableHeader1 headerView;

    public TableHeaderHolder(View parent) {
        super(parent);

        // parent panel
        RelativeLayout cRow = parent.findViewById(R.id.item_order_products_cell3_vContent);

        headerView = parent.findViewById(R.id.item_order_products_cell3_vProductsTitle);

        // table header
        String title;

        headerView.addResourceCell(R.string.Order_ProductName, false, 0, 8, 1);
        headerView.addTextCell(String.format("%s [ks]", AppPrefs.getStringRes(R.string.Order_ProductQuantity)), true, 0, 405, 0);
        headerView.addResourceCell(R.string.Order_ProductPrice, true, 0, 480, 0);
        headerView.addResourceCell(R.string.Order_ProductSum1, true, 90, 50, 0);

        title = AppPrefs.getStringRes(R.string.Order_ProductSum2);

        // When the Sum2 string resource is empty, a dash plus the currency code from
        // SettingsHelper is shown instead.
        if (!TextUtil.isEmpty(title)) headerView.addTextCell(title, true, 0, 265, 0);
        else headerView.addTextCell(String.format("-  [%s]", SettingsHelper.getCurrencyCode()), true, 0, 245, 0);

        title = AppPrefs.getStringRes(R.string.Order_ProductDiscount);

        // %% in the format gives a literal percent sign, so a title "Discount" becomes "Discount
        // [%]".
        if (!TextUtil.isEmpty(title)) headerView.addTextCell(String.format("%s [%%]", title), true, 0, 170, 0);
        else headerView.addTextCell("-  [%]", true, 0, 175, 0);

        // The discount title is reused for the piece-count column, so an empty title gives a dash
        // label in both columns.
        if (!TextUtil.isEmpty(title)) headerView.addTextCell(String.format("%s [ks]", title), true, 0, 340, 0);
        else headerView.addTextCell("-  [ks]", true, 0, 345, 0);
    }

    /**
     * Nothing to bind, since all header content is set in the constructor.
     */
    public static void bind(ItemAdapter adapter, ListItem item, TableHeaderHolder holder) {

    }
}
