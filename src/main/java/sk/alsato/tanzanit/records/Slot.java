/*
 * Item with start and end ints; position starts at -1.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Slot extends Item
{
        public int start;
        public int end;
        public int position;

        public Slot() {
            super();
            this.position = -1;
        }
}
