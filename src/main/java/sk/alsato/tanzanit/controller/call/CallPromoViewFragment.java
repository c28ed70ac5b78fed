/*
 * Displays one promo entry of the current call and lets the user change its feedback, its send
 * date and its list of next steps. onCreate and onActivityCreated set viewId, find and wire the
 * views and hide the content. onResume then takes the call from the CallGeneralActivity reached
 * through the call bar and loads the matching CallPerson. Edits go through right-sidebar pickers
 * opened with a Booking whose kind comes back as the payload type in onPayloadAdded, which writes
 * into promo and updates the boxes. Deleting asks for confirmation, then releases the current page
 * of the PROMOVIEW fragment and pops back to MULTIMEDIAS.
 */
package sk.alsato.tanzanit.controller.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Date;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.f.base.BaseList;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.classifier.ClassifierPriorityComparator;
import sk.alsato.tanzanit.model5.ReadingRecord;
import sk.alsato.tanzanit.model5.ZoneRecord;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewListBox1;

/**
 * Shows and edits one promo record of the current call, chosen by viewId. Picker results come back
 * through onPayloadAdded, and edits are flagged on the call bar with markEditCall.
 */
public class CallPromoViewFragment extends BaseFragment implements RightFragmentListener {
    /**
     * Key of the promo within the call, from the "PRM_VIEW_ID" argument or the saved state. It is
     * also stamped as serverId on new next steps and passed to findIndex when one is removed.
     */
    private int viewId;
    private ReadingRecord promo;
    /**
     * Null means the promo still has to be loaded into the current views; onResume fills it and
     * calls loadPromo only while it is null.
     */
    private Call callManager;
    private ViewMenuBar menuBar;
    private ViewCallBar callBar;
    private Button deleteButton;
    private ScrollView contentView;
    private ViewFieldBox1 nameBox;
    private ViewButtonBox1 feedbackBox;
    private ViewButtonBox1 sendDateBox;
    private ViewListBox1 nextStepsBox;
    /**
     * Not found in the layout: resetNextSteps takes it from the next-step box, and onItemClick
     * compares its id with the tag of the clicked view.
     */
    private Button addButton;

    /**
     * Must run before bindListeners, which dereferences every field assigned here.
     */
    public void findViews(View root) {
        menuBar = root.findViewById(R.id.call_promo_view_vMenuBar);
        callBar = root.findViewById(R.id.call_promo_view_vCallBar);
        deleteButton = root.findViewById(R.id.call_promo_view_btnDelete);
        contentView = root.findViewById(R.id.call_promo_view_vContent);
        ViewBox1 promoBox = root.findViewById(R.id.call_promo_view_boxPromo);
        nameBox = root.findViewById(R.id.call_promo_view_txName);
        feedbackBox = root.findViewById(R.id.call_promo_view_btnFeedback);
        sendDateBox = root.findViewById(R.id.call_promo_view_btnSendDate);
        nextStepsBox = root.findViewById(R.id.call_promo_view_boxNextSteps);
    }

    /**
     * Ends with resetNextSteps, which hides the content until showPromo makes it visible again.
     */
    public void bindListeners() {
        menuBar.setActivity(getCompatActivity());
        callBar.setup(this, R.id.btnMultimedia);

        deleteButton.setOnClickListener(this);
        nextStepsBox.setOnClickListener(this);
        feedbackBox.setOnClickListener(this);
        sendDateBox.setOnClickListener(this);

        resetNextSteps();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without the argument the key stays 0.
            viewId = args.getInt("PRM_VIEW_ID", 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // A saved state overrides the argument value with what onSaveInstanceState stored.
        if (state != null) {
            viewId = state.getInt("PRM_VIEW_ID", 0);
        }
        findViews(getView());
        bindListeners();
        // The new views start empty, so the promo is loaded again on the next resume.
        callManager = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_promo_view, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
        }
        // If the controller or its call is missing, nothing is loaded and the content stays
        // hidden; the attempt repeats on the next resume because callManager is still null.
        if (callManager == null) {
            CallGeneralActivity controller = callBar.getCallGeneralController();
            if (controller != null) {
                callManager = controller.call;
            }
            if (callManager != null) {
                loadPromo();
            }
        }
    }
    
