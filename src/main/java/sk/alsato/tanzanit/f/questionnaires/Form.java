package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Form extends BaseRecord {

    public int id;

    public int templateId;

    public int registerId;

    public int sortOrder;

    public Date createdAt;

    public Date updatedAt;

    public boolean completed;

    public AnswerList answers;

    /**
     * Vráti true, ak niektorá odpoveď obsahuje zaškrtnutie alebo text pacienta
     */
    public boolean hasMissingAnswer() {
        // A null or empty answers list gives false. Only personChecked and personText are read, so
        // checked and text never affect this result.
        if (answers != null && answers.size() > 0) {
            for (Answer answer : answers) {
                if (answer.personChecked || !d.a.a.e.b_2.d(answer.personText)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Vráti true, ak niektorá odpoveď obsahuje zaškrtnutú možnosť alebo text
     */
    public boolean hasAnswer() {
        // A null or empty answers list gives false; the first qualifying answer ends the scan.
        if (answers != null && answers.size() > 0) {
            for (Answer answer : answers) {
                // Option answers (optionId > 0) count only when checked, and free-text answers
                // (optionId 0) count only by text. A checked answer with optionId 0 or any
                // negative optionId never counts.
                if ((answer.optionId > 0 && answer.checked) || (answer.optionId == 0 && !d.a.a.e.b_2.d(answer.text))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEnabled() {
        return true;
    }
}
