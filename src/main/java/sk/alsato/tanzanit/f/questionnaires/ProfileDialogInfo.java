package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

/**
 * Filter of the profile picker: the register or person type and spec ids decide which profiles
 * may be answered.
 */
public class ProfileDialogInfo extends Item {

    public int userId;

    public int profileId;

    public int typeId;

    public String text;

    public String registerTypeIds;

    public String registerSpecIds;

    public String personTypeIds;

    public String personSpecIds;
}
