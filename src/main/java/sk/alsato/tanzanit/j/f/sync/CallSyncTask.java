/*
 * Keeps the local call_Call table in step with the server in both directions. readEntityData
 * downloads one page of calls, deletes the rows the server lists as removed and upserts the rest
 * in batched transactions. syncPending later selects local calls and hands each one to syncCall.
 * syncCall posts the call, then reconciles the linked orders, promo views, surveys and samples
 * from the server's reply inside one transaction. The fields shared with the base class tie these
 * steps together: downloads write only while syncState is 1, and syncPending sets it to 2.
 */
package sk.alsato.tanzanit.j.f.sync;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallDao;
import sk.alsato.tanzanit.call.CallJson;
import sk.alsato.tanzanit.call.CallOrderDao;
import sk.alsato.tanzanit.call.CallSampleDao;
import sk.alsato.tanzanit.call.CallSurveyDao;
import sk.alsato.tanzanit.campaign2.OrderDao;
import sk.alsato.tanzanit.promoview.PromoViewDao;
import sk.alsato.tanzanit.batch.UserBatchDao;
import sk.alsato.tanzanit.survey.SurveyDao;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallTypeB;
import sk.alsato.tanzanit.model2.CallHistory;
import sk.alsato.tanzanit.model2.CallHistoryList;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.model2.CallTypeA;
import sk.alsato.tanzanit.model2.CallPersonList;
import sk.alsato.tanzanit.model2.DocumentKeyRecord;
import sk.alsato.tanzanit.model2.MultiorderList;
import sk.alsato.tanzanit.model2.OrderKeyRecord;
import sk.alsato.tanzanit.model2.PromoFileKeyRecord;
import sk.alsato.tanzanit.model2.SurveyEntry;
import sk.alsato.tanzanit.model2.SurveyList;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderFilter;
import sk.alsato.tanzanit.model5.ReadingRecord;
import sk.alsato.tanzanit.model5.SyncCounts;
import sk.alsato.tanzanit.model.visit.VisitCounter;
import sk.alsato.tanzanit.model.visit.VisitReport;
import sk.alsato.tanzanit.model4.Folio;
import sk.alsato.tanzanit.model4.Ledger;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class CallSyncTask extends EntitySync<Call> {
    public CallSyncTask(OrderListSyncRunner runner) {
        super(runner.session);
        // requestCode selects the server entity that getEntity pages through, and tableName names
        // the local table this task fills.
        requestCode = 2170;
        tableName = "call_Call";
    }

    /**
     * Uploads the call and stores the orders, promo views, surveys and samples returned with it.
     */
    private void syncCall(Call call) throws IOException, ParserConfigurationException, JSONException, SAXException {
        // Posts the call as JSON and parses the reply; a state of 0 means the server accepted it,
        // and any other value goes to the error branch at the end.
        String data = SyncService.postItem("SaveCallCall", CallJson.toJson(call));
        CallJson json = new CallJson();
        json.load(data);
        if (json.state == 0) {
            // Only accepted uploads are counted, so the processedCount passed to notifyProgress in
            // syncPending reflects successful posts plus downloaded rows.
            processedCount++;
            // The server's version of the call is the first entry of the reply, or null when the
            // reply lists none.
            Call modifiedCall = json.calls.size() > 0 ? json.calls.get(0) : null;
            // With no returned call, or one whose direction is 0, there is nothing to reconcile.
            // The local row is reset to state 0 when its state was not 1, and deleted through
            // deleteInTransaction when it was 1.
            if (modifiedCall == null || modifiedCall.direction == 0) {
                if (call != null) {
                    if (call.state != 1) {
                        new CallDao().updateStateUser(call.id, 0);
                    } else {
                        call.deleteInTransaction(true, true);
                    }
                }
                return;
            }
            // Everything below, including archiving the returned call, commits as one transaction.
            // If any step throws, setTransactionSuccessful is skipped, so endTransaction in the
            // finally block rolls the whole reconciliation back.
            TanzanitDatabase database = TanzanitDatabase.instance;
            database.getDatabase().beginTransaction();
            try {
            //check order for processed call
            DocumentKeyRecord callOrderFilter = new DocumentKeyRecord();
            callOrderFilter.code = modifiedCall.id;
            // Starts from the order links already stored for this call and adds each returned link
            // whose (callId, mediaId) pair is not yet present. Example: stored (C,M1) plus
            // returned (C,M1),(C,M2) leaves the list as (C,M1),(C,M2).
            MultiorderList callOrdersList = new CallOrderDao(database).findAll(callOrderFilter);
            for (CallMedia multiorder : modifiedCall.events) {
                if (callOrdersList.findIndex(multiorder.callId, multiorder.mediaId) == -1) {
                    callOrdersList.add(multiorder);
                }
            }
            OrderDao orderDao = new OrderDao(database);
            orderDao.rowCount = 1;
            OrderFilter orderFilter = new OrderFilter();
            orderDao.customSelect = "SELECT * FROM ord_Order a";
            // One filter object is reused; its id is overwritten with each link's mediaId before
            // the lookup, and every order found is passed to insert on the shared database.
            for (CallMedia callOrders : callOrdersList) {
                orderFilter.id = callOrders.mediaId;
                Order order = orderDao.findFirst(orderFilter);
                if (order != null) {
                    order.insert(database);
                }
            }
            //check promo view for processed call
            CallTypeA callPersonFilter = new CallTypeA();
            callPersonFilter.typeId = modifiedCall.id;
            // This PromoViewDao comes from the call package and returns the stored call-person
            // links as a CallPersonList; the PromoViewDao built below is a different class that
            // reads view rows.
            CallPersonList recordList = new sk.alsato.tanzanit.call.PromoViewDao(database).queryViews(callPersonFilter);
            for (CallPerson record : modifiedCall.tasks) {
                // Same merge as for orders, keyed by the (callId, personId) pair.
                if (recordList.indexOfKey(record.callId, record.personId) == -1) {
                    recordList.add(record);
                }
            }
            PromoViewDao promoView = new PromoViewDao(database);
            promoView.rowCount = 1;
            SyncCounts promoViewQuery = new SyncCounts();
            promoView.customSelect = "SELECT * FROM prm_View a";
            // Each merged link's view row is looked up by personId, which is carried in the
            // filter's total field, and deleted if found.
            for (CallPerson person : recordList) {
                promoViewQuery.total = person.personId;
                ReadingRecord promoViews = promoView.findFirst(promoViewQuery);
                if (promoViews != null) {
                    promoViews.delete(database);
                }
            }
            //check survey for processed call
            PromoFileKeyRecord callSurveyFilter = new PromoFileKeyRecord();
            callSurveyFilter.code = modifiedCall.id;
            // Same merge as for orders, keyed by (callId, surveyId). Each merged survey is then
            // looked up by its id through the countA field and removed with deleteWith.
            SurveyList surveyList = new CallSurveyDao(database).findAll(callSurveyFilter);
            for (SurveyEntry survey : modifiedCall.items) {
                if (surveyList.findIndex(survey.callId, survey.surveyId) == -1) {
                    surveyList.add(survey);
                }
            }
            SurveyDao surveyDao = new SurveyDao(database);
            surveyDao.rowCount = 1;
            Ledger surveyQuery = new Ledger();
            surveyDao.customSelect = "SELECT * FROM enq_Survey a";
            for (SurveyEntry surveyEntry : surveyList) {
                surveyQuery.countA = surveyEntry.surveyId;
                Folio survey = surveyDao.findFirst(surveyQuery);
                if (survey != null) {
                    survey.deleteWith(database);
                }
            }
            //check samples for processed call
            OrderKeyRecord callSampleFilter = new OrderKeyRecord();
            callSampleFilter.code = modifiedCall.id;
            // Sample history is merged by (callId, entryId). The entryId is the lookup key passed
            // in visitCount, and each matching user batch row is deleted.
            CallHistoryList labelList = new CallSampleDao(database).findList(callSampleFilter);
            for (CallHistory label : modifiedCall.history) {
                if (labelList.indexOfKey(label.callId, label.entryId) == -1) {
                    labelList.add(label);
                }
            }
            UserBatchDao labelDao = new UserBatchDao(database);
            labelDao.rowCount = 1;
            VisitCounter sampleQuery = new VisitCounter();
            labelDao.customSelect = "SELECT * FROM smp_UserBatch a";
            for (CallHistory labelEntry : labelList) {
                sampleQuery.visitCount = labelEntry.entryId;
                VisitReport label = labelDao.findFirst(sampleQuery);
                if (label != null) {
                    label.delete(database);
                }
            }
            // The server's copy, not the uploaded object, is marked archived and written back, so
            // the local row ends up matching the reply.
            modifiedCall.archived = true;
            modifiedCall.update(database);
            database.getDatabase().setTransactionSuccessful();
            } finally {
                database.getDatabase().endTransaction();
            }
        } else {
            // On a non-zero state the local call is left unchanged, so a later syncPending run can
            // select it again. The server's message goes to reportError with code 2.
            Log.e("TANZANIT", "Error SaveCallCall: " + call.id + "/" + call.title);
            Log.e("TANZANIT", json.state + "/" + json.errorMessage);
            reportError(2, json.errorMessage);
        }
    }

    /**
     * Downloads page pageIndex of the call entity. The paging values are copied from the reply
     * before its state is checked, so they change even when the reply reports an error. A state
     * other than 0 leads to fail(1), and a valid reply while syncState is not 1 leads to fail(2)
     * without writing anything.
     */
    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, pageIndex);
        CallJson json = new CallJson();
        json.load(data);
        ArrayList<Call> list = json.calls;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = list.size();
        if (json.state == 0) {
            if (syncState == 1) {

                // Server-side deletions are applied before the upserts, so a record that is both
                // listed as deleted and returned in the page ends up present.
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("call_Call");
                }

                if (list.size() > 0) {
                    processedCount += list.size();
                    CallDao dao = new CallDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int count = 0;
                        for (Call record : list) {
                            count++;
                            // Upsert: an update that touches 0 rows means the call is new, so it
                            // is inserted instead.
                            if (dao.updateCallStatement(record) == 0) {
                                dao.insertCall(record);
                            }
                            // commit every 1000 rows
                            if (count % 1000 == 0) {
                                // With 2500 calls the commits fall after rows 1000 and 2000, and
                                // the last 500 commit after the loop. An exception at row 1500
                                // keeps the first 1000 rows and rolls back rows 1001 to 1500.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // The prepared insert and update statements are closed even when the loop
                        // throws.
                        dao.database.getDatabase().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                    }
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }

    /**
     * Uploads local calls one by one. Passing 1 selects calls through position = 1; any other
     * value selects every call whose State is not 1. Setting syncState to 2 makes later
     * readEntityData calls fail with code 2 until it is set back to 1.
     */
    public void syncPending(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        notifyProgress(processedCount, 1);
        syncState = 2;
        CallDao dao = new CallDao();
        dao.rowCount = 1;

        CallTypeB filter = new CallTypeB();
        filter.level = 1;

        if (state != 1) {
            filter.whereClause = String.format("a.State != %s", 1);
        } else {
            filter.position = state;
        }
        List<Call> calls = dao.findWhere(filter);
        for (Call call : calls) {
            // Cancellation is checked only between uploads, so a call that is already posting
            // finishes first.
            if (!isActive()) {
                break;
            }
            notifyProgress(processedCount, 1);
            syncCall(call);
        }
        // The second argument changes from 1 during the run to 2 once the loop ends, including
        // when it stopped early.
        notifyProgress(processedCount, 2);
    }

}