    /**
     * Requires callManager to be non-null. The CallPerson is looked up by call id and viewId; when
     * none matches, promo keeps its old value and nothing is shown.
     */
    public void loadPromo() {
        CallPerson person = callManager.tasks.findByKey(callManager.id, viewId);
        if (person != null) {
            promo = person.person;
            showPromo();
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload pld) {}

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload pld) {
        // The payload type matches the Booking kind set by the picker: 1 from openFeedback, 2 from
        // openSendDate, 3 from the next-step picker in onItemClick.
        if (pld != null) {
            switch (pld.type) {
                case 1:
                    Classifier classifier = (Classifier) pld.value;
                    // feedbackId keeps the chosen classifier id and feedbackName keeps its display name.
                    // openFeedback preselects by feedbackId.
                    promo.feedbackId = classifier.id;
                    promo.feedbackName = classifier.name;
                    feedbackBox.setText(promo.feedbackName);
                    break;
                case 2:
                    Date sendDate = (Date) pld.value;
                    promo.sendDate = sendDate;
                    // The box shows the date with the pattern "d.MM.yyyy", so the day has no
                    // leading zero and the month always has two digits.
                    sendDateBox.setText(TextUtil.formatDate(sendDate, "d.MM.yyyy", ""));
                    break;
                case 3: // next step codes added
                    // A multi-selection arrives as a list whose items carry their classifier in
                    // codeItem, while a single choice arrives as the classifier itself; both paths
                    // end in addFeedback.
                    if (pld.value instanceof BaseList) {
                        for (ListItem item: (ListItemList) pld.value) {
                            addFeedback(item.codeItem);
                        }
                    } else {
                        addFeedback((Classifier) pld.value);
                    }
                    break;
            }
            // Every non-null payload marks the call as edited, even one whose type matched no
            // branch.
            callBar.markEditCall();
        }
    }

    /**
     * Turns a picked next-step classifier into a ZoneRecord. status holds the classifier id, which
     * later serves as the row key and as the delete tag. serverId ties the record to this promo.
     */
    public void addFeedback(Classifier device) {
        ZoneRecord newDevice = new ZoneRecord();
        newDevice.serverId = viewId;
        newDevice.status = device.id;
        newDevice.name = device.name;
        promo.nextSteps.add(newDevice);
        addNextStepView(newDevice);
    }

    /**
     * The row is keyed by device.status, the same value the cell puts on its delete button's tag,
     * so removeNextStep can find the row from that tag.
     */
    public void addNextStepView(ZoneRecord device) {
        PromoNextStepCell view = new PromoNextStepCell(getContext());
        view.setOnClickListener(this);
        view.bind(device, this);
        nextStepsBox.addRow(view, device.status);
    }

    @Override
    public boolean onItemClick(int code, Object pld) {
        switch (code) {
            case 1011: // delete confirmed
                Fragment fragment = FragmentNavigator.findFragment(getCompatActivity(), "PROMOVIEW");
                // The call is marked edited and the stack popped only when the page host exists
                // and releaseCurrentPage succeeds; otherwise the user gets an info dialog and
                // stays here.
                if (fragment != null && ((PromoViewPagesFragment) fragment).releaseCurrentPage()) {
                    callBar.markEditCall();
                    // close current stack and go directly to the multimedia list
                    FragmentNavigator.popBackStackTo(getCompatActivity(), "MULTIMEDIAS");
                } else {
                    Dialogs.showInfoDialog(getContext(), 0, R.string.CallMultimedia_DeleteFailed);
                }
                break;
            case R.id.call_promo_view_btnDelete:
                showDeleteConfirm();
                break;
            case R.id.call_promo_view_boxNextSteps:
                // Only a click whose view tag equals the add button's id opens the picker; other
                // tags fall through without action.
                int viewId = (Integer) ((View) pld).getTag();
                if (viewId == addButton.getId()) {
                    // The current next steps are passed as preselected classifiers, each carrying
                    // only the status as its id.
                    ClassifierList selectedNextSteps = new ClassifierList();
                    for (ZoneRecord device: promo.nextSteps) {
                        Classifier classifier = new Classifier();
                        classifier.id = device.status;
                        selectedNextSteps.add(classifier);
                    }
                    Booking booking = new Booking();
                    booking.titleRes = R.string.Right_TitleNextSteps;
                    booking.selectable = true;
                    // Type 3 routes the picker result to the next-step branch of onPayloadAdded.
                    booking.kind = 3;
                    booking.classifierType = 207;
                    booking.category = selectedNextSteps;
                    ClassifierExtra extra = new ClassifierExtra();
                    extra.title = "SELECT a.* FROM ccl_PromoNextStep a";
                    // promo.promoId is inserted into the condition, which limits the choices to
                    // next steps linked to this promo.
                    extra.subtitle = String.format("a.CodeId IN (SELECT NextStepId FROM prm_NextStep WHERE PromoId = %s)", promo.promoId);
                    extra.status = 0;
                    booking.owner = extra;
                    // Opens the same sidebar code 17 that openFeedback uses, with this fragment as
                    // listener for the result.
                    setupRightSidebar(17, booking, this);
                }
                break;
            case R.id.call_promo_view_btnFeedback:
                openFeedback();
                break;
            case R.id.call_promo_view_btnSendDate:
                openSendDate();
                break;
            case R.id.call_promo_next_step_cell_btnDelete:
                // The tag is the next step's status, set in PromoNextStepCell.bind.
                removeNextStep((Integer) ((View) pld).getTag());
                break;
        }
        return true;
    }

