/*
 * Item with a sequence number, text and a product id.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Note extends Item
{
        public int sequence;
        public String text;
        public int productId;
}
