/*
 * Stores and loads rows of the reg_PersonContactValue table as Payment2 records, mapping PersonId
 * to year, TypeId to month, ContactValueId to day, Note to method, RegTime to paidDate and
 * ServerTime to refundDate. Reads go from queryContactValues to queryContactValuesOrdered, which
 * joins the SELECT, the WHERE from buildWhere and an ORDER BY. fillList then turns each cursor row
 * into a record through fromCursor and finishes with afterQuery. Writes either build
 * ContentValues, as insertAndGetId does, or reuse the compiled statements kept in insertStatement
 * and updateStatement. Those statements stay open until the matching close method is called.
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
import sk.alsato.tanzanit.records.Fee;
import sk.alsato.tanzanit.records.Payment2;
import sk.alsato.tanzanit.records.PaymentList2;

public class ContactValueDao extends TableDao
{
	/**
	 * Collects one condition per set filter field and hands the list to the inherited
	 * buildWhere(filter, andW) to join. A null filter gives an empty string, so no WHERE is added.
	 * The person condition applies for any nonzero id, including negative ones, while kind and
	 * amount must be positive. Example: id 5, kind 2, amount 0 gives "a.PersonId = 5" and
	 * "a.TypeId = 2".
	 */
	public String buildWhere(Fee filter)
	{
		String where = "";
		if (filter != null)
		{
			ArrayList<String> andW = new ArrayList<>();
			if (filter.id != 0)
			{
				andW.add(String.format("a.PersonId = %d", filter.id));
			}
			if (filter.kind > 0)
			{
				andW.add(String.format("a.TypeId = %d", filter.kind));
			}
			if (filter.amount > 0)
			{
				andW.add(String.format("a.ContactValueId = %d", filter.amount));
			}

			where = buildWhere(filter, andW);
		}
		return where;
	}

	/**
	 * The person id is bound as a parameter rather than formatted into the SQL, and every row of
	 * that person is removed.
	 */
	public void deleteByPersonId(int personId)
	{
		this.database.execute(String.format("DELETE FROM %s WHERE PersonId = ?", this.tableName),
				new String[] {String.valueOf(personId)});
	}
	public PaymentList2 queryContactValues(Fee filter)
	{
		return queryContactValuesOrdered(filter, this.defaultOrder);
	}

	/**
	 * Example: a filter with only id 5 and order "a.TypeId" gives the joined customSelect, then "
	 * WHERE " with the built condition, then " ORDER BY a.TypeId". An empty order string is turned
	 * into null, so no ORDER BY is appended.
	 */
	public PaymentList2 queryContactValuesOrdered(Fee filter, String orderByColumn)
	{
		// The constructor sets customSelect, so the plain "SELECT a.* FROM table" form is used
		// only if customSelect has been cleared.
		String sql = !TextUtil.isEmpty(this.customSelect) ? this.customSelect : String.format("SELECT a.* FROM %s a", this.tableName);
		String where = buildWhere(filter);
		if (TextUtil.isEmpty(orderByColumn))
		{
			orderByColumn = null;
		}
		sql = String.format("%s%s%s", sql,
				(!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : ""),
				(!TextUtil.isEmpty(orderByColumn) ? String.format(" ORDER BY %s", orderByColumn) : ""));

		PaymentList2 result = new PaymentList2();
		fillList(result, sql);
		return result;
	}

	/**
	 * fromCursor returns null for rows that fail isValid, and those nulls are still added, so the
	 * list can hold null entries. The cursor is closed in finally, even if mapping throws, and
	 * afterQuery runs only after it is closed.
	 */
	public void fillList(PaymentList2 list, String sql)
	{
		Cursor cursor = rawQuery(sql);
		try
		{
			// The count check means an empty result skips the do-while loop entirely. Without it,
			// the loop would read a row that is not there.
			if ((cursor.getCount() > 0) && cursor.moveToFirst())
			{
				do
				{
					Payment2 item = fromCursor(cursor);
					list.add(item);
				}
				while (cursor.moveToNext());
			}
		}
		finally
		{
			cursor.close();
		}
		afterQuery(list);
	}

	// When rowCount is 1, attaches the linked contact value to every item
	public void afterQuery(PaymentList2 list)
	{
		if (rowCount == 1)
		{
			// Each item's day value, the ContactValueId column, is the key passed to findById.
			ContactValueDao2 contactValueDao = new ContactValueDao2();
			for (Payment2 item : list)
			{
				if (item != null)
				{
					item.invoice = contactValueDao.findById(item.day);
				}
			}
		}
	}

	/**
	 * SQLiteDatabase.insert returns -1 on failure, and that value is passed through after the
	 * cast. The linked record is saved only when the row itself was inserted.
	 */
	public int insertAndGetId(Payment2 item)
	{
		ContentValues cv = toContentValues(item, true);
		int rowId = (int) this.database.getDatabase().insert(this.tableName, null, cv);
		if (rowId != -1)
		{
			saveContactValue(item);
		}
		return rowId;
	}

	/**
	 * Compiles the INSERT on the first call and reuses it afterwards. clearBindings drops the
	 * previous item's values before the new ones are bound. Unlike insertAndGetId, this does not
	 * save the linked invoice. executeInsert returns the new row id, or -1 on failure.
	 */
	public long insertContactValue(Payment2 item)
	{
		if (this.insertStatement == null)
		{
			String sql = "INSERT INTO " + this.tableName +
					" (Note,RegTime,ModiTime,ServerTime,PersonId,TypeId,ContactValueId) VALUES (?,?,?,?,?,?,?)";
			this.insertStatement = database.getDatabase().compileStatement(sql);
		}
		this.insertStatement.clearBindings();
		bindInsert(this.insertStatement, item);
		return this.insertStatement.executeInsert();
	}
	/**
	 * Resetting the field to null makes the next insertContactValue compile a fresh statement.
	 */
	public void closeInsertStatement()
	{
		if (this.insertStatement != null)
		{
			this.insertStatement.close();
			this.insertStatement = null;
		}
	}
	/**
	 * The bind positions must match the column order in the INSERT text. An empty Note is stored
	 * as SQL NULL, and ModiTime is always the current time rather than a field of the item.
	 */
	public void bindInsert(SQLiteStatement stmt, Payment2 item)
	{
		//Note,RegTime,ModiTime,ServerTime,PersonId,TypeId,ContactValueId
		if (TextUtil.isEmpty(item.method))
		{
			stmt.bindNull(1);
	  }
    else
	  {
			stmt.bindString(1, item.method);
	  }
		stmt.bindString(2, TextUtil.formatDate(item.paidDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(4, TextUtil.formatDate(item.refundDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(5, item.year);
		stmt.bindLong(6, item.month);
		stmt.bindLong(7, item.day);
	}

	/**
	 * executeUpdateDelete returns the number of changed rows, so 0 means no row matched the
	 * PersonId, TypeId and ContactValueId key.
	 */
	public int updateContactValue(Payment2 item)
	{
		if (this.updateStatement == null)
		{
			String sql = "UPDATE " + this.tableName +
					" SET Note=?,RegTime=?,ModiTime=?,ServerTime=? WHERE PersonId=? AND TypeId=? AND ContactValueId=?";
			this.updateStatement = database.getDatabase().compileStatement(sql);
		}
		this.updateStatement.clearBindings();
		bindUpdate(this.updateStatement, item);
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
	/**
	 * This uses the same layout as bindInsert. It works for the UPDATE because its four SET
	 * columns come first, at positions 1 to 4, and the three key columns follow at positions 5 to
	 * 7.
	 */
	public void bindUpdate(SQLiteStatement stmt, Payment2 item)
	{
		//Note,RegTime,ModiTime,ServerTime,PersonId,TypeId,ContactValueId
		if (TextUtil.isEmpty(item.method))
		{
			stmt.bindNull(1);
	  }
    else
	  {
			stmt.bindString(1, item.method);
	  }
		stmt.bindString(2, TextUtil.formatDate(item.paidDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(4, TextUtil.formatDate(item.refundDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(5, item.year);
		stmt.bindLong(6, item.month);
		stmt.bindLong(7, item.day);
	}

	/**
	 * Passes a null database to setDatabase through the other constructor.
	 */
	public ContactValueDao()
	{
		this(null);
	}

	public ContactValueDao(TanzanitDatabase dbAccess)
	{
		super.setDatabase(dbAccess);
		this.tableName = "reg_PersonContactValue";
		// Because the join is inner, rows whose TypeId has no CodeId in cl_ContactValueType are
		// left out of every query that uses this select. The joined TypeName is what fromCursor
		// copies into reference.
		this.customSelect = String.format("SELECT a.*, cvt.Name as TypeName FROM %s a INNER JOIN cl_ContactValueType cvt ON cvt.CodeId = a.TypeId",
				"reg_PersonContactValue");
		this.defaultOrder = "a.TypeId";
	}

	/**
	 * Any column named in ignoredColumns is left out of the values. RegTime and ServerTime fall
	 * back to the current time when their dates are null, and ModiTime is always the current time.
	 * Unlike bindInsert, an empty Note is put as it is rather than turned into NULL.
	 */
	public ContentValues toContentValues(Payment2 item, boolean newItem)
	{
		ContentValues cv = new ContentValues();
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("Note"))
		{
			cv.put("Note", item.method);
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("RegTime"))
		{
			cv.put("RegTime", TextUtil.formatDate((item.paidDate != null ? item.paidDate : Calendar.getInstance().getTime()), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("ModiTime"))
		{
			cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("PersonId"))
		{
			cv.put("PersonId", item.year);
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("TypeId"))
		{
			cv.put("TypeId", item.month);
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("ContactValueId"))
		{
			cv.put("ContactValueId", item.day);
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("ServerTime"))
		{
			cv.put("ServerTime", TextUtil.formatDate((item.refundDate != null ? item.refundDate : Calendar.getInstance().getTime()), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		return cv;
	}

	/**
	 * getColumnIndex returns -1 for a column the query did not select, so, for example, TypeName
	 * stays unset without the join. ModiTime is read into dueDate, a field the write paths never
	 * store. The result is null when isValid rejects the filled record.
	 */
	public Payment2 fromCursor(Cursor cursor)
	{
		Payment2 item = new Payment2();

		int idx = cursor.getColumnIndex("Note");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.method = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex("RegTime");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.paidDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		idx = cursor.getColumnIndex("ModiTime");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.dueDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		idx = cursor.getColumnIndex("PersonId");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.year = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("TypeId");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.month = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("ContactValueId");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.day = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("TypeName");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.reference = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex("ServerTime");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.refundDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		return (item.isValid() ? item : null);
	}

	// Inserts the linked contact value, or updates it when it already exists and its state is 3
	public void saveContactValue(Payment2 item)
	{
		if (item.invoice != null)
		{
			// The same database serves the existence check and the write. An existing record whose
			// lineCount is anything other than 3 is left unchanged.
			ContactValueDao2 contactValueDao = new ContactValueDao2(this.database);
			boolean existsRec = contactValueDao.existsById(item.invoice.number);
			if (existsRec)
			{
				if (item.invoice.lineCount == 3)
				{
					item.invoice.update(this.database);
				}
			}
			else
			{
				item.invoice.insert(this.database);
			}
		}
	}
}
