/*
 * Typed list of Visit records with no extra behavior.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class VisitList extends RecordList <Visit>
{

}
