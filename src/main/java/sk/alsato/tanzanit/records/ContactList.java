package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

/**
 * Typed list of Contact records with no extra behavior.
 */
public class ContactList extends RecordList <Contact>
{
}
