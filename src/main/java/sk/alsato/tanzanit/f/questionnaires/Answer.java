/*
 * Holds one questionnaire answer in two parallel slots: a staff value in text and checked, and a
 * person value in personText and personChecked. The getters and setters take an isPerson flag that
 * picks the slot, so one caller path can serve either side.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Answer extends BaseRecord {

    /**
     * Form.hasAnswer treats 0 as a free-text answer and a positive value as an option, and
     * AnswerList finds answers by this value.
     */
    public int answerTextId;

    public int questionId;

    /**
     * Textová hodnota
     */
    public String text;

    public int position;

    public Date createdAt;

    public Date updatedAt;

    public boolean checked;

    public boolean personChecked;

    /**
     * Textová hodnota zadaná pacientom
     */
    public String personText;

    public Form form;

    public int answerId;

    public Date regTime;

    public Date serverTime;

    public String getText(boolean isPerson) {
        return (isPerson)? personText : text;
    }

    public boolean isChecked(boolean isPerson) {
        return (isPerson)? personChecked : checked;
    }

    /**
     * Writes only the slot that isPerson picks; the other slot keeps its value.
     */
    public void setText(String value, boolean isPerson) {
        if (isPerson) {
            personText = value;
        } else {
            text = value;
        }
    }

    public void setChecked(boolean value, boolean isPerson) {
        if (isPerson) {
            personChecked = value;
        } else {
            checked = value;
        }
    }

    public boolean isValid() {
        return true;
    }
}
