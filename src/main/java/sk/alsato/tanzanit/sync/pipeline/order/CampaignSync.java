/*
 * Mirrors one page of order campaigns for request code 2062 into ord_Campaign, using the owner's
 * session as the sync context. The response is parsed, its counters copied, and only with state 0
 * and syncState 1 are the deleted rows removed and the remaining rows upserted. Upserts go through
 * updateCampaign, falling back to insertCampaign, inside transactions cut every 1000 rows. The
 * other outcomes call fail(1) or fail(2).
 */
package sk.alsato.tanzanit.sync.pipeline.order;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign2.OrderCampaignDao;
import sk.alsato.tanzanit.campaign2.OrderCampaignJsonParser;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class CampaignSync extends EntitySync<OrderItem> {
  public CampaignSync(OrderSyncRunner owner) {
    super(owner.session);
    requestCode = 2062;
    tableName = "ord_Campaign";
  }

  @Override
  public void readEntityData(int startId) throws IOException,
    ParserConfigurationException, JSONException, SAXException {
    String json = SyncService.getEntity(requestCode, startId);

    OrderCampaignJsonParser entity = new OrderCampaignJsonParser();
    entity.load(json);
    ArrayList<OrderItem> rows = entity.orders;
    currentPage = entity.endRowId;
    totalCount = entity.pageSize;
    // Counters are filled from the response before its state is checked, so a failed page still
    // updates them.
    pageCount = rows.size();

    // Úspešnosť spracovania
    if (entity.state == 0) {
      // Spracovať výsledky
      if (syncState == 1)
      {
        // Vymazať
        if (entity.deletedItems != null && entity.deletedItems.size() > 0)
        {
          // Deletions run before the upsert loop and use the same table name as the constructor.
          entity.deletedItems.deleteFrom("ord_Campaign");
        }

        // Uložiť
        if (rows.size() > 0)
        {
          processedCount = processedCount + rows.size();

          // Uložiť záznamy
          OrderCampaignDao dao = new OrderCampaignDao();
          dao.database.getWritableDatabase().beginTransaction();
          int packetNumber = 0;
          try
          {
            for (OrderItem row : rows) {
              // insertCampaign is reached only when updateCampaign reports 0.
              if (dao.updateCampaign(row) == 0)
              {
                dao.insertCampaign(row);
              }
              packetNumber++;
              if (packetNumber % 1000 == 0)
              {
                // For 1500 rows, the first 1000 are committed here and the remaining 500 after the
                // loop.
                dao.database.getWritableDatabase().setTransactionSuccessful();
                dao.database.getWritableDatabase().endTransaction();
                dao.database.getWritableDatabase().beginTransaction();
              }
            }
            dao.database.getWritableDatabase().setTransactionSuccessful();
          }
          finally {
            // An exception skips the final setTransactionSuccessful, so only the current chunk is
            // rolled back, while both statements are still closed.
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
