package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

/**
 * Typed list of Summary records with no extra behavior.
 */
public class SummaryList extends RecordList <Summary>
{
}
