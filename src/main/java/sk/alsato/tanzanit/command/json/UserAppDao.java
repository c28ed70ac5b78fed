/*
 * Reads and writes rows of usr_UserApp as Contract objects, mapping each column to a Contract
 * field in toContentValues and back in fromCursor. Queries go through findAllOrdered, which joins
 * a base select, the WHERE text from buildWhereClause and an optional ORDER BY into one statement.
 * fillFromQuery then turns each cursor row into a Contract and calls loadRelations, which attaches
 * each row's user and that user's client through UserDao and ClientRegisterDao. The table name,
 * default order and custom select are fields inherited from TableDao and set in the constructor.
 */
package sk.alsato.tanzanit.command.json;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.dao2.ClientRegisterDao;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.model6.ContractList;
import sk.alsato.tanzanit.model6.ContractTerm;

/**
 * Wrapper for table usr_UserApp
 */
public class UserAppDao extends TableDao {

    public UserAppDao() {
        // Passes a null database on to the main constructor.
        this(null);
    }

    public UserAppDao(TanzanitDatabase adb) {
        super.setDatabase(adb);
        tableName = "usr_UserApp";
        defaultOrder = "a.rowId";
    }

    // fills in the user and the user's client of each item
    public void loadRelations(ContractList list) {
        // Relations are loaded only when the inherited rowCount equals 1; otherwise the items keep
        // whatever address and tariff they already had. Each item costs one user query, plus one
        // client query when a user is found.
        if (rowCount == 1) {
                UserDao userDao = new UserDao();
                ClientRegisterDao registerInfoDao = new ClientRegisterDao();
            for (Contract item : list) {
                // term holds the UserId column, as fromCursor shows, so this looks up the usr_User
                // row with that UserId.
                Address user1 = userDao.findByUserId(item.term);
                item.address = user1;
                if (user1 != null) {
                    // UserDao reads ClientId into clientId, so the client is looked up by the user's
                    // ClientId. When no user matches, tariff stays unset.
                    item.tariff = registerInfoDao.findById(user1.clientId);
                }
            }
        }
    }

    public String buildWhereClause(ContractTerm term) {
        // A null term gives "", which findAllOrdered treats as having no WHERE clause.
        String criteria = "";
        if (term != null) {
            ArrayList<String> params = new ArrayList<String>();
            // Each filter is added only for a positive value, so 0 means no filter on that column.
            // For example, months 7 and termCode 3 add "a.UserId = 7" and "a.UserAppId = 3", and
            // buildWhere then turns the list into the criteria text.
            if (term.months > 0) params.add(String.format("a.UserId = %d", term.months));
            if (term.penaltyCount > 0) params.add(String.format("a.TypeId = %d", term.penaltyCount));
            if (term.noticeDays > 0) params.add(String.format("a.OrderNumber1 = %d", term.noticeDays));
            if (term.cycleCount > 0) params.add(String.format("a.OrderNumber2 = %d", term.cycleCount));
            // State uses >= 0 rather than > 0, so a lastIndex of 0 still filters on State = 0, and
            // only a negative value leaves State out.
            if (term.lastIndex >= 0) params.add(String.format("a.State = %d", term.lastIndex));
            if (term.termCode > 0) params.add(String.format("a.UserAppId = %d", term.termCode));
            criteria = buildWhere(term, params);
        }
        return criteria;
    }

    public void deleteAll() {
        // With a null where clause, SQLiteDatabase.delete removes every row of the table.
        database.getDatabase().delete(tableName, null, null);
    }

    public ContractList findAll(ContractTerm term) {
        return findAllOrdered(term, defaultOrder);
    }

    public ContractList findAllOrdered(ContractTerm term, String orderClause) {
        // A non-empty customSelect replaces the base select, so it must be text that " WHERE ..."
        // and " ORDER BY ..." can follow directly.
        String query = !TextUtil.isEmpty(customSelect) ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(term);
        // An empty order clause becomes null, so no ORDER BY is added.
        String order = TextUtil.isEmpty(orderClause) ? null : orderClause;

        // Each empty part is dropped together with its keyword. With a where text and the default
        // order, this gives "SELECT a.* FROM usr_UserApp a WHERE <criteria> ORDER BY a.rowId".
        query = String.format("%s%s%s", query,
                (!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : ""),
                (!TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : ""));
        ContractList list = new ContractList();
        fillFromQuery(list, query);
        return list;
    }

