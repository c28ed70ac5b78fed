/*
 * Reads and writes creg_RegisterPlan rows as Product records; each row is keyed by PlanId,
 * RegisterId, GroupId and BrandId and carries a numeric Value. Queries use customSelect, which
 * joins the plan, group and brand tables, so results carry group and brand names and can be
 * filtered by the plan's validity dates. Writes reuse lazily compiled INSERT and UPDATE
 * statements, which the close methods release. PlanId maps to id, RegisterId to categoryId,
 * GroupId to stock, BrandId to weight, Value to price, RegTime to createdDate and ServerTime to
 * updatedDate.
 */
package sk.alsato.tanzanit.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Product;
import sk.alsato.tanzanit.records.ProductList;
import sk.alsato.tanzanit.records.Visit2;

public class RegisterPlanDao extends TableDao {
	
	public RegisterPlanDao() {
		this(null);
	}

	public RegisterPlanDao(TanzanitDatabase database) {
		super.setDatabase(database);
		tableName = "creg_RegisterPlan";
		// The inner joins drop any row whose PlanId, GroupId or BrandId has no match in creg_Plan,
		// cpr_Group or cpr_Brand. buildWhere and defaultOrder use the aliases p, pg and pb, and
		// readPlan reads GroupName and BrandName.
		customSelect = String.format(
			"SELECT a.*, pg.Name AS GroupName, pb.Name AS BrandName FROM %s a INNER JOIN creg_Plan p ON p.PlanId = a.PlanId INNER JOIN cpr_Group pg ON pg.GroupId = a.GroupId INNER JOIN cpr_Brand pb ON pb.BrandId = a.BrandId",
			"creg_RegisterPlan"
		);
		// Sorts by group name, then brand name, so it depends on the pg and pb aliases from
		// customSelect.
		defaultOrder = "pg.Name, pb.Name";
	}

	/**
	 * Empty hook that fillPlanList runs once the list is complete.
	 */
	public void onListLoaded(ProductList list) {
	}

