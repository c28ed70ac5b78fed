/*
 * Generic base for the typed record lists; adds nothing to BaseList.
 */
package sk.alsato.tanzanit.f.base;

public class RecordList <E> extends BaseList <E>
{
}
