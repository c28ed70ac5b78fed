package sk.alsato.tanzanit;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;

/**
 * Screen stack of an activity. Screens live in R.id.content_frame; dialogs and popups are laid over
 * the whole activity (android.R.id.content) and sit on the back stack under the name DIALOG_TAG,
 * so back or hideDialog closes them.
 */
public class FragmentNavigator {

    private static final String DIALOG_TAG = "DIALOG";

    /**
     * With a null tag the fragment becomes the root screen and the back stack is cleared; with a
     * tag it is laid over the current screen, which is hidden and stays resumed, and pushed onto the
     * back stack under that tag. The fragment is shown at once.
     */
    public static void showFragment(FragmentActivity act, Fragment fragment, String tag) {
        FragmentManager fm = act.getSupportFragmentManager();
        if (tag == null) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment current = fm.findFragmentById(R.id.content_frame);
            if (current != null) {
                ft.hide(current);
            }
            ft.add(R.id.content_frame, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
        fm.executePendingTransactions();
    }

    /**
     * popup is true for ActionsFragment popups (shown without the open animation) and false for
     * form dialogs. The dialog is created at once, so the caller may use it right after.
     */
    public static void showDialog(FragmentActivity act, Fragment fragment, boolean popup) {
        FragmentManager fm = act.getSupportFragmentManager();
        fm.beginTransaction()
                .setTransition(popup ? FragmentTransaction.TRANSIT_NONE : FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(android.R.id.content, fragment, DIALOG_TAG)
                .addToBackStack(DIALOG_TAG)
                .commit();
        fm.executePendingTransactions();
    }

    public static void showPopup(FragmentActivity act, ActionsFragment fragment, boolean popup) {
        showDialog(act, fragment, popup);
    }

    /**
     * Closes the topmost dialog and anything pushed above it. Does nothing when no dialog is shown.
     */
    public static void hideDialog(FragmentActivity act) {
        if (isDialogShown(act)) {
            pop(act.getSupportFragmentManager(), DIALOG_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static boolean isDialogShown(FragmentActivity act) {
        Fragment dialog = act.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        return dialog != null && dialog.isAdded() && !dialog.isRemoving();
    }

    /**
     * Pops the top entry at once, so callers may pop in a loop until the count is 0.
     */
    public static void popBackStack(FragmentActivity act) {
        pop(act.getSupportFragmentManager(), null, 0);
    }

    /**
     * Pops at once; called from a fragment callback while the manager runs a transaction (a popup
     * removing itself in onResume), the pop runs right after that transaction instead.
     */
    private static void pop(FragmentManager fm, String name, int flags) {
        try {
            fm.popBackStackImmediate(name, flags);
        } catch (IllegalStateException e) {
            fm.popBackStack(name, flags);
        }
    }

    /**
     * Pops at once to the root screen, so the caller can push the next section right after.
     */
    public static void popAllBackStack(FragmentActivity act) {
        act.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops at once everything above the entry pushed with tag; that entry stays on top.
     */
    public static void popBackStackTo(FragmentActivity act, String tag) {
        act.getSupportFragmentManager().popBackStackImmediate(tag, 0);
    }

    public static int getBackStackCount(FragmentActivity act) {
        return act.getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Null when no fragment has the tag.
     */
    public static Fragment findFragment(FragmentActivity act, String tag) {
        return act.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The screen in content_frame, or null when it is not a BaseFragment.
     */
    public static BaseFragment getTopController(FragmentActivity act) {
        Fragment top = act.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return top instanceof BaseFragment ? (BaseFragment) top : null;
    }

    public static BaseFragment getCurrentFragment(FragmentActivity act) {
        return getTopController(act);
    }

    public static void hideSidebar(FragmentActivity act) {
        Fragment sidebar = act.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        if (sidebar instanceof RightFragment) {
            ((RightFragment) sidebar).closeSidebarAnimated();
        }
    }

    /**
     * Leaves the current page: pops it when it was pushed, otherwise finishes its activity.
     */
    public static void closePage(FragmentActivity act) {
        if (getBackStackCount(act) > 0) {
            popBackStack(act);
        } else {
            act.finish();
        }
    }
}
