/*
 * Converts person records between server JSON and Person objects for sync. Incoming responses
 * reach parseItem one entry at a time, which parses each with parsePerson and appends valid
 * results to the shared persons list. toJson goes the other way: it writes scalar fields directly
 * and hands nested lists (specifications, contacts, addresses, contact values, bank accounts,
 * profile) to other JSON helpers in this package. Birthday uses the MsDate parse and format pair,
 * while RegTime and ServerTime use the Alt pair on both sides, so values round-trip in the same
 * text format.
 */
package sk.alsato.tanzanit.dao2;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Booking2;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.PersonList;
import sk.alsato.tanzanit.records.Visit;
import sk.alsato.tanzanit.records.VisitList;

/**
 * Json pre vysledok operacie zo servera
 * nacitanie listu osob
 */

public class PersonJson3 extends SyncResponse {

    /**
     * Collects every valid person across all parseItem calls on this response; nothing here clears
     * it, so repeated parsing appends.
     */
    public PersonList persons = new PersonList();

    public static Person parsePerson(JSONObject json) {
        Person person = new Person();

        String key;
        JSONArray names = json.names();

        // polia v poradi ako definovane v objekte
        for (int i=0; i < names.length(); i++) {
            key = names.optString(i);
            // Keys match case-insensitively, so personid fills personId just as PersonId does.
            // Keys that match no branch are ignored, and a key holding JSON null is skipped,
            // leaving the Person default in place.
            if (null == key || json.isNull(key)) continue;

            if (key.equalsIgnoreCase("PersonId")) {
                // optInt yields 0 when the value cannot be read as a number, which is the same
                // result as an absent key.
                person.personId = json.optInt(key);

            } else if (key.equalsIgnoreCase("TypeId")) {
                person.typeId = json.optInt(key);

            } else if (key.equalsIgnoreCase("FirstName")) {
                person.firstName = json.optString(key);

            } else if (key.equalsIgnoreCase("LastName")) {
                person.lastName = json.optString(key);

            } else if (key.equalsIgnoreCase("MiddleName")) {
                person.middleName = json.optString(key);

            } else if (key.equalsIgnoreCase("MaidenName")) {
                person.maidenName = json.optString(key);

            } else if (key.equalsIgnoreCase("TitleBeforeId")) {
                person.titleBeforeId = json.optInt(key);

            } else if (key.equalsIgnoreCase("TitleAfterId")) {
                person.titleAfterId = json.optInt(key);

            } else if (key.equalsIgnoreCase("PersonalNumber")) {
                person.personalNumber = json.optString(key);

            } else if (key.equalsIgnoreCase("IdentityNumber")) {
                person.identityNumber = json.optString(key);

            } else if (key.equalsIgnoreCase("GenderId")) {
                person.genderId = json.optInt(key);

            } else if (key.equalsIgnoreCase("MaritalStatusId")) {
                person.maritalStatusId = json.optInt(key);

            } else if (key.equalsIgnoreCase("Birthday")) {
                // Birthday goes through parseMsDate while the timestamp keys below use
                // parseMsDateAlt; toJson mirrors this with formatMsDate and formatMsDateAlt.
                person.birthDate = TextUtil.parseMsDate(json.optString(key));

            } else if (key.equalsIgnoreCase("BirthdayPlace")) {
                person.birthdayPlace = json.optString(key);

            } else if (key.equalsIgnoreCase("RegTime")) {
                // RegTime is read into regTime and ModiTime into modiTime.
                person.regTime = TextUtil.parseMsDateAlt(json.optString(key));

            } else if (key.equalsIgnoreCase("ModiTime")) {
                person.modiTime = TextUtil.parseMsDateAlt(json.optString(key));

            } else if (key.equalsIgnoreCase("State")) {
                person.state = json.optInt(key);

            } else if (key.equalsIgnoreCase("RequestNote")) {
                person.requestNote = json.optString(key);

            } else if (key.equalsIgnoreCase("SpecCodes")) {
                person.specCodes = json.optString(key);

            } else if (key.equalsIgnoreCase("ServerTime")) {
                // serverTime read here is written back by toJson under ServerTime, falling back to
                // modiTime when it is null.
                person.serverTime = TextUtil.parseMsDateAlt(json.optString(key));
            }
        }

        // validate
        return !person.isValid() ? null : person;
    }

