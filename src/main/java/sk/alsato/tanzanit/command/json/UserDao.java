/*
 * Reads and writes usr_User rows as Address objects, either through ContentValues or through
 * SQLite statements that are compiled once and reused for bulk work. queryOrdered builds the
 * SELECT from an optional customSelect, buildWhereClause and an order clause, and fillFromQuery
 * turns each cursor row into an Address with fromCursor. insertWithStatement and
 * updateWithStatement compile their SQL on first use into inherited fields and afterwards only
 * rebind values, so the matching close method belongs after the last call of a batch. The
 * constructor marks Password as ignored, so the general write path leaves it alone and
 * updatePassword changes it separately.
 */
package sk.alsato.tanzanit.command.json;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.AddressList;
import sk.alsato.tanzanit.model6.Contact;

/**
 * Wrapper for table usr_User
 */
public class UserDao extends TableDao {

    public UserDao() {
        this(null);
    }

    public UserDao(TanzanitDatabase adb) {
        super.setDatabase(adb);
        // Because Password is listed here, toContentValues does not write it. Without this entry,
        // every insert would overwrite the stored password with the entity's password field.
        ignoredColumns = new ArrayList<String>();
        ignoredColumns.add("Password");
        tableName = "usr_User";
        defaultOrder = "a.rowId";
    }

