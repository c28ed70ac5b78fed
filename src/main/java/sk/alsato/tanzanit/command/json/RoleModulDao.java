/*
 * Stores and loads role-to-module rows of usr_RoleModul, carried as Position objects, in the same
 * way RoleFuncDao handles role-function rows. It uses lazily compiled, reusable statements, stamps
 * ModiTime at bind time, and builds queries from customSelect, a Tariff filter and an order. After
 * rows are loaded, attachFuncs fills each module's route with its function rows when mode is 1, so
 * a caller must set mode before querying to get them.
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
import sk.alsato.tanzanit.model6.Position;
import sk.alsato.tanzanit.model6.PositionList;
import sk.alsato.tanzanit.model6.Tariff;

public class RoleModulDao extends TableDao
{
	/**
	 * Only the value 1 changes behaviour: it makes fillModulList load each module's functions.
	 */
	public int mode;

	public RoleModulDao()
	{
		this(null);
	}

	public RoleModulDao(TanzanitDatabase database)
	{
		super.setDatabase(database);
		tableName = "usr_RoleModul";
		// The INNER JOIN with cl_AppModul adds ModulName and leaves out rows whose ModulId has no
		// module entry.
		customSelect = String.format("SELECT a.*, cam.Name AS ModulName FROM %s a INNER JOIN cl_AppModul cam ON cam.CodeId = a.ModulId", tableName);
	}

	// In mode 1 each module gets the function rows of its role that belong to it
	public void attachFuncs(PositionList items)
	{
		if(mode == 1)
		{
			// One findFuncs query runs per module, so loading N modules costs N further queries.
			RoleFuncDao roleFuncDao = new RoleFuncDao();
			roleFuncDao.mode = 1;
			for (Position item : items)
			{
				Carrier crr = new Carrier();
				// The module id filters functions through caf.RefId and the role id through
				// a.RoleId. A warehouseId or productId of 0 or less adds no condition.
				crr.vehicleCount = item.warehouseId;
				crr.carrierId = item.productId;
				item.route = roleFuncDao.findFuncs(crr);
			}
		}
	}

	public long insertModul(Position item)
	{
		if(insertStatement == null)
		{
			// Compiled on first call and reused; bindings are cleared before each row is bound.
			String sql = "INSERT INTO " + tableName + " (ReadOnly,RegTime,ModiTime,ServerTime,RoleId,ModulId) VALUES (?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsertArgs(insertStatement, item);
		return insertStatement.executeInsert();
	}

	public void closeInsertStatement()
	{
		if(insertStatement != null)
		{
			insertStatement.close();
		}
	}

	public int updateModul(Position item)
	{
		if(updateStatement == null)
		{
			// The SET values come first and RoleId and ModulId come last, matching bind positions
			// 5 and 6 in bindUpdateArgs.
			String sql = "UPDATE " + tableName + " SET ReadOnly=?,RegTime=?,ModiTime=?,ServerTime=? WHERE RoleId=? and ModulId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdateArgs(updateStatement, item);
		// Returns the number of rows changed; 0 when no row has that RoleId and ModulId.
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement()
	{
		if(updateStatement != null)
		{
			updateStatement.close();
		}
	}

	public String buildWhereClause(Tariff filter)
	{
		// Only positive Tariff fields add a condition, and a null filter gives an empty result
		// with no WHERE. Example: rateCode 2 and baseRate 5 give "a.RoleId = 2" and "a.ModulId =
		// 5", while a zoneCount of 0 leaves ReadOnly unfiltered.
		String SQL_WHERE = "";
		if(filter != null)
		{
			ArrayList<String> conditions = new ArrayList<String>();

			if(filter.zoneCount > 0)
			{
				conditions.add(String.format("a.ReadOnly = %d", filter.zoneCount));
			}
			if(filter.rateCode > 0)
			{
				conditions.add(String.format("a.RoleId = %d", filter.rateCode));
			}
			if(filter.baseRate > 0)
			{
				conditions.add(String.format("a.ModulId = %d", filter.baseRate));
			}

			SQL_WHERE = buildWhere(filter, conditions);
		}
		return SQL_WHERE;
	}

	public void clearAll()
	{
		database.getDatabase().delete(tableName, null, null);
		clearSequence();
	}

	public PositionList findModuls(Tariff filter)
	{
		return queryModuls(filter, defaultOrder);
	}

	public PositionList queryModuls(Tariff filter, String orderBy)
	{
		String sql = (!TextUtil.isEmpty(customSelect)) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
		String filterWhere = buildWhereClause(filter);

		if(TextUtil.isEmpty(orderBy))
		{
			orderBy = null;
		}

		// WHERE and ORDER BY are appended only when their text is non-empty.
		sql = String.format("%s%s%s", sql, (!TextUtil.isEmpty(filterWhere)) ? String.format(" WHERE %s", filterWhere) : "", (!TextUtil.isEmpty(orderBy)) ? String.format(" ORDER BY %s", orderBy) : "");

		PositionList list = new PositionList();
		fillModulList(list, sql);
		return list;
	}

	public void fillModulList(PositionList list, String sql)
	{
		Cursor cursor = rawQuery(sql);
		try
		{
			// Rows that readModul rejects are skipped, and the finally block closes the cursor
			// even if reading throws.
			if(cursor.getCount() > 0 && cursor.moveToFirst())
			{
				do
				{
					Position item = readModul(cursor);
					if(item != null)
					{
						list.add(item);
					}
				}
				while (cursor.moveToNext());
			}
		} finally
		{
			cursor.close();
		}
		// Runs after the cursor is closed, so the per-module function queries do not hold it open;
		// it does nothing unless mode is 1.
		attachFuncs(list);
	}

	public void bindInsertArgs(SQLiteStatement st, Position item)
	{
		st.bindLong(1, item.quantity);
		st.bindString(2, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime is the current device time, so each write restamps it. RegTime and ServerTime
		// come from the item and use the pattern yyyy-MM-dd'T'HH:mm:ss.
		Date modiTime = Calendar.getInstance().getTime();
		st.bindString(3, TextUtil.formatDate(modiTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		st.bindString(4, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// RoleId is taken from productId and ModulId from warehouseId; attachFuncs uses the same
		// mapping when it filters functions.
		st.bindLong(5, item.productId);
		st.bindLong(6, item.warehouseId);
	}

	public void bindUpdateArgs(SQLiteStatement st, Position item)
	{
		st.bindLong(1, item.quantity);
		st.bindString(2, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		Date modiTime = Calendar.getInstance().getTime();
		st.bindString(3, TextUtil.formatDate(modiTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		st.bindString(4, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		st.bindLong(5, item.productId);
		st.bindLong(6, item.warehouseId);
	}

	public Position readModul(Cursor cursor)
	{
		Position res = new Position();
		// A missing column or SQL NULL leaves the Position field at its default, and rows that
		// fail isValid return null.
		int cindex = cursor.getColumnIndex("ReadOnly");
		if(cindex > -1 && !cursor.isNull(cindex))
		{
			res.quantity = cursor.getInt(cindex);
		}
		cindex = cursor.getColumnIndex("RegTime");
		if(cindex > -1 && !cursor.isNull(cindex))
		{
			res.startDate = TextUtil.parseDate(cursor.getString(cindex), "yyyy-MM-dd'T'HH:mm:ss");
		}
		cindex = cursor.getColumnIndex("ModiTime");
		if(cindex > -1 && !cursor.isNull(cindex))
		{
			// read but not stored
			TextUtil.parseDate(cursor.getString(cindex), "yyyy-MM-dd'T'HH:mm:ss");
		}
		cindex = cursor.getColumnIndex("ServerTime");
		if(cindex > -1 && !cursor.isNull(cindex))
		{
			res.endDate = TextUtil.parseDate(cursor.getString(cindex), "yyyy-MM-dd'T'HH:mm:ss");
		}
		cindex = cursor.getColumnIndex("RoleId");
		if(cindex > -1 && !cursor.isNull(cindex))
		{
			res.productId = cursor.getInt(cindex);
		}
		cindex = cursor.getColumnIndex("ModulId");
		if(cindex > -1 && !cursor.isNull(cindex))
		{
			res.warehouseId = cursor.getInt(cindex);
		}
		cindex = cursor.getColumnIndex("ModulName");
		if(cindex > -1 && !cursor.isNull(cindex))
		{
			cursor.getString(cindex);
		}

		if(res.isValid())
			return res;
		return null;
	}
}
