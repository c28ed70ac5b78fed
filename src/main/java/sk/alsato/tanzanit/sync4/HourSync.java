/*
 * Pulls one page of hour records for reg_Hour and merges them into the local database.
 * readEntityData fetches by requestCode and offset, parses with HourValueJsonMapper, records the
 * paging counters and deletes rows the server reports as removed. It then writes each Price, keyed
 * by code, inside transactions committed every 1000 written rows. The incoming quantity sets the
 * special cases: 2 on an existing row means skip, and 2 on a new row is stored as 4.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.HourDao;
import sk.alsato.tanzanit.dao2.HourValueJsonMapper;
import sk.alsato.tanzanit.records.Price;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class HourSync extends EntitySync<Price> {
    public HourSync(RegistrationSyncRunner runner) {
        super(runner.session);
        this.requestCode = 1027;
        this.tableName = "reg_Hour";
    }

    @Override
    public void readEntityData(int offsetNumber) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String jonString = SyncService.getEntity(requestCode, offsetNumber);
        HourValueJsonMapper mapper = new HourValueJsonMapper();
        mapper.load(jonString);
        ArrayList<Price> items = mapper.hourValues;
        currentPage = mapper.endRowId;
        totalCount = mapper.pageSize;
        // pageCount is the page's item count, which includes rows the loop later skips.
        pageCount = items.size();
        if (mapper.state == 0) {
            if (syncState == 1) {
                if (mapper.deletedItems != null && mapper.deletedItems.size() > 0) {
                    mapper.deletedItems.deleteFrom("reg_Hour");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    HourDao dao = new HourDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int n = 0;
                        for (Price item: items) {
                            if (dao.existsByHourId(item.code)) {
                                // Skipped items leave n unchanged, so batches count only rows
                                // actually written.
                                if (item.quantity == 2) continue;
                                dao.updateHour(item);
                            } else {
                                // This changes the parsed Price itself before insertHour; quantity
                                // 2 is saved as 4, while 3 would be inserted as 3.
                                if (item.quantity == 2) item.quantity = 4;
                                dao.insertHour(item);
                            }
                            n++;
                            // commit in batches of 1000 rows
                            if (n % 1000 == 0) {
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Statements close before the transaction ends, and this finally block
                        // runs whether the loop completed or threw.
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                        dao.database.getDatabase().endTransaction();
                    }
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }
}
