/*
 * Plain data holder for a typed remark with text, search text and user id.
 */
package sk.alsato.tanzanit.f.records;

import sk.alsato.tanzanit.f.base.Item;

public class Remark extends Item {

    public int typeId;

    public String text;

    public String searchText;

    public int userId;
}
