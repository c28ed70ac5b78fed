/*
 * Lists the survey entries of the call held by the call controller in a two-column grid, and lets
 * the user add, open and delete them. After the view is created, the views are bound and the grid
 * and adapter set up. Each resume that still has no call asks the controller for one and rebuilds
 * the rows. Adding opens a right-side panel preloaded with the current entries and the call's
 * contact or owner codes, and a pick from it opens a survey screen. Deleting stores the id passed
 * to confirmDelete, asks for confirmation, and finishes when the dialog reports back through
 * onItemClick with 1011.
 */
package sk.alsato.tanzanit.controller.call;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import d.a.a.util.KeyboardUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao2.PersonRepository;
import sk.alsato.tanzanit.dao2.PersonSpecDao;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.dao2.RegisterSpecDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.SurveyEntry;
import sk.alsato.tanzanit.model2.SurveyList;
import sk.alsato.tanzanit.records.GuestList;
import sk.alsato.tanzanit.records.Marker;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.PositionList;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.Tariff;
import sk.alsato.tanzanit.model4.BookingList;
import sk.alsato.tanzanit.model4.EnquiryPanel;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

public class CallSurveysFragment extends BaseFragment implements RightFragmentListener {
    private ViewMenuBar menuBar;
    private ViewCallBar callBar;
    private Button addButton;
    private RecyclerView recyclerView;
    // vars
    private SurveyList surveys;
    /**
     * Call taken from the call controller on resume; while it is null, showEnquiryPanel returns
     * early and reloadSurveys only refreshes the adapter.
     */
    private Call enquiry;
    private ListItemList items;
    private ItemAdapter adapter;
    // from dialog
    private int pendingDeleteId;

    /**
     * Builds the payload for the enquiry picker, with each current survey's state as a preselected
     * booking id; for example, surveys with states 4 and 9 give a category of two entries with
     * bookingId 4 and 9.
     */
    private void showEnquiryPanel() {
        if (enquiry == null || surveys == null) {
            return;
        }
        Booking data = new Booking();
        // create a list of all selected items
        BookingList category = new BookingList();
        for (SurveyEntry survey : surveys) {
            sk.alsato.tanzanit.model4.Booking order = new sk.alsato.tanzanit.model4.Booking();
            order.bookingId = survey.state;
            category.add(order);
        }
        // enquire
        data.kind = 1;
        data.titleRes = R.string.Right_TitleEnquiries;
        data.category = category;
        EnquiryPanel owner = new EnquiryPanel();
        owner.type = 1;
        // The contact branch takes precedence, and the owner branch runs only when there is no
        // contact; with neither, the panel opens with no owner labels or codes.
        if (enquiry.contact != null) {
            // get all guests to select
            Registration person = new RegisterDao().findById(enquiry.contact.fileId);
            if (person != null) {
                owner.ownerLabel = String.format("%s", person.priority);
            }
            Marker filter = new Marker();
            filter.x = enquiry.contact.fileId;
            GuestList guests = new RegisterSpecDao().findByFilter(filter);
            // Guest ids are passed as one comma-separated string, so ids 3 and 7 become "3,7"; an
            // empty result leaves registerCodes unset.
            if (guests.size() > 0) {
                ArrayList<Integer> codes = guests.guestIds();
                if (codes != null && codes.size() > 0) {
                    owner.registerCodes = TextUtils.join(",", codes);
                }
            }
        } else if (enquiry.owner != null) {
            // get all users to select
            Person per = new PersonRepository().findById(enquiry.owner.siteId);
            if (per != null) {
                owner.personLabel = String.format("%s", per.typeId);
            }
            Tariff filter = new Tariff();
            filter.code = enquiry.owner.siteId;
            PositionList positions = new PersonSpecDao().findAll(filter);
            // Position codes are joined the same way, and an empty list leaves positionCodes
            // unset.
            if (positions.size() > 0) {
                ArrayList<Integer> codes = positions.getCodes();
                if (codes != null && codes.size() > 0) {
                    owner.positionCodes = TextUtils.join(",", codes);
                }
            }
        }
        data.owner = owner;
        // show panel
        showRightPanel(21, data);
    }

    /**
     * Opens the sidebar only after the call controller reports its call loaded, and hides the
     * keyboard first; otherwise the request is dropped without notice.
     */
    private void showRightPanel(int type, Booking data) {
        // properties must be loaded from controller
        CallGeneralActivity view = callBar.getCallGeneralController();
        if (view != null && view.isCallLoaded()) {
            // open sidebar
            KeyboardUtil.hideKeyboardFragment(this);
            setupRightSidebar(type, data, this);
        }
    }
    //
    // call status
    //
    public boolean isCallActive() {
        return callBar.canExit();
    }

    /**
     * Editing needs the call bar to allow exit and module 1 not to be read-only; reloadSurveys and
     * the delete rebuild pass this flag into each row.
     */
    public boolean canEditSurveys() {
        return isCallActive() && !AppPrefs.isModuleReadOnly(1);
    }

    //
    // sidebar related
    //
    @Override
    public void onPayloadRemoved(RightFragment panel, Payload payload) {
    }

