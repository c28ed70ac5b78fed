/*
 * Signs the device into an app account on a server and replaces the local account data with the
 * contract it returns. The user picks a language and a locality in a right sidebar, and the
 * choices return through onPayloadAdded. validateAndLogin checks the form, then performLogin
 * builds the LoginService once, shows a progress dialog and remembers the request id. The result
 * listener handles only that request: it closes the progress dialog and, on success, rewrites the
 * local user-app, user and client-register tables. It then stores the app user id, refreshes the
 * sidebar and finishes with RESULT_OK. Otherwise it shows one error dialog.
 */
package sk.alsato.tanzanit.controller.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import d.a.a.b.CallResult;
import d.a.a.b.ResultListener;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.dao2.ClientRegisterDao;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.controller.sidebar.SidebarController;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.f.base.Item;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.sync.LoginService;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

import java.util.UUID;

public class LoginAppFragment extends BaseFragment implements RightFragmentListener
{
    private ViewFieldBox1 usernameField;
    private ViewFieldBox1 passwordField;
    private ViewButtonBox1 languageButton;
    private ViewButtonBox1 localityButton;
    private Button loginButton;

    /**
     * Holds the four fixed localities built by initLocalityList and handed to the sidebar by
     * openLocalityDialog.
     */
    private ClassifierList localityList;

    /**
     * Setup views in fragment, find views in view layout
     * Bind views to class instance
     */
    private void bindViews(View item)
    {
        usernameField = item.findViewById(R.id.txUsername);
        passwordField = item.findViewById(R.id.txPassword);
        languageButton = item.findViewById(R.id.btnLanguage);
        localityButton = item.findViewById(R.id.btnLocality);
        loginButton = item.findViewById(R.id.btnLogin);
    }

    /**
     * Shared between performLogin and the result listener: loginTask is created once and reused,
     * requestId holds the latest login request, and progressDialog is open while a request is
     * pending.
     */
    LoginService loginTask;
    UUID requestId;
    Dialog progressDialog;

