/*
 * Lists the job position ids of one user from usr_UserJobPosition with a parameterised query. When
 * asked, the list starts with the user's own id.
 */
package sk.alsato.tanzanit.data.user;

import android.database.Cursor;

import java.util.ArrayList;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;

/**
 * Groups (job positions, usr_UserJobPosition) of a user.
 */
public class UserDao extends TableDao {

    public UserDao() {
        this(null);
    }

    public UserDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "usr_UserJobPosition";
    }

    /**
     * With withUser the user's own id is listed first.
     */
    public ArrayList<Integer> findGroupIds(int userId, boolean withUser) {
        ArrayList<Integer> result = new ArrayList<>();
        // The user id is added before the query, so it sits at index 0. DISTINCT removes
        // duplicates only among positions, so a position id equal to userId appears twice.
        if (withUser) result.add(userId);
        Cursor c = database.getDatabase().rawQuery("SELECT DISTINCT JobPositionId FROM usr_UserJobPosition WHERE UserId = ?",
                new String[]{String.valueOf(userId)});
        try {
            while (c.moveToNext()) {
                // Rows with a NULL JobPositionId are skipped. With no rows the result is empty, or
                // just [userId].
                if (!c.isNull(0)) result.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return result;
    }
}
