/*
 * Writes ActivityShift records into the camp_LimitRegister table through an INSERT and an UPDATE
 * statement. Each statement is compiled on first use and reused until its close method runs.
 * bindInsert and bindUpdate fill the same six positions in the same order, because both statements
 * put CampaignId and RegisterId last.
 */
package sk.alsato.tanzanit.campaign;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.activity.ActivityShift;
import sk.alsato.tanzanit.base.TableDao;
import d.a.a.util.TextUtil;

public class LimitRegisterStore extends TableDao {

	public LimitRegisterStore() {
		this(null);
	}

	public LimitRegisterStore(TanzanitDatabase value) {
		super.setDatabase(value);
		tableName = "camp_LimitRegister";
		defaultOrder = "a.rowId";
	}
	
	/**
	 * The no-argument constructor passes null to setDatabase, so a database must be set before the
	 * first call. clearBindings drops the previous row's values before rebinding, and the new row
	 * id comes from executeInsert.
	 */
	public long insert(ActivityShift entry) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,Valid,CampaignId,RegisterId) " + "VALUES (?,?,?,?,?,?)";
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
	 * Matches the row on the entry's id and kind as CampaignId and RegisterId. Returns the number
	 * of rows changed, 0 when no row has that pair.
	 */
	public int update(ActivityShift entry) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=?,Valid=? WHERE CampaignId=? AND RegisterId=?";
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
	
	public void bindInsert(SQLiteStatement stmt, ActivityShift entry) {
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		// Dates are written as text in the pattern above, so a time of 14:05:09 ends in T14:05:09
		// and milliseconds are dropped. ModiTime always gets the moment of binding.
		stmt.bindString(1, TextUtil.formatDate(entry.startDate, format, ""));
		stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), format, ""));
		stmt.bindString(3, TextUtil.formatDate(entry.endDate, format, ""));
		stmt.bindLong(4, entry.length);
		stmt.bindLong(5, entry.id);
		stmt.bindLong(6, entry.kind);
	}

	public void bindUpdate(SQLiteStatement stmt, ActivityShift entry) {
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		stmt.bindString(1, TextUtil.formatDate(entry.startDate, format, ""));
		stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), format, ""));
		stmt.bindString(3, TextUtil.formatDate(entry.endDate, format, ""));
		stmt.bindLong(4, entry.length);
		stmt.bindLong(5, entry.id);
		stmt.bindLong(6, entry.kind);
	}
}
