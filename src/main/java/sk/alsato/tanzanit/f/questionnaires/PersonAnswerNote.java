/*
 * Plain data holder for a typed note on a person answer text, with its order and answer-text ids.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class PersonAnswerNote extends Item {

    public int personAnswerId;

    public int noteTypeId;

    public int sortOrder;

    public int answerTextId;

    public int personAnswerTextId;
}
