/*
 * One typed text of a person's answer, linked through personAnswerId and typed by answerTextId.
 * save builds a PersonAnswerTextDao on each call and writes the row with insert.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.answer.PersonAnswerTextDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class PersonAnswerText extends BaseRecord {

    public int personAnswerTextId;

    /**
     * PersonAnswerTextList.saveAll overwrites this with the owning answer's id just before it
     * saves the text.
     */
    public int personAnswerId;

    /**
     * Identifikácia typu textu
     */
    public int answerTextId;

    public String lang;

    public Date createdAt;

    public Date updatedAt;

    public Date deletedAt;

    public String source;

    public String answerText;

    public boolean changed;

    public String answerAnswerText;

    public Date regTime;

    public Date modiTime;

    public Date serverTime;

    public String userName;

    public boolean last;

    public boolean visible;

    /**
     * PersonAnswerTextList.getOrCreate also passes this name to IdGenerator.nextId to fill
     * personAnswerTextId.
     */
    public String getTableName() {
        return "prf_PersonAnswerText";
    }

    /**
     * Writes this row through insert and returns the DAO result unchanged.
     */
    public int save(TanzanitDatabase db) {
        PersonAnswerTextDao textDAO = new PersonAnswerTextDao(db);

        // uloží text odpovedi
        return textDAO.insert(this);
    }

    public boolean isValid() {
        return true;
    }

}
