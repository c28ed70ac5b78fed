package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.answer.PersonAnswerDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class PersonAnswer extends BaseRecord {

    public int id;

    public int personId;

    public int questionId;

    public int sequence;

    public Date createdAt;

    public Date updatedAt;

    public Date deletedAt;

    public int status;

    public String note;

    public String comment;

    public String code;

    public PersonAnswerTextList texts;

    public boolean changed;

    /**
     * Also passed to IdGenerator.nextId when PersonAnswerList creates an answer.
     */
    public String getTableName() {
        return "prf_PersonAnswer";
    }

    /**
     * Writes only this row through insertValues; the texts list is not saved here.
     */
    public int save(TanzanitDatabase db) {
        PersonAnswerDao answerDAO = new PersonAnswerDao(db);

        // uloží odpoveď do db
        return answerDAO.insertValues(this);
    }

    public boolean isEnabled() {
        return true;
    }
}
