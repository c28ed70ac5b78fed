package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class RegisterAnswerList extends RecordList<RegisterAnswer> {

    /**
     * Funkcia buď vyhľadá existujúcu odpoveď a vráti ju alebo vytvorí novú a vráti ju
     * @param registerId id registra
     * @param questionId id otázky
     * @param sequence pozícia odpovede
     * @return nájdená alebo vytvorená odpoveď podľa parametrov
     */
    public RegisterAnswer getOrCreate(int registerId, int questionId, int sequence) {
        // An answer is keyed by registerId, questionId and sequence; a new one is added only when
        // that triple is absent.
        RegisterAnswer answer = find(registerId, questionId, sequence);
        if (answer == null) {
            answer = new RegisterAnswer();
            // A fresh id is drawn only for a new answer, so repeated calls with the same triple
            // reuse one id.
            answer.registerAnswerId = IdGenerator.nextId(answer.getTableName());
            answer.registerUserId = registerId;
            answer.questionId = questionId;
            answer.share = sequence;
            // Starts with an empty texts list, so callers can add texts without a null check.
            answer.answerTexts = new RegisterAnswerTextList();

            add(answer);
        }
        return answer;
    }


    public int indexOf(int registerId, int questionId, int sequence) {

        int result = -1;
        // First match wins; later duplicates of the same triple are never returned.
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                RegisterAnswer a = get(i);
                if (a.registerUserId == registerId && a.questionId == questionId && a.share == sequence) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public void saveAll(TanzanitDatabase db, int registerId) {
        // Overwrites registerId on every answer before saving, including answers created under
        // another id. Texts are not saved by this loop, and the value each save returns is
        // discarded.
        for (RegisterAnswer answer : this) {
            // nastavi registerId (id registra)
            answer.registerUserId = registerId;

            // uloží odpoveď do db
            answer.save(db);
        }
    }

    /**
     * An index at or past size gives null; a negative index is passed straight to get.
     */
    public RegisterAnswer getAt(int index) {
        return size() > index? get(index) : null;
    }

    public RegisterAnswer find(int registerId, int questionId, int sequence) {
        int index = indexOf(registerId, questionId, sequence);
        return (index >= 0)? get(index) : null;
    }


    /**
     * Vráti zoznam odpovedí na jednu otázku
     * @param registerId id registra
     * @param questionId id otázky
     * @return zoznam odpovedí na jednu otázku
     */
    public RegisterAnswerList filter(int registerId, int questionId) {
        // Returns a new list sharing the same answer objects; any sequence matches.
        RegisterAnswerList result = new RegisterAnswerList();
        for (int i = 0; i < size(); i++) {
            RegisterAnswer a = get(i);
            if (a.registerUserId == registerId && a.questionId == questionId) {
                result.add(a);
            }
        }

        return result;
    }


}
