/*
 * Maps rows of the reg_Register table, joined with one address, the register type and location
 * names, into Registration objects, and writes them back through ContentValues or reusable
 * compiled statements. Every read goes through fillList. It resets lastRegisterId, lets
 * readRegister turn each cursor row into a register or fold it into the previous one, and then
 * lets loadTargets attach child lists when rowCount is 1. The searches assemble SQL text from
 * filter fields and can add the distance from the position stored in AppPrefs. Writes that go
 * through insertAndGet or updateRegister force State to 3. They then rewrite the child rows keyed
 * by the register's stage, which holds its RegisterId.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.data.target.RegisterTargetDao;
import sk.alsato.tanzanit.model.invoice.InvoiceDraft;
import sk.alsato.tanzanit.model.invoice.InvoiceTotal;
import sk.alsato.tanzanit.records.Badge;
import sk.alsato.tanzanit.records.Comment;
import sk.alsato.tanzanit.records.Counter;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Flag;
import sk.alsato.tanzanit.records.ItemList;
import sk.alsato.tanzanit.records.Link;
import sk.alsato.tanzanit.records.Marker;
import sk.alsato.tanzanit.records.Range;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.Review;
import sk.alsato.tanzanit.records.Token;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.DateUtils;

/****************************************************************************************

    Table reg_Register

*****************************************************************************************/
public class RegisterDao extends TableDao {

    /**
     * RegisterId of the last cursor row that began a new register during the current fillList
     * pass. readRegister compares each target row against it to detect a continuation row. It
     * starts at 0 on every pass, so a leftover value from an earlier query cannot swallow the
     * first row.
     */
    private int lastRegisterId;

    public RegisterDao() {
        this(null);
    }

