/*
 * Handles surveys in both directions: readEntityData stores downloaded pages in enq_Survey, and
 * pushPendingSurveys selects local surveys by State and uploads them one at a time through
 * saveSurvey. Downloads follow the same pattern as the other entity syncs, with a state check,
 * deletions first, and updates or inserts committed every 1000 records. Uploads share
 * processedCount with downloads and set syncState to 2, after which readEntityData takes its
 * fail(2) path until syncState is 1 again.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallSurveyDao;
import sk.alsato.tanzanit.survey.SurveyDao;
import sk.alsato.tanzanit.survey.SurveyJson;
import sk.alsato.tanzanit.model2.PromoFileKeyRecord;
import sk.alsato.tanzanit.model4.Folio;
import sk.alsato.tanzanit.model4.Ledger;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Stores downloaded surveys locally and sends pending ones with SaveEnqSurvey
 */
public class SurveySync extends EntitySync<Folio> {

    public SurveySync(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        requestCode = 2087;
        tableName = "enq_Survey";
    }

    /**
     * Sends one survey as JSON and parses the reply with SurveyJson. A reply state of 0 counts the
     * survey and then either marks it with updateStateUser(surveyId, 0) when its state is not 1,
     * or deletes it when its state is 1. Any other reply state goes to reportError(2) with the
     * server message.
     */
    private void saveSurvey(Folio item) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String json = SurveyJson.toJson(item);
        json = SyncService.postItem("SaveEnqSurvey", json);
        SurveyJson resp = new SurveyJson();
        resp.load(json);
        if (resp.state == 0) {
            processedCount++;
            if (item != null) {
                if (item.state != 1) {
                    SurveyDao dao = new SurveyDao();
                    dao.updateStateUser(item.surveyId, 0);
                } else {
                    item.deleteInTransaction();
                }
            }
        } else {
            reportError(2, resp.errorMessage);
        }
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        SurveyJson dataSet = new SurveyJson();
        dataSet.load(xml);
        ArrayList<Folio> records = dataSet.surveys;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        pageCount = records.size();

        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_Survey");
            }
            if (records.size() > 0) {
                processedCount += records.size();
                SurveyDao dao = new SurveyDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Folio r : records) {
                        // updatePrepared returning 0 sends the survey to insertPrepared.
                        if (dao.updatePrepared(r) == 0) {
                            dao.insertPrepared(r);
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
                    dao.closeInsertStatement();
                    dao.closeUpdateStatement();
                }
            }
        }
    }

    /**
     * Progress is reported with 1 as the second argument before the selection and before each
     * upload, and with 2 after the loop, including when it stops early.
     */
    public void pushPendingSurveys(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        notifyProgress(processedCount, 1);
        syncState = 2;
        SurveyDao dao = new SurveyDao();
        dao.rowCount = 1;
        Ledger params = new Ledger();
        params.countE = 1;
        // A state of 1 selects surveys with State 1 (limit maps to State). Any other value sends
        // every survey whose State is not 1.
        if (state != 1) {
            params.subtitle = String.format("a.State != %s", 1);
        } else {
            params.limit = state;
        }
        ArrayList<Folio> surveys = dao.findSurveys(params);
        for (Folio s : surveys) {  // load the missing related record of each survey
            // Related calls are looked up by survey id for every survey before any upload starts.
            if (s.call == null) {
                CallSurveyDao callSurveyDao = new CallSurveyDao();
                PromoFileKeyRecord key = new PromoFileKeyRecord();
                key.sequence = s.surveyId;
                s.call = callSurveyDao.findFirst(key);
            }
        }
        for (Folio s : surveys) {

            // Checked before each upload, so a stop ends the run between surveys and leaves the
            // remaining ones unsent.
            if (!isActive()) {
                break;
            }
            notifyProgress(processedCount, 1);
            saveSurvey(s);
        }
        notifyProgress(processedCount, 2);
    }

}
