/*
 * Reads and writes pr_Product rows as Person records and runs the product searches. Writes use
 * cached INSERT and UPDATE statements, compiled on first use and filled by bindInsertProduct or
 * bindUpdateProduct in a fixed 13-column order. The search methods build SQL text from a
 * Medication filter. They collect joins and conditions in lists, pass the conditions to
 * buildWhere, and attach the price valid on the current date key and the product's file row with
 * left joins. findProducts and findProductsForUser hand their query to fillProducts, which maps
 * each row with readProduct and then calls onProductsLoaded; hasProducts only counts matches.
 */
package sk.alsato.tanzanit.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.records.Medication;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.f.records.PersonList;

public class ProductDao extends TableDao {

    /**
     * Passes null on to setDatabase, so a database has to be supplied before insertProduct or
     * updateProduct compile a statement through this.database.getDatabase().
     */
    public ProductDao() {
        this(null);
    }

    /**
     * The price-validity key is computed once, here, so customSelect keeps matching prices valid at
     * construction time for as long as this instance lives. The left join keeps products that have
     * no current price row or no file row.
     */
    public ProductDao(TanzanitDatabase pDatabase) {
        super.setDatabase(pDatabase);
        this.tableName = "pr_Product";
        long currentDate = TextUtil.toDateKey(new Date());
        this.customSelect = String.format(
                        " SELECT a.*, " +
                        "        pp.Price AS Price, " +
                        "        fd.FileDataId AS FileDataId, fd.Extension AS Extension " +
                        "   FROM %s a " +
                        "   LEFT OUTER JOIN cpr_ProductPrice pp ON pp.ProductId = a.ProductId AND pp.ValidFromNUM <= '%s' AND pp.ValidToNUM >= '%s' " +
                        "   LEFT OUTER JOIN pr_ProductFileData fd ON fd.ProductId = a.ProductId " +
                        "       ",
                this.tableName, currentDate, currentDate);
        this.defaultOrder = "a.Name";
    }

    /**
     * Empty hook that fillProducts calls with the filled list after the cursor is closed; a
     * subclass can override it.
     */
    public void onProductsLoaded(PersonList p) {
    }

    /*
     * INSERT
     */

    public long insertProduct(Person obj) {
        // Compiled once per DAO with 13 placeholders whose order bindInsertProduct must follow,
        // ending with ProductId.
        if (this.insertStatement == null) {
            String query = "INSERT INTO " + this.tableName +
                    " (" +
                    "Name" + "," +
                    "Sukl" + "," +
                    "NationalId" + "," +
                    "RegTime" + "," +
                    "ModiTime" + "," +
                    "State" + "," +
                    "ServerTime" + "," +
                    "NameASCII" + "," +
                    "TypeId" + "," +
                    "Code1" + "," +
                    "Code2" + "," +
                    "Code3" + "," +
                    "ProductId" +
                    ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            this.insertStatement = this.database.getDatabase().compileStatement(query);
        }
        // Clearing first ensures that no value from the previous Person remains bound on the
        // reused statement.
        this.insertStatement.clearBindings();
        this.bindInsertProduct(this.insertStatement, obj);
        // Returns the row id that SQLite reports for the inserted row.
        return this.insertStatement.executeInsert();
    }

    /**
     * Releases the cached insert statement; the next insertProduct then compiles a fresh one.
     */
    public void closeInsertStatement() {
        if (this.insertStatement != null) {
            this.insertStatement.close();
            this.insertStatement = null;
        }
    }

    /*
     * UPDATE
     */

    public int updateProduct(Person obj) {
        // The SET list holds the first twelve insert columns in the same order and moves ProductId
        // into the WHERE, so both binders bind identically and the 13th value selects the row.
        if (this.updateStatement == null) {
            String query = "UPDATE " + this.tableName +
                    " SET " +
                    "Name=?" + "," +
                    "Sukl=?" + "," +
                    "NationalId=?" + "," +
                    "RegTime=?" + "," +
                    "ModiTime=?" + "," +
                    "State=?" + "," +
                    "ServerTime=?" + "," +
                    "NameASCII=?" + "," +
                    "TypeId=?" + "," +
                    "Code1=?" + "," +
                    "Code2=?" + "," +
                    "Code3=?" + "" +
                    " WHERE " +
                    "ProductId=?";
            this.updateStatement = this.database.getDatabase().compileStatement(query);
        }
        this.updateStatement.clearBindings();
        this.bindUpdateProduct(this.updateStatement, obj);
        // Returns the number of rows with that ProductId; 0 means nothing was updated.
        return this.updateStatement.executeUpdateDelete();
    }

