/*
 * Lists the shared questionnaire answers of either a register or a person, grouped under profile
 * captions, and offers a way into the profile editor. onCreate reads the controller type, register
 * id, person id and title from the arguments. onActivityCreated then looks up the views, and
 * setupList creates the adapter over adapterItems, enables the edit button and sets up the action
 * bars. Each onResume rebuilds the list through reloadItems and buildItems, which query one DAO,
 * flatten its rows into captions, answers and answer texts, and refill adapterItems in place. An
 * edit click reaches onItemClick, which opens the editor as a new page activity or, inside a call,
 * as a fragment.
 */
package sk.alsato.tanzanit.controller.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.answer.PersonAnswerDao;
import sk.alsato.tanzanit.answer.RegisterAnswerDao;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.f.base.BaseList;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.f.questionnaires.AnswerOption;
import sk.alsato.tanzanit.f.questionnaires.AnswerText;
import sk.alsato.tanzanit.f.questionnaires.NamedRecord;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswer;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerText;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswer;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerText;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

public class ProfileFragment extends BaseFragment implements RightFragmentListener {
    private Button editButton;
    private RecyclerView recyclerView;
    /**
     * The list object the adapter holds; buildItems clears and refills this same instance rather
     * than replacing it.
     */
    private ListItemList adapterItems;
    private ItemAdapter adapter;
    private ViewMenuBar menuBar;
    private ViewCallBar callBar;
    private View separatorView;

    private String title;
    /**
     * 1 by default and 3 inside a call; it decides which action bars show and how the editor
     * opens.
     */
    private int controllerType;
    /**
     * A non-zero value selects the register query in buildItems and takes precedence over
     * personId.
     */
    private int registerId;
    private int personId;

    @Override
    public String getTitle() {
        return title;
    }

    public void setupList() {
        menuBar.setActivity(this.getAppCompatActivity());
        // The fragment itself is the click listener for the edit button.
        editButton.setOnClickListener(this);

        adapterItems = new ListItemList();
        adapter = new ItemAdapter(adapterItems, getActivity());
        adapter.controller = this;

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Must run after bindViews, because it uses editButton and both bars.
        refreshEditState();
    }

    /**
     * Needs the fragment's view, so it runs from onActivityCreated after onCreateView has inflated
     * the layout.
     */
    public void bindViews(View view) {
        menuBar = view.findViewById(R.id.profile_vMenuBar);
        callBar = view.findViewById(R.id.profile_vCallBar);
        separatorView = view.findViewById(R.id.profile_viewSeparator);
        editButton = view.findViewById(R.id.profile_btnEdit);
        recyclerView = view.findViewById(R.id.profile_tvData);
    }

