/*
 * Plain data holder that links a person answer to an answer value and question, with the person
 * user id, order and share number.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class PersonAnswerDetail extends Item {

    public int personAnswerId;

    public int answerId;

    public int valueId;

    public int sortOrder;

    public int personUserId;

    public int questionId;

    public int share;
}
