/*
 * Shows a row of toggle buttons for the sections of an open call and swaps the content of the
 * hosting CallGeneralActivity when one is tapped. setup must run first. It stores the fragment and
 * its activity, records the current section as a button resource id, enables buttons by module
 * flags and checks the matching button. A tap is debounced, re-checks the current section's
 * button, then calls that section's open method. The open method records a duration section number
 * on the activity, clears the fragment back stack and shows the new fragment under a tag. The More
 * button instead opens a popup whose items carry ids 0, 1 and 2, the same numbers openSection maps
 * to samples, stock and profile.
 */
package sk.alsato.tanzanit.view.actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.call.CallTaraFragment;
import sk.alsato.tanzanit.controller.call.CallMultimediasFragment;
import sk.alsato.tanzanit.controller.call.CallDefaultFragment;
import sk.alsato.tanzanit.controller.call.PromosFragment;
import sk.alsato.tanzanit.controller.call.CallSampleFragment;
import sk.alsato.tanzanit.controller.call.CallStockFragment;
import sk.alsato.tanzanit.controller.call.CallSurveysFragment;
import sk.alsato.tanzanit.controller.profile.ProfileFragment;
import sk.alsato.tanzanit.controller.profile.ProfileEditFragment;
import sk.alsato.tanzanit.controller.sale.SaleFragment4;
import sk.alsato.tanzanit.controller.sale.SaleListFragment;

public class ViewCallBar extends LinearLayout {

	private ToggleButton generalButton;
	private ToggleButton saleButton;
	private ToggleButton orderButton;
	private ToggleButton taraButton;
	private ToggleButton promoButton;
	private ToggleButton multimediaButton;
	private ToggleButton surveyButton;
	private ToggleButton moreButton;
	
	/**
	 * Fragment passed to setup; its activity supplies the title for the profile and sales screens,
	 * and it becomes the More popup's target.
	 */
	private BaseFragment controller;
	/**
	 * Activity taken from controller in setup; null until then, in which case the null-checking
	 * helpers below do nothing or return defaults.
	 */
	private CallGeneralActivity callActivity;
	/**
	 * Resource id of the button for the section currently shown, not an index; it is compared with
	 * each button's getId(), so a value matching no button leaves every button unchecked.
	 */
	private int currentSection;
    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first click always
     * passes the debounce.
     */
    public long lastClickTime;


    public ViewCallBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

    /**
     * Unchecks every button, then checks only the one whose id equals currentSection. It returns
     * early while generalButton is still null, before onFinishInflate has looked the buttons up.
     * It runs on each click before navigation because a ToggleButton flips its own checked state
     * when tapped; this resets the bar to the section still recorded until setup stores a new one.
     */
    private void updateCheckedButton()
	{
		if (generalButton != null) {
			generalButton.setChecked(false);
		} else {
			return;
		}
		
		saleButton.setChecked(false);
		orderButton.setChecked(false);
		taraButton.setChecked(false);
		promoButton.setChecked(false);
		multimediaButton.setChecked(false);
		surveyButton.setChecked(false);
		moreButton.setChecked(false);
		
		ToggleButton curButton;
		switch (currentSection) {
		case R.id.btnGeneral:
			curButton = generalButton;
			break;
		case R.id.btnSale:
			curButton = saleButton;
			break;
		case R.id.btnOrder:
			curButton = orderButton;
			break;
		case R.id.btnTara:
			curButton = taraButton;
			break;
		case R.id.btnPromo:
			curButton = promoButton;
			break;
		case R.id.btnMultimedia:
			curButton = multimediaButton;
			break;
		case R.id.btnSurvey:
			curButton = surveyButton;
			break;
		case R.id.btnMore:
			curButton = moreButton;
			break;
		default:
			return;
		}
		curButton.setChecked(true);
	}
	
