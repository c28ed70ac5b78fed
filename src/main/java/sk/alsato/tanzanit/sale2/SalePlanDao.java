/*
 * Writes sale plans held in Contract objects to the sale_SalePlan table through one cached insert
 * statement and one cached update statement. Both bind methods fill the same seven positions in
 * the same order. The update SQL lists its key columns PositionId, BrandId and Month last, in that
 * order, so one binding order serves both statements.
 */
package sk.alsato.tanzanit.sale2;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.sale.Contract;

public class SalePlanDao extends TableDao {
	
	public SalePlanDao() {
		this(null);
	}
	
	public SalePlanDao(TanzanitDatabase db) {
		super.setDatabase(db);
		
		tableName = "sale_SalePlan";
		defaultOrder = "a.rowId";		
	}
	
	public long insertPlan(Contract plan) {
		// Compiled lazily on first use and kept in the inherited field, so repeated inserts reuse
		// one prepared statement.
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName 
					+ " (Value,RegTime,ModiTime,ServerTime,PositionId,BrandId,Month)"
					+ " VALUES (?,?,?,?,?,?,?)";
			
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		
		// Clears the values left from the previous row before the next one is bound.
		insertStatement.clearBindings();
		
		bindInsert(insertStatement, plan);
		
		return insertStatement.executeInsert();
	}
	
	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
		}
	}	
	
	/**
	 * Matches on PositionId, BrandId and Month. executeUpdateDelete returns the number of rows
	 * changed, so 0 means no stored plan has that key.
	 */
	public int updatePlan(Contract plan) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName + " SET Value=?,RegTime=?,ModiTime=?,ServerTime=?"
					+ " WHERE PositionId=? AND BrandId=? AND Month=?";
			
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		
		updateStatement.clearBindings();
		
		bindUpdate(updateStatement, plan);
		
		return updateStatement.executeUpdateDelete();		
	}
	
	public void closeUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
		}
	}	
	
	public void bindInsert(SQLiteStatement st, Contract plan) {
        st.bindDouble(1, plan.fee);
        st.bindString(2, TextUtil.formatDate(plan.signedOn, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the moment of binding, not a value taken from the plan.
        st.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(4, TextUtil.formatDate(plan.endsOn, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(5, plan.term);
        st.bindLong(6, plan.periods);
        st.bindLong(7, plan.months);
    }
	
	public void bindUpdate(SQLiteStatement st, Contract plan) {
        st.bindDouble(1, plan.fee);
        st.bindString(2, TextUtil.formatDate(plan.signedOn, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(4, TextUtil.formatDate(plan.endsOn, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(5, plan.term);
        st.bindLong(6, plan.periods);
        st.bindLong(7, plan.months);
    }	
}
