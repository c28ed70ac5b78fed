/*
 * Stores rides in the ord_Ride table and reads them back as Ride objects, together with their
 * product slots. Writes take one of two routes: compiled statements that are reused between calls
 * (insertRide and updateRide, filled by bindInsert and bindUpdate), or SQLiteDatabase.insert with
 * ContentValues followed by saving the ride's slots. Reads build a SELECT from a Ticket or Booking
 * filter and pass it to fillRides. fillRides maps each cursor row through readRide, skips invalid
 * rows, and then hands the list to attachProducts. The compiled statements stay cached in
 * inherited fields until closeInsertStatement or closeUpdateStatement is called.
 */
package sk.alsato.tanzanit.campaign2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.order.Booking;
import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.f.order.RideList;
import sk.alsato.tanzanit.f.order.Threshold;
import sk.alsato.tanzanit.f.order.Ticket;

public class RideDao extends TableDao
{

	/**
	 * Delegates with a null database so that the table name, default order and page size are set
	 * the same way as in the other constructor.
	 */
	public RideDao()
	{
		this(null);
	}

	public RideDao(TanzanitDatabase db)
	{
		super.setDatabase(db);

		tableName = "ord_Ride";

		// The "a." prefix relies on the alias a that findRidesOrdered gives the table.
		defaultOrder = "a.rowId";
		// findReport uses this as its LIMIT; a value of 0 or less drops the LIMIT clause.
		pageSize = 500;
	}

	public void attachProducts(RideList rides)
	{
		// Slots are loaded only when the inherited rowCount equals 1; in every other case the
		// rides keep no slots, because readRide never sets them.
		if (rowCount != 1) return;

		RideProductDao dao = new RideProductDao();
		for (Ride ride : rides)
		{
			// The threshold's low bound carries the ride id, so the product query is made for one
			// ride at a time and replaces that ride's slots.
			Threshold threshold = new Threshold();
			threshold.low = ride.rideId;

			ride.slots = dao.selectByFilter(threshold);
		}
	}

	// insert /////////////////////////////////////////////////////////////////////////////////////

	public long insertRide(Ride item)
	{
		// The statement is compiled on first use and reused afterwards; its column order must
		// match bind indexes 1 to 15 in bindInsert, with RideId last.
		if (this.insertStatement == null)
		{
			String command = "INSERT INTO " + this.tableName + " (OrderId,Date,Value,FeedbackNote,RegTime,ModiTime,"
					+ "State,NumberRide,ServerTime,Quantity,Feedback,Distribution,DateNUM,DistributorOrder,RideId) "
					+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			this.insertStatement = database.getDatabase().compileStatement(command);
		}

		// Resets every parameter before the next ride is bound, so no value carries over from the
		// previous call.
		this.insertStatement.clearBindings();
		this.bindInsert(this.insertStatement, item);

		// Returns the new row id, or -1 if the insert fails.
		return this.insertStatement.executeInsert();
	}

	public void closeInsertStatement()
	{
		if (this.insertStatement != null)
		{
			this.insertStatement.close();
			this.insertStatement = null;
		}
	}

	// update /////////////////////////////////////////////////////////////////////////////////////