    /**
     * Rows are grouped in the order the DAO returns them. A caption is added whenever profileId
     * differs from the previous row, so profile ids 7, 7, 9, 7 give three captions. With both ids 0
     * the list is simply cleared.
     */
    public void buildItems() {
        BaseList items = new BaseList();

        // If both ids are set, only the register answers are shown.
        if (registerId != 0) {
            RegisterAnswerDao dao = new RegisterAnswerDao();
            dao.rowCount = 1;
            AnswerText filter = new AnswerText();
            filter.registerId = registerId;
            filter.sharedOnly = true;

            // The grouping below depends entirely on the order in which the DAO returns these
            // rows.
            ArrayList<RegisterAnswer> data = dao.findByFilter(filter);

            // 0 stands for "no previous row", so a first row whose profileId is 0 gets no caption.
            int _groupId = 0;
            int _id = 0;
            boolean notFirstInGroup;

            for (RegisterAnswer item : data) {
                notFirstInGroup = true;

                if (item.profileId != _groupId) {
                    NamedRecord group = new NamedRecord();

                    group.serverId = item.profileId;
                    group.name = item.profileName;
                    // Only the first caption in the list gets enabled false; every later caption
                    // sees a non-empty list.
                    group.enabled = items.size() > 0;
                    items.add(group);

                    _groupId = item.profileId;
                    // The answer right after a new caption is marked as first in its group.
                    notFirstInGroup = false;
                }

                // Consecutive rows with the same answer id add the answer once but still
                // contribute their texts, so ids 4, 4, 5 add two answers. A repeated id with
                // another id between them is added again.
                if (item.registerAnswerId != _id) {

                    item.notFirstInGroup = notFirstInGroup;

                    items.add(item);
                    _id = item.registerAnswerId;
                }

                if (item.answerTexts != null && item.answerTexts.size() > 0) {
                    for (RegisterAnswerText child : item.answerTexts) {
                        // a text with an id is listed only once
                        boolean exists = false;
                        // Texts with an id of 0 or below are never compared and are always added.
                        // Each check scans the whole list built so far, so the cost grows with the
                        // square of the list size.
                        if (child.answerTextId > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                BaseRecord itData = (BaseRecord) items.get(i);
                                if (itData instanceof RegisterAnswerText) {
                                    RegisterAnswerText rt = (RegisterAnswerText) itData;
                                    if (rt.answerTextId == child.answerTextId) {
                                        exists = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!exists) {
                            // The text takes the user name of the answer row it arrived with.
                            child.userName = item.userName;
                            items.add(child);
                        }
                    }
                }
            }

            // A text is flagged last only when it is the final item; a list ending in an answer or
            // caption sets no flag.
            if (items.size() > 0) {
                BaseRecord lst = (BaseRecord) items.get(items.size() - 1);
                if (lst instanceof RegisterAnswerText) {
                    RegisterAnswerText rt = (RegisterAnswerText) lst;
                    rt.last = true;
                }
            }

        } else if (personId != 0) {
            // Same flow as the register branch, with its own DAO, filter type and query method.
            PersonAnswerDao dao2 = new PersonAnswerDao();
            dao2.rowCount = 1;
            AnswerOption filter = new AnswerOption();
            filter.personId = personId;
            filter.sharedOnly = true;

            ArrayList<PersonAnswer> data = dao2.findByQuery(filter);

            int _groupId2 = 0;
            int _id2 = 0;
            boolean notFirstInGroup;

            for (PersonAnswer item : data) {
                notFirstInGroup = true;

                if (item.profileId != _groupId2) {
                    NamedRecord group = new NamedRecord();

                    group.serverId = item.profileId;
                    group.name = item.profileName;
                    group.enabled = items.size() > 0;
                    items.add(group);

                    _groupId2 = item.profileId;
                    notFirstInGroup = false;
                }

                // Same answer-id rule as above, applied to answerId.
                if (item.answerId != _id2) {

                    item.notFirstInGroup = notFirstInGroup;

                    items.add(item);
                    _id2 = item.answerId;
                }

                if (item.answerTexts != null && item.answerTexts.size() > 0) {
                    for (PersonAnswerText child : item.answerTexts) {
                        // a text with an id is listed only once
                        boolean exists = false;
                        if (child.answerTextId > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                BaseRecord itData = (BaseRecord) items.get(i);
                                if (itData instanceof PersonAnswerText) {
                                    PersonAnswerText rt = (PersonAnswerText) itData;
                                    if (rt.answerTextId == child.answerTextId) {
                                        exists = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!exists) {
                            // Person texts take the person name of their row, where register texts
                            // take the user name.
                            child.userName = item.personName;
                            items.add(child);
                        }
                    }
                }
            }

            if (items.size() > 0) {
                BaseRecord lst = (BaseRecord) items.get(items.size() - 1);
                if (lst instanceof PersonAnswerText) {
                    PersonAnswerText rt = (PersonAnswerText) lst;
                    rt.last = true;
                }
            }
        }

        // view types: 5048 group caption, 5049 answer, 5050 answer text
        adapterItems.clear();
        // Records of any other type are dropped. Because adapterItems is the adapter's own list,
        // refilling it and notifying is enough to redraw.
        for (int i = 0; i < items.size(); i++) {
            BaseRecord rec = (BaseRecord) items.get(i);
            if (rec instanceof NamedRecord) {
                adapterItems.add(new ListItem(rec, 5048));
                continue;
            }
            if (rec instanceof RegisterAnswer) {
                adapterItems.add(new ListItem(rec, 5049));
                continue;
            }
            if (rec instanceof PersonAnswer) {
                adapterItems.add(new ListItem(rec, 5049));
                continue;
            }
            if (rec instanceof RegisterAnswerText) {
                adapterItems.add(new ListItem(rec, 5050));
                continue;
            }
            if (rec instanceof PersonAnswerText) {
                adapterItems.add(new ListItem(rec, 5050));
            }
        }
        // Requires the adapter from setupList, which onActivityCreated creates before the first
        // onResume.
        adapter.notifyDataSetChanged();
    }

    /**
     * Both refresh and reloadItems rebuild the whole list from the DAO.
     */
    public void reloadItems() {
        buildItems();
    }

    public void refresh() {
        reloadItems();
    }

    public void updateActionBars() {
        CallGeneralActivity a = null;

        // controller type 3: profile shown inside a call
        if (controllerType == 3) {
            AppCompatActivity ac = getAppCompatActivity();
            // The call bar shows only when controller type 3 meets a CallGeneralActivity host;
            // type 3 in any other activity hides it, as other types do.
            if (ac instanceof CallGeneralActivity) {
                a = (CallGeneralActivity) ac;
            }
        }

        if (a != null) {
            // bind and prepare run before the separator settings, and update runs last.
            callBar.bind(this, 0);
            callBar.prepare();
            separatorView.setVisibility(View.VISIBLE);
            menuBar.hideSeparator(false);
            menuBar.setViewSeparator(true);
            callBar.update();
        } else {
            callBar.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        bindViews(view);
        setupList();
    }

    @Override
    public void onPayloadAdded(RightFragment sender, Payload data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            controllerType = args.getInt("PRM_CONTROLLER_TYPE", 0);
            registerId = args.getInt("PRM_REGISTER_ID", 0);
            personId = args.getInt("PRM_PERSON_ID", 0);

            title = args.getString("PRM_TITLE");
        }

        // A missing or zero controller type becomes 1.
        if (controllerType == 0) controllerType = 1;
    }

    @Override
    public void onPayloadRemoved(RightFragment sender, Payload data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    public void updateBars() {
        updateActionBars();
    }

    public boolean canEdit() {
        // Always true, so the edit button is always enabled.
        return true;
    }

    public void refreshEditState() {
        boolean canEdit = canEdit();

        editButton.setEnabled(canEdit);

        updateBars();
    }

    public void openProfileEditor() {
        // Outside a call, the editor opens as a PageActivity page with key 30014, which is also
        // the request code, and it receives the title as well.
        if (controllerType != 3) {
            Intent intent = new Intent(this.getAppCompatActivity(), PageActivity.class);
            intent.putExtra("PAGE_KEY", 30014);
            intent.putExtra("PRM_CONTROLLER_TYPE", controllerType);
            intent.putExtra("PRM_REGISTER_ID", registerId);
            intent.putExtra("PRM_PERSON_ID", personId);
            intent.putExtra("PRM_TITLE", title);
            this.getAppCompatActivity().startActivityForResult(intent, 30014);
        } else {
            // Inside a call, the editor is shown as a ProfileEditFragment in the current activity.
            // Its arguments carry no title, and parentCallback points back to this fragment.
            Bundle bundle = new Bundle();
            bundle.putInt("PAGE_KEY", 30014);
            bundle.putInt("PRM_CONTROLLER_TYPE", controllerType);
            bundle.putInt("PRM_REGISTER_ID", registerId);
            bundle.putInt("PRM_PERSON_ID", personId);
            ProfileEditFragment fragment = new ProfileEditFragment();
            fragment.setArguments(bundle);
            fragment.parentCallback = this;

            FragmentNavigator.showFragment(this.getAppCompatActivity(), fragment, "PROFILE_EDIT");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
        }

        // The list is rebuilt on every resume, so data changed while the fragment was paused
        // appears on return.
        reloadItems();
    }

    @Override
    public boolean onItemClick(int resId, Object data) {
        boolean result = false;
        // Only the edit button is handled; any other resId returns false.
        if (resId == R.id.profile_btnEdit) {
            openProfileEditor();
            result = true;
        }
        return result;
    }
}
