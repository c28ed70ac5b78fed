/*
 * Writes ActivityVisit records into the camp_Product table through an INSERT and an UPDATE
 * statement, each compiled once on first use and reused until its close method runs. Both
 * statements list TypeId, RegTime, ModiTime and ServerTime first and CampaignId and ProductId
 * last, so bindInsert and bindUpdate fill positions the same way.
 */
package sk.alsato.tanzanit.campaign;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.activity.ActivityVisit;
import sk.alsato.tanzanit.base.TableDao;
import d.a.a.util.TextUtil;

public class ProductStore extends TableDao {

	public ProductStore() {
		this(null);
	}

	public ProductStore(TanzanitDatabase value) {
		super.setDatabase(value);
		tableName = "camp_Product";
		defaultOrder = "a.rowId";
	}
	
	/**
	 * Needs a database, because the no-argument constructor passes null to setDatabase. Returns
	 * the row id from executeInsert.
	 */
	public long insert(ActivityVisit entry) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName + " (TypeId,RegTime,ModiTime,ServerTime,CampaignId,ProductId) " + "VALUES (?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsert(insertStatement, entry);
		return insertStatement.executeInsert();
	}

	public void closeInsertStatement() {
		if (insertStatement != null)
			insertStatement.close();
	}

	/**
	 * Updates the row whose CampaignId and ProductId equal the entry's id and kind, and returns
	 * how many rows changed.
	 */
	public int update(ActivityVisit entry) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName + " SET TypeId=?,RegTime=?,ModiTime=?,ServerTime=? WHERE CampaignId=? AND ProductId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, entry);
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement() {
		if (updateStatement != null)
			updateStatement.close();
	}
	
	public void bindInsert(SQLiteStatement stmt, ActivityVisit entry) {
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		// count is bound as an integer into TypeId. The dates become text such as ...T14:05:09,
		// and ModiTime takes the current time rather than a value from the entry.
		stmt.bindLong(1, entry.count);
		stmt.bindString(2, TextUtil.formatDate(entry.date, format, ""));
		stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), format, ""));
		stmt.bindString(4, TextUtil.formatDate(entry.endDate, format, ""));
		stmt.bindLong(5, entry.id);
		stmt.bindLong(6, entry.kind);
	}

	public void bindUpdate(SQLiteStatement stmt, ActivityVisit entry) {
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		stmt.bindLong(1, entry.count);
		stmt.bindString(2, TextUtil.formatDate(entry.date, format, ""));
		stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), format, ""));
		stmt.bindString(4, TextUtil.formatDate(entry.endDate, format, ""));
		stmt.bindLong(5, entry.id);
		stmt.bindLong(6, entry.kind);
	}
}
