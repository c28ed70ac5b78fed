/*
 * Item holding source and target ints and a weight.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Link extends Item
{
        public int source;
        public int target;
        public int weight;
}
