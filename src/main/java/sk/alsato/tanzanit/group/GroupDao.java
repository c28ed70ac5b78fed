/*
 * Stores group records in the grp_Group table, carrying each group in a Coupon object mapped
 * column by column. insert and update compile their SQL once on first use and keep it in a
 * statement field inherited from TableDao. Each call then clears the old bindings and fills the
 * placeholders through bindInsert or bindUpdate. Both bind methods write the same ten values in
 * the same order, with GroupId last; that slot is the last inserted column in the INSERT and the
 * WHERE key in the UPDATE. ModiTime is always stamped with the current time rather than taken from
 * a model field.
 */
package sk.alsato.tanzanit.group;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.coupon.Coupon;

import d.a.a.util.TextUtil;

public class GroupDao extends TableDao {

    public GroupDao() {
        this(null);
    }

    public GroupDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "grp_Group";
        // The inner join keeps only groups whose TypeId matches a row in cl_GroupType and adds
        // that row's Name as TypeName; the alias a is what defaultOrder refers to.
        customSelect = String.format(" SELECT a.*, " +
                "        cgt.Name AS TypeName " +
                "        FROM %s a " +
                "   INNER JOIN cl_GroupType cgt ON cgt.Id = a.TypeId",
                tableName);
        defaultOrder = "a.Name";
    }

    /**
     * Returns the row id from executeInsert, which on Android is -1 when the insert fails. The
     * column list order fixes the placeholder indexes that bindInsert uses, so the two must change
     * together.
     */
    public long insert(Coupon model) {
        if (insertStatement == null) {
            StringBuilder sb = new StringBuilder().append("INSERT INTO ").append(tableName).append(" (")
                    .append("TypeId").append(",")
                    .append("Name").append(",")
                    .append("ValidFrom").append(",")
                    .append("ValidTo").append(",")
                    .append("UserId").append(",")
                    .append("RegTime").append(",")
                    .append("ModiTime").append(",")
                    .append("State").append(",")
                    .append("ServerTime").append(",")
                    .append("GroupId").append(") VALUES (?,?,?,?,?,?,?,?,?,?)");
            String sql = sb.toString();
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clearing first keeps values from the previous call from lingering on any index the
        // binder leaves unset.
        insertStatement.clearBindings();
        bindInsert(insertStatement, model);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
    }

    /**
     * Returns the count of rows changed, 0 when no row has the model's id as GroupId. The nine SET
     * placeholders come first and the WHERE placeholder is the tenth, matching bindUpdate.
     */
    public int update(Coupon model) {
        if (updateStatement == null) {
            StringBuilder sb = new StringBuilder().append("UPDATE ").append(tableName).append(" SET ")
                    .append("TypeId").append("=").append("?").append(",")
                    .append("Name").append("=").append("?").append(",")
                    .append("ValidFrom").append("=").append("?").append(",")
                    .append("ValidTo").append("=").append("?").append(",")
                    .append("UserId").append("=").append("?").append(",")
                    .append("RegTime").append("=").append("?").append(",")
                    .append("ModiTime").append("=").append("?").append(",")
                    .append("State").append("=").append("?").append(",")
                    .append("ServerTime").append("=").append("?")
                    .append(" WHERE ").append("GroupId").append("=").append("?");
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
     * Mapping: TypeId from status, Name from code (NULL when empty), ValidFrom from createdDate,
     * ValidTo from modifiedDate, UserId from type, RegTime from expiryDate, State from count,
     * ServerTime from validUntil, GroupId from id. This mirrors how GroupSync.parseGroup fills a
     * Coupon from JSON, so a synced group is stored under the same columns it arrived with.
     */
    public void bindInsert(SQLiteStatement st, Coupon model) {
        // TypeId
        st.bindLong(1, model.status);
        // Name
        if (TextUtil.isEmpty(model.code))
            st.bindNull(2);
        else
            st.bindString(2, model.code);
        // ValidFrom
        st.bindString(3, TextUtil.formatDate(model.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ValidTo
        st.bindString(4, TextUtil.formatDate(model.modifiedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // UserId
        st.bindLong(5, model.type);
        // RegTime
        st.bindString(6, TextUtil.formatDate(model.expiryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime
        st.bindString(7, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // State
        st.bindLong(8, model.count);
        // ServerTime
        st.bindString(9, TextUtil.formatDate(model.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // GroupId
        st.bindLong(10, model.id);
    }

    /**
     * Same bindings as bindInsert; index 10 holds id because it is the WHERE placeholder in the
     * UPDATE text.
     */
    public void bindUpdate(SQLiteStatement st, Coupon model) {
        // TypeId
        st.bindLong(1, model.status);
        // Name
        if (TextUtil.isEmpty(model.code))
            st.bindNull(2);
        else
            st.bindString(2, model.code);
        // ValidFrom
        st.bindString(3, TextUtil.formatDate(model.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ValidTo
        st.bindString(4, TextUtil.formatDate(model.modifiedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // UserId
        st.bindLong(5, model.type);
        // RegTime
        st.bindString(6, TextUtil.formatDate(model.expiryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime
        st.bindString(7, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // State
        st.bindLong(8, model.count);
        // ServerTime
        st.bindString(9, TextUtil.formatDate(model.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // GroupId
        st.bindLong(10, model.id);
    }
}
