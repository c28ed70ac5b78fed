package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class PersonAnswerTextList extends RecordList<PersonAnswerText> {


    /**
     * Looks up by textTypeId only; personAnswerId is used just for a new text, so the list must
     * hold the texts of a single answer.
     */
    public PersonAnswerText getOrCreate(int personAnswerId, int textTypeId) {
        PersonAnswerText text = find(textTypeId);
        if (text == null) {
            text = new PersonAnswerText();
            // A fresh id is drawn only when no text of that type exists.
            text.personAnswerTextId = IdGenerator.nextId(text.getTableName());
            text.personAnswerId = personAnswerId;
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
        // First match wins; a repeated text type later in the list is never found.
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                if (get(i).answerTextId == textTypeId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void saveAll(TanzanitDatabase db, int personAnswerId) {
        // Overwrites personAnswerId on every text before saving; the value each save returns is
        // discarded.
        for (PersonAnswerText text : this) {
            // nastavi personAnswerId (id odpovede pacienta)
            text.personAnswerId = personAnswerId;

            // uloží text odpovede pacienta do db
            text.save(db);
        }
    }

    /**
     * An index at or past size gives null; a negative index is passed straight to get.
     */
    public PersonAnswerText getAt(int index) {
        return size() > index? get(index) : null;
    }

    public PersonAnswerText find(int textType) {
        int index = indexOfTextTypeId(textType);

        return (index >= 0)? get(index) : null;
    }

}
