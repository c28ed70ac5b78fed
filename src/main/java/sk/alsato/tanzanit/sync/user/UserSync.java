/*
 * Uploads the local user-app record and adopts a higher renewals value returned by the server.
 * syncUser sets syncState to 2 and looks up the Contract for AppPrefs.appUserId through
 * UserAppDao. If a contract exists and isActive() holds, it calls uploadUser, notifying progress
 * with 1 before and 2 after. uploadUser posts the record as JSON to SaveUserApp and reports reply
 * errors through reportError.
 */
package sk.alsato.tanzanit.sync.user;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.command.json.UserAppJson;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class UserSync extends EntitySync<Address> {

    public UserSync(UserSyncRunner runner) {
        super(runner.context);
        this.requestCode = 1040;
        this.tableName = "usr_User";
    }

    private void uploadUser(Contract partner) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String jsonData = UserAppJson.toJson(partner);
        String json = SyncService.postItem("SaveUserApp", jsonData);

        UserAppJson doc = new UserAppJson();
        doc.load(json);

        if (doc.state == 0) {

            // The count goes up on any reply with state 0, even one without items.
            processedCount ++;

            Contract loaded = null;
            if (doc.items.size() > 0) {
                loaded = doc.items.get(0);
            }

            // With local renewals 3 and returned renewals 5, updateOrderNumber2(5) is called; a
            // returned value of 3, or no item at all, changes nothing.
            if (loaded != null && loaded.renewals > partner.renewals) {
                UserAppDao dao = new UserAppDao();
                dao.updateOrderNumber2(loaded.renewals);
            }

        } else {
            reportError(1, doc.errorMessage);
        }
    }

    public void syncUser() throws IOException, ParserConfigurationException, JSONException, SAXException {
        notifyProgress(processedCount, 1);
        syncState = 2;

        UserAppDao dao = new UserAppDao();
        Contract partner = dao.findByUserAppId(AppPrefs.appUserId);

        if (partner != null && isActive()) {
            notifyProgress(processedCount, 1);

            uploadUser(partner);
        }

        notifyProgress(processedCount, 2);
    }
}
