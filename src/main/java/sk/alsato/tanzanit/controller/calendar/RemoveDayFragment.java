/*
 * Lets the user pick a day and passes it to the owning CalendarFragment's moveDayEvents. Tapping
 * the date button calls pickDate, which opens the right sidebar with this fragment as listener;
 * the chosen date comes back through onPayloadAdded, is kept in selectedDate and shown on the
 * button. The box's right button runs submitRemove, which requires a chosen date, while the left
 * button just closes the dialog. callback must be set before a date is submitted.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Date;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;

public class RemoveDayFragment extends BaseFragment implements RightFragmentListener {

    /**
     * Date the picker opens on while nothing has been picked yet.
     */
    public Date defaultDate;
    /**
     * Null until a payload of type 1 arrives; submitRemove sends nothing while it is null.
     */
    private Date selectedDate;

    public CalendarFragment callback;

    private Button editButton;
    private Button removeButton;

    private LinearLayout dayContainer;
    private ViewBox1 dayBox;
    private ViewButtonBox1 dateButton;

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    public void onFirstShow() { }

    public void setupBox() {

        editButton = dayBox.leftButton;
        removeButton = dayBox.rightButton;

        ViewGroup.LayoutParams dayLayout = dayContainer.getLayoutParams();
        // Dialog width is 60% of the smaller screen side, cast to int, so 720 gives 432.
        dayLayout.width = (int) (AppPrefs.smallerScreenSide * 0.6);

        dayBox.setButtonType(editButton, 12);
        dayBox.setButtonIcon(removeButton, R.drawable.btn_remove_events2_selector, R.string.Remove);

        // Both the date button and the box report taps to onItemClick, where they are told apart
        // by view id.
        dateButton.setOnClickListener(this);
        dayBox.setOnClickListener(this);
    }

    public void bindViews(View v) {
        dayContainer = (LinearLayout) v.findViewById(R.id.cal_remove_day_vDay);
        dayBox = (ViewBox1) v.findViewById(R.id.cal_remove_day_boxDay);
        dateButton = (ViewButtonBox1) v.findViewById(R.id.cal_remove_day_btnDate);
    }

    public void submitRemove() {

        KeyboardUtil.hideKeyboardFragment(this);
        boolean focused = true;

        // With no date picked the date label gets the error background and nothing is sent;
        // pickDate clears that color again.
        if( selectedDate == null ) {
            ViewStyler.applyColors(dateButton.label, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focused = false;
        }

        if( !focused ) return;

        // Hands over selectedDate after DateUtils.truncateToDay, and only then closes the dialog.
        callback.moveDayEvents( DateUtils.truncateToDay( selectedDate ) );

        FragmentNavigator.hideDialog( getAppCompatActivity() );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(getView());
        setupBox();
    }

    @Override
    public void onCreate( Bundle b ) {
        super.onCreate( b );
        getArguments();
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {}

    @Override
    public void onPayloadAdded( RightFragment fragment, Payload payload ) {
        if( payload == null ) return;
        // Only type 1 payloads are read here, and their value is cast to Date; other types are
        // ignored.
        if( payload.type == 1 ) {
            selectedDate = (Date) payload.value;
            // The button shows the date as two-digit day, two-digit month and four-digit year,
            // separated by dots.
            dateButton.setText( TextUtil.formatDate( selectedDate, "dd.MM.yyyy", null ) );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate( R.layout.fragment_cal_remove_day, container, false);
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
            case R.id.cal_remove_day_boxDay:
                // The tapped view's tag is an Integer compared with the two button ids.
                int position = (Integer) ((View) data).getTag();
                if( position == removeButton.getId() ) {
                    submitRemove();
                } else if( position == editButton.getId() ) {
                    KeyboardUtil.hideKeyboardFragment( this );
                    FragmentNavigator.hideDialog( getAppCompatActivity() );
                }
                return true;

            case R.id.cal_remove_day_btnDate:
                pickDate();
                return true;
        }
        return false;
    }

    private void pickDate() {
        // Resets the label color, so an earlier error mark from submitRemove disappears once the
        // user picks again.
        ViewStyler.applyColors(dateButton.label, false, 0, R.color.TRANSPARENT_COLOR );

        // opens the date picker in the right sidebar
        Booking filter = new Booking();
        filter.kind = 1;
        filter.titleRes = R.string.Right_TitleDate2;
        // Reopening the picker starts at the last picked date, and at defaultDate only until one
        // has been picked.
        filter.createdDate = selectedDate == null ? defaultDate : selectedDate;
        setupRightSidebar(18, filter, this);
    }
}
