/*
 * Writes reg_Stock rows from Contract records through two compiled statements that are created on
 * first use and then reused. Binding maps count to RegisterId, title to Name, startDate to
 * RegTime, endDate to ServerTime, the lowercased accent-stripped title to NameASCII and kind to
 * StockId, and ModiTime is always the current time. The close methods release the compiled
 * statements.
 */
package sk.alsato.tanzanit.dao2;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Contract;

public class StockDao extends TableDao
{
	public StockDao()
	{
		this(null);
	}

	public StockDao(TanzanitDatabase dbAccess)
	{
		super.setDatabase(dbAccess);
		this.tableName = "reg_Stock";
		this.defaultOrder = "a.Name";
	}

	/**
	 * The INSERT is compiled once and cached in insertStatement. clearBindings removes the
	 * previous values before rebinding. Returns the new row id, or -1 on failure.
	 */
	public long insertStock(Contract stock)
	{
		if (this.insertStatement == null)
		{
			String sql = "INSERT INTO " + this.tableName +
					" (RegisterId,Name,RegTime,ModiTime,ServerTime,NameASCII,StockId) VALUES (?,?,?,?,?,?,?)";
			this.insertStatement = database.getDatabase().compileStatement(sql);
		}
		this.insertStatement.clearBindings();
		bindInsert(this.insertStatement, stock);
		return this.insertStatement.executeInsert();
	}
	public void closeInsertStatement()
	{
		if (this.insertStatement != null)
		{
			this.insertStatement.close();
		}
	}
	/**
	 * An empty title stores NULL in both Name and NameASCII. Otherwise NameASCII uses
	 * stripAccentsLower, so it is lowercased as well as accent-stripped. The bind positions follow
	 * the column list of the INSERT.
	 */
	public void bindInsert(SQLiteStatement stmt, Contract stock)
	{
		//RegisterId,Name,RegTime,ModiTime,ServerTime,NameASCII,StockId
		stmt.bindLong(1, stock.count);
		if (TextUtil.isEmpty(stock.title))
		{
			stmt.bindNull(2);
	  }
    else
	  {
			stmt.bindString(2, stock.title);
	  }
		stmt.bindString(3, TextUtil.formatDate(stock.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(5, TextUtil.formatDate(stock.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (TextUtil.isEmpty(stock.title))
		{
			stmt.bindNull(6);
	  }
    else
	  {
			stmt.bindString(6, TextUtil.stripAccentsLower(stock.title));
	  }
		stmt.bindLong(7, stock.kind);
	}

	/**
	 * StockId, bound at position 7, is the only key. Because bindUpdate has the same layout as the
	 * INSERT, positions 1 to 6 fill the SET list. The result is the number of rows changed, and 0
	 * means no stock with that id.
	 */
	public int updateStock(Contract stock)
	{
		if (this.updateStatement == null)
		{
			String sql = "UPDATE " + this.tableName +
					" SET RegisterId=?,Name=?,RegTime=?,ModiTime=?,ServerTime=?,NameASCII=? WHERE StockId=?";
			this.updateStatement = database.getDatabase().compileStatement(sql);
		}
		this.updateStatement.clearBindings();
		bindUpdate(this.updateStatement, stock);
		return this.updateStatement.executeUpdateDelete();
	}
	public void closeUpdateStatement()
	{
		if (this.updateStatement != null)
		{
			this.updateStatement.close();
		}
	}
	/**
	 * Positions 1 to 6 fill the SET columns in the same order as the INSERT, and position 7 is the
	 * StockId in the WHERE.
	 */
	public void bindUpdate(SQLiteStatement stmt, Contract stock)
	{
		//RegisterId,Name,RegTime,ModiTime,ServerTime,NameASCII,StockId
		stmt.bindLong(1, stock.count);
		if (TextUtil.isEmpty(stock.title))
		{
			stmt.bindNull(2);
	  }
    else
	  {
			stmt.bindString(2, stock.title);
	  }
		stmt.bindString(3, TextUtil.formatDate(stock.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(5, TextUtil.formatDate(stock.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (TextUtil.isEmpty(stock.title))
		{
			stmt.bindNull(6);
	  }
    else
	  {
			stmt.bindString(6, TextUtil.stripAccentsLower(stock.title));
	  }
		stmt.bindLong(7, stock.kind);
	}
}
