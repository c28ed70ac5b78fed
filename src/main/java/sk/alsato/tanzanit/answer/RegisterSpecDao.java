/*
 * Writes Schedule records into prf_RegisterSpec through two cached compiled statements, one for
 * insert and one for update, each filled by its bind method. A row is identified by the pair
 * ProfileId and SpecId. Each statement is compiled on its first use and then kept in the TableDao
 * field until its close method runs.
 */
package sk.alsato.tanzanit.answer;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.Schedule;

public class RegisterSpecDao extends TableDao {
	public RegisterSpecDao() {
		this(null);
	}
	
	public RegisterSpecDao(TanzanitDatabase database) {
		super.setDatabase(database);
		tableName = "prf_RegisterSpec";
		defaultOrder = "a.rowId";
	}
	
	public long insertSpec(Schedule item) {
		// compile the statement on first use
		if(insertStatement == null) {
			// The column order here fixes parameter positions 1 to 5 that bindInsertArgs fills.
			String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,ProfileId,SpecId) VALUES (?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		
		// Clears the values of the previous call before the new ones are bound.
		insertStatement.clearBindings();
		
		// bind value arguments for query
		bindInsertArgs(insertStatement, item);
		
		// execute insert statement and returns the ID of the new row
		return insertStatement.executeInsert();
	}
	
	public void closeInsertStatement() {
		if(insertStatement != null)
			insertStatement.close();
	}
	
	public int updateSpec(Schedule item) {
		// compile the statement on first use
		if(updateStatement == null) {
			// The three SET columns come before ProfileId and SpecId in the WHERE, the same
			// positions as the insert, so both bind methods bind alike; the result is 0 when no
			// row has that pair.
			String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE ProfileId=? AND SpecId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		
		updateStatement.clearBindings();
		
		// bind value arguments for query
		bindUpdateArgs(updateStatement, item);
		
		// execute update statement and returns number of updated rows
		return updateStatement.executeUpdateDelete();
	}
	
	public void closeUpdateStatement() {
		if(updateStatement != null)
			updateStatement.close();
	}
	
	public void bindInsertArgs(SQLiteStatement stmt, Schedule item) {
		stmt.bindString(1, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime is always the moment of binding, not a value taken from the item.
		stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(3, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(4, item.profileId);
		stmt.bindLong(5, item.specId);
	}
	
	public void bindUpdateArgs(SQLiteStatement stmt, Schedule item) {
		stmt.bindString(1, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(3, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(4, item.profileId);
		stmt.bindLong(5, item.specId);
	}
}