	private void inflateLayout(Context context)
	{
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_call_bar, this);
	}

	/**
	 * Maps the popup item numbers to screens: 0 samples, 1 stock, 2 profile; any other value does
	 * nothing.
	 */
	public void openSection(int section) {
		if (section == 0)
			openSamples();
		else if (section == 1)
			openStock();
		else if (section == 2)
			openProfile();
	}

	public void onMoreClicked() {
		KeyboardUtil.hideKeyboard(this);
		showMorePopup();
	}

	/**
	 * Acts only when General is not already current. It pops back-stack entries one at a time
	 * until the count reaches zero, then passes code 50013 to whatever controller is left on top
	 * instead of showing a new fragment; nothing further happens if there is no top controller.
	 */
	public void openGeneral() {
		if (currentSection != generalButton.getId()) {
			setDurationCallSection(1);

			while (FragmentNavigator.getBackStackCount(callActivity) > 0) {
				FragmentNavigator.popBackStack(callActivity);
			}

			BaseFragment contr = FragmentNavigator.getTopController(callActivity);
			if (contr != null) {
				contr.onItemClick(50013, null);
			}
		}
	}

	public void openMore() {
		if (currentSection != moreButton.getId()) {
			onMoreClicked();
		}
	}

	/**
	 * Same pattern as the other button sections: skip if already current, record duration section
	 * 6, clear the back stack, and show the fragment under the tag MULTIMEDIAS.
	 */
	public void openMultimedia() {
		if (currentSection != multimediaButton.getId()) {
			setDurationCallSection(6);

			FragmentNavigator.popAllBackStack(callActivity);

			Fragment f = new CallMultimediasFragment();

			FragmentNavigator.showFragment(callActivity, f, "MULTIMEDIAS");
		}
	}
	
	public CallGeneralActivity getCallGeneralController() {
		return callActivity;
	}
	
	/**
	 * False while no activity is bound.
	 */
	public boolean getIsEditCall() {
		CallGeneralActivity call = getCallGeneralController();
		if (call != null) {
			return call.isEditCall;
		}
		return false;
	}
	
	/**
	 * Orders reuse CallDefaultFragment and are distinguished by controller type 2; duration
	 * section 3 is recorded.
	 */
	public void openOrders() {
		if (currentSection != orderButton.getId()) {
			setDurationCallSection(3);

			Bundle params = new Bundle();
			params.putInt("PRM_CONTROLLER_TYPE", 2);

			Fragment f = new CallDefaultFragment();
			f.setArguments(params);

			FragmentNavigator.popAllBackStack(callActivity);

			FragmentNavigator.showFragment(callActivity, f, "ORDERS");
		}
	}

	/**
	 * Has no current-section check, so it always rebuilds the profile. controller must already be
	 * set, since the title is read from its activity before any null check. The method returns
	 * without navigating when the activity, its call or its calendar event is missing. The
	 * register id wins over the person id: with register 12 and person 7 only PRM_REGISTER_ID=12
	 * is passed, and with both 0 neither id is passed. An empty activity title falls back to the
	 * Profile string.
	 */
	public void openProfile() {
		final String curTitle = controller.getAppCompatActivity().getTitle().toString();
		final CallGeneralActivity cc = getCallGeneralController();

		if (cc == null || cc.call == null || cc.calendarEvent == null) {
			return;
		}

		final Fragment f = new ProfileFragment();

		//////////////////////////////////////
		// Nastavenie parametrov pre profile  //
		//////////////////////////////////////

		final Bundle params = new Bundle();
		
		if (cc.calendarEvent.getRegisterId() != 0) {
			params.putInt("PRM_REGISTER_ID", cc.calendarEvent.getRegisterId());
		} else if (cc.calendarEvent.getPersonId() != 0) {
			params.putInt("PRM_PERSON_ID", cc.calendarEvent.getPersonId());
		}

		params.putInt("PRM_CONTROLLER_TYPE", 3);
		params.putString("PRM_TITLE", TextUtil.isEmpty(curTitle) ? cc.getString(R.string.Profile) : curTitle);

		f.setArguments(params);

		FragmentNavigator.popAllBackStack(callActivity);

		FragmentNavigator.showFragment(callActivity, f, "PROFILE");
	}


	public void openPromos() {
		if (currentSection != promoButton.getId()) {
			setDurationCallSection(5);

			FragmentNavigator.popAllBackStack(callActivity);

			Fragment f = new PromosFragment();

			FragmentNavigator.showFragment(callActivity, f, "PROMOS");
		}
	}

	/**
	 * Chooses the screen from what the calendar event refers to. A non-zero register id opens
	 * SaleListFragment with that id and the address id, tag SALE2. Otherwise a non-zero person id
	 * opens SaleFragment4 with only the address id, tag SALE6. When both are 0 nothing is shown.
	 * In both cases an empty activity title falls back to the Sales string.
	 */
	public void openSales() {
		if (currentSection != saleButton.getId()) {
			final CallGeneralActivity cc = getCallGeneralController();

			if (cc == null || cc.call == null || cc.calendarEvent == null) {
				return;
			}

			Fragment f;

			//////////////////////////////////////
			// Nastavenie parametrov pre sale  //
			//////////////////////////////////////

			if (cc.calendarEvent.getRegisterId() != 0) {
				final String curTitle = controller.getAppCompatActivity().getTitle().toString();

				f = new SaleListFragment();

				final Bundle params = new Bundle();
				params.putInt("PRM_CONTROLLER_TYPE", 3);

				params.putInt("PRM_REGISTER_ID", cc.calendarEvent.getRegisterId());

				
				params.putInt("PRM_ADDRESS_ID", cc.calendarEvent.addressId);

				params.putString("PRM_TITLE", TextUtil.isEmpty(curTitle) ? cc.getString(R.string.Sales) : curTitle);

				f.setArguments(params);

				FragmentNavigator.popAllBackStack(callActivity);

				FragmentNavigator.showFragment(callActivity, f, "SALE2");

			} else if (cc.calendarEvent.getPersonId() != 0) {
				final String curTitle = controller.getAppCompatActivity().getTitle().toString();

				f = new SaleFragment4();

				final Bundle params = new Bundle();
				params.putInt("PRM_CONTROLLER_TYPE", 3);

				
				params.putInt("PRM_ADDRESS_ID", cc.calendarEvent.addressId);

				params.putString("PRM_TITLE", TextUtil.isEmpty(curTitle) ? cc.getString(R.string.Sales) : curTitle);

				f.setArguments(params);

				FragmentNavigator.popAllBackStack(callActivity);

				FragmentNavigator.showFragment(callActivity, f, "SALE6");
			}
		}
	}

	/**
	 * Samples and stock have no current-section check, so choosing them through openSection always
	 * replaces the content, even if that screen is already shown.
	 */
	public void openSamples() {
		setDurationCallSection(8);

		FragmentNavigator.popAllBackStack(callActivity);
		Fragment f = new CallSampleFragment();
		FragmentNavigator.showFragment(callActivity, f, "SAMPLE");
	}

	public void openStock() {
		setDurationCallSection(2);

		FragmentNavigator.popAllBackStack(callActivity);
		Fragment f = new CallStockFragment();
		FragmentNavigator.showFragment(callActivity, f, "STOCK");
	}

	public void openSurveys() {
		if (currentSection != surveyButton.getId()) {
			setDurationCallSection(7);

			FragmentNavigator.popAllBackStack(callActivity);

			Fragment f = new CallSurveysFragment();

			FragmentNavigator.showFragment(callActivity, f, "SURVEYS");
		}
	}

	public void openTaras() {
		if (currentSection != taraButton.getId()) {
			setDurationCallSection(4);

			FragmentNavigator.popAllBackStack(callActivity);

			Fragment f = new CallTaraFragment();

			FragmentNavigator.showFragment(callActivity, f, "TARAS");
		}
	}
	
	/**
	 * The bar's own children were inflated in the constructor, so they can be found here before
	 * the checked state is first applied.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		generalButton = (ToggleButton) findViewById(R.id.btnGeneral);
		saleButton = (ToggleButton) findViewById(R.id.btnSale);
		orderButton = (ToggleButton) findViewById(R.id.btnOrder);
		taraButton = (ToggleButton) findViewById(R.id.btnTara);
		promoButton = (ToggleButton) findViewById(R.id.btnPromo);
		multimediaButton = (ToggleButton) findViewById(R.id.btnMultimedia);
		surveyButton = (ToggleButton) findViewById(R.id.btnSurvey);
		moreButton = (ToggleButton) findViewById(R.id.btnMore);
		
		generalButton.setOnClickListener(clickListener);
		saleButton.setOnClickListener(clickListener);
		orderButton.setOnClickListener(clickListener);
		taraButton.setOnClickListener(clickListener);
		promoButton.setOnClickListener(clickListener);
		multimediaButton.setOnClickListener(clickListener);
		surveyButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		updateCheckedButton();
	}
	
	/**
	 * Clicks less than 500 ms after the last accepted one are dropped without updating
	 * lastClickTime. For clicks at 1000, 1300 and 1600 ms, the first is accepted, the second is
	 * dropped (300 ms), and the third is accepted (600 ms after 1000). Accepted clicks hide the
	 * soft keyboard first; ids not listed below do nothing else.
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
			KeyboardUtil.hideKeyboard(ViewCallBar.this);
			switch (view.getId()) {
			case R.id.btnGeneral:
				updateCheckedButton();
				openGeneral();
				break;
			case R.id.btnMore:
				updateCheckedButton();
				openMore();
				break;
			case R.id.btnMultimedia:
				updateCheckedButton();
				openMultimedia();
				break;
			case R.id.btnOrder:
				updateCheckedButton();
				openOrders();
				break;
			case R.id.btnPromo:
				updateCheckedButton();
				openPromos();
				break;
			case R.id.btnSale:
				updateCheckedButton();
				openSales();
				break;
			case R.id.btnSurvey:
				updateCheckedButton();
				openSurveys();
				break;
			case R.id.btnTara:
				updateCheckedButton();
				openTaras();
				break;
			}
		}
	};

	/**
	 * Defers to the activity; with no activity bound, exit is allowed.
	 */
	public boolean canExit()
	{
		final CallGeneralActivity cc = getCallGeneralController();
		if(cc != null) {
			return cc.canExit();
		}
		return true;
	}
	
	/**
	 * Every button stays visible and only its enabled state changes. Orders and taras also need a
	 * call with a contact, while sales, promos, multimedia and surveys depend only on their module
	 * flags, and More is always enabled. Example: module 6 on but call.contact null leaves Orders
	 * disabled.
	 */
	public void updateButtonStates() {
		final CallGeneralActivity cc = getCallGeneralController();
		boolean allowCall = (cc != null && cc.call != null && cc.call.contact != null);

		saleButton.setVisibility(VISIBLE);
		saleButton.setEnabled(AppPrefs.hasModule(16));

		orderButton.setVisibility(VISIBLE);
		orderButton.setEnabled(allowCall && AppPrefs.hasModule(6));

		taraButton.setVisibility(VISIBLE);
		taraButton.setEnabled(allowCall && AppPrefs.hasModule(7));

		promoButton.setVisibility(VISIBLE);
		promoButton.setEnabled(AppPrefs.hasModule(8));

		multimediaButton.setVisibility(VISIBLE);
		multimediaButton.setEnabled(AppPrefs.hasModule(9));

		surveyButton.setVisibility(VISIBLE);
		surveyButton.setEnabled(AppPrefs.hasModule(1));

		moreButton.setVisibility(VISIBLE);
		moreButton.setEnabled(true);
	}
	
	/**
	 * Throws ClassCastException if the fragment's activity is not a CallGeneralActivity. section
	 * must be a button resource id such as R.id.btnSale for the bar to check that button and for
	 * the matching open method to skip reloading it.
	 */
	public void setup(BaseFragment fragment, int section) {
		controller = fragment;
		callActivity = (CallGeneralActivity) fragment.getAppCompatActivity();
		
		currentSection = section;

		updateButtonStates();
		updateCheckedButton();
	}

	/**
	 * Same as setup, for screens opened from the more popup.
	 */
	public void bind(BaseFragment fragment, int section) {
		setup(fragment, section);
	}

	/**
	 * Shows the profile icon on the more button, as ProfileFragment is opened from there.
	 */
	public void prepare() {
		setProfileMoreIcon();
	}

	public void update() {
		updateButtonStates();
	}

	/**
	 * Silently ignored before setup.
	 */
	public void setDurationCallSection(int section) {
		final CallGeneralActivity cc = getCallGeneralController();
		if (cc != null) {
			cc.setDurationCallSection(section);
		}
	}

    /**
     * These three methods each swap the More button's top icon for the popup item shown and check
     * it. currentSection is not changed, so a later updateCheckedButton unchecks More again unless
     * currentSection is the More button's id.
     */
    public void setProfileMoreIcon() {
		moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.btn_call_profile1_bar, 0, 0);
		moreButton.setChecked(true);
	}

    public void setSampleMoreIcon() {
		moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.btn_call_sample1_bar, 0, 0);
		moreButton.setChecked(true);
	}

    public void setStockMoreIcon() {
		moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.btn_call_stock1_bar, 0, 0);
		moreButton.setChecked(true);
	}

    /**
     * No effect before setup.
     */
    public void markEditCall() {

		final CallGeneralActivity cc = getCallGeneralController();
		if (cc != null) {
			cc.isEditCall = true;
		}
	}

    /**
     * Builds the popup in mode 6 with a reference back to this bar and positions it just below the
     * More button. topMargin is the button's on-screen top plus its measured height, less 19 dp
     * passed through ViewUtils.dpToPx; a top of 1200 px and a height of 150 px give 1350 px before
     * that subtraction. The three items are created inside the back listener registered on the
     * popup.
     */
    public void showMorePopup() {
		ActionsFragment actions = new ActionsFragment();
		actions.mode = 6;
		actions.callBar = this;

		int[] viewPos = new int[2];
		moreButton.getLocationOnScreen(viewPos);
		actions.topMargin = (viewPos[1] + moreButton.getMeasuredHeight()) - ViewUtils.dpToPx(19, getContext());

		actions.setBackListener(new BaseFragment.BackListener() {
			@Override
			public void onBack() {
				ToggleButton item = actions.addToggleButton(0, R.string.Call_Sample, R.drawable.btn_call_sample1_bar);

				// The first matching state wins. A pressed or checked item gets COLOR2 even when
				// disabled, a disabled unchecked item gets COLOR3, and anything else gets COLOR1.
				ColorStateList colors = new ColorStateList( new int[][] {
						new int[] {android.R.attr.state_pressed},
						new int[] {android.R.attr.state_checked},
						new int[] {-android.R.attr.state_enabled},
						new int[] {}
				}, new int[] {
						getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR2),
						getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR2),
						getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR3),
						getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR1)
				});
				item.setTextColor(colors);

				// The checked state is set only when module 11 is on; otherwise the item keeps
				// whatever state addToggleButton gave it. Stock below does the same with module 5,
				// while Profile's state is always set.
				if (AppPrefs.hasModule(11)) {
					if (controller instanceof CallSampleFragment) {
						item.setChecked(true);
					} else {
						item.setChecked(false);
					}
				}


				item = actions.addToggleButton(1, R.string.Call_Stock, R.drawable.btn_call_stock1_bar);
				item.setTextColor(colors);
				if (AppPrefs.hasModule(5)) {
					if (controller instanceof CallStockFragment) {
						item.setChecked(true);
					} else {
						item.setChecked(false);
					}
				}

				item = actions.addToggleButton(2, R.string.Call_Profile, R.drawable.btn_call_profile1_bar);
				item.setTextColor(colors);
				if (controller instanceof ProfileFragment || controller instanceof ProfileEditFragment) {
					item.setChecked(true);
				} else {
					item.setChecked(false);
				}
			}
		});

		// The popup targets the current fragment with request code 2000, and the locale is
		// reapplied to the popup's context after it is shown.
		actions.target = controller;
		actions.requestCode = 2000;

		FragmentNavigator.showDialog(controller.getAppCompatActivity(), actions, true);
		LocaleUtil.setLocale(actions.getContext(), AppPrefs.language);
	}

}
