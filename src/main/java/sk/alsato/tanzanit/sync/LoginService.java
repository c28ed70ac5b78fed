package sk.alsato.tanzanit.sync;

import java.util.UUID;

import d.a.a.b.AsyncRunner;
import d.a.a.b.CallResult;
import d.a.a.b.SoapRequest;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserAppJson;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Registers the app on the login server. The result's data is the user app (Contract) with its
 * user and tariff; code -5002 means a wrong name or password.
 */
public class LoginService extends AsyncRunner {

    public UUID login(String userName, String password, Integer locality) {
        return start("loginApp", userName, password, locality);
    }

    @Override
    protected CallResult doWork(String method, UUID taskId, Object... params) {
        CallResult result = new CallResult();
        try {
            // The login call has no user app yet, so it carries no AuthCode.
            SoapRequest request = new SoapRequest();
            request.setMethodName("LoginApp");
            request.addString("userName", (String) params[0]);
            request.addString("password", (String) params[1]);
            request.addInteger("locality", (Integer) params[2]);
            String url = String.format("%s/%s/%s", AppPrefs.getStringRes(R.string.Sync_LoginServerUrl), "v100", "appData.asmx");
            UserAppJson reply = new UserAppJson();
            reply.load(SyncService.send(url, request));
            if (reply.items.size() > 0) result.data = reply.items.get(0);
            result.code = reply.state;
            result.errorMessage = reply.errorMessage;
        } catch (Exception e) {
            result.failed = true;
            result.errorMessage = e.toString();
        }
        return result;
    }
}
