/*
 * Reads and updates rows of com_SyncType as Receipt objects, filtered by a Totals object and
 * ordered by Position by default. findById puts an id into a Totals and goes through findFirst and
 * queryOrdered. Those build the SQL and let fill map the rows with fromCursor. updateState chains
 * that lookup with update: it loads the row, changes its state and times, and writes all mapped
 * columns back, matched on the row's id.
 */
package sk.alsato.tanzanit.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model3.Receipt;
import sk.alsato.tanzanit.model3.ReceiptList;
import sk.alsato.tanzanit.model3.Totals;

public class SyncTypeDao extends TableDao {

    public SyncTypeDao() {
        this(null);
    }

    public SyncTypeDao(TanzanitDatabase tanzanitDatabase) {
        super();
        super.setDatabase(tanzanitDatabase);
        tableName = "com_SyncType";
        defaultOrder = "a.Position";
    }

    /**
     * Returns 0 without writing when no row matches the id, and otherwise returns update's count
     * of rows changed. paid, which toValues writes as SyncTime, becomes the current time, and
     * reference, which is written as SyncState, takes the new state.
     */
    public int updateState(int id, int state) {
        int result = 0;
        Receipt item = findById(id);
        if (item != null) {
            item.paid = new Date();
            item.reference = state;
            item.cleared = new Date();
            result = update(item);
        }
        return result;
    }

    /**
     * sumB adds a State condition whenever it is zero or more, so zero counts as a filter value
     * here, while sumA must be positive. For example, sumB 0 and sumA 12 give a.State = 0 and
     * a.syncTypeId = 12. A null Totals returns an empty string.
     */
    public String buildWhere(Totals totals) {
        if (totals != null) {
            ArrayList<String> conditions = new ArrayList();
            if (totals.sumB >= 0) {
                conditions.add(String.format("a.State = %s", totals.sumB));
            }
            if (totals.sumA > 0) {
                conditions.add(String.format("a.syncTypeId = %s", totals.sumA));
            }
            return buildWhere(totals, conditions);
        }
        return "";
    }

    public ReceiptList query(Totals totals) {
        return queryOrdered(totals, defaultOrder);
    }

    public ReceiptList queryOrdered(Totals totals, String order) {
        StringBuilder sql = new StringBuilder();
        // A non-empty customSelect replaces the default SELECT, and the WHERE and ORDER BY are
        // appended to it.
        sql.append(!TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName));
        String params = buildWhere(totals);
        String orderClause = TextUtil.isEmpty(order) ? null : order;
        if (!TextUtil.isEmpty(params)) {
            sql.append(String.format(" WHERE %s", params));
        }
        if (!TextUtil.isEmpty(orderClause)) {
            sql.append(String.format(" ORDER BY %s", orderClause));
        }
        ReceiptList list = new ReceiptList();
        fill(list, sql.toString());
        return list;
    }

    /**
     * Builds a filter from the given number as sumA and returns the first match, or null when none
     * is found.
     */
    public Receipt findById(int number) {
        Totals totals = new Totals();
        totals.sumA = number;
        return findFirst(totals);
    }

    public Receipt findFirst(Totals variables) {
        // With a null order there is no ORDER BY, so when several rows match, the first is
        // whichever row the database returns first.
        ArrayList<Receipt> items = queryOrdered(variables, null);
        return items.size() > 0 ? items.get(0) : null;
    }

    public void fill(ReceiptList receipts, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // The getCount check keeps the do-while, which reads before it advances, from running
            // on an empty result.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // The result of fromCursor is added without a check, so a row that fromCursor
                    // rejects shows up in the list as null.
                    Receipt receipt = fromCursor(cursor);
                    receipts.add(receipt);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Produces every column including SyncTypeId. ModiTime is stamped with the current time, and
     * RegTime and ServerTime are both formatted from created.
     */
    public ContentValues toValues(Receipt syncType, boolean doInsert) {
        ContentValues values = new ContentValues();
        values.put("SyncTypeId", syncType.number);
        values.put("Name", syncType.payer);
        values.put("CanSelect", syncType.amount);
        values.put("Position", syncType.method);
        values.put("SyncTime", TextUtil.formatDate(syncType.paid, "yyyy-MM-dd'T'HH:mm:ss", ""));
        values.put("SyncState", syncType.reference);
        values.put("RegTime", TextUtil.formatDate(syncType.created, "yyyy-MM-dd'T'HH:mm:ss", ""));
        values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        Date createdAt = syncType.created;
        values.put("ServerTime", TextUtil.formatDate(createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        return values;
    }

    // Returns null when the row does not form a valid record.
    public Receipt fromCursor(Cursor cursor) {
        Receipt syncType = new Receipt();
        // Each column is read only when it is present and not NULL, and otherwise the Receipt
        // field keeps its default.
        int index = cursor.getColumnIndex("SyncTypeId");
        if (index > -1 && !cursor.isNull(index)) {
            syncType.number = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("Name");
        if (index > -1 && !cursor.isNull(index)) {
            syncType.payer = cursor.getString(index);
        }
        index = cursor.getColumnIndex("CanSelect");
        if (index > -1 && !cursor.isNull(index)) {
            syncType.amount = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("Position");
        if (index > -1 && !cursor.isNull(index)) {
            syncType.method = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("SyncTime");
        if (index > -1 && !cursor.isNull(index)) {
            syncType.paid = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("SyncState");
        if (index > -1 && !cursor.isNull(index)) {
            syncType.reference = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index)) {
            syncType.created = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index)) {
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("State");
        if (index > -1 && !cursor.isNull(index)) {
            syncType.sequence = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index)) {
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        // voided comes from the CanSelect value: any non-zero amount sets it and 0 leaves it
        // false, and isPayable then decides whether the row is returned.
        syncType.voided = syncType.amount != 0;
        if (syncType.isPayable()) {
            return syncType;
        }
        return null;
    }

    /**
     * Matches on the Receipt's number, the same value written to SyncTypeId, and returns the
     * number of rows changed.
     */
    public int update(Receipt syncType) {
        ContentValues values = toValues(syncType, false);
        return database.getDatabase().update(tableName, values, "syncTypeId = ?", new String[] {String.valueOf(syncType.number)});
    }
}
