/*
 * Runs a fixed chain of sync tasks against one shared SyncTask session, and each task is given
 * this runner. isReady is checked again before every step, so once any task moves session.state or
 * stepStatus away from 1, the remaining steps are skipped. If the chain ends with the session
 * still ready, stepStatus becomes 2. runPending does the same with the call sync alone.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

public class OrderListSyncRunner {

    /**
     * Must be set before runAll or runPending; while it is null isReady is false and nothing runs.
     */
    public SyncTask session;

    /**
     * Both values must be 1. For example, after a completed run stepStatus is 2, so calling runAll
     * again does nothing.
     */
    public boolean isReady() {
        return session != null && session.state == 1 && session.stepStatus == 1;
    }

    /**
     * An exception from any task escapes at once, stops the chain and leaves stepStatus unchanged.
     */
    public void runAll() throws Exception {
        if (isReady()) {
            new CallSyncTask(this).syncAll();
        }

        if (isReady()) {
            new RegisterSync(this).syncAll();
        }

        if (isReady()) {
            new PersonSyncTask(this).syncAll();
        }

        if (isReady()) {
            new PromoFileSyncTask(this).syncAll();
        }

        if (isReady()) {
            new PromoFileSyncTask(this).syncAll();
        }

        if (isReady()) {
            new SectionSync(this).syncAll();
        }

        if (isReady()) {
            new ProductSyncTask(this).syncAll();
        }

        if (isReady()) {
            new OrderSyncTask(this).syncAll();
        }

        if (isReady()) {
            new StockProductSync(this).syncAll();
        }

        if (isReady()) {
            new TaraSync(this).syncAll();
        }

        if (isReady()) {
            new TaraProductSync(this).syncAll();
        }

        if (isReady()) {
            new PromoSyncTask(this).syncAll();
        }

        if (isReady()) {
            new PromoProductSync(this).syncAll();
        }

        if (isReady()) {
            new PromoSyncTask(this).syncAll();
        }

        if (isReady()) {
            new PromoProductSync(this).syncAll();
        }

        if (isReady()) {
            new MultimediaSyncTask(this).syncAll();
        }

        if (isReady()) {
            new SurveySync(this).syncAll();
        }

        if (isReady()) {
            new SampleSync(this).syncAll();
        }

        if (isReady()) {
            new PromoViewSync(this).syncAll();
        }

        // This is reached as ready only when no task changed the session. Setting 2 also makes
        // isReady false from here on.
        if (isReady()) {
            session.stepStatus = 2;
        }

    }

    /**
     * The state argument is passed unchanged to CallSyncTask.syncPending.
     */
    public void runPending(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {

        if (isReady()) {
            new CallSyncTask(this).syncPending(state);
        }

        if (isReady()) {
            session.stepStatus = 2;
        }

    }
}
