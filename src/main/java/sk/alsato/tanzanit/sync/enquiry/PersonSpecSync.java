/*
 * Mirrors the server's person specification data into enq_PersonSpec one page at a time.
 * readEntityData loads the page with PersonSpecJsonReader and sets the inherited paging fields.
 * After checking the reply state and syncState, it removes listed deletions and updates or inserts
 * every record. Writes run inside transactions that are committed every 1000 records and once more
 * at the end.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.PersonSpecDao;
import sk.alsato.tanzanit.survey.PersonSpecJsonReader;
import sk.alsato.tanzanit.model4.Voucher;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonSpecSync extends EntitySync<Voucher> {

    /**
     * readEntityData passes requestCode with the start row to SyncService.getEntity; tableName
     * carries the same table name the deletions use.
     */
    public PersonSpecSync(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        requestCode = 2082;
        tableName = "enq_PersonSpec";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        PersonSpecJsonReader dataSet = new PersonSpecJsonReader();
        dataSet.load(xml);
        ArrayList<Voucher> records = dataSet.specs;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        pageCount = records.size();

        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_PersonSpec");
            }
            if (records.size() > 0) {
                // Added before any row is written, so a page that fails mid-write is still counted
                // in full.
                processedCount += records.size();
                PersonSpecDao dao = new PersonSpecDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Voucher r : records) {
                        if (dao.update(r) == 0) {
                            dao.insert(r);
                        }
                        if (++i % 1000 == 0) {
                            dao.database.getDatabase().setTransactionSuccessful();
                            dao.database.getDatabase().endTransaction();
                            dao.database.getDatabase().beginTransaction();
                        }
                    }
                    dao.database.getDatabase().setTransactionSuccessful();
                } finally {
                    // If the loop throws, the open transaction ends without
                    // setTransactionSuccessful, so only earlier 1000-row batches stay saved; both
                    // DAO statements are closed in every case.
                    dao.database.getDatabase().endTransaction();
                    dao.closeInsert();
                    dao.closeUpdate();
                }
            }
        }
    }


}
