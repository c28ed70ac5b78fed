package sk.alsato.tanzanit.f.base;

/**
 * Common base type for the record classes below; it declares no members of its own.
 */
public class BaseRecord
{
}
