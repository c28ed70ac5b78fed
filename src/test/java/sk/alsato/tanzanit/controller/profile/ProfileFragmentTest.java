/*
 * Robolectric tests of the profile edit page (30014) and read-only page (30013) for a register and
 * for a person. Each test opens the edit page and picks a profile in the right-sidebar picker. It
 * answers questions in the rows list and saves through the menu, confirming the dialog. It then
 * checks the stored answers with joined SQL over the prf_ tables and the text of the read-only
 * page. The idle and answerDialog helpers work as in RegistersTestBase, while shows() here needs
 * an exact text match and ignores visibility.
 */
package sk.alsato.tanzanit.controller.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.controller.PageActivity;

/**
 * Profiles on the synced state: "Profil lekárne" (a select and a text question) for pharmacies
 * such as register 100, "Profil lekára" (a text question) for doctors such as person 200; answered
 * on page 30014 and shown read-only on page 30013.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Before
    public void data() throws Exception {
        SyncedData.restore();
    }

    @Test
    public void profilePickerOffersTheProfilesOfTheRegister() {
        // Each test opens its own activities through the local open helper; only the synced data
        // is shared, restored before each test.
        PageActivity page = open(30014, "PRM_REGISTER_ID", 100);
        RecyclerView picker = openPicker(page);

        // The synced data gives register 100 exactly one profile to choose.
        assertEquals(1, picker.getAdapter().getItemCount());
        assertTrue(shows(picker, "Profil lekárne"));
        // findViewHolderForAdapterPosition returns a holder only for attached rows, which is why
        // openPicker lays the list out first.
        picker.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // rows() lays the list out again on each call, so rows bound after the profile click are
        // attached before they are searched.
        assertTrue(shows(rows(page), "Počet zamestnancov"));
        assertTrue(shows(rows(page), "Poznámka k lekárni"));
        // The select question is of type 1, drawn as a radio button.
        CompoundButton select = row(page, 2).findViewById(R.id.item_profile_edit2_btnSelect);
        // getCreatedFromResId reports the drawable resource the button was given, which tells the
        // radio style apart from other button drawables.
        assertEquals(R.drawable.btn_radio1_selector, shadowOf(select.getButtonDrawable()).getCreatedFromResId());
    }

    @Test
    public void registerAnswersOfEachKindAreSavedShownAndDeleted() {
        PageActivity page = open(30014, "PRM_REGISTER_ID", 100);
        openPicker(page).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The select question is made private, then answered; the text question stays shared.
        row(page, 0).findViewById(R.id.item_profile_edit1_btnPrivate).performClick();
        idle();
        // Position 0 carries the private button and position 2 a select button; the saved answers
        // below show question 1 stored with Share 0 and answer text id 2.
        row(page, 2).findViewById(R.id.item_profile_edit2_btnSelect).performClick();
        idle();
        assertTrue(((CompoundButton) row(page, 2).findViewById(R.id.item_profile_edit2_btnSelect)).isChecked());
        editText(row(page, 5)).setText("Otvorené aj v sobotu");
        idle();

        // The menu item is clicked through the shadow, which calls the activity's options-item
        // handling as a tap would.
        shadowOf(page).clickMenuItem(R.id.menu_action_profile_save);
        idle();
        // Confirms the dialog the save shows; the rows are read only after this press.
        answerDialog();
        // One string per answer, "QuestionId:Share:AnswerTextId:AnswerText", ordered by question
        // and limited to user 10's rows in state 0; IFNULL turns a missing text into "" instead of
        // the "null" that StringBuilder would append.
        String answers = "SELECT a.QuestionId || ':' || a.Share || ':' || t.AnswerTextId || ':' || IFNULL(t.AnswerText, '') FROM prf_RegisterUser u "
                + "JOIN prf_RegisterAnswer a ON a.RegisterUserId = u.RegisterUserId JOIN prf_RegisterAnswerText t ON t.RegisterAnswerId = a.RegisterAnswerId "
                + "WHERE u.RegisterId = 100 AND u.ProfileId = 1 AND u.UserId = 10 AND u.State = 0 ORDER BY a.QuestionId";
        // Worked expectation: question 1, made private, has Share 0, chosen option 2 and no text;
        // question 2 stays shared with Share 1, answer text id 0 and the typed text.
        assertEquals("1:0:2:|2:1:0:Otvorené aj v sobotu", strings(answers));

        // A second activity opens the read-only page while the edit page stays alive for the
        // delete below.
        PageActivity profile = open(30013, "PRM_REGISTER_ID", 100);
        View shown = profile.findViewById(R.id.profile_tvData);
        assertTrue(shows(shown, "Profil lekárne"));
        assertTrue(shows(shown, "6-20"));
        assertTrue(shows(shown, "Otvorené aj v sobotu"));
        // The other option's label must not appear, so the read-only page lists only the chosen
        // answer.
        assertFalse(shows(shown, "nad 20"));

        // The delete is started on the still-open edit page, not on the read-only one.
        shadowOf(page).clickMenuItem(R.id.menu_action_profile_delete);
        idle();
        answerDialog();
        // The delete needs two confirmations, each pressing the positive or else the neutral
        // button of the newest dialog.
        answerDialog();
        // strings() yields "" when no row matches, so no register user in state 0 remains for
        // register 100.
        assertEquals("", strings("SELECT RegisterUserId FROM prf_RegisterUser WHERE RegisterId = 100 AND State = 0"));
    }

    @Test
    public void personAnswerIsSavedAndShown() {
        // PRM_PERSON_ID makes open() send controller type 2.
        PageActivity page = open(30014, "PRM_PERSON_ID", 200);
        RecyclerView picker = openPicker(page);
        assertTrue(shows(picker, "Profil lekára"));
        picker.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        editText(row(page, 1)).setText("Áno, mesačne");
        idle();

        shadowOf(page).clickMenuItem(R.id.menu_action_profile_save);
        idle();
        answerDialog();
        // The person query has no IFNULL or answer text id, so the expectation is
        // "QuestionId:Share:Text": question 3, still shared with Share 1.
        assertEquals("3:1:Áno, mesačne", strings("SELECT a.QuestionId || ':' || a.Share || ':' || t.AnswerText FROM prf_PersonUser u "
                + "JOIN prf_PersonAnswer a ON a.PersonUserId = u.PersonUserId JOIN prf_PersonAnswerText t ON t.PersonAnswerId = a.PersonAnswerId "
                + "WHERE u.PersonId = 200 AND u.ProfileId = 2 AND u.State = 0"));

        PageActivity profile = open(30013, "PRM_PERSON_ID", 200);
        assertTrue(shows(profile.findViewById(R.id.profile_tvData), "Profil lekára"));
        assertTrue(shows(profile.findViewById(R.id.profile_tvData), "Áno, mesačne"));
    }

    /**
     * Opens a page the way a launch intent would, resumes it through setup() and idles once.
     */
    private static PageActivity open(int pageKey, String idExtra, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra(PageActivity.PAGE_KEY, pageKey);
        // Controller type is 1 only for PRM_REGISTER_ID; any other id extra gives 2.
        intent.putExtra("PRM_CONTROLLER_TYPE", idExtra.equals("PRM_REGISTER_ID") ? 1 : 2);
        intent.putExtra(idExtra, id);
        intent.putExtra("PRM_TITLE", "Profil");
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /** The profile button of page 30014 and the right sidebar list it opens. */
    private static RecyclerView openPicker(PageActivity page) {
        page.findViewById(R.id.profile_edit_btnProfile).performClick();
        idle();
        // The picker list is looked up inside the right sidebar, so a tvData list elsewhere on the
        // page is not picked up.
        RecyclerView list = page.findViewById(R.id.right_sidebar).findViewById(R.id.tvData);
        ((ItemAdapter) list.getAdapter()).clickThrottleDisabled = true;
        layout(list);
        return list;
    }

    private static RecyclerView rows(PageActivity page) {
        RecyclerView list = page.findViewById(R.id.profile_edit_tvData);
        layout(list);
        return list;
    }

    private static View row(PageActivity page, int position) {
        // Throws NullPointerException when the position is not attached after the 480×2400 layout;
        // the positions used here fit in it.
        return rows(page).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A fixed exact measure and layout so the RecyclerView binds its rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
    }

    /** The rows of a query joined with "|". */
    private static String strings(String sql) {
        // Rows are joined with "|" only between them: rows "a" and "b" give "a|b", no rows give
        // "".
        StringBuilder b = new StringBuilder();
        try (Cursor c = TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                b.append(b.length() > 0 ? "|" : "").append(c.getString(0));
            }
        }
        return b.toString();
    }

    /**
     * Same 600 ms looper advance as RegistersTestBase.idle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Same positive-then-neutral press as RegistersTestBase.answerDialog; a dialog must be
     * showing.
     */
    private static void answerDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int which : new int[] { android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEUTRAL }) {
            android.widget.Button b = d instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                    : ((android.app.AlertDialog) d).getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                b.performClick();
                break;
            }
        }
        idle();
    }

    /** The visible edit field of a text answer row. */
    private static EditText editText(View view) {
        // Only an EditText visible in its own right is returned, so a hidden edit field in a row
        // is skipped in favour of the shown one.
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String s) {
        // Unlike the base class's shows, this one requires the whole text to equal s and ignores
        // visibility, so "Profil" does not match "Profil lekárne".
        if (view instanceof TextView && s.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }
}
