/*
 * Moves calendar events between CalendarEvent objects and the cal_Event table, plus the register,
 * person, user and call link tables that hang off each event. Reads build SQL text, either in
 * queryList from a filter or by hand, and pass it to fillList, which turns each cursor row into an
 * event with fromCursor and then calls loadRelations. Writes go either through ContentValues from
 * toContentValues or through two compiled statements cached in insertStatement and
 * updateStatement. The bind methods must fill those statements in the order of their column lists.
 * Updating, cancelling and deleting an event also remove its child rows by event id, and
 * updateEvent saves them anew afterwards.
 */
package sk.alsato.tanzanit.event.store;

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
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model.calendar.CalendarEventList;
import sk.alsato.tanzanit.model.calendar.EventAlarm;
import sk.alsato.tanzanit.model.calendar.EventFilter;
import sk.alsato.tanzanit.model.calendar.ItemTypeB;
import sk.alsato.tanzanit.model.calendar.ItemTypeF;
import sk.alsato.tanzanit.model.calendar.ItemTypeH;
import sk.alsato.tanzanit.model.calendar.Milestone;
import sk.alsato.tanzanit.schedule.Ticket;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Data access object for the cal_Event table.
 */
public class EventDao extends TableDao {

	/**
	 * Same as the main constructor with a null database.
	 */
	public EventDao() {
		this(null);
	}
	
	public EventDao(TanzanitDatabase db) {
		setDatabase(db);

		// Every query, statement and update below uses this name.
		tableName = "cal_Event";

		// This select is used by queryList when the filter carries no select of its own. Because
		// the join is INNER, an event whose TypeId has no cl_EventType row does not come back
		// through it.
		customSelect = String.format(
				" SELECT a.*, " +
					   "    cet.Name AS TypeName " +
					   " FROM %s a " +
					   " INNER JOIN cl_EventType cet ON cet.CodeId = a.TypeId", tableName);

		// findByFilter sorts by this.
		defaultOrder = "a.Name";
	}

	/**
	 * The id goes into typeId, and buildWhere turns typeId into an "a.EventId = id" condition.
	 */
	public CalendarEvent findById(int id) {
		EventFilter f = new EventFilter();
		f.typeId = id;
		return findFirst(f);
	}

	/**
	 * No order is passed, so with several matches the first row is whatever SQLite returns first.
	 * With no rows the result is null. fromCursor can also add null entries, so null may come back
	 * even when a row matched.
	 */
	public CalendarEvent findFirst(EventFilter f) {
		CalendarEventList result = queryList(f, null);
		return result.size() > 0 ? result.get(0) : null;
	}
	
