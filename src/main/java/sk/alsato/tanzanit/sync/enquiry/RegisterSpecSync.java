/*
 * Fills enq_RegisterSpec from paged server data. Each readEntityData call downloads the page that
 * starts at startRowId, parses it with RegisterSpecJsonReader and stores the paging values in the
 * inherited EntitySync fields. If the reply state is 0 and syncState is 1, it removes deleted rows
 * before updating or inserting each received record. Transactions are committed every 1000 records
 * and after the last one.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.RegisterSpecDao;
import sk.alsato.tanzanit.survey.RegisterSpecJsonReader;
import sk.alsato.tanzanit.model4.BookingReceipt;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterSpecSync extends EntitySync<BookingReceipt> {

    public RegisterSpecSync(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        this.requestCode = 2081;
        this.tableName = "enq_RegisterSpec";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        RegisterSpecJsonReader dataSet = new RegisterSpecJsonReader();
        dataSet.load(xml);
        ArrayList<BookingReceipt> records = dataSet.registerSpecs;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        pageCount = records.size();

        // The reply state is checked before syncState, so a bad reply reports fail(1) even when
        // syncState is also not 1.
        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_RegisterSpec");
            }
            if (records.size() > 0) {
                // Counted up front for the whole page.
                processedCount += records.size();
                RegisterSpecDao dao = new RegisterSpecDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (BookingReceipt r : records) {
                        if (dao.updateRegisterSpec(r) == 0) {
                            dao.insertRegisterSpec(r);
                        }
                        // The pre-increment makes the first commit follow the 1000th record; for
                        // 1001 records, one commit happens here and the remaining record is
                        // committed after the loop.
                        if (++i % 1000 == 0) {
                            dao.database.getDatabase().setTransactionSuccessful();
                            dao.database.getDatabase().endTransaction();
                            dao.database.getDatabase().beginTransaction();
                        }
                    }
                    dao.database.getDatabase().setTransactionSuccessful();
                } finally {
                    dao.database.getDatabase().endTransaction();
                    dao.closeInsertStatement();
                    dao.closeUpdateStatement();
                }
            }
        }
    }

}
