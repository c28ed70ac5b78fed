/*
 * Holds the texts of one register answer. getOrCreate reuses the first entry with the same
 * answerTextId and creates a new one only when none matches. saveAll then stamps each text with
 * the answer id and saves the texts in list order.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class RegisterAnswerTextList extends RecordList<RegisterAnswerText> {


    /**
     * answerId is stored only on a newly created text; a text that is found keeps its own
     * registerAnswerId. For example, if the list has a text of type 3, getOrCreate(9, 3) returns
     * that text unchanged, while getOrCreate(9, 4) adds a new text with registerAnswerId 9 and
     * answerTextId 4.
     */
    public RegisterAnswerText getOrCreate(int answerId, int textTypeId) {
        RegisterAnswerText text = find(textTypeId);
        if (text == null) {
            text = new RegisterAnswerText();
            // The id is drawn from IdGenerator by table name before the text joins the list.
            text.registerAnswerTextId = IdGenerator.nextId(text.getTableName());
            text.registerAnswerId = answerId;
            text.answerTextId = textTypeId;

            add(text);
        }
        return text;
    }

    /**
     * Vráti index záznamu ak sa typ textu nachá v zozname alebo -1
     * @param textTypeId id typu textu
     * @return index záznamu alebo -1
     */
    public int indexOfTextTypeId(int textTypeId) {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                if (get(i).answerTextId == textTypeId) {
                    // The first match wins, so a later entry with the same type is never found.
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each registerAnswerId is overwritten before save, so texts created under another id are
     * saved under answerId.
     */
    public void saveAll(TanzanitDatabase db, int answerId) {
        for (RegisterAnswerText text : this) {
            // nastavi answerId (id odpovede)
            text.registerAnswerId = answerId;

            // uloží text odpovede do db
            text.save(db);
        }
    }

    /**
     * Only an index at or past the end gives null; a negative index is passed on to get.
     */
    public RegisterAnswerText getAt(int index) {
        return size() > index? get(index) : null;
    }

    public RegisterAnswerText find(int textType) {
        int index = indexOfTextTypeId(textType);

        return (index >= 0)? get(index) : null;
    }

}
