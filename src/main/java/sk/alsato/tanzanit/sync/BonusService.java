/*
 * Sends the bonus request through AsyncRunner. calculateRegisterBonus queues the call by method
 * name and returns the task UUID. doWork later builds a SOAP call whose json argument holds From
 * and To arrays of formatted dates, sends it to the storage URL and parses the reply with
 * PlanBonusSync. Errors go into the CallResult instead of being thrown.
 */
package sk.alsato.tanzanit.sync;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import d.a.a.b.AsyncRunner;
import d.a.a.b.CallResult;
import d.a.a.b.SoapRequest;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.sale2.PlanBonusSync;

/**
 * Asks the server for the sale bonus of one register over the given periods. The result's data is
 * the bonus, or null when the server has none.
 */
public class BonusService extends AsyncRunner {

    /**
     * The arguments are passed in the order doWork reads them: params[0] is the register id,
     * params[1] the start dates and params[2] the end dates.
     */
    public UUID calculateRegisterBonus(int registerId, List<Date> dateFroms, List<Date> dateTos) {
        return start("getCalculateRegisterBonus", registerId, dateFroms, dateTos);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected CallResult doWork(String method, UUID taskId, Object... params) {
        CallResult result = new CallResult();
        try {
            JSONArray from = new JSONArray();
            // Each list is formatted into its own array, one string per date. For example, two
            // periods give From and To arrays of two strings each.
            for (Date d : (List<Date>) params[1]) from.put(TextUtil.formatMsDateAlt(d));
            JSONArray to = new JSONArray();
            for (Date d : (List<Date>) params[2]) to.put(TextUtil.formatMsDateAlt(d));
            JSONObject json = new JSONObject();
            json.put("From", from);
            json.put("To", to);

            SoapRequest request = SyncService.createRequest("GetCalculateRegisterBonus");
            request.addInteger("registerId", (Integer) params[0]);
            request.addCDataString("json", json.toString());
            PlanBonusSync reply = new PlanBonusSync();
            reply.load(SyncService.send(SettingsHelper.getStorageUrl(), request));
            // Only the first plan is kept. An empty reply leaves data null, while code and
            // errorMessage are still copied from the reply.
            if (reply.plans.size() > 0) result.data = reply.plans.get(0);
            result.code = reply.state;
            result.errorMessage = reply.errorMessage;
        } catch (Exception e) {
            // Any exception, including a failed cast of params, sets failed and puts the exception
            // text in errorMessage; code is then left unset.
            result.failed = true;
            result.errorMessage = e.toString();
        }
        return result;
    }
}
