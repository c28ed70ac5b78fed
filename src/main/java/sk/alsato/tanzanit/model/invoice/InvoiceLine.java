/*
 * An Item that carries one invoice line's quantities, codes, ordering and condition text.
 */
package sk.alsato.tanzanit.model.invoice;

import sk.alsato.tanzanit.f.base.Item;

public class InvoiceLine extends Item {
    public int		quantity;
    public int      unitCount;
    public int      itemCode;
    public int      lineOrder;
    public int      lineType;

    /**
     * It starts at -1 until a parent is assigned.
     */
    public int		parentId = -1;
    public String   condition;
}
