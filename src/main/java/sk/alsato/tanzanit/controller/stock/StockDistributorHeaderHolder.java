/*
 * Holds the header row that sits above a product's distributor rows and fills it with three title
 * cells for distributor name, price and quantity.
 */
package sk.alsato.tanzanit.controller.stock;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

public class StockDistributorHeaderHolder extends RecyclerView.ViewHolder {
    public StockDistributorHeaderHolder(View itemView) {
        super(itemView);
    }

    public static void bindDistributorHeader(StockDistributorHeaderHolder holder) {
        ViewItemTableHeader1 header = holder.itemView.findViewById(R.id.item_stock_title_cell2_vHeader);
        // Cells are cleared first, so that a recycled header that is bound again does not pile up
        // duplicate title cells.
        header.clearCells();
        header.addResourceCell(R.string.Stock_TitleDistributorName, false, 0, 0, 0);
        header.addResourceCell(R.string.Stock_TitlePrice, true, 90, 100, 0);
        header.addResourceCell(R.string.Stock_TitleQuantity, true, 90, 0, 0);
    }
}
