/*
 * Shows a bar of five navigation buttons whose visibility follows the logged-in user's modules,
 * plus an optional separator. The constructor inflates the layout and reads showSeparator from the
 * XML attributes before onFinishInflate finds the buttons, so that value is in place for the first
 * update. setActivity must be called for the buttons to appear; until then only an invisible
 * calendar slot remains. A debounced click is routed by host: a CallGeneralActivity handles it
 * itself, otherwise an OrderFragment on top is asked to exit, or openMenuItem switches fragments
 * or finishes with a result code.
 */
package sk.alsato.tanzanit.view.actionbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import d.a.a.util.KeyboardUtil;

import sk.alsato.tanzanit.AttrIds;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.calendar.CalendarFragment;
import sk.alsato.tanzanit.controller.order.OrdersFragment;
import sk.alsato.tanzanit.controller.order.OrderFragment;
import sk.alsato.tanzanit.controller.person.RegisterFragment;
import sk.alsato.tanzanit.controller.person.PersonFragment;
import sk.alsato.tanzanit.controller.sale.SaleFragment;

public class ViewMenuBar extends LinearLayout {
	private long lastClickTime;
	private AppCompatActivity activity;
	private boolean showSeparator;
	
	private Button calendarButton;
	private Button ordersButton;
	private Button registerButton;
	private Button personButton;
	private Button salesButton;
	private View separatorView;

