/*
 * Shows and edits user, app and sync settings, saving them to AppPrefs. onCreateView inflates the
 * layout, onActivityCreated binds the views and registers this fragment as their click listener,
 * and each onResume resets labels, field values, sync toggles and the user name. Taps come back
 * into onItemClick keyed by view id. Two boxes share a label slot and a button slot whose role
 * depends on the login state. Saving validates two fields, stores them and opens a dialog. That
 * dialog's callback, code 2002, applies a language chosen in the right sidebar and, when the
 * language changed, reloads the screen.
 */
package sk.alsato.tanzanit.controller.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.controller.sidebar.SidebarController;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox2;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

public class SettingsFragment extends BaseFragment implements RightFragmentListener {

    private ViewMenuBar menuBar;
    // user
    private ViewBox1 userBox;                   private int loginButtonId;
    /**
     * The *ButtonId fields hold the view ids of the label and button of userBox and appBox,
     * recorded in updateAuthButtons. onItemClick compares a clicked view's tag against them.
     */
    private ViewFieldBox1 userNameField;        private int logoutButtonId;
    private Address userSession;                private int resetPasswordButtonId;
                                              private int changePasswordButtonId;
    // app
    private ViewBox1 appBox;                    private int saveButtonId;
    private ViewButtonBox1 languageButton;      private int appStateButtonId;
    /**
     * Holds the code of the language shown on languageButton, as set in setLanguage. It becomes
     * the stored language only when the save dialog is confirmed.
     */
    private ViewFieldBox1 viewCallField;        private String languageCode;
    private ViewFieldBox1 nextCallField;
    private ViewFieldBox1 salePlanField;
    private ViewFieldBox1 watchDogField;
    private ViewFieldBox1 salePeriodField;
    // sync
    private ViewButtonBox2 syncResetButton;
    private ViewButtonBox2 syncCheckButton;

    @Override
    public String getTitle() { return AppPrefs.getStringRes(R.string.Settings_Title); }

    private void bindViews(View parentView){

        menuBar = (ViewMenuBar)parentView.findViewById(R.id.vMenuBar);
        // user
        userBox = (ViewBox1)parentView.findViewById(R.id.boxUser);
        userNameField = (ViewFieldBox1)parentView.findViewById(R.id.txUserName);
        // app
        appBox = (ViewBox1)parentView.findViewById(R.id.boxApp);
        languageButton = (ViewButtonBox1)parentView.findViewById(R.id.btnLanguage);
        viewCallField = (ViewFieldBox1)parentView.findViewById(R.id.txViewCall);
        nextCallField = (ViewFieldBox1)parentView.findViewById(R.id.txNextCall);
        salePlanField = (ViewFieldBox1)parentView.findViewById(R.id.txSalePlanPeriod);
        watchDogField = (ViewFieldBox1)parentView.findViewById(R.id.txWatchDog);
        salePeriodField = (ViewFieldBox1)parentView.findViewById(R.id.txSalePeriod);
        // sync
        ViewBox1 boxSync = (ViewBox1)parentView.findViewById(R.id.boxSync);
        syncResetButton = (ViewButtonBox2)parentView.findViewById(R.id.btnSyncReset);
        syncCheckButton = (ViewButtonBox2)parentView.findViewById(R.id.btnSyncCheckLater);
    }

    /**
     * Category 37 matches the codelist that setLanguage searches. The choice returns through
     * onPayloadAdded.
     */
    public void openLanguageDialog() {
        Booking booking = new Booking();
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitleLanguages;
        booking.classifierType = 37;
        setupRightSidebar(17, booking, this);
    }

    public void toggleSyncCheck() {
        // Flips the stored flag and then reads it back, so the button always shows what AppPrefs
        // holds rather than a separate copy.
        AppPrefs.setSyncCheckLater(!AppPrefs.isSyncCheckLater());
        syncCheckButton.setSelect(AppPrefs.isSyncCheckLater());
    }

    public void toggleSyncReset() {
        // Same read-back pattern as toggleSyncCheck, applied to the reset flag.
        AppPrefs.setSyncReset(!AppPrefs.isSyncReset());
        syncResetButton.setSelect(AppPrefs.isSyncReset());
    }

    public void refreshStats() {
        // Passing null makes setLanguage look up the stored language again. This also discards a
        // sidebar choice that was not yet saved, because onResume reaches this method through
        // updateAuthButtons.
        setLanguage(null);
        // The viewCall, salePlan and watchDog fields show values computed by SettingsHelper and
        // are disabled. Only nextCall and salePeriod stay editable and are written by
        // saveSettings.
        viewCallField.setText(String.format("%s", SettingsHelper.getMinValue()));
        nextCallField.setText(String.format("%s", AppPrefs.getNextCall()));
        ArrayList<Integer> range = SettingsHelper.getRange();
        salePlanField.setText(String.format("%s / %s", range.get(0), range.get(1)));
        watchDogField.setText(String.valueOf(SettingsHelper.getMaxValue()));
        salePeriodField.setText(String.format("%s", AppPrefs.getSalePeriod()));
    }

