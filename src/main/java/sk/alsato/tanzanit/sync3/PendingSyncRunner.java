/*
 * Runs the profile, question, answer, register and person sync steps one after another against one
 * shared SyncTask, and on request pushes pending register-user and person-user data. Before each
 * step, isReady checks that the session exists with state and stepStatus both 1. A step that
 * changes either value, or a null session, stops the rest. stepStatus is set to 2 only when the
 * session is still ready after the last step.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

/**
 * Manages and organizes various EntitySync instances and runs them in sequence.
 */
public class PendingSyncRunner
{
    /**
     * Must be set before syncAll or syncPending. While it is null, both methods do nothing and
     * leave stepStatus as it is.
     */
    public SyncTask session;

    public boolean isReady()
    {
        if (session != null && session.state == 1 &&
            session.stepStatus == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronizes all data with the server.
     * @throws Exception
     */
    public void syncAll() throws Exception
    {
        if (isReady()) {
            new ProfileSync(this).syncAll();
        }
        if (isReady()) {
            new QuestionSync(this).syncAll();
        }
        if (isReady()) {
            new AnswerSync(this).syncAll();
        }
        if (isReady()) {
            new AnswerTextSync(this).syncAll();
        }
        if (isReady()) {
            new RegisterSpecSync(this).syncAll();
        }
        if (isReady()) {
            new PersonSpecSync(this).syncAll();
        }
        if (isReady()) {
            new RegisterTypeSync(this).syncAll();
        }
        if (isReady()) {
            new PersonTypeSync(this).syncAll();
        }
        if (isReady()) {
            new RegisterUserSync(this).syncAll();
        }
        if (isReady()) {
            new RegisterAnswerSync(this).syncAll();
        }
        if (isReady()) {
            new RegisterAnswerTextSync(this).syncAll();
        }
        if (isReady()) {
            new PersonUserSync(this).syncAll();
        }
        if (isReady()) {
            new PersonAnswerSync(this).syncAll();
        }
        if (isReady()) {
            new PersonAnswerTextSync(this).syncAll();
        }
        // If any step left state or stepStatus off 1, this is skipped, and the caller sees
        // whatever stepStatus that step left.
        if (isReady()) {
            session.stepStatus = 2;
        }
    }

    /**
     * Pushes locally pending data to the server.
     * @param state passed on to each push to select the pending records
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws JSONException
     * @throws SAXException
     */
    public void syncPending(int state)
                    throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        // Only the register-user and person-user steps push here, in that order. The person-user
        // push is skipped if the first one leaves the session not ready.
        if (isReady()) {
            new RegisterUserSync(this).pushPending(state);
        }
        if (isReady()) {
            new PersonUserSync(this).pushUnsent(state);
        }
        if (isReady()) {
            session.stepStatus = 2;
        }
    }

}
