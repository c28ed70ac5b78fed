/*
 * Robolectric test of a promo picked in a call's multimedia section: its pages are shown in a
 * pager, and feedback, a next step and a send date are set on its promo view, then saved to
 * call_PromoView, prm_View and prm_ViewNextStep when the call is left.
 */
package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import java.util.GregorianCalendar;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.view.common.ViewListBox1;

/** Multimedia of a call: a promo picked, its pages shown, feedback, next step and date set, saved with the call. */
public class CallPromoViewTest extends CallTestBase {

    @Test
    public void aPromoViewIsShownAndItsFeedbackSavedWithTheCall() {
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnMultimedia);
        click(activity, R.id.call_multimedias_btnAdd);
        pick(activity, "Jarn\u00e1 kampa\u0148 Dolorin");
        assertTrue(top(activity) instanceof PromoViewPagesFragment);
        // The pager's adapter has one page per promo page, two for this promo.
        assertEquals("one page per promo page", 2, ((ViewPager) activity.findViewById(R.id.call_promo_view_pages_vPager)).getAdapter().getCount());
        // Picking the promo also adds a task to the call.
        assertEquals(1, activity.call.tasks.size());

        click(activity, R.id.call_promo_view_pages_btnPromoView);
        CallPromoViewFragment steps = (CallPromoViewFragment) top(activity);
        click(activity, R.id.call_promo_view_btnFeedback);
        pick(activity, "Zauj\u00edma ho");
        // GregorianCalendar months start at 0, so month 0 is January and the stored SendDate
        // begins 2027-01-15.
        steps.onPayloadAdded(null, payload(2, new GregorianCalendar(2027, 0, 15).getTime()));
        ((ViewListBox1) activity.findViewById(R.id.call_promo_view_boxNextSteps)).firstButton.performClick();
        idle();
        pick(activity, "Posla\u0165 ponuku");
        // apply confirms the next step before the call is left.
        apply(activity);
        leave(activity);

        assertEquals(1, count("SELECT COUNT(*) FROM call_PromoView cv INNER JOIN prm_View v ON v.ViewId = cv.ViewId"
                + " WHERE v.PromoId = 1 AND v.FeedbackId = 1 AND v.SendDate LIKE '2027-01-15%'"));
        assertEquals(1, count("SELECT COUNT(*) FROM prm_ViewNextStep WHERE NextStepId = 1"));
    }
}
