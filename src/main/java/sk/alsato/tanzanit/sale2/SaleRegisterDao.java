/*
 * Stores and reads rows of sale_RegisterSale as YearMonth objects. queryRegisters joins a select,
 * a WHERE built from a Counters filter and an ORDER BY into one statement. fillList then runs it,
 * and readRow maps each row back with the same column-to-field mapping that bindInsert writes. The
 * find and sum methods set customSelect and defaultOrder on the instance, and these stay set for
 * later queryRegisters calls on the same DAO.
 */
package sk.alsato.tanzanit.sale2;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.sale.Counters;
import sk.alsato.tanzanit.sale.YearMonth;
import sk.alsato.tanzanit.sale.YearMonthList;

public class SaleRegisterDao extends TableDao {
	
	public SaleRegisterDao() {
		this(null);
	}
	
	public SaleRegisterDao(TanzanitDatabase db) {
		super.setDatabase(db);
		
		tableName = "sale_RegisterSale";
		defaultOrder = "a.rowId";		
	}
	
	/**
	 * Called by fillList with the finished list after the cursor is closed; it does nothing here,
	 * and an override in a subclass sees every list that fillList builds.
	 */
	public void onLoaded(YearMonthList items) {
	}
	
	public long insertRegister(YearMonth register) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName 
					+ " (RegTime,ModiTime,Quantity,Amount,ServerTime,RegisterId,ProductId,Month,DistributorId,PositionId)"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?)";
			
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		
		insertStatement.clearBindings();
		
		bindInsert(insertStatement, register);
		
		return insertStatement.executeInsert();
	}
	
	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
		}
	}
	
	public void closeUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
		}
	}
	
	/**
	 * Turns filter fields into conditions: hits and retries count when they are non-zero, while
	 * misses, errors and skips count only when they are positive. For hits 5 and misses 12 the
	 * list holds "a.RegisterId = 5" and "a.ProductId = 12" before buildWhere combines them. A null
	 * filter gives an empty string, so no WHERE is added.
	 */
	public String buildWhereClause(Counters filter) {
		String extraWhere;
		
		if (filter != null) {
			ArrayList<String> whereItem = new ArrayList<String>();
			
			if (filter.hits != 0) {
				extraWhere = String.format("a.RegisterId = %d", filter.hits);
				whereItem.add(extraWhere);
			}		

			if (filter.misses > 0) {
				extraWhere = String.format("a.ProductId = %d", filter.misses);
				whereItem.add(extraWhere);
			}	

			if (filter.errors > 0) {
				extraWhere = String.format("a.Month = %d", filter.errors);
				whereItem.add(extraWhere);
			}
			
			if (filter.retries != 0) {
				extraWhere = String.format("a.DistributorId = %d", filter.retries);
				whereItem.add(extraWhere);
			}			
			
			if (filter.skips > 0) {
				extraWhere = String.format("a.PositionId = %d", filter.skips);
				whereItem.add(extraWhere);
			}			
			
			return buildWhere(filter, whereItem);
		}
		else {
			return "";
		}
	}  	
	
	public void deleteAll() {		
		database.getDatabase().delete(tableName, null, null);
		
		clearSequence();
	}	
		
	public YearMonthList queryRegisters(Counters filter, String order) {
		// prepare
		String sql;
		String whereClause, orderBy;
			
		// A customSelect left by an earlier find call replaces the plain select, and the WHERE and
		// ORDER BY below are appended to it.
		if (!TextUtil.isEmpty(customSelect)) {
			sql = customSelect;
		}
		else {
			sql = String.format("SELECT a.* FROM %s a", tableName);
		}
		
		// build where
		whereClause = buildWhereClause(filter);
		
		// order by
		orderBy = order;
		// Only the order argument is used here; defaultOrder does not apply. An empty order leaves
		// out ORDER BY.
		if (TextUtil.isEmpty(orderBy)) { 
			orderBy = null;			
		}
		
		// add where and ordering
		sql = String.format("%s%s%s", 
				sql, 
				!TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "",
				!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""
		);			
				
		// fill items
		YearMonthList items = new YearMonthList();
		
		// With no customSelect, a null filter and order "a.Month DESC", the statement is "SELECT
		// a.* FROM sale_RegisterSale a ORDER BY a.Month DESC".
		fillList(items, sql);
		
		return items;
	}	
	
	public void fillList(YearMonthList items, String sql) {
		// fill items
		Cursor c = rawQuery(sql);
		
		try {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						// readRow returns null for a row that fails isValid, and that null is
						// handed to items.add as it is.
						items.add(readRow(c));
					}
					while (c.moveToNext());					
				}
			}			
		}
		finally {
			c.close();
		}

		onLoaded(items);		
	}  	
	
	/**
	 * Positions follow the insert column list, and ModiTime gets the current time. RegisterId,
	 * ProductId, Month, DistributorId and PositionId come from startHour, endHour, yearMonth,
	 * count and limit.
	 */
	public void bindInsert(SQLiteStatement st, YearMonth item) {
        st.bindString(1, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindDouble(3, item.rate);
        st.bindDouble(4, item.factor);
        st.bindString(5, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(6, item.startHour);
        st.bindLong(7, item.endHour);
        st.bindLong(8, item.yearMonth);
        st.bindLong(9, item.count);
        st.bindLong(10, item.limit);
    }	
	
	public YearMonthList findByRegisterAndProduct(int registerId, int productId) {
		// prepare
		this.customSelect = String.format("SELECT a.* FROM %s a", tableName);
		this.defaultOrder = "a.Month DESC";
		
		Counters filter = new Counters();
		filter.hits = registerId;
		filter.misses = productId;
		
		String order = "a.Month DESC";
		
		return queryRegisters(filter, order);
	}
	
	/**
	 * The joins keep only rows whose product's brand and group have a creg_RegisterPlan entry.
	 * a.RegisterId is filtered through hits and rp.RegisterId through subtitle. Rows are ordered
	 * by ProductId, then Month descending.
	 */
	public YearMonthList findByRegisterBrands(int registerId) {
		// prepare
		this.customSelect = String.format(" SELECT a.*"
				 + "         FROM %s a"
				 + "     INNER JOIN pr_Product p ON p.ProductId = a.ProductId"
				 + "     INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId"
				 + "     INNER JOIN cpr_Brand pb ON pb.BrandId = bp.BrandId"
				 + "     INNER JOIN cpr_Group pg ON pg.GroupId = pb.GroupId"
				 + "     INNER JOIN creg_RegisterPlan rp ON rp.GroupId = pg.GroupId AND rp.BrandId = pb.BrandId"
				 + "        ", tableName);
		this.defaultOrder = "a.ProductId, a.Month DESC";		
		
		Counters filter = new Counters();
		filter.hits = registerId;
		filter.subtitle = String.format("rp.RegisterId = %s", registerId);
		
		return queryRegisters(filter, defaultOrder);
	}
	
	/**
	 * The select already carries WHERE a.RegisterId and GROUP BY a.Month, so queryRegisters gets a
	 * null filter and adds only ORDER BY. Each row has RegisterId set to registerId, ProductId
	 * fixed at 1 and Amount summed per month.
	 */
	public YearMonthList sumAmountByMonth(int registerId) {
		// prepare
		this.customSelect = String.format("    SELECT %s AS RegisterId, 1 AS ProductId, a.Month, SUM(a.Amount) AS Amount" +
				   "    FROM %s a " +
				   "    WHERE a.RegisterId = %s" +
				   "     GROUP BY a.Month", registerId, tableName, registerId);
		this.defaultOrder = "a.Month DESC";		
	
		String order = "a.Month DESC";
		
		return queryRegisters(null, order);
	}	
	
	/**
	 * Looks up each column by name and skips it when it is absent (index -1) or NULL, so narrower
	 * selects still map. A sumAmountByMonth row with Month 5 and Amount 150.0 gives yearMonth 5,
	 * factor 150.0 and endHour 1, and leaves the other fields unset.
	 */
	public YearMonth readRow(Cursor c) {
		int columnIndex;
		
		YearMonth inv = new YearMonth();		
		
		columnIndex = c.getColumnIndex("RegTime");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			inv.startDate = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
		}	
		
		columnIndex = c.getColumnIndex("ModiTime");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
		}		
		
		columnIndex = c.getColumnIndex("Quantity");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			inv.rate = c.getDouble(columnIndex);
		}	
		
		columnIndex = c.getColumnIndex("Amount");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			inv.factor = c.getDouble(columnIndex);
		}
		
		columnIndex = c.getColumnIndex("ServerTime");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			inv.endDate = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
		}		
		
		columnIndex = c.getColumnIndex("RegisterId");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			inv.startHour = c.getInt(columnIndex);
		}				

		columnIndex = c.getColumnIndex("ProductId");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			inv.endHour = c.getInt(columnIndex);
		}						
		
		columnIndex = c.getColumnIndex("Month");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			inv.yearMonth = c.getInt(columnIndex);
		}			
		
		columnIndex = c.getColumnIndex("DistributorId");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			inv.count = c.getInt(columnIndex);
		}	
		
		columnIndex = c.getColumnIndex("PositionId");
		if ((columnIndex > -1) && (!c.isNull(columnIndex))) {
			inv.limit = c.getInt(columnIndex);
		}	
		
		if (inv.isValid()) {
			return inv;
		}
		else {	
			return null;
		}
	}
}
