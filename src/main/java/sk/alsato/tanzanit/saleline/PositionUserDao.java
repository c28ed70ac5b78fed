/*
 * Maps users to work positions in sl_PositionUser, storing each link as a Ticket with toIndex as
 * UserId and fromIndex as PositionId. Writes reuse one compiled statement per DAO, as the other
 * position tables do. query, queryFirst, queryInto and readRecord turn a TicketRequest filter into
 * SQL and turn cursor rows back into Tickets. The user lookups start from collectPositionIds,
 * which finds the user's direct positions and, through PositionStructureDao, all subordinate ones.
 * The brand, district and coworker lookups then run IN queries over that list.
 */
package sk.alsato.tanzanit.saleline;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Ticket;
import sk.alsato.tanzanit.schedule.TicketList;
import sk.alsato.tanzanit.schedule.TicketRequest;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Namapovanie pracovnej pozicie na pouzivatela
 */
public class PositionUserDao extends TableDao {

    public PositionUserDao() {
        this(null);
    }

    public PositionUserDao(TanzanitDatabase database) {
        super.setDatabase(database);

        tableName = "sl_PositionUser";
        defaultOrder = "a.rowId";
    }

    /**
     * Hook called by queryInto with the filled list after every query. It is empty here, so the
     * list is returned exactly as read.
     */
    public void onQueried(TicketList records) {
    }

