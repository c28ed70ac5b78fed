/*
 * Fetches a page of groups for request code 2540 and applies it to grp_Group. Processing happens
 * only for a response state of 0 while syncState is 1. Rows listed as deleted are removed first.
 * Then each row is updated, and inserted when the update returns 0. A nonzero response state calls
 * fail(1), and any other syncState calls fail(2).
 */
package sk.alsato.tanzanit.sync.pipeline.group;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.group.GroupDao;
import sk.alsato.tanzanit.data.group.GroupJsonParser;
import sk.alsato.tanzanit.f.coupon.Coupon;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class GroupSync extends EntitySync<Coupon> {
  public GroupSync(GroupSyncRunner owner) {
    super(owner.context);
    requestCode = 2540;
    tableName = "grp_Group";
  }

  @Override
  public void readEntityData(int startId) throws IOException,
    ParserConfigurationException, JSONException, SAXException {
    String json = SyncService.getEntity(requestCode, startId);

    GroupJsonParser entity = new GroupJsonParser();
    entity.load(json);
    ArrayList<Coupon> rows = entity.groups;
    currentPage = entity.endRowId;
    totalCount = entity.pageSize;
    pageCount = rows.size();

    // Úspešnosť spracovania
    if (entity.state == 0) {
      // Spracovať výsledky
      if (syncState == 1)
      {
        // Vymazať
        if (entity.deletedItems != null && entity.deletedItems.size() > 0)
        {
          // The literal equals the tableName set in the constructor, so renaming the table means
          // changing both places.
          entity.deletedItems.deleteFrom("grp_Group");
        }

        // Uložiť
        if (rows.size() > 0)
        {
          processedCount = processedCount + rows.size();

          // Uložiť záznamy
          GroupDao dao = new GroupDao();
          dao.database.getWritableDatabase().beginTransaction();
          int packetNumber = 0;
          try
          {
            for (Coupon row : rows) {
              // A zero result from update means no row was changed, so the row is inserted
              // instead.
              if (dao.update(row) == 0)
              {
                dao.insert(row);
              }
              packetNumber++;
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
            // If a row throws, this ends the open transaction without setTransactionSuccessful, so
            // only the chunk in progress is rolled back. Chunks committed at each 1000th row stay,
            // and both statements are still closed.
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
