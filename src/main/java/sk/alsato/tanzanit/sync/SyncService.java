/*
 * Sends requests to the data service as SOAP calls built by createRequest, which stamps each one
 * with a method name and the activation code of the current user app. The static calls add their
 * parameters and return the reply text unparsed from send, which posts to the storage URL from
 * SettingsHelper. The instance calls hand a key and parameters to start. doWork later turns that
 * key into one of three SOAP methods, parses the reply, and fills a CallResult with its state, its
 * error text and, for two keys, the first parsed item.
 */
package sk.alsato.tanzanit.sync;

import java.io.IOException;
import java.util.UUID;

import d.a.a.b.AsyncRunner;
import d.a.a.b.CallResult;
import d.a.a.b.HttpHelper;
import d.a.a.b.SoapRequest;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.campaign2.OrderJson;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.data.value.ValueJsonReader;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;

/**
 * Client of the app's data service. The static calls block and return the raw SOAP reply; the
 * sync classes parse it with their SyncResponse. The instance calls run on a background thread
 * and report to the result listener.
 */
public class SyncService extends AsyncRunner {

    /**
     * The activation code of the current user app, or null when none is stored.
     */
    static String getAuthCode() {
        UserAppDao dao = new UserAppDao();
        dao.rowCount = 1;
        Contract ua = dao.findByUserAppId(AppPrefs.appUserId);
        // When no contract matches AppPrefs.appUserId this returns null, and createRequest still
        // sets that null as the auth code.
        return ua != null ? ua.number : null;
    }

    /**
     * getAuthCode runs a DAO lookup on every call, so each request carries whatever activation
     * code is stored at that moment.
     */
    static SoapRequest createRequest(String method) {
        SoapRequest request = new SoapRequest();
        request.setMethodName(method);
        request.setAuthCode(getAuthCode());
        return request;
    }

    /**
     * An IOException from fetchText is not caught here. It reaches the caller of each static
     * method, and in doWork it becomes a failed result.
     */
    static String send(String url, SoapRequest request) throws IOException {
        HttpHelper http = new HttpHelper();
        return http.fetchText(url, request.build());
    }

    private static String send(SoapRequest request) throws IOException {
        return send(SettingsHelper.getStorageUrl(), request);
    }

    public static String getEntity(int requestCode, long startRowId) throws IOException {
        SoapRequest request = createRequest("GetEntity");
        request.addInteger("requestCode", requestCode);
        request.addLong("startRowId", startRowId);
        return send(request);
    }

    /**
     * clientDeleted is sent as a boolean next to the same two fields that GetEntity uses.
     */
    public static String getEntityDeleted(int requestCode, long startRowId, boolean clientDeleted) throws IOException {
        SoapRequest request = createRequest("GetEntityDeleted");
        request.addInteger("requestCode", requestCode);
        request.addLong("startRowId", startRowId);
        request.addBoolean("clientDeleted", clientDeleted);
        return send(request);
    }

    public static String confirmEntity(int requestCode) throws IOException {
        SoapRequest request = createRequest("ConfirmEntity");
        request.addInteger("requestCode", requestCode);
        return send(request);
    }

    public static String getCodeList(int codeListId) throws IOException {
        SoapRequest request = createRequest("GetCodeList");
        request.addInteger("codeListId", codeListId);
        return send(request);
    }

    public static String confirmCodeList(int codeListId) throws IOException {
        SoapRequest request = createRequest("ConfirmCodeList");
        request.addInteger("codeListId", codeListId);
        return send(request);
    }

    public static String getNextCodeId(String codeName, int cooldownExpireDate, int queueSize) throws IOException {
        SoapRequest request = createRequest("GetNextCodeId");
        request.addString("codeName", codeName);
        request.addInteger("cooldownExpireDate", cooldownExpireDate);
        request.addInteger("queueSize", queueSize);
        return send(request);
    }

    public static String getAppCommand() throws IOException {
        return send(createRequest("GetAppCommand"));
    }

    public static String postItem(String method, String json) throws IOException {
        SoapRequest request = createRequest("PostItem");
        request.addString("method", method);
        // The JSON text goes in a CDATA section, so its quotes and angle brackets need no XML
        // escaping.
        request.addCDataString("json", json);
        return send(request);
    }

    public static String postItemWithNote(String method, String json, String note) throws IOException {
        SoapRequest request = createRequest("PostItemWithNote");
        request.addString("method", method);
        request.addCDataString("json", json);
        request.addCDataString("note", note);
        return send(request);
    }

    /**
     * Saves one order on the server. The result's data is the server's copy of the order; code
     * -5009 means the row was changed on the server.
     */
    public UUID enqueueSaveOrder(Order order) {
        return start("saveOrder", order);
    }

    /**
     * Asks for the time of the last change of one row; the result's data is an Event with that
     * date.
     */
    public UUID requestLatestChange(String tableName, String keyColumn, int id) {
        return start("getLatestChange", tableName, keyColumn, id);
    }

    public UUID enqueueResetSync() {
        return start("resetSync");
    }

    /**
     * method is the key passed to start, not the SOAP name. saveOrder maps to SaveOrder and
     * getLatestChange to GetLatestChange, and any other key, not just resetSync, maps to
     * ResetSync. Any exception, including a bad cast of params, leaves code unset and sets failed
     * with the exception text.
     */
    @Override
    protected CallResult doWork(String method, UUID taskId, Object... params) {
        CallResult result = new CallResult();
        try {
            SyncResponse response;
            if (method.equals("saveOrder")) {
                SoapRequest request = createRequest("SaveOrder");
                request.addCDataString("json", OrderJson.toJson((Order) params[0]));
                OrderJson reply = new OrderJson();
                reply.load(send(request));
                // Only the first returned order becomes data. An empty list leaves data null,
                // while code still comes from the reply state.
                if (reply.orders.size() > 0) result.data = reply.orders.get(0);
                response = reply;
            } else if (method.equals("getLatestChange")) {
                SoapRequest request = createRequest("GetLatestChange");
                request.addString("tableName", (String) params[0]);
                request.addString("keyColumn", (String) params[1]);
                // The id arrives boxed through start's varargs and is unboxed here. A null would
                // throw and end in the failed branch.
                request.addInteger("id", (Integer) params[2]);
                ValueJsonReader reply = new ValueJsonReader();
                reply.load(send(request));
                if (reply.values.size() > 0) result.data = reply.values.get(0);
                response = reply;
            } else {
                response = new SyncResponse();
                response.load(send(createRequest("ResetSync")));
            }
            // Both reply readers are SyncResponse subclasses, so state and errorMessage come from
            // the same parse whichever branch ran.
            result.code = response.state;
            result.errorMessage = response.errorMessage;
        } catch (Exception e) {
            result.failed = true;
            result.errorMessage = e.toString();
        }
        return result;
    }
}
