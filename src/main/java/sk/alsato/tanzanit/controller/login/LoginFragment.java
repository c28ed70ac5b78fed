/*
 * Logs in offline by checking the entered credentials against users stored locally by the app
 * login. doLogin requires a username and then calls checkUser. checkUser looks up a user by email,
 * limited to the current app user id, and compares passwords. On a match it applies the user's
 * settings, refreshes the sidebar and finishes with RESULT_OK; otherwise it shows a "user does not
 * exist" dialog. The reset button opens page 20002.
 */
package sk.alsato.tanzanit.controller.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sidebar.SidebarController;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.Contact;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

public class LoginFragment extends BaseFragment
{
    private ViewFieldBox1 usernameField;
    private ViewFieldBox1 passwordField;
    private Button resetPasswordButton;
    private Button loginButton;

    /**
     * Setup views in fragment, find views in view layout
     * Bind views to class instance
     */
    private void bindViews(View item)
    {
        usernameField = item.findViewById(R.id.txUsername);
        passwordField = item.findViewById(R.id.txPassword);
        loginButton = item.findViewById(R.id.btnLogin);
        resetPasswordButton = item.findViewById(R.id.btnResetPassword);
    }

    /**
     * Return title of screen
     */
    @Override
    public String getTitle()
    {
        return AppPrefs.getStringRes(R.string.Login_Title);
    }

    /**
     * Set up listeners of views
     */
    public void setupListeners()
    {
        usernameField.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordField.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done, Next, Previous or Enter in the password field runs the same login as the button.
        passwordField.editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event))
                {
                    doLogin();
                    return true;
                }
                return false;
            }
        });
        // Both buttons are handled by the fragment and separated by view id in onItemClick.
        loginButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
        passwordField.setSecureTextEntry(true);
    }

    /**
     * call when login button was clicked
     */
    public void doLogin()
    {
        // hide keyboard
        KeyboardUtil.hideKeyboardFragment(this);

        // clear error states
        passwordField.resetState();
        usernameField.resetState();

        // validate fields
        boolean ok = true;

        // Only the username is required; an empty password is allowed because a stored user
        // without a password matches an empty entry.
        if (TextUtil.isEmpty(usernameField.getText().trim()))
        {
            ViewStyler.applyColors(usernameField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            ok = false;
        }


        if (ok)
        {
            // perform login
            checkUser();
        }
    }

    /**
     * check user if exists in local database
     */
    public void checkUser()
    {
        UserDao dao = new UserDao();

        Contact params = new Contact();
        params.email = usernameField.getText().trim();
        // The subtitle carries an SQL condition that limits the match to users linked to the
        // current app user id. For appUserId 5 it reads "... WHERE UserAppId = 5)".
        params.subtitle = String.format("a.UserId IN (SELECT UserId FROM usr_UserApp WHERE UserAppId = %d)", AppPrefs.appUserId);
        Address user = dao.findFirst(params);

        // check password of user
        boolean result;
        if (user != null)
        {
            // A stored password that is null or empty matches only a blank entry. Otherwise both
            // sides are trimmed and compared exactly, so a stored " abc " matches a typed "abc",
            // and a null stored password never matches a non-blank entry.
            if (TextUtil.isEmpty(user.password) && TextUtil.isEmpty(passwordField.getText().trim()))
            {
                result = true;
                user.applySettings();
            }
            else
            {
                if (user.password != null && user.password.trim().equals(passwordField.getText().trim()))
                {
                    result = true;
                    user.applySettings();
                }
                else
                {
                    result = false;
                }
            }
        }
        else
        {
            result = false;
        }

        // close page on success, else show error dialog
        if (result)
        {
            // The sidebar is refreshed only when its controller exists, so the new user's name and
            // menu appear before the page closes.
            if (SidebarController.instance != null)
            {
                SidebarController.instance.refreshUserName();
                SidebarController.instance.reloadMenu();
            }

            // close page with success result
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        else
        {
            // The same message is shown for an unknown user and for a wrong password.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.Login_UserNotExist);
            builder.setNeutralButton(R.string.btn_ok, null);
            builder.show();
        }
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
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onItemClick(int id, Object data)
    {
        // Defaults to handled, and the keyboard is hidden for every click before dispatch.
        boolean result = true;

        // hide keyboard
        KeyboardUtil.hideKeyboardFragment(this);

        switch (id)
        {
            case R.id.btnLogin:
                doLogin();
                break;
            case R.id.btnResetPassword:
                PageActivity.start(getActivity(), 20002);
                break;
            default:
                // default action
                result = false;
        }

        return result;
    }

}
