/*
 * Runs the code list syncs one after another over a fixed, ordered sequence of code list ids, all
 * sharing one SyncTask session. isReady is checked before every step, so once the session's state
 * or stepStatus stops being 1, every later code list is skipped. If every step passes and the
 * session is still ready at the end, stepStatus is set to 2 to mark this stage done. Any exception
 * thrown by a CodeSync propagates out of run and stops the rest of the sequence.
 */
package sk.alsato.tanzanit.sync.entity.codelist;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

public class CodeSyncRunner {

    /**
     * Must be assigned before run; each CodeSync built here takes it through the constructor and
     * works against the same session object.
     */
    public SyncTask session;

    /**
     *
     * @return true if next operation can be executed
     */
    public boolean isReady() {
        // All three conditions must hold; a null session makes run do nothing and leaves
        // stepStatus untouched.
        return session != null
                && session.state == 1
                && session.stepStatus == 1;
    }

    public void run() throws IOException, ParserConfigurationException, JSONException, SAXException {
        // Each id gets a new CodeSync instance, and the step order here is the order in which the
        // lists are fetched and written.
        if (isReady()) new CodeSync(this, 1).run();
        if (isReady()) new CodeSync(this, 2).run();
        if (isReady()) new CodeSync(this, 3).run();
        if (isReady()) new CodeSync(this, 4).run();
        if (isReady()) new CodeSync(this, 5).run();
        if (isReady()) new CodeSync(this, 43).run();
        if (isReady()) new CodeSync(this, 6).run();
        if (isReady()) new CodeSync(this, 7).run();
        if (isReady()) new CodeSync(this, 8).run();
        if (isReady()) new CodeSync(this, 9).run();
        if (isReady()) new CodeSync(this, 10).run();
        if (isReady()) new CodeSync(this, 11).run();
        if (isReady()) new CodeSync(this, 12).run();
        if (isReady()) new CodeSync(this, 13).run();
        if (isReady()) new CodeSync(this, 14).run();
        if (isReady()) new CodeSync(this, 15).run();
        if (isReady()) new CodeSync(this, 16).run();
        if (isReady()) new CodeSync(this, 17).run();
        if (isReady()) new CodeSync(this, 18).run();
        if (isReady()) new CodeSync(this, 19).run();
        if (isReady()) new CodeSync(this, 20).run();
        if (isReady()) new CodeSync(this, 21).run();
        if (isReady()) new CodeSync(this, 22).run();
        if (isReady()) new CodeSync(this, 23).run();
        if (isReady()) new CodeSync(this, 25).run();
        if (isReady()) new CodeSync(this, 26).run();
        if (isReady()) new CodeSync(this, 53).run();
        if (isReady()) new CodeSync(this, 53).run();
        if (isReady()) new CodeSync(this, 27).run();
        if (isReady()) new CodeSync(this, 28).run();
        if (isReady()) new CodeSync(this, 52).run();
        if (isReady()) new CodeSync(this, 29).run();
        if (isReady()) new CodeSync(this, 30).run();
        if (isReady()) new CodeSync(this, 32).run();
        if (isReady()) new CodeSync(this, 33).run();
        if (isReady()) new CodeSync(this, 36).run();
        if (isReady()) new CodeSync(this, 37).run();
        if (isReady()) new CodeSync(this, 200).run();
        if (isReady()) new CodeSync(this, 201).run();
        if (isReady()) new CodeSync(this, 202).run();
        if (isReady()) new CodeSync(this, 203).run();
        if (isReady()) new CodeSync(this, 204).run();
        if (isReady()) new CodeSync(this, 44).run();
        if (isReady()) new CodeSync(this, 205).run();
        if (isReady()) new CodeSync(this, 206).run();
        if (isReady()) new CodeSync(this, 207).run();
        if (isReady()) new CodeSync(this, 49).run();
        if (isReady()) new CodeSync(this, 56).run();
        if (isReady()) new CodeSync(this, 57).run();
        if (isReady()) new CodeSync(this, 58).run();
        if (isReady()) new CodeSync(this, 59).run();
        if (isReady()) new CodeSync(this, 211).run();
        if (isReady()) new CodeSync(this, 60).run();
        if (isReady()) new CodeSync(this, 63).run();
        if (isReady()) new CodeSync(this, 64).run();
        // Reached with isReady still true only if no step changed the session; setting stepStatus
        // to 2 also makes isReady false for any later check.
        if (isReady()) session.stepStatus = 2;
    }
}
