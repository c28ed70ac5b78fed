package sk.alsato.tanzanit.f.questionnaires;

import d.a.a.util.TextUtil;
import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Form extends BaseRecord {

    public int answerId;

    public int templateId;

    public int registerId;

    public int sortOrder;

    public Date createdAt;

    public Date updatedAt;

    public boolean completed;

    public AnswerList answers;

    public int questionId;

    public int typeId;

    public int countRow;

    public Date regTime;

    public Date serverTime;

    public boolean collapsed;

    public boolean hidden;

    /**
     * Vráti true, ak niektorá odpoveď obsahuje zaškrtnutie alebo text pacienta
     */
    public boolean hasPersonAnswer() {
        // A null or empty answers list gives false. Only personChecked and personText are read, so
        // checked and text never affect this result.
        if (answers != null && answers.size() > 0) {
            for (Answer answer : answers) {
                if (answer.personChecked || !TextUtil.isEmpty(answer.personText)) {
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
                // Option answers (answerTextId > 0) count only when checked, and free-text answers
                // (answerTextId 0) count only by text. A checked answer with answerTextId 0 or any
                // negative answerTextId never counts.
                if ((answer.answerTextId > 0 && answer.checked) || (answer.answerTextId == 0 && !TextUtil.isEmpty(answer.text))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isPrivate() {
        return hidden;
    }

    public boolean isShared() {
        return !hidden;
    }
}