    @Override
    public void onPayloadAdded(RightFragment panel, Payload payload) {
        // Payload type 1 is a pick from the enquiry panel, so a survey screen opens with source id
        // 0 and the picked booking id as the enquiry id. Any non-null payload marks the call
        // edited, whatever its type.
        if (payload != null) {
            if (payload.type == 1) {
                openSurvey(0, ((sk.alsato.tanzanit.model4.Booking) payload.value).bookingId);
            }
            callBar.markEditCall();
        }
    }
    //
    // dialog responses
    //
    public void confirmDelete(int id) {
        KeyboardUtil.hideKeyboardFragment(this);
        pendingDeleteId = id;
        // The dialog reports back through onItemClick with 1011 when confirmed, and the id to
        // delete waits in pendingDeleteId until then.
        Dialogs.showYesNoSimpleDialog(getContext(),0, R.string.CallSurvey_DeleteConfirm,
                1011, this);
    }

    /**
     * Must run after bindViews, since it configures the bound bars, button and recycler, and
     * creates items and adapter, which reloadSurveys and onItemClick use later.
     */
    public void setupList() {
        menuBar.setActivity(getAppCompatActivity());
        callBar.setup(this, R.id.btnSurvey);
        // setup recycler
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        lm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);
        // setup adapter
        items = new ListItemList();
        adapter = new ItemAdapter(items, getAppCompatActivity());
        recyclerView.setAdapter(adapter);
        // listeners
        addButton.setOnClickListener(this);
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem itemSrc, int position, int action, Object dataSet) {
                // Action 95001 opens the tapped entry with its surveyId and state, and 95002
                // starts the delete confirmation with the row's type value.
                switch (action) {
                    // item clicked
                    case 95001: {
                        SurveyEntry item = (SurveyEntry) itemSrc.item;
                        if (item != null) {
                            openSurvey(item.surveyId, item.state);
                        }
                    }
                    break;
                    // item delete
                    case 95002: {
                        confirmDelete(itemSrc.type);
                    }
                    break;
                }
            }
        });
    }

    public void bindViews(View v) {
        menuBar = v.findViewById(R.id.call_surveys_vMenuBar);
        callBar = v.findViewById(R.id.call_surveys_vCallBar);
        addButton = v.findViewById(R.id.call_surveys_btnAdd);
        recyclerView = v.findViewById(R.id.call_surveys_tvData);
        addButton.setOnClickListener(this);
    }

    /**
     * surveys refers to the call's own items list, so removing from it in onItemClick changes the
     * call data itself. Rows are rebuilt from scratch with the current edit permission.
     */
    public void reloadSurveys() {
        if (enquiry != null) {
            surveys = enquiry.items;
            items.clear();
            boolean editable = canEditSurveys();
            for (SurveyEntry item : surveys) {
                items.add(new ListItem(item, 5018, item.surveyId, editable));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hands both ids to the survey screen and shows it under tag SURVEY; onPayloadAdded uses
     * source id 0 for a fresh pick.
     */
    public void openSurvey(int srcId, int enquiryId) {
        Bundle params = new Bundle();
        params.putInt("PRM_ENQUIRY_ID", enquiryId);
        params.putInt("PRM_SURVEY_ID", srcId);

        // create fragment
        CallSurveyFragment fragment = new CallSurveyFragment();
        fragment.setArguments(params);
        // show fragment
        FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "SURVEY");
    }
    //
    // create fragment
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_surveys, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are bound and the list set up here, before onResume fills it.
        super.onActivityCreated(savedInstanceState);
        // bind views
        bindViews(this.getView());
        // setup views
        setupList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //
    // attach/detach
    //
    @Override
    public void onResume() {
        super.onResume();

        // The call is fetched only while none is held, so each resume retries until the controller
        // provides one, and later resumes keep the existing rows.
        if (!initialized) {
            initialized = true;
        }
        if (enquiry == null) {
            CallGeneralActivity general = callBar.getCallGeneralController();
            if (general != null) {
                enquiry = general.call;
            }
            reloadSurveys();
        }
    }

    //
    // UI actions
    //
    @Override
    public boolean onItemClick(int itemId, Object tag) {
        switch (itemId) {
            case R.id.call_surveys_btnAdd:
                showEnquiryPanel();
                break;
            case 1011:
                // Runs only with a pending delete. The entry is found by call id and pending id;
                // if found, it is removed from the call's list and its row is located by id with
                // 5017. If no row matches, all rows are rebuilt.
                if (pendingDeleteId != 0) {
                    int index = surveys.findIndex(enquiry.id, pendingDeleteId);
                    if (index >= 0) {
                        surveys.remove(index);
                        int pos = items.indexOfItem(pendingDeleteId, 5017);
                        if (pos >= 0) {
                            items.remove(pos);
                        } else {
                            // missing items refresh all
                            items.clear();
                            boolean editable = canEditSurveys();
                            for (SurveyEntry item : surveys) {
                                items.add(new ListItem(item, 5018, item.surveyId, editable));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The pending id is cleared and the call marked edited whether or not an entry
                    // was found.
                    pendingDeleteId = 0;
                    // mark run data changed
                    callBar.markEditCall();
                }
                break;
            // 50013 rebuilds all rows from the call.
            case 50013:
                reloadSurveys();
                break;
        }
        return true;
    }
}
