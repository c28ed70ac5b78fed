package sk.alsato.tanzanit.f.order;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.campaign2.OrderProductDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class OrderBalance extends BaseRecord {

   public int orderId;

   public int slot;

   public int rank;

   public String sortKey;

   public double amount;

   public double reserve;

   public int sequence;

   public int rideId;

   public int kind;

   public double limitAmount;

   public double openLimit;

   public double openFallback;

   public double roundedOpen;

   public double closeLimit;

   public double closeFallback;

   public double roundedClose;

   public Date startDate;

   public Date endDate;

   public Date createdDate;

   public double fixedAmount;

   public boolean active;

   public int save(TanzanitDatabase dm) {
      return new OrderProductDao(dm).insertAndGetId(this);
   }

   /**
    * A negative or NaN openLimit falls back to openFallback. Zero counts as a usable limit.
    */
   public void applyRoundedOpen() {
      if (!(openLimit >= 0.00)) {
         roundedOpen = openFallback;
      } else {
         roundedOpen = this.openLimit;
      }
   }

   /**
    * A negative or NaN closeLimit falls back to closeFallback. Zero counts as a usable limit.
    */
   public void applyRoundedClose() {
      if (!(closeLimit >= 0.00)) {
         roundedClose = closeFallback;
      } else {
         roundedClose = closeLimit;
      }
   }

   @Override
   public boolean isValid() {
      return true;
   }

}
