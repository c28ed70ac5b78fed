/*
 * Maps rows of the call_Call table to and from Call objects and keeps the call's rows in twelve
 * child tables in step with it. Reads build SQL text in queryWithOrder or findByEventFilter and
 * run it through fillFromQuery, which turns each cursor row into a Call with fromCursor and, only
 * when rowCount is 1, fills every child list with loadRelations. Writes go either through
 * ContentValues (insertWithRelations, updateCall, updateAndNotify) or through the cached compiled
 * statements (insertCall, updateCallStatement), whose bind indices must match their column lists.
 * Child rows are keyed by the call id: saveRelations writes them, deleteRelated removes them, and
 * updates replace them by deleting before saving.
 */
package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallHistory;
import sk.alsato.tanzanit.model2.CallList;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.model2.CallTypeA;
import sk.alsato.tanzanit.model2.CallTypeB;
import sk.alsato.tanzanit.model2.CallTypeE;
import sk.alsato.tanzanit.model2.DocumentKeyRecord;
import sk.alsato.tanzanit.model2.DocumentRecord;
import sk.alsato.tanzanit.model2.NoteRecord;
import sk.alsato.tanzanit.model2.OrderKeyRecord;
import sk.alsato.tanzanit.model2.PromoFileKeyRecord;
import sk.alsato.tanzanit.model2.ShipmentKeyRecord;
import sk.alsato.tanzanit.model2.ShipmentRecord;
import sk.alsato.tanzanit.model2.SurveyEntry;
import sk.alsato.tanzanit.model2.TagRecord;
import sk.alsato.tanzanit.model6.Address;

/**
 * Relies on the inherited tableName, defaultOrder, ignoredColumns, customSelect, rowCount and
 * database fields, which are set through the constructors or by callers before a query.
 */
public class CallDao extends TableDao {
    /**
     * Each statement is compiled on first use by insertCall or updateCallStatement, then reused
     * with fresh bindings until the matching close method runs.
     */
    private SQLiteStatement insertStmt, updateStmt;
    public CallDao() {
        this(null);
    }

