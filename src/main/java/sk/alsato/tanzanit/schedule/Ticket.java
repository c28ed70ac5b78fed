package sk.alsato.tanzanit.schedule;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.saleline.PositionUserDao;

public class Ticket extends BaseRecord {
	public int id;
	public int code;
	public Date dateFrom;
	public Date dateTo;
	
	public static Ticket fromCode(int nesto) {
		PositionUserDao dao = new PositionUserDao();
		TicketRequest dop = new TicketRequest();
		// Only code is set, so the filter's id keeps its default 0.
		dop.code = nesto;
		// Returns whatever queryFirst yields for this filter.
		Ticket modul = dao.queryFirst(dop);
		return modul;
	}
	
	public boolean isValid() {return true;}
}
