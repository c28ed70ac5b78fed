/*
 * Reads and writes promo rows of the call_Promo table together with their product and attachment
 * child rows. Queries are built from a NoteRecord filter by buildWhere, run through
 * findByFilterOrderBy and fillList, and turned into entries by readCursor. The entries then go to
 * loadChildren, which fetches products through PromoProductDao and attachments through
 * PromoFileDataDao, both keyed by each promoId. Writes go through compiled statements kept between
 * calls (insert and update with bindInsert and bindUpdate) or through ContentValues (insertRecord
 * with toContentValues, then saveChildren). deleteByCallId removes child rows before promo rows,
 * because the attachment delete finds its rows through call_Promo.
 */
package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model2.CallRecord;
import sk.alsato.tanzanit.model2.ContactRecord;
import sk.alsato.tanzanit.model2.NoteRecord;
import sk.alsato.tanzanit.model2.PromoEntry;
import sk.alsato.tanzanit.model2.PromoList;

public class CallPromoDao extends TableDao {

    public CallPromoDao() {
        this(null);
    }

    public CallPromoDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "call_Promo";
        // ku kazdej promo akcii pripoji prvu prilohu (najnizsie FileDataId)
        customSelect = String.format("  SELECT a.*,         f.FileDataId, f.Extension         FROM %s a     LEFT OUTER JOIN (       SELECT f.PromoId, MIN(f.FileDataId) as FileDataId       FROM call_PromoFileData f       GROUP BY f.PromoId   ) pf ON pf.PromoId = a.PromoId     LEFT OUTER JOIN call_PromoFileData f ON f.FileDataId = pf.FileDataId       ", "call_Promo");
        // Used by findByFilter; the column is qualified with the alias a that customSelect gives
        // the promo table.
        defaultOrder = "a.Name";
    }

    public void loadChildren(final PromoList m) {
        // Children are loaded only when the inherited rowCount equals 1; for any other value the
        // entries' options and files are left untouched.
        if (rowCount != 1)
            return;

        PromoProductDao supplyProductDao = new PromoProductDao();
        PromoFileDataDao callFileDataDao = new PromoFileDataDao();

        for (PromoEntry entry : m) {
            ContactRecord findProductRecord = new ContactRecord();
            // The product lookup is keyed by promoId through the code field of a ContactRecord.
            findProductRecord.code = entry.promoId;
            entry.options = supplyProductDao.findAll(findProductRecord);
            CallRecord findFilesRecord = new CallRecord();
            // PromoFileDataDao.buildWhere turns code into a PromoId condition, so promoId 12
            // fetches the attachment rows with PromoId 12, ordered by Position and then rowId.
            findFilesRecord.code = entry.promoId;
            entry.files = callFileDataDao.findByFilter(findFilesRecord);
        }
    }

    public long insert(PromoEntry m) {
        // The statement is compiled once and kept in insertStatement for every later call.
        if (insertStatement == null) {
            // Placeholder order must match bindInsert: 1 CallId from callId, 2 Name, 3 RegTime
            // from startDate, 4 ModiTime, 5 Note from code, 6 ServerTime from createdAt, 7
            // NameASCII, 8 PromoId.
            String sql = "INSERT INTO " + tableName + " (CallId,Name,RegTime,ModiTime,Note,ServerTime,NameASCII,PromoId) VALUES (?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // All eight placeholders are reset before bindInsert fills them for this entry.
        insertStatement.clearBindings();
        bindInsert(insertStatement, m);
        // executeInsert gives the new row ID, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
    }

    public int update(PromoEntry m) {
        // Placeholders 1 to 7 are the SET columns in the same order as the insert, and placeholder
        // 8 is PromoId in the WHERE clause, which is why bindUpdate binds exactly as bindInsert
        // does.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET CallId=?,Name=?,RegTime=?,ModiTime=?,Note=?,ServerTime=?,NameASCII=? WHERE PromoId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, m);
        // Returns the number of changed rows, which is 0 when no promo has that PromoId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
    }

    /**
     * Each non-default filter field adds one condition: a non-zero sequence matches CallId,
     * non-empty text matches NameASCII as a substring, and a non-zero code matches PromoId; the
     * inherited two-argument buildWhere combines them. A null filter gives an empty string, so no
     * WHERE clause is added.
     */
    public String buildWhere(NoteRecord record) {
        String filters = "";
        if (record != null) {
            ArrayList<String> filterList = new ArrayList<String>();
            if (record.sequence != 0)
                filterList.add(String.format("a.CallId = %d", record.sequence));
            if (!TextUtil.isEmpty(record.text))
                filterList.add(String.format("a.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(record.text).replace("'", "''")));
            if (record.code != 0)
                filterList.add(String.format("a.PromoId = %d", record.code));
            filters = buildWhere(record, filterList);
        }
        return filters;
    }

    /**
     * Order matters: PromoFileDataDao selects its rows through a subquery on call_Promo by CallId,
     * so it must run while those promo rows still exist; deleting from call_Promo first would
     * leave the attachments behind.
     */
    public void deleteByCallId(int callId) {
        (new PromoProductDao(database)).deleteByCallId(callId);
        (new PromoFileDataDao(database)).deleteByCallId(callId);
        database.execute(String.format("DELETE FROM %s WHERE CallId = ?", tableName), new String[]{String.valueOf(callId)});
    }

    public PromoList findByFilter(NoteRecord record) {
        return findByFilterOrderBy(record, defaultOrder);
    }

    public PromoList findByFilterOrderBy(NoteRecord filter, String orderBy) {
        // customSelect is set in the constructor, so this normally selects each promo joined with
        // its first attachment; the plain select is used only when customSelect is empty.
        String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(filter);
        orderBy = TextUtil.isEmpty(orderBy) ? null : orderBy;

        // An empty where or orderBy drops that clause entirely; a null filter with defaultOrder
        // gives the join followed by ORDER BY a.Name.
        String sql = String.format("%s%s%s",
                select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");

        PromoList list = new PromoList();
        fillList(list, sql);
        return list;
    }

    public void fillList(PromoList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        PromoEntry e = readCursor(c);
                        // readCursor returns null for entries that are not persistable, and those
                        // are skipped, so the list holds no nulls.
                        if (e != null)
                            list.add(e);
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
        }
        // Children are loaded after the cursor is closed, so the nested queries never run while
        // this cursor is open.
        loadChildren(list);
    }

    public int insertRecord(PromoEntry record) {
        ContentValues values = toContentValues(record, true);

        SQLiteDatabase db = database.getDatabase();
        // SQLiteDatabase.insert returns -1 on failure; in that case no children are saved and -1
        // is returned. The row ID is cast to int.
        int id = (int) db.insert(tableName, null, values);
        if (id != -1)
            saveChildren(record);
        return id;
    }

    /**
     * Passes promoId to each non-null child list so the children are tied to this promo; a null
     * list is skipped.
     */
    public void saveChildren(PromoEntry record) {
        if (record.options != null)
            record.options.updateContactId(database, record.promoId);
        if (record.files != null)
            record.files.updatePromoId(database, record.promoId);
    }

    /**
     * Empty name or code binds NULL, and NameASCII gets the stripAccentsLower form of name so that
     * text searches in buildWhere can match it. Dates are passed as they are, without the
     * current-time fallback that toContentValues applies, and ModiTime is always the current time.
     */
    public void bindInsert(SQLiteStatement statement, PromoEntry m) {
        statement.bindLong(1, m.callId);
        if (TextUtil.isEmpty(m.name))
            statement.bindNull(2);
        else statement.bindString(2, m.name);
        statement.bindString(3, TextUtil.formatDate(m.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(m.code))
            statement.bindNull(5);
        else statement.bindString(5, m.code);
        statement.bindString(6, TextUtil.formatDate(m.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(m.name))
            statement.bindNull(7);
        else statement.bindString(7, TextUtil.stripAccentsLower(m.name));
        statement.bindLong(8, m.promoId);
    }

    /**
     * Binds the same values as bindInsert; because PromoId is the last placeholder of the update,
     * it selects the row instead of changing it.
     */
    public void bindUpdate(SQLiteStatement statement, PromoEntry m) {
        statement.bindLong(1, m.callId);
        if (TextUtil.isEmpty(m.name))
            statement.bindNull(2);
        else statement.bindString(2, m.name);
        statement.bindString(3, TextUtil.formatDate(m.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(m.code))
            statement.bindNull(5);
        else statement.bindString(5, m.code);
        statement.bindString(6, TextUtil.formatDate(m.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(m.name))
            statement.bindNull(7);
        else statement.bindString(7, TextUtil.stripAccentsLower(m.name));
        statement.bindLong(8, m.promoId);
    }

    /**
     * Builds the row for insertRecord and leaves out any column named in the inherited
     * ignoredColumns. Unlike bindInsert, a null startDate or createdAt falls back to the current
     * time, and an empty name stores an empty NameASCII rather than NULL.
     */
    public ContentValues toContentValues(PromoEntry m, boolean withPrimaryKey) {
        ContentValues cv = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("CallId"))
            cv.put("CallId", m.callId);
        if (ignoredColumns == null || !ignoredColumns.contains("Name"))
            cv.put("Name", m.name);
        if (ignoredColumns == null || !ignoredColumns.contains("NameASCII"))
            cv.put("NameASCII", !TextUtil.isEmpty(m.name) ? TextUtil.stripAccentsLower(m.name) : "");
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            cv.put("RegTime", TextUtil.formatDate(m.startDate != null ? m.startDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("Note"))
            cv.put("Note", m.code);
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            cv.put("ServerTime", TextUtil.formatDate(m.createdAt != null ? m.createdAt : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("PromoId"))
            cv.put("PromoId", m.promoId);
        return cv;
    }

    /**
     * Each column is read only when it is in the result and not NULL, so fields for missing
     * columns keep their PromoEntry defaults; ModiTime is read into endDate.
     */
    public PromoEntry readCursor(Cursor c) {
        PromoEntry m = new PromoEntry();
        int col;
        if ((col = c.getColumnIndex("CallId")) > -1 && !c.isNull(col))
            m.callId = c.getInt(col);
        if ((col = c.getColumnIndex("Name")) > -1 && !c.isNull(col))
            m.name = c.getString(col);
        if ((col = c.getColumnIndex("RegTime")) > -1 && !c.isNull(col))
            m.startDate = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        if ((col = c.getColumnIndex("ModiTime")) > -1 && !c.isNull(col))
            m.endDate = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        if ((col = c.getColumnIndex("Note")) > -1 && !c.isNull(col))
            m.code = c.getString(col);
        if ((col = c.getColumnIndex("ServerTime")) > -1 && !c.isNull(col))
            m.createdAt = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        if ((col = c.getColumnIndex("PromoId")) > -1 && !c.isNull(col))
            m.promoId = c.getInt(col);

        // FileDataId and Extension come from the left join with the promo's first attachment; when
        // a promo has none they are NULL, and the defaults 0 and an empty string are passed for
        // that case.
        m.state = CursorUtil.getIntOrDefault(c, "FileDataId", 0);
        m.note = CursorUtil.getStringOrDefault(c, "Extension", "");

        // Returning null for non-persistable entries lets fillList skip them.
        return m.isPersistable() ? m : null;
    }
}
