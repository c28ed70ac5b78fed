/*
 * Credential list whose delete methods issue one DELETE statement per element through the shared
 * TanzanitDatabase instance, turning each filter's semicolons into AND.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class CredentialList extends RecordList<Credential> {

  /**
   * Each element's user serves as the table name, so a filter "a=1;b=2" becomes WHERE a=1 AND b=2
   * on that table.
   */
  public void deleteAll() {
    for (Credential crd : this) {
      String sql = String.format("DELETE FROM %s WHERE %s", crd.user, crd.filter.replace(";", " AND "));
      TanzanitDatabase.instance.execute(sql, null);
    }
  }

  /**
   * Same as deleteAll, but every statement targets the given table.
   */
  public void deleteFrom(String from) {
    for (Credential crd : this) {
      String sql = String.format("DELETE FROM %s WHERE %s", from, crd.filter.replace(";", " AND "));
      TanzanitDatabase.instance.execute(sql, null);
    }
  }

  public Credential getAt(int i) {
    return get(i);
  }
}
