/*
 * Plain record of a person's task with type, due and done dates, description, assignee, product
 * and position. It also holds an attached file given by fileDataId, extension and a fileDataBase64
 * string. isValid always returns true.
 */
package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Task extends BaseRecord {

    public int id;

    public int personId;

    public int typeId;

    public Date dueDate;

    public String description;

    public Date doneDate;

    public String assignee;

    public int productId;

    public int position;

    public int fileDataId;

    public String extension;

    public String fileDataBase64;

    public Date regTime;

    public Date serverTime;

    public boolean isValid() {
        return true;
    }
}
