/*
 * Edits one promo of the call held by the call's general screen: it lists the promo's products and
 * adds new ones through the right sidebar. onResume fetches callSession once, and loadPromo either
 * finds the promo by promoId or opens the promo picker. Picks return through onPayloadAdded: type
 * 1 becomes the promo (addPromo) and type 2 becomes a product row (addProduct). promoId is kept in
 * the saved state, so a recreated fragment finds the same promo in the call again.
 */
package sk.alsato.tanzanit.controller.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.f.records.VisitList;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.ContactEntry;
import sk.alsato.tanzanit.model2.ContactList;
import sk.alsato.tanzanit.model2.PromoEntry;
import sk.alsato.tanzanit.model2.PromoFileList;
import sk.alsato.tanzanit.model5.TagRecord;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewListBox1;

/**
 * One promo of the current call (call_Promo) with its products (call_PromoProduct). With
 * PRM_PROMO_ID 0 the promo is picked in the right sidebar and appended to the call; otherwise it is
 * looked up in the call by promoId.
 */
public class PromoFragment extends BaseFragment implements RightFragmentListener {
    private ViewMenuBar menuBar;
    public ViewCallBar callBar;
    private ViewFieldBox1 nameField;
    private ViewListBox1 productList;
    // parameters
    public static final String PRM_PROMO_ID = "PRM_PROMO_ID";
    /**
     * 0 means no promo has been chosen yet; a value other than 0 is a promoId looked up in
     * callSession.alarms.
     */
    private int promoId;
    // vars
    private Call callSession;
    /**
     * Stays null until a promo is picked or found, and the product picker and onPayloadRemoved
     * check for this.
     */
    private PromoEntry promo;

    /** Opens the promos (and packs) of the user; a picked promo becomes the call's new promo. */
    public void pickPromo() {
        // Each promo already on the call goes to the sidebar as a TagRecord that holds only its
        // serverId.
        RecordList records = new RecordList<>();
        for (PromoEntry item : callSession.alarms) {
            TagRecord picked = new TagRecord();
            picked.serverId = item.promoId;
            records.add(picked);
        }
        Booking data = new Booking();
        data.kind = 1;
        data.titleRes = R.string.Right_TitleMultimedias;
        data.category = records;
        setupRightSidebar(10, data, this);
    }

    /**
     * Builds a new promo from the pick with empty product and file lists and today as its start,
     * then makes it the fragment's current promo.
     */
    public void addPromo(TagRecord item) {
        promo = new PromoEntry();
        promo.promoId = item.serverId;
        promo.callId = callSession.id;
        promo.name = item.name;
        promo.startDate = new Date();
        promo.options = new ContactList();
        promo.files = new PromoFileList();
        // Storing the id makes a later save and restore find this promo instead of opening the
        // picker again.
        promoId = promo.promoId;
        callSession.alarms.add(promo);
        // update list UI from ref
        Fragment found = FragmentNavigator.findFragment(getAppCompatActivity(), "PROMOS");
        // The PROMOS list may not be on the back stack, in which case only this screen is updated.
        if (found != null) {
            ((BaseFragment) found).onItemClick(50013, null);
        }
        bindPromo();
    }

    /** The picked brand becomes a product row of the promo: BrandId in orderId, PromoId in contactId. */
    public void addProduct(Visit visit) {
        // Only reached from the product picker, which onItemClick opens only when promo is set.
        ContactEntry product = new ContactEntry();
        product.contactId = promo.promoId;
        product.orderId = visit.brandId;
        product.phone = visit.name;
        promo.options.add(product);
        addProductView(product);
    }

    /**
     * Each row is keyed by the brand id held in orderId.
     */
    public void addProductView(ContactEntry product) {
        TextView view = new TextView(getContext());
        view.setText(product.phone);
        productList.addRow(view, product.orderId);
    }

