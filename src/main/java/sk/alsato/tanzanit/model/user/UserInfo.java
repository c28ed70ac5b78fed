package sk.alsato.tanzanit.model.user;

import android.database.Cursor;

import sk.alsato.tanzanit.TanzanitDatabase;

/**
 * A user (usr_User) with the first job position he holds (usr_UserJobPosition) as his group.
 */
public class UserInfo {
    public int id;
    public int groupId;
    public String firstName;
    public String lastName;

    /**
     * Null when the user is not stored.
     */
    public static UserInfo find(int userId) {
        Cursor c = TanzanitDatabase.instance.getDatabase().rawQuery(
                "SELECT a.UserId, a.FirstName, a.LastName, (SELECT MIN(p.JobPositionId) FROM usr_UserJobPosition p WHERE p.UserId = a.UserId) AS GroupId" +
                " FROM usr_User a WHERE a.UserId = ?", new String[]{String.valueOf(userId)});
        try {
            if (!c.moveToFirst()) return null;
            UserInfo user = new UserInfo();
            user.id = c.getInt(0);
            user.firstName = c.getString(1);
            user.lastName = c.getString(2);
            user.groupId = c.isNull(3) ? 0 : c.getInt(3);
            return user;
        } finally {
            c.close();
        }
    }
}