	/**
	 * Each column is written only when ignoredColumns is null or does not name it. Callers can
	 * therefore drop columns from a write without changing this method.
	 */
	public ContentValues toContentValues(CalendarEvent obj, boolean insert) {
		ContentValues cv = new ContentValues();
		
		if (ignoredColumns == null || !ignoredColumns.contains("TypeId"))
			cv.put("TypeId", obj.type);

		if (ignoredColumns == null || !ignoredColumns.contains("Name"))
			cv.put("Name", obj.name);

		// NameASCII is the accent-stripped lower-case copy that buildWhere searches with LIKE. An
		// empty or null name stores an empty string rather than NULL.
		if (ignoredColumns == null || !ignoredColumns.contains("NameASCII")) {
			String nameASCII;
			if (TextUtil.isEmpty(obj.name))
				nameASCII = "";
			else
				nameASCII = TextUtil.stripAccentsLower(obj.name);
			cv.put("NameASCII", nameASCII);
		}
		
		// Each time is stored twice: as minute-precision text and as the numeric key from
		// toDateKey. The date filters in this class compare only the NUM columns, so both must be
		// written together.
		if (ignoredColumns == null || !ignoredColumns.contains("TimeFrom")) {
			cv.put("TimeFrom", TextUtil.formatDate(obj.date, "yyyy-MM-dd'T'HH:mm", ""));
			cv.put("TimeFromNUM", TextUtil.toDateKey(obj.date));
		}
		
		if (ignoredColumns == null || !ignoredColumns.contains("TimeTo")) {
			cv.put("TimeTo", TextUtil.formatDate(obj.timeTo, "yyyy-MM-dd'T'HH:mm", ""));
			cv.put("TimeToNUM", TextUtil.toDateKey(obj.timeTo));
		}
		
		if (ignoredColumns == null || !ignoredColumns.contains("Street"))
			cv.put("Street", obj.street);

		if (ignoredColumns == null || !ignoredColumns.contains("StreetNumber"))
			cv.put("StreetNumber", obj.streetNumber);

		if (ignoredColumns == null || !ignoredColumns.contains("Country"))
			cv.put("Country", obj.country);

		if (ignoredColumns == null || !ignoredColumns.contains("City"))
			cv.put("City", obj.city);

		if (ignoredColumns == null || !ignoredColumns.contains("Zip"))
			cv.put("Zip", obj.zip);

		if (ignoredColumns == null || !ignoredColumns.contains("Note"))
			cv.put("Note", obj.note);

		if (ignoredColumns == null || !ignoredColumns.contains("UserId"))
			cv.put("UserId", obj.userId);

		// RegTime keeps the object's own registration time. Only when it is null is the current
		// time used.
		if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
			Date regTime = obj.regTime;
			if (regTime == null)
				regTime = Calendar.getInstance().getTime();
			cv.put("RegTime", TextUtil.formatDate(regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		
		// ModiTime is set to the current time on every write, whatever the object holds.
		if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
			cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

		if (ignoredColumns == null || !ignoredColumns.contains("State"))
			cv.put("State", obj.state);

		if (ignoredColumns == null || !ignoredColumns.contains("StateUser"))
			cv.put("StateUser", obj.stateUser);

		if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
			cv.put("ServerTime", obj.serverTime);
		
		// The key column is written from obj.id like any other value, so an insert stores the
		// caller's id.
		if (ignoredColumns == null || !ignoredColumns.contains("EventId"))
			cv.put("EventId", obj.id);
		
		if (ignoredColumns == null || !ignoredColumns.contains("AddressId"))
			cv.put("AddressId", obj.addressId);
		
		if (ignoredColumns == null || !ignoredColumns.contains("Latitude"))
			cv.put("Latitude", obj.latitude);
		
		if (ignoredColumns == null || !ignoredColumns.contains("Longitude"))
			cv.put("Longitude", obj.longitude);
		
		return cv;
	}
	
	/**
	  * Returning an object is based on the cursor
	  */
	public CalendarEvent fromCursor(Cursor c) {
		// Each column is read only when the cursor has it and it is not NULL; anything absent
		// keeps the CalendarEvent default. This lets one method serve customSelect, the joins in
		// findByCriteriaOrdered and the user join in findRecentEvents.
		CalendarEvent obj = new CalendarEvent();
		
		int index;

		index = c.getColumnIndex("TypeId");
		if (index > -1 && !c.isNull(index))
			obj.type = c.getInt(index);

		index = c.getColumnIndex("Name");
		if (index > -1 && !c.isNull(index))
			obj.name = c.getString(index);

		// Parsed with the minute-precision pattern that toContentValues writes.
		index = c.getColumnIndex("TimeFrom");
		if (index > -1 && !c.isNull(index))
			obj.date = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm");

		index = c.getColumnIndex("TimeTo");
		if (index > -1 && !c.isNull(index))
			obj.timeTo = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm");

		index = c.getColumnIndex("Street");
		if (index > -1 && !c.isNull(index))
			obj.street = c.getString(index);

		index = c.getColumnIndex("StreetNumber");
		if (index > -1 && !c.isNull(index))
			obj.streetNumber = c.getString(index);

		index = c.getColumnIndex("Country");
		if (index > -1 && !c.isNull(index))
			obj.country = c.getString(index);

		index = c.getColumnIndex("City");
		if (index > -1 && !c.isNull(index))
			obj.city = c.getString(index);

		index = c.getColumnIndex("Zip");
		if (index > -1 && !c.isNull(index))
			obj.zip = c.getString(index);

		index = c.getColumnIndex("Note");
		if (index > -1 && !c.isNull(index))
			obj.note = c.getString(index);

		index = c.getColumnIndex("UserId");
		if (index > -1 && !c.isNull(index))
			obj.userId = c.getInt(index);

		index = c.getColumnIndex("RegTime");
		if (index > -1 && !c.isNull(index))
			obj.regTime = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");

		index = c.getColumnIndex("ModiTime");
		if (index > -1 && !c.isNull(index))
			obj.modiTime = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");

		index = c.getColumnIndex("State");
		if (index > -1 && !c.isNull(index))
			obj.state = c.getInt(index);

		index = c.getColumnIndex("StateUser");
		if (index > -1 && !c.isNull(index))
			obj.stateUser = c.getInt(index);

		index = c.getColumnIndex("ServerTime");
		if (index > -1 && !c.isNull(index))
			obj.serverTime = c.getString(index);

		index = c.getColumnIndex("AddressId");
		if (index > -1 && !c.isNull(index))
			obj.addressId = c.getInt(index);
		
		index = c.getColumnIndex("Latitude");
		if (index > -1 && !c.isNull(index))
			obj.latitude = c.getDouble(index);
		
		index = c.getColumnIndex("Longitude");
		if (index > -1 && !c.isNull(index))
			obj.longitude = c.getDouble(index);

		index = c.getColumnIndex("EventId");
		if (index > -1 && !c.isNull(index))
			obj.id = c.getInt(index);

		index = c.getColumnIndex("TypeName");
		if (index > -1 && !c.isNull(index))
			c.getString(index);

		// These columns exist only in rows from the select built in findByCriteriaOrdered.
		index = c.getColumnIndex("PersonSpecCodes");
		if (index > -1 && !c.isNull(index))
			obj.personSpecCodes = c.getString(index);

		index = c.getColumnIndex("RegisterId");
		if (index > -1 && !c.isNull(index))
			obj.registerId = c.getInt(index);

		index = c.getColumnIndex("PersonId");
		if (index > -1 && !c.isNull(index))
			obj.personId = c.getInt(index);

		// In findByCriteriaOrdered's select, RegisterName is the register's name. When there is
		// none, it is the contact's first and last name joined and trimmed.
		index = c.getColumnIndex("RegisterName");
		if (index > -1 && !c.isNull(index))
			obj.label = c.getString(index);

		index = c.getColumnIndex("ContactFirstName");
		if (index > -1 && !c.isNull(index))
			obj.contactFirstName = c.getString(index);

		index = c.getColumnIndex("ContactLastName");
		if (index > -1 && !c.isNull(index))
			obj.contactLastName = c.getString(index);

		// These come from the usr_User join in findRecentEvents.
		String userFirstName = null;
		String userLastName = null;

		index = c.getColumnIndex("UserFirstName");
		if (index > -1 && !c.isNull(index))
			userFirstName = c.getString(index);

		index = c.getColumnIndex("UserLastName");
		if (index > -1 && !c.isNull(index))
			userLastName = c.getString(index);

		// userName is set only when at least one name part is present, and the parts are joined with a
		// space.
		if (!TextUtil.isEmpty(userFirstName) || !TextUtil.isEmpty(userLastName))
			obj.userName = TextUtil.joinWithSpace(userFirstName, null, userLastName);

		// When isPersisted() is false, null is returned, and fillList still adds that null to its
		// list.
		return obj.isPersisted() ? obj : null;
	}
	
	/**
	 * Ascending by TimeFrom.
	 */
	public CalendarEventList findByCriteria(EventAlarm eventAlarm) {
		return findByCriteriaOrdered(eventAlarm, false);
	}
	
	/**
	 * Conditions collected here use alias e, because they go inside the two subqueries and not the
	 * outer query. fireDate gives a lower bound on TimeFromNUM, createdDate an upper bound on
	 * TimeToNUM, and alarmId a UserId match.
	 */
	public CalendarEventList findByCriteriaOrdered(EventAlarm eventAlarm, boolean descending) {
		EventFilter f = new EventFilter();

		ArrayList<String> where = new ArrayList<>();

		Date fireDate = eventAlarm.fireDate;
		if (fireDate != null)
			where.add(String.format("e.TimeFromNUM >= %s", TextUtil.toDateKey(fireDate)));

		Date createdDate = eventAlarm.createdDate;
		if (createdDate != null)
			where.add(String.format("e.TimeToNUM <= %s", TextUtil.toDateKey(createdDate)));

		int userId = eventAlarm.alarmId;
		if (userId > 0)
			where.add(String.format("e.UserId = %s", userId));

		// With no conditions the subqueries keep only their fixed TypeId and State tests.
		// Otherwise " AND " plus the joined list is appended to each.
		String whereExpression = "";
		int whereCount = where.size();
		if (whereCount > 0)
			whereExpression = TextUtils.join(" AND ", where);

		// Each subquery picks the lowest RegisterId or PersonId per event, limited to TypeId 1 or
		// 2 and State other than 1. For example, an event linked to registers 7 and 4 gets
		// RegisterId 4. The outer joins are LEFT, so events without links still appear, with NULL
		// in these columns.
		f.select = String.format(
				" SELECT a.*, " +
				    "     er.RegisterId, ep.PersonId, " +
				    "     p.SpecCodes AS PersonSpecCodes, p.FirstName AS ContactFirstName, p.LastName AS ContactLastName, " +
				    "     coalesce(r.Name, trim(ifnull(p.FirstName, '') || ' ' || ifnull(p.LastName, ''))) AS RegisterName, 'Adredsa registra' AS RegisterAddress " +
				    " FROM %s a " +
				    " left outer join (" +
				    "                   select er.EventId, min(er.RegisterId) as RegisterId " +
				    "                     from cal_EventRegister er " +
					"                     inner join cal_Event e on e.EventId = er.EventId " +
					"                     where e.TypeId in (%s, %s) and e.State != %s %s " +
					"                     group by er.EventId " +
					"                  ) er on er.EventId = a.EventId " +
					" left outer join (" +
					"                   select ep.EventId, min(ep.PersonId) as PersonId " +
					"                     from cal_EventPerson ep " +
					"                     inner join cal_Event e on e.EventId = ep.EventId " +
					"                     where e.TypeId in (%s, %s) and e.State != %s %s " +
					"                     group by ep.EventId " +
					"                   ) ep on ep.EventId = a.EventId " +
					" left outer join reg_Person p on p.PersonId = ep.PersonId" +
					" left outer join reg_Register r on r.RegisterId = er.RegisterId",
					tableName, 1, 2, 1,
						(TextUtil.isEmpty(whereExpression) ? "" : String.format(" AND %s", whereExpression)),
					1, 2, 1,
						(TextUtil.isEmpty(whereExpression) ? "" : String.format(" AND %s", whereExpression)));
		
		// Of these fields, buildWhere turns flags, startDate and endDate into conditions on a; values and
		// subtitle carry the caller's own conditions.
		f.values = eventAlarm.values;
		f.subtitle = eventAlarm.subtitle;
		// The same alarm values are repeated here as startDate, endDate and flags. buildWhere
		// therefore applies the date and user bounds to the outer rows too, not only to the
		// subqueries.
		f.startDate = eventAlarm.fireDate;
		f.endDate = eventAlarm.createdDate;
		f.flags = eventAlarm.alarmId;

		// Replacing customSelect with f.select means these rows carry no TypeName.
		return queryList(f, descending ? "a.TimeFrom DESC" : "a.TimeFrom");
	}

	/**
	 * Ascending by TimeFrom.
	 */
	public CalendarEventList findCallsForUser(EventAlarm eventAlarm) {
		return findCallsForUserOrdered(eventAlarm, false);
	}
	
	/**
	 * Returns an empty list when alarmId is not positive, no Ticket exists for that user, or the
	 * ticket's fromIndex is not positive.
	 */
	public CalendarEventList findCallsForUserOrdered(EventAlarm eventAlarm, boolean descending) {
		CalendarEventList result = new CalendarEventList();

		int positionId = 0;
		int userId = eventAlarm.alarmId;
		if (userId > 0) {
			Ticket ticket = Ticket.findByUserId(userId);
			if (ticket != null)
				positionId = ticket.fromIndex;
		}

		if (eventAlarm.alarmId > 0 && positionId > 0) {
			// Selects events of TypeId 2 in State 3 that are linked through cal_EventCall to calls
			// of other users holding the same PositionId, within the optional date bounds.
			ArrayList<String> where = new ArrayList<>();
			Date fireDate = eventAlarm.fireDate;
			if (fireDate != null)
				where.add(String.format("a.TimeFromNUM >= %s", TextUtil.toDateKey(fireDate)));
	
			Date createdDate = eventAlarm.createdDate;
			if (createdDate != null)
				where.add(String.format("a.TimeToNUM <= %s", TextUtil.toDateKey(createdDate)));
	
			where.add(String.format("c.UserId != %s AND c.PositionId = %s", eventAlarm.alarmId, positionId));
			where.add(String.format("a.TypeId = %s", 2));
			where.add(String.format("a.State = %s", 3));
	
			// At least three conditions are always added, so the query always gets a WHERE clause.
			String whereExpression = "";
			int whereCount = where.size();
			if (whereCount > 0)
				whereExpression = TextUtils.join(" AND ", where);
	
			// The SQL is passed straight to fillList, so buildWhere and customSelect play no part
			// here, though relations are still loaded.
			fillList(result,
					String.format(
							" SELECT a.* " +
							    " FROM cal_Event a" +
							    " INNER JOIN cal_EventCall ec ON ec.EventId = a.EventId" +
							    " INNER JOIN call_Call c ON c.CallId = ec.CallId" +
							    " %s" +
							    " ORDER BY a.TimeFrom",
							   (TextUtil.isEmpty(whereExpression) ? "" : String.format("WHERE %s", whereExpression))));
		}

		return result;
	}

	/**
	 * Restricts to TypeId from 10 up to but excluding 100 and excludes State 1. minutesBefore is
	 * used as a RegisterId and type as a PersonId, and each adds its join only when non-zero. Rows
	 * come newest first, at most top of them.
	 */
	public CalendarEventList findRecentEvents(EventAlarm alarm, int top) {
		ArrayList<String> where = new ArrayList<>();
		ArrayList<String> from = new ArrayList<>();

		where.add(String.format("a.TypeId >= %s AND a.TypeId < %s", 10, 100));
		if (alarm.minutesBefore != 0) {
			from.add("inner join cal_EventRegister cer on cer.EventId = a.EventId");
			where.add(String.format("cer.RegisterId = %s", alarm.minutesBefore));
		}
		if (alarm.type != 0) {
			from.add("inner join cal_EventPerson cep on cep.EventId = a.EventId");
			where.add(String.format("cep.PersonId = %s", alarm.type));
		}
		where.add(String.format("a.State != %s", 1));

		// The listed conditions and alarm go to the two-argument buildWhere, which returns the
		// final expression.
		String whereExpression = buildWhere(alarm, where);

		// With neither join needed this is an empty string and adds nothing to the SQL.
		String fromExpression = TextUtils.join(" ", from);

		// The INNER join to usr_User drops events whose UserId has no user row. The UserFirstName
		// and UserLastName aliases are what fromCursor reads to build userName.
		String sql = String.format(
				" SELECT a.*, " +
				    "        u.FirstName AS UserFirstName, u.LastName AS UserLastName " +
				    "   FROM %s a " +
					"   INNER JOIN usr_User u ON u.UserId = a.UserId" +
					"   %s " +
					"   %s" +
					"   ORDER BY a.TimeFrom DESC" +
					"   LIMIT %s",
					tableName,
					fromExpression,
					(TextUtil.isEmpty(whereExpression) ? "" : String.format(" WHERE %s", whereExpression)),
					top);
		
		CalendarEventList result = new CalendarEventList();
		fillList(result, sql);
		return result;
	}

	/**
	 * An object not yet marked persisted gets stateUser 1 before the write.
	 */
	public int updateEvent(CalendarEvent obj) {
		if (!obj.persisted)
			obj.stateUser = 1;

		ContentValues cv = toContentValues(obj, false);
		int count = database.getDatabase().update(tableName, cv, "EventId = ?",
				new String[] { String.valueOf(obj.id)});

		// Child rows are replaced only when an event row actually matched the id.
		if (count > 0)
			saveChildren(obj);

		return count;
	}

	/**
	 * The delete must come first: without it, links removed from the object would stay in the
	 * tables next to the newly saved ones.
	 */
	public void saveChildren(CalendarEvent event) {
		deleteChildren(event);
		saveLinkedData(event);
	}

	/**
	 * Changes only StateUser; ModiTime and the child rows stay as they are.
	 */
	public int updateStateUser(int eventId, int stateUser) {
		ContentValues cv = new ContentValues();
		cv.put("StateUser", stateUser);
		return database.getDatabase().update(tableName, cv, "EventId = ?",
				new String[] { String.valueOf(eventId)});
	}

	/**
	 * Text and NUM columns are written together so the date filters keep matching the displayed
	 * times. StateUser becomes 1, and child rows are not touched.
	 */
	public int updateTimes(CalendarEvent obj) {
		ContentValues cv = new ContentValues();

		cv.put("TimeFrom", TextUtil.formatDate(obj.date, "yyyy-MM-dd'T'HH:mm", ""));
		cv.put("TimeTo", TextUtil.formatDate(obj.timeTo, "yyyy-MM-dd'T'HH:mm", ""));
		cv.put("TimeFromNUM", TextUtil.toDateKey(obj.date));
		cv.put("TimeToNUM", TextUtil.toDateKey(obj.timeTo));

		cv.put("StateUser", 1);
		cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

		return database.getDatabase().update(tableName, cv, "EventId = ?",
				new String[] { String.valueOf(obj.id) });
	}

	/**
	 * Besides TypeId, this marks StateUser 1 and stamps ModiTime with the current time.
	 */
	public int updateType(int eventId, int typeId) {
		ContentValues cv = new ContentValues();

		cv.put("TypeId", typeId);
		cv.put("StateUser", 1);
		cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

		return database.getDatabase().update(tableName, cv, "EventId = ?",
				new String[] { String.valueOf(eventId) });
	}

	/**
	  * Adds linked data
	  */
	public void loadRelations(CalendarEventList result) {
		// Children are loaded only when rowCount is 1. Otherwise events come back without registers,
		// persons, users and slot. Each event costs four further queries.
		if (rowCount == 1) {
			// Unlike deleteChildren, these DAOs are built without passing this DAO's database.
			EventRegisterDao registerDao = new EventRegisterDao();
			EventPersonDao ceDao = new EventPersonDao();
			EventUserStore ceDetailDao = new EventUserStore();
			CallCache callDao = new CallCache();

			// Each lookup filters on the event's id, carried in the field each filter type uses
			// for it; ItemTypeB carries it in sortOrder.
			for (CalendarEvent calObject : result) {
				ItemTypeF f = new ItemTypeF();
				f.typeId = calObject.id;
				calObject.registers = registerDao.queryByFilter(f);

				ItemTypeB f1 = new ItemTypeB();
				f1.sortOrder = calObject.id;
				calObject.persons = ceDao.find(f1);

				ItemTypeH f2 = new ItemTypeH();
				f2.typeId = calObject.id;
				calObject.users = ceDetailDao.query(f2);

				Milestone f3 = new Milestone();
				f3.eventId = calObject.id;
				calObject.slot = callDao.findFirst(f3);
			}
		}
	}

	/**
	 * The statement is compiled once and then reused. Bindings are cleared before each call so no
	 * value from the previous event carries over. The return is the new row id, or -1 when the
	 * insert fails.
	 */
	public long insertEvent(CalendarEvent obj) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName +
					" (TypeId,Name,TimeFrom,TimeTo,Street,StreetNumber,Country,City,Zip,Note,UserId,RegTime,ModiTime,State,StateUser,ServerTime,TimeFromNUM,TimeToNUM,NameASCII,AddressId,Latitude,Longitude,EventId)" +
					" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsertArgs(insertStatement, obj);
		return insertStatement.executeInsert();
	}
	
	/**
	 * Releases the statement compiled by insertEvent.
	 */
	public void closeInsertStatement() {
		if (insertStatement != null)
			insertStatement.close();
	}
	
	/**
	 * Works like insertEvent, with EventId as the 23rd parameter in the WHERE clause. It returns
	 * the number of rows changed and leaves child rows alone.
	 */
	public int updateRow(CalendarEvent obj) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName +
					" SET TypeId=?,Name=?,TimeFrom=?,TimeTo=?,Street=?,StreetNumber=?,Country=?,City=?,Zip=?,Note=?,UserId=?,RegTime=?,ModiTime=?,State=?,StateUser=?,ServerTime=?,TimeFromNUM=?,TimeToNUM=?,NameASCII=?,AddressId=?,Latitude=?,Longitude=?" +
					" WHERE EventId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdateArgs(updateStatement, obj);
		return updateStatement.executeUpdateDelete();
	}
	
