/*
 * Static helpers that read per-user settings from the current user's Contract and its tariff, and
 * apply colors, drawables and length limits to Android widgets. Most getters repeat one pattern. A
 * new UserAppDao with rowCount 1 looks up the Contract for AppPrefs.appUserId and returns one
 * tariff field when both exist, or a fixed default otherwise. Each such getter calls
 * findByUserAppId again, and only getStorageUrl keeps its result, in default SharedPreferences.
 * The color helpers build a ColorStateList from app color resources.
 */
package sk.alsato.tanzanit.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.Contract;

public class SettingsHelper {
	/**
	 * Returns the stored URL when one is present. Otherwise it joins the tariff title with the
	 * fixed segments v100 and appData.asmx by slashes and saves the result; for example, a title
	 * of host gives host/v100/appData.asmx. Without a contract or tariff it returns the preference
	 * value read above and writes nothing, so the lookup is tried again on the next call.
	 */
	public static String getStorageUrl() {
    	SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(AppPrefs.context);
    	String url =  sp.getString("kAppUser_StorageUrl", "");
    	if (TextUtil.isEmpty(url)) {
    		final UserAppDao ut = new UserAppDao();
    		ut.rowCount = 1;
    		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
    		if (ua != null && ua.tariff != null) {
    			url = String.format("%s/%s/%s", ua.tariff.title, "v100", "appData.asmx");
    			
    			final SharedPreferences.Editor e = sp.edit();
    			e.putString("kAppUser_StorageUrl", url);
        		// commit writes synchronously; its boolean result is not checked, and a failed
        		// write only means the URL is built again next time.
        		e.commit();
    		}
    	}
    	return url;
    }

	/**
	 * Creates a new UserDao for each call and returns its findByUserId result.
	 */
	public static Address getUser(int id) {
		Address item = null;
		item = (new UserDao()).findByUserId(id);
		return item;
	}

