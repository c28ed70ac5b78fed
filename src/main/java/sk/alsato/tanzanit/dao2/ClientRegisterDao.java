/*
 * Maps Order objects to rows of the reg_Client table and back, using Order's generic fields
 * (count, code, stage and so on) as the client columns. Writes go either through the
 * SQLiteStatement cached in insertStatement or updateStatement, filled by bindInsertArgs or
 * bindUpdateArgs, or through ContentValues built by toContentValues. Reads build SQL in selectList
 * from customSelect plus the WHERE text from buildWhereClause, run it in fillList, and turn each
 * cursor row into an Order with readRecord. Every method that reaches database.getDatabase() needs
 * a database bound through the constructor or setDatabase first.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Order;
import sk.alsato.tanzanit.records.OrderList;
import sk.alsato.tanzanit.records.Segment;

/**
 * Dao wrapper for reg_Client table.
 */
public class ClientRegisterDao extends TableDao
{       
    /**
    *  Create Dao instance with no active database.
    */
    public ClientRegisterDao()
    {
        // With no database bound, any insert, update, delete or select call fails until
        // setDatabase supplies one.
        this(null);
    }

    /**
     * Create Dao instance bound to given database.
     *
     * @param database  Database to bind to.
     */
    public ClientRegisterDao(TanzanitDatabase database)
    {
        super.setDatabase(database);
        
        tableName = "reg_Client";        
        // The INNER JOIN drops client rows whose LanguageId has no cl_Language row, while the LEFT
        // OUTER JOIN keeps rows without a currency and yields a NULL Currency column for them.
        customSelect = String.format("SELECT a.*, l.Name AS Language, c.Code AS Currency FROM %s a INNER JOIN cl_Language l ON l.CodeId = a.LanguageId LEFT OUTER JOIN cl_Currency c ON c.CodeId = a.CurrencyId", tableName);
        defaultOrder = "a.Name";
    }

    /**
     * Hook called by fillList with the finished list after the cursor is closed; this
     * implementation does nothing.
     */
    public void onLoaded(OrderList orders) {
        
    }    

