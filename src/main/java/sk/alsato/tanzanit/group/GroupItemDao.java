/*
 * Stores group items in the grp_GroupItem table, carrying each item in a Voucher. insert and
 * update compile their SQL once into inherited statement fields, clear the previous bindings and
 * bind seven values through bindInsert or bindUpdate. Both bind methods share one layout, with
 * GroupItemId in the last slot. The column mapping matches GroupItemSync.parseGroupItem, so an
 * item parsed from JSON is written back under the columns it came from, with ModiTime replaced by
 * the current time.
 */
package sk.alsato.tanzanit.group;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.coupon.Voucher;

import d.a.a.util.TextUtil;

public class GroupItemDao extends TableDao {

    public GroupItemDao() {
        this(null);
    }

    public GroupItemDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "grp_GroupItem";
        defaultOrder = "a.Name";
    }

    /**
     * Returns the new row id, or -1 from executeInsert when SQLite rejects the row; the seven
     * columns are listed in the order bindInsert fills indexes 1 to 7.
     */
    public long insert(Voucher model) {
        if (insertStatement == null) {
            StringBuilder sb = new StringBuilder().append("INSERT INTO ").append(tableName).append(" (")
                    .append("GroupId").append(",")
                    .append("Name").append(",")
                    .append("Code").append(",")
                    .append("RegTime").append(",")
                    .append("ModiTime").append(",")
                    .append("ServerTime").append(",")
                    .append("GroupItemId").append(") VALUES (?,?,?,?,?,?,?)");
            String sql = sb.toString();
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, model);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
    }

    /**
     * GroupItemId is both the seventh placeholder and the WHERE key, so the result is the number
     * of rows whose GroupItemId equals model.id, 0 when none.
     */
    public int update(Voucher model) {
        if (updateStatement == null) {
            StringBuilder sb = new StringBuilder().append("UPDATE ").append(tableName).append(" SET ")
                    .append("GroupId").append("=").append("?").append(",")
                    .append("Name").append("=").append("?").append(",")
                    .append("Code").append("=").append("?").append(",")
                    .append("RegTime").append("=").append("?").append(",")
                    .append("ModiTime").append("=").append("?").append(",")
                    .append("ServerTime").append("=").append("?")
                    .append(" WHERE ").append("GroupItemId").append("=").append("?");
            String sql = sb.toString();
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, model);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
    }

    /**
     * GroupId comes from status, Name from code and Code from name, with each text column bound as
     * NULL when empty; RegTime is createdDate, ServerTime is expiryDate and ModiTime is the time
     * of the call.
     */
    public void bindInsert(SQLiteStatement st, Voucher model) {
        // GroupId
        st.bindLong(1, model.status);
        // Name
        if (TextUtil.isEmpty(model.code))
            st.bindNull(2);
        else
            st.bindString(2, model.code);
        // Code
        if (TextUtil.isEmpty(model.name))
            st.bindNull(3);
        else
            st.bindString(3, model.name);
        // RegTime
        st.bindString(4, TextUtil.formatDate(model.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime
        st.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ServerTime
        st.bindString(6, TextUtil.formatDate(model.expiryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // GroupItemId
        st.bindLong(7, model.id);
    }

    /**
     * Identical to bindInsert, which works because the UPDATE places its WHERE placeholder at
     * index 7, the same index that carries id here.
     */
    public void bindUpdate(SQLiteStatement st, Voucher model) {
        // GroupId
        st.bindLong(1, model.status);
        // Name
        if (TextUtil.isEmpty(model.code))
            st.bindNull(2);
        else
            st.bindString(2, model.code);
        // Code
        if (TextUtil.isEmpty(model.name))
            st.bindNull(3);
        else
            st.bindString(3, model.name);
        // RegTime
        st.bindString(4, TextUtil.formatDate(model.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime
        st.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ServerTime
        st.bindString(6, TextUtil.formatDate(model.expiryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // GroupItemId
        st.bindLong(7, model.id);
    }
}
