/*
 * Posting list that looks up postings by id and kind together, and inserts all of them under one
 * id.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class PostingList extends RecordList<Posting> {

  /**
   * Both id and kind must match; the first hit wins, and -1 is returned otherwise.
   */
  public int indexOfPosting(int id, int kind) {
    int found = -1;
    if (size() > 0) {
      for (int i = 0; i < size(); i++) {
        Posting p = get(i);
        if (p.postingId == id && p.kind == kind) {
          found = i;
          break;
        }
      }
    }
    return found;
  }

  /**
   * Overwrites the id on every posting and then inserts it, one insert per posting; the insert
   * results are not kept.
   */
  public void postAll(TanzanitDatabase db, int id) {
    for (Posting p : this) {
      p.postingId = id;
      p.insertWith(db);
    }
  }

  /**
   * Returns null when no posting matches both id and kind.
   */
  public Posting getPosting(int id, int kind) {
    Posting found = null;
    int index = indexOfPosting(id, kind);
    if (index >= 0) {
      found = get(index);
    }
    return found;
  }
}
