/*
 * Lists the promos of the current call session in a two-column grid and lets the user open, add or
 * delete them. setupList builds the adapter over promosItems, and onResume takes the session from
 * the call controller and fills the list from callSession.alarms. Item actions come through the
 * adapter listener: mode 95001 opens PromoFragment with the promo id, and mode 95002 opens a
 * yes/no dialog registered with code 1001 and this fragment. onItemClick handles 1001 by removing
 * the promo from the session and from the list. Adding opens PromoFragment with id 0 and marks the
 * call as edited.
 */
package sk.alsato.tanzanit.controller.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import d.a.a.util.KeyboardUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.PromoEntry;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

/**
 Podradeny fragment, ktory implementuje zoznam reklamnych obejtok (promo) v detaile hlavneho servisu.
 */
public class PromosFragment extends BaseFragment implements RightFragmentListener {

    /**
     * Promo id waiting for delete confirmation; 0 means none is pending.
     */
    private int pendingDeleteId;
    /** Udaje o hlavnom servise */
    private Call callSession;
    /** Menu */
    private ViewMenuBar menuBar;
    /** Menu volania */
    private ViewCallBar callBar;
    // Formular
    /** Komponent zoznamu */
    private RecyclerView promosList;
    /** Tlacidlo pre pridanie noveho zaznamu */
    private Button addButton;
    // Zoznamy
    /** Zoznam reklamnych objektov */
    private ListItemList promosItems;
    /**
     * Adapter over promosItems, which is cleared and refilled in place, so the adapter never needs
     * a new list.
     */
    private ItemAdapter promosAdapter;

    // Spravanie formulara

    /**
     Oznaci zmenu volania a otvori formular noveho promo.
     */
    public void onAddClicked() {
        // Oznaci udaj o zmene
        callBar.markEditCall();
        // Otvori novy
        openPromo(0);
    }

    /**
     * Deleting follows callBar.canExit().
     */
    public boolean canDeletePromos(){
        return callBar.canExit();
    }

    public boolean isDeleteAllowed(){
        // Also requires AppPrefs.isModuleReadOnly(8) to be false.
        return canDeletePromos() && AppPrefs.isModuleReadOnly(8) == false;
    }

    public void confirmDelete(int itemId) {
        KeyboardUtil.hideKeyboardFragment(this);
        // The id is kept in a field because the dialog answer arrives later through onItemClick
        // with code 1001.
        pendingDeleteId = itemId;
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CallPromo_DeleteConfirm, 1001, this);
    }

    /**
     Nastavi menu, zoznam a tlacidlo zoznamu.
     */
    public void setupList() {
        // Nastavi menu a callBar
        menuBar.setActivity(getAppCompatActivity());
        callBar.setup(this, R.id.btnPromo);
        // Pripravi formularove komponenty
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setSpanCount(2);
        promosList.setLayoutManager(layoutManager);
        // A fixed size lets RecyclerView skip re-measuring itself when items are added or removed.
        promosList.setHasFixedSize(true);

        promosItems = new ListItemList();
        promosAdapter = new ItemAdapter(promosItems, getAppCompatActivity());
        promosList.setAdapter(promosAdapter);
        // Nastavi tlacidlo pridat a udalost klepnutia do zoznamu
        addButton.setOnClickListener(this);
        promosAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem listItem, int position, int mode, Object itemData) {
                switch (mode) {
                    // Both cases read promoId from the PromoEntry held by the list item; 95002 is
                    // what PromoCellHolder's delete button sends.
                    case 95001:
                        openPromo(((PromoEntry)listItem.item).promoId);
                        break;

                    case 95002:
                        confirmDelete(((PromoEntry)listItem.item).promoId);
                        break;
                }
            }
        });
    }

    /** Ziska odkazy na vsetky formularove komponenty */
    public void bindViews(View view) {
        // Ziska odkazy na vsetky komponenty
        menuBar = (ViewMenuBar) view.findViewById(R.id.call_promos_vMenuBar);
        callBar = (ViewCallBar) view.findViewById(R.id.call_promos_vCallBar);
        // Formular
        addButton = (Button) view.findViewById(R.id.call_promos_btnAdd);
        promosList = (RecyclerView) view.findViewById(R.id.call_promos_tvData);
        addButton.setOnClickListener(this);
    }

    /** Naplni zoznam reklamnych objektov z udajov hlavneho servisu */
    public void reloadList() {
        // Vycisti zoznam
        promosItems.clear();
        // Naplni zoznam
        if (callSession != null && callSession.alarms.size() > 0) {
            // Permission is checked once for the whole list and passed to each item;
            // PromoCellHolder enables the delete button from it.
            boolean editEnabled = isDeleteAllowed();
            for (PromoEntry obj : callSession.alarms) {
                // Type 5025 is the type onItemClick uses to find a promo row by id.
                promosItems.add(new ListItem(obj, 5025, obj.promoId, editEnabled));
            }
        }
        // Obnovi zobrazenie zoznamu
        promosAdapter.notifyDataSetChanged();
    }

    // Pomocne metody

    public void openPromo(int promoId) {
        // Id 0 comes from onAddClicked and opens a new promo.
        Bundle args = new Bundle();
        args.putInt("PRM_PROMO_ID", promoId);
        Fragment page = new PromoFragment();
        page.setArguments(args);
        FragmentNavigator.showFragment(getAppCompatActivity(), page, "PROMO");
    }

    // Metody fragmentu

    // Spojenie komponentov s triedou a doplnenie dat
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(getView());
        setupList();
    }

    @Override
    public void onPayloadRemoved(RightFragment sidebar, Payload payload) {
    }

    // Cinnosti pri vytvarani fragmentu
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onPayloadAdded(RightFragment sidebar, Payload payload) {
        // Payload type 1 carries a PromoEntry to open; any non-null payload marks the call as
        // edited, whatever its type.
        if (payload != null) {
            switch (payload.type) {
                case 1:
                    openPromo(((PromoEntry)payload.value).promoId);
                    break;
            }
            callBar.markEditCall();
        }
    }

    // Vytvaranie komponentov fragmentu
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_promos, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!initialized) {
            initialized = true;
        }
        // Ziskanie udajov hlavneho servisu z aktivity
        if (this.callSession == null) {
            CallGeneralActivity callController = callBar.getCallGeneralController();
            if (callController != null) {
                this.callSession = callController.callSession;
            }
            // Vypise zoznam
            reloadList();
        }
    }

    @Override
    public boolean onItemClick(int type, Object payload) {
        switch (type) {
            // 50013 is the refresh code PromoViewPagesFragment also sends after it changes the
            // session tasks.
            case 50013:
                reloadList();
                break;

            case 1001:
                if(pendingDeleteId != 0) {
                    // The promo is removed from the session first, then its row is looked up by id
                    // and type 5025; if no row is shown, only the session changes.
                    callSession.alarms.removeByKey(callSession.id, pendingDeleteId);
                    int position = promosItems.indexOfItem(pendingDeleteId, 5025);
                    if(position >= 0) {
                        promosItems.remove(position);
                        promosAdapter.notifyItemRemoved(position);
                        // Rebinds the rows after the removed one, e.g. removing position 1 of 4
                        // leaves 3 rows and rebinds positions 1 and 2.
                        promosAdapter.notifyItemRangeChanged(position, promosItems.size()-position);
                    }
                    // Clearing the id keeps a repeated 1001 answer from deleting anything more.
                    pendingDeleteId = 0;
                    callBar.markEditCall();
                }
                break;

            case R.id.call_promos_btnAdd:
                onAddClicked();
                break;
        }
        return true;
    }
}
