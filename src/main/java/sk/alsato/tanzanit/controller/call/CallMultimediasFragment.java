/*
 * Shows a call's attached files (CallNote) and promotions (CallPerson) together in a two-column
 * staggered grid, and lets the user open, add or delete them. onActivityCreated binds the views
 * and builds the list and adapter. onResume then takes the call from the CallGeneralActivity
 * behind the call bar and fills the list through reloadItems. Adding goes through the right side
 * panel, whose result arrives in onPayloadAdded and opens a detail fragment. Deleting takes two
 * steps: a confirm method stores the id in pendingMultimediaId or pendingPromoId and shows a
 * dialog with code 1011, which onItemClick handles by removing the item from both the grid and the
 * call.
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

import java.util.Collections;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.DateItemComparator;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallNote;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.model3.Invoice;
import sk.alsato.tanzanit.model5.TagRecord;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import d.a.a.util.KeyboardUtil;

public class CallMultimediasFragment extends BaseFragment implements RightFragmentListener {

    private ViewMenuBar menuBar;
    private ViewCallBar callBar;
    private Button addButton;
    private RecyclerView multimediaList;

    /**
     * Call shown here, taken from the controller in onResume; while it is null, reloadItems leaves
     * the list unfilled.
     */
    private Call callData;
    /**
     * Rows of the grid, shared with the adapter, so every change to it is followed by an adapter
     * notify call.
     */
    private ListItemList items;
    private ItemAdapter adapter;
    /**
     * Id waiting for delete confirmation; each confirm method sets one of these two and zeroes the
     * other, and 0 means nothing is pending.
     */
    private int pendingMultimediaId;
    private int pendingPromoId;

    // Opens the right-side media picker with all files + promotions attached to the current call.
    private void openMediaPicker() {
        // Each attached item is turned into the record type the picker deals with: a file's
        // personId becomes an Invoice number and a promotion's role becomes a TagRecord serverId.
        RecordList records = new RecordList<>();
        for (ListItem item : items) {
            BaseRecord record = item.item;
            if (record instanceof CallNote) {
                Invoice multimedia = new Invoice();
                multimedia.number = ((CallNote) record).personId;
                records.add(multimedia);
            } else if (record instanceof CallPerson) {
                TagRecord promo = new TagRecord();
                promo.serverId = ((CallPerson) record).role;
                records.add(promo);
            }
        }
        Booking booking = new Booking();
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitleMultimedias;
        booking.category = records;
        showRightPanel(10, booking);
    }

    // Shows the right-side panel after hiding the keyboard.
    private void showRightPanel(int mode, Booking booking) {
        CallGeneralActivity controller = callBar.getCallGeneralController();
        // Nothing opens when there is no controller or it refuses the panel.
        if (controller != null && controller.canShowRightPanel()) {
            KeyboardUtil.hideKeyboardFragment(this);
            setupRightSidebar(mode, booking, this);
        }
    }

    // Checks whether editing controls should be enabled for the current call.
    public boolean canEditCall() {
        return callBar.canExit();
    }

    // Checks whether the list items can be edited.
    public boolean isEditable() {
        // True only when the call bar allows editing and AppPrefs.isModuleReadOnly(9) is false;
        // reloadItems reads it once and stores it in each ListItem.
        return canEditCall() && !AppPrefs.isModuleReadOnly(9);
    }

    // Shows a delete confirmation dialog for multimedia note.
    public void confirmDeleteMultimedia(int personId) {
        KeyboardUtil.hideKeyboardFragment(this);
        pendingPromoId = 0;
        pendingMultimediaId = personId;
        // Both confirm methods use code 1011; onItemClick tells them apart by which pending id is
        // non-zero.
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CallMultimedia_DeleteConfirm, 1011, this);
    }

    // Shows a delete confirmation dialog for promotion.
    public void confirmDeletePromo(int promoId) {
        KeyboardUtil.hideKeyboardFragment(this);
        pendingMultimediaId = 0;
        pendingPromoId = promoId;
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CallMultimedia_DeleteConfirm, 1011, this);
    }

    // Returns the list position of the multimedia item, or -1.
    public int findMultimediaIndex(int personId) {
        for (int i = 0; i < items.size(); i++) {
            BaseRecord record = items.get(i).item;
            // Matches CallNote rows only, so a promotion with the same id is never found here.
            if ((record instanceof CallNote) && ((CallNote) record).personId == personId) {
                return i;
            }
        }
        return -1;
    }

    // Returns the list position of the promotion item, or -1.
    public int findPromoIndex(int promoId) {
        for (int i = 0; i < items.size(); i++) {
            BaseRecord record = items.get(i).item;
            // Matches on the promotion's personId, the same value confirmDeletePromo receives from
            // the item click.
            if ((record instanceof CallPerson) && ((CallPerson) record).personId == promoId) {
                return i;
            }
        }
        return -1;
    }

    // Configures menu bar, call bar, grid list, adapter and listeners.
    public void setupList() {
        menuBar.setActivity(getAppCompatActivity());
        callBar.setup(this, R.id.btnMultimedia);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout move items between the two columns to close gaps left by cells of
        // different heights.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        multimediaList.setLayoutManager(layoutManager);
        multimediaList.setHasFixedSize(true);
        // The list and adapter are created here, so reloadItems and the delete handling need this
        // to run first, which onActivityCreated does before onResume.
        items = new ListItemList();
        adapter = new ItemAdapter(items, getAppCompatActivity());
        multimediaList.setAdapter(adapter);
        addButton.setOnClickListener(this);

        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem anItem, int position, int anAction, Object anObject) {
                // 95001 opens the row's detail page and 95002 asks to delete it; other actions are
                // ignored.
                switch (anAction) {
                    case 95001:
                        BaseRecord record = anItem.item;
                        if (record instanceof CallNote) {
                            // Existing files open with mode 2, while files picked in the right
                            // panel open with mode 1 in onPayloadAdded.
                            openMultimediaDetail(((CallNote) record).personId, 2);
                        } else if (record instanceof CallPerson) {
                            // Passes personId as the view id and role as the promotion id.
                            openPromoDetail(((CallPerson) record).personId, ((CallPerson) record).role);
                        }
                        break;
                    case 95002:
                        record = anItem.item;
                        if (record instanceof CallNote) {
                            confirmDeleteMultimedia(((CallNote) record).personId);
                        } else if (record instanceof CallPerson) {
                            confirmDeletePromo(((CallPerson) record).personId);
                        }
                        break;
                }
            }
        });
    }

    // Binds all views and click listeners.
    public void bindViews(View root) {
        menuBar = root.findViewById(R.id.call_multimedias_vMenuBar);
        callBar = root.findViewById(R.id.call_multimedias_vCallBar);
        addButton = root.findViewById(R.id.call_multimedias_btnAdd);
        multimediaList = root.findViewById(R.id.call_multimedias_tvData);

        addButton.setOnClickListener(this);
    }

    // Reloads files and promotions for the current call.
    public void reloadItems() {
        // Without a call the list is not cleared, only re-sorted and redrawn.
        if (callData != null) {
            items.clear();
            boolean isEditable = isEditable();

            // Add multimedia files
            for (CallNote file : callData.files) {
                // Files are keyed by personId, promotions below by role.
                ListItem item = new ListItem(file, 5023, file.personId, isEditable);
                items.add(item);
            }

            // Add promotions
            for (CallPerson promo : callData.tasks) {
                ListItem item = new ListItem(promo, 5023, promo.role, isEditable);
                items.add(item);
            }
        }

        // Sorting the merged list with DateItemComparator interleaves files and promotions in that
        // comparator's order instead of keeping the two groups apart.
        Collections.sort(items, new DateItemComparator());
        adapter.notifyDataSetChanged();
    }

    // Opens multimedia detail page.
    public void openMultimediaDetail(int personId, int mode) {
        Bundle params = new Bundle();
        params.putInt("PRM_MODE_ID", mode);
        params.putInt("PRM_MULTIMEDIA_ID", personId);
        Fragment fragment = new CallMultimediaFragment();
        fragment.setArguments(params);

        FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "MULTIMEDIA");
    }

    // Opens promotion detail page.
    public void openPromoDetail(int viewId, int promoId) {
        Bundle params = new Bundle();
        params.putInt("PRM_VIEW_ID", viewId);
        params.putInt("PRM_PROMO_ID", promoId);
        Fragment fragment = new PromoViewPagesFragment();
        fragment.setArguments(params);

        FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "PROMOVIEW");
    }

    // Binds the views and sets up the list.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout inflated in onCreateView.
        bindViews(getView());
        setupList();
    }

    @Override
    public void onPayloadRemoved(RightFragment rightFragment, Payload payload) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    // Called when the right side panel result is returned.
    @Override
    public void onPayloadAdded(RightFragment rightFragment, Payload payload) {
        if (payload != null) {
            // Only type 1 payloads open a detail page, but any non-null payload still marks the
            // call as edited.
            if (payload.type == 1) {
                Object passedObject = payload.value;
                if (passedObject instanceof Invoice) {
                    int newNoteId = ((Invoice) passedObject).number;
                    openMultimediaDetail(newNoteId, 1);
                } else if (passedObject instanceof TagRecord) {
                    // A promotion picked in the panel opens with view id 0.
                    openPromoDetail(0, ((TagRecord) passedObject).serverId);
                }
            }
            callBar.markEditCall();
        }
    }

    // Inflates the fragment layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_multimedias, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Loads the call data and the list on first show.
    @Override
    public void onResume() {
        super.onResume();

        if (!initialized) {
            initialized = true;
        }

        // The call is fetched only while callData is null; if the controller is missing,
        // reloadItems still runs with no data and the fetch is tried again on the next resume.
        if (callData == null) {
            CallGeneralActivity controller = callBar.getCallGeneralController();
            if (controller != null) {
                callData = controller.call;
            }
            reloadItems();
        }

    }

    // Handles button actions and delete confirmations.
    @Override
    public boolean onItemClick(int id, Object data) {
        // Always returns true, whatever the id.
        switch (id) {
            case R.id.call_multimedias_btnAdd:
                openMediaPicker();
                break;
            case 50013:
                reloadItems();
                break;
            // Because only one pending id is non-zero, at most one of the two blocks below removes
            // a row.
            case 1011:
                if (pendingMultimediaId != 0) {
                    int index = findMultimediaIndex(pendingMultimediaId);
                    if (index >= 0) {
                        items.remove(index);
                        adapter.notifyItemRemoved(index);
                        // Rows after the removed one have shifted up, so they are rebound: with 5
                        // rows and index 1 removed, size becomes 4 and positions 1 to 3 (count 3)
                        // are refreshed.
                        adapter.notifyItemRangeChanged(index, items.size() - index);
                        // The call's own file list is searched by call id and item id; a negative
                        // position leaves the call unchanged even though the row is gone.
                        int pos = callData.files.indexOfKey(callData.id, pendingMultimediaId);
                        if (pos >= 0) {
                            callData.files.remove(pos);
                        }
                        // The pending id is cleared only when the row was found.
                        pendingMultimediaId = 0;
                        callBar.markEditCall();
                    }
                }
                if (pendingPromoId != 0) {
                    int index = findPromoIndex(pendingPromoId);
                    if (index >= 0) {
                        items.remove(index);
                        adapter.notifyItemRemoved(index);
                        adapter.notifyItemRangeChanged(index, items.size() - index);
                        int pos = callData.tasks.indexOfKey(callData.id, pendingPromoId);
                        if (pos >= 0) {
                            // A removed promotion's id is added to idListD before it leaves tasks;
                            // removed files get no such entry.
                            callData.idListD.add(pendingPromoId);
                            callData.tasks.remove(pos);
                        }
                        pendingPromoId = 0;
                        callBar.markEditCall();
                    }
                    // This runs whether or not the promotion row was found.
                    callBar.markEditCall();
                }
                break;
        }
        return true;
    }

}
