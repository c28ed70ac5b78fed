/*
 * Plain data holder that pairs an answer with a chosen value and its sort order, plus the matching
 * register answer and answer-text ids.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class AnswerChoice extends Item {

    public int answerId;

    public int valueId;

    public int sortOrder;

    public int answerTextId;

    public int registerAnswerId;

    public int registerAnswerTextId;
}
