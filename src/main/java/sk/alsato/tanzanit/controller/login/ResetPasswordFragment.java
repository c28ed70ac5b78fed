/*
 * Clears the local user's password when the typed activation code matches the contract number
 * stored by the app login. doReset requires a code and looks up the contract for
 * AppPrefs.appUserId. On a match it sets the password of the user identified by the contract's
 * term to an empty string, which LoginFragment then accepts together with an empty password entry.
 * Success shows a callback dialog whose confirmation arrives in onItemClick as 1002 and closes the
 * page with RESULT_OK; a mismatch shows ResetPassword_Error1.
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

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

public class ResetPasswordFragment extends BaseFragment
{
    private ViewFieldBox1 activateCodeField;
    private Button resetButton;
    private ViewMenuBar menuBar;

    /**
     * Setup views in fragment, find views in view layout
     * Bind views to class instance
     */
    private void bindViews(View item)
    {
        activateCodeField = item.findViewById(R.id.txActivateCode);
        resetButton = item.findViewById(R.id.btnReset);
        menuBar = item.findViewById(R.id.reset_password_vMenuBar);
    }

    /**
     * Return title of screen
     */
    @Override
    public String getTitle()
    {
        return AppPrefs.getStringRes(R.string.ResetPassword_Title);
    }

    /**
     * Set up listeners of views
     */
    public void setupListeners()
    {
        // The single field ends input with Done; Done, Next, Previous or Enter runs doReset.
        activateCodeField.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        activateCodeField.editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event))
                {
                    doReset();
                    return true;
                }
                return false;
            }
        });

        // The menu bar is given the hosting AppCompat activity.
        menuBar.setActivity(getAppCompatActivity());

        resetButton.setOnClickListener(this);
    }

    /**
     * reset password of user
     */
    public void doReset()
    {
        // hide keyboard
        KeyboardUtil.hideKeyboardFragment(this);

        // validate fields
        boolean ok = true;
        // The emptiness check uses the untrimmed text, so spaces-only input passes here and is
        // then compared as an empty string against the contract number.
        if (TextUtil.isEmpty(activateCodeField.getText()))
        {
            ViewStyler.applyColors(activateCodeField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            ok = false;
        }

        if (ok)
        {
            // hide keyboard
            KeyboardUtil.hideKeyboardFragment(this);

            // check activation code
            UserAppDao dao = new UserAppDao();
            Contract user = dao.findByUserAppId(AppPrefs.appUserId);
            // With no contract for this app user id, the error dialog is shown. Otherwise the
            // stored number is compared as is with the trimmed input, and it must match exactly.
            if (user != null && user.number.equals(activateCodeField.getText().trim()))
            {
                // change password
                UserDao daoUser = new UserDao();
                // The contract's term is passed as the user id, and the password becomes an empty
                // string.
                int count = daoUser.updatePassword(user.term, "");
                // Only exactly one updated row shows the success dialog; any other count leaves
                // the page open with no message.
                if (count == 1)
                {
                    // 1002 comes back to onItemClick when the dialog is confirmed
                    Dialogs.showCallbackDialog(getContext(), 0, R.string.ResetPassword_ResetSuccessful, 1002, this);
                }
            }
            else
            {
                Dialogs.showInfoDialog(getContext(), 0, R.string.ResetPassword_Error1);
            }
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
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onItemClick(int id, Object data)
    {
        // Defaults to handled; the keyboard is hidden before every click is dispatched.
        boolean result = true;

        // hide keyboard
        KeyboardUtil.hideKeyboardFragment(this);

        switch (id)
        {
            case R.id.btnReset:
                doReset();
                break;
            // 1002 is the callback id given to the success dialog in doReset, so this branch runs
            // after the user confirms the reset.
            case 1002:
                // close page with success result
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            default:
                // default action
                result = false;
                break;
        }

        return result;
    }

}
