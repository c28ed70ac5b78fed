/*
 * A person's answer to one question, identified by personUserId, questionId and share, with its
 * texts in answerTexts. save builds a PersonAnswerDao on each call, passes the whole object to
 * insertValues and returns that result unchanged.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.answer.PersonAnswerDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class PersonAnswer extends BaseRecord {

    public int answerId;

    public int personUserId;

    public int questionId;

    /**
     * Position of this answer among several answers to the same question. PersonAnswerList uses it
     * as the sequence when it matches answers.
     */
    public int share;

    public Date createdAt;

    public Date updatedAt;

    public Date deletedAt;

    public int status;

    public String note;

    public String comment;

    public String code;

    public PersonAnswerTextList answerTexts;

    public boolean changed;

    public Date regTime;

    public Date modiTime;

    public Date serverTime;

    public int profileId;

    public String profileName;

    public String questionName;

    public String personName;

    public boolean notFirstInGroup;

    public boolean visible;

    /**
     * PersonAnswerList.getOrCreate also passes this name to IdGenerator.nextId when it assigns
     * answerId.
     */
    public String getTableName() {
        return "prf_PersonAnswer";
    }

    public int save(TanzanitDatabase db) {
        PersonAnswerDao answerDAO = new PersonAnswerDao(db);

        // uloží odpoveď do db
        return answerDAO.insertValues(this);
    }

    public boolean isValid() {
        return true;
    }
}
