/*
 * Base fragment that supplies the title, access to the host activity, locale setup, right-sidebar
 * helpers and debounced click handling. Any view that uses a subclass as its click listener goes
 * through onClick, which drops quick repeats on the same view and then calls onItemClick, the hook
 * subclasses override. AppPrefs.language is applied before the fragment's own creation, and again
 * to the sidebar fragment before it is shown.
 */
package sk.alsato.tanzanit.controller;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Id and time of the last accepted click; both start at 0, so the very first click always
     * passes the time check.
     */
    private int lastClickedId;
    private long lastClickTime;
    protected boolean initialized = false;
    protected BackListener backListener;

    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    /**
     * Closes the right sidebar with an animation if the right_sidebar container holds a
     * RightFragment, and does nothing otherwise.
     */
    protected void refreshRightSidebar() {
        Fragment sidebar = getActivity().getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        if (sidebar != null && sidebar instanceof RightFragment) {
            ((RightFragment)sidebar).closeSidebarAnimated();
        }
    }

    public AppCompatActivity getCompatActivity() {
        return ((AppCompatActivity) getActivity());
    }

    public AppCompatActivity getAppCompatActivity() {
        return getCompatActivity();
    }

    public AppCompatActivity getHostActivity() {
        return getCompatActivity();
    }

    public AppCompatActivity getActivityContext() {
        return getCompatActivity();
    }

    /**
     * Shows getTitle() as the activity title.
     */
    public void setMainTitle() {
        getActivity().setTitle(getTitle());
    }

    public boolean prepareMenu(Menu menu) {
        return true;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Hides the keyboard, then, only if right_sidebar holds a RightFragment, applies the locale,
     * installs the listener and shows it with the given filter and booking.
     */
    protected void setupRightSidebar(int filter, Booking node, RightFragmentListener listener) {
        KeyboardUtil.hideKeyboardFragment(this);
        Fragment sidebar = getActivity().getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        if (sidebar != null && sidebar instanceof RightFragment) {
            RightFragment rightFragment = (RightFragment) sidebar;
            LocaleUtil.setLocaleFragment(rightFragment, AppPrefs.language);
            rightFragment.setListener(listener);
            rightFragment.showWithFilter(filter, node);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied to the context before the Fragment's own onCreate runs.
        LocaleUtil.setLocale(getContext(), AppPrefs.language);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        long clickTime = System.currentTimeMillis();
        // ignore repeated clicks on the same view within 500 ms
        if (lastClickedId != viewId || clickTime - lastClickTime >= 500) {
            lastClickTime = clickTime;
            lastClickedId = viewId;
        } else
            return;

        onItemClick(viewId, view);
    }

    public boolean isBackAllowed() {
        return true;
    }

    /**
     * The default handles no click; subclasses return true when they handled the id.
     */
    public boolean onItemClick(final int id, final Object sender) {
        return false;
    }

    public interface BackListener {
        void onBack();
    }

}
