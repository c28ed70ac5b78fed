/*
 * Stores and loads role-to-function rows of the usr_RoleFunc table, carrying each row in a
 * Delivery object whose fields stand for the table's columns. Writes go through statements that
 * are compiled on first use, kept, and rebound on each call. The bind helpers stamp ModiTime with
 * the current time. Reads build a SELECT from customSelect, add an optional WHERE from a Carrier
 * filter and an optional ORDER BY, and turn each cursor row into a Delivery, keeping only those
 * that pass isValid.
 */
package sk.alsato.tanzanit.command.json;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model6.Carrier;
import sk.alsato.tanzanit.model6.Delivery;
import sk.alsato.tanzanit.model6.Route;

public class RoleFuncDao extends TableDao
{
    public int mode;

    public RoleFuncDao()
    {
        this(null);
    }

    public RoleFuncDao(TanzanitDatabase database)
    {
        super.setDatabase(database);
        tableName = "usr_RoleFunc";
        // The join adds the module id (caf.RefId) and the function name for each FuncId, so
        // filters may test caf columns. Because it is an INNER JOIN, rows whose FuncId has no
        // cl_AppFunc entry are left out.
        customSelect = String.format("SELECT a.*, caf.RefId AS ModulId, caf.Name AS FuncName FROM %s a INNER JOIN cl_AppFunc caf ON caf.CodeId = a.FuncId", tableName);
    }

