/*
 * Report record with kind, title, date range, page, column and row counts and a printed flag;
 * isVisible always returns true.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Report extends BaseRecord {

  public int kind;

  public String title;

  public Date from;

  public Date to;

  public int pages;

  public boolean isVisible() {
    return true;
  }

  public int columns;

  public int reportId;

  public boolean printed;

  public int rows;
}
