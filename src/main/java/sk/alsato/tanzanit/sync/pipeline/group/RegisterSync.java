/*
 * Pulls a page of group registers for request code 2542 into grp_Register. Counters are copied
 * from the response before anything else. Only a response state of 0 together with syncState 1
 * leads to writes: deletions first, then updateRegister for each row with insertRegister as the
 * fallback, committed in chunks of 1000. A rejected response or mode calls fail(1) or fail(2).
 */
package sk.alsato.tanzanit.sync.pipeline.group;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.f.coupon.Receipt;
import sk.alsato.tanzanit.group.GroupRegisterDao;
import sk.alsato.tanzanit.group.GroupRegisterJsonParser;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterSync extends EntitySync<Receipt> {
  public RegisterSync(GroupSyncRunner owner) {
    super(owner.context);
    // requestCode is the first argument of SyncService.getEntity below. tableName matches the
    // literal used for deletions.
    requestCode = 2542;
    tableName = "grp_Register";
  }

  @Override
  public void readEntityData(int startId) throws IOException,
    ParserConfigurationException, JSONException, SAXException {
    String json = SyncService.getEntity(requestCode, startId);

    GroupRegisterJsonParser entity = new GroupRegisterJsonParser();
    entity.load(json);
    ArrayList<Receipt> rows = entity.registers;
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
          entity.deletedItems.deleteFrom("grp_Register");
        }

        // Uložiť
        if (rows.size() > 0)
        {
          processedCount = processedCount + rows.size();

          // Uložiť záznamy
          GroupRegisterDao dao = new GroupRegisterDao();
          dao.database.getWritableDatabase().beginTransaction();
          int packetNumber = 0;
          try
          {
            for (Receipt row : rows) {
              // updateRegister returning 0 means the row is not there yet, so it is inserted.
              if (dao.updateRegister(row) == 0)
              {
                dao.insertRegister(row);
              }
              packetNumber++;
              // Every 1000th row ends the current transaction as successful and begins a new one.
              // With exactly 1000 rows, the new transaction is empty and is committed after the
              // loop.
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
            // Runs on success and on error. Without setTransactionSuccessful, a thrown row rolls
            // back only the unfinished chunk, and the prepared statements are closed either way.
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
