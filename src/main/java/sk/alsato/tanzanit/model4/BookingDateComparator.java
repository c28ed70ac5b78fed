/*
 * Orders bookings by their guest string, ignoring case, using StringUtils.compareIgnoreCase.
 */
package sk.alsato.tanzanit.model4;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class BookingDateComparator implements Comparator<Booking> {

  @Override
  public int compare(Booking lhs, Booking rhs) {
    return StringUtils.compareIgnoreCase(lhs.guest,rhs.guest);
  }
}
