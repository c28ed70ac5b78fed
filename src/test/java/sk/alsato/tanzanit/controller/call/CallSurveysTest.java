/*
 * Covers the call's surveys section. An enquiry picked in the sidebar becomes a survey of the call
 * and its questions are answered on the survey screen. Saving is checked through the enquiry
 * tables, and deleting through call_Survey. A second test checks that pausing and resuming the
 * call after picking keeps a single survey.
 */
package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import sk.alsato.tanzanit.R;

/** Surveys of a call: an enquiry picked, an option and a text question answered, saved with the call, deleted. */
public class CallSurveysTest extends CallTestBase {

    @Test
    public void anEnquiryOfTheRegistersTypeIsListedAnsweredSavedWithTheCallAndDeleted() {
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnSurvey);
        CallSurveysFragment surveys = (CallSurveysFragment) top(activity);
        click(activity, R.id.call_surveys_btnAdd);
        pick(activity, "Spokojnos\u0165 s produktom");
        // Picking an enquiry both adds a survey to call.items and opens that survey's screen on
        // top.
        CallSurveyFragment survey = (CallSurveyFragment) top(activity);
        assertEquals(1, activity.call.items.size());
        // The queries below show that these three calls leave question 1 answered with option 2
        // and question 2 with the free text.
        survey.collapseAnswer(1);
        survey.expandAnswer(1, 2);
        survey.setAnswer(2, null, "Shelf empty");
        leave(activity);

        assertEquals(1, count("SELECT COUNT(*) FROM call_Survey cs INNER JOIN enq_Survey s ON s.SurveyId = cs.SurveyId AND s.EnquiryId = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM enq_SurveyAnswer WHERE QuestionId = 1 AND AnswerId = 2"));
        assertEquals(1, count("SELECT COUNT(*) FROM enq_SurveyAnswer WHERE QuestionId = 2 AND AnswerText = 'Shelf empty'"));

        activity = open().get();
        click(activity, R.id.btnSurvey);
        surveys = (CallSurveysFragment) top(activity);
        // The survey is deleted by the surveyId of the call's first item, then confirmed with code
        // 1011.
        surveys.confirmDelete(activity.call.items.get(0).surveyId);
        surveys.onItemClick(1011, null);
        leave(activity);
        assertEquals(0, count("SELECT COUNT(*) FROM call_Survey"));
    }

    @Test
    public void aNewSurveyResumedIsAddedOnce() {
        ActivityController<CallGeneralActivity> call = open();
        CallGeneralActivity activity = call.get();
        click(activity, R.id.btnSurvey);
        click(activity, R.id.call_surveys_btnAdd);
        pick(activity, "Spokojnos\u0165 s produktom");
        // Pause and resume run again after the pick, and the survey must not be added a second
        // time, so items still holds one.
        call.pause().resume();
        idle();
        assertEquals(1, activity.call.items.size());
    }
}
