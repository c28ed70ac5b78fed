/*
 * Reads and writes rows of a code-list table, chosen from the classifier id through
 * Classifier.lookupTableName, and maps them to and from Classifier objects. insert and update each
 * compile their statement on first use and reuse it, binding the same eleven values through
 * bindItem, so callers release them with closeInsertStatement and closeUpdateStatement after a
 * batch. Reads build SQL from a ClassifierExtra filter: buildWhere turns its fields into
 * conditions, query adds the SELECT and ORDER BY, and fillList turns each cursor row into a
 * Classifier through readItem, whose result is null for rows failing isValid.
 */
package sk.alsato.tanzanit.codelist;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import d.a.a.util.TextUtil;

public class ZipCodeDao extends TableDao {

    private int tableId;
    /**
     * Compiled by insert on first use and kept open between calls; null before that and after
     * closeInsertStatement.
     */
    private SQLiteStatement insertStatement2;
    private SQLiteStatement updateStatement2;

    /**
     * Passes a null database, so the inherited database must be set before insert, update or any
     * query runs.
     */
    public ZipCodeDao(int classifierId) {
        this(null, classifierId);
    }

    public ZipCodeDao(TanzanitDatabase database, int classifierId) {
        super.setDatabase(database);
        this.tableId = classifierId;
        this.tableName = Classifier.lookupTableName(classifierId);
        this.tableId = classifierId;
        // Used by find; query drops it when opts.name is set.
        this.defaultOrder = "a.Name";
    }