    public RegisterDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "reg_Register";
        // Default select used by findAllOrdered. It picks each register's RegisterAddress row of
        // TypeId 1 whose address State is neither 1 nor 4, the two format arguments. The joins are
        // left outer, so a register without such an address still comes back, with null address
        // columns. The inner join on cl_RegisterType drops any register whose TypeId has no type
        // row. a.State is renamed RegisterState, which readRegister falls back to.
        customSelect = String.format(" select distinct " +
                "        a.RegisterId, a.TypeId, a.Name, a.Ico, a.Dic, a.Icdph, a.RegTime, a.ModiTime, a.State as RegisterState, " +
                "        a.ORCity, a.ORDivision, a.ORNumber, a.HoldingTax, a.RequestNote, " +
                "        rt.Name as TypeName, " +
                "        ad.AddressId, ad.Street, ad.CadastralNumber, ad.StreetNumber, ad.CountryId, ad.DistrictId, ad.CityId, ad.ZipId, ad.State as AddresState, ad.Latitude, ad.Longitude, " +
                "        clCo.Name as CountryName, " +
                "        clD.Name as DistrictName, " +
                "        clCi.Name as CityName, " +
                "        clZ.Name as ZipName " +
                "    from %s a " +
                "    left outer join ( " +
                "                    select ra.RegisterId, ra.TypeId, ad.AddressId " +
                "                      from reg_RegisterAddress ra " +
                "                      inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                "                      where ra.TypeId = 1 and ad.State not in (%s, %s) " +
                "                   ) ra on ra.RegisterId = a.RegisterId " +
                "    left outer join reg_Address ad on ad.AddressId = ra.AddressId " +
                "    inner join cl_RegisterType rt on rt.CodeId = a.TypeId " +

                "    left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId " +
                "    left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId " +
                "    left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId " +
                "    left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId",  "reg_Register",
                1, 4);
        // defaultOrder is used by findAll. pageSize adds a LIMIT of 500 in findAllOrdered and
        // buildSearchQuery, and in findBySearch only when onlyTarget is off.
        defaultOrder = "a.Name";
        pageSize = 500;
    }

    // Adds the target value to the given register, or, when none is given, to the last one in the
    // list if it has the same RegisterId.
    // Returns true when the value was merged into the last register of the list.
    private boolean addTargetValue(Registration lastRegister, int registerId, int typeId, String targetValue, ItemList list) {
        Registration register = lastRegister;
        // stage holds the RegisterId that readRegister stored, so this picks the list's last
        // register only when it came from an earlier row of the same register.
        if (register == null && list.size() > 0 && list.get(list.size() - 1).stage == registerId)
            register = list.get(list.size() - 1);
        if (register != null && !TextUtil.isEmpty(targetValue)) {
            // A value of target type 1 becomes the token and currency and goes to the front of
            // lines; any other type is appended. Example: rows with value A of type 2 and then B
            // of type 1 give lines [B, A] and token B.
            if (typeId == 1) {
                register.token = targetValue;
                register.period.currency = targetValue;
                // lines is null when the first row of this register did not have TargetValueAll 1,
                // so only a type 1 value leaves a mark, through token and currency.
                if (register.period.lines != null)
                    register.period.lines.add(0, targetValue);
            } else {
                if (register.period.lines != null)
                    register.period.lines.add(targetValue);
            }
        }
        // True only in the merge case, where no register was passed in and the list had a last
        // entry with the same RegisterId. It is true even when targetValue was empty and nothing
        // was added, so readRegister
        // still drops that row.
        return lastRegister == null && register != null;
    }

    /**
     * Inserts each non-null child list under register.stage. It then always replaces
     * register.ledger with a new Comment whose id is the stage, fills it through updateSummary and
     * inserts it. Callers are insertAndGet, after a successful insert, and saveRelated, after
     * deleteRelated has removed the old child rows.
     */
    public void saveChildren(Registration register) {
        if (register.guests != null) {
            register.guests.insertAll(database, register.stage);
        }
        if (register.addresses != null) {
            register.addresses.insertAll(database, register.stage);
        }
        if (register.registry != null) {
            register.registry.insertAll(database, register.stage);
        }
        if (register.audit != null) {
            register.audit.insertAll(database, register.stage);
        }
        if (register.invoices != null) {
            register.invoices.insertAll(database, register.stage);
        }
        if (register.payments != null) {
            register.payments.insertAll(database, register.stage);
        }
        register.ledger = new Comment();
        register.ledger.id = register.stage;
        register.ledger.updateSummary(database, register);
        register.ledger.insert(database);
    }

    /**
     * Binds the 16 parameters of insertRow's INSERT in its column order: TypeId, Name, Ico, Dic,
     * Icdph, ORCity, ORDivision, ORNumber, HoldingTax, RegTime, ModiTime, State, RequestNote,
     * ServerTime, NameASCII, RegisterId. Empty strings are stored as NULL. Change the column list
     * and these positions together.
     */
    public void bindInsertValues(SQLiteStatement sqLiteStatement, Registration register) {
        sqLiteStatement.bindLong(1, register.priority);
        if (TextUtil.isEmpty(register.label))
            sqLiteStatement.bindNull(2);
        else
            sqLiteStatement.bindString(2, register.label);
        if (TextUtil.isEmpty(register.description))
            sqLiteStatement.bindNull(3);
        else
            sqLiteStatement.bindString(3, register.description);
        if (TextUtil.isEmpty(register.email))
            sqLiteStatement.bindNull(4);
        else
            sqLiteStatement.bindString(4, register.email);
        if (TextUtil.isEmpty(register.phone))
            sqLiteStatement.bindNull(5);
        else
            sqLiteStatement.bindString(5, register.phone);
        if (TextUtil.isEmpty(register.city))
            sqLiteStatement.bindNull(6);
        else
            sqLiteStatement.bindString(6, register.city);
        if (TextUtil.isEmpty(register.street))
            sqLiteStatement.bindNull(7);
        else
            sqLiteStatement.bindString(7, register.street);
        if (TextUtil.isEmpty(register.zip))
            sqLiteStatement.bindNull(8);
        else
            sqLiteStatement.bindString(8, register.zip);
        sqLiteStatement.bindLong(9, register.quota);
        // Unlike buildValues, a null openedDate gets no current-time fallback here; what is bound
        // then depends on TextUtil.formatDate.
        sqLiteStatement.bindString(10, TextUtil.formatDate(register.openedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the moment of binding, whatever the register holds.
        sqLiteStatement.bindString(11, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        sqLiteStatement.bindLong(12, register.level);
        if (TextUtil.isEmpty(register.owner))
            sqLiteStatement.bindNull(13);
        else
            sqLiteStatement.bindString(13, register.owner);
        sqLiteStatement.bindString(14, TextUtil.formatDate(register.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // NameASCII is the label without accents and in lower case, the same normalisation the
        // searches apply to filter text before a LIKE on NameASCII columns.
        if (TextUtil.isEmpty(register.label))
            sqLiteStatement.bindNull(15);
        else
            sqLiteStatement.bindString(15, TextUtil.stripAccentsLower(register.label));
        // RegisterId comes last, matching its place at the end of the INSERT column list.
        sqLiteStatement.bindLong(16, register.stage);
    }

    /**
     * Same bindings as bindInsertValues, because updateRow's SET list uses the same order and puts
     * RegisterId as parameter 16 in its WHERE clause. Keep the two methods and both SQL strings in
     * step.
     */
    public void bindUpdateValues(SQLiteStatement sqLiteStatement, Registration register) {
        sqLiteStatement.bindLong(1, register.priority);
        if (TextUtil.isEmpty(register.label))
            sqLiteStatement.bindNull(2);
        else
            sqLiteStatement.bindString(2, register.label);
        if (TextUtil.isEmpty(register.description))
            sqLiteStatement.bindNull(3);
        else
            sqLiteStatement.bindString(3, register.description);
        if (TextUtil.isEmpty(register.email))
            sqLiteStatement.bindNull(4);
        else
            sqLiteStatement.bindString(4, register.email);
        if (TextUtil.isEmpty(register.phone))
            sqLiteStatement.bindNull(5);
        else
            sqLiteStatement.bindString(5, register.phone);
        if (TextUtil.isEmpty(register.city))
            sqLiteStatement.bindNull(6);
        else
            sqLiteStatement.bindString(6, register.city);
        if (TextUtil.isEmpty(register.street))
            sqLiteStatement.bindNull(7);
        else
            sqLiteStatement.bindString(7, register.street);
        if (TextUtil.isEmpty(register.zip))
            sqLiteStatement.bindNull(8);
        else
            sqLiteStatement.bindString(8, register.zip);
        sqLiteStatement.bindLong(9, register.quota);
        sqLiteStatement.bindString(10, TextUtil.formatDate(register.openedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        sqLiteStatement.bindString(11, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        sqLiteStatement.bindLong(12, register.level);
        if (TextUtil.isEmpty(register.owner))
            sqLiteStatement.bindNull(13);
        else
            sqLiteStatement.bindString(13, register.owner);
        sqLiteStatement.bindString(14, TextUtil.formatDate(register.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(register.label))
            sqLiteStatement.bindNull(15);
        else
            sqLiteStatement.bindString(15, TextUtil.stripAccentsLower(register.label));
        sqLiteStatement.bindLong(16, register.stage);
    }

    /**
     * Builds the column map for SQLiteDatabase insert and update, with the same field-to-column
     * mapping readRegister reads back: priority is TypeId, label is Name, description is Ico,
     * email is Dic, phone is Icdph, city, street and zip are the OR columns, quota is HoldingTax,
     * level is State, owner is RequestNote, dueDate is ServerTime. A column named in
     * ignoredColumns is left out of the map.
     */
    public ContentValues buildValues(Registration register, boolean withId) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("TypeId"))
            values.put("TypeId", register.priority);
        if (ignoredColumns == null || !ignoredColumns.contains("Name"))
            values.put("Name", register.label);
        // Both spellings of the name are checked, so either entry in ignoredColumns suppresses the
        // derived column. An empty label stores an empty string rather than NULL.
        if (ignoredColumns == null || (!ignoredColumns.contains("nameASCII") && !ignoredColumns.contains("NameASCII")))
            values.put("NameASCII", !TextUtil.isEmpty(register.label) ? TextUtil.stripAccentsLower(register.label) : "");
        if (ignoredColumns == null || !ignoredColumns.contains("Ico"))
            values.put("Ico", register.description);
        if (ignoredColumns == null || !ignoredColumns.contains("Dic"))
            values.put("Dic", register.email);
        if (ignoredColumns == null || !ignoredColumns.contains("Icdph"))
            values.put("Icdph", register.phone);
        if (ignoredColumns == null || !ignoredColumns.contains("ORCity"))
            values.put("ORCity", register.city);
        if (ignoredColumns == null || !ignoredColumns.contains("ORDivision"))
            values.put("ORDivision", register.street);
        if (ignoredColumns == null || !ignoredColumns.contains("ORNumber"))
            values.put("ORNumber", register.zip);
        if (ignoredColumns == null || !ignoredColumns.contains("HoldingTax"))
            values.put("HoldingTax", register.quota);
        // A null openedDate is stored as the current time.
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            values.put("RegTime", TextUtil.formatDate(register.openedDate != null ? register.openedDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("State"))
            values.put("State", register.level);
        if (ignoredColumns == null || !ignoredColumns.contains("RequestNote"))
            values.put("RequestNote", register.owner);
        // ServerTime takes dueDate, or the current time when dueDate is null.
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            values.put("ServerTime", TextUtil.formatDate(register.dueDate != null ? register.dueDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId"))
            values.put("RegisterId", register.stage);
        return values;
    }

    /**
     * Turns the cursor's current row into a register, or returns null when the row only continues
     * the previous register or the register is not active. Example with rows (7, A), (7, B), (9,
     * C) in RegisterId order and TargetValueAll 1: row 1 builds register 7 with lines [A]. Row 2
     * merges B into it and returns null. Row 3 builds register 9. With TargetValueAll 0, row 2 is
     * dropped without adding B.
     */
    public Registration readRegister(Cursor cur, ItemList list) {
        int registerId;
        int idx = cur.getColumnIndex("RegisterId");
        if (idx > -1 && !cur.isNull(idx))
            registerId = cur.getInt(idx);
        else
            registerId = 0;

        int targetId;
        idx = cur.getColumnIndex("TargetId");
        if (idx > -1 && !cur.isNull(idx))
            targetId = cur.getInt(idx);
        else
            targetId = 0;

        int targetTypeId = 0;
        boolean isTargetValueAll = false;
        // Default used when the row has no TargetValueName; it is what addTargetValue receives.
        String targetValueName = " ";
        // Only target rows are merged. A query without TargetId builds one register per row, even
        // when RegisterIds repeat.
        if (targetId > 0) {
            idx = cur.getColumnIndex("TargetValueAll");
            if (idx > -1 && !cur.isNull(idx)) {
                int val4 = cur.getInt(idx);
                if (val4 == 1)
                    isTargetValueAll = true;
            }
            idx = cur.getColumnIndex("TargetTypeId");
            if (idx > -1 && !cur.isNull(idx))
                targetTypeId = cur.getInt(idx);
            idx = cur.getColumnIndex("TargetValueName");
            if (idx > -1 && !cur.isNull(idx))
                targetValueName = cur.getString(idx);
            // further rows of the same register only add their target value
            if ((lastRegisterId == registerId) && (!isTargetValueAll || addTargetValue(null, registerId, targetTypeId, targetValueName, list))) {
                // Reached for a repeated RegisterId when TargetValueAll is not 1, or when the
                // value was merged into the list's last register.
                return null;
            }
        }
        // Only rows that start a register move this marker. fillList resets it before each query.
        lastRegisterId = registerId;

        Registration register = new Registration();
        // stage carries the RegisterId; addTargetValue, loadTargets, saveChildren and the delete
        // and update methods all key on it.
        register.stage = registerId;
        idx = cur.getColumnIndex("TypeId");
        if (idx > -1 && !cur.isNull(idx))
            register.priority = cur.getInt(idx);
        idx = cur.getColumnIndex("Name");
        if (idx > -1 && !cur.isNull(idx))
            register.label = cur.getString(idx);
        idx = cur.getColumnIndex("Ico");
        if (idx > -1 && !cur.isNull(idx))
            register.description = cur.getString(idx);
        idx = cur.getColumnIndex("Dic");
        if (idx > -1 && !cur.isNull(idx))
            register.email = cur.getString(idx);
        idx = cur.getColumnIndex("Icdph");
        if (idx > -1 && !cur.isNull(idx))
            register.phone = cur.getString(idx);
        idx = cur.getColumnIndex("ORCity");
        if (idx > -1 && !cur.isNull(idx))
            register.city = cur.getString(idx);
        idx = cur.getColumnIndex("ORDivision");
        if (idx > -1 && !cur.isNull(idx))
            register.street = cur.getString(idx);
        idx = cur.getColumnIndex("ORNumber");
        if (idx > -1 && !cur.isNull(idx))
            register.zip = cur.getString(idx);
        idx = cur.getColumnIndex("HoldingTax");
        if (idx > -1 && !cur.isNull(idx))
            register.quota = cur.getInt(idx);
        idx = cur.getColumnIndex("RegTime");
        if (idx > -1 && !cur.isNull(idx))
            register.openedDate = TextUtil.parseDate(cur.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        // ModiTime is read into closedDate; buildValues does not write closedDate back, since
        // ModiTime is always set to now on writing.
        idx = cur.getColumnIndex("ModiTime");
        if (idx > -1 && !cur.isNull(idx))
            register.closedDate = TextUtil.parseDate(cur.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        idx = cur.getColumnIndex("State");
        // The customSelect aliases the column as RegisterState, while the a.* searches return it
        // as State.
        if (idx < 0)
            idx = cur.getColumnIndex("RegisterState");
        if (idx > -1 && !cur.isNull(idx))
            register.level = cur.getInt(idx);
        idx = cur.getColumnIndex("RequestNote");
        if (idx > -1 && !cur.isNull(idx))
            register.owner = cur.getString(idx);
        idx = cur.getColumnIndex("ServerTime");
        if (idx > -1 && !cur.isNull(idx))
            register.dueDate = TextUtil.parseDate(cur.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        idx = cur.getColumnIndex("TypeName");
        if (idx > -1 && !cur.isNull(idx))
            register.remark = cur.getString(idx);
        // A contract is always created and filled from the joined address: kind is AddressId,
        // number is Street, issuer is StreetNumber, city is CityName, street is ZipName, comment
        // is CountryName, amount is Latitude and tax is Longitude.
        register.contract = new Document();
        idx = cur.getColumnIndex("AddressId");
        if (idx > -1 && !cur.isNull(idx))
            register.contract.kind = cur.getInt(idx);
        idx = cur.getColumnIndex("Street");
        if (idx > -1 && !cur.isNull(idx))
            register.contract.number = cur.getString(idx);
        idx = cur.getColumnIndex("StreetNumber");
        if (idx > -1 && !cur.isNull(idx))
            register.contract.issuer = cur.getString(idx);
        idx = cur.getColumnIndex("CityName");
        if (idx > -1 && !cur.isNull(idx))
            register.contract.city = cur.getString(idx);
        idx = cur.getColumnIndex("ZipName");
        if (idx > -1 && !cur.isNull(idx))
            register.contract.street = cur.getString(idx);
        idx = cur.getColumnIndex("CountryName");
        if (idx > -1 && !cur.isNull(idx))
            register.contract.comment = cur.getString(idx);
        idx = cur.getColumnIndex("Latitude");
        if (idx > -1 && !cur.isNull(idx))
            register.contract.amount = cur.getDouble(idx);
        idx = cur.getColumnIndex("Longitude");
        if (idx > -1 && !cur.isNull(idx))
            register.contract.tax = cur.getDouble(idx);
        // CountAddress exists only when a search ran with fromSidebar set.
        idx = cur.getColumnIndex("CountAddress");
        if (idx > -1 && !cur.isNull(idx))
            register.units = cur.getInt(idx);
        // Placeholder token that addTargetValue replaces with a value of target type 1.
        register.token = " ";
        if (targetId > 0) {
            // period must exist before addTargetValue runs below, because that method dereferences
            // it. A later continuation row merges only into a register built here from a target
            // row, so it also finds a period.
            register.period = new InvoiceDraft();
            idx = cur.getColumnIndex("TargetValidFrom");
            if (idx > -1 && !cur.isNull(idx))
                register.period.dueDate = TextUtil.parseDate(cur.getString(idx), "yyyy-MM-dd");
            idx = cur.getColumnIndex("TargetValidTo");
            if (idx > -1 && !cur.isNull(idx))
                register.period.paidDate = TextUtil.parseDate(cur.getString(idx), "yyyy-MM-dd");
            idx = cur.getColumnIndex("TargetFrequency");
            // vatRate takes the target frequency and discount the target period, as the queries
            // resolve them from the register or target-value row.
            if (idx > -1 && !cur.isNull(idx))
                register.period.vatRate = cur.getInt(idx);
            idx = cur.getColumnIndex("TargetPeriod");
            if (idx > -1 && !cur.isNull(idx))
                register.period.discount = cur.getInt(idx);
            // A lines list, and thus the collection of every target value, exists only when
            // TargetValueAll is 1, which findBySearch selects when filter.archived is set.
            if (isTargetValueAll)
                register.period.lines = new ArrayList<>();
            // With the register passed in, addTargetValue works on this register and its return
            // value is false, so it is ignored.
            addTargetValue(register, registerId, targetTypeId, targetValueName, list);
            idx = cur.getColumnIndex("TargetCountCall");
            // offset is the count of matching calls inside the target's validity, and limit is the
            // newest call's TimeFromNUM.
            if (idx > -1 && !cur.isNull(idx))
                register.offset = cur.getInt(idx);
            idx = cur.getColumnIndex("TargetLastCall");
            if (idx > -1 && !cur.isNull(idx))
                register.limit = cur.getInt(idx);
            // fulfilment in percent of the calls expected up to today
            if (register.period.vatRate > 0) {
                float val1 = register.offset;
                // the day the target starts counts as one, so its first day gives no division by zero
                float val2 = Math.max(1, DateUtils.daysBetween(register.period.dueDate, new Date()));
                float val3 = DateUtils.daysBetween(register.period.dueDate, register.period.paidDate);
                // rate is calls made divided by calls expected so far, in percent: elapsed days
                // times frequency spread over the target's whole span. Example: frequency 4 over a
                // 30-day span, 15 days elapsed and 2 calls give 15 * 4 / 30 = 2 expected, so rate
                // = 2 / 2 * 100 = 100. If daysBetween gives 0 for the span, float division makes
                // the expected count Infinity and rate 0.
                register.rate = val1 / (val2 * register.period.vatRate / val3) * 100;
            }
        } else {
            // Plain searches take the last call from the LastCall column, which only findBySearch
            // without onlyTarget selects.
            idx = cur.getColumnIndex("LastCall");
            if (idx > -1 && !cur.isNull(idx))
                register.limit = cur.getInt(idx);
        }

        // An inactive register is not returned. lastRegisterId already holds its id, so a
        // following row of the same register finds no matching last register in the list. With
        // TargetValueAll 1 that row builds a register of its own; otherwise it is dropped.
        if (register.isActive())
            return register;
        return null;
    }

    // Rebuilds a comma separated list of numeric ids for use in an IN clause.
    private static String toIdList(String ids) {
        ArrayList<String> result = new ArrayList<>();
        for (String part : ids.split(",")) {
            String value = part.trim();
            if (!value.isEmpty())
                result.add(String.valueOf(Long.parseLong(value)));
        }
        return TextUtils.join(",", result);
    }

    public ItemList findWithDistance(FilterTemplate filter) {
        // The query goes through fillList, so row merging, the isActive filter and loadTargets
        // apply before distances are added.
        String query = buildSearchQuery(filter);
        ItemList result = new ItemList();
        fillList(result, query);
        // AppPrefs.latitude and longitude serve as latitude and longitude of the current position.
        // contract.amount and tax, read from Latitude and Longitude, serve as those of the
        // address. A zero on either side leaves total untouched; otherwise it receives the
        // distance in metres.
        for (Registration reg : result) {
            if (reg.contract != null && AppPrefs.latitude != 0 && AppPrefs.longitude != 0 && reg.contract.amount != 0 && reg.contract.tax != 0) {
                Location currentLocation = new Location("current");
                currentLocation.setLatitude(AppPrefs.latitude);
                currentLocation.setLongitude(AppPrefs.longitude);
                Location addressLocation = new Location("address");
                addressLocation.setLatitude(reg.contract.amount);
                addressLocation.setLongitude(reg.contract.tax);
                reg.contract.total = currentLocation.distanceTo(addressLocation);
            }
        }
        return result;
    }

    /**
     * Like buildSearchQuery, but limited to the districts of the address filter or of the user's
     * positions. When filter.onlyTarget is set, it is also joined to the user's current targets,
     * giving one row per target value.
     */
    public ItemList findBySearch(FilterTemplate filter) {
        // where collects the conditions joined by buildWhere, con the extra joins, and where2 an
        // extra select column.
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> con = new ArrayList<>();
        String where2;
        // targetIds restricts target values and only makes sense when the target joins below are
        // added.
        if (filter.onlyTarget && !TextUtil.isEmpty(filter.targetIds))
            where.add(String.format("ctv.CodeId in (%s)", toIdList(filter.targetIds)));
        // Key 6 expands to the type codes from Registration.defaultCodes; any other positive key
        // must match TypeId exactly.
        if (filter.key > 0)
            if (filter.key == 6)
                where.add(String.format("a.TypeId IN (%s)", TextUtils.join(",", Registration.defaultCodes())));
            else
                where.add(String.format("a.TypeId = %s", filter.key));
        // The full-text tables are joined left outer so that buildSearch's conditions can use
        // them. The NameFT column returns both names joined with a space, with NULL read as empty.
        if (!TextUtil.isEmpty(filter.label)) {
            con.add("left outer join reg_RegisterFT rft ON rft.RegisterId = a.RegisterId");
            con.add("left outer join reg_AddressFT aft ON aft.AddressId = ad.AddressId");
            buildSearch(filter.label, where);
            where2 = ", IFNULL(rft.Name, '') || ' ' || IFNULL(aft.Name, '') AS NameFT";
        } else
            where2 = "";
        // One join on reg_RegisterSpec serves both spec conditions, so when both are given a
        // register must match both through the same spec row.
        if ((filter.position > 0) || !TextUtil.isEmpty(filter.specIds))
            con.add("inner join reg_RegisterSpec rs on rs.RegisterId = a.RegisterId");
        if (filter.position > 0)
            where.add(String.format("rs.SpecId = %s", filter.position));
        if (!TextUtil.isEmpty(filter.specIds))
            where.add(String.format("rs.SpecId in (%s)", toIdList(filter.specIds)));

        // cityId and the text in filter.country both restrict cl_City. The text is accent-stripped
        // and lower-cased, and apostrophes are doubled so it stays inside the SQL literal.
        if ((filter.cityId > 0) || !TextUtil.isEmpty(filter.country)) {
            if (filter.cityId > 0)
                where.add(String.format("clCi.CodeId = %s", filter.cityId));
            if (!TextUtil.isEmpty(filter.country))
                where.add(String.format("clCi.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(filter.country).replace("'", "''")));
        }
        // filter.town is matched against district names.
        if (!TextUtil.isEmpty(filter.town) && !TextUtil.isEmpty(filter.town))
            where.add(String.format("clD.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(filter.town).replace("'", "''")));

        // filter.level and the text in filter.postcode both restrict cl_Country.
        if ((filter.level > 0) || !TextUtil.isEmpty(filter.postcode)) {
            if (filter.level > 0)
                where.add(String.format("clCo.CodeId = %s", filter.level));
            if (!TextUtil.isEmpty(filter.postcode))
                where.add(String.format("clCo.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(filter.postcode).replace("'", "''")));
        }

        // The inner joins keep only registers linked to a chain of State 0 that also meets the
        // chain conditions. With no DISTINCT in the select, a register in several such chains
        // returns one row per chain.
        if ((filter.chainId > 0) || !TextUtil.isEmpty(filter.tag)) {
            con.add("inner JOIN reg_ChainRegister chr on chr.RegisterId = a.RegisterId");
            con.add("inner JOIN reg_Chain ch on ch.ChainId = chr.ChainId");
            where.add(String.format("ch.State in (%s)", 0));
            if (filter.chainId > 0)
                where.add(String.format("ch.ChainId = %s", filter.chainId));
            if (!TextUtil.isEmpty(filter.tag))
                where.add(String.format("ch.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(filter.tag).replace("'", "''")));
        }

        // District ids for the address subquery come from filter.pageNumber plus the ids in
        // filter.districtIds.
        ArrayList<String> params = new ArrayList<>();
        // pageNumber is used as a district id in the address subquery's DistrictId list.
        if (filter.pageNumber > 0)
            params.add(String.valueOf(filter.pageNumber));
        if (!TextUtil.isEmpty(filter.districtIds))
            params.add(toIdList(filter.districtIds));
        String addrWhere = "";
        if (params.size() > 0)
            addrWhere = TextUtils.join(",", params);

        // positions of the user; without a district filter their districts are used
        String positions;
        ArrayList<Integer> positionIds;
        // Because && binds tighter than ||, user positions are loaded when onlyTarget is set, or
        // when no district filter is given. When the user has none, positions becomes "0", which
        // the target condition then compares against PositionId.
        if ((filter.onlyTarget || filter.pageNumber == 0 && TextUtil.isEmpty(filter.districtIds))
                && (positionIds = new PositionUserDao().positionIdsForUser(filter.userId)).size() > 0) {
            positions = TextUtils.join(",", positionIds);
            // Only without an explicit district filter do the districts of the user's positions
            // replace addrWhere. With onlyTarget and explicit districts, the positions only
            // restrict targets.
            if (filter.pageNumber == 0 && TextUtil.isEmpty(filter.districtIds)) {
                String subSelect = String.format("SELECT DISTINCT DistrictId AS ValueInt FROM sl_PositionDistrict WHERE PositionId IN (%s)", positions);
                ArrayList<Integer> val1 = database.queryIntList(subSelect, null);
                addrWhere = TextUtils.join(",", val1);
            }
        } else
            positions = "0";

        String targetSelect;
        String lastCallSelect;
        if (filter.onlyTarget) {
            long uklDate = TextUtil.toDateKey(new Date());
            // The format arguments are: TargetValueAll is 1 when archived and 0 otherwise, then
            // the user id and excluded call state 1 for each of the two call subqueries. Both
            // subqueries count or take only calls whose event starts inside the target's
            // ValidFromNUM to ValidToNUM range.
            targetSelect = String.format(" , %s as TargetValueAll, " +
                            " trg.TargetId AS TargetId, trg.TypeId as TargetTypeId, trg.ValidFrom as TargetValidFrom, trg.ValidTo TargetValidTo, " +
                            "     ctv.Name as TargetValueName, " +
                            " case when trgr.Frequency = 0 then trgv.Frequency else trgr.Frequency end as TargetFrequency, " +
                            " case when trgr.Period < 0 then trgv.Period else trgr.Period end as TargetPeriod, " +
                            " ( " +
                            "   select count (*) " +
                            "     from call_Call cc " +
                            "     inner join call_Register cr on cr.CallId = cc.CallId " +
                            "     inner join cal_EventCall ec ON ec.CallId = cc.CallId " +
                            "     inner join cal_Event e ON e.EventId = ec.EventId " +
                            "     where cc.UserId = %s and " +
                            "           e.TimeFromNUM >= trg.ValidFromNUM and e.TimeFromNUM <= trg.ValidToNUM and " +
                            "           cc.State not in( %s)and cr.RegisterId = a.RegisterId " +
                            " ) as TargetCountCall, " +
                            " ( " +
                            "   select max(e.TimeFromNUM) " +
                            "     from call_Call cc " +
                            "     inner join call_Register cr on cr.CallId = cc.CallId " +
                            "     inner join cal_EventCall ec ON ec.CallId = cc.CallId " +
                            "     inner join cal_Event e ON e.EventId = ec.EventId " +
                            "     where cc.UserId = %s and " +
                            "           e.TimeFromNUM >= trg.ValidFromNUM and e.TimeFromNUM <= trg.ValidToNUM and " +
                            "           cc.State not in (%s) and cr.RegisterId = a.RegisterId " +
                            " ) as TargetLastCall ",
                    filter.archived ? 1 : 0, filter.userId, 1, filter.userId, 1);
            // These joins give one row per register and target value; readRegister folds the rows
            // of one register back together.
            con.add("inner join trg_Register trgr on trgr.RegisterId = a.RegisterId");
            con.add("inner join trg_TargetValue trgv on trgr.TargetValueId = trgv.TargetValueId");
            con.add("inner join trg_Target trg on trg.TargetId = trgv.TargetId");
            con.add("inner join sl_Target sltrg on sltrg.TargetId = trg.TargetId");
            con.add("inner join ccl_TargetValue ctv on trgv.ValueId = ctv.CodeId");
            where.add(String.format(" trgr.State not in (%s) and " +
                            " trg.State not in (%s) %s and trg.ValidFromNUM <= %s and trg.ValidToNUM >= %s and " +
                            " sltrg.SaleLineId in (select SaleLineId from sl_Position where PositionId in (%s))",
                    1, 1, !filter.archived ? String.format("and trg.TypeId = %s", 1) : "",
                    uklDate, uklDate, positions));
            lastCallSelect = "";
        } else {
            // Without targets, LastCall is the newest event start of any of the user's calls on
            // this register that is not in state 1.
            lastCallSelect = String.format(", " +
                    " ( " +
                    "   select max(e.TimeFromNUM) " +
                    "     from call_Call cc " +
                    "     inner join call_Register cr on cr.CallId = cc.CallId " +
                    "     inner join cal_EventCall ec ON ec.CallId = cc.CallId " +
                    "     inner join cal_Event e ON e.EventId = ec.EventId " +
                    "     where cc.UserId = %s and " +
                    "           cc.State not in (%s) and cr.RegisterId = a.RegisterId " +
                    " ) as LastCall ", filter.userId, 1);
            targetSelect = "";
        }
        String subSelect2 = "";
        // CountAddress counts the register's addresses of State other than 1 and 4 inside the same
        // district list as the address subquery.
        if (filter.fromSidebar)
            subSelect2 = String.format(" , " +
                            " ( " +
                            "   select count(*) " +
                            "     from reg_RegisterAddress ra " +
                            "     inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                            "     where ra.RegisterId = a.RegisterId and ad.State not in (%s, %s) and ad.DistrictId in (%s) " +
                            " ) as CountAddress",
                    1, 4, addrWhere);

        String where3 = buildWhere(filter, where);
        // The inner join to the address subquery keeps only registers with a non-deleted address
        // in the chosen districts. With kind 0 it looks at address type 1; otherwise it looks at
        // any address of the register whose RegisterId equals kind. Target searches are ordered by
        // RegisterId so that a register's rows arrive together for merging. They also skip LIMIT,
        // which could otherwise cut a register's rows apart.
        String sql = String.format(" select a.*, " +
                        "        rt.Name as TypeName, " +
                        "        ad.AddressId AS AddressId, ad.Street AS Street, ad.StreetNumber AS StreetNumber, ad.Latitude AS Latitude, ad.Longitude AS Longitude, " +
                        "        clCo.Name as CountryName, " +
                        "        clD.Name as DistrictName, " +
                        "        clCi.Name as CityName, " +
                        "        clZ.Name as ZipName " +
                        "        %s " +     // subSelect2
                        "        %s " +     // lastCallSelect
                        "        %s " +     // where2
                        "        %s " +     // targetSelect
                        "    from reg_Register a " +
                        "    inner join ( " +
                        "                select ra.RegisterId, ra.TypeId, ad.AddressId " +
                        "                  from reg_RegisterAddress ra " +
                        "                  inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                        "                  where %s ad.State not in (%s, %s) and ad.DistrictId in (%s) " +
                        "               ) ra on ra.RegisterId = a.RegisterId " +
                        "    inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                        "    inner join cl_RegisterType rt on rt.CodeId = a.TypeId " +
                        "    left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId " +

                        "    left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId " +
                        "    left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId " +
                        "    left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId " +
                        "    %s " + // joins
                        "    where %s a.State NOT IN (%s, %s) " + // where3
                        "    %s " + // order
                        "    %s", // limit
                subSelect2, lastCallSelect, where2, targetSelect, filter.kind == 0 ? " ra.TypeId = 1 and " : String.format(" ra.RegisterId = %s and ", filter.kind), 1,
                4, addrWhere,
                TextUtils.join(" ", con), !TextUtil.isEmpty(where3) ? String.format(" %s AND ", where3) : "",
                1, 4, filter.onlyTarget ? " order by a.RegisterId" : " order by a.Name",
                pageSize > 0 && !filter.onlyTarget ? String.format(" LIMIT %s", pageSize) : "");
        ItemList result = new ItemList();
        fillList(result, sql);
        // Same distance step as in findWithDistance: only when both the stored position and the
        // address coordinates are non-zero does contract.total get the distance.
        for (Registration reg : result) {
            if (reg.contract != null && AppPrefs.latitude != 0 && AppPrefs.longitude != 0 && reg.contract.amount != 0 && reg.contract.tax != 0) {
                Location currentLocation = new Location("current");
                currentLocation.setLatitude(AppPrefs.latitude);
                currentLocation.setLongitude(AppPrefs.longitude);
                Location addressLocation = new Location("address");
                addressLocation.setLatitude(reg.contract.amount);
                addressLocation.setLongitude(reg.contract.tax);
                reg.contract.total = currentLocation.distanceTo(addressLocation);
            }
        }
        return result;
    }

    public int updateRegister(Registration register) {
        // State is forced to 3 before the values are built, and the register object keeps that
        // level.
        register.level = 3;
        ContentValues values = buildValues(register, false);
        int result = this.database.getDatabase().update(tableName, values, "RegisterId = ?", new String[] { String.valueOf(register.stage)});
        // Child rows are replaced only when the update matched a row with this RegisterId.
        if (result > 0)
            saveRelated(register);
        return result;
    }

    /**
     * Deleting before saving makes the child tables match the register's lists. A null list still
     * has its old rows deleted, because saveChildren skips null lists.
     */
    public void saveRelated(Registration register) {
        deleteRelated(register);
        saveChildren(register);
    }

    /**
     * Changes only State and returns the number of rows hit; ModiTime and child rows stay as they
     * are.
     */
    public int updateState(int registerId, int state) {
        ContentValues values = new ContentValues();
        values.put("State", state);
        return this.database.getDatabase().update(tableName, values, "RegisterId = ?", new String[] { String.valueOf(registerId)});
    }

    /**
     * Runs only when rowCount is 1. It then fills each register's child lists with one set of
     * queries per register, so the cost grows with the size of the list. Every filter object
     * carries register.stage in the field its DAO reads.
     */
    public void loadTargets(ItemList list) {
        if (rowCount == 1) {
            RegisterSpecDao specsDao = new RegisterSpecDao();
            RegisterAddressDao addressDao = new RegisterAddressDao();
            addressDao.rowCount = 1;
            RegisterContactValueDao contactDao = new RegisterContactValueDao();
            contactDao.rowCount = 1;
            PersonRegisterDao2 personDao = new PersonRegisterDao2();
            RegisterHourDao hourDao = new RegisterHourDao();
            hourDao.rowCount = 1;
            RegisterBankAccountTable bankDao = new RegisterBankAccountTable();
            bankDao.rowCount = 1;
            ChainRegisterDao chainDao = new ChainRegisterDao();

            RegisterTargetDao targetDao = new RegisterTargetDao();
            RegisterDao2 ledgerDao = new RegisterDao2();
            for(Registration register : list) {
                Marker markerX = new Marker();
                markerX.x = register.stage;
                register.guests = specsDao.findByFilter(markerX);
                Flag rowFlag = new Flag();
                rowFlag.row = register.stage;
                register.addresses = addressDao.findAll(rowFlag);
                Review reviewId = new Review();
                reviewId.id = register.stage;
                register.registry = contactDao.findAll(reviewId);
                Link targetLink = new Link();
                targetLink.target = register.stage;
                register.bookings = personDao.selectByFilter(targetLink);
                Range rangeMin = new Range();
                rangeMin.min = register.stage;
                register.audit = hourDao.findByFilter(rangeMin);
                Counter rowCounter = new Counter();
                rowCounter.row = register.stage;
                register.invoices = bankDao.findByFilter(rowCounter);
                Token columnToken = new Token();
                columnToken.column = register.stage;
                register.payments = chainDao.findAll(columnToken);
                InvoiceTotal totalTaxTotal = new InvoiceTotal();
                totalTaxTotal.taxTotal = register.stage;
                totalTaxTotal.lastIndex = 0;
                long uklDate = TextUtil.toDateKey(new Date());
                // Targets count when they have no date limits (both keys 0) or when they are valid
                // on today's date key, and only when their State is 0.
                totalTaxTotal.filter = String.format(" ((t.ValidFromNUM = 0 AND t.ValidToNUM = 0) OR (t.ValidFromNUM <= %s AND t.ValidToNUM >= %s)) AND t.State = %s ",
                        uklDate, uklDate, 0);
                register.mode = targetDao.findAll(totalTaxTotal);
                // ledger is read through RegisterDao2 by the RegisterId, the table deleteRelated
                // clears through that DAO.
                register.ledger = ledgerDao.findById(register.stage);
            }
        }
    }

    /**
     * The INSERT is compiled once and reused across calls until closeInsertStatement is called.
     * clearBindings keeps values of the previous row from carrying over, and the row id from
     * executeInsert is returned.
     */
    public long insertRow(Registration item) {
        if (insertStatement == null) {
            String sqlInsert = "INSERT INTO " + tableName + " (" +
                    "TypeId,Name,Ico,Dic,Icdph,ORCity,ORDivision,ORNumber,HoldingTax," +
                    "RegTime,ModiTime,State,RequestNote,ServerTime,NameASCII,RegisterId) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sqlInsert);
        }
        insertStatement.clearBindings();
        bindInsertValues(insertStatement, item);
        return insertStatement.executeInsert();
    }

    /**
     * After closing, the field is nulled so that the next insertRow compiles a new statement
     * instead of using a closed one.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Compiled once and reused like insertRow's statement; returns the number of rows the UPDATE
     * changed.
     */
    public int updateRow(Registration item) {
        if (updateStatement == null) {
            String sqlUpdate = "UPDATE " + tableName + " SET " +
                    "TypeId=?, Name=?, Ico=?, Dic=?, Icdph=?, ORCity=?, ORDivision=?, ORNumber=?, HoldingTax=?, " +
                    "RegTime=?, ModiTime=?, State=?, RequestNote=?, ServerTime=?, NameASCII=? "
                    + "WHERE RegisterId=?";
            updateStatement = database.getDatabase().compileStatement(sqlUpdate);
        }
        updateStatement.clearBindings();
        bindUpdateValues(updateStatement, item);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * The ids in callIds are joined as given and matched against a.RegisterId; an empty list
     * returns an empty result without a query. The rows carry no TargetValueAll column. As a
     * result, readRegister keeps only the first of consecutive rows with the same RegisterId, and
     * without ORDER BY that depends on the order SQLite returns.
     */
    public ItemList findCallTargets(ArrayList<String> callIds, int userId) {
        ItemList result = new ItemList();
        if (callIds.size() > 0) {
            String sql;
            ArrayList<Integer> positions = new PositionUserDao().positionIdsForUser(userId);
            String params = "0";
            if (positions.size() > 0)
                params = TextUtils.join(",", positions);

            String calls = TextUtils.join(",", callIds);
            long uklDate = TextUtil.toDateKey(new Date());
            // The format arguments fill, in order: call user, excluded call state 1, the id list,
            // excluded assignment and target state 1, target type 1, today's date key twice, and
            // the position ids.
            sql = String.format(" select a.RegisterId, " +
                        " trg.TargetId, trg.TypeId as TargetTypeId, trg.ValidFrom as TargetValidFrom, trg.ValidTo TargetValidTo, " +
                        "     ctv.Name as TargetValueName, " +
                        " case when trgr.Frequency = 0 then trgv.Frequency else trgr.Frequency end as TargetFrequency, " +
                        " ( " +
                        "   select count(*) " +
                        "     from call_Call cc " +
                        "     inner join call_Register cr on cr.CallId = cc.CallId " +
                        "     inner join cal_EventCall ec ON ec.CallId = cc.CallId " +
                        "     inner join cal_Event e ON e.EventId = ec.EventId " +
                        "     where cc.UserId = %s and " +
                        "           e.TimeFromNUM >= trg.ValidFromNUM and e.TimeFromNUM <= trg.ValidToNUM and " +
                        "           cc.State not in (%s) and cr.RegisterId = a.RegisterId " +
                        " ) as TargetCountCall " +
                        "  from reg_Register a " +
                        "  inner join trg_Register trgr on trgr.RegisterId = a.RegisterId " +
                        "  inner join trg_TargetValue trgv on trgr.TargetValueId = trgv.TargetValueId " +
                        "  inner join trg_Target trg on trg.TargetId = trgv.TargetId " +
                        "  inner join sl_Target sltrg on sltrg.TargetId = trg.TargetId " +
                        "  inner join ccl_TargetValue ctv on ctv.CodeId = trgv.ValueId " +
                        "  where a.RegisterId in (%s) and " +
                        " trgr.State not in (%s) and " +
                        " trg.State not in (%s) and trg.TypeId = %s and trg.ValidFromNUM <= %s and trg.ValidToNUM >= %s and " +
                        " sltrg.SaleLineId in (select SaleLineId from sl_Position where PositionId in (%s))",
                    userId, 1, calls, 1,
                1, 1, uklDate, uklDate, params);
            fillList(result, sql);
        }
        return result;
    }

    /**
     * rank filters TypeId, score filters HoldingTax, a non-zero level filters RegisterId, and any
     * non-negative maxLevel filters State. A Badge with maxLevel 0 therefore only matches State 0.
     * The conditions use the alias a, which every query passing the result provides.
     */
    public String buildWhere(Badge filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> con = new ArrayList<>();
            if (filter.rank > 0) {
                con.add(String.format("a.TypeId = %d", filter.rank));
            }
            if (filter.score > 0) {
                con.add(String.format("a.HoldingTax = %d", filter.score));
            }
            if (filter.maxLevel >= 0) {
                con.add(String.format("a.State = %d", filter.maxLevel));
            }
            if (filter.level != 0) {
                con.add(String.format("a.RegisterId = %d", filter.level));
            }
            where = buildWhere(filter, con);
        }
        return where;
    }

    public int deleteRow(Registration item) {
        int result = database.getDatabase().delete(tableName, "RegisterId = ?",
                new String[] {
                        String.valueOf(item.stage)
                }
        );
        // Child rows are deleted whether or not a register row was removed.
        deleteRelated(item);
        return result;
    }

    public void deleteRelated(Registration register) {
        // Each DAO receives this DAO's database, so the deletions run on the same connection as
        // the register delete.
        new RegisterSpecDao(database).deleteByRegisterId(register.stage);
        new RegisterAddressDao(database).deleteByRegisterId(register.stage);
        new RegisterContactValueDao(database).deleteByRegisterId(register.stage);
        new RegisterHourDao(database).deleteByRegisterId(register.stage);
        new RegisterBankAccountTable(database).deleteByRegisterId(register.stage);
        new ChainRegisterDao(database).deleteByRegisterId(register.stage);
        new RegisterDao2(database).deleteByRegisterId(register.stage);
    }

    public boolean existsById(int id) {
        Badge filter = new Badge();
        // The id goes into level, which buildWhere turns into a RegisterId condition.
        filter.level = id;
        return exists(filter);
    }

    public boolean exists(Badge filter) {
        String where = buildWhere(filter);
        // The table gets the alias a because the conditions from buildWhere refer to a.
        String sql = String.format("SELECT COUNT(*) FROM %s a %s", tableName, !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "");
        int count = database.queryIntSimple(sql);
        return (count > 0);
    }

    public ItemList findAll(Badge filter) {
        return findAllOrdered(filter, defaultOrder);
    }

    /**
     * Uses customSelect when it is set, otherwise a plain select over the table with alias a. An
     * empty order leaves out ORDER BY, and a positive pageSize adds LIMIT.
     */
    public ItemList findAllOrdered(Badge filter, String order) {
        String query = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(filter);
        String sort = order;
        if (TextUtil.isEmpty(sort))
            sort = null;
        String sql = String.format("%s%s%s%s", query, !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "", !TextUtil.isEmpty(sort) ? String.format(" ORDER BY %s", sort) : "", pageSize > 0 ? String.format(" LIMIT %d", pageSize) : "");

        ItemList result = new ItemList();
        fillList(result, sql);
        return result;
    }

    public Registration findById(int id) {
        Badge filtr = new Badge();
        filtr.level = id;
        return findFirst(filtr);
    }

    public Registration findFirst(Badge filter) {
        // Passes no order, so the first row is whatever comes first without ORDER BY, within the
        // LIMIT. Since the list goes through fillList, an inactive register gives null here.
        ArrayList items = findAllOrdered(filter, null);
        return items.size() > 0 ? (Registration) items.get(0) : null;
    }

    public void fillList(ItemList list, String query) {
        Cursor cur = rawQuery(query);
        try {
            Registration register;
            // Reset before reading so that the first row of this query never matches a RegisterId
            // left over from an earlier query.
            lastRegisterId = 0;
            // An empty cursor skips the loop, and the list is returned unchanged apart from
            // loadTargets.
            if (cur.getCount() > 0 && cur.moveToFirst()) {
                do {
                    register = readRegister(cur, list);
                    if (register != null)
                        list.add(register);
                } while (cur.moveToNext());
            }
        } finally {
            // The cursor is closed even when readRegister throws; loadTargets only runs after a
            // clean read.
            cur.close();
        }
        loadTargets(list);
    }

    /**
     * Builds the plain search used by findWithDistance. Districts are filtered in the outer WHERE
     * through cl_District instead of the address subquery. There are no user positions or targets,
     * and register states come from tagIds or the default set.
     */
    public String buildSearchQuery(FilterTemplate search) {
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> con = new ArrayList<>();
        String where2 = "";
        if (search.key > 0)
            if (search.key == 6)
                where.add(String.format("a.TypeId IN (%s)", TextUtils.join(",", Registration.defaultCodes())));
            else
                where.add(String.format("a.TypeId = %s", search.key));
        if (!TextUtil.isEmpty(search.label)) {
            con.add("left outer join reg_RegisterFT rft ON rft.RegisterId = a.RegisterId");
            con.add("left outer join reg_AddressFT aft ON aft.AddressId = ad.AddressId");
            buildSearch(search.label, where);
            where2 = ", IFNULL(rft.Name, '') || ' ' || IFNULL(aft.Name, '') AS NameFT";
        }
        if ((search.position > 0) || !TextUtil.isEmpty(search.specIds))
            con.add("inner join reg_RegisterSpec rs on rs.RegisterId = a.RegisterId");
        if (search.position > 0)
            where.add(String.format("rs.SpecId = %s", search.position));
        if (!TextUtil.isEmpty(search.specIds))
            where.add(String.format("rs.SpecId in (%s)", toIdList(search.specIds)));

        if ((search.cityId > 0) || !TextUtil.isEmpty(search.country)) {
            if (search.cityId > 0)
                where.add(String.format("clCi.CodeId = %s", search.cityId));
            if (!TextUtil.isEmpty(search.country))
                where.add(String.format("clCi.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(search.country).replace("'", "''")));
        }
        // pageNumber is a single district id here, and districtIds and town add further district
        // conditions, all joined into the WHERE.
        if ((search.pageNumber > 0) || !TextUtil.isEmpty(search.districtIds) || !TextUtil.isEmpty(search.town)) {
            if (search.pageNumber > 0)
                where.add(String.format("clD.CodeId = %s", search.pageNumber));
            if (!TextUtil.isEmpty(search.districtIds))
                where.add(String.format("clD.CodeId in (%s)", toIdList(search.districtIds)));
            if (!TextUtil.isEmpty(search.town))
                where.add(String.format("clD.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(search.town).replace("'", "''")));
        }

        if ((search.level > 0) || !TextUtil.isEmpty(search.postcode)) {
            if (search.level > 0)
                where.add(String.format("clCo.CodeId = %s", search.level));
            if (!TextUtil.isEmpty(search.postcode))
                where.add(String.format("clCo.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(search.postcode).replace("'", "''")));
        }

        if ((search.chainId > 0) || !TextUtil.isEmpty(search.tag)) {
            con.add("inner JOIN reg_ChainRegister chr on chr.RegisterId = a.RegisterId");
            con.add("inner JOIN reg_Chain ch on ch.ChainId = chr.ChainId");
            where.add(String.format("ch.State in (%s)", 0));
            if (search.chainId > 0)
                where.add(String.format("ch.ChainId = %s", search.chainId));
            if (!TextUtil.isEmpty(search.tag))
                where.add(String.format("ch.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(search.tag).replace("'", "''")));
        }

        // Example: tagIds {0, 3} builds ",0,3" and substring(1) gives "0,3".
        if ((search.tagIds != null) && (search.tagIds.length > 0)) {
            String in = "";
            for (int id : search.tagIds)
                in = in + String.format(",%s", id);
            where.add(String.format("a.state in (%s)", in.substring(1)));
        } else
            where.add(String.format("a.State in (%s, %s, %s)", 0, 3, 2));


        String subSelect2 = "";
        // Counts all the register's addresses of State other than 1 and 4, with no district limit,
        // unlike findBySearch.
        if (search.fromSidebar)
            subSelect2 = String.format(" ," +
                            "  (" +
                            "   select count(*)" +
                            "     from reg_RegisterAddress ra" +
                            "     inner join reg_Address ad on ad.AddressId = ra.AddressId" +
                            "     where ra.RegisterId = a.RegisterId and ad.State not in (%s, %s)" +
                            "  ) as CountAddress",
                    1, 4);
        String where3 = buildWhere(search, where);
        // The address subquery is joined inner, so a register needs a non-deleted address of type
        // 1 to appear when kind is 0. When kind is not 0, the register whose RegisterId equals
        // kind appears if it has any such address.
        return String.format(" select a.*, " +
                        "        rt.Name as TypeName, " +
                        "        ad.AddressId AS AddressId, ad.Street AS Street, ad.StreetNumber AS StreetNumber, ad.Latitude AS Latitude, ad.Longitude AS Longitude, " +
                        "        clCo.Name as CountryName, " +
                        "        clD.Name as DistrictName, " +
                        "        clCi.Name as CityName, " +
                        "        clZ.Name as ZipName " +
                        "        %s " +     // subSelect2
                        "        %s " +     // where2
                        "    from reg_Register a " +
                        "    inner join ( " +
                        "                select ra.RegisterId, ra.TypeId, ad.AddressId " +
                        "                  from reg_RegisterAddress ra " +
                        "                  inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                        "                  where %s ad.State not in (%s, %s) " +
                        "               ) ra on ra.RegisterId = a.RegisterId " +
                        "    left outer join reg_Address ad on ad.AddressId = ra.AddressId " +
                        "    inner join cl_RegisterType rt on rt.CodeId = a.TypeId " +
                        "    left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId " +

                        "    left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId " +
                        "    left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId " +
                        "    left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId " +
                        "    %s " + // joins
                        "    %s" +     // where3
                        "    ORDER BY a.Name " +
                        "    %s",    // limit
                subSelect2, where2, search.kind == 0 ? " ra.TypeId = 1 and " : String.format(" ra.RegisterId = %s and ", search.kind), 1,
                4, TextUtils.join(" ", con),
                !TextUtil.isEmpty(where3) ? String.format(" WHERE %s", where3) : "", pageSize > 0 ? String.format(" LIMIT %s", pageSize) : "");
    }

    public int insertAndGet(Registration register) {
        register.level = 3;
        ContentValues values = buildValues(register, true);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the cast keeps that
        // id as an int. The RegisterId column itself comes from register.stage.
        int result = (int) database.getDatabase().insert(tableName, null, values);
        // Child rows and the ledger are written only after the register row was inserted.
        if (result != -1)
            saveChildren(register);
        return result;
    }
}
