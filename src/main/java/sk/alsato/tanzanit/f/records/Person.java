package sk.alsato.tanzanit.f.records;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Person extends BaseRecord {

    public int id;

    public int titleId;

    public String code;

    public String middleName;

    public String nickname;

    public String lastName;

    public String firstName;

    public String address;

    public Date birthDate;

    public int genderId;

    public Date deathDate;

    public double height;

    public int roomId;

    public int priority;

    public String phone;

    public boolean isDeceased;

    public int insuranceId;

    public boolean hasInsurance;

    public int nationalityId;

    public boolean vip;

    /**
     * Vráti kľúč na vyhľadávanie zložený z priezviska a mena
     * @return kľúč alebo prázdny reťazec
     */
    public String getSearchKey() {
        // Last name goes before first name; a part is skipped when b_2.d returns true for it.
        ArrayList<String> result = new ArrayList<>();
        if (!d.a.a.e.b_2.d(lastName)) {
            result.add(lastName);
        }
        if (!d.a.a.e.b_2.d(firstName)) {
            result.add(firstName);
        }
        if (result.size() > 0) {
            // Parts are joined with one space and lowercased before b_2.u, e.g. "Last" and "First"
            // give "last first".
            return d.a.a.e.b_2.u(TextUtils.join(" ", result).toLowerCase());
        }
        // Reached when both parts were skipped; b_2.u is not applied in that case.
        return "";
    }

    public boolean isEnabled() {
        return true;
    }
}
