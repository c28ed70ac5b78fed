/*
 * Stores and reads the links between persons and addresses in reg_PersonAddress, keyed by
 * PersonId, TypeId and AddressId, and maps each row onto an Address record. Reads go query, then
 * buildWhereClause, then fillList, then readRow, and attachAddresses then loads the linked address
 * into document when rowCount is 1. Writes take two routes. insert and update reuse lazily
 * compiled statements that bindInsertArgs and bindUpdateArgs fill. insertRow goes through
 * toContentValues and then lets saveAddress store the linked address. The cached statements stay
 * open until closeInsertStatement or closeUpdateStatement is called.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Address;
import sk.alsato.tanzanit.records.AddressList;
import sk.alsato.tanzanit.records.Ratio;
import d.a.a.util.TextUtil;

/**
 * Dao pre adresy osoby v tabuľke reg_PersonAddress.
 */
public class PersonAddressDao extends TableDao {
    // <editor-fold defaultstate="collapsed" desc=" Inicializácia ">
    public PersonAddressDao() { this(null); }

    /**
     * customSelect joins cl_AddressType so each row also carries TypeName. Addresses whose TypeId has
     * no match are dropped by the inner join.
     */
    public PersonAddressDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "reg_PersonAddress";
        customSelect = String.format("SELECT a.*, "
                + "at.Name as TypeName "
                + "FROM %s a INNER JOIN cl_AddressType at ON at.CodeId = a.TypeId", tableName);
        defaultOrder = "a.TypeId";
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Pomocné metódy ">
    /**
     * Načíta viazanú adresu.
     */
    public void attachAddresses(AddressList results) {
        // Addresses are attached only when the inherited rowCount is exactly 1; for any other
        // value each Address keeps document unset. Each lookup uses the record's sequence, the
        // AddressId column, as the key.
        if (rowCount == 1) {
            AddressDao subDao = new AddressDao();
            for (int i = 0, n = results.size(); i < n; i++) {
                Address current = results.get(i);
                current.document = subDao.findById(current.sequence);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Verejné procedúry">
    //<editor-fold defaultstate="collapsed" desc="Vkladanie a aktualizácia">
    public long insert(Address record) {
        // The statement is compiled once and cached in insertStatement, so repeated inserts skip
        // SQL parsing. It stays compiled until closeInsertStatement.
        if (insertStatement == null) {
            final String sql = "INSERT INTO " + tableName + " (Note,RegTime,"
                    + "ModiTime,ServerTime,PersonId,TypeId,AddressId)"
                    + " VALUES (?,?,?,?,?,?,?)";
            // The seven placeholders follow the column list, and bindInsertArgs fills them in
            // exactly this order: Note, RegTime, ModiTime, ServerTime, PersonId, TypeId,
            // AddressId.
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Bindings from the previous record are cleared before all seven positions are bound
        // again.
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, record);
        // executeInsert returns the new row id, or -1 when SQLite rejects the row.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Setting the field back to null makes the next insert compile a fresh statement rather
        // than reuse a closed one.
        if (insertStatement != null) { insertStatement.close(); insertStatement = null; }
    }

    public int update(Address a) {
        if (updateStatement == null) {
            // The four SET values come first and the three key columns last, which matches the
            // bind order of bindUpdateArgs. The row is matched on the full PersonId, TypeId,
            // AddressId key.
            final String sql = "UPDATE " + tableName + " SET Note=?,RegTime=?,"
                    + "ModiTime=?,ServerTime=? WHERE PersonId=? AND TypeId=? AND AddressId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, a);
        // Returns the number of rows changed; 0 means no row had that key.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) { updateStatement.close(); updateStatement = null; }
    }
    //</editor-fold>

    public String buildWhereClause(Ratio aFilter) {
        // A null filter yields an empty string, which query treats as no WHERE clause.
        String result = "";
        if (aFilter != null) {
            ArrayList<String> items = new ArrayList<>();
            // PersonId is filtered for any non-zero code, negative ones included, while TypeId and
            // AddressId need values above zero. For example, code 5, numerator 2 and denominator 0
            // give "a.PersonId = 5" and "a.TypeId = 2" for buildWhere to combine.
            if (aFilter.code != 0) { items.add(String.format("a.PersonId = %d", aFilter.code)); }
            if (aFilter.numerator > 0) { items.add(String.format("a.TypeId = %d", aFilter.numerator)); }
            if (aFilter.denominator > 0) { items.add(String.format("a.AddressId = %d", aFilter.denominator)); }
            result = buildWhere(aFilter, items);
        }
        return result;
    }

    public void deleteByPersonId(int nPersonId) {
        // The person id is passed as a bound argument rather than formatted into the SQL, and
        // every link of that person is removed.
        database.execute(String.format("DELETE FROM %s WHERE PersonId = ?",
                tableName), new String[] { String.valueOf(nPersonId) });
    }

    /**
     * Passes defaultOrder, so filtered lists come back sorted by a.TypeId.
     */
    public AddressList findByFilter(Ratio aFilter) { return query(aFilter, defaultOrder); }
    // </editor-fold>

    /**
     * Zostaví SQL dopyt podľa filtra a poradia a vráti výsledky.
     *
     * @param aFilter  kvalifikátory pre výber
     * @param orderBy poradie výsledkov
     * @return výsledky výberu
     */
    public AddressList query(Ratio aFilter, String orderBy) {
        // If customSelect is empty, this falls back to a plain select of the table, which has no
        // TypeName column.
        String sql = !TextUtil.isEmpty(customSelect) ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);
        String whereExp = buildWhereClause(aFilter);
        // An empty order string is turned into null so that no ORDER BY is appended.
        if (TextUtil.isEmpty(orderBy)) { orderBy = null; }
        // The parts are joined with leading spaces. With the join select, filter code 5 and order
        // a.TypeId, the result is the join select followed by " WHERE a.PersonId = 5 ORDER BY
        // a.TypeId".
        sql = String.format("%s%s%s", sql,
                !TextUtil.isEmpty(whereExp) ? String.format(" WHERE %s", whereExp) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");
        AddressList result = new AddressList();
        fillList(result, sql);
        return result;
    }

    public void fillList(AddressList aList, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // The count check also covers an empty result, which leaves aList unchanged.
            if ((cursor.getCount() > 0) && cursor.moveToFirst()){
                do {
                    Address row = readRow(cursor);
                    // Rows that readRow rejects come back as null and are left out, so the list
                    // can be shorter than the cursor.
                    if (row != null) { aList.add(row); }
                } while (cursor.moveToNext());
            }
        }
        finally { cursor.close(); }
        // Linked addresses are loaded only after the cursor is closed, so the nested lookups never
        // run while it is open.
        attachAddresses(aList);
    }

    public int insertRow(Address aValue) {
        ContentValues values = toContentValues(aValue, true);
        // SQLiteDatabase.insert returns the new row id or -1 on failure, and the long id is
        // narrowed to int here.
        int result = (int)database.getDatabase().insert(tableName, null, values);
        // The linked address is saved only after the insert returned a positive id.
        if (result > 0) {
            saveAddress(aValue);
        }
        return result;
    }

    public void bindInsertArgs(SQLiteStatement stmt, Address record) {
        int i = 1;

        // An empty Note is stored as SQL NULL instead of an empty string.
        if (TextUtil.isEmpty(record.street)) { stmt.bindNull(i++); }
        else { stmt.bindString(i++, record.street); }
        // A null dateFrom is not replaced with the current time here, unlike in toContentValues.
        stmt.bindString(i++, TextUtil.formatDate(record.dateFrom,
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the moment of binding, not any value from the record.
        stmt.bindString(i++, TextUtil.formatDate(Calendar.getInstance().getTime(),
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(i++, TextUtil.formatDate(record.dateChecked,
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(i++, record.personKey);
        stmt.bindLong(i++, record.typeCode);
        stmt.bindLong(i++, record.sequence);
    }

    /**
     * Binds the same positions as bindInsertArgs, because the UPDATE lists its SET columns first
     * and its key columns last in that same order.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, Address record) {
        int i = 1;

        if (TextUtil.isEmpty(record.street)) {
            stmt.bindNull(i++);
        }
        else { stmt.bindString(i++, record.street); }
        stmt.bindString(i++, TextUtil.formatDate(record.dateFrom,
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(i++, TextUtil.formatDate(Calendar.getInstance().getTime(),
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(i++, TextUtil.formatDate(record.dateChecked,
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(i++, record.personKey);
        stmt.bindLong(i++, record.typeCode);
        stmt.bindLong(i++, record.sequence);
    }

    public ContentValues toContentValues(Address obj, boolean bInsert) {
        ContentValues values = new ContentValues();

        // A column named in the inherited ignoredColumns set is left out of the values, so SQLite
        // fills it from the column default on insert.
        if ((ignoredColumns == null) || !ignoredColumns.contains("Note")) {
            values.put("Note", obj.street);
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("RegTime")) {
            Date val = obj.dateFrom;
            // A missing RegTime or ServerTime date falls back to the current time, while ModiTime
            // is always set to now.
            if (val == null) { val = Calendar.getInstance().getTime(); }
            values.put("RegTime", TextUtil.formatDate(val, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("ModiTime")) {
            Date val = Calendar.getInstance().getTime();
            values.put("ModiTime", TextUtil.formatDate(val, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("ServerTime")) {
            Date val = obj.dateChecked;
            if (val == null) { val = Calendar.getInstance().getTime(); }
            values.put("ServerTime", TextUtil.formatDate(val, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("PersonId")) {
            values.put("PersonId", obj.personKey);
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("TypeId")) {
            values.put("TypeId", obj.typeCode);
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("AddressId")) {
            values.put("AddressId", obj.sequence);
        }

        return values;
    }

    public Address readRow(Cursor cursor) {
        Address result = new Address();
        int vMainIndex = -1;

        // getColumnIndex returns -1 when the result has no such column, so a plain-table query
        // without TypeName still reads. A NULL column keeps the field default.
        vMainIndex = cursor.getColumnIndex("Note");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.street = cursor.getString(vMainIndex);
        }
        vMainIndex = cursor.getColumnIndex("RegTime");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.dateFrom = TextUtil.parseDate(cursor.getString(vMainIndex),
                    "yyyy-MM-dd'T'HH:mm:ss");
        }
        vMainIndex = cursor.getColumnIndex("ModiTime");
        // ModiTime is read into dateTo and ServerTime into dateChecked.
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.dateTo = TextUtil.parseDate(cursor.getString(vMainIndex),
                    "yyyy-MM-dd'T'HH:mm:ss");
        }
        vMainIndex = cursor.getColumnIndex("ServerTime");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.dateChecked = TextUtil.parseDate(cursor.getString(vMainIndex),
                    "yyyy-MM-dd'T'HH:mm:ss");
        }
        vMainIndex = cursor.getColumnIndex("PersonId");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.personKey = cursor.getInt(vMainIndex);
        }
        vMainIndex = cursor.getColumnIndex("TypeId");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.typeCode = cursor.getInt(vMainIndex);
        }
        vMainIndex = cursor.getColumnIndex("AddressId");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.sequence = cursor.getInt(vMainIndex);
        }
        vMainIndex = cursor.getColumnIndex("TypeName");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            // The joined address type name is kept in zip.
            result.zip = cursor.getString(vMainIndex);
        }

        // Rows failing Address.isValid return null, and fillList skips them.
        return (result.isValid()) ? result : null;
    }

    public void saveAddress(Address address) {
        // Without a linked document nothing further is saved.
        if (address.document != null) {
            // Existence is checked by the document's kind, while attachAddresses looks documents
            // up by the link's sequence.
            boolean isValid = new AddressDao(database).existsById(address.document.kind);
            // A missing address is inserted whatever its version; an existing one takes the update
            // branch.
            if (isValid) {
                // existujúci záznam sa aktualizuje len v stave 3
                if (address.document.version == 3) {
                    address.document.update(database);
                }
            }
            else { address.document.insert(database); }
        }
    }
}
