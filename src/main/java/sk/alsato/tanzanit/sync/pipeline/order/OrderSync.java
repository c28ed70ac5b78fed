/*
 * Keeps local orders and the server in step in both directions. readEntityData pulls a page for
 * request code 2060 into ord_Order, writing only when syncState is 1. syncByNumbers, syncByState
 * and markDispatchedByNumbers load local orders by filter and post each one through saveOrder
 * until isActive turns false. syncState also picks the save action in saveOrder: 3, set by
 * syncByNumbers, uses the standalone action and does not report code -5009.
 */
package sk.alsato.tanzanit.sync.pipeline.order;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallOrderDao;
import sk.alsato.tanzanit.campaign2.OrderDao;
import sk.alsato.tanzanit.campaign2.OrderJson;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderFilter;
import sk.alsato.tanzanit.model2.DocumentKeyRecord;
import sk.alsato.tanzanit.model7.Label;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class OrderSync extends EntitySync<Order> {
  public OrderSync(OrderSyncRunner owner) {
    super(owner.session);
    requestCode = 2060;
    tableName = "ord_Order";
  }

  @Override
  public void readEntityData(int startId) throws IOException,
    ParserConfigurationException, JSONException, SAXException {
    String json = SyncService.getEntity(requestCode, startId);

    OrderJson entity = new OrderJson();
    entity.load(json);
    ArrayList<Order> rows = entity.orders;
    currentPage = entity.endRowId;
    totalCount = entity.pageSize;
    // Counters come from the response before its state is checked.
    pageCount = rows.size();

    // Úspešnosť spracovania
    if (entity.state == 0) {
      // Spracovať výsledky
      if (syncState == 1)
      {
        // Vymazať
        if (entity.deletedItems != null && entity.deletedItems.size() > 0)
        {
          entity.deletedItems.deleteFrom("ord_Order");
        }

        // Uložiť
        if (rows.size() > 0)
        {
          processedCount = processedCount + rows.size();

          // Uložiť záznamy
          OrderDao dao = new OrderDao();
          dao.database.getWritableDatabase().beginTransaction();
          int packetNumber = 0;
          try
          {
            for (Order row : rows) {
              // insertPrepared runs only when updatePrepared returns 0. Every 1000th row commits
              // and reopens the transaction, and the finally block rolls back only an unfinished
              // chunk on error.
              if (dao.updatePrepared(row) == 0)
              {
                dao.insertPrepared(row);
              }
              packetNumber++;
              if (packetNumber % 1000 == 0)
              {
                dao.database.getWritableDatabase().setTransactionSuccessful();
                dao.database.getWritableDatabase().endTransaction();
                dao.database.getWritableDatabase().beginTransaction();
              }
            }
            dao.database.getWritableDatabase().setTransactionSuccessful();
          }
          finally {
            dao.database.getWritableDatabase().endTransaction();
            dao.closeInsertStatement();
            dao.closeUpdateStatement();
          }
        }
      }
      else
        fail(2);
    }
    else
      fail(1);
  }

  /**
   * Serialises the order with OrderJson.toJson, posts it, and parses the reply with the same
   * parser. Only a reply state of 0 adds to processedCount and applies the returned order.
   */
  private void saveOrder(Order order) throws IOException, ParserConfigurationException,
      JSONException, SAXException {
    // Pripraviť dáta
    String json = OrderJson.toJson(order);

    // Poslať na uloženie
    String postResponse = SyncService.postItem(
      syncState == 3 ? "SaveOrdOrderAsAlone" : "SaveOrdOrder",
      json
    );
    OrderJson entity = new OrderJson();
    entity.load(postResponse);

    // Dispatched orders, and every order in by-number mode, add a Label with the order number and
    // the reply state to connection.dataSet, whether or not the save succeeded.
    if (order.dispatchState == 3 || syncState == 3)
    {
      Label status = new Label();
      status.name = order.number;
      status.code = entity.state;
      connection.dataSet.add(status);
    }

    if (entity.state == 0)
    {
      processedCount = processedCount + 1;

      // Spracovať výsledok
      if (order != null)
      {
        // Only the first returned order is used. An empty list leaves nothing to apply.
        Order orderResponse = entity.orders.size() > 0 ? entity.orders.get(0) : null;

        if (orderResponse != null)
        {
          // The local order is saved only when the server status is not 1 and the order is
          // still at dispatchState 1. Otherwise the response object is flagged and loaded.
          if (orderResponse.status != 1 && order.dispatchState == 1)
          {
            order.saveInTransaction();
          }
          else
          {
            orderResponse.reloadRequired = true;
            orderResponse.load();
          }
        }
      }
    }
    else
    {
      // Kód -5009 pri samostatnom ukladaní sa nehlási ako chyba
      if (syncState == 3 && entity.state == -5009)
      {}
      else
        reportError(2, entity.errorMessage);
    }
  }

  /**
   * Null or empty input only reports progress with 1 and then 2. For example, numbers A1 and O'B
   * give the clause a.NumberOrder IN ('A1','O''B').
   */
  public void syncByNumbers(ArrayList<String> numbers) throws IOException, ParserConfigurationException,
      JSONException, SAXException {
    notifyProgress(processedCount, 1);
    if (numbers != null && numbers.size() > 0) {
      syncState = 3;
      OrderDao dao = new OrderDao();
      dao.depth = 1;
      OrderFilter filter = new OrderFilter();
      filter.whereClause = String.format("a.NumberOrder IN ('%s')", joinQuoted(numbers));
      ArrayList<Order> source = dao.findByFilter(filter);
      if (source.size() > 0)
      {
        Date now = new Date();
        for (Order order : source) {
          // Only orders already at dispatchState 3 get the current time before the post.
          if (order.dispatchState == 3)
          {
            order.dispatchTime = now;
          }
          // Once isActive is false, the loop stops and the remaining orders are not posted, but
          // the closing progress call still runs.
          if (isActive()) {
            // Indikovať priebeh spracovania
            notifyProgress(processedCount, 1);

            // Poslať na uloženie
            saveOrder(order);
          }
          else
            break;
        }
      }
    }
    notifyProgress(processedCount, 2);
  }

  /**
   * State 1 selects the ord_Order rows in State 1 (filter.state), the deleted ones. Any other
   * value selects only rows with State = 2.
   */
  public void syncByState(int state) throws IOException, ParserConfigurationException, JSONException,
      SAXException {
    notifyProgress(processedCount, 1);
    // Lokálny príznak spracovania
    syncState = 2;

    OrderDao dao = new OrderDao();

    ArrayList<Order> source;
    // Načítať pôvodné záznamy
    dao.depth = 1;
    {
      OrderFilter filter = new OrderFilter();
      filter.depth = 1;
      if (state != 1)
        filter.whereClause = String.format("a.State = %s", 2);
      else {
        filter.customSelect = "SELECT a.* FROM ord_Order a";
        filter.state = state;
      }
      source = dao.findByFilter(filter);

      // Vyladiť objekty pridaním väzieb
      for (Order order : source) {
        // Orders without a callOrder get the first CallOrderDao match for a key whose sequence is
        // the order id. This happens for every loaded order before any post.
        if (order.callOrder == null) {
          CallOrderDao callOrderDao = new CallOrderDao();
          DocumentKeyRecord key = new DocumentKeyRecord();
          key.sequence = order.id;
          order.callOrder = callOrderDao.findFirst(key);
        }
      }
    }

    // Spracovať vybrané objednávky
    for (Order order : source) {
      // Final orders are skipped without a progress call or a post.
      if (order.isFinal())
        continue;
      if (isActive()) {
        // Indikovať priebeh spracovania
        notifyProgress(processedCount, 1);

        // Zapísať stavy na server
        saveOrder(order);
      }
      else
        break;
    }
    // Spracovaný stav
    notifyProgress(processedCount, 2);
  }

  /**
   * Only listed orders at State 2 are taken. Because dispatchState becomes 3, saveOrder adds a
   * Label for each order and, on success, reloads the server's order instead of saving the local
   * one.
   */
  public void markDispatchedByNumbers(ArrayList<String> numbers) throws IOException,
      ParserConfigurationException, JSONException, SAXException {
    notifyProgress(processedCount, 1);
    if (numbers != null && numbers.size() > 0) {
      // Lokálny príznak spracovania
      syncState = 2;

      OrderDao dao = new OrderDao();
      dao.depth = 1;
      OrderFilter filter = new OrderFilter();
      filter.whereClause = String.format("a.NumberOrder IN ('%s') AND a.State = %s",
        joinQuoted(numbers), 2
      );
      ArrayList<Order> source = dao.findByFilter(filter);

      if (source.size() > 0)
      {
        // Označiť objednávky ako expedované upravením stava
        Date now = new Date();
        for (Order order : source) {
          // Vyčistiť riadky s prázdnymi položkami
          order.removeEmptyBalances();

          order.removeUnmatchedItems();
          order.dispatchState = 3;
          order.dispatchTime = now;

          if (isActive()) {
            // Indikovať priebeh spracovania
            notifyProgress(processedCount, 1);

            // Poslať na uloženie
            saveOrder(order);
          }
          else
            break;
        }
      }
    }
    notifyProgress(processedCount, 2);
  }

  // Zdvojí apostrofy, aby čísla objednávok nemohli ukončiť SQL reťazec
  private static String joinQuoted(ArrayList<String> values) {
    // String.valueOf turns a null entry into the text null. The ',' joiner, together with the
    // quotes in the callers' format, puts each value inside its own quotes.
    ArrayList<String> escaped = new ArrayList<>();
    for (String value : values) {
      escaped.add(String.valueOf(value).replace("'", "''"));
    }
    return TextUtils.join("','", escaped);
  }
}
