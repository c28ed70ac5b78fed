/*
 * Counter holder for changed, failed, skipped and total counts, all starting at zero.
 */
package sk.alsato.tanzanit.model5;

import sk.alsato.tanzanit.f.base.Item;

public class PageInfo extends Item {
    public int changed;
    public int failed;
    public int skipped;
    public int total;

    public PageInfo() {
    }
}