    public Contract findByUserAppId(int id) {
        ContractTerm term = new ContractTerm();
        // Only termCode is set here, and buildWhereClause turns it into the UserAppId filter.
        // Other fields add filters only if a new ContractTerm already holds qualifying values.
        term.termCode = id;
        return findFirst(term);
    }

    public Contract findFirst(ContractTerm term) {
        // No ORDER BY is passed, so with several matches the first row is whichever one SQLite
        // returns first. An empty result gives null.
        ContractList items = findAllOrdered(term, null);
        return (items.size() > 0) ? items.get(0) : null;
    }

    public void fillFromQuery(ContractList list, String query) {
        Cursor cursor = rawQuery(query);
        // The cursor is closed in finally even if reading a row throws.
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // fromCursor gives null for a row that fails isComplete, and that row is
                        // left out of the list.
                        Contract item = fromCursor(cursor);
                        if (item != null) list.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        // Relations are loaded after the cursor is closed, so each nested lookup opens and closes
        // its own cursor.
        loadRelations(list);
    }

    public int insert(Contract entity) {
        ContentValues cv = toContentValues(entity, true);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the id is narrowed
        // to int here.
        long rowCount = database.getDatabase().insert(tableName, null, cv);
        return (int) rowCount;
    }

    public ContentValues toContentValues(Contract entity, boolean blank) {
        ContentValues cv = new ContentValues();
        cv.put("UserId", entity.term);
        cv.put("TypeId", entity.rateCount);
        cv.put("ActivateCode", entity.number);
        cv.put("ActivateTime", TextUtil.formatDate(entity.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        cv.put("OrderNumber1", entity.duration);
        cv.put("OrderNumber2", entity.renewals);
        // A missing signedDate is stored as the current time. ModiTime is always set to now, so
        // every insert or update stamps the modification time.
        Date signedDate = entity.signedDate != null ? entity.signedDate : Calendar.getInstance().getTime();
        cv.put("RegTime", TextUtil.formatDate(signedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        cv.put("State", entity.status);
        // ServerTime is stored from the reference text as it is, not formatted as a date.
        cv.put("ServerTime", entity.reference);
        cv.put("UserAppId", entity.sequence);
        return cv;
    }

    public Contract fromCursor(Cursor cursor) {
        // Columns that are absent from the cursor or NULL leave the field at its Contract default.
        Contract entity = new Contract();
        int columnIndex;
        columnIndex = cursor.getColumnIndex("UserId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.term = cursor.getInt(columnIndex);
        columnIndex = cursor.getColumnIndex("TypeId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.rateCount = cursor.getInt(columnIndex);
        columnIndex = cursor.getColumnIndex("ActivateCode");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.number = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("ActivateTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.startDate =
                TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        columnIndex = cursor.getColumnIndex("OrderNumber1");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.duration = cursor.getInt(columnIndex);
        columnIndex = cursor.getColumnIndex("OrderNumber2");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.renewals = cursor.getInt(columnIndex);
        columnIndex = cursor.getColumnIndex("RegTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.signedDate =
                TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        columnIndex = cursor.getColumnIndex("ModiTime");
        // ModiTime is read back into endDate, so after a write and a reload, endDate holds the
        // time of that write.
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.endDate =
                TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        columnIndex = cursor.getColumnIndex("State");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.status = cursor.getInt(columnIndex);
        columnIndex = cursor.getColumnIndex("ServerTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.reference = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("UserAppId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) entity.sequence = cursor.getInt(columnIndex);
        if (entity.isComplete()) {
            return entity;
        }
        return null;
    }

    public int update(Contract entity) {
        // The row is matched by UserAppId taken from sequence, and the result is the number of
        // rows changed, 0 when none match. UserAppId is also written again with the same value.
        ContentValues cv = toContentValues(entity, false);
        return database.getDatabase().update(tableName, cv, "UserAppId = ?",
                new String[] {String.valueOf(entity.sequence)});
    }

    public int updateOrderNumber2(int orderNumber) {
        ContentValues cv = new ContentValues();
        // SQLite column names ignore case, so this key writes OrderNumber2. The row changed is the
        // one whose UserAppId equals AppPrefs.appUserId, and the result is the count of rows
        // changed.
        cv.put("orderNumber2", orderNumber);
        return database.getDatabase().update(tableName, cv, "UserAppId = ?",
                new String[] {String.valueOf(sk.alsato.tanzanit.prefs.AppPrefs.appUserId)});
    }

}
