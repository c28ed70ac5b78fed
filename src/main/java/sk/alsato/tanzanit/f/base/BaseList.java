/*
 * Plain ArrayList subtype with no added behavior; RecordList extends it.
 */
package sk.alsato.tanzanit.f.base;

import java.util.ArrayList;

public class BaseList <E> extends ArrayList <E>
{
}
