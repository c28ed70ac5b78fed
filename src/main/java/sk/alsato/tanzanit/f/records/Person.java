package sk.alsato.tanzanit.f.records;

import d.a.a.util.TextUtil;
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

    public String name;

    public double price;

    public int quantity;

    public boolean selected;

    public int productId;

    public int typeId;

    public String code1;

    public String code2;

    public String code3;

    public String nationalId;

    public String sukl;

    public int state;

    public Date regTime;

    public Date serverTime;

    public int campaignId;

    public int campaignProductTypeId;

    public String currency;

    public int vatCode;

    public String description;

    public int fileDataId;

    public String extension;

    public String imageKey;

    public int imageId;

    /**
     * Vráti kľúč na vyhľadávanie zložený z priezviska a mena
     * @return kľúč alebo prázdny reťazec
     */
    public String getSearchKey() {
        // Last name goes before first name; a part is skipped when it is empty.
        ArrayList<String> result = new ArrayList<>();
        if (!TextUtil.isEmpty(lastName)) {
            result.add(lastName);
        }
        if (!TextUtil.isEmpty(firstName)) {
            result.add(firstName);
        }
        if (result.size() > 0) {
            // Parts are joined with one space and lowercased before the accents are stripped, e.g. "Last" and "First"
            // give "last first".
            return TextUtil.stripAccents(TextUtils.join(" ", result).toLowerCase());
        }
        // Reached when both parts were skipped; nothing is stripped in that case.
        return "";
    }

    public boolean isValid() {
        return true;
    }

    /**
     * The name without accents and in lower case, as the NameASCII column keeps it.
     */
    public String getNameAscii() {
        return TextUtil.stripAccentsLower(name);
    }
}
