package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.Item;

/**
 * Filter of the enquiry picker of a call: the register's type and specs, or the person's type and
 * specs (comma-separated ids), the user and the search text. 0 or empty adds no condition.
 */
public class EnquiryPanel extends Item {
  public int type;
  public int userId;
  public int enquiryId;
  public int typeId;
  public String ownerLabel;
  public String registerCodes;
  public String personLabel;
  public String positionCodes;
  public String searchText;
}
