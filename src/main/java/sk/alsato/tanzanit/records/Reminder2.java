/*
 * Plain item for a reminder with due date, kind, message, status, repeat count and interval.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;

public class Reminder2 extends Item {

    public int id;
    public Date dueDate;
    public int kind;
    public String message;
    public int status;
    public int repeat;
    public int interval;

}
