/*
 * Persists Visit objects as rows of smp_BatchStock through lazily compiled SQLite statements held
 * in fields inherited from TableDao. Each insert or update clears the old bindings, binds the
 * visit and runs the statement, which stays compiled for reuse until the matching close method is
 * called. The priority field fills BatchId, startDate fills RegTime and endDate fills ServerTime,
 * while ModiTime gets the current time.
 */
package sk.alsato.tanzanit.batch;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.visit.Visit;

public class BatchStockDao extends TableDao {
	
	public BatchStockDao() {
		this(null);
	}
	
	public BatchStockDao(TanzanitDatabase database) {
		super();
		setDatabase(database);
		tableName = "smp_BatchStock";
		defaultOrder = "a.rowId";
	}

	/**
	 * The statement is compiled on first use, so the database must already be set; the no-argument
	 * constructor passes null. Returns the row id from executeInsert.
	 */
	public long insert(Visit bs) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime," +
					"BatchId) VALUES (?,?,?,?)"; 
			insertStatement = database.getDatabase()
				    .compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsert(insertStatement, bs);
		return insertStatement.executeInsert();
	}
	
	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
			insertStatement = null;
		}
	}

	/**
	 * Rows are matched by BatchId, which bindUpdate fills as the fourth parameter from priority;
	 * returns the number of rows changed.
	 */
	public int update(Visit bs) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName + " SET " +
					"RegTime=?,ModiTime=?,ServerTime=?" +
					" WHERE BatchId=?"; 
			updateStatement = database.getDatabase()
				    .compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, bs);
		return updateStatement.executeUpdateDelete();
	}
	
	public void closeUpdateStatement() {
		if (updateStatement != null)
			updateStatement.close();
	}

	/**
	 * Parameter order must follow the column list in insert: RegTime, ModiTime, ServerTime,
	 * BatchId.
	 */
	public void bindInsert(SQLiteStatement statement, Visit bs) {
		statement.bindString(1, TextUtil.formatDate(bs.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(2, TextUtil.formatDate(
				Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(3, TextUtil.formatDate(bs.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(4, bs.priority);
	}

	public void bindUpdate(SQLiteStatement statement, Visit bs) {
		statement.bindString(1, TextUtil.formatDate(bs.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(2, TextUtil.formatDate(
				Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(3, TextUtil.formatDate(bs.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(4, bs.priority);
	}

	
}