    public void updateAuthButtons() {
        // The label and button change roles with the login state: logout and change password when
        // logged in, login and reset password otherwise. Only the pair for the current state is
        // updated, and onItemClick tests userId first, so it compares against the pair set here.
        if(AppPrefs.userId > 0) {
            logoutButtonId = userBox.label.getId();
            userBox.setLabelText(userBox.label, R.string.Logout);
            changePasswordButtonId = userBox.button.getId();
            userBox.setLabelText(userBox.button, R.string.ChangePassword);
        } else {
            loginButtonId = userBox.label.getId();
            userBox.setLabelText(userBox.label, R.string.Login);
            resetPasswordButtonId = userBox.button.getId();
            userBox.setLabelText(userBox.button, R.string.ResetPassword);
        }
        // Read-only display; its text comes from updateUserName, which loadUser calls after this
        // method.
        userNameField.setEnable(false);
        saveButtonId = appBox.label.getId();
        appBox.setLabelText(appBox.label, R.string.Save);
        appStateButtonId = appBox.button.getId();
        appBox.setLabelText(appBox.button, R.string.Settings_AppState);
        viewCallField.setEnable(false);
        salePlanField.setEnable(false);
        watchDogField.setEnable(false);
        // Field texts and sync toggles are refreshed after all the labels are set.
        refreshStats();
        updateSyncButtons();
    }

    public void setLanguage(Classifier lang) {
        // A null argument means: find the first entry of codelist 37 whose title2 equals the
        // stored language, using a ClassifierExtra as the query example. If nothing matches, lang
        // stays null and the button keeps its previous tag, text and languageCode.
        if(lang == null) {
            // look up the current language in codelist 37
            ZipCodeDao zipCodeDao = new ZipCodeDao(37);
            ClassifierExtra example = new ClassifierExtra();
            example.title2 = AppPrefs.language;
            lang = zipCodeDao.findFirst(example);
        }
        if(lang != null) {
            // The tag holds the classifier id. languageCode is the value that onItemClick later
            // compares with AppPrefs.language.
            languageButton.setTag(lang.id);
            languageButton.setText(lang.name);
            languageCode = lang.code;
        }
    }

    public void updateSyncButtons() {
        syncResetButton.setSelect(AppPrefs.isSyncReset());
        syncCheckButton.setSelect(AppPrefs.isSyncCheckLater());
    }

    public void updateUserName() {
        if(AppPrefs.userId > 0) {
            // When a user is logged in but no record was found, the field keeps whatever text it
            // had.
            if(userSession != null) userNameField.setText(TextUtil.joinWithSpace(userSession.firstName, null, userSession.lastName));
        } else {
            userNameField.setText(R.string.Settings_UserNotLogin);
        }
    }

    public void setupListeners() {
        // Number-class input is set on all five fields, including the three disabled in
        // updateAuthButtons.
        viewCallField.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        nextCallField.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        salePlanField.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        watchDogField.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        salePeriodField.editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The fragment is the click listener for these boxes and buttons. onItemClick handles
        // their ids, R.id.boxUser, R.id.boxApp, R.id.btnLanguage and the two sync buttons, and
        // returns false for anything else.
        userBox.setOnClickListener(this);
        appBox.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        syncResetButton.setOnClickListener(this);
        syncCheckButton.setOnClickListener(this);

        menuBar.setActivity(getActivityContext());
    }

    /**
     * This fills the name field, which updateAuthButtons leaves untouched, so it runs after
     * updateAuthButtons in onResume.
     */
    public void loadUser() {
        // This runs even when userId is 0; updateUserName ignores userSession in that case.
        userSession = new UserDao().findByUserId(AppPrefs.userId);
        updateUserName();
    }

