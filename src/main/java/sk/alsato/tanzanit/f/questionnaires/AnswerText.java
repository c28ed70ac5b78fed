/*
 * Plain data holder for a typed text of an answer, with a changed flag and order, plus the owning
 * profile, register and user.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class AnswerText extends Item {

    public int answerId;

    public int textTypeId;

    public String text;

    public int sortOrder;

    public boolean changed;

    public int profileId;

    public int registerId;

    public int userId;

    public String registerName;

    public boolean sharedOnly;
}
