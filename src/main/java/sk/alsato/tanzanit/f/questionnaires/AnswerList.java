package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.RecordList;

public class AnswerList extends RecordList<Answer> {

    /**
     * Vráti index záznamu ak sa možnosť nachá v zozname alebo -1
     * @param optionId hľadané id možnosti v zázname zoznamu
     * @return index záznamu alebo -1
     */
    public int indexOfOptionId(int optionId) {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                if (get(i).answerTextId == optionId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * An index at or past size gives null; a negative index is passed straight to get.
     */
    public Answer getAt(int index) {
        return size() > index? get(index) : null;
    }


    /**
     * Null when no answer carries the option id; with repeated optionId only the first answer is
     * returned.
     */
    public Answer findByOptionId(int optionId) {
        int index = indexOfOptionId(optionId);

        return (index >= 0)? get(index) : null;
    }

}
