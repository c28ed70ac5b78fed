/*
 * Maps rows of reg_RegisterSpec to and from Task records: RegisterId and SpecId go to personKey
 * and typeCode, RegTime to dateDue, ModiTime to dateStart and ServerTime to dateDone, while the
 * joined cl_RegisterSpec code and name fill title and comment. Reads combine the custom select, a
 * WHERE built from a Marker filter and an optional ORDER BY, then convert each cursor row with
 * readRecord and call onLoaded. Writes use statements compiled once and cached in the inherited
 * insertStatement and updateStatement fields until their close method runs, or ContentValues built
 * by toContentValues.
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
import sk.alsato.tanzanit.records.GuestList;
import sk.alsato.tanzanit.records.Marker;
import sk.alsato.tanzanit.records.Task;

public class RegisterSpecDao extends TableDao {


    public RegisterSpecDao()
    {
        this(null);
    }

    public RegisterSpecDao(TanzanitDatabase database)
    {
        super.setDatabase(database);

        tableName = "reg_RegisterSpec";

        // The inner join drops rows whose SpecId has no row in cl_RegisterSpec; SpecCode and
        // SpecName end up in title and comment.
        customSelect = String.format("  SELECT a.*," +
                "     cls.Code as SpecCode, cls.Name as SpecName" +
                "  FROM %s a" +
                "  INNER JOIN cl_RegisterSpec cls ON cls.CodeId = a.SpecId", tableName);

    }

    // Nothing to resolve after loading.
    public void onLoaded(GuestList list)
    {
    }

    public long insertSpec(Task item)
    {
        // Compiled on first use and reused until closeInsertStatement; clearBindings keeps the
        // previous Task's values from carrying over into this one.
        if(insertStatement == null)
        {
            String query = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,RegisterId,SpecId) VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(query);
        }
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);

        // Returns the new row id, or -1 when the insert fails.
        long logId = insertStatement.executeInsert();

        return logId;

    }

    public void closeInsertStatement()
    {
        // Nulling the field lets the next insertSpec compile a new statement instead of using a
        // closed one.
        if(insertStatement !=  null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int updateSpec(Task item)
    {
        if(updateStatement == null)
        {

            // RegisterId and SpecId only locate the row, so an update rewrites the three time
            // columns and never changes which register or spec it belongs to.
            String query = "UPDATE " + tableName
                    + " SET RegTime=?,ModiTime=?,ServerTime=? "
                    + "WHERE RegisterId=? AND SpecId=?";
            updateStatement = database.getDatabase().compileStatement(query);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement,item);
        // The count of rows changed is 0 when no row matches the pair.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement()
    {
        if(updateStatement !=  null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * x filters RegisterId when non-zero and y filters SpecId only when positive; for x 7 and y 0
     * the single condition is 'a.RegisterId = 7'. A null filter returns an empty string, which
     * query turns into no WHERE at all.
     */
    public String buildWhereClause(Marker params)
    {
        String whereClause = "";
        if(params != null) {
            ArrayList<String> arguments = new ArrayList<String>();

            if(params.x != 0)
                arguments.add(String.format("a.RegisterId = %d", params.x));
            if(params.y > 0)
                arguments.add(String.format("a.SpecId = %d", params.y));

            whereClause = buildWhere(params,arguments);
        }
        return whereClause;
    }

    public void deleteByRegisterId(int id)
    {
        String query = String.format("DELETE FROM %s WHERE RegisterId = ?",tableName);
        // Removes every spec row of the register, with the id bound as an argument.
        database.execute(query,new String[] {String.valueOf(id)});

    }

    public GuestList findByFilter(Marker params)
    {
        return query(params,defaultOrder);
    }

    public GuestList query(Marker params,String sortField) {

        // Without customSelect the plain select lacks SpecCode and SpecName, so title and comment
        // stay unset.
        String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where =  buildWhereClause(params);
        String sort =  TextUtil.isEmpty(sortField) ? null : sortField;

        // Each part appears only when non-empty; with where 'a.SpecId = 3' and no sort, the query
        // ends in ' WHERE a.SpecId = 3'.
        String query = String.format("%s%s%s", select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s",where):"",
                !TextUtil.isEmpty(sort) ? String.format(" ORDER BY %s", sort):"");

        GuestList list = new GuestList();
        fillList(list, query);

        return list;
    }

    public void fillList(GuestList list, String query) {

        Cursor cursor = rawQuery(query);
        try
        {
            // An empty result leaves the list empty; null results of readRecord are still added.
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Task record = readRecord(cursor);
                        list.add(record);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        finally
        {
            // Closed in finally so an exception in readRecord does not leave the cursor open, and
            // before onLoaded runs.
            cursor.close();
        }

        onLoaded(list);
    }

    public int insertValues(Task item)
    {
        ContentValues values = toContentValues(item,true);

        // The long row id from insert, -1 on failure, is narrowed to int.
        return (int) database.getDatabase().insert(tableName, null, values);
    }


    /**
     * Positions follow the INSERT column list of insertSpec. ModiTime is always the current time,
     * and a null dateDue or dateDone is passed to formatDate as is instead of being replaced by
     * now as in toContentValues.
     */
    public void bindInsertArgs(SQLiteStatement statement, Task item) {

        statement.bindString(1, TextUtil.formatDate(item.dateDue, "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindString(3, TextUtil.formatDate(item.dateDone, "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindLong(4,item.personKey);

        statement.bindLong(5,item.typeCode);
    }

    /**
     * Positions 1 to 3 fill the SET list and 4 and 5 the WHERE of updateSpec.
     */
    public void bindUpdateArgs(SQLiteStatement statement, Task item) {

        statement.bindString(1, TextUtil.formatDate(item.dateDue, "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindString(3, TextUtil.formatDate(item.dateDone, "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindLong(4,item.personKey);

        statement.bindLong(5,item.typeCode);
    }

    /**
     * Columns named in ignoredColumns are skipped, and a null set writes all five; a missing
     * dateDue or dateDone falls back to the current time.
     */
    public ContentValues toContentValues(Task item, boolean isInsert)
    {
        ContentValues values = new ContentValues();
        if(ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            values.put("RegTime", TextUtil.formatDate((item.dateDue  == null ? Calendar.getInstance().getTime() : item.dateDue), "yyyy-MM-dd'T'HH:mm:ss",""));
        }
        if(ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss",""));
        }
        if(ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            values.put("ServerTime", TextUtil.formatDate((item.dateDone == null ? Calendar.getInstance().getTime() : item.dateDone), "yyyy-MM-dd'T'HH:mm:ss",""));
        }
        if(ignoredColumns == null || !ignoredColumns.contains("RegisterId")) {
            values.put("RegisterId", item.personKey);
        }
        if(ignoredColumns == null || !ignoredColumns.contains("SpecId")) {
            values.put("SpecId", item.typeCode);
        }
        return values;
    }


    /**
     * A column the cursor lacks or holds as NULL leaves the field at its Task default. ModiTime
     * lands in dateStart, a field the write paths never read.
     */
    public Task readRecord(Cursor cursor) {

        Task item = new Task();
        int idx = 0;

        idx = cursor.getColumnIndex("RegTime");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.dateDue = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = cursor.getColumnIndex("ModiTime");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.dateStart = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = cursor.getColumnIndex("ServerTime");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.dateDone = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = cursor.getColumnIndex("RegisterId");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.personKey =  cursor.getInt(idx);
        }
        idx = cursor.getColumnIndex("SpecId");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.typeCode =  cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex("SpecCode");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.title =  cursor.getString(idx) ;
        }

        idx = cursor.getColumnIndex("SpecName");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.comment =  cursor.getString(idx) ;
        }

        // Records for which isValid is false come back as null and are still added to the list by
        // fillList.
        return item.isValid() ? item : null;

    }

}
