/*
 * Converts orders between the sync JSON format and Order objects. parseItem, the SyncResponse hook
 * for one item, keeps only the orders that fromJson builds and that pass isValid, and collects
 * them in orders. fromJson maps known keys onto fields and hands nested objects and arrays to
 * RegisterJson, OrderPersonJson, OrderCampaignJsonParser, OrderProductJson and RideJson. toJson
 * does the reverse through the same helpers and returns the JSON as text. The two directions are
 * not mirror images, because some keys are read but never written and one is written but never
 * read.
 */
package sk.alsato.tanzanit.campaign2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.call.CallOrderSync;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderList;

public class OrderJson extends SyncResponse {
    /**
     * Accumulates every order that parseItem accepts; it starts empty and nothing here clears it,
     * so repeated parses append.
     */
    public OrderList orders = new OrderList();

    @Override
    public void parseItem(JSONObject json) throws JSONException {
        // An item that fromJson rejects is dropped silently, while a JSONException from a
        // malformed nested value propagates to the caller.
        Order f = fromJson(json);
        if (f != null) {
            orders.add(f);
        }
    }

    /**
     * Walks the object's own key names instead of looking keys up, so unknown keys are ignored and
     * case does not matter; "orderid" and "OrderId" both set id. Returns null when the built order
     * fails isValid.
     */
    public static Order fromJson(JSONObject json) throws JSONException {
        Order f = new Order();
        JSONArray jsonNames = json.names();
        for (int n = 0; n < jsonNames.length(); n++) {
            String name = jsonNames.optString(n);
            // JSON null values are skipped, so the field keeps the default Order gives it instead
            // of becoming 0 or the text "null".
            if (name != null && !json.isNull(name)) {
                if (name.equalsIgnoreCase("OrderId")) {
                    // optInt falls back to 0 and optDouble to NaN when a value cannot be
                    // converted; for example, "abc" under OrderId leaves id at 0.
                    f.id = json.optInt(name);
                } else if (name.equalsIgnoreCase("TypeId")) {
                    f.typeId = json.optInt(name);
                } else if (name.equalsIgnoreCase("NumberOrder")) {
                    f.number = json.optString(name);
                } else if (name.equalsIgnoreCase("DistributorId")) {
                    f.distributorId = json.optInt(name);
                } else if (name.equalsIgnoreCase("DistributorCodeId")) {
                    f.distributorCodeId = json.optInt(name);
                } else if (name.equalsIgnoreCase("CompensationId")) {
                    f.compensationId = json.optInt(name);
                } else if (name.equalsIgnoreCase("CompensationValue")) {
                    f.compensationValue = json.optDouble(name);
                } else if (name.equalsIgnoreCase("CompensationState")) {
                    f.compensationState = json.optInt(name);
                } else if (name.equalsIgnoreCase("CompensationNote")) {
                    f.compensationNote = json.optString(name);
                } else if (name.equalsIgnoreCase("PersonName")) {
                    f.personName = json.optString(name);
                } else if (name.equalsIgnoreCase("PersonEmail")) {
                    f.personEmail = json.optString(name);
                } else if (name.equalsIgnoreCase("TransferCode")) {
                    f.transferCode = json.optString(name);
                } else if (name.equalsIgnoreCase("Note")) {
                    f.note = json.optString(name);
                } else if (name.equalsIgnoreCase("Draft")) {
                    // The key Draft fills state, while the key State further down fills status, so
                    // keep the two apart when adding keys.
                    f.state = json.optInt(name);
                } else if (name.equalsIgnoreCase("UserId")) {
                    f.userId = json.optInt(name);
                } else if (name.equalsIgnoreCase("OrderDate")) {
                    // Dates arrive as text and go through TextUtil.parseMsDate; toJson writes them
                    // back with the matching formatMsDate.
                    f.orderDate = TextUtil.parseMsDate(json.optString(name));
                } else if (name.equalsIgnoreCase("SendTime")) {
                    f.sendTime = TextUtil.parseMsDate(json.optString(name));
                } else if (name.equalsIgnoreCase("Amount")) {
                    f.amount = json.optDouble(name);
                } else if (name.equalsIgnoreCase("AmountCreditNote")) {
                    f.amountCreditNote = json.optDouble(name);
                } else if (name.equalsIgnoreCase("ProductAmount")) {
                    f.productAmount = json.optDouble(name);
                } else if (name.equalsIgnoreCase("ProductAmountCreditNote")) {
                    f.productAmountCreditNote = json.optDouble(name);
                } else if (name.equalsIgnoreCase("CurrencyId")) {
                    f.currencyId = json.optInt(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    f.regTime = TextUtil.parseMsDate(json.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    f.modiTime = TextUtil.parseMsDate(json.optString(name));
                } else if (name.equalsIgnoreCase("State")) {
                    f.status = json.optInt(name);
                } else if (name.equalsIgnoreCase("StateUser")) {
                    f.stateUser = json.optInt(name);
                } else if (name.equalsIgnoreCase("RideQuantity")) {
                    f.rideQuantity = json.optDouble(name);
                } else if (name.equalsIgnoreCase("RideFeedback")) {
                    f.rideFeedback = json.optDouble(name);
                } else if (name.equalsIgnoreCase("Valid")) {
                    f.valid = json.optInt(name);
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    // ServerTime stays as the raw string, unlike the other timestamps, and toJson
                    // echoes it unchanged.
                    f.serverTime = json.optString(name);
                } else if (name.equalsIgnoreCase("MasterId")) {
                    f.parentId = json.optInt(name);
                } else if (name.equalsIgnoreCase("MultiorderId")) {
                    f.multiorderId = json.optInt(name);
                } else if (name.equalsIgnoreCase("WatchDog")) {
                    f.watchDog = json.optInt(name);
                } else if (name.equalsIgnoreCase("CanSave")) {
                    f.canSave = json.optInt(name);
                } else if (name.equalsIgnoreCase("PositionId")) {
                    f.positionId = json.optInt(name);
                } else if (name.equalsIgnoreCase("Register")) {
                    // getJSONObject and getJSONArray throw JSONException when the value has
                    // another type, which aborts the whole order rather than skipping just this
                    // key.
                    f.registerLink = RegisterJson.fromJson(json.getJSONObject(name));
                } else if (name.equalsIgnoreCase("OrderPersons")) {
                    f.payments = OrderPersonJson.fromJsonArray(json.getJSONArray(name));
                } else if (name.equalsIgnoreCase("Campaigns")) {
                    f.items = OrderCampaignJsonParser.parseOrders(json.getJSONArray(name));
                } else if (name.equalsIgnoreCase("Products")) {
                    f.balances = OrderProductJson.listFromJson(json.getJSONArray(name));
                } else if (name.equalsIgnoreCase("Rides")) {
                    f.rides = RideJson.listFromJson(json.getJSONArray(name));
                }
            }
        }

        // Callers of fromJson must handle the null returned here.
        if (!f.isValid()) {
            return null;
        }
        return f;
    }

    /**
     * Identifiers, Draft, UserId, the four amounts, CurrencyId, State, the ride figures and Valid
     * are always written. The other keys appear only when they carry a value, so the receiver sees
     * them as absent rather than as zero or empty.
     */
    public static String toJson(Order f) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("OrderId", f.id);
        json.put("TypeId", f.typeId);
        // A null or empty number is written as an empty string, so NumberOrder is always present.
        json.put("NumberOrder", TextUtil.isEmpty(f.number) ? "" : f.number);
        json.put("DistributorId", f.distributorId);
        json.put("DistributorCodeId", f.distributorCodeId);
        json.put("CompensationId", f.compensationId);

        // Only positive values are sent: a value of 0, a negative value, or NaN left by optDouble
        // all fail the > 0 test, and the key is omitted.
        if (f.compensationState > 0) {
            json.put("CompensationState", f.compensationState);
        }

        if (f.compensationValue > 0) {
            json.put("CompensationValue", f.compensationValue);
        }

        if (!TextUtil.isEmpty(f.compensationNote)) {
            json.put("CompensationNote", f.compensationNote);
        }

        if (!TextUtil.isEmpty(f.personName)) {
            json.put("PersonName", f.personName);
        }

        if (!TextUtil.isEmpty(f.personEmail)) {
            json.put("PersonEmail", f.personEmail);
        }

        if (!TextUtil.isEmpty(f.transferCode)) {
            json.put("TransferCode", f.transferCode);
        }

        if (!TextUtil.isEmpty(f.note)) {
            json.put("Note", f.note);
        }

        json.put("Draft", f.state);
        json.put("UserId", f.userId);

        if (f.orderDate != null) {
            json.put("OrderDate", TextUtil.formatMsDate(f.orderDate));
        }

        if (f.sendTime != null) {
            json.put("SendTime", TextUtil.formatMsDate(f.sendTime));
        }

        // JSONObject.put rejects NaN and infinite doubles with a JSONException, so an amount left
        // NaN by fromJson makes this method throw.
        json.put("Amount", f.amount);
        json.put("AmountCreditNote", f.amountCreditNote);
        json.put("ProductAmount", f.productAmount);
        json.put("ProductAmountCreditNote", f.productAmountCreditNote);
        json.put("CurrencyId", f.currencyId);

        if (f.regTime != null) {
            json.put("RegTime", TextUtil.formatMsDate(f.regTime));
        }

        json.put("State", f.status);
        json.put("RideQuantity", f.rideQuantity);
        json.put("RideFeedback", f.rideFeedback);
        json.put("Valid", f.valid);

        // Without a stored server time the modification time is sent instead
        if (!TextUtil.isEmpty(f.serverTime)) {
            json.put("ServerTime", f.serverTime);
        } else if (f.modiTime != null) {
            json.put("ServerTime", TextUtil.formatMsDate(f.modiTime));
        }

        // MasterId, MultiorderId, WatchDog and PositionId are left out when they are 0 or
        // negative.
        if (f.parentId > 0) {
            json.put("MasterId", f.parentId);
        }

        if (f.multiorderId > 0) {
            json.put("MultiorderId", f.multiorderId);
        }

        if (f.watchDog > 0) {
            json.put("WatchDog", f.watchDog);
        }

        if (f.positionId > 0) {
            json.put("PositionId", f.positionId);
        }

        if (f.registerLink != null) {
            json.put("Register", RegisterJson.toJson(f.registerLink));
        }

        // Null and empty lists are both omitted, so an order with no payments produces no
        // OrderPersons key at all rather than [].
        if (f.payments != null && f.payments.size() > 0) {
            json.put("OrderPersons", OrderPersonJson.toJsonArray(f.payments));
        }

        if (f.items != null && f.items.size() > 0) {
            json.put("Campaigns", OrderCampaignJsonParser.toJsonArray(f.items));
        }

        if (f.balances != null && f.balances.size() > 0) {
            json.put("Products", OrderProductJson.listToJson(f.balances));
        }

        if (f.rides != null && f.rides.size() > 0) {
            json.put("Rides", RideJson.listToJson(f.rides));
        }

        // fromJson has no branch for Call. CanSave, StateUser and ModiTime are read there but not
        // written under their own keys here, so a parse-then-serialise round trip does not carry
        // them.
        if (f.callOrder != null) {
            json.put("Call", CallOrderSync.toJson(f.callOrder));
        }

        // Returns text rather than a JSONObject, so the result cannot be nested directly the way
        // OrderPersonJson.toJson's result is.
        return json.toString();
    }
}
