/*
 * An Item that holds a contract term's code, months, penalties, notice days and cycles.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.Item;

public class ContractTerm extends Item {
    public int	termCode;
    public int 	months;
    public int 	penaltyCount;
    public int	noticeDays;
    public int	cycleCount;
    /**
     * It starts at -1 until an index is set.
     */
    public int	lastIndex = -1;
}
