/*
 * Public display fields shared by the lightweight item types in records, each of which extends it
 * with its own data.
 */
package sk.alsato.tanzanit.f.base;

import java.util.Comparator;
import java.util.List;

public class Item
{
    public String title;
    public String subtitle;
    public List <String> values;
    public String hint;
    public Comparator sorter;
    public boolean selected;
}
