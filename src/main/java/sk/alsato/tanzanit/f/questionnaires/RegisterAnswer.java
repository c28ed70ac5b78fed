/*
 * A register's answer to one question, identified by registerUserId, questionId and share, with
 * its texts in answerTexts. save builds a RegisterAnswerDao on each call, passes the object to
 * insertRecord and returns that result unchanged.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.answer.RegisterAnswerDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class RegisterAnswer extends BaseRecord {

    public int registerAnswerId;

    public int registerUserId;

    public int questionId;

    /**
     * Position of this answer among several answers to the same question. RegisterAnswerList uses
     * it as the sequence when it matches answers.
     */
    public int share;

    public Date createdAt;

    public Date updatedAt;

    public Date deletedAt;

    public int status;

    public String note;

    public String comment;

    public String code;

    public RegisterAnswerTextList answerTexts;

    public boolean changed;

    public Date regTime;

    public Date modiTime;

    public Date serverTime;

    public int profileId;

    public String profileName;

    public String questionName;

    public String userName;

    public boolean notFirstInGroup;

    public boolean visible;

    /**
     * RegisterAnswerList.getOrCreate also passes this name to IdGenerator.nextId when it assigns
     * registerAnswerId.
     */
    public String getTableName() {
        return "prf_RegisterAnswer";
    }

    public int save(TanzanitDatabase db) {
        RegisterAnswerDao answerDAO = new RegisterAnswerDao(db);

        // uloží odpoveď do db
        return answerDAO.insertRecord(this);
    }

    public boolean isValid() {
        return true;
    }
}
