package sk.alsato.tanzanit.f.base;

import sk.alsato.tanzanit.TanzanitDatabase;

/**
 * Common base type for the record classes below. A record that stores itself overrides write;
 * the base writes nothing.
 */
public class BaseRecord
{
    public int write(TanzanitDatabase db) {
        return 0;
    }

    public boolean isPersistable() {
        return true;
    }
}
