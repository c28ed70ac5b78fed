/*
 * Stores CalendarRoute rows in the cal_Route table and keeps their child registers and persons in
 * step through RouteRegisterDao, RoutePersonDao and the lists' saveAll. There are two ways to
 * write. insertRoute, updateRoute and deactivateRoute work from ContentValues and also change the
 * child rows. insertRouteStatement and updateRouteStatement reuse compiled statements, write only
 * the route row and must be released with the matching close method. Reads build SQL from a
 * RouteFilter, map each cursor row through readRoute and then call onListLoaded, which attaches
 * children when rowCount is 1.
 */
package sk.alsato.tanzanit.event.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;
import sk.alsato.tanzanit.model.calendar.CalendarRouteList;
import sk.alsato.tanzanit.model.calendar.EventLinkList;
import sk.alsato.tanzanit.model.calendar.EventOwnerList;
import sk.alsato.tanzanit.model.calendar.RouteFilter;
import sk.alsato.tanzanit.model.calendar.ItemTypeA;
import sk.alsato.tanzanit.model.calendar.ItemTypeE;

/**
 * DAO pre trasy
 */
public class RouteDao extends TableDao {

    public RouteDao() {
        this(null);
    }

    public RouteDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "cal_Route";
        // Sorting by name is the default for findRoutes; findFirstRoute passes null and so gets no
        // ORDER BY.
        defaultOrder = "a.Name";
    }


    /**
     * Čítanie jedného záznamu z kurzora
     *
     * @param c kurzor s aktuálnym spracovaný riadkom tabuľky
     */
    public CalendarRoute readRoute(Cursor c) {
        CalendarRoute item = new CalendarRoute();
        int col;
        // getColumnIndex gives -1 for a column the query did not select, so a customSelect with
        // fewer columns still reads; null cells leave the field at its default.
        col = c.getColumnIndex("Name");
        if (col > -1 && !c.isNull(col)) {
            item.name = c.getString(col);
        }
        col = c.getColumnIndex("UserId");
        if (col > -1 && !c.isNull(col)) {
            item.userId = c.getInt(col);
        }
        col = c.getColumnIndex("StateUser");
        if (col > -1 && !c.isNull(col)) {
            item.stateUser = c.getInt(col);
        }
        col = c.getColumnIndex("RegTime");
        if (col > -1 && !c.isNull(col)) {
            item.regTime = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        }
        col = c.getColumnIndex("ModiTime");
        if (col > -1 && !c.isNull(col)) {
            item.modiTime = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        }
        col = c.getColumnIndex("State");
        if (col > -1 && !c.isNull(col)) {
            item.state = c.getInt(col);
        }
        col = c.getColumnIndex("ServerTime");
        if (col > -1 && !c.isNull(col)) {
            // ServerTime is kept as the raw stored string, not parsed, and the bind methods and
            // toContentValues write it back unchanged.
            item.serverTime = c.getString(col);
        }
        col = c.getColumnIndex("RouteId");
        if (col > -1 && !c.isNull(col)) {
            item.id = c.getInt(col);
        }
        // Returns the route only when isPersisted holds for it, otherwise null.
        return item.isPersisted() ? item : null;
    }

    public int updateRoute(CalendarRoute item) {
        // A route not yet marked persisted gets stateUser 1 before the write; deactivateRoute sets
        // the same value.
        if (!item.persisted) {
            item.stateUser = 1;
        }
        ContentValues cv = toContentValues(item, false);
        // The whole row is rewritten from the item, and toContentValues sets ModiTime to the
        // current time.
        int cnt = database.getDatabase().update(tableName, cv, "RouteId = ?",
                new String[]{String.valueOf(item.id)});
        // Children are replaced only when a row with this RouteId existed; when 0 rows change, the
        // child tables stay untouched.
        if (cnt > 0) {
            replaceChildren(item);
        }
        return cnt;
    }

    /**
     * Nahradenie detailov / potomkov v podriadených tabuľkách
     *
     * @param item Nahradzovaná položka
     */
    public void replaceChildren(CalendarRoute item) {
        // Deleting must come first, because saving and then deleting would wipe the rows just
        // saved.
        deleteChildren(item);
        saveChildren(item);
    }

    public int updateStateUser(int routeId, int stateUser) {
        ContentValues cv = new ContentValues();
        // Only the StateUser column changes; child rows and ModiTime are not touched.
        cv.put("stateUser", stateUser);
        return database.getDatabase().update(tableName, cv, "RouteId = ?",
                new String[]{String.valueOf(routeId)});
    }

    public void onListLoaded(CalendarRouteList list) {
        // Children are loaded only when rowCount, held by TableDao, equals 1; otherwise registers
        // and persons stay as readRoute left them. Example: a single route with id 7 queries
        // registers and persons with typeId 7.
        if (rowCount == 1) {
            RouteRegisterDao registerDao = new RouteRegisterDao();
            RoutePersonDao personDao = new RoutePersonDao();
            CalendarRouteList items = list;
            ItemTypeE regFilter;
            ItemTypeA perFilter;
            for (CalendarRoute item : items) {
                regFilter = new ItemTypeE();
                regFilter.typeId = item.id;
                item.registers = registerDao.find(regFilter);
                perFilter = new ItemTypeA();
                perFilter.typeId = item.id;
                item.persons = personDao.findByFilter(perFilter);
            }
        }
    }

    public long insertRouteStatement(CalendarRoute item) {
        // The statement is compiled once and reused until closeInsertStatement; the column order
        // here fixes the bind indexes 1 to 8 used in bindRouteInsert.
        if (insertStatement == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append(" (");
            sb.append("Name").append(",");
            sb.append("UserId").append(",");
            sb.append("StateUser").append(",");
            sb.append("RegTime").append(",");
            sb.append("ModiTime").append(",");
            sb.append("State").append(",");
            sb.append("ServerTime").append(",");
            sb.append("RouteId");
            sb.append(") VALUES (");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?");
            sb.append(")");
            insertStatement = database.getDatabase().compileStatement(sb.toString());
        }
        // clearBindings drops the previous route's values before the new ones are bound.
        insertStatement.clearBindings();
        bindRouteInsert(insertStatement, item);
        // Unlike insertRoute, this path saves no child rows.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Setting the field to null makes the next insert compile a new statement.
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int updateRouteStatement(CalendarRoute item) {
        // The seven SET columns take indexes 1 to 7, and RouteId in the WHERE clause takes index
        // 8, matching bindRouteUpdate.
        if (updateStatement == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(tableName);
            sb.append(" SET ");
            sb.append("Name").append("=?,");
            sb.append("UserId").append("=?,");
            sb.append("StateUser").append("=?,");
            sb.append("RegTime").append("=?,");
            sb.append("ModiTime").append("=?,");
            sb.append("State").append("=?,");
            sb.append("ServerTime").append("=?");
            sb.append(" WHERE ");
            sb.append("RouteId").append("=?");
            updateStatement = database.getDatabase().compileStatement(sb.toString());
        }
        updateStatement.clearBindings();
        bindRouteUpdate(updateStatement, item);

        // Returns the number of rows changed, which is 0 when no row has this RouteId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    public String buildWhereClause(RouteFilter param) {
        String where = "";
        if (param != null) {
            ArrayList<String> clause = new ArrayList<>();
            if (!TextUtil.isEmpty(param.name)) {
                // Matches a substring of NameASCII, which toContentValues fills with
                // TextUtil.stripAccents of the name, so the pattern goes through the same
                // function. Single quotes are doubled to stay inside the SQL literal, and %% in
                // the format yields a literal %.
                clause.add(String.format("a.NameASCII LIKE '%%%s%%'",
                        TextUtil.stripAccents(param.name).replace("'", "''")));
            }
            // Here userId, flags and parentId act as filters on UserId, StateUser and State.
            if (param.userId > 0) {
                clause.add(String.format("a.UserId = %d", param.userId));
            }
            if (param.flags > 0) {
                clause.add(String.format("a.StateUser = %d", param.flags));
            }
            // The test is >= 0, so a parentId of 0 still adds 'a.State = 0'; only a negative
            // parentId leaves State unfiltered.
            if (param.parentId >= 0) {
                clause.add(String.format("a.State = %d", param.parentId));
            }
            // Example: typeId 12 adds 'a.RouteId = 12'; findRouteById depends on this.
            if (param.typeId != 0) {
                clause.add(String.format("a.RouteId = %d", param.typeId));
            }
            where = buildWhere(param, clause);
        }
        return where;
    }

    public int deleteRoute(CalendarRoute item) {
        // Children are deleted even when no route row matched.
        int cnt = database.getDatabase().delete(tableName, "RouteId = ?",
                new String[]{String.valueOf(item.id)});
        deleteChildren(item);
        return cnt;
    }

    /**
     * Nastavenie stavu položky na 1 a odstránenie jej potomkov
     *
     * @param item upravovaná položka
     * @return počet zmenených záznamov
     */
    public int deactivateRoute(CalendarRoute item) {
        // The passed item itself is changed, so the caller sees state and stateUser 1 after the
        // call; the row is kept and only its children are removed.
        item.state = 1;
        item.stateUser = 1;
        ContentValues cv = toContentValues(item, false);
        int cnt = database.getDatabase().update(tableName, cv, "RouteId = ?",
                new String[]{String.valueOf(item.id)});
        deleteChildren(item);
        return cnt;
    }

    public void deleteChildren(CalendarRoute item) {
        // Both child tables are cleared by route id through DAOs given this DAO's database.
        new RouteRegisterDao(database).deleteByRouteId(item.id);
        new RoutePersonDao(database).deleteByRouteId(item.id);
    }

    public CalendarRouteList findRoutes(RouteFilter filter) {
        return findRoutesOrdered(filter, defaultOrder);
    }

    public CalendarRouteList findRoutesOrdered(RouteFilter filter, String sortOrder) {
        // A non-empty customSelect replaces the default 'SELECT a.* FROM cal_Route a', and WHERE
        // and ORDER BY are appended to it. Example: a where w with the sort a.Name gives '...
        // WHERE w ORDER BY a.Name'.
        String sql = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(filter);
        // An empty sort string is treated as none, so no ORDER BY is added.
        if (TextUtil.isEmpty(sortOrder)) {
            sortOrder = null;
        }
        sql = String.format("%s%s%s", sql,
                TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where),
                TextUtil.isEmpty(sortOrder) ? "" : String.format(" ORDER BY %s", sortOrder)
        );

        CalendarRouteList result = new CalendarRouteList();
        fillRoutes(result, sql);
        return result;
    }


    /**
     * Nájsť trasu podľa id
     *
     * @param id id trasy
     * @return nájdená trasa alebo null
     */
    public CalendarRoute findRouteById(int id) {
        RouteFilter filter = new RouteFilter();
        // An id of 0 adds no RouteId condition, so the first row matching the filter's other
        // fields is returned.
        filter.typeId = id;
        return findFirstRoute(filter);
    }


    public CalendarRoute findFirstRoute(RouteFilter filter) {
        ArrayList<CalendarRoute> routes = findRoutesOrdered(filter, null);
        // With no ORDER BY, the first row follows the database's own order; an empty result gives
        // null.
        return routes.size() > 0 ? routes.get(0) : null;
    }


    public void fillRoutes(CalendarRouteList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            // The cursor is closed in finally even if readRoute throws, and onListLoaded runs only
            // after a complete read.
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    CalendarRoute row = readRoute(c);
                    list.add(row);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        onListLoaded(list);
    }

    public int insertRoute(CalendarRoute item) {
        if (!item.persisted) {
            item.stateUser = 1;
        }
        ContentValues cv = toContentValues(item, true);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the cast keeps -1 as
        // -1.
        int id = (int) database.getDatabase().insert(tableName, null, cv);
        // Children are saved only when the insert succeeded and returned a nonzero id.
        if (id != 0 && id != -1) {
            saveChildren(item);
        }
        return id;
    }

    /**
     * Uloženie detailov / potomkov v podriadených tabuľkách
     *
     * @param item Ukladaná položka
     */
    public void saveChildren(CalendarRoute item) {
        EventLinkList registers = item.registers;
        if (registers != null) {
            // saveAll receives item.id rather than the value returned by the insert, so children
            // are keyed by the route's own RouteId.
            registers.saveAll(database, item.id);
        }

        EventOwnerList persons = item.persons;
        if (persons != null) {
            persons.saveAll(database, item.id);
        }
    }

    /**
     * Index 8 binds RouteId as an inserted column; ModiTime at index 5 is always the current time.
     */
    public void bindRouteInsert(SQLiteStatement s, CalendarRoute item) {
        if (TextUtil.isEmpty(item.name)) {
            s.bindNull(1);
        } else {
            s.bindString(1, item.name);
        }
        s.bindLong(2, item.userId);
        s.bindLong(3, item.stateUser);
        s.bindString(4, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindLong(6, item.state);
        // SQLiteStatement.bindString rejects null, so serverTime must be set before this statement
        // runs.
        s.bindString(7, item.serverTime);
        s.bindLong(8, item.id);
    }

    /**
     * Binds the same values as bindRouteInsert, but here index 8 fills the WHERE RouteId.
     */
    public void bindRouteUpdate(SQLiteStatement s, CalendarRoute item) {
        if (TextUtil.isEmpty(item.name)) {
            s.bindNull(1);
        } else {
            s.bindString(1, item.name);
        }
        s.bindLong(2, item.userId);
        s.bindLong(3, item.stateUser);
        s.bindString(4, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindLong(6, item.state);
        s.bindString(7, item.serverTime);
        s.bindLong(8, item.id);
    }

    public ContentValues toContentValues(CalendarRoute item, boolean forInsert) {
        ContentValues values = new ContentValues();
        // Each column is written unless its name appears in ignoredColumns; a null ignoredColumns
        // writes them all.
        if (ignoredColumns == null ||
                !ignoredColumns.contains("Name"))
            values.put("Name", item.name);
        if (ignoredColumns == null ||
                !ignoredColumns.contains("nameASCII"))
            values.put("NameASCII", !TextUtil.isEmpty(item.name) ? TextUtil.stripAccents(item.name) : "");
        if (ignoredColumns == null ||
                !ignoredColumns.contains("UserId"))
            values.put("UserId", item.userId);
        if (ignoredColumns == null ||
                !ignoredColumns.contains("StateUser"))
            values.put("StateUser", item.stateUser);
        if (ignoredColumns == null ||
                !ignoredColumns.contains("RegTime"))
            values.put("RegTime", TextUtil.formatDate(item.regTime == null ? Calendar.getInstance().getTime() : item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null ||
                !ignoredColumns.contains("ModiTime"))
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null ||
                !ignoredColumns.contains("State"))
            values.put("State", item.state);
        if (ignoredColumns == null ||
                !ignoredColumns.contains("ServerTime"))
            values.put("ServerTime", item.serverTime);
        if (ignoredColumns == null ||
                !ignoredColumns.contains("RouteId"))
            values.put("RouteId", item.id);
        return values;
    }
}
