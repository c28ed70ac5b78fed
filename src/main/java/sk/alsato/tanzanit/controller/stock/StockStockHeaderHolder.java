/*
 * Holds the header row that sits above a distributor's stock rows and fills it with four title
 * cells: stock name, expiration, price and quantity.
 */
package sk.alsato.tanzanit.controller.stock;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

public class StockStockHeaderHolder extends RecyclerView.ViewHolder {
    public StockStockHeaderHolder(View itemView) {
        super(itemView);
    }

    public static void bindStockHeader(StockStockHeaderHolder holder) {
        ViewItemTableHeader1 header = holder.itemView.findViewById(R.id.item_stock_title_cell3_vHeader);
        // Cells are cleared before the four are added, so binding a recycled header again does not
        // repeat them.
        header.clearCells();
        header.addResourceCell(R.string.Stock_TitleStockName, false, 0, 0, 0);
        header.addResourceCell(R.string.Stock_TitleExpiration, true, 80, 200, 0);
        header.addResourceCell(R.string.Stock_TitlePrice, true, 90, 100, 0);
        header.addResourceCell(R.string.Stock_TitleQuantity, true, 90, 0, 0);
    }
}
