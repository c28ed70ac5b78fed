/*
 * Holds the header row shown above the product rows and fills it with three title cells for
 * product name, price and quantity.
 */
package sk.alsato.tanzanit.controller.stock;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

public class StockProductHeaderHolder extends RecyclerView.ViewHolder {
    public StockProductHeaderHolder(View itemView) {
        super(itemView);
    }

    public static void bindProductHeader(StockProductHeaderHolder holder) {
        ViewItemTableHeader1 header = holder.itemView.findViewById(R.id.item_stock_title_cell1_vHeader);
        // Cells are cleared first, so that a recycled header that is bound again does not
        // accumulate duplicate title cells.
        header.clearCells();
        header.addResourceCell(R.string.Stock_TitleProductName, false, 0, 0, 0);
        header.addResourceCell(R.string.Stock_TitlePrice, true, 90, 100, 0);
        header.addResourceCell(R.string.Stock_TitleQuantity, true, 90, 0, 0);
    }
}