	public int updateRide(Ride item)
	{
		// RideId is the 15th parameter, in the WHERE clause, so bindUpdate can bind the same index
		// order that bindInsert uses.
		if (this.updateStatement == null)
		{
			String command = "UPDATE " + this.tableName + " SET "
					+ "OrderId=?,Date=?,Value=?,FeedbackNote=?,RegTime=?,ModiTime=?,"
					+ "State=?,NumberRide=?,ServerTime=?,Quantity=?,Feedback=?,"
					+ "Distribution=?,DateNUM=?,DistributorOrder=? WHERE RideId=?";

			this.updateStatement = database.getDatabase().compileStatement(command);
		}

		this.updateStatement.clearBindings();
		this.bindUpdate(this.updateStatement, item);

		// Returns the number of rows changed, which is 0 when no row has this RideId.
		return this.updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement()
	{
		if (this.updateStatement != null)
		{
			this.updateStatement.close();
			this.updateStatement = null;
		}
	}

	// where //////////////////////////////////////////////////////////////////////////////////////

	public String buildWhere(Ticket filter)
	{
		// A null filter yields an empty string, which callers treat as "no WHERE clause".
		String where = "";

		if (filter != null)
		{
			ArrayList<String> options = new ArrayList<>();
			if (filter.pool != 0)
			{
				options.add(String.format("a.OrderId = %d", filter.pool));
			}
			// A mode of 0 still adds a filter on State = 0; only a negative mode turns this filter
			// off.
			if (filter.mode >= 0)
			{
				options.add(String.format("a.State = %d", filter.mode));
			}
			if (filter.ticket > 0)
			{
				options.add(String.format("a.Distribution = %d", filter.ticket));
			}
			if (filter.slot != 0)
			{
				options.add(String.format("a.RideId = %d", filter.slot));
			}

			where = buildWhere(filter, options);
		}

		return where;
	}

	public void deleteByOrderId(int orderId)
	{
		// The ride's products are deleted before the ride rows themselves, using the same
		// database; the order id is bound as a string parameter.
		RideProductDao productDao = new RideProductDao(database);
		productDao.deleteByOrderId(orderId);

		String sql = String.format("DELETE FROM %s WHERE OrderId = ?", tableName);
		database.execute(sql, new String[] { String.valueOf(orderId) });
	}

	// paging /////////////////////////////////////////////////////////////////////////////////////

	public RideList findRides(Ticket filter)
	{
		return findRidesOrdered(filter, defaultOrder);
	}

	public RideList findRidesOrdered(Ticket filter, String order)
	{
		String select = String.format("SELECT a.* FROM %s a", this.tableName);
		// A customSelect replaces the whole SELECT clause. It still needs to expose the alias a,
		// because the WHERE and the default order refer to a-prefixed columns.
		if (!TextUtil.isEmpty(customSelect)) select = customSelect;

		String where = buildWhere(filter);

		// An empty order becomes null, so it adds no ORDER BY; with both a blank where and a blank
		// order, the query is just the select.
		if (TextUtil.isEmpty(order)) order = null;

		String sql = String.format("%s%s%s",
				select,
				(!TextUtil.isEmpty(where)) ? String.format(" WHERE %s", where) : "",
				(!TextUtil.isEmpty(order)) ? String.format(" ORDER BY %s", order) : "");

		RideList result = new RideList();
		fillRides(result, sql);

		return result;
	}

	public void fillRides(RideList result, String sql)
	{
		Cursor cursor = rawQuery(sql);
		try
		{
			// An empty result skips the loop entirely, and the list passed in stays unchanged.
			if (cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						Ride item = readRide(cursor);

						// readRide returns null for rows that fail isValid, and those rows are
						// left out of the result.
						if (item != null) result.add(item);
					}
					while (cursor.moveToNext());
				}
			}
		}
		finally
		{
			// The cursor is closed in finally, so it is released even if readRide throws; slots
			// are attached only after it is closed.
			cursor.close();
		}

