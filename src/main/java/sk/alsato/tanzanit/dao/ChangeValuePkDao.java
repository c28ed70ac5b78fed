/*
 * Reads rows of the com_ChangeValuePK table into a ContactList, with one Contact for each row. A
 * query call starts from the custom select if one is set, or from a plain select over the table.
 * It then adds a WHERE clause built from an optional Address filter and an ORDER BY, and fill runs
 * the text through the inherited rawQuery and maps each row with fromCursor. Every query reads the
 * table name and default order that the constructor sets.
 */
package sk.alsato.tanzanit.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model3.Address;
import sk.alsato.tanzanit.model3.Contact;
import sk.alsato.tanzanit.model3.ContactList;

public class ChangeValuePkDao extends TableDao {

    public ChangeValuePkDao() {
        this(null);
    }

    /**
     * The database is set before tableName and defaultOrder, and the no-argument constructor
     * passes null here.
     */
    public ChangeValuePkDao(TanzanitDatabase tanzanitDatabase) {
        super();
        super.setDatabase(tanzanitDatabase);
        tableName = "com_ChangeValuePK";
        defaultOrder = "a.rowId";
    }

    public void onLoaded(ContactList contacts) {
    }

    /**
     * Only a positive zip and a non-empty street become conditions. For example, zip 7 and street
     * O'Hara give a.ChangeValuePKId = 7 and a.TableName = 'O''Hara', with the quote doubled by
     * sqlEscapeString. A null Address returns an empty string, so no WHERE is added.
     */
    public String buildWhere(Address address) {
        if (address != null) {
            ArrayList<String> conditions = new ArrayList();
            if (address.zip > 0) {
                conditions.add(String.format("a.ChangeValuePKId = %d", address.zip));
            }
            if (!TextUtil.isEmpty(address.street)) {
                conditions.add(String.format("a.TableName = %s", DatabaseUtils.sqlEscapeString(address.street)));
            }
            // The collected conditions go to the inherited two-argument overload, whose result
            // becomes the WHERE text.
            return buildWhere(address, conditions);
        }
        return "";
    }

    public ContactList query(Address address) {
        return queryOrdered(address, defaultOrder);
    }

    public ContactList queryOrdered(Address address, String order) {
        StringBuilder sql = new StringBuilder();
        sql.append(!TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName));
        String params = buildWhere(address);
        // An empty order is normalised to null so that no ORDER BY is appended.
        String orderClause = TextUtil.isEmpty(order) ? null : order;
        if (!TextUtil.isEmpty(params)) {
            sql.append(String.format(" WHERE %s", params));
        }
        if (!TextUtil.isEmpty(orderClause)) {
            sql.append(String.format(" ORDER BY %s", orderClause));
        }
        ContactList list = new ContactList();
        fill(list, sql.toString());
        return list;
    }

    public void fill(ContactList contacts, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // The getCount check means the do-while body, which reads a row before it advances,
            // never runs on an empty result.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Contact contact = fromCursor(cursor);
                    contacts.add(contact);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if mapping a row throws, and onLoaded is
            // reached only after the whole load succeeds.
            cursor.close();
        }
        onLoaded(contacts);
    }

    // Returns null when the row does not form a valid record.
    public Contact fromCursor(Cursor cursor) {
        Contact contact = new Contact();
        // Each column is found by name and read only if it is present (index above -1) and not
        // NULL, so a missing column leaves the Contact field at its default.
        int index = cursor.getColumnIndex("ColumnName");
        if (index > -1 && !cursor.isNull(index)) {
            contact.firstName = cursor.getString(index);
        }
        index = cursor.getColumnIndex("TableName");
        if (index > -1 && !cursor.isNull(index)) {
            contact.lastName = cursor.getString(index);
        }
        index = cursor.getColumnIndex("TableNameRef");
        if (index > -1 && !cursor.isNull(index)) {
            contact.email = cursor.getString(index);
        }
        index = cursor.getColumnIndex("ColumnNameRef");
        if (index > -1 && !cursor.isNull(index)) {
            contact.phone = cursor.getString(index);
        }
        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index)) {
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index)) {
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ChangeValuePKId");
        if (index > -1 && !cursor.isNull(index)) {
            cursor.getInt(index);
        }
        if (contact.isValid()) {
            return contact;
        }
        return null;
    }
}
