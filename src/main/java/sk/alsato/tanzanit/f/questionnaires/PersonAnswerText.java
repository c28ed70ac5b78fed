package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.answer.PersonAnswerTextDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class PersonAnswerText extends BaseRecord {

    public int id;

    public int personAnswerId;

    /**
     * Identifikácia typu textu
     */
    public int textTypeId;

    public String lang;

    public Date createdAt;

    public Date updatedAt;

    public Date deletedAt;

    public String source;

    public String text;

    public boolean changed;

    /**
     * Also passed to IdGenerator.nextId when PersonAnswerTextList creates a text.
     */
    public String getTableName() {
        return "prf_PersonAnswerText";
    }

    /**
     * Writes this row through insertRow and returns the DAO result unchanged.
     */
    public int save(TanzanitDatabase db) {
        PersonAnswerTextDao textDAO = new PersonAnswerTextDao(db);

        // uloží text odpovedi
        return textDAO.insertRow(this);
    }

    public boolean isEnabled() {
        return true;
    }

}
