/*
 * Keeps process-wide session values (language, user and client ids, screen sizes, module list) in
 * static fields and mirrors most of them into the default SharedPreferences. init stores the
 * context, loads the saved values, fills in a missing client from the stored user, and loads the
 * module list. Each setter updates its field and commits its key at once, and each getter reads
 * prefs with a fixed default. Rule and module queries go to DAOs, and getMaxLength holds a fixed
 * table of input limits per form and attribute.
 */
package sk.alsato.tanzanit.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;

import d.a.a.util.LocaleUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.command.json.AppRuleDao;
import sk.alsato.tanzanit.command.json.RoleModulDao;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.AppRule;
import sk.alsato.tanzanit.model6.Delivery;
import sk.alsato.tanzanit.model6.Position;
import sk.alsato.tanzanit.model6.PositionList;
import sk.alsato.tanzanit.f.records.PersonList;
import sk.alsato.tanzanit.view.common.ViewFieldBox2;
import sk.alsato.tanzanit.view.register.ViewRegisterPlan;

/**
 * Process-wide static state backed by the default SharedPreferences. init must run first. Every
 * pref read and write goes through the static context, and the module helpers use modules, which
 * init fills.
 */
public class AppPrefs {

    /**
     * Locale code passed to LocaleUtil. init reads it with the default "sk", and setLanguage
     * changes and persists it.
     */
    public static String language;
    public static int appUserId;
    public static Context context;
    public static int userId;
	public static String lastText;
	public static int lastCallCount = 0;

	public static int clientId;
	/**
	 * The three sizes are filled once by initScreenSizes during init.
	 */
	public static int smallerScreenSide;
	public static int scaledSide;
	public static int largerScreenSide;
	public static double longitude;
	public static double latitude;

	public static boolean registerPlanInfo;
	public static boolean orderButtonChangeQuantity;

	/**
	 * Replaced as a whole on each reloadModules call. The lookups in hasModule and
	 * isModuleReadOnly read whatever list was loaded last.
	 */
	public static PositionList modules;
	private static String currentTitle;

	public static CharSequence versionName;
	public static String currencyCode;
	
	public static ViewRegisterPlan registerPlanView;
	public static PersonList selectedPersons;

	/**
	 * Removes every person-filter key through one editor and commits once, so the keys disappear
	 * together. Removing a key that is not stored does nothing.
	 */
	public static void clearRightPersonData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

		editor.remove("appData_rightPerson_Text");
		editor.remove("appData_rightPerson_Advance");
		editor.remove("appData_rightPerson_AllData");

		editor.remove("appData_rightPerson_City");
		editor.remove("appData_rightPerson_CityId");
		editor.remove("appData_rightPerson_District");
		editor.remove("appData_rightPerson_DistrictIds");
		editor.remove("appData_rightPerson_Spec");
		editor.remove("appData_rightPerson_SpecIds");
		editor.remove("appData_rightPerson_TypeId");
		editor.remove("appData_rightPerson_Type");
		editor.remove("appData_rightPerson_TargetIds");
		editor.remove("appData_rightPerson_Target");

