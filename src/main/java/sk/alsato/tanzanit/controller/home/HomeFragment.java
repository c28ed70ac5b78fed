package sk.alsato.tanzanit.controller.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.person.RegisterFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

/**
 * Root screen of MainActivity: the menu bar with the sections the user's modules allow, the
 * logged-in user, and the right sidebar's pharmacy picker (kind 1, whose tab states and filters
 * RightFragment keeps); a pick opens that register in the Registers section.
 */
public class HomeFragment extends BaseFragment implements RightFragmentListener {

    private ViewMenuBar menuBar;
    private TextView userLabel;

    @Override
    public String getTitle() {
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
        Booking selection = new Booking();
        selection.kind = 1;
        selection.titleRes = R.string.Right_TitlePharmacies;
        FilterTemplate template = new FilterTemplate();
        template.key = 6;
        selection.owner = template;
        setupRightSidebar(1, selection, this);
    }

    /**
     * Left for another screen, its sidebar closes with it, its picker panel first, so no pick
     * reaches a gone screen. It closes at once: an animated close would end after the screen that
     * replaces this one (a new home after the login) has opened the sidebar again, and hide that.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isRemoving()) {
            RightFragment sidebar = (RightFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
            sidebar.hidePanel(false);
            sidebar.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onPayloadAdded(RightFragment parent, Payload payload) {
        if (payload != null && payload.type == 1) {
            Bundle args = new Bundle();
            args.putInt("PRM_REGISTER_ID", ((Registration) payload.value).stage);
            RegisterFragment fragment = new RegisterFragment();
            fragment.setArguments(args);
            FragmentNavigator.showFragment(getAppCompatActivity(), fragment, null);
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment parent, Payload payload) {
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
            userLabel.setText(getString(R.string.Home_User, String.format("%s %s", user.firstName, user.lastName).trim()));
        } else {
            userLabel.setText(R.string.Left_UserNotLogin);
        }
    }
}
