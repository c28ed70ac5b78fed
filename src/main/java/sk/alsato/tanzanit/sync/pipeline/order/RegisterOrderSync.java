/*
 * Pulls a page of order registers for request code 2061 into ord_Register, using the owner's
 * session as context. Counters come from the response first. With state 0 and syncState 1, the
 * listed deletions run, then each row is updated and inserted through insertRow when the update
 * returns 0, committing every 1000 rows. A nonzero state calls fail(1), and any other syncState
 * calls fail(2).
 */
package sk.alsato.tanzanit.sync.pipeline.order;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign2.RegisterDao;
import sk.alsato.tanzanit.campaign2.RegisterJson;
import sk.alsato.tanzanit.f.order.OrderAddress;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterOrderSync extends EntitySync<OrderAddress> {
  public RegisterOrderSync(OrderSyncRunner owner) {
    super(owner.session);
    requestCode = 2061;
    tableName = "ord_Register";
  }

  @Override
  public void readEntityData(int startId) throws IOException,
    ParserConfigurationException, JSONException, SAXException {
    String json = SyncService.getEntity(requestCode, startId);

    RegisterJson entity = new RegisterJson();
    entity.load(json);
    ArrayList<OrderAddress> rows = entity.registers;
    currentPage = entity.endRowId;
    totalCount = entity.pageSize;
    // Set before the state check, so they follow the response even when fail is called.
    pageCount = rows.size();

    // Úspešnosť spracovania
    if (entity.state == 0) {
      // Spracovať výsledky
      if (syncState == 1)
      {
        // Vymazať
        if (entity.deletedItems != null && entity.deletedItems.size() > 0)
        {
          entity.deletedItems.deleteFrom("ord_Register");
        }

        // Uložiť
        if (rows.size() > 0)
        {
          // The whole page is counted before any row is stored.
          processedCount = processedCount + rows.size();

          // Uložiť záznamy
          RegisterDao dao = new RegisterDao();
          dao.database.getWritableDatabase().beginTransaction();
          int packetNumber = 0;
          try
          {
            for (OrderAddress row : rows) {
              // Updating uses update but inserting uses insertRow on the same dao.
              if (dao.update(row) == 0)
              {
                dao.insertRow(row);
              }
              packetNumber++;
              // Every 1000th row commits and reopens the transaction. With 2001 rows, commits fall
              // at 1000 and 2000, and the last row is committed after the loop.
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
            // If a row throws, the missing success mark rolls back only the current chunk. The
            // statements are closed either way.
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
