/*
 * Stores group-register rows in grp_Register, each linking a register to a group item. Reads use a
 * select joined to the register, group item, group and group type tables, ordered by register
 * name, group type and group name. Inserts and updates use statements compiled on first use and
 * kept for later calls. Receipt fields are bound to them by bindInsertValues and bindUpdateValues.
 */
package sk.alsato.tanzanit.group;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.coupon.Receipt;

public class GroupRegisterDao extends TableDao {
    public GroupRegisterDao() {
        this(null);
    }

    public GroupRegisterDao(TanzanitDatabase db) {
        super();
        super.setDatabase(db);
        super.tableName = "grp_Register";

        // Every join is INNER, so a row is listed only when its register, group item, group and
        // group type all exist.
        super.customSelect = String.format(
                "        SELECT a.*," +
                        "                r.Name AS RegisterName," +
                        "                g.GroupId, g.TypeId AS GroupTypeId, g.Name AS GroupName," +
                        "                cgt.CLName AS GroupTypeName," +
                        "                gi.Name AS GroupItemName" +
                        "       FROM %s a" +
                        "       INNER JOIN reg_Register r ON r.RegisterId = a.RegisterId" +
                        "       INNER JOIN grp_GroupItem gi ON gi.GroupItemId = a.GroupItemId" +
                        "       INNER JOIN grp_Group g ON g.GroupId = gi.GroupId" +
                        "       INNER JOIN cl_GroupType cgt ON cgt.Id = g.TypeId",
                tableName);
        super.defaultOrder = "r.Name, g.TypeId, g.Name";
    }

    public long insertRegister(Receipt item) {
        // Compiled on the first call and reused while insertStatement is set.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                    " (RegisterId,GroupItemId,StateUser,RegTime,ModiTime,State,ServerTime,GroupRegisterId)" +
                    " VALUES (?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }

        insertStatement.clearBindings();
        bindInsertValues(insertStatement, item);
        // Returns the new row id, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }


    public int updateRegister(Receipt item) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName +
                    " SET RegisterId=?,GroupItemId=?,StateUser=?,RegTime=?,ModiTime=?,State=?,ServerTime=?" +
                    " WHERE GroupRegisterId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdateValues(updateStatement, item);
        // Returns the number of rows changed, which is 0 when no row has the GroupRegisterId bound
        // last.
        return updateStatement.executeUpdateDelete();
    }
    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * Maps Receipt fields to columns by position: status to RegisterId, type to GroupItemId, count
     * to StateUser, issuedDate to RegTime, flags to State, reference to ServerTime and id to
     * GroupRegisterId. ModiTime is the current time. GroupRegisterJsonParser fills the fields with
     * the same mapping.
     */
    public void bindInsertValues(android.database.sqlite.SQLiteStatement statement, Receipt item) {
        statement.bindLong(1, item.status);
        statement.bindLong(2, item.type);
        statement.bindLong(3, item.count);
        statement.bindString(4, TextUtil.formatDate(item.issuedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(6, item.flags);
        // SQLiteStatement.bindString rejects null, so reference must be set; it carries ServerTime
        // as the raw text received.
        statement.bindString(7, item.reference);
        statement.bindLong(8, item.id);
    }

    /**
     * Same order as the insert, because the UPDATE lists the seven value columns first and its
     * WHERE key, GroupRegisterId, last.
     */
    public void bindUpdateValues(android.database.sqlite.SQLiteStatement statement, Receipt item) {
        statement.bindLong(1, item.status);
        statement.bindLong(2, item.type);
        statement.bindLong(3, item.count);
        statement.bindString(4, TextUtil.formatDate(item.issuedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(6, item.flags);
        statement.bindString(7, item.reference);
        statement.bindLong(8, item.id);
    }
}
