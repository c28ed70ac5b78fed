/*
 * Item subclass with several text fields plus status, level and position; status starts at -1
 * while level and position default to zero.
 */
package sk.alsato.tanzanit.classifier;

import sk.alsato.tanzanit.f.base.Item;

public class ClassifierExtra extends Item {

    public int status = -1;
    public int level;
    public int position;
    public String title2;
    public String subtitle2;
    public String summary;
    public String comment;
    public String reference;

    public String name;
}