	/**
	 * Releases the statement compiled by updateRow.
	 */
	public void closeUpdateStatement() {
		if (updateStatement != null)
			updateStatement.close();
	}

	/**
	 * For the current user from AppPrefs, events in State 2 whose TimeFromNUM is at or before the
	 * key of validTo move to State 3 with StateUser 1. All arguments are passed as strings.
	 */
	public void expireOldEvents(Date validTo) {
		String sql = String.format("UPDATE %s SET State = ?, StateUser = ? WHERE UserId = ? AND TimeFromNUM <= ? AND State = ?", tableName);

		database.execute(sql,
				new String[] { String.valueOf(3),
						String.valueOf(1),
						String.valueOf(AppPrefs.userId),
						String.valueOf(TextUtil.toDateKey(validTo)),
						String.valueOf(2)});
	}

	/**
	  * Custom part of the WHERE string for finding row based on fields related to the object
	  */
	public String buildWhere(EventFilter filter) {
		// A null filter yields an empty string, and queryList then adds no WHERE clause.
		String result = "";

		if (filter != null) {
			ArrayList<String> where = new ArrayList<>();

			// Filter fields map to columns: sortOrder to TypeId, flags to UserId, parentId to
			// State, colorIndex to StateUser and typeId to EventId. State is tested whenever
			// parentId is zero or more, so only a negative parentId leaves State open. For
			// example, sortOrder 2, flags 5 and parentId -1 give "a.TypeId = 2" and "a.UserId =
			// 5".
			if (filter.sortOrder > 0) {
				where.add(String.format("a.TypeId = %d", filter.sortOrder));
			}

			if (!TextUtil.isEmpty(filter.name)) {
				String nameASCII = TextUtil.stripAccentsLower(filter.name);
				// quotes are doubled so the value stays inside the SQL literal
				if (nameASCII != null)
					nameASCII = nameASCII.replace("'", "''");
				where.add(String.format("a.NameASCII LIKE '%%%s%%'", nameASCII));
			}
			
			if (filter.flags > 0) {
				where.add(String.format("a.UserId = %d", filter.flags));
			}
			
			if (filter.parentId >= 0) {
				where.add(String.format("a.State = %d", filter.parentId));
			}
			
			if (filter.colorIndex > 0) {
				where.add(String.format("a.StateUser = %d", filter.colorIndex));
			}
			
			if (filter.typeId != 0) {
				where.add(String.format("a.EventId = %d", filter.typeId));
			}
			
			if (filter.startDate != null) {
				where.add(String.format("a.TimeFromNUM >= %d", TextUtil.toDateKey(filter.startDate)));
			}
			
			if (filter.endDate != null) {
				where.add(String.format("a.TimeToNUM <= %d", TextUtil.toDateKey(filter.endDate)));
			}
			
			// The two-argument buildWhere combines the list with the filter into the final
			// expression.
			result = buildWhere(filter, where);
		}

		return result;
	}