	/**
	 * Returns tariff.total, or 0 without a contract or tariff.
	 */
	public static double getStockLimit() {
		double limit = 0;
		
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null) {
			limit = ua.tariff.total;
		}
		return limit;
	}

	/**
	 * Starts from AppPrefs.currencyCode and replaces it only with a non-empty tariff.remark.
	 */
	public static String getCurrencyCode() {
		String code = AppPrefs.currencyCode;
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null && !TextUtil.isEmpty(ua.tariff.remark)) {
			code = ua.tariff.remark;
		}
		return code;
	}

	/**
	 * Returns tariff.flags, or 0 without a contract or tariff.
	 */
	public static int getCurrencyId() {
		int value = 0;
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null) {
			value = ua.tariff.flags;
		}
    	return value;
	}

	/**
	 * Joins first and last name through TextUtil.joinWithSpace with null as the middle part;
	 * returns an empty string when getUser finds nobody.
	 */
	public static String getUserName(int userId) {
		String text = "";
		Address item = getUser(userId);
		if (item != null) {
			text = TextUtil.joinWithSpace(item.firstName, null, item.lastName);
		}
		return text;
	}

	/**
	 * Returns tariff.children, or 0 without a contract or tariff.
	 */
	public static int getDuration() {
		
		int duration = 0;
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null) {
			duration = ua.tariff.children;
		}
    	return duration;
	}

	/**
	 * Defaults to 4; any tariff replaces it with tariff.row, even a row of 0.
	 */
	public static int getPlanPeriodLength() {
		int length = 4;
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null) {
			length = ua.tariff.row;
		}
    	return length;
	}

	/**
	 * Always two elements: [row, column] from the tariff, or [4, 0] without one; the first element
	 * matches getPlanPeriodLength.
	 */
	public static ArrayList<Integer> getRange() {
		ArrayList<Integer> range = new ArrayList<Integer>();
		range.add(4);
		range.add(0);
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null) {
			range = new ArrayList<Integer>();
			range.add(ua.tariff.row);
			range.add(ua.tariff.column);
		}
    	return range;
	}

	/**
	 * Defaults to 13; tariff.infants replaces it only when positive, so 0 or a negative value
	 * keeps 13.
	 */
	public static int getStepCount() {
		int stepCount = 13;
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null && ua.tariff.infants > 0) {
			stepCount = ua.tariff.infants;
		}
    	return stepCount;
	}

	/**
	 * Comma-separated register sort ids; null when there is no contract or tariff.
	 */
	public static String getRegisterSortIds() {
		String source = null;
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null) {
			source = ua.tariff.owner;
		}
		
		return source;
	}

	/**
	 * Order type of new orders (tariff adults); 0 when there is no contract or tariff.
	 */
	public static int getDefaultMode() {
		int mode = 0;
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null) {
			mode = ua.tariff.adults;
		}
		return mode;
	}

	/**
	 * Returns tariff.guests, or 0 without a contract or tariff.
	 */
	public static int getMinValue() {
		int value = 0;
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null) {
			value = ua.tariff.guests;	
		}
		
    	return value;
	}

	/**
	 * Returns tariff.seats, or 0 without a contract or tariff.
	 */
	public static int getMaxValue() {
		int value = 0;
		final UserAppDao ut = new UserAppDao();
		ut.rowCount = 1;
		Contract ua = ut.findByUserAppId(AppPrefs.appUserId);
		
		if (ua != null && ua.tariff != null) {
			value = ua.tariff.seats;	
		}
		
		return value;
	}

	/**
	 * True when count(null) finds at least one row. This check does not filter by the current
	 * user.
	 */
	public static boolean hasItems() {
		boolean flag = false;
		final UserAppDao ut = new UserAppDao();
		flag = ut.count(null) > 0;
		return flag;
	}

	public static void applyPrimaryColors(Context ctx, Object view) {
		// ColorStateList uses the first state set that matches, so order decides: pressed and
		// checked show COLOR2, while selected, disabled and the empty catch-all show COLOR1. A
		// pressed view that is also selected shows COLOR2 because pressed comes first.
		ColorStateList colorStateList = new ColorStateList(
	            new int[][]{
	                new int[]{android.R.attr.state_pressed}, // pressed
	                new int[]{android.R.attr.state_checked}, // checked
	            	new int[]{android.R.attr.state_selected}, // selected
	            	new int[]{-android.R.attr.state_enabled}, // disabled
	                new int[]{}     // default
	        },
	        new int[]{
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR2),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR2),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR1),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR1),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR1),
	        }
	    );
		// Only Button instances, ToggleButton included, get the colors; any other object or null
		// is ignored.
		if (view instanceof Button) {
			Button b = ((Button)view);
			b.setTextColor(colorStateList);
		}
		else if (view instanceof ToggleButton) {
			ToggleButton tb = ((ToggleButton)view);
			tb.setTextColor(colorStateList);
		}
		
	}

	public static void applySecondaryColors(Context ctx, Object view) {
		// Same state order as applyPrimaryColors, with COLOR22 for pressed and checked and COLOR12
		// for every other state.
		ColorStateList colorStateList = new ColorStateList(
	            new int[][]{
	                new int[]{android.R.attr.state_pressed}, // pressed
	                new int[]{android.R.attr.state_checked}, // checked
	            	new int[]{android.R.attr.state_selected}, // selected
	            	new int[]{-android.R.attr.state_enabled}, // disabled
	                new int[]{}     // default
	        },
	        new int[]{
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR22),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR22),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR12),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR12),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR12),
	        }
	    );
		if (view instanceof Button) {
			Button b = ((Button)view);
			b.setTextColor(colorStateList);
		}
		else if (view instanceof ToggleButton) {
			ToggleButton tb = ((ToggleButton)view);
			tb.setTextColor(colorStateList);
		}
	}

	public static void applyAccentColors(Context ctx, Object view) {
		// Colors swapped against applyPrimaryColors: COLOR1 for pressed and checked, COLOR2 for
		// every other state.
		ColorStateList colorStateList = new ColorStateList(
	            new int[][]{
	                new int[]{android.R.attr.state_pressed}, // pressed
	                new int[]{android.R.attr.state_checked}, // checked
	            	new int[]{android.R.attr.state_selected}, // selected
	            	new int[]{-android.R.attr.state_enabled}, // disabled
	                new int[]{}     // default
	        },
	        new int[]{
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR1),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR1),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR2),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR2),
	        		ctx.getResources().getColor(R.color.ACTIONBAR_TITLE_COLOR2),
	        }
	    );
		if (view instanceof Button) {
			Button b = ((Button)view);
			b.setTextColor(colorStateList);
		}
		else if (view instanceof ToggleButton) {
			ToggleButton tb = ((ToggleButton)view);
			tb.setTextColor(colorStateList);
		}
	}

	/**
	 * Button views get the drawable in the top slot and other TextViews in the start slot, which
	 * is the right side in right-to-left layouts. A drawResId of 0 leaves that slot empty, and
	 * other objects are ignored.
	 */
	public static void setDrawable(Object view, int drawResId) {
		if (view instanceof Button || view instanceof ToggleButton) {
			Button btn = ((Button) view);
			btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawResId, 0, 0);
		} else if (view instanceof TextView) {
			TextView text = ((TextView) view);
			text.setCompoundDrawablesRelativeWithIntrinsicBounds(drawResId, 0, 0, 0);
		}
	}

	/**
	 * Replaces any filters already on the view with one length filter whose maximum comes from
	 * AppPrefs.getMaxLength for this form and attribute.
	 */
	public static void limitLength(TextView editText, int formId, String attributeName) {
		InputFilter lengthFilter;
		lengthFilter = new InputFilter.LengthFilter(AppPrefs.getMaxLength(formId, attributeName));
        editText.setFilters(new InputFilter[]{lengthFilter});
	}
}
