/*
 * Stores the links between calls and promo views in the "call_PromoView" table and reads them back
 * as CallPerson objects enriched with promo details. Reads use a custom SELECT that left-joins
 * each row to its view, promo, master page and that page's file data, and readRow copies those
 * joined columns into the item. Inserts and updates reuse cached compiled statements until the
 * close methods release them and clear the fields. Saving a new row also inserts the attached
 * promo view record, and deleting by call can first remove linked rows through the promoview
 * package's PromoViewDao.
 */
package sk.alsato.tanzanit.call;

import static java.lang.String.format;
import static d.a.a.util.TextUtil.formatDate;
import static d.a.a.util.TextUtil.isEmpty;
import static d.a.a.util.TextUtil.parseDate;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.model2.CallPersonList;
import sk.alsato.tanzanit.model2.CallTypeA;
import sk.alsato.tanzanit.model5.ReadingRecord;

public class PromoViewDao extends TableDao {

    public PromoViewDao() {
        this(null);
    }

    public PromoViewDao(TanzanitDatabase td) {
        super.setDatabase(td);
        tableName = "call_PromoView";

        // Joins each call view with its promo and the file of the promo's master page.
        customSelect = format("" +
            "    SELECT a.*, " +
            "    p.PromoId, p.Name AS PromoName, " +
            "    fd.FileDataId AS MasterFileDataId, fd.Extension AS MasterExtension " +
            "    FROM %s a " +
            "    LEFT OUTER JOIN prm_View v ON v.ViewId = a.ViewId " +
            "    LEFT OUTER JOIN prm_Promo p ON p.PromoId = v.PromoId " +
            "    LEFT OUTER JOIN prm_Page pg ON pg.PromoId = p.PromoId AND pg.Master = 1 " +
            "    LEFT OUTER JOIN prm_PageFileData fd ON fd.PageId = pg.PageId", "call_PromoView");
        defaultOrder = "a.rowId";
    }
    /**
     * Hook called by fillList with the finished list; it does nothing here.
     */
    public void onRowsLoaded(CallPersonList list) { }



    /**
     * Compiled on first use and kept until closeInsertStatement runs.
     */
    public long insertView(CallPerson item) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName
                + " (RegTime,ModiTime,ServerTime,CallId,ViewId)"
                + " VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();