    public void saveSettings() {
        // Both fields are checked before deciding, so each invalid one is marked with the error
        // color in the same pass.
        boolean valid = true;

        // The sale period must be 1 to 13 inclusive: 0 and 14 fail, 1 and 13 pass. The empty test
        // comes first and short-circuits, so parseInt never runs on blank text.
        if(TextUtil.isEmpty(salePeriodField.getText().trim()) || Integer.parseInt(salePeriodField.getText()) < 1 || Integer.parseInt(salePeriodField.getText()) > 13) {
            ViewStyler.applyColors(salePeriodField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            valid = false;
        }

        // The next-call value is only required to be non-empty; no range is checked.
        if(TextUtil.isEmpty(nextCallField.getText().trim())) {
            ViewStyler.applyColors(nextCallField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            valid = false;
        }

        if(valid) {
            // Values are written only when both checks passed. The language is not stored here but
            // in the 2002 callback of the dialog that follows.
            KeyboardUtil.hideKeyboardFragment(this);
            // set app settings
            AppPrefs.setNextCall(Integer.valueOf(nextCallField.getText()));
            AppPrefs.setSalePeriod(Integer.valueOf(salePeriodField.getText()));
            // show result
            Dialogs.showCallbackDialog(getContext(), 0, R.string.Settings_SaveAppSuccessful, 2002, this);
        } else {
            // On failure nothing is stored; only the info dialog is shown.
            Dialogs.showInfoDialog(getContext(), 0, R.string.Settings_ValidationFailed);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Views must be bound first, because setupListeners dereferences every bound field.
        bindViews(getView());
        setupListeners();
    }

    @Override public void onPayloadRemoved(RightFragment rightFragment, Payload payload) { }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override public void onPayloadAdded(RightFragment rightFragment, Payload payload) {
        if(payload != null) {
            // Only type 1 payloads are handled, and they carry the Classifier picked in the
            // language sidebar. setLanguage updates the button and languageCode but not AppPrefs.
            if(payload.type == 1) setLanguage((Classifier)payload.value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every resume, so after returning from the login or logout page the labels and
        // name match the current userId.
        updateAuthButtons();
        loadUser();
    }

    @Override
    public boolean  onItemClick(int dialogCode, Object result) {
        // Returns true for every handled code and false from the default branch.
        switch(dialogCode) {
            // callback of the "saved" dialog: apply a changed language
            case 2002: {
                // Reached after the success dialog of saveSettings. Only a changed language
                // triggers work: it is stored, the side menu and right sidebar are refreshed, and
                // a new SettingsFragment is shown so its texts are built again.
                if(!languageCode.equalsIgnoreCase(AppPrefs.language)) {
                    AppPrefs.setLanguage(languageCode);
                    SidebarController.instance.reloadMenu();
                    ((RightFragment)(getActivity().getSupportFragmentManager().findFragmentById(R.id.right_sidebar))).onConfigChanged(getResources().getConfiguration());
                    FragmentNavigator.showFragment(getActivityContext(), new SettingsFragment(), null);
                }
                break;
            }
            case R.id.boxApp: {
                // The tag of the clicked view is cast to int and compared with the ids recorded in
                // updateAuthButtons.
                int id = (int) ((View) result).getTag();
                if(id == saveButtonId) {
                    saveSettings();
                } else if(id == appStateButtonId) {
                    Intent appStateIntent = new Intent(getActivityContext(), PageActivity.class);
                    // Page key 30018 is also passed as the request code.
                    appStateIntent.putExtra("PAGE_KEY", 30018);
                    getActivityContext().startActivityForResult(appStateIntent, 30018);
                }
                break;
            }
            case R.id.boxUser: {
                int id = (int)((View)result).getTag();
                // userId selects which id pair applies, matching the pair set in
                // updateAuthButtons.
                if(AppPrefs.userId > 0) {
                    if(id == logoutButtonId) {
                        // Session data is reset before the side menu and user name are refreshed,
                        // so both show the logged-out state.
                        Address.resetDefaults();
                        SidebarController.instance.reloadMenu();
                        SidebarController.instance.refreshUserName();
                        Intent loginIntent = new Intent(getActivityContext(), PageActivity.class);
                        loginIntent.putExtra("PAGE_KEY", 10001);
                        // Started through the activity, so the result reaches the activity. The
                        // logged-out branch calls the fragment's own startActivityForResult, which
                        // delivers the result to this fragment.
                        getActivityContext().startActivityForResult(loginIntent, 10001);
                    } else if(id == changePasswordButtonId) {
                        PageActivity.start(getActivity(), 20003);
                    }
                } else {
                    if(id == loginButtonId) {
                        Intent loginIntent = new Intent(getActivity(), PageActivity.class);
                        loginIntent.putExtra("PAGE_KEY", 10001);
                        startActivityForResult(loginIntent, 10001);
                    } else if(id == resetPasswordButtonId) {
                        PageActivity.start(getActivity(), 20002);
                    }
                }
                break;
            }
            case R.id.btnLanguage: {
                openLanguageDialog();
                break;
            }
            case R.id.btnSyncCheckLater: {
                toggleSyncCheck();
                break;
            }
            case R.id.btnSyncReset: {
                toggleSyncReset();
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

}
