/*
 * Plain data holder for one option of a form question, with label, text, order, position and
 * profile.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class FormOption extends Item {

    public int questionId;

    public int formId;

    public String label;

    public int sortOrder;

    public int position;

    public int profileId;

    public String text;
}
