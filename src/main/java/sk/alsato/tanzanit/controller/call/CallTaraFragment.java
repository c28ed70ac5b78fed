/*
 * Lists the taras of the current call in a two-column staggered grid and handles adding, opening
 * and deleting them. On resume the call comes from the call controller, and refreshList rebuilds
 * the item list from callData.tags. Tapping a cell opens CallTaraFragment2 in mode 2. The cell's
 * delete button stores the id and asks for confirmation, and the confirmed action 1001 removes the
 * tara from both the call and the grid. The add button opens the right sidebar with the ids
 * already present, and a type-1 entry chosen there opens CallTaraFragment2 in mode 1.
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
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallEntry;
import sk.alsato.tanzanit.model3.Entry;
import sk.alsato.tanzanit.model3.EntryList;
import sk.alsato.tanzanit.model3.Note;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

public class CallTaraFragment extends BaseFragment implements RightFragmentListener
{
    // --------------------------------------- MEMBERS -------------------------------------------

    private ViewMenuBar menuBar;
    private ViewCallBar callBar;
    private Button addButton;

    private RecyclerView recyclerView;
    private Call callData;
    private ListItemList itemList;
    private ItemAdapter adapter;
    /**
     * Id awaiting confirmation; 0 means none, and it is reset to 0 after each confirmed delete.
     */
    private int pendingDeleteId;

    // ------------------------------------ BUSINESS METHODS -------------------------------------

    public void confirmDelete(int tagId)
    {
        KeyboardUtil.hideKeyboardFragment(this);
        pendingDeleteId = tagId;
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CallTara_DeleteConfirm, 1001, this);
    }

    public boolean isCallBarActive()
    {
        return callBar.canExit();
    }

    public boolean canDelete()
    {
        // Deletion needs both an exitable call bar and module 7 not being read-only.
        return isCallBarActive() && !AppPrefs.isModuleReadOnly(7);
    }

    /**
     * Builds the arguments for CallTaraFragment2 and shows it under the tag TARA; existing taras
     * use mode 2 and sidebar choices use mode 1.
     */
    public void openTara(int tagId, int mode)
    {
        Bundle arguments = new Bundle();
        arguments.putInt("PRM_MODE_ID", mode);
        arguments.putInt("PRM_TARA_ID", tagId);

        Fragment fragment = new CallTaraFragment2();
        fragment.setArguments(arguments);

        FragmentNavigator.showFragment(
            getAppCompatActivity(),
            fragment,
            "TARA");
    }

    public void setupView(View view)
    {
        menuBar = view.findViewById(R.id.call_taras_vMenuBar);
        callBar = view.findViewById(R.id.call_taras_vCallBar);
        addButton = view.findViewById(R.id.call_taras_btnAdd);
        recyclerView = view.findViewById(R.id.call_taras_tvData);

        addButton.setOnClickListener(this);
    }

    public void setupRecycler()
    {
        menuBar.setActivity(getAppCompatActivity());
        callBar.setup(this, R.id.btnTara);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // 2 is GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS, which lets the layout move items between
        // columns to close gaps.
        layoutManager.setGapStrategy(2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        itemList = new ListItemList();
        // The adapter holds this same list, so refreshList and deletes change it in place and then
        // only notify the adapter.
        adapter = new ItemAdapter(itemList, getAppCompatActivity());

        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(this);

        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener()
        {
            @Override
            public void onItemAction(ListItem listItem, int position, int actionCode, Object tag)
            {
                switch (actionCode)
                {
                    // 95001 opens the tara; 95002 comes from the cell's delete button.
                    case 95001:
                        openTara(((CallEntry)listItem.item).orderId, 2);
                        break;
                    case 95002:
                        confirmDelete(((CallEntry)listItem.item).orderId);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void refreshList()
    {
        boolean editable;

        itemList.clear();
        if(callData != null && callData.tags.size() > 0)
        {
            // Editability is computed once and applied to every cell.
            editable = canDelete();
            for(CallEntry person : callData.tags)
            {
                // Each item is keyed by the tara's orderId with type 5024, the same key
                // indexOfItem looks up on delete.
                itemList.add(new ListItem(person, 5024, person.orderId, editable));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void addTara()
    {
        EntryList items = new EntryList();

        if(callData == null)
        {
            return;
        }

        // callData must already be loaded, which happens in onResume. Every current tara id goes into
        // the sidebar payload.
        for(CallEntry entry : callData.tags)
        {
            Entry item = new Entry();
            item.number = entry.orderId;
            items.add(item);
        }
        
        Booking payload = new Booking();
        payload.kind = 1;
        payload.titleRes = R.string.Right_TitleTaras;
        payload.category = items;

        Note search = new Note();
        // The partner id falls back to 0 when the call has no contact.
        search.partnerId = callData.contact != null ? callData.contact.fileId : 0;
        payload.owner = search;

        // This fragment is passed as the listener, so choices made in sidebar 9 come back through
        // onPayloadAdded.
        setupRightSidebar(9, payload, this);
    }

    @Override
    public void onCreate(Bundle arguments)
    {
        super.onCreate(arguments);

        getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setupView(getView());
        setupRecycler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_call_taras, container, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(!initialized)
        {
            initialized = true;
        }

        if(callData == null)
        {
            CallGeneralActivity controller = callBar.getCallGeneralController();
            if(controller != null)
            {
                callData = controller.call;
            }
        }
        // The list is rebuilt on every resume, not only the first, so changes made while away
        // appear.
        refreshList();
    }

    @Override
    public boolean onItemClick(int actionId, Object data)
    {
        switch(actionId)
        {
            case R.id.call_taras_btnAdd:
                addTara();
                break;
            case 1001:
                // A confirmation with no pending id does nothing.
                if(pendingDeleteId != 0)
                {
                    // Remove from list
                    callData.tags.removeByKey(callData.id, pendingDeleteId);

                    // Remove from recyclerView
                    int listIndex = itemList.indexOfItem(pendingDeleteId, 5024);
                    if(listIndex >= 0)
                    {
                        itemList.remove(listIndex);
                        adapter.notifyItemRemoved(listIndex);
                        // Items after the removed one shift up a position, so that range is
                        // rebound: removing index 1 of 4 leaves 3 items and rebinds 2 positions
                        // from index 1.
                        adapter.notifyItemRangeChanged(listIndex, itemList.size() - listIndex);
                    }
                    pendingDeleteId = 0;
                    callBar.markEditCall();
                }
                break;
            case 50013:
                // Refresh request: rebuilds the grid from the call's current taras.
                refreshList();
                break;
        }
        return true;
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload)
    {

    }

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload)
    {
        // Only type-1 payloads open a tara, but any non-null payload marks the call as edited.
        if(payload != null)
        {
            if(payload.type == 1)
            {
                Entry entry = (Entry)payload.value;
                openTara(entry.number, 1);
            }
            callBar.markEditCall();
        }
    }
}