    private void startLogin()
    {
        // The null guard means repeated logins reuse one service and one listener instead of
        // registering new ones.
        if (loginTask == null)
        {
            loginTask = new LoginService();
            loginTask.setResultListener(new ResultListener()
            {
                @Override
                public void onResult(String action, UUID id, CallResult result)
                {
                    // Results for any other request id are ignored entirely, including the
                    // progress dialog and any error message.
                    if (id == requestId)
                    {
                        if (progressDialog != null)
                        {
                            progressDialog.cancel();
                            progressDialog = null;
                        }

                        boolean ok = false;
                        boolean serverError = false;
                        // The success path needs all three conditions: the "loginApp" action,
                        // non-null data and code 0. Any other combination goes to the server-error
                        // branch below.
                        if (action.equalsIgnoreCase("loginApp") && result.data != null && result.code == 0)
                        {
                            Contract instance = (Contract) result.data;
                            // A contract missing its address or tariff leaves ok false and
                            // serverError false, so the generic LoginApp_Error2 dialog appears
                            // below.
                            if (instance != null && instance.address != null && instance.tariff != null)
                            {
                                // Old user-app rows are deleted before the contract is inserted,
                                // so the table ends up holding only this contract; an insert count
                                // above 0 counts as success.
                                UserAppDao dao = new UserAppDao();

                                // delete old data
                                dao.deleteAll();

                                // insert user app
                                int count = dao.insert(instance);
                                if (count > 0)
                                {
                                    ok = true;
                                }
                                else
                                {
                                    ok = false;
                                }

                                // insert user
                                if (ok)
                                {
                                    // Users are cleared and the contract address is inserted as
                                    // the only user. Its password is then set to the contract
                                    // number, the same value ResetPasswordFragment later accepts
                                    // as the activation code.
                                    UserDao daoUser = new UserDao();

                                    // delete old users
                                    daoUser.deleteAll();

                                    // insert user
                                    count = daoUser.insert(instance.address);
                                    if (count > 0)
                                    {
                                        // update user password by user id
                                        count = daoUser.updatePassword(instance.address.userId, instance.number);

                                        // insert client register
                                        ClientRegisterDao daoC = new ClientRegisterDao();

                                        // delete old data
                                        daoC.deleteAll();

                                        // insert tariff
                                        int count2 = daoC.insertValues(instance.tariff);
                                        // From here ok depends only on whether at least one tariff
                                        // value was inserted into the client register.
                                        if (count2 > 0)
                                        {
                                            ok = true;
                                        }
                                        else
                                        {
                                            ok = false;
                                        }
                                    }
                                    else
                                    {
                                        ok = false;
                                    }
                                }

                                // Only after every insert succeeds is the contract sequence stored
                                // as the app user id. LoginFragment's user query and
                                // ResetPasswordFragment's contract lookup both use that id.
                                if (ok)
                                {
                                    // set appUserId
                                    AppPrefs.setAppUserId(instance.sequence);
                                    instance.address.applySettings();

                                    // The sidebar controller may not exist yet, so its name and
                                    // menu are refreshed only when an instance is present.
                                    if (SidebarController.instance != null)
                                    {
                                        SidebarController.instance.refreshUserName();
                                        SidebarController.instance.reloadMenu();
                                    }
                                }
                            }
                        }
                        else
                        {
                            // the error is reported here, no further dialog
                            serverError = true;

                            // Marking serverError here keeps the generic local-failure dialog
                            // below from also appearing.
                            AlertDialog.Builder builder;

                            // Result code -5002 gets its own message, LoginApp_Error1; every other
                            // failure shows ReadDataResult_Error2.
                            if (result.code == -5002)
                            {
                                builder = new AlertDialog.Builder(getContext());
                                builder.setMessage(R.string.LoginApp_Error1);
                            }
                            else
                            {
                                builder = new AlertDialog.Builder(getContext());
                                builder.setMessage(R.string.ReadDataResult_Error2);
                            }
                            builder.setNeutralButton(R.string.btn_ok, null);
                            builder.show();
                        }

                        // Success closes the page with RESULT_OK. A local failure, such as a zero
                        // insert count or a contract without address or tariff, shows
                        // LoginApp_Error2 instead.
                        if (ok)
                        {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                        else if (!serverError)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.LoginApp_Error2);
                            builder.setNeutralButton(R.string.btn_ok, null);
                            builder.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Return title of screen
     */
    @Override
    public String getTitle()
    {
        return AppPrefs.getStringRes(R.string.LoginApp_Title);
    }

    /**
     * Builds four entries with ids 1, 2, 101 and 102, each named as the app name plus a suffix.
     * For an app named "X", id 102 becomes "X-CZ DEMO". The chosen id becomes the locality
     * argument of the login call.
     */
    private void initLocalityList()
    {
        localityList = new ClassifierList();
        Classifier item = new Classifier();
        item.id = 1;
        item.name = String.format("%s-SK", getString(R.string.app_name));
        localityList.add(item);

        item = new Classifier();
        item.id = 2;
        item.name = String.format("%s-CZ", getString(R.string.app_name));
        localityList.add(item);

        item = new Classifier();
        item.id = 101;
        item.name = String.format("%s-SK DEMO", getString(R.string.app_name));
        localityList.add(item);

        item = new Classifier();
        item.id = 102;
        item.name = String.format("%s-CZ DEMO", getString(R.string.app_name));
        localityList.add(item);
    }

    /**
     * open Language dialog
     */
    public void openLanguageDialog()
    {
        // The language sidebar is driven by classifier type 37; both sidebars are opened with the
        // same code, 17, and this fragment as listener.
        Booking data = new Booking();
        data.kind = 1;
        data.titleRes = R.string.Right_TitleLanguages;
        // language list
        data.classifierType = 37;
        setupRightSidebar(17, data, this);
    }

    /**
     * open Locality dialog
     */
    public void openLocalityDialog()
    {
        // Unlike the language sidebar, this one gets its items directly from localityList, with an
        // owner Item marked selected.
        Booking data = new Booking();
        data.kind = 2;
        data.titleRes = R.string.Right_TitleLocalities;
        data.detail = localityList;
        data.owner = new Item();
        data.owner.selected = true;
        setupRightSidebar(17, data, this);
    }

    /**
     * set selected Language
     */
    public void applyLanguage(Classifier data)
    {
        // A null argument means "show the current language": the first type-37 classifier whose
        // title2 equals AppPrefs.language is used. If none matches, the button is left unchanged.
        if (data == null)
        {
            // language list
            ZipCodeDao dao = new ZipCodeDao(37);
            dao.find(null);

            ClassifierExtra params = new ClassifierExtra();
            params.title2 = AppPrefs.language;
            Classifier result = dao.findFirst(params);

            data = result;
        }

        // set language button
        if (data != null)
        {
            // The button tag keeps the classifier id and the text shows its name.
            languageButton.setTag(data.id);
            languageButton.setText(data.name);

            // set application language
            if (!data.code.equalsIgnoreCase(AppPrefs.language))
            {
                // The language is saved only when the code differs, compared ignoring case, so
                // re-selecting the current language writes nothing.
                AppPrefs.setLanguage(data.code);
            }
        }
    }

    /**
     * set selected Locality
     */
    public void applyLocality(Classifier data)
    {
        // set locality button
        if (data != null)
        {
            // The tag set here is what validateAndLogin requires to be non-null and what
            // performLogin casts to Integer.
            localityButton.setTag(data.id);
            localityButton.setText(data.name);
        }
    }

    /**
     * Set up listeners of views
     */
    public void setupListeners()
    {
        usernameField.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordField.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // All three buttons are routed to onItemClick. The locality list is filled right after, so
        // the locality sidebar always has entries.
        loginButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        localityButton.setOnClickListener(this);

        // fill locality list
        initLocalityList();
    }

    /**
     * validate fields and login
     */
    public void validateAndLogin()
    {
        // hide keyboard
        KeyboardUtil.hideKeyboardFragment(this);

        // clear error states
        localityButton.resetState();
        passwordField.resetState();
        usernameField.resetState();

        // validate fields
        boolean ok = true;
        // Every check runs even after one fails, so all invalid inputs are marked at once;
        // username and password count as empty when blank after trimming.
        if (localityButton.getTag() == null)
        {
            ViewStyler.applyColors(localityButton.contentView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            ok = false;
        }
        if (TextUtil.isEmpty(passwordField.getText().trim()))
        {
            ViewStyler.applyColors(passwordField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            ok = false;
        }

        if (TextUtil.isEmpty(usernameField.getText().trim()))
        {
            ViewStyler.applyColors(usernameField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            ok = false;
        }


        // performLogin calls startLogin first so loginTask exists, shows the progress dialog, then
        // stores the id returned by login for the listener to match. The username and password are
        // sent untrimmed.
        if (ok)
        {
            // perform login
            performLogin();
        }

    }

    /**
     * send login request
     */
    public void performLogin()
    {
        // prepare login task
        startLogin();

        // show progress dialog
        this.progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);

        // perform login
        this.requestId = loginTask.login(usernameField.getText(), passwordField.getText(), (Integer) localityButton.getTag());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // bind views to members
        bindViews(getView());

        // setup listeners
        setupListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate layout
        return inflater.inflate(R.layout.fragment_login_app, container, false);
    }

    @Override
    public void onResume()
    {
        // Re-reads the current language on every resume so the language button always shows what
        // is stored.
        super.onResume();

        // show current language
        applyLanguage(null);
    }


    @Override
    public boolean onItemClick(int id, Object data)
    {
        // Each recognised button marks the click handled; only unknown ids return false.
        boolean result = false;

        switch (id)
        {
            case R.id.btnLogin:
                // hide keyboard
                KeyboardUtil.hideKeyboardFragment(this);

                validateAndLogin();
                result = true;
                break;
            case R.id.btnLanguage:
                openLanguageDialog();

                // hide keyboard
                KeyboardUtil.hideKeyboardFragment(this);
                result = true;
                break;
            case R.id.btnLocality:
                openLocalityDialog();

                // hide keyboard
                KeyboardUtil.hideKeyboardFragment(this);
                result = true;
                break;
            default:
                // default action
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void onPayloadAdded(RightFragment target, Payload data)
    {
        if (data != null)
        {
            // Payload type 1 carries a language and type 2 a locality, both as Classifier values.
            if (data.type == 1)
            {
                applyLanguage((Classifier) data.value);

                // restart application
                try
                {
                    // After the language is applied, the package's launch intent is started with
                    // FLAG_ACTIVITY_CLEAR_TOP. Any exception, including a null intent, is
                    // swallowed, and the language stays applied.
                    Intent mStartActivity = getAppCompatActivity().getPackageManager().getLaunchIntentForPackage(getAppCompatActivity().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);
                }
                catch(Exception ex)
                {
                    // ignored
                }
            }
            else if (data.type == 2)
            {
                // A locality choice only updates the button; nothing is saved until login.
                applyLocality((Classifier) data.value);
            }
        }
    }

    /**
     * Removing a payload from the sidebar has no effect on this screen.
     */
    @Override
    public void onPayloadRemoved(RightFragment target, Payload data)
    {
    }
}
