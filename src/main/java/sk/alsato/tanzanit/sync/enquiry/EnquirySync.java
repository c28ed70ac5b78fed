/*
 * Stores each page of enquiry records sent by the server in enq_Enquiry. readEntityData requests
 * the page by requestCode and start row, reads it with EnquiryJsonReader and records the paging
 * numbers in inherited fields. Only when the reply state is 0 and syncState is 1 does it apply
 * deletions and then write every record.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.EnquiryDao;
import sk.alsato.tanzanit.survey.EnquiryJsonReader;
import sk.alsato.tanzanit.model4.Booking;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Loads enquiry data and saves it to the local database
 */
public class EnquirySync extends EntitySync<Booking> {

    public EnquirySync(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        requestCode = 2080;
        tableName = "enq_Enquiry";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        EnquiryJsonReader dataSet = new EnquiryJsonReader();
        dataSet.load(xml);
        ArrayList<Booking> records = dataSet.enquiries;
        // endRowId and pageSize are stored as currentPage and totalCount, and pageCount takes the
        // record count. All three are set before any check, so they hold this reply's values even
        // when the page is rejected.
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        pageCount = records.size();

        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            // Deletions are applied first, so a row listed as deleted that also appears in records
            // is written back by the loop below.
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_Enquiry");
            }
            if (records.size() > 0) {
                processedCount += records.size();
                EnquiryDao dao = new EnquiryDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Booking r : records) {
                        // Zero updated rows means the record is new, so it is inserted.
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
                    dao.database.getDatabase().endTransaction();
                    dao.closeInsert();
                    dao.closeUpdate();
                }
            }
        }
    }


}
