/*
 * Transfer record with from and to ids and sent, received and settled dates, inserted through a
 * SurveyRegisterDao; isValid always returns true.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.survey.SurveyRegisterDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Transfer extends BaseRecord {

  public int fromId;

  public Date received;

  public Date settled;

  public boolean isValid() {
    return true;
  }

  public int toId;

  public Date sent;

  /**
   * Named insert rather than insertWith; builds a SurveyRegisterDao for each call and returns its
   * insertRecord result.
   */
  public int insert(TanzanitDatabase db) {
    SurveyRegisterDao dao = new SurveyRegisterDao(db);
    return dao.insertRecord(this);
  }
}