    /**
     * Returns the new rowid. The statement is compiled on the first call and reused until
     * closeInsertStatement.
     */
    public long insert(Ticket record) {
        if (insertStatement == null) {
            String query = "INSERT INTO " + tableName + " (" +
                    "UserId,RegTime,ModiTime,ServerTime,PositionId" +
                    ") VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(query);
        }
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, record);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) insertStatement.close();
    }

    /**
     * The WHERE clause uses PositionId alone, so one call rewrites UserId and the timestamps on
     * every row of that position. The returned count says how many rows matched.
     */
    public int update(Ticket record) {
        if (updateStatement == null) {
            String query = "UPDATE " + tableName + " SET " +
                    "UserId=?,RegTime=?,ModiTime=?,ServerTime=? " +
                    "WHERE PositionId=?";
            updateStatement = database.getDatabase().compileStatement(query);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
    }

    public void bindInsertArgs(SQLiteStatement stmt, Ticket rec) {
        int bi = 1;
        // toIndex is the UserId, and fromIndex, bound last, is the PositionId; update relies on
        // PositionId being the fifth value.
        stmt.bindLong(bi++, rec.toIndex);
        stmt.bindString(bi++, TextUtil.formatDate(rec.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is set to the current device time on each write.
        stmt.bindString(bi++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(rec.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(bi++, rec.fromIndex);
    }

    /**
     * Same sequence as bindInsertArgs, ending on the WHERE PositionId placeholder.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, Ticket rec) {
        int bi = 1;
        stmt.bindLong(bi++, rec.toIndex);
        stmt.bindString(bi++, TextUtil.formatDate(rec.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(rec.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(bi++, rec.fromIndex);
    }

    /**
     * Returns "" for a null request. A positive priority filters by user and a positive quantity
     * filters by position; zero or negative values add no criterion. For priority 5 and quantity
     * 0, the only criterion is a.UserId = 5, which is handed with the request to the two-argument
     * buildWhere overload.
     */
    public String buildWhere(TicketRequest req) {
        String where = "";
        if (req != null) {
            final ArrayList<String> andCriteria = new ArrayList<String>();
            if (req.priority > 0) andCriteria.add(String.format("a.UserId = %d", req.priority));
            if (req.quantity > 0) andCriteria.add(String.format("a.PositionId = %d", req.quantity));
            where = buildWhere(req, andCriteria);
        }
        return where;
    }

    /**
     * Fetch records from the table according to the filter object.
     *
     * @param req               filter object
     * @param withOrderByClause a complete order by clause without the ORDER BY keywords
     * @return the data
     */
    public TicketList query(TicketRequest req, String withOrderByClause) {
        // A customSelect set on the DAO replaces the default SELECT a.* FROM sl_PositionUser a. It
        // must keep the alias a, because the criteria name the columns as a.UserId and
        // a.PositionId.
        String select = (!TextUtil.isEmpty(customSelect)) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(req);
        // When no order clause is given, no ORDER BY is added; defaultOrder is not applied here.
        String orderBy = (TextUtil.isEmpty(withOrderByClause)) ? null : withOrderByClause;

        // The text is the select, then " WHERE " plus the criteria, then " ORDER BY " plus the
        // order; each of the last two parts is left out when empty.
        String sql = String.format("%s%s%s",
                select,
                ((TextUtil.isEmpty(where)) ? "" : String.format(" WHERE %s", where)),
                ((TextUtil.isEmpty(orderBy)) ? "" : String.format(" ORDER BY %s", orderBy))
        );

        TicketList result = new TicketList();
        queryInto(result, sql);
        return result;
    }

    public Ticket queryFirst(TicketRequest req) {
        // With no order clause, the first row depends on SQLite's row order. A null return means
        // nothing matched.
        ArrayList<Ticket> recs = query(req, null);
        return (recs.size() > 0) ? recs.get(0) : null;
    }

    public void queryInto(TicketList result, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // loop through the result and create all records
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Ticket rec = readRecord(cursor);
                    // Rows that readRecord rejects are skipped, so the list can be shorter than
                    // the cursor.
                    if (rec != null) result.add(rec);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // onQueried runs only after the cursor is closed and the list is complete.
        onQueried(result);
    }

    /**
     * Returns an empty list when the user has no position. Brands are linked through the sale
     * line: each position's SaleLineId is matched to sl_Brand rows. The query has no DISTINCT, so
     * a user holding two positions on one sale line gets its brand ids twice.
     */
    public ArrayList<Integer> brandIdsForUser(int userId) {
        ArrayList<Integer> brandIds = new ArrayList<Integer>();
        String whereIn;
        ArrayList<Integer> posIds = positionIdsForUser(userId);
        if (posIds.size() > 0) {
            whereIn = TextUtils.join(",", posIds);
            String sql = String.format(" SELECT BrandId AS ValueInt " +
                    "   FROM sl_Brand b " +
                    "   INNER JOIN sl_Position p ON p.SaleLineId = b.SaleLineId " +
                    "   WHERE p.PositionId IN (%s)", whereIn);
            brandIds = database.queryIntList(sql, null);
        }
        return brandIds;
    }

    /**
     * Works like districtIdCsvForUser in PositionDistrictDao but returns a list, which is empty
     * when the user has no position or the positions map to no district.
     */
    public ArrayList<Integer> districtIdsForUser(int userId) {
        ArrayList<Integer> distrIds = new ArrayList<Integer>();
        ArrayList<Integer> positIds = positionIdsForUser(userId);
        if (positIds.size() > 0) {
            String whereIn = TextUtils.join(",", positIds);
            String sql = String.format("SELECT DISTINCT DistrictId AS ValueInt FROM sl_PositionDistrict WHERE PositionId IN (%s)", whereIn);
            distrIds = database.queryIntList(sql, null);
        }
        return distrIds;
    }


    // vrati PositionID pre dane UserID vratane vsetkych podriadenych pozicii
    public ArrayList<Integer> positionIdsForUser(int userId) {
        return collectPositionIds(userId, true);
    }

    /**
     * Returns an empty list when the user has no direct position. With includingChildren false,
     * the direct ids come back as queried. With true, each is followed by its subordinates from
     * sl_PositionStructure, without duplicates. Example: a user on position 4, with 8 and 9 under
     * 4, gets [4] or [4, 8, 9].
     */
    public ArrayList<Integer> collectPositionIds(int userId, boolean includingChildren) {
        ArrayList<Integer> posIds = new ArrayList<Integer>();
        ArrayList<Integer> directPosIds = database.queryIntList(String.format("SELECT PositionId AS ValueInt FROM sl_PositionUser WHERE UserId = %s", userId), null);
        if (directPosIds.size() > 0) {
            if (includingChildren) {
                PositionStructureDao psysDao = new PositionStructureDao();
                posIds = psysDao.withDescendants(directPosIds);
            } else {
                posIds = directPosIds;
            }
        }
        return posIds;
    }

    // vrati vsetky UserID vyskytujuce sa v poziciach, v ktorych sa nachadza dany User
    public ArrayList<Integer> coworkerIds(int userId) {
        ArrayList<Integer> idList = new ArrayList<Integer>();
        // Because the positions include subordinates, users on positions below the user also count
        // as coworkers. The user's own id is in the result whenever they hold any position.
        ArrayList<Integer> posIds = positionIdsForUser(userId);
        if (posIds.size() > 0) {
            String whereIn = TextUtils.join(",", posIds);
            String sql = String.format("SELECT DISTINCT UserId AS ValueInt FROM sl_PositionUser WHERE PositionId IN (%s)", whereIn);

            idList = database.queryIntList(sql, null);
        }

        return idList;

    }

    /**
     * A column missing from the cursor or holding NULL leaves the Ticket field at its default, so
     * a custom select with fewer columns can still be read. The result is null when Ticket.isValid
     * rejects the record.
     */
    public Ticket readRecord(Cursor cursor) {
        Ticket rec = new Ticket();

        int columnIdx;

        columnIdx = cursor.getColumnIndex("UserId");
        if (columnIdx > -1 && !cursor.isNull(columnIdx)) {
            rec.toIndex = cursor.getInt(columnIdx);
        }

        columnIdx = cursor.getColumnIndex("RegTime");
        if (columnIdx > -1 && !cursor.isNull(columnIdx)) {
            // Dates are parsed with the same pattern the bind methods use to format them, so
            // values written here read back as equal dates to the second.
            rec.startDate = TextUtil.parseDate(cursor.getString(columnIdx), "yyyy-MM-dd'T'HH:mm:ss");
        }

        columnIdx = cursor.getColumnIndex("ModiTime");
        if (columnIdx > -1 && !cursor.isNull(columnIdx)) {
            TextUtil.parseDate(cursor.getString(columnIdx), "yyyy-MM-dd'T'HH:mm:ss");
        }

        columnIdx = cursor.getColumnIndex("ServerTime");
        if (columnIdx > -1 && !cursor.isNull(columnIdx)) {
            rec.endDate = TextUtil.parseDate(cursor.getString(columnIdx), "yyyy-MM-dd'T'HH:mm:ss");
        }

        columnIdx = cursor.getColumnIndex("PositionId");
        if (columnIdx > -1 && !cursor.isNull(columnIdx)) {
            rec.fromIndex = cursor.getInt(columnIdx);
        }

        return (rec.isValid()) ? rec : null;
    }

}
