package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.answer.PersonUserDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class PersonUserRecord extends BaseRecord {
    public int personUserId;
    public int profileId;
    public int personId;
    public int userId;
    public int stateUser;
    public Date regTime;
    public Date modiTime;
    public int state;
    public String serverTime;
    public boolean active;
    public PersonAnswerList answers;

    /**
     * Keeps the write only when delete reports exactly one row; zero, any other count or a thrown
     * exception leaves it uncommitted, so endTransaction rolls it back.
     */
    public int deleteInTransaction() {
        TanzanitDatabase instance = TanzanitDatabase.instance;
        int result = 0;
        instance.getDatabase().beginTransaction();
        try {
            result = delete(instance);
            if (result == 1) {
                instance.getDatabase().setTransactionSuccessful();
            }
        } finally {
            // In finally so the transaction is ended on every path, including when delete throws.
            instance.getDatabase().endTransaction();
        }
        return result;
    }

    public int delete(TanzanitDatabase instance) {
        return new PersonUserDao(instance).deleteRecord(this);
    }

    /**
     * Same commit rule as deleteInTransaction: only a result of exactly 1 is kept.
     */
    public int removeInTransaction() {
        TanzanitDatabase instance = TanzanitDatabase.instance;
        int result = 0;
        instance.getDatabase().beginTransaction();
        try {
            result = remove(instance);
            if (result == 1) {
                instance.getDatabase().setTransactionSuccessful();
            }
        } finally {
            instance.getDatabase().endTransaction();
        }
        return result;
    }

    public int remove(TanzanitDatabase instance) {
        return new PersonUserDao(instance).markAndUpdate(this);
    }

    public String getTableName() {
        return "prf_PersonUser";
    }

    public int insert(TanzanitDatabase database) {
        return new PersonUserDao(database).replaceRecord(this);
    }

    public int update(TanzanitDatabase database) {
        return new PersonUserDao(database).updateRecord(this);
    }

    public boolean isSyncable() {
        return true;
    }
}
