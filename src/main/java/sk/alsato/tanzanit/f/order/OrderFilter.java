package sk.alsato.tanzanit.f.order;

import java.util.ArrayList;
import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;
import sk.alsato.tanzanit.model7.LabelList;

/**
 * Conditions for OrderDao.findByFilter. Zero ids, null dates and empty texts add no condition.
 */
public class OrderFilter extends Item {
    /**
     * Result codes of the orders sent one by one, keyed by order number.
     */
    public static LabelList labels = new LabelList();

    public int id;
    public int state;
    public int depth;
    public int registerId;
    public int distributorId;
    public int rideFilter;
    public boolean reorderOnly;
    public String numberSearch;
    /**
     * Exact order number.
     */
    public String number;
    public Date dateFrom;
    public Date dateTo;
    public ArrayList<Integer> userIds;
    public ArrayList<Integer> positionIds;
    public ArrayList<String> conditions;
    public String whereClause;
    public String customSelect;
    public String orderBy;
}
