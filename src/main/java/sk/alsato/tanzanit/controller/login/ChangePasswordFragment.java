/*
 * Lets the signed-in user replace their locally stored password by typing the new one twice.
 * onCreateView inflates the layout, and onActivityCreated binds the views before wiring their
 * listeners. The Change button, or Done/Enter in the second field, runs submitChange. It compares
 * the two entries and writes the password for AppPrefs.userId through UserDao. When exactly one
 * row is updated, it shows a callback dialog whose confirmation comes back to onItemClick as id
 * 1002, and that closes the activity with RESULT_OK.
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
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

public class ChangePasswordFragment extends BaseFragment
{
    /**
     * Both fields hold the new password; submitChange only proceeds when their texts are equal.
     */
    private ViewFieldBox1 firstPasswordField;
    private ViewFieldBox1 secondPasswordField;
    private Button changeButton;
    private Button resetButton;
    private ViewMenuBar menuBar;

    /**
     * Setup views in fragment, find views in view layout
     * Bind views to class instance
     */
    private void bindViews(View item)
    {
        firstPasswordField = item.findViewById(R.id.txPassword1);
        secondPasswordField = item.findViewById(R.id.txPassword2);
        changeButton = item.findViewById(R.id.btnChange);
        resetButton = item.findViewById(R.id.btnReset);
        menuBar = item.findViewById(R.id.change_password_vMenuBar);
    }

    /**
     * Return title of screen
     */
    @Override
    public String getTitle()
    {
        return AppPrefs.getStringRes(R.string.ChangePassword_Title);
    }

    /**
     * Open reset password page
     */
    public void openResetPage()
    {
        // Starts PageActivity with page code 20002, the same code LoginFragment uses for its
        // reset-password button.
        PageActivity.start(getActivity(), 20002);
    }

    /**
     * change current password of user
     */
    public void submitChange()
    {
        // hide keyboard
        KeyboardUtil.hideKeyboardFragment(this);

        // clear error states
        firstPasswordField.resetState();
        secondPasswordField.resetState();

        // validate fields
        boolean ok = true;
        // Equality is the only validation, so two empty entries are equal and pass straight
        // through to updatePassword.
        if (!firstPasswordField.getText().equals(secondPasswordField.getText()))
        {
            // A mismatch paints both fields with the error background; the resetState calls above
            // clear it on the next attempt.
            ViewStyler.applyColors(firstPasswordField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            ViewStyler.applyColors(secondPasswordField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            ok = false;
        }

        if (ok)
        {
            // hide keyboard
            KeyboardUtil.hideKeyboardFragment(this);

            // change password
            UserDao dao = new UserDao();
            // The returned count is the number of rows changed; only exactly 1 counts as success,
            // and 0 or more than 1 leaves the page open with no message.
            int count = dao.updatePassword(AppPrefs.userId, firstPasswordField.getText());
            if (count == 1)
            {
                // 1002 comes back to onItemClick when the dialog is confirmed
                Dialogs.showCallbackDialog(getContext(), 0, R.string.ChangePassword_ChangeSuccessful, 1002, this);
            }
        }
    }

    /**
     * Set up listeners of views
     */
    public void setupListeners()
    {
        firstPasswordField.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        secondPasswordField.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done, Next, Previous or Enter in the second field submits the form the same way the
        // Change button does.
        secondPasswordField.editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event))
                {
                    submitChange();
                    return true;
                }
                return false;
            }
        });

        // The menu bar is given the hosting AppCompat activity before the screen is used.
        menuBar.setActivity(getAppCompatActivity());

        // The fragment itself handles both buttons; onItemClick tells them apart by their view
        // ids.
        changeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // Both fields get the same title label width of 120.
        firstPasswordField.setLbTitleConstraintWidth(120);
        secondPasswordField.setLbTitleConstraintWidth(120);

        // Masks the typed characters in both password fields.
        firstPasswordField.setSecureTextEntry(true);
        secondPasswordField.setSecureTextEntry(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Views exist only after onCreateView, so binding happens here, and it must precede
        // setupListeners, which dereferences every bound field.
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
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onItemClick(int id, Object data)
    {
        // Defaults to handled; only ids not matched below return false.
        boolean result = true;

        // hide keyboard
        KeyboardUtil.hideKeyboardFragment(this);

        switch (id)
        {
            case R.id.btnChange:
                submitChange();
                break;
            case R.id.btnReset:
                openResetPage();
                break;
            // 1002 is the callback id passed to the success dialog in submitChange, so this branch
            // runs after the user confirms the change.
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
