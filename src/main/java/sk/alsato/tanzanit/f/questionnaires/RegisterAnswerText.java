package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.answer.RegisterAnswerTextDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class RegisterAnswerText extends BaseRecord {

    public int id;

    public int answerId;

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
     * Also passed to IdGenerator.nextId when RegisterAnswerTextList creates a text.
     */
    public String getTableName() {
        return "prf_RegisterAnswerText";
    }

    /**
     * Writes this row through insertRecord and returns the DAO result unchanged.
     */
    public int save(TanzanitDatabase db) {
        RegisterAnswerTextDao textDAO = new RegisterAnswerTextDao(db);

        // uloží text odpovedi
        return textDAO.insertRecord(this);
    }

    public boolean isEnabled() {
        return true;
    }

}
