/*
 * Base data-access class holding a table name, query settings, a database handle and statements
 * that subclasses compile once and reuse. WHERE clauses are built by joining raw SQL fragments
 * with AND. buildSearch appends its LIKE fragments to the same list that buildWhere later joins.
 * count wraps such a clause in a COUNT query.
 */
package sk.alsato.tanzanit.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.Item;
import d.a.a.util.TextUtil;

public class TableDao<R, F, L> {
    public String tableName;
    public String customSelect;
    public String defaultOrder;
    public ArrayList<String> ignoredColumns;
    public int pageSize;
    public int rowCount;

    /**
     * Fragments are joined in order: the caller's list, then item.subtitle, then item.values. They
     * are joined without parentheses, so a fragment containing OR must bring its own, as
     * buildSearch does. Example: and = ["a.x = 1"], subtitle "b > 2" gives "a.x = 1 AND b > 2".
     * With no fragments the result is "".
     */
    public String buildWhere(Item item, ArrayList<String> and) {
        ArrayList<String> where = new ArrayList<>();
        if (and != null) where.addAll(and);
        if (!TextUtil.isEmpty(item.subtitle)) where.add(item.subtitle);
        if (item.values != null) where.addAll(item.values);
        return where.size() > 0 ? TextUtils.join(" AND ", where) : "";
    }

    /**
     * sql is a bare condition without WHERE. An empty one gives "SELECT COUNT(*) FROM " plus the
     * table name.
     */
    public int count(String sql) {
        sql = String.format("SELECT COUNT(*) FROM %s", tableName) + (!TextUtil.isEmpty(sql) ? String.format(" WHERE %s", sql) : "");
        return database.queryInt(sql, null);
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    protected Cursor rawQuery(String sql) {
        return database.getDatabase().rawQuery(sql, null);
    }

    /**
     * The initializer runs before any subclass constructor body, so setDatabase(null) keeps this
     * shared instance.
     */
    public TanzanitDatabase database = TanzanitDatabase.instance;

    public void setDatabase(TanzanitDatabase tanzanitDatabase) {
        if (tanzanitDatabase != null) database = tanzanitDatabase;
    }

    public void clearSequence() {
        resetSequence(tableName);
    }

    /**
     * Sets the AUTOINCREMENT counter for the table to 0 in sqlite_sequence. The name is placed
     * directly into the SQL text.
     */
    public void resetSequence(String table) {
        String sql = String.format("UPDATE sqlite_sequence SET seq = 0 WHERE name ='%s'", table);
        database.execute(sql, null);
    }

    // Terms prefixed with "+" must all match, the other terms are alternatives.
    public void buildSearch(String query, ArrayList<String> and) {
        // Accents are stripped and the text is lowercased before splitting on single spaces.
        // Repeated spaces give empty pieces, which the loop skips.
        String search = TextUtil.stripAccentsLower(query.trim());
        String[] split = search.split(" ");
        int length = split.length;
        ArrayList<String> like = new ArrayList<>();
        ArrayList<String> or = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            String item = split[i];
            // Single quotes are doubled so each term stays inside its SQL string literal.
            item = item.trim().replace("'", "''");
            if (TextUtil.isEmpty(item)) continue;
            // A lone "+" is shorter than two characters, so it goes to the OR group as a literal
            // search for "+". Example: "+abc def ghi" adds "NameFT LIKE '%abc%'" and "(NameFT LIKE
            // '%def%' OR NameFT LIKE '%ghi%')" to and. The "%%" in the format yields one literal
            // %.
            if (item.length() > 1 && item.startsWith("+")) {
                like.add(String.format("NameFT LIKE '%%%s%%'", item.substring(1, item.length())));
            }
            else {
                or.add(String.format("NameFT LIKE '%%%s%%'", item));
            }
        }

        if (like.size() > 0) and.add(TextUtils.join(" AND ", like));
        if (or.size() > 0) and.add(String.format("(%s)", TextUtils.join(" OR ", or)));
    }

    /**
     * Compiled lazily on first use by subclasses, then rebound for each later call.
     */
    protected SQLiteStatement insertStatement;
    protected SQLiteStatement updateStatement;

    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
    }
}
