/*
 * Holds the link between an order and a register, with timestamp fields; save inserts it as a new
 * row through RegisterDao. Order copies carry only registerId into a new instance.
 */
package sk.alsato.tanzanit.f.order;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.campaign2.RegisterDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class OrderAddress extends BaseRecord {

   public int id;

   public int addressId;

   public int orderId;

   public int registerId;

   public Date regTime;

   public Date modiTime;

   public Date serverTime;

   public Date createdDate;

   public Date modifiedDate;

   public Date deletedDate;

   /**
    * Returns whatever RegisterDao.insertRow reports for this row.
    */
   public int save(TanzanitDatabase dm) {
      return new RegisterDao(dm).insertRow(this);
   }

   public boolean isValid() {
      return true;
   }

}
