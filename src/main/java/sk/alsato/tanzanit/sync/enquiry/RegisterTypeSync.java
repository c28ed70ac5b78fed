/*
 * Synchronises register type records into enq_RegisterType, one server page per readEntityData
 * call. RegisterTypeJsonReader parses the downloaded page, and its end row, page size and record
 * count go into inherited fields. A rejected reply or a syncState other than 1 ends in fail.
 * Otherwise listed deletions are removed and every record is upserted in 1000-row transactions.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.RegisterTypeDao;
import sk.alsato.tanzanit.survey.RegisterTypeJsonReader;
import sk.alsato.tanzanit.model4.Refund;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterTypeSync extends EntitySync<Refund> {

    /**
     * requestCode is what readEntityData sends to SyncService.getEntity to choose the data
     * fetched.
     */
    public RegisterTypeSync(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        requestCode = 2085;
        tableName = "enq_RegisterType";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        RegisterTypeJsonReader dataSet = new RegisterTypeJsonReader();
        dataSet.load(xml);
        ArrayList<Refund> records = dataSet.registerTypes;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        pageCount = records.size();

        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            // Removing deleted rows first means a row that is both deleted and resent is still
            // present afterwards.
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_RegisterType");
            }
            if (records.size() > 0) {
                processedCount += records.size();
                RegisterTypeDao dao = new RegisterTypeDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Refund r : records) {
                        if (dao.updateRegisterType(r) == 0) {
                            dao.insertRegisterType(r);
                        }
                        if (++i % 1000 == 0) {
                            dao.database.getDatabase().setTransactionSuccessful();
                            dao.database.getDatabase().endTransaction();
                            dao.database.getDatabase().beginTransaction();
                        }
                    }
                    dao.database.getDatabase().setTransactionSuccessful();
                } finally {
                    // Executed even when the loop throws; without the success mark the current
                    // batch is not kept, while batches already committed every 1000 rows remain.
                    dao.database.getDatabase().endTransaction();
                    dao.closeInsertStatement();
                    dao.closeUpdateStatement();
                }
            }
        }
    }

}
