/*
 * Reads and writes rows of reg_ContactValue, mapping each row to an Invoice2: issued, paidDate,
 * lineCount, status, reference and number go to RegTime, ServerTime, State, TypeId, Name and
 * ContactValueId, and NameASCII holds reference passed through stripAccentsLower so text search
 * can match it. Reads go from findAll, findFirst or findById through query, which builds the
 * SELECT text from customSelect plus buildWhere and hands it to fillList, which turns each cursor
 * row into an object with readRow. Writes use either the cached compiled statements of insert and
 * update, filled by position in bindInsert and bindUpdate, or the ContentValues path of insertRow
 * and updateRow built by toContentValues. A compiled statement is kept until its close method is
 * called, so repeated writes reuse it.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Invoice2;
import sk.alsato.tanzanit.records.Offer;
import sk.alsato.tanzanit.records.TicketList;

import static d.a.a.util.TextUtil.formatDate;
import static d.a.a.util.TextUtil.isEmpty;
import static d.a.a.util.TextUtil.parseDate;
import static d.a.a.util.TextUtil.stripAccentsLower;

public class ContactValueDao2 extends TableDao {

    public ContactValueDao2() {
        this(null);
    }

    /**
     * customSelect joins cl_ContactValueType on TypeId so each row carries the type's Name as
     * TypeName, which readRow stores in note; the INNER JOIN leaves out rows whose TypeId has no
     * matching type.
     */
    public ContactValueDao2(TanzanitDatabase dbManager) {
        super();
        super.setDatabase(dbManager);
        tableName = "reg_ContactValue";
        customSelect = String.format("SELECT a.*,        cvt.Name as TypeName   FROM %s a   INNER JOIN cl_ContactValueType cvt ON cvt.CodeId = a.TypeId"
                , "reg_ContactValue");
    }

    /**
     * Hook run by fillList after the cursor is closed; here it does nothing with the loaded rows.
     */
    public void onListLoaded(TicketList rows) {
    }

    /**
     * The statement is compiled on first use and then reused; clearBindings drops the previous
     * call's values before bindInsert sets all eight. executeInsert returns the new row id, or -1
     * if the insert fails.
     */
    public long insert(Invoice2 offer) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,State,TypeId,Name,NameASCII,ContactValueId) VALUES (?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();

        bindInsert(insertStatement, offer);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Same reuse as insert. bindUpdate's eighth value fills WHERE ContactValueId, so only the row
     * whose id equals item.number changes; the count of changed rows is returned, 0 when no row
     * has that id.
     */
    public int update(Invoice2 offer) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=?,State=?,TypeId=?,Name=?,NameASCII=? WHERE ContactValueId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();

        bindUpdate(updateStatement, offer);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Each set filter field adds one condition and an unset one adds nothing. rank filters State
     * from 0 upward, so -1 skips it, while typeId and id only filter when positive. Example: rank
     * 1, typeId 2, id 0 gives a.State = 1 and a.TypeId = 2. A null filter yields an empty string,
     * which callers treat as no WHERE clause.
     */
    public String buildWhere(Offer filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> and = new ArrayList<>();
            if (filter.rank >= 0) {
                and.add(String.format("a.State = %d", filter.rank));
            }
            if (filter.typeId > 0) {
                and.add(String.format("a.TypeId = %d", filter.typeId));
            }
            if (!isEmpty(filter.searchText)) {
                // quotes are doubled so the search text stays inside the SQL literal
                String name = stripAccentsLower(filter.searchText);
                // %% in the format becomes a literal %, so the text can match anywhere in
                // NameASCII; a value x'y gives a.NameASCII LIKE '%x''y%'. NameASCII is written
                // with the same stripAccentsLower call, so both sides are compared in the same
                // form.
                String code = String.format("a.NameASCII LIKE '%%%s%%'", name != null ? name.replace("'", "''") : null);
                and.add(code);
            }
            if (filter.id > 0) {
                and.add(String.format("a.ContactValueId = %d", filter.id));
            }
            where = buildWhere(filter, and);
        }
        return where;
    }

    /**
     * The ids are placed into the SQL as given, e.g. "3" and "7" give ContactValueId IN (3,7); the
     * number of rows changed is returned.
     */
    public int updateState(ArrayList<String> ids, int state) {
        ContentValues values = new ContentValues();
        values.put("State", state);
        String where = String.format("ContactValueId IN (%s)", TextUtils.join(",", ids));
        return database.getDatabase().update(tableName, values, where, null);
    }

    public boolean existsById(int code) {
        Offer filter = new Offer();
        filter.id = code;
        return exists(filter);
    }

    public boolean exists(Offer filter) {
        String where = buildWhere(filter);
        // The table is aliased a because every buildWhere condition names its columns as a.Column.
        String query = String.format("SELECT COUNT(*) FROM %s a %s", tableName, (!isEmpty(where) ? String.format(" WHERE %s", where) : ""));
        int rowCount = database.queryIntSimple(query);
        return rowCount > 0;
    }

    public TicketList findAll(Offer filter) {
        return query(filter, defaultOrder);
    }

    /**
     * customSelect, when set, brings the TypeName join; the fallback uses the same alias. An empty
     * orderBy adds no ORDER BY, leaving row order to SQLite.
     */
    public TicketList query(Offer filter, String orderBy) {
        String query = !isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(filter);
        if (isEmpty(orderBy)) {
            orderBy = null;
        }
        query = String.format("%s%s%s"
                , query
                , (!isEmpty(where) ? String.format(" WHERE %s", where) : "")
                , (!isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""));
        TicketList list = new TicketList();
        fillList(list, query);
        return list;
    }

    public Invoice2 findById(int code) {
        Offer filter = new Offer();
        filter.id = code;
        return findFirst(filter);
    }

    /**
     * Queries with no ORDER BY, so among several matches the one returned is whichever SQLite
     * yields first; null when nothing matches.
     */
    public Invoice2 findFirst(Offer filter) {
        TicketList list = query(filter, null);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * The cursor is closed in finally even if readRow throws, and onListLoaded runs only
     * afterwards; the getCount and moveToFirst checks leave the list empty for an empty result.
     */
    public void fillList(TicketList list, String query) {
        Cursor cursor = rawQuery(query);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Invoice2 item = readRow(cursor);
                        list.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        onListLoaded(list);
    }

    public int insertRow(Invoice2 item) {
        ContentValues values = toContentValues(item, true);
        long code = database.getDatabase().insert(tableName, null, values);
        return (int) code;
    }

    /**
     * Positions follow the insert column list: 1 RegTime from issued, 2 ModiTime always the
     * current time, 3 ServerTime from paidDate, 4 State from lineCount, 5 TypeId from status, 6
     * and 7 Name and NameASCII from reference, 8 ContactValueId from number. An empty reference
     * binds NULL to both name columns.
     */
    public void bindInsert(SQLiteStatement statement, Invoice2 item) {
        statement.bindString(1, formatDate(item.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, formatDate(item.paidDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, item.lineCount);
        statement.bindLong(5, item.status);
        if (isEmpty(item.reference)) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, item.reference);
        }
        if (isEmpty(item.reference)) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, stripAccentsLower(item.reference));
        }
        statement.bindLong(8, item.number);
    }

    /**
     * Same values and order as bindInsert, matched to the SET list of update; position 8 is the
     * WHERE key, so this path cannot change ContactValueId.
     */
    public void bindUpdate(SQLiteStatement statement, Invoice2 item) {
        statement.bindString(1, formatDate(item.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, formatDate(item.paidDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, item.lineCount);
        statement.bindLong(5, item.status);
        if (isEmpty(item.reference)) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, item.reference);
        }
        if (isEmpty(item.reference)) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, stripAccentsLower(item.reference));
        }
        statement.bindLong(8, item.number);
    }

    /**
     * A column is written only when ignoredColumns does not name it. A null issued or paidDate is
     * replaced by the current time, and an empty reference stores an empty NameASCII instead of
     * the NULL the bound statements use.
     */
    public ContentValues toContentValues(Invoice2 item, boolean insert) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            values.put("RegTime", formatDate(item.issued != null ? item.issued : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            values.put("ModiTime", formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("State")) {
            values.put("State", item.lineCount);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("TypeId")) {
            values.put("TypeId", item.status);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("Name")) {
            values.put("Name", item.reference);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("NameASCII")) {
            values.put("NameASCII", (!isEmpty(item.reference) ? stripAccentsLower(item.reference) : ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ContactValueId")) {
            values.put("ContactValueId", item.number);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            values.put("ServerTime", formatDate(item.paidDate != null ? item.paidDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        return values;
    }

    /**
     * getColumnIndex gives -1 for a column absent from the result, so a select without the join
     * leaves note unset, and NULL columns keep the new object's defaults. ModiTime is read into
     * due. Returns null when isValid rejects the row.
     */
    public Invoice2 readRow(Cursor cursor) {
        Invoice2 data = new Invoice2();
        int index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index)) {
            data.issued = parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index)) {
            data.due = parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("State");
        if (index > -1 && !cursor.isNull(index)) {
            data.lineCount = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("TypeId");
        if (index > -1 && !cursor.isNull(index)) {
            data.status = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("Name");
        if (index > -1 && !cursor.isNull(index)) {
            data.reference = cursor.getString(index);
        }
        index = cursor.getColumnIndex("ContactValueId");
        if (index > -1 && !cursor.isNull(index)) {
            data.number = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index)) {
            data.paidDate = parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("TypeName");
        if (index > -1 && !cursor.isNull(index)) {
            data.note = cursor.getString(index);
        }
        return data.isValid() ? data : null;
    }

    /**
     * Matches on ContactValueId, bound as an argument from item.number, and rewrites every
     * non-ignored column; returns the count of rows changed.
     */
    public int updateRow(Invoice2 item) {
        ContentValues values = toContentValues(item, false);
        String where = "ContactValueId = ?";
        return database.getDatabase().update(tableName, values, where, new String[]{String.valueOf(item.number)});
    }
}
