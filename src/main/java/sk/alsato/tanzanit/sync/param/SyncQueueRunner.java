/*
 * Runs the promo, page, step, view, register, person and next-step syncs in a fixed order on one
 * shared SyncTask. isReady is checked again before each step, so once the task state or stepStatus
 * leaves 1, no later step runs.
 */
package sk.alsato.tanzanit.sync.param;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

public class SyncQueueRunner {
    public SyncTask session;

    /**
     * Returns false when no session is set, so a runner without a session does nothing.
     */
    public boolean isReady() {
        return session != null && session.state == 1 && session.stepStatus == 1;
    }

    public void syncAll() throws Exception {
        if(isReady()) {
            new PromoSync(this).syncAll();
        }
        if(isReady()) {
            new PageSync(this).syncAll();
        }
        if(isReady()) {
            new PageMapSync(this).syncAll();
        }
        if(isReady()) {
            new PageFileSync(this).syncAll();
        }
        if(isReady()) {
            new StepSync(this).syncAll();
        }
        if(isReady()) {
            new ViewSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterSync(this).syncAll();
        }
        if(isReady()) {
            new PersonSync(this).syncAll();
        }
        if(isReady()) {
            new NextStepSync(this).syncAll();
        }
        // Set to 2 only when state and stepStatus are still 1 after the next-step sync, which
        // marks the whole step done.
        if(isReady()) {
            session.stepStatus = 2;
        }
    }

    /**
     * Only pushes pending views for the given state; stepStatus becomes 2 if the session is still ready
     * afterwards.
     */
    public void syncItem(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        if(isReady()) {
            new ViewSync(this).pushPendingViews(state);
        }
        if(isReady()) {
            session.stepStatus = 2;
        }
    }

}
