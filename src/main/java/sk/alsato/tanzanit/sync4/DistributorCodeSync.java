/*
 * Pulls one page of distributor codes and stores them in the local reg_DistributorCode table.
 * readEntityData fetches by requestCode and offset and parses the payload with StockCodeParser. It
 * copies endRowId and pageSize into currentPage and totalCount, removes rows the server lists as
 * deleted, then upserts each DistributorCode in 1000-row transactions. Anything other than a parse
 * state of 0 together with syncState 1 ends in fail.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.DistributorCodeDao;
import sk.alsato.tanzanit.dao2.StockCodeParser;
import sk.alsato.tanzanit.records.DistributorCode;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class DistributorCodeSync extends EntitySync<DistributorCode> {
    public DistributorCodeSync(RegistrationSyncRunner runner) {
        super(runner.session);
        this.requestCode = 1010;
        this.tableName = "reg_DistributorCode";
    }

    @Override
    public void readEntityData(int offsetNumber) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String jonString = SyncService.getEntity(requestCode, offsetNumber);
        StockCodeParser mapper = new StockCodeParser();
        mapper.load(jonString);
        ArrayList<DistributorCode> items = mapper.stockCodes;
        currentPage = mapper.endRowId;
        totalCount = mapper.pageSize;
        pageCount = items.size();
        // The parse state is checked first, so fail(1) wins even when syncState is also not 1.
        if (mapper.state == 0) {
            if (syncState == 1) {
                if (mapper.deletedItems != null && mapper.deletedItems.size() > 0) {
                    mapper.deletedItems.deleteFrom("reg_DistributorCode");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    DistributorCodeDao dao = new DistributorCodeDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int n = 0;
                        for (DistributorCode item: items) {
                            // A zero result from updateRecord is taken as no existing row, so the
                            // code falls back to insertRecord; each item costs one or two
                            // statements.
                            if (dao.updateRecord(item) == 0) {
                                dao.insertRecord(item);
                            }
                            n++;
                            // commit in batches of 1000 rows
                            if (n % 1000 == 0) {
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                // A new transaction opens at once so the remaining rows still run
                                // inside one; with exactly 1000 items the commit happens here and
                                // the commit after the loop closes an empty batch.
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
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