		attachProducts(result);
	}

	// data helpers ///////////////////////////////////////////////////////////////////////////////

	public int insertAndSaveProducts(Ride item)
	{
		ContentValues values = toContentValues(item, true);
		// The row id from SQLiteDatabase.insert is cast to int, and products are saved only when
		// the result is not -1.
		int rid = (int) database.getDatabase().insert(tableName, null, values);
		if (rid != -1)
		{
			// Slots are saved using the item's own order and rideId fields, not the returned row
			// id.
			saveProducts(item);
		}

		return rid;
	}

	public void saveProducts(Ride item)
	{
		// With null slots nothing is written; otherwise assignAll receives the database, the order
		// id and the ride id.
		if (item.slots != null)
		{
			item.slots.assignAll(database, item.order, item.rideId);
		}
	}

	/**
	 * Parameter order matches the INSERT column list. Date and DateNUM both come from startTime,
	 * so they describe the same day. ModiTime is always the current time, and an empty note, label
	 * or title is bound as SQL NULL.
	 */
	public void bindInsert(SQLiteStatement statement, Ride item)
	{
		statement.bindLong(1, item.order);
		statement.bindString(2, TextUtil.formatDate(item.startTime, "yyyy-MM-dd", ""));
		statement.bindDouble(3, item.percent);
		if (TextUtil.isEmpty(item.note))
		{
			statement.bindNull(4);
		}
		else
		{
			statement.bindString(4, item.note);
		}
		statement.bindString(5, TextUtil.formatDate(item.endTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(7, item.status);
		if (TextUtil.isEmpty(item.label))
		{
			statement.bindNull(8);
		}
		else
		{
			statement.bindString(8, item.label);
		}
		statement.bindString(9, TextUtil.formatDate(item.modifiedTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindDouble(10, item.weight);
		statement.bindDouble(11, item.amount);
		statement.bindLong(12, item.category);
		statement.bindLong(13, TextUtil.toDateKey(item.startTime));
		if (TextUtil.isEmpty(item.title))
		{
			statement.bindNull(14);
		}
		else
		{
			statement.bindString(14, item.title);
		}
		statement.bindLong(15, item.rideId);
	}

	/**
	 * Binds exactly the same values as bindInsert, index for index; index 15 (RideId) fills the
	 * WHERE clause of the UPDATE statement.
	 */
	public void bindUpdate(SQLiteStatement statement, Ride item)
	{
		statement.bindLong(1, item.order);
		statement.bindString(2, TextUtil.formatDate(item.startTime, "yyyy-MM-dd", ""));
		statement.bindDouble(3, item.percent);
		if (TextUtil.isEmpty(item.note))
		{
			statement.bindNull(4);
		}
		else
		{
			statement.bindString(4, item.note);
		}
		statement.bindString(5, TextUtil.formatDate(item.endTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(7, item.status);
		if (TextUtil.isEmpty(item.label))
		{
			statement.bindNull(8);
		}
		else
		{
			statement.bindString(8, item.label);
		}
		statement.bindString(9, TextUtil.formatDate(item.modifiedTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindDouble(10, item.weight);
		statement.bindDouble(11, item.amount);
		statement.bindLong(12, item.category);
		statement.bindLong(13, TextUtil.toDateKey(item.startTime));
		if (TextUtil.isEmpty(item.title))
		{
			statement.bindNull(14);
		}
		else
		{
			statement.bindString(14, item.title);
		}
		statement.bindLong(15, item.rideId);
	}

	/**
	 * Columns named in the inherited ignoredColumns are left out. Ignoring "Date" also drops
	 * DateNUM. Unlike the bind methods, a null endTime or modifiedTime falls back to the current
	 * time, and empty strings are stored as they are rather than as NULL.
	 */
	public ContentValues toContentValues(Ride item, boolean forInsert)
	{
		ContentValues values = new ContentValues();

		if ((ignoredColumns == null) || !ignoredColumns.contains("OrderId")) values.put("OrderId", item.order);
		if ((ignoredColumns == null) || !ignoredColumns.contains("Date"))
		{
			values.put("Date", TextUtil.formatDate(item.startTime, "yyyy-MM-dd", ""));
			values.put("DateNUM", TextUtil.toDateKey(item.startTime));
		}
		if ((ignoredColumns == null) || !ignoredColumns.contains("Value")) values.put("Value", item.percent);
		if ((ignoredColumns == null) || !ignoredColumns.contains("FeedbackNote")) values.put("FeedbackNote", item.note);
		if ((ignoredColumns == null) || !ignoredColumns.contains("RegTime")) values.put("RegTime", TextUtil.formatDate(((item.endTime == null) ? Calendar.getInstance().getTime() : item.endTime), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if ((ignoredColumns == null) || !ignoredColumns.contains("ModiTime")) values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if ((ignoredColumns == null) || !ignoredColumns.contains("State")) values.put("State", item.status);
		if ((ignoredColumns == null) || !ignoredColumns.contains("NumberRide")) values.put("NumberRide", item.label);
		if ((ignoredColumns == null) || !ignoredColumns.contains("ServerTime")) values.put("ServerTime", TextUtil.formatDate(((item.modifiedTime == null) ? Calendar.getInstance().getTime() : item.modifiedTime), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if ((ignoredColumns == null) || !ignoredColumns.contains("Quantity")) values.put("Quantity", item.weight);
		if ((ignoredColumns == null) || !ignoredColumns.contains("Feedback")) values.put("Feedback", item.amount);
		if ((ignoredColumns == null) || !ignoredColumns.contains("Distribution")) values.put("Distribution", item.category);
		if ((ignoredColumns == null) || !ignoredColumns.contains("DistributorOrder")) values.put("DistributorOrder", item.title);
		if ((ignoredColumns == null) || !ignoredColumns.contains("RideId")) values.put("RideId", item.rideId);

		return values;
	}

	/**
	 * Each column is looked up by name, so the method works with both the plain SELECT a.* and the
	 * joined report query. A missing column (index -1) or a NULL value leaves the Ride field at
	 * its default.
	 */
	public Ride readRide(Cursor cursor)
	{
		Ride item = new Ride();

		int pos;

		pos = cursor.getColumnIndex("OrderId");
		if ((pos > -1) && !cursor.isNull(pos)) item.order = cursor.getInt(pos);
		pos = cursor.getColumnIndex("Date");
		if ((pos > -1) && !cursor.isNull(pos)) item.startTime = TextUtil.parseDate(cursor.getString(pos), "yyyy-MM-dd");
		pos = cursor.getColumnIndex("Value");
		if ((pos > -1) && !cursor.isNull(pos)) item.percent = cursor.getDouble(pos);
		pos = cursor.getColumnIndex("FeedbackNote");
		if ((pos > -1) && !cursor.isNull(pos)) item.note = cursor.getString(pos);
		pos = cursor.getColumnIndex("RegTime");
		if ((pos > -1) && !cursor.isNull(pos)) item.endTime = TextUtil.parseDate(cursor.getString(pos), "yyyy-MM-dd'T'HH:mm:ss");
		pos = cursor.getColumnIndex("ModiTime");
		// ModiTime is read into dueTime, while ServerTime fills modifiedTime.
		if ((pos > -1) && !cursor.isNull(pos)) item.dueTime = TextUtil.parseDate(cursor.getString(pos), "yyyy-MM-dd'T'HH:mm:ss");
		pos = cursor.getColumnIndex("State");
		if ((pos > -1) && !cursor.isNull(pos)) item.status = cursor.getInt(pos);
		pos = cursor.getColumnIndex("NumberRide");
		if ((pos > -1) && !cursor.isNull(pos)) item.label = cursor.getString(pos);
		pos = cursor.getColumnIndex("ServerTime");
		if ((pos > -1) && !cursor.isNull(pos)) item.modifiedTime = TextUtil.parseDate(cursor.getString(pos), "yyyy-MM-dd'T'HH:mm:ss");
		pos = cursor.getColumnIndex("Quantity");
		if ((pos > -1) && !cursor.isNull(pos)) item.weight = cursor.getDouble(pos);
		pos = cursor.getColumnIndex("Feedback");
		if ((pos > -1) && !cursor.isNull(pos)) item.amount = cursor.getDouble(pos);
		pos = cursor.getColumnIndex("Distribution");
		if ((pos > -1) && !cursor.isNull(pos)) item.category = cursor.getInt(pos);
		pos = cursor.getColumnIndex("RideId");
		if ((pos > -1) && !cursor.isNull(pos)) item.rideId = cursor.getInt(pos);

		// These columns are produced by the aliases in findReport's query; any column missing from
		// the cursor gets the given default.
		item.count = CursorUtil.getIntOrDefault(cursor, "OrderTypeId", 0);
		item.phase = CursorUtil.getIntOrDefault(cursor, "OrderState", 0);
		item.tag = CursorUtil.getStringOrDefault(cursor, "RegisterName", "");
		item.reference = CursorUtil.getStringOrDefault(cursor, "DistributorName", "");
		item.title = CursorUtil.getStringOrDefault(cursor, "DistributorOrder", "");
		item.region = CursorUtil.getStringOrDefault(cursor, "CampaignName", "");
		item.source = CursorUtil.getStringOrDefault(cursor, "CampaignMasterName", "");
		item.rate = CursorUtil.getDoubleOrDefault(cursor, "RideAmount", 0.0);
		item.owner = CursorUtil.getStringOrDefault(cursor, "Currency", "");
		item.destination = CursorUtil.getStringOrDefault(cursor, "UserFirstName", "");
		item.vehicle = CursorUtil.getStringOrDefault(cursor, "UserLastName", "");
		item.priority = CursorUtil.getIntOrDefault(cursor, "OrderMasterId", 0);
		// The result is street, number and city joined by single spaces; for example, "S", "7" and
		// "C" give "S 7 C", and all three missing give two spaces.
		item.comment = String.format("%s %s",
				String.format("%s %s",
						CursorUtil.getStringOrDefault(cursor, "Street", ""),
						CursorUtil.getStringOrDefault(cursor, "StreetNumber", "")
				),
				CursorUtil.getStringOrDefault(cursor, "CityName", ""));

		// Invalid rows are returned as null so that fillRides can skip them.
		if (item.isValid())
		{
			return item;
		}

		return null;
	}

	public RideList findReport(Booking filter)
	{
		// The filter must not be null, because its fields are read straight away.
		ArrayList<String> options = new ArrayList<>();
		if (!TextUtil.isEmpty(filter.title4))
		{
			// quotes are doubled so the value stays inside the SQL literal
			options.add(String.format("a.NumberRide = '%s'", filter.title4.replace("'", "''")));
		}
		if (filter.rank != 0)
		{
			options.add(String.format("ordr.RegisterId = %s", filter.rank));
		}
		if (filter.grade != 0)
		{
			options.add(String.format("o.DistributorId = %s", filter.grade));
		}
		if (filter.limit != 0)
		{
			options.add(String.format("o.DistributorCodeId = %s", filter.limit));
		}
		// Both date bounds are inclusive and are compared on the numeric DateNUM key produced by
		// toDateKey.
		if (filter.validFrom != null)
		{
			options.add(String.format("a.DateNUM >= %d", TextUtil.toDateKey(filter.validFrom)));
		}
		if (filter.validTo != null)
		{
			options.add(String.format("a.DateNUM <= %d", TextUtil.toDateKey(filter.validTo)));
		}
		if (filter.version > 0)
		{
			options.add(String.format("o.UserId = %d", filter.version));
		}

		// When both user ids (weights) and position ids (shares) are given, they are ORed
		// together; for example, weights [3,5] with no shares give "o.UserId IN (3,5)", and with
		// shares [9] they give "(o.UserId IN (3,5) OR o.PositionId IN (9))".
		if ((filter.weights != null) && (filter.weights.size() > 0))
		{
			if ((filter.shares == null) || (filter.shares.size() == 0))
			{
				options.add(String.format("o.UserId IN (%s)", TextUtils.join(",", filter.weights)));
			}
			else
			{
				options.add(
						String.format("(o.UserId IN (%s) OR o.PositionId IN (%s))",
								TextUtils.join(",", filter.weights),
								TextUtils.join(",", filter.shares)));
			}
		}
		else
		{
			if ((filter.shares != null) && (filter.shares.size() > 0))
			{
				options.add(String.format("o.PositionId IN (%s)", TextUtils.join(",", filter.shares)));
			}
		}

		// Orders whose State is 1 are always excluded, and unless active is set, only orders with
		// MasterId 0 are kept.
		options.add(String.format("o.State != %d", 1));
		if (!filter.active)
		{
			options.add("o.MasterId = 0");
		}

		String where = buildWhere(filter, options);

		// The inner joins drop any ride whose order, register, type, distributor, currency or user
		// row is missing. RideAmount sums Price times (QuantityUnit + QuantityBonus) over product
		// lines with a positive quantity. The campaign is taken as the lowest CampaignId per
		// order. Addresses are joined only for TypeId 1 with a state other than 1 or 4. Results
		// are ordered newest DateNUM first.
		String sql = String.format(
				"    SELECT a.*," +
						"     r.Name AS RegisterName," +
						"     ad2.Street, ad2.StreetNumber, clCi2.Name as CityName," +
						"    cot.Name AS TypeName," +
						"     d.Name AS DistributorName," +
						"     u.FirstName AS UserFirstName, u.LastName AS UserLastName," +
						"    o.MasterId AS OrderMasterId, o.State AS OrderState," +
						"     rp.RideAmount As RideAmount," +
						"     c.Name AS CampaignName, ccg.Name AS CampaignMasterName," +
						"     cc.Code AS Currency" +
						"     FROM %s a" +
						"     INNER JOIN ord_Order o ON o.OrderId = a.OrderId" +
						"     INNER JOIN ord_Register ordr ON ordr.OrderId = a.OrderId" +
						"     INNER JOIN reg_Register r ON r.RegisterId = ordr.RegisterId" +
						"     INNER JOIN cl_OrderType cot ON cot.CodeId = o.TypeId" +
						"     INNER JOIN reg_Register d ON d.RegisterId = o.DistributorId" +
						"     LEFT OUTER JOIN (" +
						"                      SELECT rp.RideId, SUM(rp.Price * rp.Quantity) AS RideAmount" +
						"                        FROM (" +
						"                              SELECT rp.RideId, op.Price, (rp.QuantityUnit + rp.QuantityBonus) AS Quantity" +
						"                                FROM ord_RideProduct rp" +
						"                                INNER JOIN ord_Product op ON op.OrderId = rp.OrderId AND op.ProductId = rp.ProductId" +
						"                                WHERE Quantity > 0" +
						"                             ) rp" +
						"                        GROUP BY rp.RideId" +
						"                     ) rp ON rp.RideId = a.RideId" +
						"     LEFT OUTER JOIN (" +
						"                      SELECT c.OrderId, MIN(c.CampaignId) AS CampaignId" +
						"                        FROM ord_Campaign c" +
						"                        GROUP BY c.OrderId" +
						"                     ) oc ON oc.OrderId = a.OrderId" +
						"     LEFT OUTER JOIN camp_Campaign c ON c.CampaignId = oc.CampaignId" +
						"     LEFT OUTER JOIN camp_Group cg ON cg.CampaignId = oc.CampaignId" +
						"     LEFT OUTER JOIN camp_Campaign ccg ON ccg.CampaignId = cg.MasterId" +
						"     INNER JOIN cl_Currency cc ON cc.CodeId = o.CurrencyId" +
						"     INNER JOIN usr_User u ON u.UserId = o.UserId" +
						"     LEFT OUTER JOIN (" +
						"                      select ra.RegisterId, ad.AddressId " +
						"                       from reg_RegisterAddress ra " +
						"                       inner join reg_Address ad on ad.AddressId = ra.AddressId " +
						"                       where ra.TypeId = 1 and ad.State not in (%s, %s)" +
						"                    ) ra ON ra.RegisterId = r.RegisterId" +
						"     LEFT OUTER JOIN reg_Address ad2 ON ad2.AddressId = ra.AddressId" +
						"     LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = ad2.CityId" +
						"     %s" +
						"     ORDER BY a.DateNUM DESC" +
						"     %s",
				tableName,
				1, 4,
				(!TextUtil.isEmpty(where)) ? String.format(" WHERE %s", where) : "",
				(pageSize > 0) ? String.format(" LIMIT %s", pageSize) : "");

		// The report rows pass through fillRides, so invalid rows are dropped and slots follow the
		// same rowCount rule as every other read.
		RideList result = new RideList();
		fillRides(result, sql);

		return result;
	}
}
