/*
 * Loads rows of com_CodeId into an AccountList of Account objects, filtered by fields of a Profile
 * and ordered by a.Name by default. queryOrdered builds the SELECT, WHERE and ORDER BY text, and
 * fill runs it and maps each row through fromCursor. findFirst reuses the same path with no
 * ordering and takes the first result. The methods shown only read from the table.
 */
package sk.alsato.tanzanit.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model3.Account;
import sk.alsato.tanzanit.model3.AccountList;
import sk.alsato.tanzanit.model3.Profile;

public class CodeValueDao extends TableDao {

    public CodeValueDao() {
        this(null);
    }

    /**
     * Table name and default order are fixed here, and every query built later reads them.
     */
    public CodeValueDao(TanzanitDatabase tanzanitDatabase) {
        super();
        super.setDatabase(tanzanitDatabase);
        tableName = "com_CodeId";
        defaultOrder = "a.Name";
    }

    public void onLoaded(AccountList accounts) {
    }

    /**
     * Each non-empty text field and each positive number in the Profile adds one equality
     * condition. Text is quoted with sqlEscapeString and numbers are written with %d. For example,
     * avatar A1, widthPx 0 and rating 3 give a.Code = 'A1' and a.ClientDB = 3, and widthPx is
     * skipped because zero adds no filter. A null Profile returns an empty string.
     */
    public String buildWhere(Profile profile) {
        if (profile != null) {
            ArrayList<String> conditions = new ArrayList();
            if (!TextUtil.isEmpty(profile.avatar)) {
                conditions.add(String.format("a.Code = %s", DatabaseUtils.sqlEscapeString(profile.avatar)));
            }
            if (!TextUtil.isEmpty(profile.nick)) {
                conditions.add(String.format("a.Name = %s", DatabaseUtils.sqlEscapeString(profile.nick)));
            }
            if (profile.widthPx > 0) {
                conditions.add(String.format("a.ClientRangeId = %d", profile.widthPx));
            }
            if (profile.rating > 0) {
                conditions.add(String.format("a.ClientDB = %d", profile.rating));
            }
            if (profile.heightPx > 0) {
                conditions.add(String.format("a.CodeCodeId = %d", profile.heightPx));
            }
            // The conditions are handed to the inherited two-argument overload, and its result
            // becomes the WHERE text.
            return buildWhere(profile, conditions);
        }
        return "";
    }

    public AccountList query(Profile profile) {
        return queryOrdered(profile, defaultOrder);
    }

    public AccountList queryOrdered(Profile profile, String order) {
        StringBuilder sql = new StringBuilder();
        // A non-empty customSelect replaces the default SELECT entirely, and the WHERE and ORDER
        // BY are appended to it.
        sql.append(!TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName));
        String params = buildWhere(profile);
        String orderClause = TextUtil.isEmpty(order) ? null : order;
        if (!TextUtil.isEmpty(params)) {
            sql.append(String.format(" WHERE %s", params));
        }
        if (!TextUtil.isEmpty(orderClause)) {
            sql.append(String.format(" ORDER BY %s", orderClause));
        }
        AccountList list = new AccountList();
        fill(list, sql.toString());
        return list;
    }

    /**
     * Passing a null order skips ORDER BY, so the database decides which matching row comes first.
     * The method returns null when no row matches.
     */
    public Account findFirst(Profile variables) {
        ArrayList<Account> items = queryOrdered(variables, null);
        return items.size() > 0 ? items.get(0) : null;
    }

    public void fill(AccountList accounts, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // The getCount check stops the do-while, which reads before it advances, from touching
            // a cursor with no rows.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Account account = fromCursor(cursor);
                    accounts.add(account);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally frees the cursor even if fromCursor throws partway through.
            cursor.close();
        }
        // onLoaded is an empty hook here and is called once, after the cursor is closed and the
        // list is filled.
        onLoaded(accounts);
    }

    // Returns null when the row does not form a valid record.
    public Account fromCursor(Cursor cursor) {
        Account account = new Account();
        // Columns map onto Account fields by name, and a column that is absent or NULL leaves its
        // field at the default.
        int index = cursor.getColumnIndex("Code");
        if (index > -1 && !cursor.isNull(index)) {
            account.login = cursor.getString(index);
        }
        index = cursor.getColumnIndex("Name");
        if (index > -1 && !cursor.isNull(index)) {
            account.secretHint = cursor.getString(index);
        }
        index = cursor.getColumnIndex("Description");
        if (index > -1 && !cursor.isNull(index)) {
            cursor.getString(index);
        }
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index)) {
            TextUtil.parseDateWithFallback(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
        }
        index = cursor.getColumnIndex("ClientRangeId");
        if (index > -1 && !cursor.isNull(index)) {
            account.accessLevel = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("ClientDb");
        if (index > -1 && !cursor.isNull(index)) {
            account.retries = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("ValueName");
        if (index > -1 && !cursor.isNull(index)) {
            account.displayName = cursor.getString(index);
        }
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index)) {
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("CodeCodeId");
        if (index > -1 && !cursor.isNull(index)) {
            account.quota = cursor.getInt(index);
        }
        if (account.isEnabled()) {
            return account;
        }
        return null;
    }
}
