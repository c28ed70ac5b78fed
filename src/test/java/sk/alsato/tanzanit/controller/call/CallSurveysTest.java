package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model4.Booking;

/** Surveys of a call: an enquiry picked, an option and a text question answered, saved with the call, deleted. */
public class CallSurveysTest extends CallTestBase {

    @Test
    public void aSurveyIsAnsweredSavedWithTheCallAndDeleted() {
        db().execSQL("INSERT INTO enq_Enquiry (EnquiryId, Name, TypeId, State) VALUES (20, 'Satisfaction', 1, 0)");
        db().execSQL("INSERT INTO enq_Question (QuestionId, EnquiryId, Name, Position) VALUES (10, 20, 'Stock ok?', 1)");
        db().execSQL("INSERT INTO enq_Question (QuestionId, EnquiryId, Name, Position) VALUES (11, 20, 'Comment', 2)");
        db().execSQL("INSERT INTO enq_Answer (AnswerId, AnswerText, Position, QuestionId) VALUES (100, 'Yes', 1, 10)");
        db().execSQL("INSERT INTO enq_Answer (AnswerId, AnswerText, Position, QuestionId) VALUES (101, 'No', 2, 10)");
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnSurvey);
        CallSurveysFragment surveys = (CallSurveysFragment) top(activity);
        click(activity, R.id.call_surveys_btnAdd);
        Booking enquiry = new Booking();
        enquiry.bookingId = 20;
        surveys.onPayloadAdded(null, payload(1, enquiry));
        idle();
        CallSurveyFragment survey = (CallSurveyFragment) top(activity);
        assertEquals(1, activity.call.items.size());
        survey.collapseAnswer(10);
        survey.expandAnswer(10, 101);
        survey.setAnswer(11, null, "Shelf empty");
        leave(activity);

        assertEquals(1, count("SELECT COUNT(*) FROM call_Survey cs INNER JOIN enq_Survey s ON s.SurveyId = cs.SurveyId AND s.EnquiryId = 20"));
        assertEquals(1, count("SELECT COUNT(*) FROM enq_SurveyAnswer WHERE QuestionId = 10 AND AnswerId = 101"));
        assertEquals(1, count("SELECT COUNT(*) FROM enq_SurveyAnswer WHERE QuestionId = 11 AND AnswerText = 'Shelf empty'"));

        activity = open().get();
        click(activity, R.id.btnSurvey);
        surveys = (CallSurveysFragment) top(activity);
        surveys.confirmDelete(activity.call.items.get(0).orderId);
        surveys.onItemClick(1011, null);
        leave(activity);
        assertEquals(0, count("SELECT COUNT(*) FROM call_Survey"));
    }
}
