/*
 * Robolectric test of a call's promos: a promo is picked, a product is added on its page, and the
 * promo is listed, stored as call_Promo and call_PromoProduct rows when the call is left, and sent
 * in the call's Promos list on the next sync.
 */
package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.view.common.ViewListBox1;
import stubserver.StubServer;

/** Promos of a call: a promo picked, a product added, listed, stored as call_Promo rows and uploaded. */
public class CallPromosTest extends CallTestBase {

    @Test
    public void aPromoWithAProductIsStoredWithTheCallAndUploaded() throws Exception {
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnPromo);
        click(activity, R.id.call_promos_btnAdd);
        pick(activity, "Jarn\u00e1 kampa\u0148 Dolorin");
        PromoFragment promo = (PromoFragment) top(activity);
        ViewListBox1 products = promo.getView().findViewById(R.id.call_promo_boxProducts);
        // The products box's first button opens the sidebar where the product is picked.
        products.firstButton.performClick();
        idle();
        pick(activity, "Dolorin");
        // Back returns from the promo page to the promos list, which must now hold one promo.
        activity.onBackPressed();
        idle();
        assertTrue(top(activity) instanceof PromosFragment);
        RecyclerView list = top(activity).getView().findViewById(R.id.call_promos_tvData);
        assertEquals(1, list.getAdapter().getItemCount());
        leave(activity);
        assertEquals(1, count("SELECT COUNT(*) FROM call_Promo WHERE PromoId = 1 AND CallId = " + activity.call.id));
        assertEquals(1, count("SELECT COUNT(*) FROM call_PromoProduct WHERE PromoId = 1 AND BrandId = 1"));

        // The sync uploads the stored call, after which the stub server holds it by CallId.
        syncNow();
        Map<String, Object> uploaded = StubServer.store().table("call_Call").find("CallId", activity.call.id);
        assertNotNull("SaveCallCall reached the server", uploaded);
        // The first entry of the uploaded Promos list carries the promo id and its product list.
        Map<?, ?> sent = (Map<?, ?>) ((List<?>) uploaded.get("Promos")).get(0);
        assertEquals(1L, ((Number) sent.get("PromoId")).longValue());
        assertEquals(1, ((List<?>) sent.get("Products")).size());
    }
}
