/*
 * Converts Payment2 records to and from JSON objects that use the table's column names, PersonId,
 * TypeId, ContactValueId, Note, RegTime, ModiTime and ServerTime. parseItem overrides the
 * SyncResponse hook and appends each valid parsed record to items.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Payment2;
import sk.alsato.tanzanit.records.PaymentList2;

public class ContactValueJson2 extends SyncResponse
{
	/**
	 * Keys are matched without regard to case, and null values and unrecognised keys are skipped.
	 * Dates go through parseMsDateAlt. The record is returned only if isValid accepts it,
	 * otherwise the result is null.
	 */
	public static Payment2 fromJson(JSONObject jso)
	{
		Payment2 item = new Payment2();
		JSONArray j = jso.names();
		String n;
		for (int i = 0; i < j.length(); i++)
		{
			n = j.optString(i);
			if ((n != null) && !jso.isNull(n))
			{
				if (n.equalsIgnoreCase("PersonId"))
				{
					item.year = jso.optInt(n);
        }
        else if (n.equalsIgnoreCase("TypeId"))
        {
          item.month = jso.optInt(n);
        }
        else if (n.equalsIgnoreCase("ContactValueId"))
        {
          item.day = jso.optInt(n);
        }
        else if (n.equalsIgnoreCase("Note"))
        {
          item.method = jso.optString(n);
        }
        else if (n.equalsIgnoreCase("RegTime"))
        {
          item.paidDate = TextUtil.parseMsDateAlt(jso.optString(n));
        }
        else if (n.equalsIgnoreCase("ModiTime"))
        {
          item.dueDate = TextUtil.parseMsDateAlt(jso.optString(n));
        }
        else if (n.equalsIgnoreCase("ServerTime"))
        {
          item.refundDate = TextUtil.parseMsDateAlt(jso.optString(n));
        }
      }
    }
    return (item.isValid() ? item : null);
  }

  /**
   * Zero ids, an empty Note and null dates are left out. ModiTime carries refundDate when it is
   * set and otherwise dueDate, and no ServerTime key is written. Example: with refundDate null and
   * dueDate set, ModiTime holds dueDate. The linked invoice is nested under "ContactValue" through
   * ContactValueJson.
   */
  public static JSONObject toJson(Payment2 item) throws JSONException
  {
    JSONObject json = new JSONObject();

    if (item.year != 0)
    {
      json.put("PersonId", item.year);
    }
    if (item.month != 0)
    {
      json.put("TypeId", item.month);
    }
    if (item.day != 0)
    {
      json.put("ContactValueId", item.day);
    }
    if (!TextUtil.isEmpty(item.method))
    {
      json.put("Note", item.method);
    }
    if (item.paidDate != null)
    {
      json.put("RegTime", TextUtil.formatMsDateAlt(item.paidDate));
    }
    if ((item.refundDate != null) || (item.dueDate != null))
    {
      json.put("ModiTime", TextUtil.formatMsDateAlt((item.refundDate != null ? item.refundDate : item.dueDate)));
    }
		if (item.invoice != null)
		{
			json.put("ContactValue", ContactValueJson.toJson(item.invoice));
		}
		return json;
	}

	/**
	 * The array keeps the order of the list, with one object per item.
	 */
	public static JSONArray toJsonArray(PaymentList2 items) throws JSONException
	{
		JSONArray json = new JSONArray();

		for (Payment2 item : items)
    {
      json.put(toJson(item));
    }
    return json;
  }

  public PaymentList2 items = new PaymentList2();

  /**
   * Records that fromJson rejects come back as null and are not added to items.
   */
  @Override
  public void parseItem(JSONObject jso)
  {
		Payment2 item = fromJson(jso);
		if (item != null)
    {
      items.add(item);
    }
  }
}
