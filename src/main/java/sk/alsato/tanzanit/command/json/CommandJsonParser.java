/*
 * Turns each command JSON object of a sync response into a Product and collects the valid ones in
 * commands. parseItem hands each object to parseCommand, which walks the object's keys, matching
 * them case-insensitively, and copies TypeId into productId and Command into name. Keys that are
 * unknown or hold JSON null leave the Product untouched. An object that fails isValid yields null
 * and is not added.
 */
package sk.alsato.tanzanit.command.json;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model6.Product;
import sk.alsato.tanzanit.model6.ProductList;

public class CommandJsonParser extends SyncResponse {

  /**
   * Holds every command that parseItem accepts, in the order the objects arrive.
   */
  public ProductList commands = new ProductList();

  public static Product parseCommand(final JSONObject o) {
    final Product command = new Product();

    final JSONArray names = o.names();
    String name;
    for (int i = 0; i < names.length(); i++) {
      name = names.optString(i);
      if ((name != null) && !o.isNull(name)) {
        // only TypeId and Command are kept, the other known fields are read and discarded
        if (name.equalsIgnoreCase("AppCommandId") || name.equalsIgnoreCase("UserAppId")) {
          o.optInt(name);
        } else if (name.equalsIgnoreCase("TypeId")) {
          command.productId = o.optInt(name);
        } else if (name.equalsIgnoreCase("Name")) {
          o.optString(name);
        } else if (name.equalsIgnoreCase("Command")) {
          command.name = o.optString(name);
        } else if (name.equalsIgnoreCase("Position")) {
          o.optInt(name);
        } else if (name.equalsIgnoreCase("RegTime") || name.equalsIgnoreCase("ModiTime")) {
          TextUtil.parseMsDateAlt(o.optString(name));
        } else if (name.equalsIgnoreCase("State")) {
          o.optInt(name);
        } else if (name.equalsIgnoreCase("ServerTime")) {
          TextUtil.parseMsDateAlt(o.optString(name));
        }
      }
    }
    return command.isValid() ? command : null;
  }

  @Override
  public void parseItem(final JSONObject o) {
    Product command = parseCommand(o);
    if (command != null) {
      commands.add(command);
    }
  }

}