    /**
     * Returns the row id from executeInsert, while the item's own id goes into the CodeId column
     * as parameter 11.
     */
    public long insert(Classifier item) {
        if (insertStatement2 == null) {
            String sql = "INSERT INTO " + tableName + " (RefId, Code, Name, NameASCII, Description, Position, " +
                    "RegTime, ModiTime, State, ServerTime, CodeId) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            insertStatement2 = database.getDatabase().compileStatement(sql);
        }
        // Drops the values left from the previous call before bindItem binds all eleven parameters
        // again.
        insertStatement2.clearBindings();
        bindItem(insertStatement2, item);
        return insertStatement2.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement2 != null) { insertStatement2.close(); insertStatement2 = null; }
    }

    /**
     * Matches the row by CodeId and returns the number of rows changed, 0 when no row has item.id.
     */
    public int update(Classifier item) {
        if (updateStatement2 == null) {
            String sql = "UPDATE " + tableName + " SET RefId=?, Code=?, Name=?, NameASCII=?," +
                    " Description=?, Position=?, RegTime=?, ModiTime=?, State=?, ServerTime=?" +
                    " WHERE CodeId=?";

            updateStatement2 = database.getDatabase().compileStatement(sql);
        }

        updateStatement2.clearBindings();
        bindItem(updateStatement2, item);
        return updateStatement2.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement2 != null) { updateStatement2.close(); updateStatement2 = null; }
    }

    /**
     * Maps filter fields to conditions: position to CodeId, level to RefId, title2 to an exact
     * Code, subtitle2 and summary to a NameASCII substring search, status to State. With position
     * 12 and status 1 the list is "a.codeId = 12" and "a.State = 1", joined by the inherited
     * buildWhere; null opts gives "".
     */
    public String buildWhere(ClassifierExtra opts) {
        String result = "";
        if (opts != null) {
            ArrayList<String> items = new ArrayList<String>();

            int id = opts.position;
            // Zero or negative ids add no condition.
            if (id > 0)
                items.add(String.format("a.codeId = %s", id));

            int refId = opts.level;
            if (refId > 0)
                items.add(String.format("a.RefId = %s", refId));

            if (!TextUtil.isEmpty(opts.title2)) {
                items.add(String.format("a.Code = '%s'", escapeSql(opts.title2)));
            }

            if (!TextUtil.isEmpty(opts.subtitle2)) {
                // Applies the same TextUtil.stripAccentsLower transform that bindItem stores in
                // NameASCII, so search text and stored text are compared in one form.
                String filterVal = TextUtil.stripAccentsLower(opts.subtitle2);
                // The doubled %% prints one literal percent, giving '%value%' so LIKE matches the
                // value anywhere in the name.
                items.add(String.format("a.NameASCII LIKE '%%%s%%'", escapeSql(filterVal)));
            }

            int status = opts.status;
            // A negative status turns the State filter off; 0 still filters.
            if (status >= 0)
                items.add(String.format("a.State = %d", status));

            String query = opts.summary;
            if (!TextUtil.isEmpty(query))
                items.add(String.format("a.NameASCII LIKE '%%%s%%'", escapeSql(TextUtil.stripAccentsLower(query))));

            result = buildWhere(opts, items);
        }
        return result;
    }

    /**
     * Doubles single quotes so a value can be placed inside an SQL string literal.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public boolean exists(ClassifierExtra opts) {
        String cond = buildWhere(opts);

        // An empty condition leaves the count over the whole table.
        String sql = String.format("SELECT COUNT(*) FROM %s a %s", tableName,
                TextUtil.isEmpty(cond) ? "" : String.format(" WHERE %s", cond));

        return database.queryIntSimple(sql) > 0;
    }

    public ClassifierList find(ClassifierExtra opts) {
        return query(opts, defaultOrder);
    }

    /**
     * A non-empty opts.title replaces the whole SELECT. Otherwise customSelect is used, or else all
     * columns of the table. Any replacement must alias the table as "a" and contain no WHERE or
     * ORDER BY, since both are appended here. opts.name overrides orderBy.
     */
    public ClassifierList query(ClassifierExtra opts, String orderBy) {
        String pre;
        if (opts != null && !TextUtil.isEmpty(opts.title)) {
            pre = opts.title;
        } else if (!TextUtil.isEmpty(customSelect)) {
            pre = customSelect;
        } else {
            pre = String.format("SELECT a.* FROM %s a", tableName);
        }

        String cond = buildWhere(opts);

        if (opts != null && !TextUtil.isEmpty(opts.name)) {
            orderBy = opts.name;
        } else if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }

        // With no title or customSelect, condition "a.State = 1" and order "a.Name" this gives
        // "SELECT a.* FROM <table> a WHERE a.State = 1 ORDER BY a.Name".
        String sql = String.format("%s%s%s", pre,
                TextUtil.isEmpty(cond) ? "" : String.format(" WHERE %s", cond),
                TextUtil.isEmpty(orderBy) ? "" : String.format(" ORDER BY %s", orderBy));

        ClassifierList buff = new ClassifierList();
        fillList(buff, sql);
        return buff;
    }

    /**
     * An id of 0 or less adds no CodeId condition, so the result is then the first row the other
     * filters allow.
     */
    public Classifier findById(int id) {
        ClassifierExtra opts = new ClassifierExtra();
        opts.position = id;
        return findFirst(opts);
    }

    public Classifier findFirst(ClassifierExtra opts) {
        // Passes no order, so row order is left to the database unless opts.name is set.
        ArrayList<Classifier> products = query(opts, null);
        // The first entry may itself be null when readItem rejected that row.
        return products.size() > 0 ? products.get(0) : null;
    }

    public void fillList(ClassifierList buff, String sql) {
        Cursor c = rawQuery(sql);
        try {
            // An empty result skips the loop without reading any row.
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    buff.add(readItem(c));
                } while (c.moveToNext());
            }
        } finally {
            // Runs even when readItem throws, so the cursor is always released.
            c.close();
        }
    }

    /**
     * Joins each zip row to its city by RefId and builds Text1 as the zip name, " - ", then the
     * city name, which readItem stores in note.
     */
    public String selectSql() {
        String sql = "SELECT a.CodeId, a.Name" +
                ", a.Name || ' - ' || cct.Name AS Text1" +
                " FROM cl_Zip a" +
                " INNER JOIN cl_City cct ON cct.CodeId = a.RefId";

        return sql;
    }

    /**
     * Bind Classifier fields to statement parameters.
     *
     * @param statement Insert or update statement.
     * @param item      Classifier instance.
     */
    public void bindItem(SQLiteStatement statement, Classifier item) {
        // Parameter order matches the column lists of both the INSERT and the UPDATE, with CodeId
        // last so update can use it in its WHERE.
        statement.bindLong(1, item.parentId);
        if (TextUtil.isEmpty(item.code))
            statement.bindNull(2);
        else
            statement.bindString(2, item.code);
        if (TextUtil.isEmpty(item.name))
            statement.bindNull(3);
        else
            statement.bindString(3, item.name);
        // NameASCII is derived from name here, so it is null exactly when name is empty.
        if (TextUtil.isEmpty(item.name))
            statement.bindNull(4);
        else
            statement.bindString(4, TextUtil.stripAccentsLower(item.name));
        if (TextUtil.isEmpty(item.description))
            statement.bindNull(5);
        else
            statement.bindString(5, item.description);
        statement.bindLong(6, item.priority);
        statement.bindString(7, TextUtil.formatDate(item.validFrom, "yyyy-MM-dd'T'HH:mm:ss", "")); // RegTime
        // ModiTime is stamped with the current time on every insert and update, whatever the item
        // holds.
        statement.bindString(8, TextUtil.formatDate(java.util.Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime
        statement.bindLong(9, item.flags);
        statement.bindString(10, TextUtil.formatDate(item.validTo, "yyyy-MM-dd'T'HH:mm:ss", "")); // ServerTime
        statement.bindLong(11, item.id);
    }

    /**
     * Read cursor to Classifier.
     *
     * @param c Classifier cursor.
     * @return Classifier instance, or null when it is not valid.
     */
    public Classifier readItem(Cursor c) {
        // Each column is read only when the cursor has it and it is not null, so narrow selects
        // such as selectSql fill only some fields and leave the rest at Classifier defaults.
        Classifier item = new Classifier();

        int index = c.getColumnIndex("CodeId");
        if (index > -1 && !c.isNull(index))
            item.id = c.getInt(index);
        index = c.getColumnIndex("RefId");
        if (index > -1 && !c.isNull(index))
            item.parentId = c.getInt(index);
        index = c.getColumnIndex("Code");
        if (index > -1 && !c.isNull(index))
            item.code = c.getString(index);
        index = c.getColumnIndex("Name");
        if (index > -1 && !c.isNull(index))
            item.name = c.getString(index);
        index = c.getColumnIndex("Description");
        if (index > -1 && !c.isNull(index))
            item.description = c.getString(index);
        index = c.getColumnIndex("Position");
        if (index > -1 && !c.isNull(index))
            item.priority = c.getInt(index);
        index = c.getColumnIndex("RegTime");
        if (index > -1 && !c.isNull(index))
            item.validFrom = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = c.getColumnIndex("ModiTime");
        if (index > -1 && !c.isNull(index))
            TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = c.getColumnIndex("State");
        if (index > -1 && !c.isNull(index))
            item.flags = c.getInt(index);
        index = c.getColumnIndex("ServerTime");
        if (index > -1 && !c.isNull(index))
            item.validTo = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");

        // Merge fields
        index = c.getColumnIndex("Text1");
        // Text1 and Text2 exist only in custom selects that alias them, as selectSql does for
        // Text1.
        if (index > -1 && !c.isNull(index))
            item.note = c.getString(index);
        index = c.getColumnIndex("Text2");
        if (index > -1 && !c.isNull(index))
            item.alias = c.getString(index);

        // OrderBy1 to OrderBy3 likewise come only from custom selects that alias sort columns with
        // these names.
        index = c.getColumnIndex("OrderBy1");
        if (index > -1 && !c.isNull(index))
            item.group = c.getString(index);
        index = c.getColumnIndex("OrderBy2");
        if (index > -1 && !c.isNull(index))
            item.category = c.getString(index);
        index = c.getColumnIndex("OrderBy3");
        if (index > -1 && !c.isNull(index))
            item.label = c.getString(index);

        return item.isValid() ? item : null;
    }
}
