/*
 * Holds one product line of an order: quantities, limits, discounts and sums, saved through
 * OrderProductDao.insertAndGetId. The apply methods pick each rounded value from a limit or its
 * fallback and copy discount inputs. recalculate then turns quantity, price and discount1 into the
 * line amount. Order and the balance list read amount plus roundedClose as the open balance.
 */
package sk.alsato.tanzanit.f.order;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.campaign2.OrderProductDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class OrderBalance extends BaseRecord {

   public int orderId;

   public int productId;

   public int rank;

   public String sortKey;

   public double amount;

   public double reserve;

   public int sequence;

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

   public int itemId;
   public String productName;
   public String name;
   public String title;
   public String code;
   public int campaignId;
   public int campaignProductTypeId;
   public int block;
   public int type;
   public int mode;
   public int level;
   public int state;
   public double quantity;
   public double bonusQuantity;
   public double bonusLimit;
   public double filledQuantity;
   public double filledPercent;
   public double discount;
   public double discount1;
   public double discount2;
   public double discount1Input;
   public double discount2Input;
   public double discountPercent;
   public double fixedPercent;
   public double discountValue;
   public double discountUnit;
   public double discountUnitUser;
   public double discountBonus;
   public double discountBonusUser;
   public double price;
   public double totalPrice;
   public double amountCreditNote;
   public double sum1;
   public double sum2;
   public double ordered;
   public double total;
   public int stock;
   public int primaryAmount;
   public int secondaryAmount;
   public boolean selected;
   public Date regTime;
   public Date modiTime;
   public Date serverTime;

   public int save(TanzanitDatabase dm) {
      return new OrderProductDao(dm).insertAndGetId(this);
   }

   /**
    * !(x >= 0.00) is also true for NaN, so a negative or NaN openLimit selects openFallback;
    * createCorrection sets -1 to get this case.
    */
   public void applyRoundedOpen() {
      if (!(openLimit >= 0.00)) {
         roundedOpen = openFallback;
      } else {
         roundedOpen = this.openLimit;
      }
   }

   /**
    * Same rule on the close side; roundedClose feeds isEmptyBalance and the list's amount checks.
    */
   public void applyRoundedClose() {
      if (!(closeLimit >= 0.00)) {
         roundedClose = closeFallback;
      } else {
         roundedClose = closeLimit;
      }
   }

   /**
    * A negative input leaves the current discount unchanged. Run this before recalculate, which
    * reads discount1.
    */
   public void applyDiscount() {
      if (discount1Input >= 0) {
         discount1 = discount1Input;
      }
      if (discount2Input >= 0) {
         discount2 = discount2Input;
      }
   }

   /**
    * Rounds to cents at each step. Example: quantity 3, price 12.5 and discount1 10 give sum1 37.5
    * and sum2 33.75, which becomes amount.
    */
   public void recalculate() {
      sum1 = Math.round(quantity * price * 100.0) / 100.0;
      sum2 = Math.round(sum1 * (100.0 - discount1) / 100.0 * 100.0) / 100.0;
      // ord_Product keeps the line's discount and amount (OrderProductDao)
      discount = discount1;
      amount = sum2;
   }

   public boolean isValid() {
      return true;
   }

}