        bindInsertArgs(insertStatement, item);
        return insertStatement.executeInsert();
    }



    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
        // Clearing the field makes the next insertView compile a fresh statement instead of
        // reusing a closed one.
        insertStatement = null;
    }



    /**
     * A row is identified by the pair CallId and ViewId; the count of changed rows is returned.
     */
    public int updateView(CallPerson item) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName
                + " SET RegTime=?,ModiTime=?,ServerTime=?"
                + " WHERE CallId=? AND ViewId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();

        bindUpdateArgs(updateStatement, item);

        return updateStatement.executeUpdateDelete();
    }



    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
        // Cleared so the next updateView recompiles.
        updateStatement = null;
    }



    /**
     * typeId selects CallId and sortOrder selects ViewId, which is the reverse of how the register
     * DAO uses these two fields; a value of 0 adds no condition.
     */
    public String buildWhereClause(CallTypeA ct) {
        String s = "";
        if (ct != null) {
            ArrayList<String> conditions = new ArrayList<String>();
            if (ct.typeId != 0)
                conditions.add(format("a.CallId = %d", ct.typeId));
            if (ct.sortOrder != 0)
                conditions.add(format("a.ViewId = %d", ct.sortOrder));

            s = buildWhere(ct, conditions);
        }
        return s;
    }



    /**
     * When the flag is set, linked rows in the promoview table are deleted first on the same
     * database, and then this table's rows for the call.
     */
    public void deleteByCallId(int callId, boolean shouldDeleteLinkedData) {
        if (shouldDeleteLinkedData) {
            sk.alsato.tanzanit.promoview.PromoViewDao vd = new sk.alsato.tanzanit.promoview.PromoViewDao(this.database);
            vd.deleteByCallId(callId);
        }

        this.database.execute(format("DELETE FROM %s WHERE CallId = ?",
            tableName),
            new String[] { String.valueOf(callId) });
    }



    /**
     * Sorts by defaultOrder, which is "a.rowId" from the constructor.
     */
    public CallPersonList queryViews(CallTypeA ct) {
        return queryViewsOrdered(ct, defaultOrder);
    }



    /**
     * With customSelect set in the constructor, the WHERE and ORDER BY are appended after the last
     * join, for example "... fd.PageId = pg.PageId WHERE a.CallId = 3 ORDER BY a.rowId".
     */
    public CallPersonList queryViewsOrdered(CallTypeA ct, String order) {
        String sql = !isEmpty(customSelect) ? customSelect :
            format("SELECT a.* FROM %s a", this.tableName);

        String where = buildWhereClause(ct);
        order = isEmpty(order) ? null : order;

        sql = format("%1$s%2$s%3$s",
            sql,
            !isEmpty(where) ? format(" WHERE %s", where) : "",
            !isEmpty(order) ? format(" ORDER BY %s", order) : "");

        CallPersonList list = new CallPersonList();
        fillList(list, sql);

        return list;
    }



    /**
     * No order is passed, so which row counts as first depends on the database.
     */
    public CallPerson findFirstView(CallTypeA ct) {
        ArrayList<CallPerson> items = queryViewsOrdered(ct, null);
        return items.size() > 0 ? items.get(0) : null;
    }



    /**
     * The cursor is closed in finally, and items that readRow returns as null are skipped.
     */
    public void fillList(CallPersonList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        CallPerson item = readRow(c);
                        if (item != null)
                            list.add(item);
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
        }

        onRowsLoaded(list);
    }



    /**
     * Timestamps left null default to the current time through toContentValues. linkPromo runs
     * only when the returned id is positive; -1 is returned when the insert fails.
     */
    public int saveNewView(CallPerson item) {
        ContentValues cv = toContentValues(item, true);
        int promoViewId = (int)database.getDatabase().insert(tableName, null, cv);
        if (promoViewId > 0) {
            linkPromo(item);
        }

        return promoViewId;
    }



    /**
     * Inserts the PromoView attached to the item into this DAO's database. Nothing happens when
     * call.person is null.
     */
    public void linkPromo(CallPerson call) {
        ReadingRecord pv = call.person;
        if (pv != null) {
            pv.insert(this.database);
        }
    }



    /**
     * Positions follow the INSERT column list: RegTime, ModiTime, ServerTime, CallId, ViewId.
     * startDate fills ServerTime and personId fills ViewId.
     */
    public void bindInsertArgs(SQLiteStatement stmt, CallPerson source) {
        stmt.bindString(1, formatDate(source.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, formatDate(source.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, source.callId);
        stmt.bindLong(5, source.personId);
    }



    /**
     * The last two bindings fill the WHERE pair CallId and ViewId; ModiTime is always set to the
     * current time.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, CallPerson source) {
        stmt.bindString(1, formatDate(source.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, formatDate(source.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, source.callId);
        stmt.bindLong(5, source.personId);
    }



    public ContentValues toContentValues(CallPerson source, boolean useNulls) {
        ContentValues cv = new ContentValues();

        // Columns listed in ignoredColumns are left out.
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            cv.put("RegTime", formatDate(source.createdDate != null ? source.createdDate :
                Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            cv.put("ModiTime", formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));


        // ServerTime is taken from startDate, or from the current time when startDate is null.
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            cv.put("ServerTime", formatDate(source.startDate != null ? source.startDate :
                Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));


        if (ignoredColumns == null || !ignoredColumns.contains("CallId"))
            cv.put("CallId", source.callId);

        if (ignoredColumns == null || !ignoredColumns.contains("ViewId"))
            cv.put("ViewId", source.personId);


        return cv;
    }



    /**
     * Each item's person is overwritten with whatever findByViewId returns for its personId, so
     * the list is changed in place.
     */
    public void linkPromos(CallPersonList list) {
        sk.alsato.tanzanit.promoview.PromoViewDao vd = new sk.alsato.tanzanit.promoview.PromoViewDao();
        vd.rowCount = 1;
        for (CallPerson item : list) {
            ReadingRecord pv = vd.findByViewId(item.personId);
            item.person = pv;
        }
    }



    public CallPerson readRow(Cursor c) {
        CallPerson item = new CallPerson();
        int idx = 0;



        idx = c.getColumnIndex("RegTime");
        if (idx > -1 && !c.isNull(idx)) {
            item.createdDate = parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ModiTime");
        if (idx > -1 && !c.isNull(idx)) {
            item.modifiedDate = parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ServerTime");
        if (idx > -1 && !c.isNull(idx)) {
            item.startDate = parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("CallId");
        if (idx > -1 && !c.isNull(idx)) {
            item.callId = c.getInt(idx);
        }
        idx = c.getColumnIndex("ViewId");
        if (idx > -1 && !c.isNull(idx)) {
            item.personId = c.getInt(idx);
        }

        // These columns come only from the custom joined SELECT. PromoId goes to role, PromoName
        // to phone, MasterFileDataId to status and MasterExtension to note, through CursorUtil
        // with 0 or empty-string defaults.
        item.role    = CursorUtil.getIntOrDefault(c, "PromoId", 0);
        item.phone   = CursorUtil.getStringOrDefault(c, "PromoName", "");
        item.status  = CursorUtil.getIntOrDefault(c, "MasterFileDataId", 0);
        item.note    = CursorUtil.getStringOrDefault(c, "MasterExtension", "");

        // Inactive rows come back as null, and fillList skips them.
        return item.isActive() ? item : null;
    }
}
