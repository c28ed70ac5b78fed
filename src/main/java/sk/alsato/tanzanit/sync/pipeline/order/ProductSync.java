/*
 * Mirrors a page of order products for request code 2063 into ord_Product through the owner's
 * session. The response is parsed and its counters copied. Only with state 0 and syncState 1 are
 * the deleted rows removed and the others written through updateRow, with insertRow as the
 * fallback, in transactions cut every 1000 rows. Other outcomes call fail(1) or fail(2).
 */
package sk.alsato.tanzanit.sync.pipeline.order;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign2.OrderProductDao;
import sk.alsato.tanzanit.campaign2.OrderProductJson;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ProductSync extends EntitySync<OrderBalance> {
  public ProductSync(OrderSyncRunner owner) {
    super(owner.session);
    requestCode = 2063;
    tableName = "ord_Product";
  }

  @Override
  public void readEntityData(int startId) throws IOException,
    ParserConfigurationException, JSONException, SAXException {
    String json = SyncService.getEntity(requestCode, startId);

    OrderProductJson entity = new OrderProductJson();
    entity.load(json);
    ArrayList<OrderBalance> rows = entity.items;
    currentPage = entity.endRowId;
    totalCount = entity.pageSize;
    // Filled before the state check, so a rejected page still sets the counters.
    pageCount = rows.size();

    // Úspešnosť spracovania
    if (entity.state == 0) {
      // Spracovať výsledky
      if (syncState == 1)
      {
        // Vymazať
        if (entity.deletedItems != null && entity.deletedItems.size() > 0)
        {
          // Deletions run before the upserts and use the same literal as tableName.
          entity.deletedItems.deleteFrom("ord_Product");
        }

        // Uložiť
        if (rows.size() > 0)
        {
          processedCount = processedCount + rows.size();

          // Uložiť záznamy
          OrderProductDao dao = new OrderProductDao();
          dao.database.getWritableDatabase().beginTransaction();
          int packetNumber = 0;
          try
          {
            for (OrderBalance row : rows) {
              // insertRow runs only when updateRow reports 0 changed rows.
              if (dao.updateRow(row) == 0)
              {
                dao.insertRow(row);
              }
              packetNumber++;
              // For 1000 rows, the commit happens here, and the freshly begun empty transaction is
              // committed after the loop.
              if (packetNumber % 1000 == 0)
              {
                dao.database.getWritableDatabase().setTransactionSuccessful();
                dao.database.getWritableDatabase().endTransaction();
                dao.database.getWritableDatabase().beginTransaction();
              }
            }
            dao.database.getWritableDatabase().setTransactionSuccessful();
          }
          finally {
            // A thrown row skips the success mark, so only the open chunk is rolled back; both
            // statements are closed regardless.
            dao.database.getWritableDatabase().endTransaction();
            dao.closeInsertStatement();
            dao.closeUpdateStatement();
          }
        }
      }
      else
        fail(2);
    }
    else
      fail(1);
  }
}