		editor.commit();
	}

	/**
	 * Works like the person variant for pharmacy keys, except that TypeId is not removed but reset
	 * to 6 through saveInt. saveInt commits on its own editor before this editor commits.
	 */
	public static void clearRightPharmacyData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove("appData_rightPharmacy_Text");
		editor.remove("appData_rightPharmacy_Advance");
		editor.remove("appData_rightPharmacy_AllData");

		editor.remove("appData_rightPharmacy_Chain");
		editor.remove("appData_rightPharmacy_ChainId");
		editor.remove("appData_rightPharmacy_City");
		editor.remove("appData_rightPharmacy_CityId");
		editor.remove("appData_rightPharmacy_District");
		editor.remove("appData_rightPharmacy_DistrictIds");
		editor.remove("appData_rightPharmacy_Spec");
		editor.remove("appData_rightPharmacy_SpecIds");
		saveInt("appData_rightPharmacy_TypeId", 6);
		editor.remove("appData_rightPharmacy_TargetIds");
		editor.remove("appData_rightPharmacy_Target");

		editor.commit();
	}

	/**
	 * Register-filter keys. Unlike the pharmacy variant, TypeId is removed outright here.
	 */
	public static void clearRightRegisterData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove("appData_rightRegister_Text");
		editor.remove("appData_rightRegister_Advance");
		editor.remove("appData_rightRegister_AllData");

		editor.remove("appData_rightRegister_Chain");
		editor.remove("appData_rightRegister_ChainId");
		editor.remove("appData_rightRegister_City");
		editor.remove("appData_rightRegister_CityId");
		editor.remove("appData_rightRegister_District");
		editor.remove("appData_rightRegister_DistrictIds");
		editor.remove("appData_rightRegister_Spec");
		editor.remove("appData_rightRegister_SpecIds");
		editor.remove("appData_rightRegister_TypeId");
		editor.remove("appData_rightRegister_Type");
		editor.remove("appData_rightRegister_TargetIds");
		editor.remove("appData_rightRegister_Target");

		editor.commit();
	}

	public static void removeKey(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(key);

        editor.commit();
    }
	
	/**
	 * Looks up the first rule for (2, 1, target). The result is true only when such a rule exists
	 * and its valueInt is 1, so a missing rule or any other value gives false.
	 */
	public static boolean isRegisterAllowed(int target) {
		AppRuleDao dao = new AppRuleDao();
		AppRule rule = dao.findFirstRule(2, 1, target);
		return (rule != null) ? (rule.valueInt == 1) ? true : false : false;
	}

	/**
	 * The static field is updated first and then persisted. commit writes synchronously, and its
	 * boolean result is ignored.
	 */
	public static void setClientId(int key) {
		clientId = key;
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("appData_appClientId", clientId);

        editor.commit();
	}

	/**
	 * Applies the locale at once, then stores the code that init reads back and applies again on
	 * the next start.
	 */
	public static void setLanguage(String lang) {
	    language = lang;

	    LocaleUtil.setLocale(context, language);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("appData_appLanguageCurrent", language);

        editor.commit();
    }

	/**
	 * getNextCall treats a negative or missing stored value as unset.
	 */
	public static void setNextCall(int nextCall) {
	    saveInt("nextCall", nextCall);
    }

	/**
	 * init reads this key back into orderButtonChangeQuantity with a default of false.
	 */
	public static void setOrderButtonChangeQuantity(boolean enable) {
		orderButtonChangeQuantity = enable;
		saveBoolean("orderButtonChangeQuantity", enable);
	}

	/**
	 * Kept in memory only and never written to prefs, so it is lost when the process ends.
	 */
	public static void setCurrentTitle(String value) {
		currentTitle = value;
	}

	public static void setRegisterPlanInfo(boolean info) {
		registerPlanInfo = info;
		saveBoolean("appData_kRegisterPlanInfo", info);
	}

	public static void setSaleCurrentPeriod(int period) {
		saveInt("saleCurrentPeriod", period);
    }

	/**
	 * Both sale-period getters treat a stored 0 as unset and fall back to SettingsHelper.
	 */
	public static void setSalePeriod(int period) {
		saveInt("salePeriod", period);
   }

	public static void setSalePlanPeriod(int period) {
		saveInt("salePlanPeriod", period);
	}

	/**
	 * Generic writers. Each call opens its own editor and commits synchronously, so every call is
	 * a separate write.
	 */
	public static void saveBoolean(String key, boolean value) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putBoolean(key, value);

	    editor.commit();
	}

	public static void saveInt(String key, int value) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putInt(key, value);

	    editor.commit();
	}

	public static void saveLong(String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(key, value);

        editor.commit();
    }

	public static void saveString(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, value);

        editor.commit();
    }

	public static void setSyncCheckLater(boolean value) {
		saveBoolean("syncCheckLater", value);
	}

	public static void setSyncReset(boolean value) {
		saveBoolean("syncReset", value);
	}

	/**
	 * value must be non-null. It is stored as epoch milliseconds and rebuilt by getSyncStock.
	 */
	public static void setSyncStock(Date value) {
		saveLong("syncStock", value.getTime());
	}

	public static void setAppUserId(int userId) {
		appUserId = userId;
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("appData_appUserId", appUserId);

        editor.commit();
	}
		
	/**
	 * The parameter shadows the static field, which is why the field is qualified as
	 * AppPrefs.userId.
	 */
	public static void setUserId(int userId) {
		AppPrefs.userId = userId;
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("appData_userId", AppPrefs.userId);

        editor.commit();
	}

	/**
	 * Persisted only; no static field holds the user type.
	 */
	public static void setUserType(int userType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("appData_userType", userType);

        editor.commit();
	}

	/**
	 * Taking the min and max of width and height makes the values independent of orientation.
	 * scaledSide is 40% of the shorter side, truncated by the cast. For example, 1080x1920 gives
	 * 1080, 1920 and 432.
	 */
	private static void initScreenSizes() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		smallerScreenSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		largerScreenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		scaledSide = (int)(smallerScreenSide * 0.4D);
	}

    public static boolean hasModule(int id) {
        // Requires modules to be set, which reloadModules does from init.
        return (modules.size() > 0) && (modules.indexOfPosition(0, id) >= 0);
    }

	public static void disableFieldIfRequired(LinearLayout fld, int id) {
		// Acts only on ViewFieldBox2 fields whose rule reports them locked. A validated field
		// keeps its box enabled and only its text input is disabled; otherwise the whole box is
		// disabled.
		if (isFieldLocked(id) && (fld instanceof ViewFieldBox2)) {
			boolean validated = validateField(id);
			ViewFieldBox2 v = (ViewFieldBox2) fld;
			if (validated) {
				v.editText.setEnabled(false);
			} else {
				v.setEnable(false);
			}
		}
	}
	
	/**
	 * Builds a classifier filter with level set to the field id and status 0, then asks
	 * ZipCodeDao(211) whether a matching record exists. In disableFieldIfRequired, the result
	 * decides whether only the text input or the whole box is disabled.
	 */
	public static boolean validateField(int id) {
		boolean result = false;
		
		ClassifierExtra det = new ClassifierExtra();
		det.level = id;
		det.status = 0;
		ZipCodeDao dao = new ZipCodeDao(211);
		
		result = dao.exists(det);
		
		return result;
	}

	private static final int MAX_LENGTH_200 = 200;
	
	/**
	 * Resolves the color through the context stored by init.
	 */
	public static int getColor(int resourceId) {
		return context.getResources().getColor(resourceId);
	}

	/**
	 * Maximum input length of an attribute on the given form.
	 * @param id form id
	 * @param attributeName attribute name
	 * @return maximum length
	 */
	public static int getMaxLength(int id, String attributeName) {
		// Conditions are checked in order and the first matching id/name pair wins. Any unmatched
		// pair, including an unknown id, falls back to 200. For example, (1015, "LastName") gives
		// 70 and (1015, "Street") gives 200. attributeName must be non-null when id is one of the
		// listed ids, because equals is called on it.
		int result = 0;
		
		if (id == 2170 && attributeName.equals("Description")) {
			result = 255;
			
		} else if (id == 2174 && attributeName.equals("Note")) {
			result = 150;
		} else if (id == 2177 && attributeName.equals("Note")) {
			result = 150;
		} else if (id == 2178 && attributeName.equals("Note")) {
			result = 150;
		} else if (id == 2179 && attributeName.equals("Note")) {
			result = 150;
		} else if (id == 2180 && attributeName.equals("Note")) {
            result = 150;
		} else if (id == 1001 && attributeName.equals("Name")) {
            result = 100;
		} else if (id == 1001 && (attributeName.equals("Ico") || attributeName.equals("Dic"))) {
            result = 20;
            
		} else if (id == 1015 && (attributeName.equals("FirstName") || attributeName.equals("MiddleName") || attributeName.equals("MaidenName"))) {
            result = 50;
		} else if (id == 1015 && attributeName.equals("LastName")) {
            result = 70;
		} else if (id == 1025 && attributeName.equals("Name")) {
            result = 100;
		} else if (id == 1024 && attributeName.equals("Street")) {
            result = 50;
		} else if (id == 1024 && attributeName.equals("StreetNumber")) {
            result = 10;
		} else {
			result = MAX_LENGTH_200;
		}
		
		return result;
	}

    /**
     * A stored 0 is kept as it is. Only a negative value, or a missing key (default -1), falls
     * back to SettingsHelper.getDuration().
     */
    public static int getNextCall() {
        int result = getIntPrefOrDefault("nextCall", -1);
        if (result < 0) {
            result = SettingsHelper.getDuration();
        }
        return result;
    }

	public static boolean isFieldLocked(int id) {
		AppRuleDao dao = new AppRuleDao();
		// Without a rule the field counts as unlocked; only a rule value of 0 locks it.
		AppRule rule = dao.findFirstRule(1, 2, id);
		
		if (rule != null) {
			return (rule.valueInt == 0) ? true : false;
		}
		return false;
	}
	
	public static boolean isModuleReadOnly(int id) {
		boolean result = false;
		
		if (modules.size() > 0) {
			Position p = modules.findPosition(0, id);
			// Read-only means the module exists and its quantity (the ReadOnly column) is exactly 1.
			result = (p != null) && (p.quantity == 1);
		}
		
		return result;
	}

	public static boolean isOrderButtonChangeQuantity() {
		return orderButtonChangeQuantity;
	}

    public static String getCurrentTitle() {
        return currentTitle;
    }

	public static boolean isRegisterPlanInfo() {
		return registerPlanInfo;
	}

	/**
	 * getIntPref returns 0 for a missing key, so a missing key and a stored 0 both fall back to
	 * SettingsHelper.getStepCount().
	 */
	public static int getSalePeriod() {
		int result = getIntPref("salePeriod");
		if (result == 0) {
			result = SettingsHelper.getStepCount();
		}
		return result;
	}

	/**
	 * Same lookup as getIntPref, done directly. A 0 or missing value falls back to
	 * SettingsHelper.getPlanPeriodLength().
	 */
	public static int getSalePlanPeriod() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int result = prefs.getInt("salePlanPeriod", 0);
		if (result == 0) {
			result = SettingsHelper.getPlanPeriodLength();
		}
		return result;
	}

	public static String getPlatformName() {
		// Always yields "Android_v100".
		return String.format("Android_%s", "v100");
	}

	/**
	 * The getters below use the fixed defaults false, 0, 0L and the empty string, so a missing key
	 * cannot be told apart from a stored default.
	 */
	public static boolean getBooleanPref(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, false);
	}

	public static int getIntPref(String key) {
		return getIntPrefOrDefault(key, 0);
	}

	public static int getIntPrefOrDefault(String key, int defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key, defaultValue);
	}

	public static long getLongPref(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong(key, 0L);
	}

	public static String getStringPref(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, "");
	}

	public static String getStringRes(int resourceId) {
        return context.getString(resourceId);
    }

	public static boolean isSyncCheckLater() {
		return getBooleanPref("syncCheckLater");
	}

	public static boolean isSyncReset() {
		return getBooleanPref("syncReset");
	}

	/**
	 * A missing key yields Date(0), the epoch.
	 */
	public static Date getSyncStock() {
		return new Date(getLongPref("syncStock"));
	}

	public static void init(Context context) {
		// The context must be stored before anything else, because initScreenSizes and every pref
		// helper used below, including setClientId and saveInt, read this static field.
		AppPrefs.context = context;
	    // The database instance is obtained before the user lookup and the module reload further
	    // down.
	    TanzanitDatabase.getInstance(context);
	    
	    initScreenSizes();
	    
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		language = prefs.getString("appData_appLanguageCurrent", "sk");
		appUserId = prefs.getInt("appData_appUserId", 0);
		userId = prefs.getInt("appData_userId", 0);
		prefs.getInt("appData_userType", 0);
		
		// without a stored client, take the client of the stored user
		clientId = prefs.getInt("appData_appClientId", 0);
		if ((clientId == 0) && (userId > 0)) {
			// The fallback client is the clientId field of the user's row. setClientId
			// stores it, so later starts read it from prefs and skip this lookup.
			Address address1 = SettingsHelper.getUser(userId);
			if (address1 != null) {
				setClientId(address1.clientId);
			}
		}
		// Applied after the client lookup, using the stored language or "sk".
		LocaleUtil.setLocale(context, language);

		prefs.getBoolean("appData_kOrderInfo", false);
		orderButtonChangeQuantity = prefs.getBoolean("orderButtonChangeQuantity", false);

	    // An existing pharmacy TypeId is reset to 6 at every start. When the key is absent,
	    // nothing is written.
	    if (prefs.contains("appData_rightPharmacy_TypeId")) {
            saveInt("appData_rightPharmacy_TypeId", 6);
        }
	    
	    // Reloads modules through RoleModulDao on every init, so in-memory flag changes from an
	    // earlier run do not survive.
	    reloadModules();
	    
	    // On failure, versionName keeps its previous value, which is null on the first init.
	    try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets dao.mode to 1 before querying all modules. Every delivery's sequence in each item's
	 * route, and each item's productId, is then set to 0, so each reload starts with those values
	 * cleared.
	 */
	public static void reloadModules() {
		RoleModulDao dao = new RoleModulDao();
		dao.mode = 1;
		
		modules = dao.findModuls(null);
		
		for(Position item : modules) {
			ArrayList<Delivery> alist = item.route;
			
			if ((alist != null) && (alist.size() > 0)) {
				for (Delivery addr : item.route) {
					addr.sequence = 0;
				}
			}
			item.productId = 0;
		}
	}
}