    @Override
    public void parseItem(JSONObject entry) {
        // Entries that fail validation come back as null and are dropped, so persons holds only
        // valid records.
        Person person = parsePerson(entry);
        if (person != null) persons.add(person);
    }

    /**
     * Zero numbers, empty strings, null dates and null or empty lists are left out, so the
     * receiver sees them as absent keys, and parsing the output back leaves those fields at their
     * defaults. ModiTime is never written; modiTime only travels as the ServerTime fallback.
     */
    public static String toJson(Person entry) throws JSONException {
        JSONObject json = new JSONObject();

        if (0 != entry.personId)
            json.put("PersonId", entry.personId);

        if (0 != entry.typeId)
            json.put("TypeId", entry.typeId);

        if (!TextUtil.isEmpty(entry.firstName))
            json.put("FirstName", entry.firstName);

        if (!TextUtil.isEmpty(entry.lastName))
            json.put("LastName", entry.lastName);

        if (!TextUtil.isEmpty(entry.middleName))
            json.put("MiddleName", entry.middleName);

        if (!TextUtil.isEmpty(entry.maidenName))
            json.put("MaidenName", entry.maidenName);

        if (0 != entry.titleBeforeId)
            json.put("TitleBeforeId", entry.titleBeforeId);

        if (0 != entry.titleAfterId)
            json.put("TitleAfterId", entry.titleAfterId);

        if (!TextUtil.isEmpty(entry.personalNumber))
            json.put("PersonalNumber", entry.personalNumber);

        if (!TextUtil.isEmpty(entry.identityNumber))
            json.put("IdentityNumber", entry.identityNumber);

        if (0 != entry.genderId)
            json.put("GenderId", entry.genderId);

        if (0 != entry.maritalStatusId)
            json.put("MaritalStatusId", entry.maritalStatusId);

        if (null != entry.birthDate)
            json.put("Birthday", TextUtil.formatMsDate(entry.birthDate));

        if (!TextUtil.isEmpty(entry.birthdayPlace))
            json.put("BirthdayPlace", entry.birthdayPlace);

        if (null != entry.regTime)
            json.put("RegTime", TextUtil.formatMsDateAlt(entry.regTime));

        if (0 != entry.state)
            json.put("State", entry.state);

        if (!TextUtil.isEmpty(entry.requestNote))
            json.put("RequestNote", entry.requestNote);

        if (!TextUtil.isEmpty(entry.specCodes))
            json.put("SpecCodes", entry.specCodes);

        // cas servera, inak cas zmeny
        Date serverTime = entry.serverTime;
        // The assignment runs only when serverTime is null, so ServerTime carries serverTime if
        // set, otherwise modiTime, otherwise it is omitted.
        if (serverTime != null || (serverTime = entry.modiTime) != null)
            json.put("ServerTime", TextUtil.formatMsDateAlt(serverTime));

        // Specifikacie
        if (entry.positions != null && entry.positions.size() > 0)
            json.put("Specifications", PersonSpecJsonParser.toJsonArray(entry.positions));

        // Contacts (Booking, Visit)
        if (entry.contact != null && entry.contact.size() > 0) {
            // Every booking goes out under PersonContacts, but only bookings with a non-null slot
            // add their Visit to PersonRegisters, so a booking without a slot appears in the first
            // array only. If no booking has a slot, PersonRegisters is built from an empty
            // VisitList.
            json.put("PersonContacts", RegisterJsonLoader.toJsonArray(entry.contact));

            // Booking -> Visit -> PersonRegister
            VisitList visits = new VisitList();
            for (Booking2 booking : entry.contact) {
                Visit visit = booking.slot;
                if (visit != null) visits.add(visit);
            }
            json.put("PersonRegisters", PersonRegisterJsonParser.toJsonArray(visits));
        }

        // Addresses
        if (entry.addresses != null && entry.addresses.size() > 0)
            json.put("Addresses", PersonJson.listToJson(entry.addresses));

        // ContactValues
        if (entry.country != null && entry.country.size() > 0)
            json.put("ContactValues", ContactValueJson2.toJsonArray(entry.country));

        // Accounts
        if (entry.bankAccount != null && entry.bankAccount.size() > 0)
            json.put("BankAccounts", PersonJson2.listToJson(entry.bankAccount));

        // Note
        if (entry.profile != null)
            json.put("PersonFT", PersonJsonParser.toJson(entry.profile));

        // Returns the serialized text rather than the JSONObject, so callers receive a finished
        // string.
        return json.toString();
    }
}