	public long insertPlan(Product record) {
		String sql;
		// Compiled on first use, then rebound for each record until closeInsertStatement. A second
		// insert with the same four ids violates the unique index from recreateTable, so existing
		// rows are changed with updatePlan.
		if (insertStatement == null) {
			sql = "INSERT INTO " + tableName + " (Value,RegTime,ModiTime,ServerTime,PlanId,RegisterId,GroupId,BrandId)" + " VALUES (?,?,?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsertPlan(insertStatement, record);
		return insertStatement.executeInsert();
	}

	/**
	 * Closes and clears the cached statement so that the next insertPlan compiles a new one.
	 */
	public void closeInsertStatement() {
		if (insertStatement != null)
			insertStatement.close();
		insertStatement = null;
	}

	public int updatePlan(Product record) {
		String sql;
		if (updateStatement == null) {
			// The four key placeholders follow the four SET placeholders, matching positions 5 to
			// 8 in bindUpdatePlan.
			sql = "UPDATE " + tableName + " SET Value=?,RegTime=?,ModiTime=?,ServerTime=?" + " WHERE PlanId=? AND RegisterId=? AND GroupId=? AND BrandId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdatePlan(updateStatement, record);
		// Returns the number of rows matched by the four ids; 0 means none matched.
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement() {
		if (updateStatement != null)
			updateStatement.close();
		updateStatement = null;
	}

	/**
	 * Each field counts only when set: id, duration and ordinal must be above 0, while count only
	 * has to be non-zero. The parts go to the inherited buildWhere overload; a null search returns
	 * an empty string, so no WHERE clause is added.
	 */
	public String buildWhere(Visit2 search) {
		if (search == null)
			return "";
		ArrayList<String> conditions = new ArrayList<String>();
		if (search.id > 0) {
			conditions.add(String.format("a.PlanId = %d", search.id));
		}
		if (search.count != 0) {
			conditions.add(String.format("a.RegisterId = %d", search.count));
		}
		if (search.duration > 0) {
			conditions.add(String.format("a.GroupId = %d", search.duration));
		}
		if (search.ordinal > 0) {
			conditions.add(String.format("a.BrandId = %d", search.ordinal));
		}
		if (search.visitDate != null) {
			// Keeps rows whose plan is valid on visitDate, inclusive at both ends, by comparing
			// one date key with the plan's numeric from and to columns. The alias p exists only in
			// customSelect.
			conditions.add(String.format("p.ValidFromNUM <= %s AND p.ValidToNUM >= %s", TextUtil.toDateKey(search.visitDate), TextUtil.toDateKey(search.visitDate)));
		}
		return buildWhere(search, conditions);
	}

	
	/**
	 * Drops the table and recreates it empty, with an autoincrement RowId and a unique index over
	 * the four ids; every stored row is lost.
	 */
	public void recreateTable(int planId) {
		database.execute("DROP TABLE creg_RegisterPlan", new String[]{});
		database.execute("CREATE TABLE creg_RegisterPlan ( PlanId INTEGER, RegisterId INTEGER, GroupId INTEGER, BrandId INTEGER, Value REAL, RegTime VARCHAR, ModiTime VARCHAR, RowId INTEGER PRIMARY KEY AUTOINCREMENT, ServerTime VARCHAR)", new String[]{});
		database.execute("CREATE UNIQUE INDEX IX_creg_RegisterPlan_1 ON creg_RegisterPlan(PlanId, RegisterId, GroupId, BrandId)", new String[]{});
	}
	
	/**
	 * Same as queryPlans, with the group-then-brand default order.
	 */
	public ProductList findPlans(Visit2 search) {
		return queryPlans(search, defaultOrder);
	}

	/**
	 * Falls back to SELECT a.* when customSelect is empty; WHERE and ORDER BY are appended only
	 * when non-empty.
	 */
	public ProductList queryPlans(Visit2 search, String order) {
		String sql;
		sql = customSelect;
		if (TextUtil.isEmpty(sql))
			sql = String.format("SELECT a.* FROM %s a", tableName);
		String where = buildWhere(search);
		order = TextUtil.isEmpty(order) ? null : order;
		sql = String.format("%s%s%s", 
			sql, 
			TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where), 
			TextUtil.isEmpty(order) ? "" : String.format(" ORDER BY %s", order)
		);
		ProductList records = new ProductList();
		fillPlanList(records, sql);
		return records;
	}

	/**
	 * The cursor is closed in finally even if readPlan throws; onListLoaded runs after it is
	 * closed.
	 */
	public void fillPlanList(ProductList list, String sql) {
		Cursor cursor = rawQuery(sql);
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						list.add(readPlan(cursor));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}
		onListLoaded(list);
	}

	/**
	 * Positions follow the INSERT column list: Value, RegTime, ModiTime (always now), ServerTime,
	 * then the four ids.
	 */
	public void bindInsertPlan(SQLiteStatement statement, Product record) {
		statement.bindDouble(1, record.price);
		statement.bindString(2, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(4, TextUtil.formatDate(record.updatedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(5, record.id);
		statement.bindLong(6, record.categoryId);
		statement.bindLong(7, record.stock);
		statement.bindLong(8, record.weight);
	}

	/**
	 * Same binding as bindInsertPlan; it fits the UPDATE because the SET and WHERE placeholders
	 * follow the same column order.
	 */
	public void bindUpdatePlan(SQLiteStatement statement, Product record) {
		statement.bindDouble(1, record.price);
		statement.bindString(2, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(4, TextUtil.formatDate(record.updatedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(5, record.id);
		statement.bindLong(6, record.categoryId);
		statement.bindLong(7, record.stock);
		statement.bindLong(8, record.weight);
	}
	
	/**
	 * Columns are looked up by name, so absent columns and SQL NULLs keep their defaults;
	 * GroupName and BrandName exist only with the customSelect join. Returns null if isValid
	 * fails.
	 */
	public Product readPlan(Cursor cursor) {
		Product record = new Product();
		int idx;
		// Value
		idx = cursor.getColumnIndex("Value");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.price = cursor.getDouble(idx);
		}
		// RegTime
		idx = cursor.getColumnIndex("RegTime");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.createdDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		// ModiTime (parsed but not stored)
		idx = cursor.getColumnIndex("ModiTime");
		if (idx > -1 && !cursor.isNull(idx)) {
			TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		// ServerTime
		idx = cursor.getColumnIndex("ServerTime");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.updatedDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		// PlanId
		idx = cursor.getColumnIndex("PlanId");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.id = cursor.getInt(idx);
		}
		// RegisterId
		idx = cursor.getColumnIndex("RegisterId");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.categoryId = cursor.getInt(idx);
		}
		// GroupId
		idx = cursor.getColumnIndex("GroupId");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.stock = cursor.getInt(idx);
		}
		// BrandId
		idx = cursor.getColumnIndex("BrandId");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.weight = cursor.getInt(idx);
		}
		// GroupName
		idx = cursor.getColumnIndex("GroupName");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.name = cursor.getString(idx);
		}
		// BrandName
		idx = cursor.getColumnIndex("BrandName");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.sku = cursor.getString(idx);
		}
		return record.isValid() ? record : null;
	}
}
