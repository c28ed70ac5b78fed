package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.answer.RegisterUserDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class RegisterUserRecord extends BaseRecord {
    public int serverId;
    public int status;
    public int flags;
    public int count;
    public int kind;
    public Date createdDate;
    public Date updatedDate;
    public int priority;
    public String label;
    public boolean active;
    public RegisterAnswerList owner;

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
        return new RegisterUserDao(instance).deleteUser(this);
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
        return new RegisterUserDao(instance).softDeleteUser(this);
    }

    public String getTableName() {
        return "prf_RegisterUser";
    }

    public int insert(TanzanitDatabase database) {
        return new RegisterUserDao(database).saveUser(this);
    }

    public int update(TanzanitDatabase database) {
        return new RegisterUserDao(database).updateUser(this);
    }

    public boolean isSyncable() {
        return true;
    }
}
