/*
 * A task with due date, priority, title and done flag that persists through UserDao: save inserts
 * a row, while update and updateWith update it.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.event.store.UserDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.util.DateUtils;

public class Task extends BaseRecord {
	
	public int taskId;
	public Date modifiedDate, createdDate, dueDate;
	public int priority;
	public String title;
	public boolean done;

	public boolean isActive() {
		return true;
	}

	public int save(TanzanitDatabase db) {
		return new UserDao(db).insertRow(this);
	}

	/**
	 * Delegates with a null database handle instead of taking one from the caller.
	 */
	public int update() {
		return updateWith(null);
	}

	public int updateWith(TanzanitDatabase db) {
		return new UserDao(db).updateRow(this);
	}

	/**
	 * True only when both task and dueDate are set and compareDays of onDate against dueDate gives
	 * zero or less; otherwise false.
	 */
	public static boolean isDueBefore(Task task, Date onDate) {
		if (task!=null && task.dueDate!=null) {
			int res = DateUtils.compareDays(onDate, task.dueDate);
			return (res <= 0);
		}
		return false;
	}

	
}
