/*
 * Settlement record with kind, dates and id, inserted through a SurveyPersonDao; isValid always
 * returns true.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.survey.SurveyPersonDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Settlement extends BaseRecord {

  public int kind;

  public boolean isValid() {
    return true;
  }

  public Date due;

  public Date opened;

  public int settlementId;

  public Date closed;

  /**
   * Creates a SurveyPersonDao on the given database for each call and returns what insertPerson
   * reports.
   */
  public int insertWith(TanzanitDatabase db) {
    SurveyPersonDao dao = new SurveyPersonDao(db);
    return dao.insertPerson(this);
  }
}