	public ViewMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		readAttributes(context, attrs);
	}

	/**
	 * Reads only index 1 of AttrIds.attrIds as the separator flag, defaulting to false; the
	 * TypedArray is recycled even if reading throws.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.attrIds, 0, 0);
		try {
			showSeparator = a.getBoolean(1, false);
		} finally {
			a.recycle();
		}
	}
	
	private void inflateLayout(Context context)
	{
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_menu_bar, this);
	}

	/**
	 * With an activity and a user id above 0, each button is visible and enabled exactly when its
	 * module is on. Otherwise calendar becomes INVISIBLE, keeping its space, and the rest become
	 * GONE. The separator always follows showSeparator, which undoes any earlier hideSeparator
	 * call.
	 */
	private void updateButtons()
	{
		if (activity != null && AppPrefs.userId > 0) {
			calendarButton.setVisibility(AppPrefs.hasModule(1) ? VISIBLE : GONE);
			calendarButton.setEnabled(AppPrefs.hasModule(1));
			
			ordersButton.setVisibility(AppPrefs.hasModule(12) ? VISIBLE : GONE);
			ordersButton.setEnabled(AppPrefs.hasModule(12));
			
			registerButton.setVisibility(AppPrefs.hasModule(13) ? VISIBLE : GONE);
			registerButton.setEnabled(AppPrefs.hasModule(13));

			personButton.setVisibility(AppPrefs.hasModule(15) ? VISIBLE : GONE);
			personButton.setEnabled(AppPrefs.hasModule(15));

			salesButton.setVisibility(AppPrefs.hasModule(16) ? VISIBLE : GONE);
			salesButton.setEnabled(AppPrefs.hasModule(16));
		} else {
			calendarButton.setVisibility(INVISIBLE);
			ordersButton.setVisibility(GONE);
			registerButton.setVisibility(GONE);
			personButton.setVisibility(GONE);
			salesButton.setVisibility(GONE);
		}
		
		separatorView.setVisibility(showSeparator ? VISIBLE : GONE);
	}
	
	/**
	 * Orientation matters only while the separator is on. The whole menu layout is then shown when
	 * the value_land_orientation resource is true and hidden otherwise, and this check runs again
	 * on configuration changes.
	 */
	private void updateMenuVisibility()
	{
		if (showSeparator) {
			boolean isLandscape = getResources().getBoolean(R.bool.value_land_orientation);
			final View menuBarLayout = findViewById(R.id.menuBarLayout);
			menuBarLayout.setVisibility(isLandscape ? VISIBLE : GONE);
		}
	}
	
	/**
	 * Changes only the view, not showSeparator.
	 */
	public void hideSeparator(boolean isHidden)
	{
		separatorView.setVisibility(isHidden ? GONE : VISIBLE);
	}
	
	public void setActivity(AppCompatActivity activity)
	{
		this.activity = activity;
		updateButtons();
	}
	
	public void attach(AppCompatActivity activity)
	{
		setActivity(activity);
	}
	
	/**
	 * In MainActivity the matching fragment is shown directly. From any other activity, each
	 * button sets a result code from 50001 to 50005 and the activity is finished. Unknown ids
	 * leave requestCode at 0 and do nothing.
	 */
	public void openMenuItem(int itemId)
	{
		if (activity == null) {
			return;
		}
		
		boolean fromMainActivity = (activity instanceof MainActivity);
		int requestCode = 0;
		switch (itemId) {
		case R.id.btnMenuBarCalendar:
			if (fromMainActivity) {
				BaseFragment f = new CalendarFragment();
				FragmentNavigator.showFragment(activity, f, null);
			} else requestCode = 50001;
			break;
		case R.id.btnMenuBarOrders:
			if (fromMainActivity) {
				BaseFragment f = new OrdersFragment();
				FragmentNavigator.showFragment(activity, f, null);
			} else requestCode = 50002;
			break;
		case R.id.btnMenuBarRegister:
			if (fromMainActivity) {
				BaseFragment f = new RegisterFragment();
				FragmentNavigator.showFragment(activity, f, null);
			} else requestCode = 50003;
			break;
		case R.id.btnMenuBarPerson:
			if (fromMainActivity) {
				BaseFragment f = new PersonFragment();
				FragmentNavigator.showFragment(activity, f, null);
			} else requestCode = 50004;
			break;
		case R.id.btnMenuBarSales:
			if (fromMainActivity) {
				BaseFragment f = new SaleFragment();
				FragmentNavigator.showFragment(activity, f, null);
			} else requestCode = 50005;
			break;
		}
		
		if (requestCode > 0) {
			activity.setResult(requestCode);
			activity.finish();
		}
	}

	/**
	 * Uses the same 500 ms debounce as the call bar. On a call screen in edit mode, an
	 * OrderFragment on top first syncs its fields into its items before the id goes to the
	 * activity. Elsewhere, an OrderFragment on top receives the id through requestExit instead of
	 * the bar navigating immediately.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// mame click
			long currentClickTime = System.currentTimeMillis();
			long elapseTime = currentClickTime - lastClickTime;
			if(elapseTime < 500){		//miliseconds
				return;
			}
			lastClickTime = currentClickTime;
			KeyboardUtil.hideKeyboard(ViewMenuBar.this);
			
			if (activity instanceof CallGeneralActivity) {
				CallGeneralActivity generalActivity = (CallGeneralActivity) activity;
				
				if (generalActivity != null && generalActivity.isEditCall) {
					final BaseFragment contr = FragmentNavigator.getTopController(activity);
					if (contr instanceof OrderFragment) ((OrderFragment) contr).syncFieldsToItems();
				}
				
				generalActivity.onMenuBarClick(view.getId());
			} else {
				final BaseFragment contr = FragmentNavigator.getTopController(activity);
				if (contr instanceof OrderFragment) {
					((OrderFragment) contr).requestExit(view.getId());
				} else openMenuItem(view.getId());
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		updateMenuVisibility();
	}

	/**
	 * Buttons and separator are looked up from getRootView() rather than from this view.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		View rootView = getRootView();

		calendarButton = (Button) rootView.findViewById(R.id.btnMenuBarCalendar);
		ordersButton = (Button) rootView.findViewById(R.id.btnMenuBarOrders);
		registerButton = (Button) rootView.findViewById(R.id.btnMenuBarRegister);
		personButton = (Button) rootView.findViewById(R.id.btnMenuBarPerson);
		salesButton = (Button) rootView.findViewById(R.id.btnMenuBarSales);
		separatorView = rootView.findViewById(R.id.vMenuBarSeparator);
		
		calendarButton.setOnClickListener(clickListener);
		ordersButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		personButton.setOnClickListener(clickListener);
		salesButton.setOnClickListener(clickListener);
		
		updateMenuVisibility();
		updateButtons();
	}

	/**
	 * Turning the separator off forces the menu layout visible, because updateMenuVisibility
	 * leaves it untouched when showSeparator is false and an earlier non-landscape check may have
	 * hidden it.
	 */
	public void setViewSeparator(boolean showSeparator) {
		this.showSeparator = showSeparator;
		if (!showSeparator) {
			findViewById(R.id.menuBarLayout).setVisibility(VISIBLE);
		}
		separatorView.setVisibility(showSeparator ? VISIBLE : GONE);
		updateMenuVisibility();
	}
}
