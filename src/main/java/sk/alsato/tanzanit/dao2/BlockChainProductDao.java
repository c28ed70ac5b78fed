/*
 * Stores Ticket records in the creg_BlockChainProduct table and reads them back. insert and update
 * compile their SQL once, cache the statement in a base-class field and rebind it for each row.
 * The close methods release those statements. findAllOrdered builds a SELECT from buildWhere and
 * the ordering, and fillList turns each cursor row into a Ticket through readRow. The columns map
 * as RegTime to issuedDate, ServerTime to expiryDate, ChainId to kind and ProductId to number.
 */
package sk.alsato.tanzanit.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Lot;
import sk.alsato.tanzanit.records.RoomList;
import sk.alsato.tanzanit.records.Ticket;

public class BlockChainProductDao extends TableDao {

    /**
     * Delegates with a null database, so setDatabase has to supply one before insert or update
     * compile a statement.
     */
    public BlockChainProductDao() {
        this(null);
    }

    /**
     * defaultOrder 'a.rowId' depends on the alias 'a' that findAllOrdered gives the table.
     */
    public BlockChainProductDao(TanzanitDatabase db) {
        super();
        setDatabase(db);
        tableName = "creg_BlockChainProduct";
        defaultOrder = "a.rowId";
    }

    /**
     * fillList calls this after each load, once the cursor is closed; overriding it lets a
     * subclass see every loaded list.
     */
    public void onLoaded(RoomList items) {
    }

    public long insert(Ticket row) {
        // The compiled statement stays in insertStatement and is reused by later calls until
        // closeInsertStatement drops it.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,ChainId,ProductId) VALUES (?,?,?,?,?)";

            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsertValues(insertStatement, row);

        // Returns the new row id, or -1 if SQLite reports the insert failed.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Setting the field to null makes the next insert compile a fresh statement instead of
            // using the closed one.
            insertStatement = null;
        }
    }

    public int update(Ticket row) {
        if (updateStatement == null) {
            // Only the three timestamps change; the row is found by its ChainId and ProductId
            // pair.
            String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE ChainId=? AND ProductId=?";

            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateValues(updateStatement, row);

        // Returns the number of rows changed, so 0 means no row had that ChainId and ProductId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    public String buildWhere(Lot search) {
        String where = "";

        if (search != null) {
            ArrayList<String> conditions = new ArrayList<String>();

            // A value filters only when positive: search.row selects ChainId and search.column
            // selects ProductId, so row 3 with column 0 gives the single condition 'a.ChainId =
            // 3'.
            if (search.row > 0) {
                conditions.add(String.format("a.ChainId = %d", search.row));
            }
            int Id = search.column;
            if (Id > 0) {
                conditions.add(String.format("a.ProductId = %d", search.column));
            }
            where = buildWhere(search, conditions);
        }

        // Stays empty when search is null, and findAllOrdered then adds no WHERE clause.
        return where;
    }

    public RoomList findAll(Lot search) {
        return findAllOrdered(search, defaultOrder);
    }

    public RoomList findAllOrdered(Lot search, String order) {
        // A non-empty customSelect replaces the default select of every column.
        String select = TextUtil.isEmpty(customSelect) ? String.format("SELECT a.* FROM %s a", tableName) : customSelect;
        String where = buildWhere(search);

        if (TextUtil.isEmpty(order)) {
            order = null;
        }

        // Example: with where 'a.ChainId = 3' and the default order, this gives 'SELECT a.* FROM
        // creg_BlockChainProduct a WHERE a.ChainId = 3 ORDER BY a.rowId'. An empty part drops its
        // keyword.
        String sql = String.format("%s%s%s", select,
                TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where),
                TextUtil.isEmpty(order) ? "" : String.format(" ORDER BY %s", order));
        RoomList items = new RoomList();
        fillList(items, sql);

        return items;
    }

    public void fillList(RoomList items, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            final int count = cursor.getCount();
            // An empty result skips the loop and leaves items unchanged.
            if ((count > 0) && cursor.moveToFirst()) {
                do {
                    Ticket item = readRow(cursor);
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs even when readRow throws, so the cursor is released in every case.
            cursor.close();
        }
        onLoaded(items);
    }

    public void bindInsertValues(SQLiteStatement statement, Ticket r) {
        statement.bindString(1, TextUtil.formatDate(r.issuedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is not taken from the ticket; it is stamped with the current local time on each
        // write.
        Date now = Calendar.getInstance().getTime();
        statement.bindString(2, TextUtil.formatDate(now, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(r.expiryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, r.kind);
        statement.bindLong(5, r.number);
    }

    public void bindUpdateValues(SQLiteStatement statement, Ticket r) {
        // Parameters 1-3 fill the SET list and 4-5 the WHERE keys, so this order must match the
        // UPDATE text in update.
        statement.bindString(1, TextUtil.formatDate(r.issuedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        Date now = Calendar.getInstance().getTime();
        statement.bindString(2, TextUtil.formatDate(now, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(r.expiryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, r.kind);
        statement.bindLong(5, r.number);
    }

    public Ticket readRow(Cursor c) {
        Ticket r = new Ticket();

        int idx = -1;

        idx = c.getColumnIndex("RegTime");
        // getColumnIndex returns -1 for a column the select does not include, so a missing or NULL
        // column leaves the Ticket default.
        if ((idx > -1) && !c.isNull(idx)) {
            r.issuedDate = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ModiTime");
        if ((idx > -1) && !c.isNull(idx)) {
            // parsed but not stored
            TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ServerTime");
        if ((idx > -1) && !c.isNull(idx)) {
            r.expiryDate = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ChainId");
        if ((idx > -1) && !c.isNull(idx)) {
            r.kind = c.getInt(idx);
        }
        idx = c.getColumnIndex("ProductId");
        if ((idx > -1) && !c.isNull(idx)) {
            r.number = c.getInt(idx);
        }

        // A row that fails isValid comes back as null rather than as a Ticket.
        if (!r.isValid()) {
            r = null;
        }

        return r;
    }
}
