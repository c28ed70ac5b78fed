/*
 * Plain data holder for a typed note on an answer text, with sort order and position.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class AnswerNote extends Item {

    public int answerId;

    public int noteTypeId;

    public int sortOrder;

    public int answerTextId;

    public int position;
}
