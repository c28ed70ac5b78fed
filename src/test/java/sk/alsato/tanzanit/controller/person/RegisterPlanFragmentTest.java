package sk.alsato.tanzanit.controller.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class RegisterPlanFragmentTest extends RegistersTestBase {

    @Test
    public void quantityEnteredOnThePlanBecomesAPreFilledNewOrder() throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        extras.putInt("PRM_REGISTER_ID", 100);
        PageActivity page = openPage(30008, extras);
        RecyclerView list = page.findViewById(R.id.register_plan_tvData);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20); // the plan loads on a background thread
            idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        list.getChildAt(0).performClick();
        idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        // The synced plan of the brand against the register's sales, and the brand's products.
        assertTrue(shows(list, "400,00"));
        assertTrue(shows(list, "368,50"));
        assertTrue(shows(list, "Dolorin 500 mg 20 tbl"));
        EditText quantity = firstEditText(list);
        Thread.sleep(600); // the list takes one action per half second
        quantity.setText("5");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        page.findViewById(R.id.register_plan_btnOrder).performClick();
        idle();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(30010, result.getIntExtra("PAGE_KEY", 0));
        assertEquals(100, result.getIntExtra("PRM_REGISTER_ID", 0));
        Person line = AppPrefs.session.get(0);
        assertEquals(300, line.id);
        assertEquals(5, line.quantity);
        assertEquals(3.9, line.price, 0.001);
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
