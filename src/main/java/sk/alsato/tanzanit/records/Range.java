/*
 * Item holding a min and a max integer.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Range extends Item
{
        public int min;
        public int max;
}
