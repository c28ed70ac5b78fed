/*
 * One typed text of a register answer, linked through registerAnswerId and typed by answerTextId.
 * save builds a RegisterAnswerTextDao on each call and writes the row with insertRecord.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.answer.RegisterAnswerTextDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class RegisterAnswerText extends BaseRecord {

    public int registerAnswerTextId;

    /**
     * RegisterAnswerTextList.saveAll overwrites this with the owning answer's id just before it
     * saves the text.
     */
    public int registerAnswerId;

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
     * RegisterAnswerTextList.getOrCreate also passes this name to IdGenerator.nextId to fill
     * registerAnswerTextId.
     */
    public String getTableName() {
        return "prf_RegisterAnswerText";
    }

    public int save(TanzanitDatabase db) {
        RegisterAnswerTextDao textDAO = new RegisterAnswerTextDao(db);

        // uloží text odpovedi
        return textDAO.insertRecord(this);
    }

    public boolean isValid() {
        return true;
    }

}