	/**
	  * Removes the event row and the rows of its child objects.
	  */
	public int deleteEvent(CalendarEvent obj) {
		// The child rows are deleted whether or not an event row matched.
		int count = database.getDatabase().delete(tableName, "EventId = ?", 
				new String[] { String.valueOf(obj.id)});

		deleteChildren(obj);

		return count;
	}

	public int cancelEvent(CalendarEvent obj) {
		// The caller's object is changed as well. State 1 is the value that findByCriteriaOrdered
		// and findRecentEvents exclude.
		obj.state = 1;
		obj.stateUser = 1;

		ContentValues cv = toContentValues(obj, false);
		
		// The event row stays in place with its new state. Only its child rows are removed, and
		// only when the update matched a row.
		int count = database.getDatabase().update(tableName, cv, "EventId = ?",
				new String[]{String.valueOf(obj.id)});

		if (count > 0)
			deleteChildren(obj);

		return count;
	}

	public void deleteChildren(CalendarEvent event) {
		// All four child tables are cleared by event id through this DAO's database.
		new EventRegisterDao(database).deleteByEventId(event.id);
		new EventPersonDao(database).deleteByEventId(event.id);
		new EventUserStore(database).deleteByEventId(event.id);
		new CallCache(database).deleteByEventId(event.id);
	}

