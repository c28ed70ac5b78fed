/*
 * Reads and writes rows of the cpr_Batch table as Examination records and runs the per-user batch
 * search. insert and update each compile their SQL once, keep the statement in inherited fields
 * until the matching close method, and fill it through bindInsertArgs or bindUpdateArgs, which
 * share one parameter layout. searchBatches builds a query that joins product, price, image and
 * stock data, stores the price bounds in fields, and hands the SQL to fillList, which turns each
 * cursor row into a record through readRecord.
 */
package sk.alsato.tanzanit.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.records.Diagnosis;
import sk.alsato.tanzanit.f.records.Examination;
import sk.alsato.tanzanit.f.records.ExaminationList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BatchDao extends TableDao {

    // Copied from the search parameters onto every record read by the last search
    double minPrice;
    /**
     * Both stay set after a search returns, so a later fillList with other SQL stamps the last
     * search's bounds onto its records; they are 0 until the first search runs.
     */
    double maxPrice;

    public BatchDao() {
        this(null);
    }

    public BatchDao(TanzanitDatabase database) {
        super.setDatabase(database);
        this.tableName = "cpr_Batch";
        this.defaultOrder = "a.rowId";
    }

    /**
     * Empty hook that fillList calls with the filled list after the cursor is closed, also when
     * the query returned no rows; a subclass can override it to post-process results.
     */
    public void onLoaded(ExaminationList list) {
    }

    public long insert(Examination item) {
        // Compiled on the first call and reused on later ones; the null check lets insert work
        // again after closeInsertStatement has released the statement.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (" +
                    "ProductId,Code,ExpireDate,RegTime,ModiTime,State,ServerTime,ExpireDateNUM,BatchId" +
                    ") VALUES (?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Drops the values bound for the previous record before this one is bound.
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);

        // Returns the new row id, or -1 when SQLite reports the insert as failed.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Resetting the field to null makes the next insert compile a fresh statement instead
            // of using the closed one.
            insertStatement = null;
        }
    }

    public int update(Examination item) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET " +
                    "ProductId=?,Code=?,ExpireDate=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,ExpireDateNUM=? " +
                    "WHERE BatchId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, item);

        // Returns the number of rows changed, which is 0 when no row has the given BatchId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    public void fillList(ExaminationList list, String sql) {
        Cursor c = rawQuery(sql);

        try {
            // One readRecord call per row; with no rows the list stays unchanged.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        list.add(readRecord(c));
                    } while (c.moveToNext());
                }
            }
        } finally {
            // Closing in finally releases the cursor even when readRecord throws.
            c.close();
        }
        onLoaded(list);
    }

    /**
     * Parameters follow the INSERT column order with BatchId ninth, the same position it holds as
     * the WHERE parameter of the UPDATE, so both statements can bind one layout.
     */
    public void bindInsertArgs(SQLiteStatement statement, Examination record) {
        statement.bindLong(1, record.productId);
        // When TextUtil.isEmpty reports the code empty, the column gets SQL NULL instead of a
        // string.
        if (TextUtil.isEmpty(record.code)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, record.code);
        }

        statement.bindString(3, TextUtil.formatDate(record.expireDate, "yyyy-MM-dd", ""));
        statement.bindString(4, TextUtil.formatDate(record.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is not taken from the record; it is set to the current device time on each
        // write.
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(6, record.state);
        statement.bindString(7, TextUtil.formatDate(record.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ExpireDateNUM holds a numeric key of the same expireDate, made with the
        // TextUtil.toDateKey that searchBatches uses for its price-validity comparison.
        statement.bindLong(8, TextUtil.toDateKey(record.expireDate));
        statement.bindLong(9, record.batchId);
    }

    /**
     * Binds exactly as bindInsertArgs, including a fresh ModiTime, so a column change has to be
     * made in both bind methods and in both SQL strings.
     */
    public void bindUpdateArgs(SQLiteStatement statement, Examination record) {
        statement.bindLong(1, record.productId);
        if (TextUtil.isEmpty(record.code)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, record.code);
        }

        statement.bindString(3, TextUtil.formatDate(record.expireDate, "yyyy-MM-dd", ""));
        statement.bindString(4, TextUtil.formatDate(record.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(6, record.state);
        statement.bindString(7, TextUtil.formatDate(record.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(8, TextUtil.toDateKey(record.expireDate));
        statement.bindLong(9, record.batchId);
    }

    /**
     * Each column is looked up by name and read only when present and non-NULL, so the method
     * handles plain table rows as well as the wider search rows; absent values keep the defaults
     * of a new Examination.
     */
    public Examination readRecord(Cursor cursor) {
        Examination record = new Examination();

        int iProductId = cursor.getColumnIndex("ProductId");
        if (iProductId > -1) {
            if (!cursor.isNull(iProductId)) {
                record.productId = cursor.getInt(iProductId);
            }
        }
        int iCode = cursor.getColumnIndex("Code");
        if (iCode > -1) {
            if (!cursor.isNull(iCode)) {
                record.code = cursor.getString(iCode);
            }
        }
        int iExpireDate = cursor.getColumnIndex("ExpireDate");
        if (iExpireDate > -1) {
            if (!cursor.isNull(iExpireDate)) {
                record.expireDate = TextUtil.parseDate(cursor.getString(iExpireDate), "yyyy-MM-dd");
            }
        }
        int iRegTime = cursor.getColumnIndex("RegTime");
        if (iRegTime > -1) {
            if (!cursor.isNull(iRegTime)) {
                record.regTime = TextUtil.parseDate(cursor.getString(iRegTime), "yyyy-MM-dd'T'HH:mm:ss");
            }
        }
        // ModiTime is parsed but not kept on the record
        int iModiTime = cursor.getColumnIndex("ModiTime");
        if (iModiTime > -1) {
            if (!cursor.isNull(iModiTime)) {
                TextUtil.parseDate(cursor.getString(iModiTime), "yyyy-MM-dd'T'HH:mm:ss");
            }
        }
        int iState = cursor.getColumnIndex("State");
        if (iState > -1) {
            if (!cursor.isNull(iState)) {
                record.state = cursor.getInt(iState);
            }
        }
        int iServerTime = cursor.getColumnIndex("ServerTime");
        if (iServerTime > -1) {
            if (!cursor.isNull(iServerTime)) {
                record.serverTime = TextUtil.parseDate(cursor.getString(iServerTime), "yyyy-MM-dd'T'HH:mm:ss");
            }
        }
        int iBatchId = cursor.getColumnIndex("BatchId");
        if (iBatchId > -1) {
            if (!cursor.isNull(iBatchId)) {
                record.batchId = cursor.getInt(iBatchId);
            }
        }
        // These columns exist only in searchBatches results, under the aliases given in its
        // SELECT; the CursorUtil calls name the fallbacks 0, an empty string and 0.0.
        record.productTypeId = CursorUtil.getIntOrDefault(cursor, "ProductTypeId", 0);
        record.productName = CursorUtil.getStringOrDefault(cursor, "ProductName", "");
        record.productPrice = CursorUtil.getDoubleOrDefault(cursor, "ProductPrice", 0.0);
        record.fileDataId = CursorUtil.getIntOrDefault(cursor, "FileDataId", 0);
        record.extension = CursorUtil.getStringOrDefault(cursor, "Extension", "");
        // StockQuantity is NULL when the LEFT JOIN found no counted user-batch rows, which leaves
        // stockQuantity at its default.
        int iQuantity = cursor.getColumnIndex("StockQuantity");
        if (iQuantity > -1) {
            if (!cursor.isNull(iQuantity)) {
                record.stockQuantity = cursor.getDouble(iQuantity);
            }
        }
        record.minPrice = minPrice;
        record.maxPrice = maxPrice;

        // A row that fails isValid is returned as null.
        if (record.isValid())
            return record;
        else
            return null;
    }

    public ExaminationList searchBatches(Diagnosis params) {
        // Saved before the query runs so that readRecord can copy them onto each result.
        minPrice = params.minPrice;
        maxPrice = params.maxPrice;
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> join = new ArrayList<>();

        // Example: searchText "abc" yields p.NameASCII LIKE '%abc%', each %% in the format string
        // becoming one literal % wildcard; the text first goes through stripAccentsLower, the
        // conversion BrandDao applies when it fills its NameASCII column.
        if (!TextUtil.isEmpty(params.searchText)) {
            String search = TextUtil.stripAccentsLower(params.searchText);
            if (search != null) {
                // escape quotes for the SQL string literal
                search = search.replace("'", "''");
            }
            where.add(String.format("p.NameASCII LIKE '%%%s%%'", search));
        }
        // Without a date the price lookup uses today, so each product gets the price row whose
        // ValidFromNUM to ValidToNUM range contains that date's key.
        Date date = params.date;
        if (date == null) {
            date = new Date();
        }

        where.add(String.format("a.State = %s", 0));
        // Only batches with State 0 are kept; buildWhere receives params along with the collected
        // conditions, and an empty result leaves the query without a WHERE clause.
        String sWhere = buildWhere(params, where);

        // The inner DISTINCT keeps each batch once even when the user has several smp_UserBatch
        // rows for it, and the ubs subquery sums Quantity over that user's rows excluding State 1.
        // Price, image and stock use LEFT joins, so a batch without them still appears with those
        // columns NULL. The same date key fills both price-range bounds, and the user id is
        // formatted into the SQL twice.
        String sql = String.format(" SELECT a. *, " +
                        "        p.TypeId AS ProductTypeId, p.Name AS ProductName, " +
                        "        pp.Price AS ProductPrice, " +
                        "        fd.FileDataId AS FileDataId, fd.Extension AS Extension, " +
                        "        ubs.StockQuantity AS StockQuantity " +
                        "   FROM( " +
                        "        SELECT DISTINCT ub.BatchId " +
                        "          FROM smp_UserBatch ub " +
                        "          WHERE ub.BatchUserId = %s " +
                        "       ) ub " +
                        "   INNER JOIN cpr_Batch a ON a.BatchId = ub.BatchId " +
                        "   INNER JOIN pr_Product p ON p.ProductId = a.ProductId " +
                        "   LEFT OUTER JOIN cpr_ProductPrice pp ON pp.ProductId = p.ProductId AND pp.ValidFromNUM <= %s AND pp.ValidToNUM >= %s " +
                        "   LEFT OUTER JOIN pr_ProductFileData fd ON fd.ProductId = p.ProductId " +
                        "   LEFT OUTER JOIN ( " +
                        "                    SELECT ub.BatchId, SUM(ub.Quantity) AS StockQuantity " +
                        "                      FROM smp_UserBatch ub " +
                        "                      WHERE ub.BatchUserId = %s AND ub.State != %s " +
                        "                     GROUP BY ub.BatchId " +
                        "                   ) ubs ON ubs.BatchId = ub.BatchId " +
                        "   %s " +
                        "   %s " +
                        "   ORDER BY p.Name ",
                params.userId,
                TextUtil.toDateKey(date),
                TextUtil.toDateKey(date),
                params.userId,
                1,
                TextUtils.join(" ", join),
                !TextUtil.isEmpty(sWhere) ? String.format(" WHERE %s", sWhere) : ""
        );
        // fillList runs the query into a new list; a search with no matches returns an empty list,
        // not null.
        ExaminationList list = new ExaminationList();
        fillList(list, sql);

        return list;
    }
}
