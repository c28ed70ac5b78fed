package sk.alsato.tanzanit.model6;

import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class Address extends BaseRecord {
    public String	firstName;
    public int      userId;
    public String   lastName;
    public String	email;
    public int      clientId;
    public String	phone;
    public String	username;
    public String   password;
    public Date regTime;
    public int      state;
    public int      stateUser;
    public int      typeId;
    public Date serverTime;
    public String	nameAscii;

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
     * This rebuilds nameAscii on every call, overwriting any earlier value.
     */
    public String formatNameAscii() {
        nameAscii = "";
        if (!TextUtil.isEmpty(firstName)) nameAscii += TextUtil.stripAccentsLower(firstName);
        if (!TextUtil.isEmpty(lastName)) {
            // The space is added only when both parts are present, so firstName alone has no trailing
            // space.
            if (nameAscii.length() > 0) nameAscii += ' ';
            nameAscii += TextUtil.stripAccentsLower(lastName);
        }
        return nameAscii;
    }

    /**
     * The app user id comes from the first contract's sequence, which is 0 when there are none.
     */
    public void applySettings() {
        int u = Contract.findFirstId();
        AppPrefs.setAppUserId(u);
        // userId becomes the user id and clientId the client id. User type is always reset to 0.
        AppPrefs.setUserId(userId);
        AppPrefs.setUserType(0);
        AppPrefs.setClientId(clientId);
    }

    /**
     * Both userId and clientId must be positive, the same values applySettings writes.
     */
    public boolean isComplete() {
        if (userId <= 0) return false;
        return (clientId > 0);
    }
}
