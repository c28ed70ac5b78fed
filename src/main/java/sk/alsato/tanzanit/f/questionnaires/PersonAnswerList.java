package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class PersonAnswerList extends RecordList<PersonAnswer> {

    /**
     * Funkcia buď vyhľadá existujúcu odpoveď a vráti ju alebo vytvorí novú a vráti ju
     * @param personId id pacienta
     * @param questionId id otázky
     * @param sequence pozícia odpovede
     * @return nájdená alebo vytvorená odpoveď podľa parametrov
     */
    public PersonAnswer getOrCreate(int personId, int questionId, int sequence) {
        // An answer is keyed by personId, questionId and sequence; a new one is added only when
        // that triple is absent.
        PersonAnswer answer = find(personId, questionId, sequence);
        if (answer == null) {
            answer = new PersonAnswer();
            // A fresh id is drawn only for a new answer, so repeated calls with the same triple
            // reuse one id.
            answer.answerId = IdGenerator.nextId(answer.getTableName());
            answer.personUserId = personId;
            answer.questionId = questionId;
            answer.share = sequence;
            // Starts with an empty texts list, so callers can add texts without a null check.
            answer.answerTexts = new PersonAnswerTextList();

            add(answer);
        }
        return answer;
    }


    public int indexOf(int personId, int questionId, int sequence) {

        int result = -1;
        // First match wins; later duplicates of the same triple are never returned.
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                PersonAnswer a = get(i);
                if (a.personUserId == personId && a.questionId == questionId && a.share == sequence) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public void saveAll(TanzanitDatabase db, int personId) {
        // Overwrites personId on every answer before saving, including answers created for another
        // person. Texts are not saved by this loop, and the value each save returns is discarded.
        for (PersonAnswer answer : this) {
            // nastavi personId (id pacienta)
            answer.personUserId = personId;

            // uloží odpoveď pacienta do db
            answer.save(db);
        }
    }

    /**
     * An index at or past size gives null; a negative index is passed straight to get.
     */
    public PersonAnswer getAt(int index) {
        return size() > index? get(index) : null;
    }

    public PersonAnswer find(int personId, int questionId, int sequence) {
        int index = indexOf(personId, questionId, sequence);
        return (index >= 0)? get(index) : null;
    }


    /**
     * Vráti zoznam odpovedi na jednu otázku
     * @param personId id pacienta
     * @param questionId id otázky
     * @return zoznam odpovedí na jednu otázku pacienta
     */
    public PersonAnswerList filter(int personId, int questionId) {
        // Returns a new list sharing the same answer objects; any sequence matches.
        PersonAnswerList result = new PersonAnswerList();
        for (int i = 0; i < size(); i++) {
            PersonAnswer a = get(i);
            if (a.personUserId == personId && a.questionId == questionId) {
                result.add(a);
            }
        }

        return result;
    }


}
