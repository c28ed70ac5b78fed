/*
 * Stores and reads the links between registers and hours in reg_RegisterHour, keyed by RegisterId
 * and HourId, and maps each row onto a Reminder record. query builds the SQL from a Range filter,
 * and fillList turns cursor rows into Reminders through readRow. attachHours then loads each
 * linked hour into quote when rowCount is 1. insert and update reuse cached compiled statements,
 * which bindInsertArgs and bindUpdateArgs fill, until the matching close method runs. insertRow
 * writes through toContentValues and then stores the linked hour with saveHour.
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
import sk.alsato.tanzanit.records.Range;
import sk.alsato.tanzanit.records.Reminder;
import sk.alsato.tanzanit.records.ReminderList;
import d.a.a.util.TextUtil;

/**
 * Dao pre záznam v tabuľke reg_RegisterHour.
 */
public class RegisterHourDao extends TableDao {
    // <editor-fold defaultstate="collapsed" desc="Inicializácia">
    public RegisterHourDao() { this(null); }

    /**
     * customSelect joins reg_Hour and cl_Day so each row also carries DayName. The inner joins drop
     * rows whose HourId has no matching hour or day.
     */
    public RegisterHourDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "reg_RegisterHour";
        customSelect = String.format("SELECT a.*,     "
                + "cld.Name as DayName "
                + "FROM %s a INNER JOIN reg_Hour h ON h.HourId = a.HourId "
                + "INNER JOIN cl_Day cld ON cld.CodeId = h.DayId", tableName);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Pomocné procedúry">
    // <editor-fold defaultstate="collapsed" desc="void attachHours(reminderList)">
    /**
     * Načíta viazané hodiny.
     */
    public void attachHours(ReminderList reminderList) {
        // Hours are attached only when the inherited rowCount is exactly 1; otherwise quote stays
        // unset on every Reminder. Each lookup is keyed by the record's hour, the HourId column.
        if (rowCount == 1) {
            HourDao subDao = new HourDao();
            for (int i = 0, n = reminderList.size(); i < n; i++) {
                Reminder current = reminderList.get(i);
                current.quote = subDao.findByHourId(current.hour);
            }
        }
    }
    // </editor-fold>
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Verejné procedúry">
    //<editor-fold defaultstate="collapsed" desc="Vkladanie a aktualizácia">
    public long insert(Reminder record) {
        // The statement is compiled on first use and cached in insertStatement, so later calls
        // only rebind values.
        if (insertStatement == null) {
            // Five placeholders in the order RegTime, ModiTime, ServerTime, RegisterId, HourId,
            // which is the order bindInsertArgs binds them.
            final String sql = "INSERT INTO " + tableName + " (RegTime,"
                    + "ModiTime,ServerTime,RegisterId,HourId)"
                    + " VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, record);
        // Returns the new row id, or -1 if SQLite rejected the row.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Resetting to null makes the next insert compile a new statement.
        if (insertStatement != null) { insertStatement.close(); insertStatement = null; }
    }

    public int update(Reminder record) {
        if (updateStatement == null) {
            // The timestamps are set first and the RegisterId and HourId key comes last, which
            // matches bindUpdateArgs. Only the three timestamps change.
            final String sql = "UPDATE " + tableName + " SET RegTime=?,"
                    + "ModiTime=?,ServerTime=? WHERE RegisterId=? AND HourId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, record);
        // Returns the number of rows changed; 0 means no row had that RegisterId and HourId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) { updateStatement.close(); updateStatement = null; }
    }
    //</editor-fold>

    /**
     * Podklad pre where klauzulu.
     *
     * @param aFilter parametre filtra
     * @return podmienka pre where klauzulu
     */
    public String buildWhereClause(Range aFilter) {
        // A null filter gives an empty string and so no WHERE clause in query.
        String result = "";
        if (aFilter != null) {
            ArrayList<String> items = new ArrayList<>();
            // RegisterId is filtered for any non-zero min, and HourId only for a max above zero.
            // For example, min 7 and max 0 give just "a.RegisterId = 7", and min 0 with max 0 add
            // no conditions of their own.
            if (aFilter.min != 0) {
                items.add(String.format("a.RegisterId = %d", aFilter.min));
            }
            if (aFilter.max > 0) {
                items.add(String.format("a.HourId = %d", aFilter.max));
            }
            result = buildWhere(aFilter, items);
        }
        return result;
    }

    public void deleteByRegisterId(int nRegisterId) {
        // The register id is bound as an argument, and every hour link of that register is
        // removed.
        database.execute(String.format("DELETE FROM %s WHERE RegisterId = ?",
                tableName), new String[] { String.valueOf(nRegisterId) });
    }

    /**
     * Vráti zoznam hodín registra podľa filtra.
     *
     * @param aFilter kvalifikátory pre filtrovanie
     * @return vyfiltrovaný zoznam
     */
    public ReminderList findByFilter(Range aFilter) {
        // This constructor sets no defaultOrder, so the order comes from the inherited value. An
        // empty one produces no ORDER BY.
        return query(aFilter, defaultOrder);
    }

    public ReminderList query(Range aFilter, String orderBy) {
        // If customSelect is empty, this falls back to a plain select of the table, which has no
        // DayName column.
        String sql = !TextUtil.isEmpty(customSelect) ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);
        String whereExp = buildWhereClause(aFilter);
        // An empty order is turned to null so that no ORDER BY is added.
        if (TextUtil.isEmpty(orderBy)) { orderBy = null; }
        // With the join select and min 7, the result is the join select followed by " WHERE
        // a.RegisterId = 7". " ORDER BY ..." is added only when an order is given.
        sql = String.format("%s%s%s", sql,
                !TextUtil.isEmpty(whereExp) ? String.format(" WHERE %s", whereExp) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");
        ReminderList result = new ReminderList();
        fillList(result, sql);
        return result;
    }

    public void fillList(ReminderList aList, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // The count check also covers an empty result, which leaves aList unchanged.
            if ((cursor.getCount() > 0) && cursor.moveToFirst()){
                do {
                    Reminder row = readRow(cursor);
                    // Null from readRow means the row failed Reminder.isValid, and it is skipped.
                    if (row != null) { aList.add(row); }
                } while (cursor.moveToNext());
            }
        }
        finally { cursor.close(); }
        // Hours are attached only after the cursor is closed.
        attachHours(aList);
    }
    // </editor-fold>

    public int insertRow(Reminder aValue) {
        ContentValues values = toContentValues(aValue, true);
        // SQLiteDatabase.insert returns -1 on failure, and the long row id is narrowed to int
        // here.
        int result = (int)database.getDatabase().insert(tableName, null, values);
        // The quote is saved only after the insert returned a positive id.
        if (result > 0) { saveHour(aValue); }
        return result;
    }

    public void bindInsertArgs(SQLiteStatement stmt, Reminder record) {
        int i = 1;
        // RegTime comes from dateStart as given. A null dateStart is not replaced by the current
        // time here, unlike in toContentValues.
        stmt.bindString(i++, TextUtil.formatDate(record.dateStart,
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time, not a value from the record.
        stmt.bindString(i++, TextUtil.formatDate(Calendar.getInstance().getTime(),
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ServerTime comes from dateNotify, and personKey below supplies the RegisterId.
        stmt.bindString(i++, TextUtil.formatDate(record.dateNotify, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(i++, record.personKey);
        stmt.bindLong(i++, record.hour);
    }

    /**
     * Binds the same order as bindInsertArgs, since the UPDATE lists the three timestamps before
     * the two key columns.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, Reminder record) {
        int i = 1;
        stmt.bindString(i++, TextUtil.formatDate(record.dateStart, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(i++, TextUtil.formatDate(Calendar.getInstance().getTime(),
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(i++, TextUtil.formatDate(record.dateNotify, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(i++, record.personKey);
        stmt.bindLong(i++, record.hour);
    }

    public ContentValues toContentValues(Reminder obj, boolean bInsert) {
        ContentValues values = new ContentValues();

        // A column named in ignoredColumns is omitted, so SQLite uses the column default for it.
        if ((ignoredColumns == null) || !ignoredColumns.contains("RegTime")) {
            Date val = obj.dateStart;
            // A null dateStart or dateNotify falls back to now, and ModiTime is always now.
            if (val == null) { val = Calendar.getInstance().getTime(); }
            values.put("RegTime", TextUtil.formatDate(val, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("ModiTime")) {
            Date val = Calendar.getInstance().getTime();
            values.put("ModiTime", TextUtil.formatDate(val, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("ServerTime")) {
            Date val = obj.dateNotify;
            if (val == null) { val = Calendar.getInstance().getTime(); }
            values.put("ServerTime", TextUtil.formatDate(val, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("RegisterId")) {
            values.put("RegisterId", obj.personKey);
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("HourId")) {
            values.put("HourId", obj.hour);
        }

        return values;
    }

    public Reminder readRow(Cursor cursor) {
        Reminder result = new Reminder();
        int vMainIndex = -1;

        // A column missing from the cursor gives index -1, and a NULL value is skipped. Either way
        // the field keeps its default.
        vMainIndex = cursor.getColumnIndex("RegTime");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.dateStart = TextUtil.parseDate(cursor.getString(vMainIndex),
                    "yyyy-MM-dd'T'HH:mm:ss");
        }
        vMainIndex = cursor.getColumnIndex("ModiTime");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            // ModiTime is read into dateEnd and ServerTime into dateNotify.
            result.dateEnd = TextUtil.parseDate(cursor.getString(vMainIndex),
                    "yyyy-MM-dd'T'HH:mm:ss");
        }
        vMainIndex = cursor.getColumnIndex("ServerTime");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.dateNotify = TextUtil.parseDate(cursor.getString(vMainIndex),
                    "yyyy-MM-dd'T'HH:mm:ss");
        }
        vMainIndex = cursor.getColumnIndex("RegisterId");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.personKey = cursor.getInt(vMainIndex);
        }
        vMainIndex = cursor.getColumnIndex("HourId");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            result.hour = cursor.getInt(vMainIndex);
        }
        vMainIndex = cursor.getColumnIndex("DayName");
        if ((vMainIndex > -1) && !cursor.isNull(vMainIndex)) {
            // The joined day name is kept in message.
            result.message = cursor.getString(vMainIndex);
        }

        // Invalid rows return null and are dropped by fillList.
        return (result.isValid()) ? result : null;
    }

    public void saveHour(Reminder record) {
        // Without a linked hour nothing further is saved.
        if (record.quote != null) {
            // Existence is checked by quote.code, and a missing hour is inserted whatever its
            // quantity.
            boolean isValid = new HourDao(database).existsByHourId(record.quote.code);
            if (isValid) {
                // existujúci záznam sa aktualizuje len v stave 3
                if (record.quote.quantity == 3) {
                    record.quote.update(database);
                }
            }
            else { record.quote.insert(database); }
        }
    }
}
