/*
 * Item subtype with row, column, level and a last-seen date, and no methods.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.f.base.Item;

public class Session extends Item {
    public int row;
    public Date lastSeenDate;
    public int column;
    public int level;
}