    public void bindPromo() {
        nameField.setText(promo.name);
        // Clearing first lets bindPromo run again without doubling the rows.
        productList.dataContainer.removeAllViews();
        // A promo read from the call may have no product list, so an empty one is set here, before
        // it is looped over and before addProduct adds to it.
        if (promo.options == null) {
            promo.options = new ContactList();
        }
        for (ContactEntry item : promo.options) {
            addProductView(item);
        }
    }

    public void loadPromo() {
        if (promoId != 0) {
            // If the call has no promo with this id, the screen stays empty and no picker opens.
            promo = callSession.alarms.find(callSession.id, promoId);
            if (promo != null) {
                bindPromo();
            }
        } else if (promo == null) {
            // Only when nothing is picked yet; a promo picked earlier is not asked for again.
            pickPromo();
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment panel, Payload payload) {
        // Dismissing the promo picker leaves nothing to edit.
        if (payload.type == 1 && promo == null) {
            FragmentNavigator.popBackStack(getAppCompatActivity());
        }
    }

    @Override
    public void onPayloadAdded(RightFragment panel, Payload payload) {
        // A null payload is ignored, and only types 1 and 2 change the data.
        if (payload != null) {
            switch (payload.type) {
                case 1:
                    if (payload.value instanceof TagRecord) {
                        addPromo((TagRecord) payload.value);
                    }
                    break;
                case 2:
                    // A type 2 payload is cast to Visit without a check, unlike type 1.
                    addProduct((Visit) payload.value);
                    break;
            }
            // Any payload that is not null marks the call as edited, even one whose type or value
            // is skipped above.
            callBar.markEditCall();
        }
    }

    public void bindViews(View v) {
        menuBar = v.findViewById(R.id.call_promo_vMenuBar);
        callBar = v.findViewById(R.id.call_promo_vCallBar);
        nameField = v.findViewById(R.id.call_promo_txName);
        productList = v.findViewById(R.id.call_promo_boxProducts);
    }

    public void setupForm() {
        menuBar.setActivity(getAppCompatActivity());
        // The button number says which call section the bar shows as current.
        callBar.setup(this, R.id.btnPromo);
        // The name comes only from the picked promo, so it is shown read-only.
        nameField.setEnable(false);
        productList.setOnClickListener(this);
        productList.titleHeader.addColumn(R.string.Name, false, 0, 0, 0);
        productList.box.attachButton(productList.firstButton, 2);
        // The add button follows callBar.canExit().
        productList.firstButton.setEnabled(callBar.canExit());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_promo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreate has already read the arguments; on a recreate the saved id replaces them, for
        // example a promo 42 added before rotation is found again.
        if (savedInstanceState != null) {
            promoId = savedInstanceState.getInt(PRM_PROMO_ID, 0);
        }
        bindViews(getView());
        setupForm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle param = getArguments();
        if (param != null) {
            promoId = param.getInt(PRM_PROMO_ID, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PRM_PROMO_ID, promoId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
        }
        // The session is fetched only once per instance; if the general screen is not found, the
        // next resume tries again.
        if (callSession == null) {
            CallGeneralActivity general = callBar.getCallGeneralController();
            if (general != null) {
                callSession = general.callSession;
                loadPromo();
            }
        }
    }

    @Override
    public boolean onItemClick(int itemId, Object tag) {
        switch (itemId) {
            case R.id.call_promo_boxProducts:
                // The row tag is an Integer that is compared with the add button's id, so only
                // that button opens the picker.
                if ((Integer) ((View) tag).getTag() == productList.firstButton.getId() && promo != null) {
                    // Passes the brands already on the promo to the product picker.
                    VisitList category = new VisitList();
                    for (ContactEntry item : promo.options) {
                        Visit visit = new Visit();
                        visit.brandId = item.orderId;
                        category.add(visit);
                    }
                    Booking data = new Booking();
                    data.titleRes = R.string.Right_TitleProducts;
                    data.kind = 2;
                    data.category = category;
                    setupRightSidebar(8, data, this);
                }
                break;
        }
        // Every click counts as handled, including ids that have no case here.
        return true;
    }
}
