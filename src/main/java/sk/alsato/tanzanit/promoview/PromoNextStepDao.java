/*
 * Maps rows of prm_NextStep to ScheduleRecord objects, with RegTime↔validFrom, ServerTime↔validTo,
 * PromoId↔priority and NextStepId↔slot. Every query joins each row to its name in
 * ccl_PromoNextStep through customSelect. Reads run from findAll to queryList to fillList to
 * readRow, and rows that readRow rejects are skipped. Writes use statements that are compiled
 * lazily and cached; updates find the row by the pair PromoId and NextStepId.
 */
package sk.alsato.tanzanit.promoview;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model5.ScheduleRecord;
import sk.alsato.tanzanit.model5.ScheduleRecordList;
import sk.alsato.tanzanit.model5.SummaryCounts;

public class PromoNextStepDao
        extends TableDao {

    public PromoNextStepDao() {
        this(null);
    }

    public PromoNextStepDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "prm_NextStep";
        // The INNER JOIN leaves out any prm_NextStep row whose NextStepId has no CodeId in
        // ccl_PromoNextStep. Filters must use the "a." alias because both tables are in scope.
        customSelect = String.format("" +
                        "        SELECT a.*,         pns.Name AS NextStepName         FROM %s a    " +
                        " INNER JOIN ccl_PromoNextStep pns ON pns.CodeId = a.NextStepId", tableName);
        // This order depends on the NextStepName alias defined in customSelect. It can only be
        // resolved because queryList uses customSelect whenever customSelect is set.
        defaultOrder = "NextStepName";
    }

    public void afterLoad(ScheduleRecordList list) {
    }

    /**
     * The compiled INSERT is cached in insertStatement. clearBindings removes the values bound for
     * the previous record before the new ones are bound.
     */
    public long insertRow(ScheduleRecord record) {
        if (null == insertStatement)
        {
            String sql = ("INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,PromoId,NextStepId) VALUES (?,?,?,?,?)");
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, record);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (null != insertStatement) {
            insertStatement.close();
        }
    }

    /**
     * Updates only the three time columns of the row found by PromoId and NextStepId, and returns
     * how many rows changed.
     */
    public int updateRow(ScheduleRecord record) {
        if (null == updateStatement) {
            String sql = ("UPDATE " + tableName + " SET " + "RegTime=?,ModiTime=?,ServerTime=? " +
                    "WHERE PromoId=? AND NextStepId=?");
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (null != updateStatement) {
            updateStatement.close();
        }
    }

    /**
     * total filters PromoId when it is not zero, and changed filters NextStepId only when it is
     * positive. For example, total=3 and changed=0 give only "a.PromoId = 3", so every next step
     * of that promo is returned.
     */
    public String buildWhereClause(SummaryCounts filter) {
        String whereClause = "";
        if (filter != null) {
            ArrayList<String> conditions = new ArrayList<>();
            if (filter.total != 0) {
                String condition = String.format("a.PromoId = %d", filter.total);
                conditions.add(condition);
            }
            if (filter.changed > 0) {
                String condition = String.format("a.NextStepId = %d", filter.changed);
                conditions.add(condition);
            }
            whereClause = buildWhere(filter, conditions);
        }
        return whereClause;
    }

    /**
     * Always sorts by the default order, which here is by the joined step name.
     */
    public ScheduleRecordList findAll(SummaryCounts filter) {
        String orderBy = this.defaultOrder;
        return queryList(filter, orderBy);
    }

    /**
     * In this class customSelect is set in the constructor, so the first branch is taken unless
     * other code clears it.
     */
    public ScheduleRecordList queryList(SummaryCounts filter, String orderBy) {
        String sqlCommand;
        if (!TextUtil.isEmpty(customSelect)) {
            sqlCommand = customSelect;
        } else {
            sqlCommand = String.format("SELECT a.* FROM %s a", tableName);
        }
        String conditions = buildWhereClause(filter);
        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }
        String completeSql = String.format(
                "%s%s%s",
                sqlCommand,
                (!TextUtil.isEmpty(conditions) ? String.format(" WHERE %s", conditions) : ""),
                (!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""));
        ScheduleRecordList list = new ScheduleRecordList();
        fillList(list, completeSql);
        return list;
    }

    public void fillList(ScheduleRecordList list, String sqlCalls) {
        Cursor cursor = rawQuery(sqlCalls);
        try {
            if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                do {
                    ScheduleRecord current = readRow(cursor);
                    // readRow returns null for rows that fail isEnabled(), and those rows are left
                    // out of the list.
                    if (current != null) {
                        list.add(current);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        afterLoad(list);
    }

    /**
     * Binds positions 1 to 5 in the INSERT column order: RegTime, ModiTime (the current time),
     * ServerTime, PromoId and NextStepId.
     */
    public void bindInsert(SQLiteStatement statement, ScheduleRecord row) {
        statement.bindString(1, TextUtil.formatDate(row.validFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(row.validTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, row.priority);
        statement.bindLong(5, row.slot);
    }

    /**
     * Uses the same positions as bindInsert. This works because the UPDATE's three SET columns
     * come first and its two WHERE keys are placeholders 4 and 5.
     */
    public void bindUpdate(SQLiteStatement statement, ScheduleRecord row) {
        statement.bindString(1, TextUtil.formatDate(row.validFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(row.validTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, row.priority);
        statement.bindLong(5, row.slot);
    }

    /**
     * Columns that are absent or NULL leave the field at its default value. The joined name column
     * is looked up but is not stored in the record.
     */
    public ScheduleRecord readRow(Cursor cursor) {
        ScheduleRecord row = new ScheduleRecord();
        int index;
        index = cursor.getColumnIndex("RegTime");
        if ((index > -1) && !cursor.isNull(index)) {
            row.validFrom = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if ((index > -1) && !cursor.isNull(index)) {
            // parsed but not kept
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ServerTime");
        if ((index > -1) && !cursor.isNull(index)) {
            row.validTo = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("PromoId");
        if ((index > -1) && !cursor.isNull(index)) {
            row.priority = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("NextStepId");
        if ((index > -1) && !cursor.isNull(index)) {
            row.slot = cursor.getInt(index);
        }
        // The result of this lookup is discarded, so NextStepName has no effect on the returned
        // record.
        CursorUtil.getStringOrDefault(cursor, "NextStepName", "");
        return row.isEnabled() ? row : null;
    }

}
