/*
 * Plain data holder for a diagnosis code with type and date, score and weight, a search text, a
 * user, and price range, remaining and limit amounts.
 */
package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;

public class Diagnosis extends Item {

    public String code;

    public int type;

    public Date diagnosedAt;

    public double score;

    public double weight;

    public String searchText;

    public int userId;

    public Date date;

    public double minPrice;

    public double maxPrice;

    public double remaining;

    public double limit;
}
