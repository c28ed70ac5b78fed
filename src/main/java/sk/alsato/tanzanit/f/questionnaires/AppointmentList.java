/*
 * Typed RecordList holding Appointment entries; it adds no members of its own.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.RecordList;

public class AppointmentList extends RecordList<Appointment> {
}
