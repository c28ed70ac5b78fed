/*
 * Writes links between sale lines and products, held in Voucher objects, to sl_Product through one
 * cached insert statement and one cached update statement. The update finds a row by SaleLineId
 * and ProductId and rewrites only its three time columns, so updateRow never changes a pair's key.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Voucher;

public class SaleLineProductDao extends TableDao {

	public SaleLineProductDao() {
		this(null);
	}
	
	public SaleLineProductDao(TanzanitDatabase db) {
		super.setDatabase(db);
				
		tableName = "sl_Product";
		defaultOrder = "a.rowId";			
	}

	public long insertRow(Voucher request) {
		// Compiled once on the first call and then reused; clearBindings resets it before each
		// row.
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName 
					+ " (RegTime,ModiTime,ServerTime,SaleLineId,ProductId) VALUES (?,?,?,?,?)";
			
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		
		insertStatement.clearBindings();
		
		bindInsert(insertStatement, request);
		
		return insertStatement.executeInsert();
	}
	
	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
		}
	}
	
	/**
	 * Returns the number of rows changed, which is 0 when no row has this SaleLineId and ProductId
	 * pair.
	 */
	public int updateRow(Voucher request) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE SaleLineId=? AND ProductId=?";
			
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		
		updateStatement.clearBindings();
		
		bindUpdate(updateStatement, request);
		
		return updateStatement.executeUpdateDelete();		
	}	
	
	public void closeUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
		}
	}	
	
	/**
	 * Bind positions must follow the column lists in both SQL strings: RegTime, ModiTime,
	 * ServerTime, then SaleLineId (id) and ProductId (flag).
	 */
	public void bindInsert(SQLiteStatement st, Voucher voucher) {
        st.bindString(1, TextUtil.formatDate(voucher.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is taken from the clock at bind time, so each insert or update stamps the
        // current moment.
        st.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(3, TextUtil.formatDate(voucher.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(4, voucher.id);
        st.bindLong(5, voucher.flag);
    }	
	
	/**
	 * Identical to bindInsert; here positions 4 and 5 feed the WHERE clause rather than new column
	 * values.
	 */
	public void bindUpdate(SQLiteStatement st, Voucher voucher) {
		st.bindString(1, TextUtil.formatDate(voucher.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(3, TextUtil.formatDate(voucher.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(4, voucher.id);
        st.bindLong(5, voucher.flag);
	}	
}