    /**
     * Preselects a single classifier holding the current feedbackId and orders the choices with
     * ClassifierPriorityComparator; the choice comes back as payload type 1.
     */
    private void openFeedback() {
        ViewStyler.applyColors(feedbackBox.valueView, false, 0, R.color.TRANSPARENT_COLOR);
        ClassifierList selectedUsers = new ClassifierList();
        Classifier user = new Classifier();
        user.id = promo.feedbackId;
        selectedUsers.add(user);
        Booking booking = new Booking();
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitleFeedbacks;
        booking.classifierType = 206;
        booking.category = selectedUsers;
        ClassifierExtra extra = new ClassifierExtra();
        extra.sorter = new ClassifierPriorityComparator();
        booking.owner = extra;
        setupRightSidebar(17, booking, this);
    }

    private void openSendDate() {
        ViewStyler.applyColors(sendDateBox.valueView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking booking = new Booking();
        booking.kind = 2;
        booking.titleRes = R.string.Right_TitleDate2;
        // With no send date yet, the picker opens on the current date.
        booking.createdDate = promo.sendDate == null ? new Date() : promo.sendDate;
        setupRightSidebar(18, booking, this);
    }

    private void showDeleteConfirm() {
        // Confirming the dialog calls back onItemClick with code 1011, which performs the actual
        // delete.
        KeyboardUtil.hideKeyboardFragment(this);
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CallMultimedia_DeleteConfirm, 1011, this);
    }

    public void showPromo() {
        // Does nothing while promo is null, so the content stays hidden. Otherwise it rebuilds the
        // next-step rows and only then shows the content.
        if (promo != null) {
            nameBox.setText(promo.promoName);
            feedbackBox.setText(promo.feedbackName);
            sendDateBox.setText(TextUtil.formatDate(promo.sendDate, "d.MM.yyyy", ""));
            refreshNextSteps();
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once for each new set of views, from bindListeners. It makes the box's first button the
     * add button, sets the enabled state of the add and delete buttons, and hides the content
     * until a promo is shown.
     */
    public void resetNextSteps() {
        nextStepsBox.titleHeader.setHeader(R.string.Name, false, 0, 0, 0);
        addButton = nextStepsBox.firstButton;
        nextStepsBox.box.registerButton(addButton, 2);
        updateButtons();
        contentView.setVisibility(View.GONE);
    }

    /**
     * Clears the rows before re-adding them, so calling it repeatedly does not duplicate rows;
     * promo must be non-null.
     */
    public void refreshNextSteps() {
        if (nextStepsBox != null) {
            nextStepsBox.dataContainer.removeAllViews();
            for (ZoneRecord device: promo.nextSteps) {
                addNextStepView(device);
            }
        }
    }

    /**
     * The parameter is the next step's status taken from the delete button tag, not the field of
     * the same name, which findIndex receives through this.viewId. A negative index removes
     * nothing and leaves the call unmarked.
     */
    public void removeNextStep(int viewId) {
        KeyboardUtil.hideKeyboardFragment(this);
        int index = promo.nextSteps.findIndex(this.viewId, viewId);
        if (index >= 0) {
            promo.nextSteps.remove(index);
            nextStepsBox.removeRowByTag(viewId);
            callBar.markEditCall();
        }
    }

    /**
     * Existing next-step cells read isEditable only when bound, so this call changes only the add
     * and delete buttons.
     */
    public void updateButtons() {
        if (deleteButton != null) deleteButton.setEnabled(isEditable());
        if (addButton != null) addButton.setEnabled(isEditable());
    }

    public boolean isEditable() {
        // Editing needs both an exitable call bar and module 9 not being read-only.
        return isCallBarEnabled() && !AppPrefs.isModuleReadOnly(9);
    }

    public boolean isCallBarEnabled() {
       return callBar.canExit();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Restored in onActivityCreated so the same promo is found after recreation.
        bundle.putInt("PRM_VIEW_ID", viewId);
    }
}