    /**
     * Every query aliases this table as a, which is why the default order and all generated
     * conditions use the a. prefix.
     */
    public CallDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "call_Call";
        defaultOrder = "a.rowId";
    }

    /**
     * Binds the 18 placeholders of the UPDATE in updateCallStatement in the order of its SET list,
     * with the call id last for WHERE CallId=?. Reordering either side writes fields into the
     * wrong columns without any error.
     */
    public void bindUpdateStatement(SQLiteStatement statement, Call record) {

        statement.bindLong(1, record.ownerId);
        // An empty title is stored as SQL NULL. Location below is mapped to NULL only when it is
        // null, so an empty location is stored as an empty string.
        if (TextUtil.isEmpty(record.title)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, record.title);
        }
        statement.bindLong(3, record.kind);
        statement.bindLong(4, record.priority);
        statement.bindLong(5, record.duration);
        // Dates are stored as text in the yyyy-MM-dd'T'HH:mm:ss pattern, the same one fromCursor
        // parses with, so a write followed by a read keeps second precision.
        statement.bindString(6, TextUtil.formatDate(record.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(7, TextUtil.formatDate(record.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(8, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindDouble(9, record.latitude);
        statement.bindDouble(10, record.longitude);
        statement.bindString(11, TextUtil.formatDate(record.reminderDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime always gets the current time, whatever the record holds; fromCursor reads it
        // back into lastSeenDate.
        statement.bindString(12, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(13, record.state);
        statement.bindLong(14, record.result);
        if (record.location == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, record.location);
        }
        // The numeric keys come from the same dates as TimeFrom and TimeTo, so the text and
        // numeric forms stay in step.
        statement.bindLong(16, TextUtil.toDateKey(record.startDate));
        statement.bindLong(17, TextUtil.toDateKey(record.endDate));
        statement.bindLong(18, record.id);
    }

    /**
     * Builds column values for SQLiteDatabase insert and update, skipping any column named in
     * ignoredColumns; a null ignoredColumns writes every column. The field-to-column mapping is
     * the same as in the bind methods.
     */
    public ContentValues toContentValues(Call record, boolean includeUri) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("TypeId")) {
            values.put("TypeId", record.ownerId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("Description")) {
            values.put("Description", record.title);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("PositionId")) {
            values.put("PositionId", record.kind);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("UserId")) {
            values.put("UserId", record.priority);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("DoubleCallId")) {
            values.put("DoubleCallId", record.duration);
        }
        // Ignoring TimeFrom also drops TimeFromNUM, and ignoring TimeTo drops TimeToNUM, so a text
        // date is never written without its numeric key.
        if (ignoredColumns == null || !ignoredColumns.contains("TimeFrom")) {
            values.put("TimeFrom", TextUtil.formatDate(record.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
            values.put("TimeFromNUM", TextUtil.toDateKey(record.startDate));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("TimeTo")) {
            values.put("TimeTo", TextUtil.formatDate(record.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
            values.put("TimeToNUM", TextUtil.toDateKey(record.endDate));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("LastTime")) {
            values.put("LastTime", TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("Latitude")) {
            values.put("Latitude", record.latitude);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("Longitude")) {
            values.put("Longitude", record.longitude);
        }
        // Unlike the bind methods, which format reminderDate as it stands, this path replaces a
        // null reminderDate with the current time.
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            Date regTime;
            if (record.reminderDate == null) {
                regTime = Calendar.getInstance().getTime();
            } else {
                regTime = record.reminderDate;
            }
            values.put("RegTime", TextUtil.formatDate(regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("State")) {
            values.put("State", record.state);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("StateUser")) {
            values.put("StateUser", record.result);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            values.put("ServerTime", record.location);
        }
        // CallId comes from record.id, so inserts through this map carry the caller's id and
        // updates rewrite it to the value used in their WHERE clause.
        if (ignoredColumns == null || !ignoredColumns.contains("CallId")) {
            values.put("CallId", record.id);
        }
        return values;
    }

    /**
     * Runs a follow-up step on four child lists (events, items, history, tasks), each through its
     * own DAO. closeCallsForEvent calls it on a call read with rowCount 1, so these lists have
     * already been filled by loadRelations.
     */
    public void loadChildren(Call item) {
        new CallOrderDao().sortOrders(item.events);
        new CallSurveyDao().attachSurveys(item.items);
        new CallSampleDao().loadBatches(item.history);
        new PromoViewDao().linkPromos(item.tasks);
    }

    /**
     * Looks each column up by name, so it handles both plain SELECT a.* rows and the joined rows
     * of findByEventFilter; a column that is absent (index -1) or NULL leaves the Call field at
     * its default.
     */
    public Call fromCursor(Cursor cursor) {
        Call item = new Call();
        int column = cursor.getColumnIndex("TypeId");
        if (column > -1 && !cursor.isNull(column)) {
            item.ownerId = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("Description");
        if (column > -1 && !cursor.isNull(column)) {
            item.title = cursor.getString(column);
        }
        column = cursor.getColumnIndex("PositionId");
        if (column > -1 && !cursor.isNull(column)) {
            item.kind = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("UserId");
        if (column > -1 && !cursor.isNull(column)) {
            item.priority = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("DoubleCallId");
        if (column > -1 && !cursor.isNull(column)) {
            item.duration = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("TimeFrom");
        if (column > -1 && !cursor.isNull(column)) {
            item.startDate = TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm:ss");
        }
        column = cursor.getColumnIndex("TimeTo");
        if (column > -1 && !cursor.isNull(column)) {
            item.endDate = TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm:ss");
        }
        column = cursor.getColumnIndex("LastTime");
        if (column > -1 && !cursor.isNull(column)) {
            item.createdDate = TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm:ss");
        }
        column = cursor.getColumnIndex("Latitude");
        if (column > -1 && !cursor.isNull(column)) {
            item.latitude = cursor.getDouble(column);
        }
        column = cursor.getColumnIndex("Longitude");
        if (column > -1 && !cursor.isNull(column)) {
            item.longitude = cursor.getDouble(column);
        }
        column = cursor.getColumnIndex("RegTime");
        if (column > -1 && !cursor.isNull(column)) {
            item.reminderDate = TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm:ss");
        }
        column = cursor.getColumnIndex("ModiTime");
        if (column > -1 && !cursor.isNull(column)) {
            item.lastSeenDate = TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm:ss");
        }
        column = cursor.getColumnIndex("State");
        if (column > -1 && !cursor.isNull(column)) {
            item.state = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("StateUser");
        if (column > -1 && !cursor.isNull(column)) {
            item.result = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("ServerTime");
        if (column > -1 && !cursor.isNull(column)) {
            item.location = cursor.getString(column);
        }
        column = cursor.getColumnIndex("CallId");
        if (column > -1 && !cursor.isNull(column)) {
            item.id = cursor.getInt(column);
        }
        // EventTimeFrom exists only in findByEventFilter's joined query and is parsed at minute
        // precision, unlike the call's own dates.
        column = cursor.getColumnIndex("EventTimeFrom");
        if (column > -1 && !cursor.isNull(column)) {
            item.updatedDate = TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm");
        }
        column = cursor.getColumnIndex("EventTimeTo");
        if (column > -1 && !cursor.isNull(column)) {
            TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm");
        }
        // UserFirstName and UserLastName also come only from that joined query; when either is
        // non-empty, they are joined with a space into number.
        String firstName = "";
        String lastName = "";
        column = cursor.getColumnIndex("UserFirstName");
        if (column > -1 && !cursor.isNull(column)) {
            firstName = cursor.getString(column);
        }
        column = cursor.getColumnIndex("UserLastName");
        if (column > -1 && !cursor.isNull(column)) {
            lastName = cursor.getString(column);
        }
        if (!TextUtil.isEmpty(firstName) || !TextUtil.isEmpty(lastName)) {
            item.number = TextUtil.joinWithSpace(firstName, null, lastName);
        }
        // An inactive call maps to null instead of being skipped, so lists built by fillFromQuery
        // can hold null entries, which loadRelations steps over.
        return item.isActive() ? item : null;
    }

    /**
     * Lists calls linked to a calendar event, newest event first, with at most rowLimit rows. The
     * inner joins drop any call that lacks a cal_EventCall link, a cal_Event row, or a usr_User
     * row for its UserId.
     */
    public CallList findByEventFilter(CallTypeB filter, int rowLimit) {
        ArrayList<String> whereParts = new ArrayList<>();
        ArrayList<String> joinParts = new ArrayList<>();
        // Here typeId picks a register and sortOrder picks a person through extra joins, while
        // buildWhereClause reads the same fields as CallId and TypeId. Example: typeId 5 with
        // sortOrder 0 adds one join to call_Register and the conditions cr.RegisterId = 5 and
        // a.State = 0.
        if (filter.typeId != 0) {
            joinParts.add("inner join call_Register cr on cr.CallId = a.CallId");
            whereParts.add(String.format("cr.RegisterId = %s", filter.typeId));
        }
        if (filter.sortOrder != 0) {
            joinParts.add("inner join call_Person cp on cp.CallId = a.CallId");
            whereParts.add(String.format("cp.PersonId = %s", filter.sortOrder));
        }
        // Only calls with State 0 are returned, whatever the filter holds.
        whereParts.add(String.format("a.State = %s", 0));
        // When buildWhere gives an empty string, no WHERE clause is added to the query.
        String selection = buildWhere(filter, whereParts);
        String query = String.format("" +
                "   SELECT a.*," +
                "       e.TimeFrom AS EventTimeFrom, e.TimeTo AS EventTimeTo," +
                "       u.FirstName AS UserFirstName, u.LastName AS UserLastName" +
                "  FROM %s a" +
                "  INNER JOIN cal_EventCall ec ON ec.CallId = a.CallId" +
                "  INNER JOIN cal_Event e ON e.EventId = ec.EventId" +
                "  INNER JOIN usr_User u ON u.UserId = a.UserId" +
                "  %s" +
                "  %s" +
                "  ORDER BY e.TimeFrom DESC" +
                "  LIMIT %s", tableName, TextUtils.join(" ", joinParts), TextUtil.isEmpty(selection) ? "" : String.format(" WHERE %s", selection), rowLimit);
        CallList result = new CallList();
        fillFromQuery(result, query);
        return result;
    }

    /**
     * Writes the call's columns by CallId and, only if a row changed, replaces its child rows. A
     * call whose archived flag is false is stored with StateUser 1, and the record itself is
     * changed to match.
     */
    public int updateCall(Call record) {
        if (!record.archived) {
            record.result = 1;
        }
        ContentValues values = toContentValues(record, false);

        int affected = database.getDatabase().update(tableName, values, "CallId = ?", new String[]{
                String.valueOf(record.id)
        });
        // When no row has this id, the child tables are left untouched and 0 is returned.
        if (affected > 0) {
            saveAllRelated(record);
        }
        return affected;
    }

    /**
     * Deleting must come before saving; in the other order the fresh child rows would be removed
     * again. True is passed as deleteChildren to the four DAOs that take it.
     */
    public void saveAllRelated(Call record) {
        deleteRelated(record, true);
        saveRelations(record);
    }

    /**
     * Changes only StateUser for one CallId and returns the row count; ModiTime and the child rows
     * stay as they were.
     */
    public int updateStateUser(int callId, int state) {
        ContentValues values = new ContentValues();
        values.put("StateUser", state);

        int affected = database.getDatabase().update(tableName, values, "CallId = ?", new String[]{
                String.valueOf(callId)
        });
        return affected;
    }


    /**
     * Fills every relation of each call, but only when rowCount is 1; any other value leaves the
     * calls without children. One instance of each child DAO serves the whole list, and each call
     * costs twelve child queries, plus a user lookup when duration is positive.
     */
    public void loadRelations(CallList list) {
        if (rowCount == 1) {
            UserDao userDao = new UserDao();
            CallRegisterDao registerDao = new CallRegisterDao();
            CallPersonDao callPersonDao = new CallPersonDao();
            CallSectionDao sectionDao = new CallSectionDao();
            CallProductDao linkDao = new CallProductDao();
            CallStockProductDao noteDao = new CallStockProductDao();
            CallOrderDao orderDao = new CallOrderDao();
            // Seven child DAOs get rowCount 1, the same value this class needs in order to load
            // relations; userDao and the first five child DAOs keep their defaults.
            orderDao.rowCount = 1;
            CallTaraDao callTaraDao = new CallTaraDao();
            callTaraDao.rowCount = 1;
            CallPromoDao promoDao = new CallPromoDao();
            promoDao.rowCount = 1;
            CallMultimediaDao mediaDao = new CallMultimediaDao();
            mediaDao.rowCount = 1;
            CallSurveyDao callSurveyDao = new CallSurveyDao();
            callSurveyDao.rowCount = 1;
            CallSampleDao sampleDao = new CallSampleDao();
            sampleDao.rowCount = 1;
            PromoViewDao promoViewDao = new PromoViewDao();
            promoViewDao.rowCount = 1;
            for (Call item : list) {
                // Null entries stand for inactive rows from fromCursor.
                if (item == null) {
                    continue;
                }
                // Duration holds the DoubleCallId column; a positive value is looked up as a user,
                // and that user's first and last name become description.
                if (item.duration > 0) {
                    Address address = userDao.findByUserId(item.duration);
                    if (address != null) {
                        item.description = TextUtil.joinWithSpace(address.firstName, null, address.lastName);
                    }
                }
                item.contact = registerDao.findByCallId(item.id);
                item.owner = callPersonDao.findByCallId(item.id);
                // Each child query takes its own key object, whose code, typeId or sequence field
                // carries the call id.
                DocumentRecord order = new DocumentRecord();
                order.code = item.id;
                item.persons = sectionDao.findList(order);
                ShipmentRecord link = new ShipmentRecord();
                link.code = item.id;
                item.links = linkDao.findByFilter(link);
                ShipmentKeyRecord note = new ShipmentKeyRecord();
                note.code = item.id;
                item.notes = noteDao.findByFilter(note);
                DocumentKeyRecord key = new DocumentKeyRecord();
                key.code = item.id;
                // Orders come back sorted by NumberOrder, highest first.
                key.sortOrder = "NumberOrder DESC";
                item.events = orderDao.findAll(key);
                TagRecord tag = new TagRecord();
                tag.code = item.id;
                item.tags = callTaraDao.select(tag);
                NoteRecord alarm = new NoteRecord();
                alarm.sequence = item.id;
                item.alarms = promoDao.findByFilter(alarm);
                CallTypeE record = new CallTypeE();
                record.typeId = item.id;
                item.files = mediaDao.select(record);
                PromoFileKeyRecord file = new PromoFileKeyRecord();
                file.code = item.id;
                item.items = callSurveyDao.findAll(file);
                OrderKeyRecord sample = new OrderKeyRecord();
                sample.code = item.id;
                item.history = sampleDao.findList(sample);
                CallTypeA task = new CallTypeA();
                task.typeId = item.id;
                item.tasks = promoViewDao.queryViews(task);
            }
        }
    }

    /**
     * Inserts only the call row, through a statement compiled on first use and then reused. It
     * writes no child rows and does not apply the archived-to-StateUser rule, unlike
     * insertWithRelations, and it returns what executeInsert gives.
     */
    public long insertCall(Call record) {
        long id = 0;
        if (insertStmt == null) {
            // This column order must match bind indices 1 to 18 in bindInsertStatement.
            String sql = "INSERT INTO " + tableName + " ("
                    + "TypeId,"
                    + "Description,"
                    + "PositionId,"
                    + "UserId,"
                    + "DoubleCallId,"
                    + "TimeFrom,"
                    + "TimeTo,"
                    + "LastTime,"
                    + "Latitude,"
                    + "Longitude,"
                    + "RegTime,"
                    + "ModiTime,"
                    + "State,"
                    + "StateUser,"
                    + "ServerTime,"
                    + "TimeFromNUM,"
                    + "TimeToNUM,"
                    + "CallId"
                    + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertStmt = database.getDatabase().compileStatement(sql);
        }
        // Clearing first ensures that no value from the previous call stays bound to the reused
        // statement.
        insertStmt.clearBindings();
        bindInsertStatement(insertStmt, record);

        id = insertStmt.executeInsert();
        return id;
    }

    /**
     * The field is reset, so the next insertCall compiles a new statement.
     */
    public void closeInsertStatement() {
        // The null check lets this run when nothing was compiled, or after an earlier close.
        if (insertStmt != null) {
            insertStmt.close();
            insertStmt = null;
        }
    }

    /**
     * Updates the call row by CallId through a reused compiled statement and returns the number of
     * rows changed; child rows and the archived rule are left to the caller.
     */
    public int updateCallStatement(Call record) {
        if (updateStmt == null) {
            // The SET order and the trailing CallId must match indices 1 to 18 in
            // bindUpdateStatement.
            String sql = "UPDATE " + tableName + " SET "
                    + "TypeId=?,"
                    + "Description=?,"
                    + "PositionId=?,"
                    + "UserId=?,"
                    + "DoubleCallId=?,"
                    + "TimeFrom=?,"
                    + "TimeTo=?,"
                    + "LastTime=?,"
                    + "Latitude=?,"
                    + "Longitude=?,"
                    + "RegTime=?,"
                    + "ModiTime=?,"
                    + "State=?,"
                    + "StateUser=?,"
                    + "ServerTime=?,"
                    + "TimeFromNUM=?,"
                    + "TimeToNUM=? WHERE CallId=?";
            updateStmt = database.getDatabase().compileStatement(sql);
        }
        updateStmt.clearBindings();
        bindUpdateStatement(updateStmt, record);
        return updateStmt.executeUpdateDelete();
    }

    /**
     * Releases the cached UPDATE; resetting the field makes updateCallStatement compile it again
     * on next use.
     */
    public void closeUpdateStatement() {
        if (updateStmt != null) {
            updateStmt.close();
            updateStmt = null;
        }
    }


    /**
     * Turns a filter into condition text without the WHERE keyword, and a null filter gives an
     * empty string. Most numeric fields act only when positive, but position adds a.State =
     * position for any value from 0 up, so only a negative position leaves State unfiltered.
     */
    public String buildWhereClause(CallTypeB filter) {
        String item = "";
        if (filter != null) {
            ArrayList<String> whereParts = new ArrayList<>();
            // Example: sortOrder 3, position 0, level 2 and every other field 0 give the parts
            // a.TypeId = 3, a.State = 0 and a.StateUser = 2, which buildWhere then combines.
            if (filter.sortOrder > 0) {
                whereParts.add(String.format("a.TypeId = %d", filter.sortOrder));
            }
            if (filter.flags > 0) {
                whereParts.add(String.format("a.PositionId = %d", filter.flags));
            }
            if (filter.colorIndex > 0) {
                whereParts.add(String.format("a.UserId = %d", filter.colorIndex));
            }
            if (filter.parentId > 0) {
                whereParts.add(String.format("a.DoubleCallId = %d", filter.parentId));
            }
            if (filter.position >= 0) {
                whereParts.add(String.format("a.State = %d", filter.position));
            }
            if (filter.level > 0) {
                whereParts.add(String.format("a.StateUser = %d", filter.level));
            }
            if (filter.typeId != 0) {
                whereParts.add(String.format("a.CallId = %d", filter.typeId));
            }
            // whereClause is appended as raw SQL, so it must use the a alias like the generated
            // parts.
            if (!TextUtil.isEmpty(filter.whereClause)) {
                whereParts.add(filter.whereClause);
            }
            item = buildWhere(filter, whereParts);
        }
        return item;
    }

    /**
     * Deletes only the first call that findFirst returns among those linked to the event through
     * cal_EventCall, using Call.delete with both flags true; other calls linked to the same event
     * stay.
     */
    public void deleteByEventId(int eventId) {
        CallDao dao = new CallDao(database);
        CallTypeB filter = new CallTypeB();
        filter.selectClause = String.format("SELECT a.* FROM %s a", tableName);
        filter.whereClause = String.format("a.CallId IN (SELECT CallId FROM cal_EventCall WHERE EventId = %s)", eventId);
        Call call = dao.findFirst(filter);
        if (call != null) {
            call.delete(database, true, true);
        }
    }

    /**
     * Marks the call with State 1 and StateUser 1 and writes it. On success it updates the objects
     * held by its events, items and tasks, cancels its history amounts, and then removes its child
     * link rows; none of this runs when no row has the id.
     */
    public int updateAndNotify(Call item) {
        item.state = 1;
        item.result = 1;
        ContentValues values = toContentValues(item, false);

        int result = database.getDatabase().update(tableName, values, "CallId = ?", new String[]{
                String.valueOf(item.id)
        });
        if (result > 0) {
            if (item.events != null) {
                for (CallMedia order : item.events) {
                    if (order.media != null) {
                        order.media.update(database);
                    }
                }
            }
            if (item.items != null) {
                for (SurveyEntry survey : item.items) {
                    if (survey.owner != null) {
                        survey.owner.updateWith(database);
                    }
                }
            }
            if (item.tasks != null) {
                for (CallPerson view : item.tasks) {
                    if (view.person != null) {
                        view.person.update(database);
                    }
                }
            }
            // History amounts are cancelled, while the other children are updated.
            if (item.history != null) {
                for (CallHistory sample : item.history) {
                    if (sample.amount != null) {
                        sample.amount.cancel(database);
                    }
                }
            }
            // Runs last so every child object above is processed before its link rows go; false is
            // passed to the four DAOs that take a deleteChildren flag.
            deleteRelated(item, false);
        }
        return result;
    }

    /**
     * Removes rows in twelve child tables that reference the call id, and the flag reaches only
     * CallOrderDao, CallSurveyDao, CallSampleDao and PromoViewDao. The call row itself is not
     * touched.
     */
    public void deleteRelated(Call record, boolean deleteChildren) {
        (new CallRegisterDao(database)).deleteByCallId(record.id);
        (new CallPersonDao(database)).deleteByCallId(record.id);
        (new CallSectionDao(database)).deleteByCallId(record.id);
        (new CallProductDao(database)).deleteByCallId(record.id);
        (new CallStockProductDao(database)).deleteByCallId(record.id);
        (new CallOrderDao(database)).deleteByCallId(record.id, deleteChildren);
        (new CallTaraDao(database)).deleteByCallId(record.id);
        (new CallPromoDao(database)).deleteByCallId(record.id);
        (new CallMultimediaDao(database)).deleteByCallId(record.id);
        (new CallSurveyDao(database)).deleteByCallId(record.id, deleteChildren);
        (new CallSampleDao(database)).deleteByCallId(record.id, deleteChildren);
        (new PromoViewDao(database)).deleteByCallId(record.id, deleteChildren);
    }

    /**
     * Deletes the call row, then its child rows. The children are removed even when no call row
     * matched, and the returned count covers the call table only.
     */
    public int deleteCall(Call record, boolean deleteChildren) {
        int affected = database.getDatabase().delete(tableName, "CallId = ?", new String[]{
                String.valueOf(record.id)
        });
        deleteRelated(record, deleteChildren);
        return affected;
    }

    /**
     * Uses defaultOrder, so rows come back ordered by rowid.
     */
    public CallList findWhere(CallTypeB filter) {
        return queryWithOrder(filter, defaultOrder);
    }

    /**
     * Picks the SELECT in priority order: filter.selectClause, then customSelect, then SELECT a.*
     * from the table. Whichever is chosen must alias the table as a, since buildWhereClause emits
     * a.-prefixed columns.
     */
    public CallList queryWithOrder(CallTypeB filter, String orderBy) {
        String query = TextUtil.isEmpty(customSelect) ? String.format("SELECT a.* FROM %s a", tableName) : customSelect;
        if (filter != null && !TextUtil.isEmpty(filter.selectClause)) query = filter.selectClause;
        String extra = buildWhereClause(filter);
        // An empty orderBy is treated like null and gives no ORDER BY. Example: a filter with
        // typeId 7 and orderBy "" yields the select, then WHERE with buildWhereClause's text for
        // a.CallId = 7 (plus a.State when position is not negative), and no ordering.
        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }
        query = String.format("%s%s%s", query, TextUtil.isEmpty(extra) ? "" : String.format(" WHERE %s", extra), TextUtil.isEmpty(orderBy) ? "" : String.format(" ORDER BY %s", orderBy));
        CallList result = new CallList();
        fillFromQuery(result, query);
        return result;
    }

    /**
     * buildWhereClause reads typeId as CallId. Other filter fields left at values it acts on, such
     * as a position of 0 or more, also narrow the match.
     */
    public Call findById(int id) {
        CallTypeB filter = new CallTypeB();
        filter.typeId = id;
        return findFirst(filter);
    }

    /**
     * Fetches the whole list (with relations when rowCount is 1) and returns its first entry, in
     * no fixed order. The result is null when nothing matches, and also when the first row's call
     * is inactive, because fromCursor stores null for it.
     */
    public Call findFirst(CallTypeB filter) {
        ArrayList<Call> arrayList = queryWithOrder(filter, null);
        return arrayList.size() > 0 ? arrayList.get(0) : null;
    }


    /**
     * Adds one entry per cursor row, null for inactive calls. The cursor is closed in finally even
     * if mapping throws, and relations are loaded only after it is closed.
     */
    public void fillFromQuery(CallList result, String query) {
        Cursor cursor = rawQuery(query);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Call item = fromCursor(cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        loadRelations(result);
    }

    /**
     * Binds the 18 placeholders of insertCall's INSERT in its column order, with the call id as
     * the CallId value at index 18; the field mapping matches bindUpdateStatement, including a
     * reminderDate formatted as it stands.
     */
    public void bindInsertStatement(SQLiteStatement statement, Call record) {

        statement.bindLong(1, record.ownerId);
        if (TextUtil.isEmpty(record.title)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, record.title);
        }
        statement.bindLong(3, record.kind);
        statement.bindLong(4, record.priority);
        statement.bindLong(5, record.duration);
        statement.bindString(6, TextUtil.formatDate(record.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(7, TextUtil.formatDate(record.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(8, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindDouble(9, record.latitude);
        statement.bindDouble(10, record.longitude);
        statement.bindString(11, TextUtil.formatDate(record.reminderDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(12, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(13, record.state);
        statement.bindLong(14, record.result);
        if (record.location == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, record.location);
        }
        statement.bindLong(16, TextUtil.toDateKey(record.startDate));
        statement.bindLong(17, TextUtil.toDateKey(record.endDate));
        statement.bindLong(18, record.id);

    }

    /**
     * Finds the first call linked to the event whose State is not 1, fills its child lists, then
     * cancels it through Call.cancel with false. Calls already in State 1 are passed over, and one
     * run cancels at most one call.
     */
    public void closeCallsForEvent(int eventId) {
        CallDao dao = new CallDao(database);
        // rowCount 1 makes fillFromQuery load all relations, so loadChildren and cancel
        // work on a fully populated call.
        dao.rowCount = 1;
        CallTypeB filter = new CallTypeB();
        filter.selectClause = String.format("SELECT a.* FROM %s a", tableName);
        filter.whereClause = String.format("a.CallId IN (SELECT CallId FROM cal_EventCall WHERE EventId = %s) AND a.State != %s", eventId, 1);
        Call call = dao.findFirst(filter);
        if (call != null) {
            dao.loadChildren(call);
            call.cancel(false, database);
        }
    }


    /**
     * Inserts the call row through ContentValues and writes its child rows only when the insert
     * succeeds. It returns the SQLite row id cast to int, or -1 on failure, while the children are
     * keyed by record.id rather than by that row id.
     */
    public int insertWithRelations(Call record) {
        // As in updateCall, a call that is not archived is stored with StateUser 1.
        if (!record.archived) {
            record.result = 1;
        }
        ContentValues contentValues = toContentValues(record, true);
        int id = (int) database.getDatabase().insert(tableName, null, contentValues);
        if (id != -1) {
            // write into other tables
            saveRelations(record);
        }
        return id;
    }

    /**
     * Writes every non-null relation, keyed by the call id: contact and owner get the id set on
     * them before they save, and the lists are written with it through updateCallId or saveAll. It
     * deletes nothing itself; updateCall clears the old rows first through saveAllRelated.
     */
    public void saveRelations(Call record) {
        if (record.contact != null) {
            record.contact.callId = record.id;
            record.contact.save(database);
        }

        if (record.owner != null) {
            record.owner.productId = record.id;
            record.owner.write(database);
        }
        if (record.persons != null) {
            record.persons.updateCallId(database, record.id);

        }
        if (record.links != null) {
            record.links.updateCallId(database, record.id);
        }
        if (record.notes != null) {
            record.notes.updateCallId(database, record.id);
        }
        if (record.events != null) {
            // The call's archived flag is copied onto each child object before its list is saved:
            // media.archived here, then owner.active for items, amount.synced for history and
            // person.active for tasks.
            for (CallMedia order : record.events) {
                if (order.media != null) {
                    order.media.archived = record.archived;
                }
            }
            record.events.updateCallId(database, record.id);
        }

        if (record.tags != null) {
            record.tags.updateCallId(database, record.id);
        }
        if (record.alarms != null) {
            record.alarms.updateCallId(database, record.id);
        }
        // Files, history and tasks are written through saveAll with the id, while the other lists
        // use updateCallId.
        if (record.files != null) {
            record.files.saveAll(database, record.id);
        }
        if (record.items != null) {
            for (SurveyEntry survey : record.items) {
                if (survey.owner != null) {
                    survey.owner.active = record.archived;
                }
            }
            record.items.updateCallId(database, record.id);
        }
        if (record.history != null) {
            for (CallHistory sample : record.history) {
                if (sample.amount != null) {
                    sample.amount.synced = record.archived;
                }
            }
            record.history.saveAll(database, record.id);
        }
        if (record.tasks != null) {
            for (CallPerson view : record.tasks) {
                if (view.person != null) {
                    view.person.active = record.archived;
                }
            }
            record.tasks.saveAll(database, record.id);
        }
    }

}
