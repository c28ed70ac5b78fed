package sk.alsato.tanzanit.model6;

import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class Address extends BaseRecord {
    public String	street;
    public int      houseNumber;
    public String   secondaryText;
    public String	city;
    public int      floor;
    public String	postalCode;
    public String	country;
    public String   region;
    public Date validDate;
    public int      latitudeCode;
    public int      longitudeCode;
    public int      zoneId;
    public Date updateDate;
    public String	formatted;

    public Address() {
    }

    /**
     * Zeroes user id, user type and client id in AppPrefs.
     */
    public static void resetDefaults() {
        AppPrefs.setUserId(0);
        AppPrefs.setUserType(0);
        AppPrefs.setClientId(0);
    }

    /**
     * This rebuilds formatted on every call, overwriting any earlier value.
     */
    public String formatAddress() {
        formatted = "";
        if (!TextUtil.isEmpty(street)) formatted += TextUtil.stripAccentsLower(street);
        if (!TextUtil.isEmpty(secondaryText)) {
            // The space is added only when both parts are present, so street alone has no trailing
            // space.
            if (formatted.length() > 0) formatted += ' ';
            formatted += TextUtil.stripAccentsLower(secondaryText);
        }
        return formatted;
    }

    /**
     * The app user id comes from the first contract's sequence, which is 0 when there are none.
     */
    public void applySettings() {
        int u = Contract.findFirstId();
        AppPrefs.setAppUserId(u);
        // houseNumber becomes the user id and floor the client id. User type is always reset to 0.
        AppPrefs.setUserId(houseNumber);
        AppPrefs.setUserType(0);
        AppPrefs.setClientId(floor);
    }

    /**
     * Both houseNumber and floor must be positive, the same values applySettings writes.
     */
    public boolean isComplete() {
        if (houseNumber <= 0) return false;
        return (floor > 0);
    }
}