	/**
	 * Sorted by defaultOrder, which is a.Name.
	 */
	public CalendarEventList findByFilter(EventFilter filter) {
		return queryList(filter, defaultOrder); 
	}

	public CalendarEventList queryList(EventFilter filter, String orderBy) {
		// The select is chosen in this order: the filter's own select, then customSelect, then a
		// plain select of the table under alias a.
		String select = null;

		if (filter != null && !TextUtil.isEmpty(filter.select))
			select = filter.select;

		if (TextUtil.isEmpty(select)) {
			if (!TextUtil.isEmpty(customSelect))
				select = customSelect;
			else
				select = String.format("SELECT a.* FROM %s a", tableName);
		}

		String customWhere = buildWhere(filter);

		// An empty order string becomes null so that no ORDER BY is added.
		if (TextUtil.isEmpty(orderBy))
			orderBy = null;

		// For example, customSelect with where "a.UserId = 5" and order "a.Name" gives
		// customSelect + " WHERE a.UserId = 5 ORDER BY a.Name".
		String sql = String.format(
				"%s%s%s",
				select,

				(TextUtil.isEmpty(customWhere) ? "" : String.format(" WHERE %s", customWhere)),

				(TextUtil.isEmpty(orderBy) ? "" : String.format(" ORDER BY %s", orderBy))
				);

		CalendarEventList result = new CalendarEventList();
		fillList(result, sql);
		return result;
	}

