/*
 * Folio record that ties together answers, a Settlement, a Transfer and a SurveyEntry, and
 * delegates insert, update and delete each to a new SurveyDao. deleteInTransaction wraps
 * deleteWith in a transaction on the shared TanzanitDatabase and marks it successful only when
 * exactly one row is reported.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.survey.SurveyDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model2.SurveyEntry;

public class Folio extends BaseRecord {

  public String serverTime;

  public int state;

  public String owner;

  public int value;

  public PostingList answers;

  public boolean active;

  public int userId;

  public boolean isValid() {
    return true;
  }

  public Date regTime;

  public Settlement person;

  public int stateUser;

  public int enquiryId;

  public Transfer register;

  public Date modiTime;

  public int surveyId;

  public SurveyEntry call;

  /**
   * A result other than 1, such as 0, or an exception from deleteWith, leaves the transaction
   * unmarked, and endTransaction in finally still runs.
   */
  public int deleteInTransaction() {
    int result = -1;
    TanzanitDatabase db = TanzanitDatabase.instance;
    db.getDatabase().beginTransaction();
    try {
      result = deleteWith(db);
      if (result == 1) {
        db.getDatabase().setTransactionSuccessful();
      }
    }
    finally {
      db.getDatabase().endTransaction();
    }
    return result;
  }

  public int deleteWith(TanzanitDatabase db) {
    SurveyDao dao = new SurveyDao(db);
    return dao.deleteSurvey(this);
  }

  /**
   * Updating a folio means calling SurveyDao.markDeleted on it, and its result is returned.
   */
  public int updateWith(TanzanitDatabase db) {
    SurveyDao dao = new SurveyDao(db);
    return dao.markDeleted(this);
  }

  /**
   * Returns the SurveyDao.insertSurvey result for this folio.
   */
  public int insertWith(TanzanitDatabase db) {
    SurveyDao dao = new SurveyDao(db);
    return dao.insertSurvey(this);
  }


}
