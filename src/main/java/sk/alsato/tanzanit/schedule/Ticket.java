package sk.alsato.tanzanit.schedule;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.saleline.PositionUserDao;

public class Ticket extends BaseRecord {
	public int toIndex;
	public int fromIndex;
	public Date startDate;
	public Date endDate;
	
	public static Ticket findByUserId(int userId) {
		PositionUserDao dao = new PositionUserDao();
		TicketRequest dop = new TicketRequest();
		// Only priority (the user id) is set, so the filter's quantity keeps its default 0.
		dop.priority = userId;
		// Returns whatever queryFirst yields for this filter.
		return dao.queryFirst(dop);
	}
	
	public boolean isValid() {return true;}
}
