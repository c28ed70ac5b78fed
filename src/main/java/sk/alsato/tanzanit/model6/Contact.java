/*
 * An Item that holds contact details with a phone count, rank and priority.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.Item;

public class Contact extends Item {
    public int		contactId;
    public String	email;
    public String   phone;
    public int      phoneCount;
    public int		rank;
    public int      priority;
    /**
     * It starts at -1 until an index is set.
     */
    public int		lastIndex = -1;
}