    public long insertFunc(Delivery item)
    {
        // Compiled once on first use and reused for every later insert; clearBindings drops the
        // previous row's values before the new ones are bound.
        if (insertStatement == null)
        {
            String sql = "INSERT INTO " + tableName + " (ReadOnly,RegTime,ModiTime,ServerTime,RoleId,FuncId) VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);
        // SQLiteStatement.executeInsert returns the new row id, or -1 if the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement()
    {
        if (insertStatement != null)
            insertStatement.close();
    }

    public int updateFunc(Delivery item)
    {
        if (updateStatement == null)
        {
            // The four SET values come first and RoleId and FuncId come last as the key, so
            // bindUpdateArgs can use the same positions as bindInsertArgs.
            String sql = "UPDATE " + tableName + " SET ReadOnly=?,RegTime=?,ModiTime=?,ServerTime=? WHERE RoleId=? AND FuncId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, item);
        // Returns the number of rows changed; 0 means no row has that RoleId and FuncId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement()
    {
        if (updateStatement != null)
            updateStatement.close();
    }

    public String buildWhereClause(Carrier filter)
    {
        // Each Carrier field adds a condition only when it is positive, so 0 or a negative value
        // means no filter on that column. A null filter yields an empty string, and queryFuncs
        // then adds no WHERE. Example: carrierId 3 and capacity 7 give the conditions "a.RoleId =
        // 3" and "a.FuncId = 7".
        String SQL_WHERE = "";
        if (filter != null)
        {
            ArrayList<String> conditions = new ArrayList<String>();

            if (filter.speed > 0)
                conditions.add(String.format("a.ReadOnly = %d", filter.speed));
            if (filter.carrierId > 0)
                conditions.add(String.format("a.RoleId = %d", filter.carrierId));
            if (filter.capacity > 0)
                conditions.add(String.format("a.FuncId = %d", filter.capacity));
            if (filter.vehicleCount > 0)
                conditions.add(String.format("caf.RefId = %d", filter.vehicleCount));

            SQL_WHERE = buildWhere(filter, conditions);
        }
        return SQL_WHERE;
    }

    public void clearAll()
    {
        database.getDatabase().delete(tableName, null, null);
        clearSequence();
    }

    public Route findFuncs(Carrier filter)
    {
        return queryFuncs(filter, defaultOrder);
    }

    public Route queryFuncs(Carrier filter, String orderBy)
    {
        String sql = (!TextUtil.isEmpty(customSelect)) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String filterWhere = buildWhereClause(filter);

        if (TextUtil.isEmpty(orderBy))
            orderBy = null;

        // WHERE and ORDER BY are appended only when their text is non-empty; with no filter and no
        // order the query is the bare select.
        sql = String.format("%s%s%s", sql, (!TextUtil.isEmpty(filterWhere)) ? String.format(" WHERE %s", filterWhere) : "", (!TextUtil.isEmpty(orderBy)) ? String.format(" ORDER BY %s", orderBy) : "");

        Route list = new Route();
        fillFuncList(list, sql);
        return list;
    }

    public void fillFuncList(Route list, String sql)
    {
        Cursor cursor = rawQuery(sql);
        try
        {
            // Rows that readFunc rejects are skipped, and the finally block closes the cursor even
            // if reading throws.
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    Delivery item = readFunc(cursor);
                    if (item != null)
                        list.add(item);
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
    }

    public void bindInsertArgs(SQLiteStatement st, Delivery item)
    {
        st.bindLong(1, item.packageCount);
        // Dates are stored as text in the pattern yyyy-MM-dd'T'HH:mm:ss, the same pattern readFunc
        // parses.
        st.bindString(2, TextUtil.formatDate(item.plannedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime comes from the device clock at bind time, not from the item, so each insert or
        // update restamps it.
        Date modiTime = Calendar.getInstance().getTime();
        st.bindString(3, TextUtil.formatDate(modiTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(4, TextUtil.formatDate(item.actualDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(5, item.sequence);
        st.bindLong(6, item.state);
    }

    public void bindUpdateArgs(SQLiteStatement st, Delivery item)
    {
        st.bindLong(1, item.packageCount);
        st.bindString(2, TextUtil.formatDate(item.plannedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        Date modiTime = Calendar.getInstance().getTime();
        st.bindString(3, TextUtil.formatDate(modiTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(4, TextUtil.formatDate(item.actualDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(5, item.sequence);
        st.bindLong(6, item.state);
    }

    public Delivery readFunc(Cursor cursor)
    {
        Delivery res = new Delivery();
        // Each column is looked up by name; a missing column (-1) or SQL NULL leaves the Delivery
        // field at its default.
        int cindex = cursor.getColumnIndex("ReadOnly");
        if (cindex > -1 && !cursor.isNull(cindex))
            res.packageCount = cursor.getInt(cindex);
        cindex = cursor.getColumnIndex("RegTime");
        if (cindex > -1 && !cursor.isNull(cindex))
            res.plannedDate = TextUtil.parseDate(cursor.getString(cindex), "yyyy-MM-dd'T'HH:mm:ss");
        cindex = cursor.getColumnIndex("ModiTime");
        if (cindex > -1 && !cursor.isNull(cindex))
        {
            // read but not stored
            TextUtil.parseDate(cursor.getString(cindex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        cindex = cursor.getColumnIndex("ServerTime");
        if (cindex > -1 && !cursor.isNull(cindex))
            res.actualDate = TextUtil.parseDate(cursor.getString(cindex), "yyyy-MM-dd'T'HH:mm:ss");
        cindex = cursor.getColumnIndex("RoleId");
        if (cindex > -1 && !cursor.isNull(cindex))
            res.sequence = cursor.getInt(cindex);
        cindex = cursor.getColumnIndex("FuncId");
        if (cindex > -1 && !cursor.isNull(cindex))
            res.state = cursor.getInt(cindex);
        cindex = cursor.getColumnIndex("modulId");
        if (cindex > -1 && !cursor.isNull(cindex))
        {
            cursor.getInt(cindex);
        }
        cindex = cursor.getColumnIndex("funcName");
        if (cindex > -1 && !cursor.isNull(cindex))
        {
            cursor.getString(cindex);
        }

        // A row that fails isValid gives null, and fillFuncList drops it.
        if (res.isValid())
            return res;
        return null;
    }
}
