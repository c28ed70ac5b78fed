/*
 * Booking list with a bookingId lookup that is used to remove bookings appearing in another list.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.RecordList;

public class BookingList extends RecordList<Booking> {

  /**
   * Returns the first index with that bookingId, or -1.
   */
  public int indexOfBooking(int bookingId) {
    int result = -1;
    if (size() > 0) {
      for (int i = 0; i < size(); i++) {
        if (get(i).bookingId == bookingId) {
          return i;
        }
      }
    }
    return result;
  }

  /**
   * Each booking in all removes at most the first own booking with its id; an empty all changes
   * nothing.
   */
  public void removeAll(BookingList all) {
    for (Booking rec : all) {
      int index = indexOfBooking(rec.bookingId);
      if (index >= 0) {
        remove(index);
      }
    }
  }
}
