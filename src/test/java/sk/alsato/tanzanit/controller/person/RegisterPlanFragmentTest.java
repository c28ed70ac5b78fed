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
        sql("INSERT INTO cl_AppModul (CodeId, Name) VALUES (12, 'M12')");
        sql("INSERT INTO usr_RoleModul (ModulId, ReadOnly, RoleId) VALUES (12, 0, 1)");
        AppPrefs.resetOrderFlags();
        sql("INSERT INTO creg_Plan (PlanId, Name, ValidFromNUM, ValidToNUM, State) VALUES (1, 'Q1', 0, 99999999, 0)");
        sql("INSERT INTO cpr_Group (GroupId, Name, State) VALUES (2, 'Vitamins', 0)");
        sql("INSERT INTO cpr_Brand (BrandId, GroupId, Name, State) VALUES (3, 2, 'VitaPlus', 0)");
        sql("INSERT INTO creg_RegisterPlan (PlanId, RegisterId, GroupId, BrandId, Value) VALUES (1, 7, 2, 3, 100)");
        sql("INSERT INTO pr_Product (ProductId, Name, NameASCII, State) VALUES (10, 'VitaPlus C', 'vitaplus c', 0)");
        sql("INSERT INTO cpr_BrandProduct (BrandId, ProductId) VALUES (3, 10)");
        sql("INSERT INTO cpr_ProductPrice (ProductId, Price, ValidFromNUM, ValidToNUM) VALUES (10, 2.5, 0, 99999999)");

        Bundle extras = new Bundle();
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        extras.putInt("PRM_REGISTER_ID", 7);
        PageActivity page = openPage(30008, extras);
        RecyclerView list = page.findViewById(R.id.register_plan_tvData);
        list.getChildAt(0).performClick();
        idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();

        EditText quantity = firstEditText(list);
        Thread.sleep(600); // the list takes one action per half second
        quantity.setText("3");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        page.findViewById(R.id.register_plan_btnOrder).performClick();
        idle();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(30010, result.getIntExtra("PAGE_KEY", 0));
        assertEquals(7, result.getIntExtra("PRM_REGISTER_ID", 0));
        Person line = AppPrefs.session.get(0);
        assertEquals(10, line.id);
        assertEquals(3, line.quantity);
        assertEquals(2.5, line.price, 0.001);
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