    /**
     * Releases the cached update statement; the next updateProduct then compiles a fresh one.
     */
    public void closeUpdateStatement() {
        if (this.updateStatement != null) {
            this.updateStatement.close();
            this.updateStatement = null;
        }
    }

    /**
     * Answers whether the user in pFilter reaches at least one product with State 0 through the
     * sale lines of their positions with State 0. The inner subquery is not DISTINCT, and the left
     * joins can repeat a product, but only COUNT(*) > 0 is used, so duplicates cannot change the
     * answer.
     */
    public boolean hasProducts(Medication pFilter) {
        // Date key compared with ValidFromNUM and ValidToNUM; it is computed on each call, unlike
        // the one fixed in the constructor.
        long now = TextUtil.toDateKey(new Date());
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> joins = new ArrayList<>();
        // Mode 1 reaches products directly through sl_Product; any other mode, for example 2, goes
        // through sl_Brand and then cpr_BrandProduct. In both branches the join that introduces
        // alias a comes last, because it refers to the alias joined just before it.
        if (pFilter.mode == 1) {
            joins.add("INNER JOIN sl_Product slp ON slp.SaleLineId = p.SaleLineId");
            joins.add("INNER JOIN pr_Product a ON a.ProductId = slp.ProductId");
        } else {
            joins.add("INNER JOIN sl_Brand b ON b.SaleLineId = p.SaleLineId");
            joins.add("INNER JOIN cpr_BrandProduct bp ON bp.BrandId = b.BrandId");
            joins.add("INNER JOIN pr_Product a ON a.ProductId = bp.ProductId");
        }
        where.add(String.format("a.State = %s", 0));

        // buildWhere receives the filter itself as well as the list, so the final clause may hold
        // more than the State condition.
        String whereClause = this.buildWhere(pFilter, where);

        String query = String.format(
                " SELECT COUNT(*) " +
                "   FROM ( " +
                "         SELECT p.SaleLineId " +
                "           FROM sl_Position p " +
                "           INNER JOIN sl_PositionUser pu ON pu.PositionId = p.PositionId " +
                "           WHERE pu.UserId = %s and p.State = 0 " +
                "        ) p " +
                "   %s " +
                "   LEFT OUTER JOIN cpr_ProductPrice pp ON pp.ProductId = a.ProductId AND pp.ValidFromNUM <= %s AND pp.ValidToNUM >= %s " +
                "   LEFT OUTER JOIN pr_ProductFileData fd ON fd.ProductId = a.ProductId " +
                "   %s " +
                "   ORDER BY a.Name ",
                pFilter.userId,
                TextUtils.join(" ", joins),
                now, now,
                !TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "");

        boolean result = this.database.queryIntSimple(query) > 0;

        return result;
    }

