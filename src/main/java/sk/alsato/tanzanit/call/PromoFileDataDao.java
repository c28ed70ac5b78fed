/*
 * Reads and writes attachment rows of call_PromoFileData, each linked to a promo by PromoId and
 * identified by FileDataId. Queries built from a CallRecord filter run through findByFilterOrderBy
 * and fillList; readCursor maps each row, and the empty onListLoaded hook is called after the
 * cursor is closed. Writes use either lazily compiled statements kept between calls or
 * ContentValues through insertRecord. CallPromoDao uses findByFilter to load a promo's files and
 * deleteByCallId to clear them before removing its own rows.
 */
package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model2.CallRecord;
import sk.alsato.tanzanit.model2.PromoFileEntry;
import sk.alsato.tanzanit.model2.PromoFileList;

public class PromoFileDataDao extends TableDao {

    public PromoFileDataDao() {
        this(null);
    }

    public PromoFileDataDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "call_PromoFileData";
        // Attachments come back by Position, and ties are broken by SQLite's rowid.
        defaultOrder = "a.Position, a.rowId";
    }

    public long insert(PromoFileEntry m) {
        if (insertStatement == null) {
            // Column order: Position from size, RegTime from createdAt, ModiTime as now, Extension
            // from fileName, ServerTime from uploadedAt, PromoId from promoFileId and FileDataId
            // from promoId; bindInsert must bind in this order.
            String sql = "INSERT INTO " + tableName + " (Position,RegTime,ModiTime,Extension,ServerTime,PromoId,FileDataId) VALUES (?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, m);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
        // Clearing the field makes the next insert compile a new statement instead of reusing the
        // closed one.
        insertStatement = null;
    }

    public int update(PromoFileEntry m) {
        if (updateStatement == null) {
            // The row is matched on both PromoId and FileDataId, the sixth and seventh
            // placeholders, so bindUpdate can keep the same order as bindInsert.
            String sql = "UPDATE " + tableName + " SET Position=?,RegTime=?,ModiTime=?,Extension=?,ServerTime=? WHERE PromoId=? AND FileDataId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, m);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
    }

    /**
     * A type above zero filters Position, so zero or a negative type adds nothing; a non-zero code
     * matches PromoId and a non-zero sequence matches FileDataId. Code 12 with sequence 0 puts
     * only a.PromoId = 12 into the list. A null filter gives an empty string.
     */
    public String buildWhere(CallRecord record) {
        String filters = "";
        if (record != null) {
            ArrayList<String> filterList = new ArrayList<String>();
            if (record.type > 0)
                filterList.add(String.format("a.Position = %d", record.type));
            if (record.code != 0)
                filterList.add(String.format("a.PromoId = %d", record.code));
            if (record.sequence != 0)
                filterList.add(String.format("a.FileDataId = %d", record.sequence));
            filters = buildWhere(record, filterList);
        }
        return filters;
    }

    public void deleteByCallId(int callId) {
        // Attachment rows carry no CallId, so they are chosen through their promo's CallId in
        // call_Promo; this finds rows only while those promo rows still exist.
        String sql = String.format("DELETE FROM %s WHERE PromoId IN (SELECT PromoId FROM call_Promo WHERE CallId = ?)", tableName);
        database.execute(sql, new String[]{String.valueOf(callId)});
    }

    public PromoFileList findByFilter(CallRecord record) {
        return findByFilterOrderBy(record, defaultOrder);
    }

    public PromoFileList findByFilterOrderBy(CallRecord filter, String orderBy) {
        // Uses customSelect when it is non-empty; otherwise it selects all columns of the table
        // under the alias a, which the conditions and the default order refer to.
        String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(filter);
        orderBy = TextUtil.isEmpty(orderBy) ? null : orderBy;

        String sql = String.format("%s%s%s",
                select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");

        PromoFileList list = new PromoFileList();
        fillList(list, sql);
        return list;
    }

    public PromoFileEntry findFirst(CallRecord filter) {
        // A null order means no ORDER BY, so the result is whichever row SQLite returns first, not
        // necessarily the one with the lowest Position.
        PromoFileList list = findByFilterOrderBy(filter, null);
        return (list.size() > 0) ? list.get(0) : null;
    }

    public void fillList(PromoFileList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        PromoFileEntry e = readCursor(c);
                        // Unlike CallPromoDao.fillList, the null returned for a non-persistable
                        // row is added as is, so callers may find null elements.
                        list.add(e);
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
        }
        // Called after the cursor is closed; it does nothing here and gives a place for post-load
        // work on the list.
        onListLoaded(list);
    }

    public void onListLoaded(final PromoFileList m) {
    }

    public int insertRecord(PromoFileEntry record) {
        ContentValues values = toContentValues(record, true);

        SQLiteDatabase db = database.getDatabase();
        // Returns the new row ID as int, or -1 when SQLiteDatabase.insert fails.
        return (int) db.insert(tableName, null, values);
    }

    public void bindInsert(SQLiteStatement statement, PromoFileEntry m) {
        statement.bindLong(1, m.size);
        statement.bindString(2, TextUtil.formatDate(m.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(m.fileName))
            statement.bindNull(4);
        else statement.bindString(4, m.fileName);
        statement.bindString(5, TextUtil.formatDate(m.uploadedAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(6, m.promoFileId);
        statement.bindLong(7, m.promoId);
    }

    /**
     * Binds the same seven values as bindInsert; placeholders 6 and 7 fall in the WHERE clause, so
     * PromoId and FileDataId pick the row and an update never changes them.
     */
    public void bindUpdate(SQLiteStatement statement, PromoFileEntry m) {
        statement.bindLong(1, m.size);
        statement.bindString(2, TextUtil.formatDate(m.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(m.fileName))
            statement.bindNull(4);
        else statement.bindString(4, m.fileName);
        statement.bindString(5, TextUtil.formatDate(m.uploadedAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(6, m.promoFileId);
        statement.bindLong(7, m.promoId);
    }

    /**
     * Maps the same fields as bindInsert, leaving out any column named in ignoredColumns. A null
     * createdAt or uploadedAt falls back to the current time, and PromoId takes promoFileId while
     * FileDataId takes promoId, matching how readCursor reads them back.
     */
    public ContentValues toContentValues(PromoFileEntry m, boolean withPrimaryKey) {
        ContentValues cv = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("Position"))
            cv.put("Position", m.size);
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            cv.put("RegTime", TextUtil.formatDate(m.createdAt != null ? m.createdAt : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("Extension"))
            cv.put("Extension", m.fileName);
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            cv.put("ServerTime", TextUtil.formatDate(m.uploadedAt != null ? m.uploadedAt : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("PromoId"))
            cv.put("PromoId", m.promoFileId);
        if (ignoredColumns == null || !ignoredColumns.contains("FileDataId"))
            cv.put("FileDataId", m.promoId);
        return cv;
    }

    /**
     * A column is read only when it is present and not NULL; PromoId goes into promoFileId,
     * FileDataId into promoId and ModiTime into updatedAt, the same pairing the writes use.
     * Non-persistable rows come back as null.
     */
    public PromoFileEntry readCursor(Cursor c) {
        PromoFileEntry m = new PromoFileEntry();
        int col;
        if ((col = c.getColumnIndex("Position")) > -1 && !c.isNull(col))
            m.size = c.getInt(col);
        if ((col = c.getColumnIndex("RegTime")) > -1 && !c.isNull(col))
            m.createdAt = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        if ((col = c.getColumnIndex("ModiTime")) > -1 && !c.isNull(col))
            m.updatedAt = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        if ((col = c.getColumnIndex("Extension")) > -1 && !c.isNull(col))
            m.fileName = c.getString(col);
        if ((col = c.getColumnIndex("ServerTime")) > -1 && !c.isNull(col))
            m.uploadedAt = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        if ((col = c.getColumnIndex("PromoId")) > -1 && !c.isNull(col))
            m.promoFileId = c.getInt(col);
        if ((col = c.getColumnIndex("FileDataId")) > -1 && !c.isNull(col))
            m.promoId = c.getInt(col);

        return m.isPersistable() ? m : null;
    }
}
