/*
 * Stores and reads cpr_Brand rows as Visit records and lists the brands reachable by a user.
 * insert and update compile their statement once and keep it until the matching close method, with
 * both bind methods sharing one parameter layout. searchBrands builds SQL from the user's
 * positions and hands it to fillList, which converts each cursor row through readRecord and then
 * calls the onLoaded hook. Each write also derives NameASCII from the name, the column that
 * searchBrands matches its text against.
 */
package sk.alsato.tanzanit.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.records.Remark;
import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.f.records.VisitList;

public class BrandDao extends TableDao {
    public BrandDao() {
        this(null);
    }

    public BrandDao(TanzanitDatabase database) {
        super.setDatabase(database);
        this.tableName = "cpr_Brand";
        // defaultOrder refers to alias a, the alias that the search query gives cpr_Brand.
        this.defaultOrder = "a.Name";
    }

    public void onLoaded(VisitList list) {
    }

    public long insert(Visit item) {
        // Compiled on the first insert and reused until closeInsertStatement sets the field back
        // to null.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (" +
                    "GroupId,Name,RegTime,ModiTime,State,ServerTime,NameASCII,BrandId" +
                    ") VALUES (?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);

        // Returns the new row id, or -1 when SQLite reports the insert as failed.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int update(Visit item) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET " +
                    "GroupId=?,Name=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,NameASCII=? " +
                    "WHERE BrandId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, item);

        // Returns the count of rows whose BrandId matched, 0 if none did.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    public void fillList(VisitList list, String sql) {
        Cursor c = rawQuery(sql);

        try {
            // Each row goes through readRecord; the cursor is closed in finally even if that
            // throws, and onLoaded runs afterwards also for an empty result.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        list.add(readRecord(c));
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
        }
        onLoaded(list);
    }

    /**
     * BrandId is bound eighth, matching both the last INSERT column and the WHERE parameter of the
     * UPDATE, which lets the two bind methods use one layout.
     */
    public void bindInsertArgs(SQLiteStatement statement, Visit record) {
        statement.bindLong(1, record.groupId);
        if (TextUtil.isEmpty(record.name)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, record.name);
        }

        statement.bindString(3, TextUtil.formatDate(record.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is the current device time on each write, not a value taken from the record.
        statement.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, record.state);
        statement.bindString(6, TextUtil.formatDate(record.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // NameASCII holds the stripAccentsLower form of name, and searchBrands matches its
        // stripAccentsLower search text against this column; an empty name puts NULL into both
        // Name and NameASCII.
        if (TextUtil.isEmpty(record.name)) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, TextUtil.stripAccentsLower(record.name));
        }
        statement.bindLong(8, record.brandId);
    }

    /**
     * Same bindings as bindInsertArgs, so a column change has to be made in both methods and both
     * SQL strings.
     */
    public void bindUpdateArgs(SQLiteStatement statement, Visit record) {
        statement.bindLong(1, record.groupId);
        if (TextUtil.isEmpty(record.name)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, record.name);
        }

        statement.bindString(3, TextUtil.formatDate(record.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, record.state);
        statement.bindString(6, TextUtil.formatDate(record.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(record.name)) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, TextUtil.stripAccentsLower(record.name));
        }
        statement.bindLong(8, record.brandId);
    }

    /**
     * Columns are read by name and only when present and non-NULL, so absent ones keep Visit
     * defaults; FileDataId and Extension exist only in searchBrands results and fall back to 0 and
     * an empty string.
     */
    public Visit readRecord(Cursor cursor) {
        Visit record = new Visit();

        int iGroupId = cursor.getColumnIndex("GroupId");
        if (iGroupId > -1) {
            if (!cursor.isNull(iGroupId)) {
                record.groupId = cursor.getInt(iGroupId);
            }
        }
        int iName = cursor.getColumnIndex("Name");
        if (iName > -1) {
            if (!cursor.isNull(iName)) {
                record.name = cursor.getString(iName);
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
        int iBrandId = cursor.getColumnIndex("BrandId");
        if (iBrandId > -1) {
            if (!cursor.isNull(iBrandId)) {
                record.brandId = cursor.getInt(iBrandId);
            }
        }
        record.fileDataId = CursorUtil.getIntOrDefault(cursor, "FileDataId", 0);
        record.extension = CursorUtil.getStringOrDefault(cursor, "Extension", "");

        // A row that fails isValid is returned as null.
        if (record.isValid())
            return record;
        else
            return null;
    }

    /**
     * Example: searchText "abc" adds a.NameASCII LIKE '%abc%' once the text has passed through
     * stripAccentsLower and quote doubling.
     */
    public VisitList searchBrands(Remark params) {
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> join = new ArrayList<>();

        if (!TextUtil.isEmpty(params.searchText)) {
            String search = TextUtil.stripAccentsLower(params.searchText);
            if (search != null) {
                // escape quotes for the SQL string literal
                search = search.replace("'", "''");
            }
            where.add(String.format("a.NameASCII LIKE '%%%s%%'", search));
        }

        where.add(String.format("a.State = %s", 0));
        // Only brands with State 0 are listed; when buildWhere yields nothing, the query gets no
        // WHERE clause.
        String sWhere = buildWhere(params, where);

        // A brand is reached from the user through sl_PositionUser, sl_Position and sl_Brand; with
        // no DISTINCT, a brand can come back more than once when several of the user's positions
        // share a sale line. The bfd subquery picks the lowest FileDataId among the brand's
        // products as its image, and the LEFT joins keep brands that have no products or images.
        String sql = String.format(" SELECT a. *, " +
                        "        fd.FileDataId AS FileDataId, fd.Extension AS Extension " +
                        "        FROM( " +
                        "            SELECT p.SaleLineId " +
                        "            FROM sl_Position p " +
                        "            INNER JOIN sl_PositionUser pu ON pu.PositionId = p.PositionId " +
                        "            WHERE pu.UserId = %s " +
                        "    ) p " +
                        "    INNER JOIN sl_Brand b ON b.SaleLineId = p.SaleLineId " +
                        "    INNER JOIN cpr_Brand a ON a.BrandId = b.BrandId " +
                        "    LEFT OUTER JOIN( " +
                        "      SELECT a.BrandId, MIN(p.FileDataId)AS FileDataId " +
                        "      FROM cpr_Brand a " +
                        "      LEFT OUTER JOIN cpr_BrandProduct bp ON bp.BrandId = a.BrandId " +
                        "      LEFT OUTER JOIN pr_ProductFileData p ON p.ProductId = bp.ProductId " +
                        "      GROUP BY a.BrandId " +
                        "  ) bfd ON bfd.BrandId = a.BrandId " +
                        "    LEFT OUTER JOIN pr_ProductFileData fd ON fd.FileDataId = bfd.FileDataId " +
                        "     %s " +
                        "     %s " +
                        "    ORDER BY a.Name",
                params.userId,
                TextUtils.join(" ", join),
                !TextUtil.isEmpty(sWhere) ? String.format(" WHERE %s", sWhere) : ""
        );
        // fillList runs the query into a new list; when no brands match, the result is an empty
        // list.
        VisitList list = new VisitList();
        fillList(list, sql);

        return list;
    }
}
