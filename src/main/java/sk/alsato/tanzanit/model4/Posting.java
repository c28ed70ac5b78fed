/*
 * Posting record keyed by postingId together with kind and inserted through a SurveyAnswerDao;
 * isValid always returns true.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.survey.SurveyAnswerDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Posting extends BaseRecord {

  public int postingId;

  public boolean isValid() {
    return true;
  }

  public Date posted;

  public Date due;

  public String memo;

  public int lineCount;

  public Date cleared;

  public int kind;

  public String code;

  /**
   * Builds a new SurveyAnswerDao on the given database for each call and returns its insertRow
   * result.
   */
  public int insertWith(TanzanitDatabase db) {
    SurveyAnswerDao dao = new SurveyAnswerDao(db);
    return dao.insertRow(this);
  }
}
