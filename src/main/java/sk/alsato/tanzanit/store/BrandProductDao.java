/*
 * Stores and reads brand-to-product link rows in the cpr_BrandProduct SQLite table. Insert and
 * update each compile their SQL on first use and keep it in the inherited insertStatement or
 * updateStatement field until the matching close method releases it. Reads build a SELECT from the
 * default or custom select, a WHERE from a Note filter and an optional ORDER BY. fillList then
 * turns each cursor row into a Referral through readRow. Rows have no single key column, so
 * updates match on the BrandId and ProductId pair.
 */
package sk.alsato.tanzanit.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.records.Note;
import sk.alsato.tanzanit.f.records.Referral;
import sk.alsato.tanzanit.f.records.ReferralList;

public class BrandProductDao extends TableDao {

    /**
     * Passes a null database, so a database must be supplied through setDatabase before insert or
     * update, because both call database.getDatabase().
     */
    public BrandProductDao() {
        this(null);
    }

    public BrandProductDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "cpr_BrandProduct";
        defaultOrder = "a.rowId";
    }

    public void onListLoaded(ReferralList list) {
    }

    /**
     * The INSERT is compiled only when insertStatement is null, and later calls just clear and
     * rebind it. The result is the row id from executeInsert.
     */
    public long insert(Referral model) {
        if (insertStatement == null) {
            String sqlInsert = "INSERT INTO " + tableName
                    + " (RegTime,ModiTime,ServerTime,BrandId,ProductId) VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sqlInsert);
        }

        // Clearing first drops values left from the previous model before bindInsertValues fills
        // all five slots.
        insertStatement.clearBindings();
        bindInsertValues(insertStatement, model);
        return insertStatement.executeInsert();
    }

    /**
     * Setting the field back to null makes the next insert compile a fresh statement instead of
     * reusing the closed one.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * BrandId and ProductId are bound into the WHERE slots 4 and 5, so only the three time columns
     * change. The result is the number of rows changed, which is 0 when no row has that pair.
     */
    public int update(Referral model) {
        if (updateStatement == null) {
            String sqlUpdate = "UPDATE " + tableName
                    + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE BrandId=? AND ProductId=?";
            updateStatement = database.getDatabase().compileStatement(sqlUpdate);
        }

        updateStatement.clearBindings();
        bindUpdateValues(updateStatement, model);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Each id greater than zero adds one equality test, and zero or negative ids are left out. For
     * example, brandId 7 and productId 0 give the single criterion "a.BrandId = 7", which
     * buildWhere joins with whatever it takes from the filter. A null filter yields an empty
     * string, so no WHERE is added.
     */
    public String buildWhereClause(Note filter) {
        if (filter != null) {
            ArrayList<String> andCriteria = new ArrayList<String>();
            if (filter.brandId > 0){
                andCriteria.add(String.format("a.BrandId = %d", filter.brandId));
            }
            if (filter.productId > 0){
                andCriteria.add(String.format("a.ProductId = %d", filter.productId));
            }
            return buildWhere(filter, andCriteria);
        }
        return "";
    }

    public ReferralList queryList(Note filter, String orderBy) {
        // The alias a matches the "a." prefixes used in the criteria and in defaultOrder.
        String sqlSelect = String.format("SELECT a.* FROM %s a", tableName);
        // A non-empty customSelect replaces the default select entirely, and it must still expose
        // alias a for the filter criteria to resolve.
        if (!TextUtil.isEmpty(customSelect)) {
            sqlSelect = customSelect;
        }
        String where = buildWhereClause(filter);
        // An empty order string becomes null, so no ORDER BY is appended; defaultOrder is not
        // applied in this method.
        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }

        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append(sqlSelect);
        sqlQuery.append(!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "");
        sqlQuery.append(!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");
        ReferralList query = new ReferralList();
        fillList(query, sqlQuery.toString());
        return query;
    }

    /**
     * Loads the whole unordered result and returns its first element, or null when nothing
     * matched.
     */
    public Referral queryFirst(Note filter) {
        ArrayList<Referral> query = queryList(filter, null);
        return query.size() > 0 ? query.get(0) : null;
    }

    /**
     * The cursor is closed in the finally block even if readRow throws, and onListLoaded runs only
     * after a normal pass. Rows rejected by readRow come back as null and are still added to the
     * list.
     */
    public void fillList(ReferralList list, String select) {
        Cursor cursor = rawQuery(select);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(readRow(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        onListLoaded(list);
    }

    /**
     * The slots follow the INSERT column order. ModiTime is always the current device time rather
     * than a value from the model.
     */
    public void bindInsertValues(SQLiteStatement stmt, Referral object) {
        stmt.bindString(1, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, object.brandId);
        stmt.bindLong(5, object.productId);
    }

    /**
     * Binds the same five values in the same positions as the insert. In the UPDATE, slots 4 and 5
     * are the WHERE keys.
     */
    public void bindUpdateValues(SQLiteStatement stmt, Referral object) {
        stmt.bindString(1, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, object.brandId);
        stmt.bindLong(5, object.productId);
    }

    /**
     * Columns are looked up by name, so a custom select that lacks a column, or a SQL NULL value,
     * leaves that field at its default. The method returns null when isValid rejects the assembled
     * record.
     */
    public Referral readRow(Cursor cursor) {
        Referral object = new Referral();
        int index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index)) {
            object.regTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index)) {
            // ModiTime is parsed but not kept
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index)) {
            object.serverTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("BrandId");
        if (index > -1 && !cursor.isNull(index)) {
            object.brandId = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("ProductId");
        if (index > -1 && !cursor.isNull(index)) {
            object.productId = cursor.getInt(index);
        }
        if (!object.isValid()) {
            return null;
        }
        return object;
    }

}
