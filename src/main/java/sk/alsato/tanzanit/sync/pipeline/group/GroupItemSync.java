/*
 * Downloads one page of group items for request code 2541 and mirrors it into the local
 * grp_GroupItem table. The page counters are copied from the parsed response first. Rows are
 * written only when the response state is 0 and syncState is 1: the listed deleted rows are
 * removed, then the rest are upserted in transactions of up to 1000 rows. Otherwise fail is called
 * with 1 or 2.
 */
package sk.alsato.tanzanit.sync.pipeline.group;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.group.GroupItemDao;
import sk.alsato.tanzanit.data.group.GroupItemJsonParser;
import sk.alsato.tanzanit.f.coupon.Voucher;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class GroupItemSync extends EntitySync<Voucher> {
  public GroupItemSync(GroupSyncRunner owner) {
    super(owner.context);
    requestCode = 2541;
    tableName = "grp_GroupItem";
  }

  @Override
  public void readEntityData(int startId) throws IOException,
    ParserConfigurationException, JSONException, SAXException {
    String json = SyncService.getEntity(requestCode, startId);

    GroupItemJsonParser entity = new GroupItemJsonParser();
    entity.load(json);
    ArrayList<Voucher> rows = entity.items;
    // These counters are set before the state check, so they follow the response even when the
    // page is then rejected through fail.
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
          entity.deletedItems.deleteFrom("grp_GroupItem");
        }

        // Uložiť
        if (rows.size() > 0)
        {
          // The count grows by the whole page before any row is written, so it stays advanced even
          // if saving then throws.
          processedCount = processedCount + rows.size();

          // Uložiť záznamy
          GroupItemDao dao = new GroupItemDao();
          dao.database.getWritableDatabase().beginTransaction();
          int packetNumber = 0;
          try
          {
            for (Voucher row : rows) {
              if (dao.update(row) == 0)
              {
                dao.insert(row);
              }
              packetNumber++;
              // Commits and reopens the transaction after every 1000th row. For 2500 rows, commits
              // fall after rows 1000 and 2000, and the last 500 are committed after the loop.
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
