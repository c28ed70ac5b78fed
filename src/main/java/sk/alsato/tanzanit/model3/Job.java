/*
 * Queued job record whose update saves it through a RangeCodeDao; isEnabled always returns true.
 */
package sk.alsato.tanzanit.model3;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao.RangeCodeDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Job extends BaseRecord {

  public String queueName;

  public Date scheduled;

  public int jobId;

  public int attempts;

  public int priority;

  public boolean isEnabled() {
    return true;
  }

  public int retryCount;


  /**
   * Passes a null database to updateWith and returns whatever RangeCodeDao.update reports.
   */
  public int update() {
    return updateWith(null);
  }

  /**
   * Builds a new RangeCodeDao on each call.
   */
  public int updateWith(TanzanitDatabase db) {
    RangeCodeDao dao = new RangeCodeDao(db);
    return dao.update(this);
  }
}
