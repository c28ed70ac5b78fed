/*
 * Stores and reads person-to-register links in reg_PersonRegister, mapping Visit fields onto
 * columns: priority to JobPositionId, type to PersonId, count to RegisterId, and the dates to
 * RegTime, ModiTime and ServerTime. Rows are written either through reusable compiled statements
 * (insertRecord, updateRecord) or through ContentValues (insertRow, updateRow). In both cases
 * PersonId plus RegisterId identifies a row for updates and existence checks. Reads go through
 * selectByFilterOrdered, which builds SQL from customSelect and a filter; fillList then turns each
 * cursor row into a Visit via readRecord and finally calls the onLoaded hook.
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
import sk.alsato.tanzanit.records.Link;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.Visit;
import sk.alsato.tanzanit.records.VisitList;

public class PersonRegisterDao2 extends TableDao {
    /**
     * Called by fillList after every row has been read and the cursor closed. It does nothing
     * here; overriding it gives a place to act on the finished list.
     */
    public void onLoaded(VisitList list) {}

    public PersonRegisterDao2() {
        this(null);
    }

    public PersonRegisterDao2(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "reg_PersonRegister";
        // Joins each link to its person, person type and job position, so readRecord can fill the
        // nested Person and the job position name. Because these are inner joins, links whose
        // person, type or job position is missing from those tables are left out of the results.
        customSelect = String.format("SELECT a.*, " +

                "       p.PersonId, p.TypeId, p.FirstName, p.LastName, p.SpecCodes, " +
                "       cpt.Name as TypeName, " +
                "       jp.Name as JobPositionName " +

                "  FROM %s a " +

                "  INNER JOIN reg_Person p on p.PersonId = a.PersonId " +
                "  INNER JOIN cl_PersonType cpt ON cpt.CodeId = p.TypeId " +
                "  INNER JOIN cl_JobPosition jp ON jp.CodeId = a.JobPositionId", tableName);
    }

    public long insertRecord(Visit record) {
        // Compiled on first use and kept for later calls. Binding positions follow the column
        // list, so PersonId and RegisterId are the last two.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                         " (JobPositionId,RegTime,ModiTime,ServerTime,PersonId,RegisterId) " +
                         "VALUES (?,?,?,?,?,?)";

            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsertParams(insertStatement, record);
        return insertStatement.executeInsert();  // new ID
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int updateRecord(Visit record) {
        // Binds the same six values as an insert; the last two, type and count, fill the WHERE
        // clause and pick the row by PersonId and RegisterId. Returns the number of rows changed.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName +
                         " SET JobPositionId=?,RegTime=?,ModiTime=?,ServerTime=? " +
                         "WHERE PersonId=? AND RegisterId=?";

            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateParams(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Turns a Link filter into column conditions: weight is used only when positive, and source
     * and target only when not zero. For example, weight 3, source 12 and target 0 give
     * a.JobPositionId = 3 and a.PersonId = 12, which are handed to the inherited two-argument
     * buildWhere. A null filter gives an empty string and therefore no WHERE clause.
     */
    public String buildWhere(Link filter) {
        String queryFilter = "";

        if (filter != null) {
            ArrayList<String> cteFilters = new ArrayList<String>();
            if (filter.weight > 0) {
                cteFilters.add(String.format("a.JobPositionId = %d", filter.weight));
            }
            if (filter.source != 0) {
                cteFilters.add(String.format("a.PersonId = %d", filter.source));
            }
            if (filter.target != 0) {
                cteFilters.add(String.format("a.RegisterId = %d", filter.target));
            }

            queryFilter = buildWhere(filter, cteFilters);
        }
        return queryFilter;
    }

    public boolean existsByKeys(int personId, int registerId) {
        // Only source and target are set, and a zero id adds no condition, so existsByKeys(5, 0)
        // counts every row for person 5.
        Link key = new Link();
        key.source = personId;
        key.target = registerId;
        return exists(key);
    }

    public boolean exists(Link filter) {
        String whereSql = buildWhere(filter);

        // Counts matching rows in the bare table without the joins of customSelect, so a link
        // counts even when its person is missing from reg_Person.
        String sql = String.format("SELECT COUNT(*) FROM %s a %s",
               tableName,
               !TextUtil.isEmpty(whereSql) ? String.format(" WHERE %s", whereSql) : "");

        return (database.queryIntSimple(sql) > 0);
    }

    public VisitList selectByFilter(Link filter) {
        return selectByFilterOrdered(filter, defaultOrder);
    }

    public VisitList selectByFilterOrdered(Link filter, String order) {
        // Falls back to a plain select of the table when no customSelect is set.
        String baseSelect = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);

        String whereSql = buildWhere(filter);

        // An empty order becomes null so no ORDER BY is appended. For example, a filter with
        // source 12 and order a.RegTime gives customSelect, then WHERE with a.PersonId = 12, then
        // ORDER BY a.RegTime.
        if (TextUtil.isEmpty(order))
            order = null;

        String sql = String.format("%s%s%s",
           baseSelect,
           !TextUtil.isEmpty(whereSql) ? String.format(" WHERE %s", whereSql) : "",
           !TextUtil.isEmpty(order)    ? String.format(" ORDER BY %s", order) : "");

        VisitList out = new VisitList();
        fillList(out, sql);

        return out;
    }

    public void fillList(VisitList out, String sql) {
        Cursor c = rawQuery(sql);
        try {
            // getCount guards moveToFirst on an empty result. The finally block closes the cursor
            // even if readRecord throws, and onLoaded runs only after the cursor is closed.
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    Visit record = readRecord(c);
                    out.add(record);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        onLoaded(out);
    }

    public int insertRow(Visit record) {
        // Builds the values with ignoredColumns honoured. SQLiteDatabase.insert returns the new
        // row ID, or -1 on failure, and it is narrowed to int here.
        ContentValues values = toContentValues(record, true);
        return (int)database.getDatabase().insert(tableName, null, values);
    }

    /**
     * Position order matches the insertRecord column list: priority, dateFrom as RegTime, the
     * current time as ModiTime, dateCreated as ServerTime, type as PersonId, and count as
     * RegisterId.
     */
    public void bindInsertParams(SQLiteStatement statement, Visit record) {
        statement.bindLong(1, record.priority);
        statement.bindString(2, TextUtil.formatDate(record.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(record.dateCreated, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, record.type);
        statement.bindLong(6, record.count);
    }

    /**
     * Uses the same bindings as bindInsertParams; the position order must match the SET list
     * followed by the two WHERE keys in updateRecord.
     */
    public void bindUpdateParams(SQLiteStatement statement, Visit record) {
        statement.bindLong(1, record.priority);
        statement.bindString(2, TextUtil.formatDate(record.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(record.dateCreated, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, record.type);
        statement.bindLong(6, record.count);
    }

    /**
     * Builds column values, leaving out any column named in ignoredColumns. Unlike the bind
     * helpers, a null dateFrom or dateCreated falls back to the current time here, and ModiTime is
     * always set to now.
     */
    public ContentValues toContentValues(Visit record, boolean forInsert) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("JobPositionId")) {
            values.put("JobPositionId", record.priority);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            values.put("RegTime", TextUtil.formatDate(record.dateFrom != null ? record.dateFrom
                                                                   : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            values.put("ServerTime", TextUtil.formatDate(record.dateCreated != null ? record.dateCreated
                                                              : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("PersonId")) {
            values.put("PersonId", record.type);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId")) {
            values.put("RegisterId", record.count);
        }
        return values;
    }

    /**
     * Reads each column only when the cursor has it and it is not NULL, so the same reader handles
     * plain SELECT a.* rows and joined customSelect rows. Columns that are absent leave the Visit
     * defaults in place, and the job position name goes to note.
     */
    public Visit readRecord(Cursor cursor) {
        Visit record = new Visit();

        int columnIndex = cursor.getColumnIndex("JobPositionId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.priority = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("RegTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.dateFrom = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }

        columnIndex = cursor.getColumnIndex("ModiTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.dateTo = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }

        columnIndex = cursor.getColumnIndex("ServerTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.dateCreated = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }

        columnIndex = cursor.getColumnIndex("PersonId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.type = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("RegisterId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.count = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("JobPositionName");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.note = cursor.getString(columnIndex);
        }

        // person columns come from the joined reg_Person and cl_PersonType tables
        record.person = new Person();

        // PersonId is read a second time so the nested Person carries the same id as record.type.
        columnIndex = cursor.getColumnIndex("PersonId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.person.personId = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("TypeId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.person.typeId = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("FirstName");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.person.firstName = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("LastName");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.person.lastName = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("TypeName");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.person.typeName = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("SpecCodes");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            record.person.specCodes = cursor.getString(columnIndex);
        }

        // Rows that fail isValid yield null instead of a record.
        return record.isValid() ? record : null;
    }

    public int updateRow(Visit record) {
        ContentValues values = toContentValues(record, false);
        // Updates the row whose PersonId and RegisterId match type and count. Both columns are
        // also in the values, so they are rewritten with the same numbers unless listed in
        // ignoredColumns. Returns the number of changed rows.
        return database.getDatabase().update(tableName, values, "PersonId = ? AND RegisterId = ?", new String[]{String.valueOf(record.type), String.valueOf(record.count)});
    }
}
