/*
 * Collects a name for a new calendar route in a dialog and passes it to the owning
 * CalendarFragment. onActivityCreated binds the views, then setupBox wires the box's two buttons
 * and registers this fragment as the box's click listener, so taps arrive in onItemClick. Save
 * runs saveRoute, which checks the trimmed name and, if it is not blank, hands a new CalendarRoute
 * to callback and closes the dialog; cancel only hides the keyboard and closes it. callback has to
 * be set before save is pressed.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

public class NewRouteFragment extends BaseFragment {

    /**
     * Receives the finished route in saveRoute; it is read only once the name has passed the
     * check.
     */
    public CalendarFragment callback;

    private Button cancelButton;
    private Button saveButton;

    private LinearLayout routeContainer;
    private ViewBox1 routeBox;
    private ViewFieldBox1 nameField;

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    /**
     * Empty hook, run once from the first onStart.
     */
    public void onFirstShow() { }

    public void setupBox() {

        cancelButton = routeBox.leftButton;
        saveButton = routeBox.rightButton;

        // Sizes the dialog to 60% of the screen's smaller side, cast down to int: for example 1080
        // gives 648.
        ViewGroup.LayoutParams dayLayout = routeContainer.getLayoutParams();
        dayLayout.width = (int) (AppPrefs.smallerScreenSide * 0.6);

        routeBox.setButtonType(cancelButton, 12);
        routeBox.setButtonType(saveButton, 8);

        // Button taps inside the box come back to onItemClick under the box's view id.
        routeBox.setOnClickListener(this);
    }

    public void bindViews(View v) {
        routeContainer = (LinearLayout) v.findViewById(R.id.cal_route_new_vRoute);
        routeBox = (ViewBox1) v.findViewById(R.id.cal_route_new_boxRoute);
        nameField = (ViewFieldBox1) v.findViewById(R.id.cal_route_new_txName);
    }

    public void saveRoute() {

        KeyboardUtil.hideKeyboardFragment(this);
        // Stays true only while every check passes; a blank name turns it false and the method
        // returns before anything is saved.
        boolean focused = true;

        // Whitespace counts as empty: "   " trims to "" and marks the field with the error
        // background.
        if( TextUtil.isEmpty( nameField.getText().trim() ) ) {
            ViewStyler.applyColors(nameField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focused = false;
        }

        if( !focused ) return;

        CalendarRoute route = new CalendarRoute();
        // The trimmed text is stored, so " Route A " is saved as "Route A".
        route.name = nameField.getText().trim();
        callback.saveRoute( route );

        // The dialog closes only after the callback has taken the route.
        FragmentNavigator.hideDialog( getAppCompatActivity() );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up before setupBox, which reads routeBox and routeContainer.
        bindViews(getView());
        setupBox();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate( R.layout.fragment_cal_route_new, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if( !initialized ) {
            initialized = true;
            onFirstShow();
        }
    }

    @Override
    public boolean onItemClick( int viewId, Object data ) {
        switch( viewId ) {
            case R.id.cal_route_new_boxRoute:
                // The tapped view's tag holds an Integer that is matched against the button ids to
                // tell save from cancel.
                int position = (Integer) ((View) data).getTag();
                if( position == saveButton.getId() ) {
                    saveRoute();
                } else if( position == cancelButton.getId() ) {
                    KeyboardUtil.hideKeyboardFragment( this );
                    FragmentNavigator.hideDialog( getAppCompatActivity() );
                }
                // A tap on the box is reported as handled even when the tag matches neither
                // button.
                return true;
        }
        return false;
    }
}
