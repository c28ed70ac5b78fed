/*
 * Drives the user-related syncs on a shared SyncTask through three entry points: runAll for the
 * paged table syncs, runAppSync for application commands and runUserSync for uploading the
 * user-app record. Each entry point checks readiness before every step. Each sets stepStatus to 2
 * only if the context is still ready at the end.
 */
package sk.alsato.tanzanit.sync.user;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

public class UserSyncRunner {

    public SyncTask context;

    public boolean isReady(){
        return context != null && context.state == 1 && context.stepStatus == 1;
    }


    public void runAll() throws Exception {

        // Runs UserDataSync, UserRoleModulSync, UserRoleFuncSync, UserJobPositionSync and
        // UserAppRuleSync in that order, and skips the rest once state or stepStatus leaves 1.
        if (isReady()) {
            UserDataSync s = new UserDataSync(this);
            s.syncAll();
        }

        if (isReady()) {
            UserRoleModulSync s = new UserRoleModulSync(this);
            s.syncAll();
        }

        if (isReady()) {
            UserRoleFuncSync s = new UserRoleFuncSync(this);
            s.syncAll();
        }

        if (isReady()) {
            UserJobPositionSync s = new UserJobPositionSync(this);
            s.syncAll();
        }

        if (isReady()) {
            UserAppRuleSync s = new UserAppRuleSync(this);
            s.syncAll();
        }

        if (isReady()) {
            context.stepStatus = 2;
        }
    }

    public void runAppSync() throws IOException, ParserConfigurationException, JSONException, SAXException {

        if (isReady()) {
            UserAppCommandSync s = new UserAppCommandSync(this);
            s.runFullSync();
        }

        if (isReady()) {
            context.stepStatus = 2;
        }
    }

    public void runUserSync(int direction) throws IOException, ParserConfigurationException, JSONException, SAXException {

        if (isReady()) {
            UserSync s = new UserSync(this);
            s.syncUser();
        }

        if (isReady()) {
            context.stepStatus = 2;
        }
    }



}
