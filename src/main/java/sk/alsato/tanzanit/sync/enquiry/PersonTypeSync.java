/*
 * Downloads person type records page by page and keeps enq_PersonType in step with them. The page
 * is fetched with requestCode and the start row, parsed by PersonTypeJsonReader, and its paging
 * values copied into the inherited EntitySync fields. On a good reply with syncState 1, deletions
 * are applied first and each record is then updated or, if missing, inserted in transactions of
 * 1000 rows.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.PersonTypeDao;
import sk.alsato.tanzanit.survey.PersonTypeJsonReader;
import sk.alsato.tanzanit.model4.Coupon;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonTypeSync extends EntitySync<Coupon> {

    public PersonTypeSync(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        requestCode = 2086;
        tableName = "enq_PersonType";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        PersonTypeJsonReader dataSet = new PersonTypeJsonReader();
        dataSet.load(xml);
        ArrayList<Coupon> records = dataSet.personTypes;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        pageCount = records.size();

        // A reply state other than 0 leads to fail(1); otherwise a syncState other than 1 leads to
        // fail(2); neither branch touches the database.
        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_PersonType");
            }
            if (records.size() > 0) {
                processedCount += records.size();
                PersonTypeDao dao = new PersonTypeDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Coupon r : records) {
                        // A result of 0 falls through to insertPersonType.
                        if (dao.updatePersonType(r) == 0) {
                            dao.insertPersonType(r);
                        }
                        // i counts written records, so with exactly 1000 records one commit
                        // happens here and the final setTransactionSuccessful commits an empty
                        // transaction.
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