	public void fillList(CalendarEventList itemList, String sql) {
		// The cursor is closed in the finally block even if fromCursor throws. Relations are
		// loaded only after it is closed.
		Cursor c = rawQuery(sql);

		try {
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					itemList.add(fromCursor(c));
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		loadRelations(itemList);
	}

	/**
	 * As in updateEvent, an object not yet marked persisted gets stateUser 1.
	 */
	public int addEvent(CalendarEvent obj) {
		if (!obj.persisted) {
			obj.stateUser = 1;
		}

		ContentValues cv = toContentValues(obj, true);
		
		// insert returns the row id, cast here to int, or -1 on failure. Linked rows are saved
		// only on success, under obj.id and not under the returned row id.
		int newId = (int) database.getDatabase().insert(tableName, null, cv);
		if (newId != -1) {
			saveLinkedData(obj);
		}

		return newId;
	}

	/**
	 * Add linked data into related tables that are linked to CalendarEvent
	 */
	public void saveLinkedData(CalendarEvent item) {
		// Each child collection is written only when it is non-null, so a null list leaves that
		// table untouched for this event.
		if (item.registers != null)
			item.registers.saveAll(database, item.id);

		if (item.persons != null)
			item.persons.saveAll(database, item.id);

		if (item.users != null)
			item.users.saveAll(database, item.id);

		if (item.slot != null) {
			// The slot is pointed at this event before it is saved.
			item.slot.eventId = item.id;
			item.slot.save(database);
		}
	}

	/**
	  * Binds insert parameters. The query must be created in the correct order.
	  */
	public void bindInsertArgs(SQLiteStatement sqLiteStatement, CalendarEvent obj) {
		// Indices follow the column list in insertEvent. Empty name and address strings are bound
		// as NULL, and both times are written with the seconds pattern.
		sqLiteStatement.bindLong(1, obj.type);
		if (TextUtil.isEmpty(obj.name))
			sqLiteStatement.bindNull(2);
		else
			sqLiteStatement.bindString(2, obj.name);
		sqLiteStatement.bindString(3, TextUtil.formatDate(obj.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
		sqLiteStatement.bindString(4, TextUtil.formatDate(obj.timeTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (TextUtil.isEmpty(obj.street))
			sqLiteStatement.bindNull(5);
		else
			sqLiteStatement.bindString(5, obj.street);
		if (TextUtil.isEmpty(obj.streetNumber))
			sqLiteStatement.bindNull(6);
		else
			sqLiteStatement.bindString(6, obj.streetNumber);
		if (TextUtil.isEmpty(obj.country))
			sqLiteStatement.bindNull(7);
		else
			sqLiteStatement.bindString(7, obj.country);
		if (TextUtil.isEmpty(obj.city))
			sqLiteStatement.bindNull(8);
		else
			sqLiteStatement.bindString(8, obj.city);
		if (TextUtil.isEmpty(obj.zip))
			sqLiteStatement.bindNull(9);
		else
			sqLiteStatement.bindString(9, obj.zip);
		if (TextUtil.isEmpty(obj.note))
			sqLiteStatement.bindNull(10);
		else
			sqLiteStatement.bindString(10, obj.note);
		sqLiteStatement.bindLong(11, obj.userId);
		sqLiteStatement.bindString(12, TextUtil.formatDate(obj.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime is always the current time.
		sqLiteStatement.bindString(13, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		sqLiteStatement.bindLong(14, obj.state);
		sqLiteStatement.bindLong(15, obj.stateUser);
		// serverTime must not be null, because bindString rejects null.
		sqLiteStatement.bindString(16, obj.serverTime);
		sqLiteStatement.bindLong(17, TextUtil.toDateKey(obj.date));
		sqLiteStatement.bindLong(18, TextUtil.toDateKey(obj.timeTo));
		// NameASCII is NULL here for an empty name, where toContentValues writes an empty string.
		if (TextUtil.isEmpty(obj.name))
			sqLiteStatement.bindNull(19);
		else
			sqLiteStatement.bindString(19, TextUtil.stripAccentsLower(obj.name));
		sqLiteStatement.bindLong(20, obj.addressId);
		sqLiteStatement.bindDouble(21, obj.latitude);
		sqLiteStatement.bindDouble(22, obj.longitude);
		
		// EventId comes last, matching the final column in the insert.
		sqLiteStatement.bindLong(23, obj.id);
	}

	/**
	  * Bind update query parameters. The query must be created in the correct order.
	  */
	public void bindUpdateArgs(SQLiteStatement sqLiteStatement, CalendarEvent obj) {
		// The order matches updateRow's SET list, with parameter 23 filling WHERE EventId. The
		// binding rules are the same as in bindInsertArgs.
		sqLiteStatement.bindLong(1, obj.type);
		if (TextUtil.isEmpty(obj.name))
			sqLiteStatement.bindNull(2);
		else
			sqLiteStatement.bindString(2, obj.name);
		sqLiteStatement.bindString(3, TextUtil.formatDate(obj.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
		sqLiteStatement.bindString(4, TextUtil.formatDate(obj.timeTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (TextUtil.isEmpty(obj.street))
			sqLiteStatement.bindNull(5);
		else
			sqLiteStatement.bindString(5, obj.street);
		if (TextUtil.isEmpty(obj.streetNumber))
			sqLiteStatement.bindNull(6);
		else
			sqLiteStatement.bindString(6, obj.streetNumber);
		if (TextUtil.isEmpty(obj.country))
			sqLiteStatement.bindNull(7);
		else
			sqLiteStatement.bindString(7, obj.country);
		if (TextUtil.isEmpty(obj.city))
			sqLiteStatement.bindNull(8);
		else
			sqLiteStatement.bindString(8, obj.city);
		if (TextUtil.isEmpty(obj.zip))
			sqLiteStatement.bindNull(9);
		else
			sqLiteStatement.bindString(9, obj.zip);
		if (TextUtil.isEmpty(obj.note))
			sqLiteStatement.bindNull(10);
		else
			sqLiteStatement.bindString(10, obj.note);
		sqLiteStatement.bindLong(11, obj.userId);
		sqLiteStatement.bindString(12, TextUtil.formatDate(obj.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		sqLiteStatement.bindString(13, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		sqLiteStatement.bindLong(14, obj.state);
		sqLiteStatement.bindLong(15, obj.stateUser);
		// As on insert, serverTime must not be null.
		sqLiteStatement.bindString(16, obj.serverTime);
		sqLiteStatement.bindLong(17, TextUtil.toDateKey(obj.date));
		sqLiteStatement.bindLong(18, TextUtil.toDateKey(obj.timeTo));
		if (TextUtil.isEmpty(obj.name))
			sqLiteStatement.bindNull(19);
		else
			sqLiteStatement.bindString(19, TextUtil.stripAccentsLower(obj.name));
		sqLiteStatement.bindLong(20, obj.addressId);
		sqLiteStatement.bindDouble(21, obj.latitude);
		sqLiteStatement.bindDouble(22, obj.longitude);
		
		sqLiteStatement.bindLong(23, obj.id);
	}
	
}
