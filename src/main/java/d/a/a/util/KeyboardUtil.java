/*
 * Hides the soft keyboard for a view, activity or fragment, and recognises editor actions that
 * should end text entry. Each hide call asks the InputMethodManager to hide input for a window
 * token, preferring the token of the window's content view.
 */
package d.a.a.util;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class KeyboardUtil {

    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = null;
            // Falls back to the view's own token when the root has no content view.
            if (v.getRootView() != null) view = v.getRootView().findViewById(android.R.id.content);
            imm.hideSoftInputFromWindow((view != null) ? view.getWindowToken() : v.getWindowToken(), 0);
        }
    }

    public static boolean isImeDoneNextPreviousOrEnter(int actionId, KeyEvent event) {
        // Any key event with the Enter key code counts regardless of its action, so both key down
        // and key up match.
        return actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS
                //check if the enter key was pressed
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    public static void hideKeyboardActivity(AppCompatActivity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
        } catch (Exception e) {
            // Failures are logged instead of thrown, for example when the activity has no content
            // view.
            Log.e("KeyboardHelper.hide", e.toString(), e);
        }
    }

    public static void hideKeyboardFragment(Fragment fragment) {
        // getActivity returns null for a fragment that is not attached. The resulting exception is
        // caught and logged in hideKeyboardFragmentActivity.
        hideKeyboardFragmentActivity(fragment.getActivity());
    }

    public static void hideKeyboardFragmentActivity(FragmentActivity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("KeyboardHelper.hide", e.toString(), e);
        }
    }
}
