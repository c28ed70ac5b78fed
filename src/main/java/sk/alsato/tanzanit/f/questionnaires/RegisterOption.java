/*
 * Plain data holder for a register's option on a question, with answer and value ids, order, row
 * count and type.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class RegisterOption extends Item {

    public int questionId;

    public int answerId;

    public int sortOrder;

    public int valueId;

    public int countRow;

    public int typeId;
}
