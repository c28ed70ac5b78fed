/*
 * Plain item holding an id, a score and a rank.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Review extends Item {

    public int id;
    public int score;
    public int rank;

}
