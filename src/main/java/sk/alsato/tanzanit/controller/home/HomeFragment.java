package sk.alsato.tanzanit.controller.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

/**
 * Root screen of MainActivity: the menu bar with the sections the user's modules allow, and the
 * logged-in user.
 */
public class HomeFragment extends BaseFragment {

    private ViewMenuBar menuBar;
    private TextView userLabel;

    @Override
    public String getTitle2() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        bindViews(getView());
    }

    public void bindViews(View view) {
        menuBar = view.findViewById(R.id.home_vMenuBar);
        userLabel = view.findViewById(R.id.home_lbUser);
    }

    /**
     * Refreshed on every resume, as a login or logout elsewhere changes the user and the modules.
     */
    @Override
    public void onResume() {
        super.onResume();
        menuBar.setActivity(getCompatActivity());
        Address user = AppPrefs.userId > 0 ? new UserDao().findByUserId(AppPrefs.userId) : null;
        if (user != null) {
            userLabel.setText(getString(R.string.Home_User, String.format("%s %s", user.street, user.secondaryText).trim()));
        } else {
            userLabel.setText(R.string.Left_UserNotLogin);
        }
    }
}
