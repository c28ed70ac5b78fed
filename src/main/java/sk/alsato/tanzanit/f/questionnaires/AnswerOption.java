/*
 * Plain data holder for a selectable answer option: value, label, code, order and selected flag.
 * It also holds the person names and the person, profile and user ids it belongs to.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class AnswerOption extends Item {

    public int answerId;

    public int valueId;

    public String label;

    public String code;

    public int sortOrder;

    public boolean selected;

    public String firstName;

    public String lastName;

    public int personId;

    public int profileId;

    public int userId;

    public boolean sharedOnly;
}
