/*
 * Plain data holder that links an answer, value and choice to a question, with register answer and
 * user ids and a share number.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class AnswerDetail extends Item {

    public int answerId;

    public int valueId;

    public int choiceId;

    public int sortOrder;

    public int questionId;

    public int registerAnswerId;

    public int registerUserId;

    public int share;
}