    public long insertWithStatement(Address item) {
        // The statement is compiled once and cached in the inherited insertStatement, so later
        // calls only rebind values instead of parsing the SQL for each row.
        if (insertStatement == null) {
            // The column order here must match the indexes that bindInsertArgs binds, from 1 for
            // ClientId through 14 for UserId.
            String sql = "INSERT INTO " + tableName +
                    " (ClientId,FirstName,LastName,Email,Phone,Username,RegTime,ModiTime,StateUser," +
                    "TypeId,ServerTime,NameASCII,State,UserId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clearing the bindings first ensures no value from the previous row stays bound to the
        // statement.
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);
        // Returns the new row id, or -1 when SQLite reports a failure.
        return insertStatement.executeInsert();
    }
    public void closeInsertStatement() {
        if (insertStatement != null) {
            // Call this after the last insertWithStatement of a batch to release the compiled
            // statement.
            insertStatement.close();
        }
    }
    public int updateWithStatement(Address item) {
        if (updateStatement == null) {
            // The thirteen SET columns take indexes 1 to 13 and the WHERE UserId takes 14. That is
            // the same layout as the insert, which is why bindUpdateArgs binds in the same order.
            String sql = "UPDATE " + tableName +
                    " SET ClientId=?,FirstName=?,LastName=?,Email=?,Phone=?,Username=?,RegTime=?,ModiTime=?," +
                    "StateUser=?,TypeId=?,ServerTime=?,NameASCII=?,State=? WHERE UserId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, item);
        // Returns the number of rows changed; 0 means no row has this UserId.
        return updateStatement.executeUpdateDelete();
    }
    public void closeUpdateStatement() {
        if (updateStatement != null) {
            // Call this after the last updateWithStatement of a batch to release the compiled
            // statement.
            updateStatement.close();
        }
    }

    public String buildWhereClause(Contact term) {
        // A null term gives "", which queryOrdered treats as having no WHERE clause.
        String criteria = "";
        if (term != null) {
            ArrayList<String> params = new ArrayList<String>();
            // Numeric filters are added only for values above 0, so 0 means no filter on that
            // column. This includes State, unlike the >= 0 test in UserAppDao.
            if (term.phoneCount > 0) params.add(String.format("a.ClientId = %d", term.phoneCount));
            if (term.rank > 0) params.add(String.format("a.StateUser = %d", term.rank));
            if (term.priority > 0) params.add(String.format("a.TypeId = %d", term.priority));
            if (term.contactId > 0) params.add(String.format("a.UserId = %d", term.contactId));
            if (term.lastIndex > 0) params.add(String.format("a.State = %d", term.lastIndex));
            // quotes are doubled so the text stays inside the SQL string literal
            if (!TextUtil.isEmpty(term.phone)) params.add(String.format("a.NameASCII LIKE '%%%s%%'",
                    TextUtil.stripAccentsLower(term.phone).replace("'", "''")));
            // email is an exact match on Username. For example, o'neil becomes a.Username =
            // 'o''neil'.
            if (!TextUtil.isEmpty(term.email)) params.add(String.format("a.Username = '%s'",
                    term.email.replace("'", "''")));
            criteria = buildWhere(term, params);
        }
        return criteria;
    }

    public void deleteAll() {
        // With a null where clause, SQLiteDatabase.delete removes every row of the table.
        database.getDatabase().delete(tableName, null, null);
    }

    public AddressList queryOrdered(Contact term, String orderClause) {
        // A non-empty customSelect replaces the base select, so it must be text that the WHERE and
        // ORDER BY parts can follow directly.
        String query = !TextUtil.isEmpty(customSelect) ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(term);
        String order = TextUtil.isEmpty(orderClause) ? null : orderClause;

        // Each empty part is dropped together with its keyword. A term with only contactId 5 gives
        // a statement starting "SELECT a.* FROM usr_User a WHERE", followed by the criteria from
        // buildWhere.
        query = String.format("%s%s%s", query,
                (!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : ""),
                (!TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : ""));
        AddressList list = new AddressList();
        fillFromQuery(list, query);
        return list;
    }

    public Address findByUserId(int id) {
        Contact term = new Contact();
        // Only contactId is set, and buildWhereClause turns it into the UserId filter.
        // UserAppDao.loadRelations uses this lookup for each contract.
        term.contactId = id;
        return findFirst(term);
    }

    public Address findFirst(Contact term) {
        // No ORDER BY is passed, so among several matches the first row SQLite returns is taken.
        // No match gives null.
        AddressList items = queryOrdered(term, null);
        return (items.size() > 0) ? items.get(0) : null;
    }

    public void fillFromQuery(AddressList list, String query) {
        Cursor cursor = rawQuery(query);
        // The cursor is closed in finally even if reading a row throws. No related records are
        // loaded here.
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
    }

    public int insert(Address item) {
        ContentValues cv = toContentValues(item, true);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the id is narrowed
        // to int here.
        long rowCount = database.getDatabase().insert(tableName, null, cv);
        return (int) rowCount;
    }

    /**
     * Empty or null text is bound as NULL, never as "". RegTime falls back to now, and ModiTime is
     * always now. Index 9 StateUser comes from stateUser, 10 TypeId from typeId, 13 State from
     * state, and 14 UserId from userId.
     */
    public void bindInsertArgs(SQLiteStatement statement, Address entity) {
        statement.bindLong(1, entity.clientId);
        if (TextUtil.isEmpty(entity.firstName)) statement.bindNull(2); else statement.bindString(2, entity.firstName);
        if (TextUtil.isEmpty(entity.lastName)) statement.bindNull(3); else statement.bindString(3, entity.lastName);
        if (TextUtil.isEmpty(entity.email)) statement.bindNull(4); else statement.bindString(4, entity.email);
        if (TextUtil.isEmpty(entity.phone)) statement.bindNull(5); else statement.bindString(5, entity.phone);
        if (TextUtil.isEmpty(entity.username)) statement.bindNull(6); else statement.bindString(6, entity.username);
        Date signedDate = entity.regTime != null ? entity.regTime : Calendar.getInstance().getTime();
        statement.bindString(7, TextUtil.formatDate(signedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(8, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(9, entity.stateUser);
        statement.bindLong(10, entity.typeId);
        statement.bindString(11, TextUtil.formatDate(entity.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(12, entity.formatNameAscii());
        statement.bindLong(13, entity.state);
        statement.bindLong(14, entity.userId);
    }

    /**
     * Index 14 fills the WHERE UserId of the update statement, so the row changed is the one whose
     * UserId equals the entity's userId.
     */
    public void bindUpdateArgs(SQLiteStatement statement, Address entity) {
        statement.bindLong(1, entity.clientId);
        if (TextUtil.isEmpty(entity.firstName)) statement.bindNull(2); else statement.bindString(2, entity.firstName);
        if (TextUtil.isEmpty(entity.lastName)) statement.bindNull(3); else statement.bindString(3, entity.lastName);
        if (TextUtil.isEmpty(entity.email)) statement.bindNull(4); else statement.bindString(4, entity.email);
        if (TextUtil.isEmpty(entity.phone)) statement.bindNull(5); else statement.bindString(5, entity.phone);
        if (TextUtil.isEmpty(entity.username)) statement.bindNull(6); else statement.bindString(6, entity.username);
        // RegTime is rewritten from regTime, or from now when regTime is unset, and ModiTime
        // always becomes now.
        Date signedDate = entity.regTime != null ? entity.regTime : Calendar.getInstance().getTime();
        statement.bindString(7, TextUtil.formatDate(signedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(8, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(9, entity.stateUser);
        statement.bindLong(10, entity.typeId);
        statement.bindString(11, TextUtil.formatDate(entity.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // NameASCII is computed by formatNameAscii on each write rather than taken from the
        // nameAscii field that fromCursor fills.
        statement.bindString(12, entity.formatNameAscii());
        statement.bindLong(13, entity.state);
        statement.bindLong(14, entity.userId);
    }

    /**
     * Unlike the bind methods, empty strings are written as they are rather than as NULL.
     * ServerTime falls back to now when serverTime is unset.
     */
    public ContentValues toContentValues(Address entity, boolean blank) {
        ContentValues cv = new ContentValues();
        cv.put("ClientId", entity.clientId);
        cv.put("FirstName", entity.firstName);
        cv.put("LastName", entity.lastName);
        cv.put("Email", entity.email);
        cv.put("Phone", entity.phone);
        cv.put("Username", entity.username);
        // With the constructor's list, Password is skipped here. It is written only if
        // ignoredColumns has been emptied of it or set to null.
        if (ignoredColumns == null || !ignoredColumns.contains("Password")) {
            cv.put("Password", entity.password);
        }
        Date signedDate = entity.regTime != null ? entity.regTime : Calendar.getInstance().getTime();
        cv.put("RegTime", TextUtil.formatDate(signedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        cv.put("StateUser", entity.stateUser);
        cv.put("State", entity.state);
        cv.put("TypeId", entity.typeId);
        Date updateDate = entity.serverTime != null ? entity.serverTime : Calendar.getInstance().getTime();
        cv.put("ServerTime", TextUtil.formatDate(updateDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        cv.put("UserId", entity.userId);
        // As in the bind methods, NameASCII comes from formatNameAscii, so the LIKE search in
        // buildWhereClause sees the name as that method formats it.
        cv.put("NameASCII", entity.formatNameAscii());
        return cv;
    }

    /**
     * The stored NameASCII goes to nameAscii, and a row failing isComplete yields null.
     */
    public Address fromCursor(Cursor cursor) {
        Address entity = new Address();
        int columnIndex;
        // Columns that are absent from the cursor or NULL leave the field at its Address default.
        columnIndex = cursor.getColumnIndex("ClientId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.clientId = cursor.getInt(columnIndex);
        columnIndex = cursor.getColumnIndex("FirstName");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.firstName = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("LastName");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.lastName = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("Email");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.email = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("Phone");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.phone = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("Username");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.username = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("Password");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.password = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("NameASCII");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.nameAscii = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("RegTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.regTime =
                TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        columnIndex = cursor.getColumnIndex("ModiTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        columnIndex = cursor.getColumnIndex("StateUser");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.stateUser = cursor.getInt(columnIndex);
        columnIndex = cursor.getColumnIndex("State");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.state = cursor.getInt(columnIndex);
        columnIndex = cursor.getColumnIndex("TypeId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.typeId = cursor.getInt(columnIndex);
        columnIndex = cursor.getColumnIndex("ServerTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.serverTime =
                TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        columnIndex = cursor.getColumnIndex("UserId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.userId = cursor.getInt(columnIndex);
        if (entity.isComplete()) {
            return entity;
        }
        return null;
    }

    public int updatePassword(int userId, String password) {
        // SQLite column names ignore case, so this key writes Password for one UserId and returns
        // the count of rows changed. It is the only method here that writes Password, because
        // neither the compiled statements nor toContentValues, with the constructor's list,
        // include it.
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        return database.getDatabase().update(tableName, cv, "UserId = ?",
                new String[] {String.valueOf(userId)});
    }
}
