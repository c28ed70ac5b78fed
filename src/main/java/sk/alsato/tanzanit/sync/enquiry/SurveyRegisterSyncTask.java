/*
 * Copies survey register records from the server into enq_SurveyRegister. readEntityData fetches
 * one page for requestCode and startRowId, reads it with SurveyRegisterSync and saves the paging
 * values in the inherited fields. After a successful state check with syncState 1, the page's
 * deleted rows are removed. Each register is then updated, or inserted when no row was updated, in
 * transactions of at most 1000 records.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.SurveyRegisterDao;
import sk.alsato.tanzanit.survey.SurveyRegisterSync;
import sk.alsato.tanzanit.model4.Transfer;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class SurveyRegisterSyncTask extends EntitySync<Transfer> {

    /**
     * tableName repeats the table that readEntityData deletes from.
     */
    public SurveyRegisterSyncTask(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        requestCode = 2089;
        tableName = "enq_SurveyRegister";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        SurveyRegisterSync dataSet = new SurveyRegisterSync();
        dataSet.load(xml);
        ArrayList<Transfer> records = dataSet.registers;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        pageCount = records.size();

        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                // Runs only when the reply carries a non-empty deletion list, and always before
                // the records are written.
                dataSet.deletedItems.deleteFrom("enq_SurveyRegister");
            }
            if (records.size() > 0) {
                processedCount += records.size();
                SurveyRegisterDao dao = new SurveyRegisterDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Transfer r : records) {
                        if (dao.update(r) == 0) {
                            dao.insert(r);
                        }
                        // After each 1000th register the batch is committed and a new transaction
                        // begun, which keeps each transaction to at most 1000 records.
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
