/*
 * Plain item for a rating with reason, votes, rank, score and search text. threshold starts at -1.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Rating extends Item {

    public int threshold = -1;
    public String reason;
    public int votes;
    public int rank;
    public int score;
    public int id;
    public int userId;
    public String searchText;
    public String where;

}