    /**
     * An empty result leaves the list untouched; null results from readProduct are still added;
     * the cursor is closed in finally, and onProductsLoaded runs only when reading finished
     * without an exception.
     */
    public void fillProducts(PersonList obj, String query) {
        Cursor cursor = this.rawQuery(query);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        obj.add(this.readProduct(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        this.onProductsLoaded(obj);
    }

    /**
     * The bind order must follow the INSERT column list, with bindIndex stepping from 1 to 13.
     * Empty text fields are stored as SQL NULL. getNameAscii is read once and stored in NameASCII,
     * the column that both name searches match against.
     */
    public void bindInsertProduct(SQLiteStatement insertStatement, Person obj) {
        int bindIndex = 1;
        String nameAscii = obj.getNameAscii();
        if (TextUtil.isEmpty(obj.name)) {
            insertStatement.bindNull(bindIndex++);
        } else {
            insertStatement.bindString(bindIndex++, obj.name);
        }
        if (TextUtil.isEmpty(obj.sukl)) {
            insertStatement.bindNull(bindIndex++);
        } else {
            insertStatement.bindString(bindIndex++, obj.sukl);
        }
        if (TextUtil.isEmpty(obj.nationalId)) {
            insertStatement.bindNull(bindIndex++);
        } else {
            insertStatement.bindString(bindIndex++, obj.nationalId);
        }
        insertStatement.bindString(bindIndex++, TextUtil.formatDate(obj.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is stamped with the device's current time at bind time, not taken from the
        // Person.
        insertStatement.bindString(bindIndex++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        insertStatement.bindLong(bindIndex++, obj.state);
        insertStatement.bindString(bindIndex++, TextUtil.formatDate(obj.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(nameAscii)) {
            insertStatement.bindNull(bindIndex++);
        } else {
            insertStatement.bindString(bindIndex++, nameAscii);
        }
        // state and typeId are bound as numbers even when they are 0, unlike the text fields,
        // which turn into NULL when empty.
        insertStatement.bindLong(bindIndex++, obj.typeId);
        if (TextUtil.isEmpty(obj.code1)) {
            insertStatement.bindNull(bindIndex++);
        } else {
            insertStatement.bindString(bindIndex++, obj.code1);
        }
        if (TextUtil.isEmpty(obj.code2)) {
            insertStatement.bindNull(bindIndex++);
        } else {
            insertStatement.bindString(bindIndex++, obj.code2);
        }
        if (TextUtil.isEmpty(obj.code3)) {
            insertStatement.bindNull(bindIndex++);
        } else {
            insertStatement.bindString(bindIndex++, obj.code3);
        }
        // ProductId is the 13th value, matching the last insert column.
        insertStatement.bindLong(bindIndex++, obj.productId);

    }

    /**
     * Binds the same values in the same order as bindInsertProduct; the final ProductId lands in
     * the UPDATE's WHERE clause.
     */
    public void bindUpdateProduct(SQLiteStatement updateStatement, Person obj) {
        int bindIndex = 1;
        String nameAscii = obj.getNameAscii();
        if (TextUtil.isEmpty(obj.name)) {
            updateStatement.bindNull(bindIndex++);
        } else {
            updateStatement.bindString(bindIndex++, obj.name);
        }
        if (TextUtil.isEmpty(obj.sukl)) {
            updateStatement.bindNull(bindIndex++);
        } else {
            updateStatement.bindString(bindIndex++, obj.sukl);
        }
        if (TextUtil.isEmpty(obj.nationalId)) {
            updateStatement.bindNull(bindIndex++);
        } else {
            updateStatement.bindString(bindIndex++, obj.nationalId);
        }
        updateStatement.bindString(bindIndex++, TextUtil.formatDate(obj.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        updateStatement.bindString(bindIndex++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        updateStatement.bindLong(bindIndex++, obj.state);
        updateStatement.bindString(bindIndex++, TextUtil.formatDate(obj.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(nameAscii)) {
            updateStatement.bindNull(bindIndex++);
        } else {
            updateStatement.bindString(bindIndex++, nameAscii);
        }
        updateStatement.bindLong(bindIndex++, obj.typeId);
        if (TextUtil.isEmpty(obj.code1)) {
            updateStatement.bindNull(bindIndex++);
        } else {
            updateStatement.bindString(bindIndex++, obj.code1);
        }
        if (TextUtil.isEmpty(obj.code2)) {
            updateStatement.bindNull(bindIndex++);
        } else {
            updateStatement.bindString(bindIndex++, obj.code2);
        }
        if (TextUtil.isEmpty(obj.code3)) {
            updateStatement.bindNull(bindIndex++);
        } else {
            updateStatement.bindString(bindIndex++, obj.code3);
        }
        updateStatement.bindLong(bindIndex++, obj.productId);

    }

    /**
     * Each base column is read only when the cursor has it and it is not NULL, so the Person's
     * defaults survive for missing or NULL columns.
     */
    public Person readProduct(Cursor c) {
        Person obj = new Person();

        int index = c.getColumnIndex("Name");
        if (index > -1 && !c.isNull(index)) {
            obj.name = c.getString(index);
        }
        index = c.getColumnIndex("Sukl");
        if (index > -1 && !c.isNull(index)) {
            obj.sukl = c.getString(index);
        }
        index = c.getColumnIndex("NationalId");
        if (index > -1 && !c.isNull(index)) {
            obj.nationalId = c.getString(index);
        }
        index = c.getColumnIndex("RegTime");
        if (index > -1 && !c.isNull(index)) {
            String v = c.getString(index);
            obj.regTime = TextUtil.parseDate(v, "yyyy-MM-dd'T'HH:mm:ss");
        }
        // ModiTime is parsed but not stored
        index = c.getColumnIndex("ModiTime");
        if (index > -1 && !c.isNull(index)) {
            String v = c.getString(index);
            Date date = TextUtil.parseDate(v, "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("State");
        if (index > -1 && !c.isNull(index)) {
            obj.state = c.getInt(index);
        }
        index = c.getColumnIndex("ServerTime");
        if (index > -1 && !c.isNull(index)) {
            String v = c.getString(index);
            obj.serverTime = TextUtil.parseDate(v, "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("TypeId");
        if (index > -1 && !c.isNull(index)) {
            obj.typeId = c.getInt(index);
        }
        index = c.getColumnIndex("Code1");
        if (index > -1 && !c.isNull(index)) {
            obj.code1 = c.getString(index);
        }
        index = c.getColumnIndex("Code2");
        if (index > -1 && !c.isNull(index)) {
            obj.code2 = c.getString(index);
        }
        index = c.getColumnIndex("Code3");
        if (index > -1 && !c.isNull(index)) {
            obj.code3 = c.getString(index);
        }
        index = c.getColumnIndex("ProductId");
        if (index > -1 && !c.isNull(index)) {
            // the pickers, order rows and stock rows key a product by its id
            obj.id = obj.productId = c.getInt(index);
        }

        // Price, FileDataId and Extension come from the aliases of the left joins; when no valid
        // price row or no file row matched, they are NULL and the defaults given here apply.
        obj.price = CursorUtil.getDoubleOrDefault(c, "Price", 0);
        obj.fileDataId = CursorUtil.getIntOrDefault(c, "FileDataId", 0);
        obj.extension = CursorUtil.getStringOrDefault(c, "Extension", "");

        // CampaignId and CampaignProductTypeId are selected only by findProducts when it adds a
        // camp_Product join; for other queries the defaults passed here stand in for them.
        obj.campaignId = CursorUtil.getIntOrDefault(c, "CampaignId", 0);
        obj.campaignProductTypeId = CursorUtil.getIntOrDefault(c, "CampaignProductTypeId", 0);

        // A row that fails isValid comes back as null instead of a Person.
        return obj.isValid() ? obj : null;
    }

    /**
     * Here p is the product table itself, so the name and State conditions use p. The optional
     * campaign filters narrow the rows to products listed in camp_Product.
     */
    public PersonList findProducts(Medication pFilter) {
        long now = TextUtil.toDateKey(new Date());
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> joins = new ArrayList<>();
        if (!TextUtil.isEmpty(pFilter.name)) {
            // The filter text is accent-stripped and lower-cased before matching, so the stored
            // NameASCII values are compared against that form.
            String nameFilter = TextUtil.stripAccentsLower(pFilter.name);
            if (nameFilter != null) {
                // Doubling single quotes keeps the value inside the SQL literal. For example,
                // o'neil becomes o''neil and the condition reads p.NameASCII LIKE '%o''neil%',
                // because %% in the format yields a literal %.
                nameFilter = nameFilter.replace("'", "''");
            }
            where.add(String.format("p.NameASCII LIKE '%%%s%%'", nameFilter));
        }
        // The camp_Product join is an INNER join, so only products in a campaign whose camp_Group
        // MasterId equals campaignGroupId remain.
        if (pFilter.campaignGroupId > 0) {
            where.add(String.format("cp.CampaignId IN (SELECT cg.CampaignId FROM camp_Group cg WHERE cg.MasterId = %s)", pFilter.campaignGroupId));
            joins.add("INNER JOIN camp_Product cp ON cp.ProductId = p.ProductId");
        }
        if (pFilter.campaignId > 0) {
            where.add(String.format("cp.CampaignId = %s", pFilter.campaignId));
            // The join is added only once; with both campaignGroupId and campaignId set, a second
            // cp join would repeat the alias, so both conditions refer to the same cp.
            if (joins.isEmpty()) {
                joins.add("INNER JOIN camp_Product cp ON cp.ProductId = p.ProductId");
            }
        }
        where.add(String.format("p.State = %s", 0));
        String whereClause = this.buildWhere(pFilter, where);
        // When joins is non-empty, the select list gains the campaign columns that readProduct
        // reads. For example, campaignGroupId 5 and campaignId 0 give one join, one IN condition
        // and those extra columns. A product with several file rows, or several matching price or
        // campaign rows, comes back once per combination.
        String query = String.format(
                        " SELECT p.*, " +
                        "        pp.Price AS Price, " +
                        "        %s" +
                        "        fd.FileDataId AS FileDataId, fd.Extension AS Extension " +
                        "   FROM %s p " +
                        "   LEFT OUTER JOIN cpr_ProductPrice pp ON pp.ProductId = p.ProductId AND pp.ValidFromNUM <= '%s' AND pp.ValidToNUM >= '%s' " +
                        "   LEFT OUTER JOIN pr_ProductFileData fd ON fd.ProductId = p.ProductId " +
                        "   %s " +
                        "   %s " +
                        "   ORDER BY p.Name",
                joins.isEmpty() ? "" : "cp.CampaignId, cp.TypeId AS CampaignProductTypeId, ",
                this.tableName, now, now,
                TextUtils.join(" ", joins),
                !TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "");
        PersonList products = new PersonList();
        this.fillProducts(products, query);
        return products;
    }

    /**
     * Returns the products with State 0 that the user reaches through the sale lines of their
     * positions with State 0, optionally filtered by name and type. Here p is the sale-line
     * subquery and a is the product table, so every product condition uses a. DISTINCT on
     * SaleLineId keeps a sale line shared by several of the user's positions from repeating its
     * products.
     */
    public PersonList findProductsForUser(Medication pFilter) {
        long now = TextUtil.toDateKey(new Date());
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> joins = new ArrayList<>();

        if (!TextUtil.isEmpty(pFilter.name)) {
            String nameFilter = TextUtil.stripAccentsLower(pFilter.name);
            if (nameFilter != null) {
                nameFilter = nameFilter.replace("'", "''");
            }
            where.add(String.format("a.NameASCII LIKE '%%%s%%'", nameFilter));
        }

        // Mode 1 joins products through sl_Product and any other mode through brands, in the same
        // join order as hasProducts.
        if (pFilter.mode == 1) {
            joins.add("INNER JOIN sl_Product slp ON slp.SaleLineId = p.SaleLineId");
            joins.add("INNER JOIN pr_Product a ON a.ProductId = slp.ProductId");
        } else {
            joins.add("INNER JOIN sl_Brand b ON b.SaleLineId = p.SaleLineId");
            joins.add("INNER JOIN cpr_BrandProduct bp ON bp.BrandId = b.BrandId");
            joins.add("INNER JOIN pr_Product a ON a.ProductId = bp.ProductId");
        }

        // Only a positive typeId filters; 0 or a negative value returns every type.
        if (pFilter.typeId > 0) {
            where.add(String.format("a.TypeId = %s", pFilter.typeId));
        }

        where.add(String.format("a.State = %s", 0));

        String whereClause = this.buildWhere(pFilter, where);

        // The 0 passed after userId fills the positions' State condition; the products' own State
        // = 0 comes through the where list instead.
        String query = String.format(
                        " SELECT a.*, " +
                        "        pp.Price AS Price, " +
                        "        fd.FileDataId AS FileDataId, fd.Extension AS Extension " +
                        "   FROM ( " +
                        "         SELECT distinct p.SaleLineId " +
                        "           FROM sl_Position p " +
                        "           INNER JOIN sl_PositionUser pu ON pu.PositionId = p.PositionId " +
                        "           WHERE pu.UserId = %s and p.State = %s " +
                        "        ) p " +
                        "   %s " +
                        "   LEFT OUTER JOIN cpr_ProductPrice pp ON pp.ProductId = a.ProductId AND pp.ValidFromNUM <= %s AND pp.ValidToNUM >= %s " +
                        "   LEFT OUTER JOIN pr_ProductFileData fd ON fd.ProductId = a.ProductId " +
                        "   %s " +
                        "   ORDER BY a.Name ",
                pFilter.userId,
                0,
                TextUtils.join(" ", joins),
                now, now,
                !TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "");

        // An empty result yields an empty list rather than null.
        PersonList products = new PersonList();
        this.fillProducts(products, query);

        return products;
    }

}