    /**
     * Compiles the INSERT once and reuses it on later calls until closeInsertStatement drops it,
     * so batches of inserts avoid recompiling the SQL.
     */
    public long insertRecord(Order item)
    {
        if (insertStatement == null) {
            // The column order here fixes the bind positions used by bindInsertArgs: RegisterId is
            // position 1 and ClientId is position 21, so both must change together.
            String sql = "INSERT INTO " + tableName + " ("
                    + "RegisterId"
                    + ",Name"
                    + ",CountryId"
                    + ",LanguageId"
                    + ",CurrencyId"
                    + ",StorageUrl"
                    + ",PlanPeriod"
                    + ",PlanPeriodOffset"
                    + ",RegTime"
                    + ",ModiTime"
                    + ",ActivateTime"
                    + ",ServerTime"
                    + ",NameASCII"
                    + ",WatchDog"
                    + ",ViewCall"
                    + ",SortRegister"
                    + ",OrderType"
                    + ",NextCall"
                    + ",SalePeriod"
                    + ",AmountSample"
                    + ",ClientId"
                    + ") VALUES ("
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                    + ")";
            insertStatement = database.getDatabase().compileStatement(sql);
        }

        // Bindings stay on a compiled statement between executions, so they are cleared before
        // every new row.
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);
        // Returns the new row ID, or -1 if SQLite reports that the insert failed.
        return insertStatement.executeInsert();
    }

    /**
     * Releases the cached insert statement; the next insertRecord compiles a fresh one.
     */
    public void closeInsertStatement()
    {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int updateRecord(Order item)
    {
        if (updateStatement == null) {
            // The 20 SET values take positions 1 to 20 and ClientId in the WHERE takes position
            // 21, the same layout as the INSERT, which is why bindUpdateArgs binds exactly what
            // bindInsertArgs binds.
            String sql = "UPDATE " + tableName + " SET "
                    + "RegisterId=?"
                    + ",Name=?"
                    + ",CountryId=?"
                    + ",LanguageId=?"
                    + ",CurrencyId=?"
                    + ",StorageUrl=?"
                    + ",PlanPeriod=?"
                    + ",PlanPeriodOffset=?"
                    + ",RegTime=?"
                    + ",ModiTime=?"
                    + ",ActivateTime=?"
                    + ",ServerTime=?"
                    + ",NameASCII=?"
                    + ",WatchDog=?"
                    + ",ViewCall=?"
                    + ",SortRegister=?"
                    + ",OrderType=?"
                    + ",NextCall=?"
                    + ",SalePeriod=?"
                    + ",AmountSample=?"
                    + " WHERE ClientId=?"
                    ;
            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, item);
        // Returns the number of rows changed, 0 when no row has the item's ClientId.
        return updateStatement.executeUpdateDelete();
    }

    /**
     * Releases the cached update statement; the next updateRecord compiles a fresh one.
     */
    public void closeUpdateStatement()
    {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    
    /**
     * Turns the set fields of a Segment into column conditions on alias a and hands them to
     * buildWhere; a null filter gives an empty clause, so selectList adds no WHERE.
     */
    public String buildWhereClause(Segment filter)
    {
        String clause = "";
        if (filter != null) {
            ArrayList<String> args = new ArrayList<>();
            // RegisterId is tested for any nonzero value, negatives included, while the other
            // numeric fields add a condition only when greater than 0.
            if (filter.endIndex != 0)
                args.add(String.format("a.RegisterId = %d", filter.endIndex));
            if (!TextUtil.isEmpty(filter.label))
                args.add(String.format("a.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(filter.label).replace("'", "''")));
            if (filter.weight > 0)
                args.add(String.format("a.CountryId = %d", filter.weight));
            if (filter.depth > 0)
                args.add(String.format("a.LanguageId = %d", filter.depth));
            if (filter.rank > 0)
                args.add(String.format("a.CurrencyId = %d", filter.rank));
            if (filter.offset > 0)
                args.add(String.format("a.PlanPeriod = %d", filter.offset));
            if (filter.length > 0)
                args.add(String.format("a.PlanPeriodOffset = %d", filter.length));
            if (filter.startIndex > 0)
                args.add(String.format("a.ClientId = %d", filter.startIndex));
        
            clause = buildWhere(filter, args);
        }
        return clause;
    }

    public void deleteAll()
    {
        // A null where clause makes SQLiteDatabase.delete remove every row of the table.
        database.getDatabase().delete(tableName, null, null);
    }

    /**
     * An empty customSelect falls back to the plain table select. An empty or null order adds no
     * ORDER BY, and defaultOrder is not applied here.
     */
    public OrderList selectList(Segment filter, String order)
    {
        String sql = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String clause = buildWhereClause(filter);
        order = TextUtil.isEmpty(order) ? null : order;
        // Example: a filter with only startIndex 7 and a null order gives customSelect + " WHERE "
        // + the text buildWhere builds from "a.ClientId = 7", with no ORDER BY.
        sql = String.format("%s%s%s",
                sql,
                !TextUtil.isEmpty(clause) ? String.format(" WHERE %s", clause) : "",
                !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");

        OrderList result = new OrderList();
        fillList(result, sql);
        return result;
    }    

    /**
     * A clientId of 0 or less adds no ClientId condition, so the first row of the unfiltered
     * select is returned.
     */
    public Order findById(int clientId)
    {
        Segment filter = new Segment();
        filter.startIndex = clientId;
        return findFirst(filter);
    }

    public Order findFirst(Segment filter)
    {
        // No ORDER BY is passed, so which row comes first when several match depends on SQLite's
        // row order; an empty result gives null.
        OrderList list = selectList(filter, null);
        return list.size() > 0 ? list.get(0) : null;
    }    

    
    /**
     * Runs the raw SQL and appends one readRecord result per cursor row to the caller's list, then
     * calls onLoaded.
     */
    public void fillList(OrderList result, String sql)
    {
        Cursor cursor = this.rawQuery(sql);
        try {
            // An empty result skips the loop, leaving the list unchanged.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst())
                do {
                    Order client = readRecord(cursor);
                    result.add(client);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            // Closing in finally releases the cursor even if readRecord throws partway through.
            cursor.close();
        }

        onLoaded(result);
    }    

    public int insertValues(Order item)
    {
        // The true argument is exclId; the ContentValues built here still carry ClientId from
        // item.kind.
        ContentValues values = toContentValues(item, true);
        // SQLiteDatabase.insert returns the long row ID or -1 on failure; the cast keeps only the
        // low 32 bits.
        return (int)database.getDatabase().insert(tableName, null, values);
    }

    /**
     * Binds an Order to positions 1 to 21 of the INSERT built in insertRecord; empty text fields
     * go in as SQL NULL rather than empty strings.
     */
    public void bindInsertArgs(SQLiteStatement sql, Order item)
    {
        sql.bindLong(1, item.count);
        if (TextUtil.isEmpty(item.code))
            sql.bindNull(2);
        else
            sql.bindString(2, item.code);
        sql.bindLong(3, item.stage);
        sql.bindLong(4, item.priority);
        sql.bindLong(5, item.flags);
        if (TextUtil.isEmpty(item.title))
            sql.bindNull(6);
        else
            sql.bindString(6, item.title);
        sql.bindLong(7, item.row);
        sql.bindLong(8, item.column);
        // Dates are written as text in the yyyy-MM-dd'T'HH:mm:ss pattern, the same pattern
        // readRecord parses.
        sql.bindString(9, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime always takes the current time at binding, never a field of the Order.
        sql.bindString(10, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        sql.bindString(11, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        sql.bindString(12, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // NameASCII is derived from Name, the column that the label filter in buildWhereClause
        // searches.
        if (TextUtil.isEmpty(item.code))
            sql.bindNull(13);
        else
            sql.bindString(13, TextUtil.stripAccentsLower(item.code));
        sql.bindLong(14, item.seats);
        sql.bindLong(15, item.guests);
        if (TextUtil.isEmpty(item.owner))
            sql.bindNull(16);
        else
            sql.bindString(16, item.owner);
        sql.bindLong(17, item.adults);
        sql.bindLong(18, item.children);
        sql.bindLong(19, item.infants);
        sql.bindDouble(20, item.total);
        // kind fills ClientId, the last column.
        sql.bindLong(21, item.kind);
    }

    /**
     * Same values and positions as bindInsertArgs; position 21, item.kind, lands in the WHERE
     * ClientId of the UPDATE.
     */
    public void bindUpdateArgs(SQLiteStatement sql, Order item)
    {
        sql.bindLong(1, item.count);
        if (TextUtil.isEmpty(item.code))
            sql.bindNull(2);
        else
            sql.bindString(2, item.code);
        sql.bindLong(3, item.stage);
        sql.bindLong(4, item.priority);
        sql.bindLong(5, item.flags);
        if (TextUtil.isEmpty(item.title))
            sql.bindNull(6);
        else
            sql.bindString(6, item.title);
        sql.bindLong(7, item.row);
        sql.bindLong(8, item.column);
        sql.bindString(9, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        sql.bindString(10, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        sql.bindString(11, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        sql.bindString(12, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(item.code))
            sql.bindNull(13);
        else
            sql.bindString(13, TextUtil.stripAccentsLower(item.code));
        sql.bindLong(14, item.seats);
        sql.bindLong(15, item.guests);
        if (TextUtil.isEmpty(item.owner))
            sql.bindNull(16);
        else
            sql.bindString(16, item.owner);
        sql.bindLong(17, item.adults);
        sql.bindLong(18, item.children);
        sql.bindLong(19, item.infants);
        sql.bindDouble(20, item.total);
        sql.bindLong(21, item.kind);
    }

    /**
     * Builds column values for SQLiteDatabase.insert, using the same field-to-column mapping as
     * the bind methods.
     */
    public ContentValues toContentValues(Order item, boolean exclId)
    {
        ContentValues values = new ContentValues();
        values.put("RegisterId", item.count);
        values.put("Name", item.code);
        // An empty or null code stores an empty NameASCII here, whereas the bind methods store
        // NULL in that case.
        values.put("NameASCII", !TextUtil.isEmpty(item.code) ? TextUtil.stripAccentsLower(item.code) : "");
        values.put("CountryId", item.stage);
        values.put("LanguageId", item.priority);
        values.put("CurrencyId", item.flags);
        values.put("StorageUrl", item.title);
        values.put("ActivateTime", TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        values.put("PlanPeriod", item.row);
        values.put("PlanPeriodOffset", item.column);
        values.put("WatchDog", item.seats);
        values.put("ViewCall", item.guests);
        values.put("SortRegister", item.owner);
        values.put("OrderType", item.adults);
        values.put("NextCall", item.children);
        values.put("SalePeriod", item.infants);
        values.put("AmountSample", item.total);
        // RegTime and ServerTime fall back to the current time when startDate or endDate is null;
        // ActivateTime gets no such fallback.
        values.put("RegTime", TextUtil.formatDate(item.startDate != null ? item.startDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        values.put("ServerTime", TextUtil.formatDate(item.endDate != null ? item.endDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        values.put("ClientId", item.kind);
        return values;
    }

    /**
     * Each column is optional. A missing or NULL column leaves that Order field at its default, so
     * the method works for both customSelect rows and plain table rows. It returns null when the
     * record fails isValid.
     */
    public Order readRecord(Cursor cursor)
    {
        // Fields start at Order's defaults, and each present, non-NULL column below overwrites one
        // of them, using the reverse of the mapping in toContentValues.
        Order client = new Order();
        int index = -1;
        index = cursor.getColumnIndex("RegisterId");
        if (index > -1 && !cursor.isNull(index))
            client.count = cursor.getInt(index);
        index = cursor.getColumnIndex("Name");
        if (index > -1 && !cursor.isNull(index))
            client.code = cursor.getString(index);
        index = cursor.getColumnIndex("CountryId");
        if (index > -1 && !cursor.isNull(index))
            client.stage = cursor.getInt(index);
        index = cursor.getColumnIndex("LanguageId");
        if (index > -1 && !cursor.isNull(index))
            client.priority = cursor.getInt(index);
        index = cursor.getColumnIndex("CurrencyId");
        if (index > -1 && !cursor.isNull(index))
            client.flags = cursor.getInt(index);
        index = cursor.getColumnIndex("StorageUrl");
        if (index > -1 && !cursor.isNull(index))
            client.title = cursor.getString(index);
        index = cursor.getColumnIndex("ActivateTime");
        // ActivateTime text is parsed back into createdDate with the pattern used when writing.
        if (index > -1 && !cursor.isNull(index))
            client.createdDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("PlanPeriod");
        if (index > -1 && !cursor.isNull(index))
            client.row = cursor.getInt(index);
        index = cursor.getColumnIndex("PlanPeriodOffset");
        if (index > -1 && !cursor.isNull(index))
            client.column = cursor.getInt(index);
        index = cursor.getColumnIndex("WatchDog");
        if (index > -1 && !cursor.isNull(index))
            client.seats = cursor.getInt(index);
        index = cursor.getColumnIndex("ViewCall");
        if (index > -1 && !cursor.isNull(index))
            client.guests = cursor.getInt(index);
        index = cursor.getColumnIndex("SortRegister");
        if (index > -1 && !cursor.isNull(index))
            client.owner = cursor.getString(index);
        index = cursor.getColumnIndex("OrderType");
        if (index > -1 && !cursor.isNull(index))
            client.adults = cursor.getInt(index);
        index = cursor.getColumnIndex("NextCall");
        if (index > -1 && !cursor.isNull(index))
            client.children = cursor.getInt(index);
        index = cursor.getColumnIndex("SalePeriod");
        if (index > -1 && !cursor.isNull(index))
            client.infants = cursor.getInt(index);
        index = cursor.getColumnIndex("AmountSample");
        if (index > -1 && !cursor.isNull(index))
            client.total = cursor.getDouble(index);
        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index))
            client.startDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index))
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index))
            client.endDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ClientId");
        if (index > -1 && !cursor.isNull(index))
            client.kind = cursor.getInt(index);

        index = cursor.getColumnIndex("Language");
        if (index > -1 && !cursor.isNull(index))
            cursor.getString(index);
        // The joined currency code, which comes only from customSelect, is stored in remark.
        index = cursor.getColumnIndex("Currency");
        if (index > -1 && !cursor.isNull(index))
            client.remark = cursor.getString(index);
        if (client.isValid())
            return client;
        return null;                
    }


}
