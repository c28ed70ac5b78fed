/*
 * Models one order with its rides, items, balances and payments, and holds the rules that decide
 * whether the current user may still edit it. The editing rules read status (3 and 4 are final),
 * parentId, userId against AppPrefs.userId, and canEdit, which updatePaidFlag derives from ride
 * start times. copyForEdit and createCorrection build fresh unsaved orders with generated ids.
 * Both then call assignNumber, which consumes a contract counter, unless copyForEdit is told to
 * skip numbering. Persistence goes through OrderDao for insert, update (non-final orders only),
 * delete, load and draft state writes.
 */
package sk.alsato.tanzanit.f.order;

import java.util.Date;
import java.util.Iterator;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.campaign2.OrderDao;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.records.DistributorCode;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.IdGenerator;

public class Order extends BaseRecord {

   public int id;

   /**
    * Set by assignNumber and mirrored into code; OrderList.findByCode matches on this field.
    */
   public String number;

   public String externalRef;

   public Date orderDate;

   public int sourceId;

   public int type;

   public int kind;

   public String name;

   public String description;

   public int source;

   /**
    * 3 and 4 count as final in isFinal, and hasPendingItem and isCorrectable also require 4.
    * Copies made in this class start at 2.
    */
   public int status;

   public int itemCount;

   public String title;

   public double amount;

   public int userId;

   public int flags;

   public String reference;

   public String code;

   public int mode;

   public String customerName;

   public String remark;

   public String customerAddress;

   public String customerEmail;

   public int state;

   public Date deliveryDate;

   public Date modifiedDate;

   public int extraInfo;

   /**
    * Nonzero on correction orders, which createCorrection points at their parent's id; ownership
    * checks and isCorrectable reject orders carrying such a value.
    */
   public int parentId;

   public boolean confirmed;

   public boolean pending;

   public int position;

   public Contract contract;

   public int counter;

   public boolean editable;

   /**
    * Computed by updatePaidFlag; lets isEditable(true) and isCompleted still accept a final order.
    */
   public boolean canEdit;

   public int branchId;

   /**
    * recalculateTotals fills totalDue from primary plus secondary allocations and totalPaid from
    * extra plus surcharge; isCorrectable needs due above paid.
    */
   public double totalDue;

   public double totalPaid;

   public String tag;

   public String region;

   public int groupId;

   public int priority;

   /**
    * Drawn from its own IdGenerator key, separate from id; OrderList.nextMultiorderId scans this
    * field for negative values.
    */
   public int multiorderId;

   public double discount;

   public int pendingCount;

   public double roundingAmount;

   public int version;

   public int origin;

   public int channel;

   public double vatRate;

   public double vatAmount;

   public String vatNumber;

   public String bankAccount;

   public String iban;

   public Date closedDate;

   public String comment;

   public String note;

   public String label;

   public boolean checked;


   public int typeId;
   public int distributorId;
   public int distributorCodeId;
   public String distributorName;
   public int compensationId;
   public double compensationValue;
   public int compensationState;
   public String compensationNote;
   public String compensationType;
   public int compensationMode;
   public String personName;
   public String personEmail;
   public String transferCode;
   public Date sendTime;
   public double amountCreditNote;
   public double productAmount;
   public double productAmountCreditNote;
   public int currencyId;
   public String currencyCode;
   public Date regTime;
   public Date modiTime;
   public String serverTime;
   public int stateUser;
   public double rideQuantity;
   public double rideFeedback;
   public int valid;
   public int watchDog;
   public int canSave;
   public int positionId;
   public int dispatchState;
   public boolean reloadRequired;
   public Date dispatchTime;
   public String typeName;
   public String registerName;
   public int addressId;
   public String addressText;
   public int userGroupId;
   public boolean needsSave;
   public int callId;
   public String callNumber;
   public String callInfo;
   public int callCount;
   public int callState;
   public int amountType;
   public boolean synced;
   public boolean sent;
   public double sum1;
   public double sum2;
   public double orderSum1;
   public double orderSum2;
   public double productsSum1;
   public double productsSum2;
   public double totalSum;
   public double totalVolume;
   public int documentType;
   public boolean changed;
   public int stockMode;
   public boolean saved;
   public boolean archived;
   public int stateFlag;
   public String lastChange;
   public int ridesCount;
   public boolean latestChecked;
   public boolean locked;
   public boolean unlocked;
   public int productGroup;
   public Date defaultDate;
   public Date dueDate;
   public int totalCount;
   public int limitCount;
   public int rideCount;
   public int rideLimit;
   public int rideQueue;
   public int phase;
   public int targetAmount;
   public int actualAmount;
   public String companyName;
   public String firstName;
   public String userFirstName;
   public String userLastName;
   public Date date;
   public String campaignName;
   public String campaignCode;
   public int validFlag;
   public String phoneNumber;
   public int highlight;
   public boolean expanded;
   public int orderType;
   public int sendState;
   public int selectable;
   public double ordered;
   public double delivered;

