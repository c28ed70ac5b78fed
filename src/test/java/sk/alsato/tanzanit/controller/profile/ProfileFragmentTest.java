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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * The register 7 profile: one profile with one select question ("Open on Sunday?", options Yes
 * and No), shown on page 30013 and answered on page 30014.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Before
    public void data() {
        TanzanitDatabase.instance = null;
        AppPrefs.init(RuntimeEnvironment.getApplication());
        sql("DELETE FROM usr_User");
        sql("INSERT INTO usr_User (UserId, ClientId, FirstName, LastName, Username, Password) VALUES (1, 1, 'Jana', 'Novak', 'jana', '')");
        AppPrefs.setAppUserId(1);
        AppPrefs.setUserId(1);
        sql("INSERT INTO cl_RegisterType (CodeId, Name) VALUES (1, 'Pharmacy')");
        sql("INSERT INTO reg_Register (RegisterId, TypeId, Name, NameASCII, State) VALUES (7, 1, 'Lekaren Slnko', 'lekaren slnko', 0)");
        sql("INSERT INTO prf_Profile (ProfileId, TypeId, Name, State) VALUES (3, 1, 'Pharmacy profile', 0)");
        sql("INSERT INTO prf_Question (QuestionId, ProfileId, Name, Position) VALUES (4, 3, 'Open on Sunday?', 1)");
        sql("INSERT INTO prf_Answer (AnswerId, QuestionId, TypeId, CountRow) VALUES (6, 4, 1, 1)");
        sql("INSERT INTO prf_AnswerText (AnswerTextId, AnswerId, AnswerText, Position) VALUES (8, 6, 'Yes', 1)");
        sql("INSERT INTO prf_AnswerText (AnswerTextId, AnswerId, AnswerText, Position) VALUES (9, 6, 'No', 2)");
    }

    @Test
    public void profileShowsTheRegistersAnswers() {
        sql("INSERT INTO prf_RegisterUser (RegisterUserId, ProfileId, RegisterId, UserId, State) VALUES (20, 3, 7, 1, 0)");
        sql("INSERT INTO prf_RegisterAnswer (RegisterAnswerId, RegisterUserId, QuestionId, Share) VALUES (21, 20, 4, 1)");
        sql("INSERT INTO prf_RegisterAnswerText (RegisterAnswerTextId, RegisterAnswerId, AnswerTextId) VALUES (22, 21, 8)");

        PageActivity page = open(30013);
        View list = page.findViewById(R.id.profile_tvData);
        assertTrue(shows(list, "Open on Sunday?"));
        assertTrue(shows(list, "Yes"));
        assertFalse(shows(list, "No"));
    }

    @Test
    public void editAnswersAQuestionSavesItAndDeletesIt() {
        PageActivity page = open(30014);
        CompoundButton yes = firstCheckBox(page.findViewById(R.id.profile_edit_tvData));
        yes.performClick();
        idle();

        shadowOf(page).clickMenuItem(R.id.menu_action_profile_save);
        idle();
        answerDialog();
        assertEquals(8, count("SELECT t.AnswerTextId FROM prf_RegisterUser u JOIN prf_RegisterAnswer a ON a.RegisterUserId = u.RegisterUserId "
                + "JOIN prf_RegisterAnswerText t ON t.RegisterAnswerId = a.RegisterAnswerId WHERE u.RegisterId = 7 AND u.ProfileId = 3 AND u.State = 0"));

        shadowOf(page).clickMenuItem(R.id.menu_action_profile_delete);
        idle();
        answerDialog();
        answerDialog();
        assertEquals(0, count("SELECT COUNT(*) FROM prf_RegisterUser WHERE RegisterId = 7 AND State = 0"));
    }

    private static PageActivity open(int pageKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra(PageActivity.PAGE_KEY, pageKey);
        intent.putExtra("PRM_CONTROLLER_TYPE", 1);
        intent.putExtra("PRM_REGISTER_ID", 7);
        intent.putExtra("PRM_TITLE", "Lekaren Slnko");
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        idle();
        return page;
    }

    private static void sql(String sql) {
        TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL(sql);
    }

    private static int count(String sql) {
        try (Cursor c = TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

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

    private static CompoundButton firstCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton b = firstCheckBox(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String s) {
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
