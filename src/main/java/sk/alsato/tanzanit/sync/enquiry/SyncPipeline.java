/*
 * Runs eleven survey and enquiry sync steps in a fixed order against one shared SyncTask, or only
 * pushes pending surveys through runFrom. Each step is built with this runner and runs only while
 * isReady holds. A step that leaves the task's state or stepStatus other than 1 therefore stops
 * every later step and the closing mark.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

// Spúšťač synchronizačných krokov
public class SyncPipeline {
  /**
   * Must be assigned before runAll or runFrom. While it is null, isReady is false and neither
   * method does anything.
   */
  public SyncTask context;

  public boolean isReady() {
    return context != null && context.state == 1 && context.stepStatus == 1;
  }

  public void runAll() throws Exception {
    // Synchronizačné kroky
    if (isReady()) {
      (new SurveySync(this)).syncAll();
    }
    if (isReady()) {
      (new SurveyAnswerSync(this)).syncAll();
    }
    if (isReady()) {
      (new SurveyRegisterSyncTask(this)).syncAll();
    }
    if (isReady()) {
      (new SurveyPersonSyncTask(this)).syncAll();
    }
    if (isReady()) {
      (new EnquirySync(this)).syncAll();
    }
    if (isReady()) {
      (new QuestionSync(this)).syncAll();
    }
    if (isReady()) {
      (new AnswerSync(this)).syncAll();
    }
    if (isReady()) {
      (new RegisterSpecSync(this)).syncAll();
    }
    if (isReady()) {
      (new PersonSpecSync(this)).syncAll();
    }
    if (isReady()) {
      (new RegisterTypeSync(this)).syncAll();
    }
    if (isReady()) {
      (new PersonTypeSync(this)).syncAll();
    }

    // Ukončiť
    if (isReady()) {
      // Setting stepStatus to 2 makes isReady false from here on, so a second runAll on the same
      // task runs no step.
      context.stepStatus = 2;
    }
  }

  /**
   * Pushes pending surveys for the given state. Finishes only if still ready.
   */
  public void runFrom(int state) throws IOException, ParserConfigurationException, JSONException,
      SAXException {
    if (isReady()) {
      new SurveySync(this).pushPendingSurveys(state);
    }

    // Ukončiť
    if (isReady()) {
      context.stepStatus = 2;
    }
  }
}
