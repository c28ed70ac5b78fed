/*
 * Drives the batch sync steps over one shared session: runAll runs five entity tasks in a fixed
 * order, and runUserSync runs only the user posting. Each step is gated by isReady, so a step that
 * changes the session state or step status halts the rest. Only a run that stays ready ends with
 * step status 2.
 */
package sk.alsato.tanzanit.sync.batch;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

public class BatchRunner {

    public SyncTask session;

    public boolean isReady() {
        return session != null && session.state == 1 && session.stepStatus == 1;
    }

    public void runAll() throws Exception {

        if (isReady()) new BatchStockTask(this).syncAll();
        if (isReady()) new StockBatchTask(this).syncAll();
        if (isReady()) new UserBatchTask(this).syncAll();
        if (isReady()) new RegisterBatchTask(this).syncAll();
        if (isReady()) new PersonBatchTask(this).syncAll();
        if (isReady()) session.stepStatus = 2;
    }

    public void runUserSync(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        if (isReady()) new UserBatchTask(this).syncUsers(state);
        if (isReady()) session.stepStatus = 2;
    }

}