   public DistributorCode distributorCode;
   public OrderAddress registerLink;
   public OrderPaymentList payments;
   public RideList rides;
   public OrderItemList items;
   public OrderBalanceList balances;
   public CallMedia callOrder;


   public boolean isFinal() {
      return status == 3 || status == 4;
   }

   public boolean isCompleted() {
      // && binds tighter than ||, so this reads (final and canEdit) or hasActiveItems, and
      // editable must hold in both cases.
      return (isFinal() && canEdit || hasActiveItems()) && editable;
   }

   public boolean hasActiveItems() {
      // A rideId of 0 matches every ride, so this asks whether any ride qualifies.
      return hasPendingItem(0);
   }

   /**
    * True only for an own, non-child order with status 4 whose first item, if any, has powerEdit
    * 1. It also needs a ride (the one with rideId, or any ride when rideId is 0) of category 0
    * with status other than 1, whose start gives a positive DateUtils.compareDays against now.
    */
   public boolean hasPendingItem(int rideId) {
      if (parentId != 0 || userId != AppPrefs.userId) {
         return false;

      }

      OrderItem latest = items.size() > 0 ? items.getOrNull(0) : null;
      if (status == 4 && (latest == null || latest.powerEdit == 1)) {
         for (Ride ride : rides) {
            if (rideId == 0 || ride.rideId == rideId) {
               if (ride.category == 0) {
                  if (DateUtils.compareDays(ride.startTime, new Date()) > 0) {
                     if (ride.status != 1) {
                        return true;
                     }
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * fullCheck lets a final order through when canEdit is set, while without it any final order is
    * refused; child orders and orders of other users are refused in both modes.
    */
   public boolean isEditable(boolean fullCheck) {
      if (parentId != 0 || userId != AppPrefs.userId) {
         return false;
      }

      if (fullCheck) {
         if (isFinal() && !canEdit) {
            return false;
         }
      } else if (isFinal()) {
         return false;
      }

      return true;
   }

   /**
    * Builds an unsaved, non-final (status 2) draft from this order with a new id and multiorderId;
    * items and balances start empty, and one ride covers 100 percent from now.
    */
   public Order copyForEdit(Contract contract, boolean noNumber) {
      Order copy = new Order();

      copy.id = IdGenerator.nextId(copy.getTableName());
      copy.multiorderId = IdGenerator.nextId("ord_Order_MultiorderId");
      copy.type = type;
      copy.source = source;
      copy.userId = userId;
      copy.branchId = branchId;
      copy.groupId = groupId;
      copy.title = title;
      copy.reference = reference;
      copy.description = description;
      copy.orderDate = new Date();
      copy.currencyId = currencyId;
      copy.itemCount = 1;
      copy.externalRef = externalRef;
      copy.origin = 2;
      copy.status = 2;
      copy.kind = kind;
      copy.region = region;
      copy.mode = mode;
      copy.amount = amount;
      copy.code = code;
      copy.remark = remark;
      copy.customerName = customerName;
      copy.editable = true;
      // Only the register carries over into a new OrderAddress.
      copy.registerLink = new OrderAddress();
      copy.registerLink.registerId = registerLink.registerId;
      copy.payments = new OrderPaymentList();

      // Each payment object is shared with this order, not cloned, and its orderId is rewritten to
      // the copy's id, which this order's list sees too.
      for (OrderPayment src : payments) {
         src.orderId = copy.id;
         copy.payments.add(src);
      }

      copy.items = new OrderItemList();
      copy.balances = new OrderBalanceList();
      copy.rides = new RideList();

      Ride ride = new Ride();
      ride.startTime = copy.orderDate;
      ride.percent = 100.00;
      ride.slots = new AllocationList();
      copy.rides.add(ride);

      // With noNumber the copy gets no number or code, and no contract counter is consumed.
      if (!noNumber) {
         copy.contract = copy.assignNumber(null);
         copy.rides.assignDefaultLabels(copy.number);
      }

      return copy;
   }

   /**
    * Example: one ride with allocations (primary 10, secondary 2, extra 4, surcharge 1) and (5, 0,
    * 5, 0) gets weight 17 and amount 10, so totalDue is 17 and totalPaid is 10. A ride with null
    * or empty slots adds 0.
    */
   public void recalculateTotals() {
      totalDue = 0.00;
      totalPaid = 0.00;

      if (rides.size() > 0) {
         for (Ride ride : rides) {
            ride.weight = 0.00;
            ride.amount = 0.00;
            if (ride.slots != null && ride.slots.size() > 0) {
               for (Allocation allocation : ride.slots) {
                  ride.weight += allocation.primary + allocation.secondary;
                  ride.amount += allocation.extra + allocation.surcharge;
               }
            }
            totalDue += ride.weight;
            totalPaid += ride.amount;
         }
      }

   }

   /**
    * Counts rides whose status is not 1; with no rides itemCount ends at 0.
    */
   public void recountItems() {
      itemCount = 0;
      if (rides.size() > 0) {
         for (Ride ride : rides) {
            if (ride.status != 1) {
               itemCount += 1;
            }
         }
      }
   }

   /**
    * True when nothing is open and no close limit is set: amount plus roundedClose is exactly 0,
    * closeFallback is 0 and closeLimit is negative. The comparisons are exact on doubles.
    */
   public boolean isEmptyBalance(OrderBalance balance) {
      return balance.amount + balance.roundedClose == 0.00 && balance.closeFallback == 0.00 && balance.closeLimit < 0.00;
   }

   /**
    * Runs insert inside one transaction on the shared TanzanitDatabase instance. Only a result of
    * exactly 1 marks it successful before endTransaction runs in finally, so any other count or an
    * exception leaves it unmarked.
    */
   public int saveInTransaction() {
      TanzanitDatabase dm = TanzanitDatabase.instance;

      dm.getDatabase().beginTransaction();
      try {
         int result = insert(dm);
         if (result == 1) {
            dm.getDatabase().setTransactionSuccessful();
         }
         return result;
      } finally {
         dm.getDatabase().endTransaction();
      }
   }

   public int insert(TanzanitDatabase dm) {
      return new OrderDao(dm).insert(this);
   }

   /**
    * Final orders are not written: 0 is returned without calling OrderDao.
    */
   public int update(TanzanitDatabase dm) {
      if (!isFinal()) {
         return new OrderDao(dm).update(this);
      }

      return 0;
   }

   /**
    * Drops each item whose campaign has no balance with amount plus roundedClose of at least 1;
    * the iterator's remove keeps the loop valid while the list shrinks.
    */
   public void removeUnmatchedItems() {
      if (items.size() > 0) {
         Iterator<OrderItem> iterator = items.iterator();
         while (iterator.hasNext()) {
            OrderItem item = iterator.next();
            if (!balances.hasAmountAtLeast(item.campaignId, 1)) {
               iterator.remove();
            }
         }
      }
   }

   /**
    * Removes each balance that isEmptyBalance accepts, together with that product's allocations in
    * every ride; i-- rechecks the index, since the next balance shifts into it.
    */
   public void removeEmptyBalances() {
      if (balances.size() > 0) {
         for (int i = 0; i < balances.size(); i++) {
            OrderBalance balance = balances.get(i);
            if (isEmptyBalance(balance)) {
               rides.removeAllocationsFor(balance.productId);
               balances.remove(i);
               i--;
            }
         }
      }
   }

   /**
    * Returns null unless isCorrectable. The child order points at this one through parentId. Each
    * slot's balance is the unsettled remainder from open rides (status 0) of category 1 or 3.
    * Example: primary 50, extra 20, secondary 5, surcharge 5 gives quantity 30, bonusQuantity 0 and
    * totalDue 30.
    */
   public Order createCorrection(Contract contract) {
      if (isCorrectable()) {
         Order copy = new Order();
         copy.id = IdGenerator.nextId(copy.getTableName());
         copy.parentId = id;
         // Type 1, origin 1 and mode 1 mark the correction; the currency comes from settings, not
         // from this order.
         copy.type = 1;
         copy.source = source;
         copy.userId = userId;
         copy.branchId = branchId;
         copy.groupId = groupId;
         copy.name = name;
         copy.title = title;
         copy.orderDate = new Date();
         copy.currencyId = SettingsHelper.getCurrencyId();
         copy.origin = 1;
         copy.status = 2;
         copy.kind = kind;
         copy.mode = 1;
         copy.itemCount = 1;
         copy.editable = true;
         copy.registerLink = new OrderAddress();
         copy.registerLink.registerId = registerLink.registerId;
         copy.balances = new OrderBalanceList();

         if (balances.size() > 0) {
            for (OrderBalance balance : balances) {
               OrderBalance newBalance = new OrderBalance();
               newBalance.productId = balance.productId;
               newBalance.fixedAmount = balance.fixedAmount;
               // Negative limits mean no limit, so applyRoundedOpen and applyRoundedClose use the
               // fallback fields.
               newBalance.closeLimit = -1.00;
               newBalance.openLimit = -1.00;
               copy.balances.add(newBalance);
            }

            if (rides.size() > 0) {
               for (Ride ride : rides) {
                  if (ride.category != 1 && ride.category != 3) {
                     continue;
                  }

                  if (ride.status != 0) {
                     continue;
                  }

                  for (Allocation allocation : ride.slots) {
                     // Fully settled allocations add nothing and are skipped.
                     if (allocation.primary == allocation.extra && allocation.secondary == allocation.surcharge) {
                        continue;
                     }

                     for (OrderBalance balanceItem : copy.balances) {
                        // Allocations are matched to balances by slotIndex against productId. Only
                        // the first match is updated, and an allocation with no matching balance
                        // is dropped.
                        if (balanceItem.productId == allocation.slotIndex) {
                           balanceItem.quantity += allocation.primary - allocation.extra;
                           balanceItem.bonusQuantity += allocation.secondary - allocation.surcharge;
                           break;
                        }
                     }
                  }
               }
            }

            // Balances with nothing outstanding are removed; i-- rechecks the shifted index.
            for (int i = 0; i < copy.balances.size(); i++) {
               OrderBalance balanceItem = copy.balances.get(i);
               if (balanceItem.quantity == 0.00 && balanceItem.bonusQuantity == 0.00) {
                  copy.balances.remove(i);
                  i--;
               }
            }
         }

         copy.totalDue = 0.00;
         for (OrderBalance balanceItem : copy.balances) {
            copy.totalDue += balanceItem.quantity + balanceItem.bonusQuantity;
         }

         copy.rides = new RideList();

         Ride ride = new Ride();
         // Unlike in copyForEdit, the single ride gets its own generated id and a weight equal to
         // totalDue, with one allocation per remaining balance.
         ride.rideId = IdGenerator.nextId(ride.getTypeName());
         ride.startTime = copy.orderDate;
         ride.percent = 100.00;
         ride.weight = copy.totalDue;
         ride.slots = new AllocationList();
         for (OrderBalance balanceItem : copy.balances) {
            Allocation allocation = new Allocation();
            allocation.slotIndex = balanceItem.productId;
            allocation.primary = balanceItem.quantity;
            allocation.secondary = balanceItem.bonusQuantity;
            ride.slots.add(allocation);
         }
         copy.rides.add(ride);

         copy.contract = copy.assignNumber(null);
         copy.rides.assignDefaultLabels(copy.number);

         return copy;
      }

      return null;
   }

   /**
    * Uses the given contract or, when null, the one found for AppPrefs.appUserId; with none,
    * number and code stay unchanged and null is returned. A found contract has renewals
    * incremented in memory. Example: duration 25 with renewals going from 6 to 7 pads with 11 - 3
    * = 8 zeros, giving 25000000007. If the two parts together exceed 11 characters, substring gets
    * a negative end and throws.
    */
   public Contract assignNumber(Contract contract) {
      if (contract == null) {
         contract = new UserAppDao().findByUserAppId(AppPrefs.appUserId);
      }

      if (contract != null) {
         // number = prefix, zero padding up to 11 characters, incremented counter
         String dur = String.valueOf(contract.duration);
         contract.renewals++;
         String cnt = String.valueOf(contract.renewals);
         this.number = String.format("%s%s%s", dur, "00000000000".substring(0, 11 - (dur.length() + cnt.length())), cnt);
         this.code = this.number;
      }

      return contract;
   }

   /**
    * Also the IdGenerator key for order ids, both here and in OrderList.nextNumber.
    */
   public String getTableName() {
      return "ord_Order";
   }

   public int delete(TanzanitDatabase dm) {
      return new OrderDao(dm).removeOrder(this);
   }

   /**
    * An order can be picked for sending while it may still be edited and is not final.
    */
   public boolean isSelectable() {
      return isEditable(false);
   }

   public boolean isValid() {
      return true;
   }

   /**
    * canEdit starts as true only for an own, non-child order when module 12 is not read-only. For
    * a final order with rides, any ride whose start compares at or before now clears it; non-final
    * orders keep the first value.
    */
   public void updatePaidFlag() {
      this.canEdit = this.parentId == 0 && this.userId == AppPrefs.userId && !AppPrefs.isModuleReadOnly(12);

      if (!this.isFinal() || this.rides == null || this.rides.size() <= 0) {
         return;
      }

      Date now = new Date();
      for (Ride ride : this.rides) {
         if (DateUtils.compareTimes(ride.startTime, now) <= 0) {
            this.canEdit = false;
            return;
         }
      }
   }

   /**
    * Setting the same state does nothing and writes nothing; with store, the new state is written
    * through OrderDao.updateDraft by id.
    */
   public void setState(int newState, boolean store) {
      if (state != newState) {
         state = newState;

         if (store) {
            new OrderDao().updateDraft(id, state);
         }
      }
   }

   /**
    * Passes a null database to OrderDao and returns its updateOrder result.
    */
   public int load() {
      return loadFrom(null);
   }

   public int loadFrom(TanzanitDatabase dm) {
      return new OrderDao(dm).updateOrder(this);
   }

   /**
    * The checks run cheapest first: the query runs only for a non-child order with status 4, due
    * above paid, no pending count and at least one ride. totalDue and totalPaid are read as
    * stored, so they match the rides only after recalculateTotals.
    */
   public boolean isCorrectable() {
      if (parentId > 0) {
         return false;
      } else if (status != 4) {
         return false;

      } else if (totalDue <= totalPaid) {
         return false;
      } else if (pendingCount > 0) {
         return false;
      } else if (rides.size() <= 0) {
         return false;
      } else {
         // no other correction of this order may be open
         OrderDao dao = new OrderDao();
         OrderFilter filter = new OrderFilter();
         // The id and both states are ints formatted into the clause; orders in state 4 or 1 do
         // not block.
         filter.whereClause = String.format("a.MasterId = %s AND a.State NOT IN (%s, %s)", String.valueOf(this.id), String.valueOf(4), String.valueOf(1));
         return dao.findByFilter(filter).size() <= 0;
      }
   }

   /**
    * Returns the first item's masterId when positive, else its campaignId; returns 0 when there
    * are no items.
    */
   public int getFirstItemId() {
      int id = 0;
      if (items.size() > 0) {
         OrderItem orderItem = items.get(0);
         id = orderItem.masterId > 0 ? orderItem.masterId : orderItem.campaignId;
      }

      return id;
   }
}
