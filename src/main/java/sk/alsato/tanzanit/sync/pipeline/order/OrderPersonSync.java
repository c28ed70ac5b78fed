/*
 * Pulls a page of order persons for request code 2066 into ord_OrderPerson through the owner's
 * session. Page counters come from the parsed response. Only a state of 0 with syncState 1 goes on
 * to delete the listed rows and upsert the rest, using update with insert as the fallback and
 * committing every 1000 rows. A nonzero state calls fail(1), and any other syncState calls
 * fail(2).
 */
package sk.alsato.tanzanit.sync.pipeline.order;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign2.OrderPersonDao;
import sk.alsato.tanzanit.campaign2.OrderPersonJson;
import sk.alsato.tanzanit.f.order.OrderPayment;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class OrderPersonSync extends EntitySync<OrderPayment> {
  public OrderPersonSync(OrderSyncRunner owner) {
    super(owner.session);
    requestCode = 2066;
    tableName = "ord_OrderPerson";
  }

  @Override
  public void readEntityData(int startId) throws IOException,
    ParserConfigurationException, JSONException, SAXException {
    String json = SyncService.getEntity(requestCode, startId);

    OrderPersonJson entity = new OrderPersonJson();
    entity.load(json);
    ArrayList<OrderPayment> rows = entity.items;
    currentPage = entity.endRowId;
    totalCount = entity.pageSize;
    // Set before the state check, so the counters reflect the response even when fail is called.
    pageCount = rows.size();

    // Úspešnosť spracovania
    if (entity.state == 0) {
      // Spracovať výsledky
      if (syncState == 1)
      {
        // Vymazať
        if (entity.deletedItems != null && entity.deletedItems.size() > 0)
        {
          entity.deletedItems.deleteFrom("ord_OrderPerson");
        }

        // Uložiť
        if (rows.size() > 0)
        {
          // Counts the whole page as processed before the rows are stored.
          processedCount = processedCount + rows.size();

          // Uložiť záznamy
          OrderPersonDao dao = new OrderPersonDao();
          dao.database.getWritableDatabase().beginTransaction();
          int packetNumber = 0;
          try
          {
            for (OrderPayment row : rows) {
              // A zero update result means no existing row, so the row is inserted.
              if (dao.update(row) == 0)
              {
                dao.insert(row);
              }
              packetNumber++;
              // Every 1000th row closes the transaction as successful and starts the next. For
              // 2300 rows that gives commits at 1000, 2000 and a final one for 300.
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
            // Without the success mark, this rolls back only the chunk in progress when a row
            // throws. The statements are closed in every case.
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
