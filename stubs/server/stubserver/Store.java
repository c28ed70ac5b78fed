package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's SOAP data server (see StubServer): the server's rows and the
 * work of every call. Tables are keyed by request code (stubs/data/server.json, "tables"); each
 * row carries a server row id that grows with every change, so GetEntity pages by
 * startRowId/EndRowId and a later download returns what an upload stored.
 */
public final class Store {

    /** One table: its rows in row-id order, and its deletions (DeleteRowId, Name, Value). */
    public static final class Table {
        public final String code;
        public final String name;
        public final String key;
        public final List<Map<String, Object>> rows = new ArrayList<>();
        public final List<Long> rowIds = new ArrayList<>();
        public final List<Map<String, Object>> deleted = new ArrayList<>();
        /** Columns of the gzip CSV file the app loads this table from (FileContent), or null for Items. */
        public List<Object> fileColumns;

        Table(String code, String name, String key) {
            this.code = code;
            this.name = name;
            this.key = key;
        }

        public Map<String, Object> find(String column, long id) {
            for (Map<String, Object> r : rows) {
                if (Json.get(r, column) != null && Json.getLong(r, column) == id) return r;
            }
            return null;
        }
    }

    public final Map<String, Table> tables = new LinkedHashMap<>();
    final Map<String, String> posts = new HashMap<>();
    final Map<String, Map<String, Object>> children = new HashMap<>();
    final Map<String, List<Object>> codeLists = new HashMap<>();
    final List<Object> appCommands = new ArrayList<>();
    final Map<String, Object> files = new HashMap<>();
    final Map<String, Long> codeCounters = new HashMap<>();
    final Map<String, Object> settings;
    final File dir;
    final int pageSize;
    long rowSeq;
    long serverId;

    private Store(Map<String, Object> data, File dir) {
        this.settings = data;
        this.dir = dir;
        this.pageSize = (int) Json.getLong(data, "pageSize");
        this.serverId = Json.getLong(data, "firstServerId");
    }

    @SuppressWarnings("unchecked")
    public static Store load(File file, String baseUrl) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Map<String, Object> data = (Map<String, Object>) expand(Json.parseObject(text), baseUrl);
        Store s = new Store(data, file.getParentFile());
        Map<String, Object> tables = (Map<String, Object>) data.get("tables");
        for (Map.Entry<String, Object> e : tables.entrySet()) {
            Map<String, Object> t = (Map<String, Object>) e.getValue();
            Table table = new Table(e.getKey(), (String) t.get("name"), (String) t.get("key"));
            s.tables.put(e.getKey(), table);
            table.fileColumns = (List<Object>) t.get("fileColumns");
            List<Object> rows = (List<Object>) t.get("rows");
            if (rows != null) {
                // rows keep the same times over restarts of the server: those of the data file
                String now = msDate(new Date(file.lastModified()));
                for (Object r : rows) {
                    Map<String, Object> row = (Map<String, Object>) r;
                    for (String k : new String[] {"RegTime", "ModiTime", "ServerTime"}) {
                        if (Json.get(row, k) == null) Json.set(row, k, now);
                    }
                    s.append(table, row);
                }
            }
            List<Object> deleted = (List<Object>) t.get("deleted");
            if (deleted != null) {
                for (Object d : deleted) s.addDeletion(table, (String) ((Map<String, Object>) d).get("Value"));
            }
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("posts")).entrySet()) {
            s.posts.put(e.getKey().toLowerCase(), String.valueOf(e.getValue()));
        }
        Map<String, Object> kids = (Map<String, Object>) data.get("children");
        if (kids != null) {
            for (Map.Entry<String, Object> e : kids.entrySet()) s.children.put(e.getKey().toLowerCase(), (Map<String, Object>) e.getValue());
        }
        Map<String, Object> lists = (Map<String, Object>) data.get("codeLists");
        if (lists != null) {
            for (Map.Entry<String, Object> e : lists.entrySet()) s.codeLists.put(e.getKey(), (List<Object>) e.getValue());
        }
        if (data.get("appCommands") != null) s.appCommands.addAll((List<Object>) data.get("appCommands"));
        if (data.get("files") != null) s.files.putAll((Map<String, Object>) data.get("files"));
        return s;
    }

    private static final Pattern MACRO = Pattern.compile("\\$\\{(BASE|NOW|DAY([+-]\\d+)?(@(\\d\\d):(\\d\\d))?)\\}");
    private static final Pattern MONTH = Pattern.compile("\\$\\{MONTH([+-]\\d+)?\\}");

    /**
     * Replaces ${BASE} by the server's base URL, ${NOW} by the current time and ${DAY+N@HH:MM} by
     * today's date plus N days at that time (UTC), both as MS JSON dates; a value that is just
     * ${MONTH+N} becomes the number yyyymm of this month plus N months (UTC).
     */
    @SuppressWarnings("unchecked")
    static Object expand(Object v, String baseUrl) {
        if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            for (Map.Entry<String, Object> e : m.entrySet()) e.setValue(expand(e.getValue(), baseUrl));
        } else if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int i = 0; i < l.size(); i++) l.set(i, expand(l.get(i), baseUrl));
        } else if (v instanceof String) {
            Matcher month = MONTH.matcher((String) v);
            if (month.matches()) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.set(Calendar.DAY_OF_MONTH, 1);
                if (month.group(1) != null) c.add(Calendar.MONTH, Integer.parseInt(month.group(1).replace("+", "")));
                return (long) (c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1);
            }
            Matcher m = MACRO.matcher((String) v);
            StringBuffer b = new StringBuffer();
            while (m.find()) {
                String rep;
                if (m.group(1).equals("BASE")) {
                    rep = baseUrl;
                } else if (m.group(1).equals("NOW")) {
                    rep = msDate(new Date());
                } else {
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    c.set(Calendar.HOUR_OF_DAY, m.group(4) != null ? Integer.parseInt(m.group(4)) : 0);
                    c.set(Calendar.MINUTE, m.group(5) != null ? Integer.parseInt(m.group(5)) : 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    if (m.group(2) != null) c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2).replace("+", "")));
                    rep = msDate(c.getTime());
                }
                m.appendReplacement(b, Matcher.quoteReplacement(rep));
            }
            m.appendTail(b);
            return b.toString();
        }
        return v;
    }

    static String msDate(Date d) {
        return "/Date(" + d.getTime() + "+0000)/";
    }

    static long msDateValue(String s) {
        if (s == null || !s.startsWith("/Date(")) return 0;
        String t = s.substring(6).replace(")/", "");
        int i = t.indexOf('+', 1);
        if (i < 0) i = t.indexOf('-', 1);
        if (i > 0) t = t.substring(0, i);
        return Long.parseLong(t);
    }

    static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("State", 0);
        return r;
    }

    static Map<String, Object> error(int state, String text) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("State", state);
        r.put("Error", text);
        return r;
    }

    private void append(Table t, Map<String, Object> row) {
        t.rows.add(row);
        t.rowIds.add(++rowSeq);
    }

    private void addDeletion(Table t, String filter) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("DeleteRowId", ++rowSeq);
        d.put("Name", t.name);
        d.put("Value", filter);
        d.put("ServerTime", msDate(new Date()));
        t.deleted.add(d);
    }

    /** Stores the row under its key, replacing an earlier row with the same key; returns it. */
    public synchronized Map<String, Object> upsert(Table t, Map<String, Object> row) {
        Map<String, Object> old = null;
        if (t.key != null) {
            long id = Json.getLong(row, t.key);
            if (id <= 0) {
                id = ++serverId;
                Json.set(row, t.key, id);
            }
            old = t.find(t.key, id);
        }
        long time = System.currentTimeMillis();
        if (old != null) time = Math.max(time, msDateValue(Json.getString(old, "ServerTime")) + 1);
        String now = msDate(new Date(time));
        if (old != null) {
            int i = t.rows.indexOf(old);
            t.rows.remove(i);
            t.rowIds.remove(i);
            if (Json.get(row, "RegTime") == null && Json.get(old, "RegTime") != null) Json.set(row, "RegTime", Json.get(old, "RegTime"));
        }
        if (Json.get(row, "RegTime") == null) Json.set(row, "RegTime", now);
        Json.set(row, "ModiTime", now);
        Json.set(row, "ServerTime", now);
        append(t, row);
        return row;
    }

    /** The table a post method or a table name belongs to. */
    public Table table(String codeOrName) {
        Table t = tables.get(codeOrName);
        if (t != null) return t;
        for (Table x : tables.values()) {
            if (x.name.equalsIgnoreCase(codeOrName)) return x;
        }
        return null;
    }

    private Map<String, Object> userAppByCode(String authCode) {
        Table apps = table("usr_UserApp");
        if (authCode == null || apps == null) return null;
        for (Map<String, Object> a : apps.rows) {
            if (authCode.equals(Json.getString(a, "ActivateCode"))) return a;
        }
        return null;
    }

    /** Answers one SOAP call. */
    public Map<String, Object> call(String method, Map<String, String> p, String authCode) {
        try {
            if (method.equals("LoginApp")) return loginApp(p.get("userName"), p.get("password"));
            Map<String, Object> app = userAppByCode(authCode);
            if (app == null) return error(-1, "Invalid AuthCode");
            switch (method) {
                case "GetEntity": return getEntity(p.get("requestCode"), num(p.get("startRowId")));
                case "GetEntityDeleted": return getEntityDeleted(p.get("requestCode"), num(p.get("startRowId")), "true".equalsIgnoreCase(p.get("clientDeleted")));
                case "ConfirmEntity": return tables.containsKey(p.get("requestCode")) ? ok() : unknownCode(p.get("requestCode"));
                case "GetCodeList": return getCodeList(p.get("codeListId"));
                case "ConfirmCodeList": return isCodeList(p.get("codeListId")) ? ok() : error(-1, "Unknown code list " + p.get("codeListId"));
                case "GetNextCodeId": return getNextCodeId(p.get("codeName"), (int) num(p.get("queueSize")));
                case "GetAppCommand": return getAppCommand(Json.getLong(app, "UserAppId"));
                case "PostItem": return postItem(p.get("method"), p.get("json"));
                case "PostItemWithNote": return postItem(p.get("method"), p.get("json"));
                case "ResetSync": return ok();
                case "SaveOrder": return saveOrder(p.get("json"));
                case "GetLatestChange": return getLatestChange(p.get("tableName"), p.get("keyColumn"), num(p.get("id")));
                case "GetCalculateRegisterBonus": return calculateBonus(num(p.get("registerId")), p.get("json"));
                default: return error(-1, "Unknown method " + method);
            }
        } catch (RuntimeException e) {
            return error(-1, method + ": " + e);
        }
    }

    private static long num(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        return Long.parseLong(s.trim());
    }

    private static Map<String, Object> unknownCode(String code) {
        return error(-1, "Unknown request code " + code);
    }

    private Map<String, Object> loginApp(String userName, String password) {
        Table users = table("usr_User");
        Map<String, Object> user = null;
        for (Map<String, Object> u : users.rows) {
            if (userName != null && userName.equalsIgnoreCase(Json.getString(u, "Username"))
                    && password != null && password.equals(Json.getString(u, "Password"))) {
                user = u;
            }
        }
        if (user == null) return error(-5002, "Wrong user name or password");
        long userId = Json.getLong(user, "UserId");
        Map<String, Object> app = table("usr_UserApp").find("UserId", userId);
        Map<String, Object> client = table("reg_Client").find("ClientId", Json.getLong(user, "ClientId"));
        if (app == null || client == null) return error(-5003, "No application for user " + userName);
        Map<String, Object> item = new LinkedHashMap<>(app);
        item.put("Client", new LinkedHashMap<>(client));
        item.put("User", new LinkedHashMap<>(user));
        Map<String, Object> r = ok();
        r.put("Item", item);
        return r;
    }

    private Map<String, Object> getEntity(String code, long startRowId) {
        Table t = tables.get(code);
        if (t == null) return unknownCode(code);
        if (t.fileColumns != null) return fileEntity(t);
        List<Object> items = new ArrayList<>();
        long end = startRowId;
        for (int i = 0; i < t.rows.size() && items.size() < pageSize; i++) {
            if (t.rowIds.get(i) > startRowId) {
                items.add(t.rows.get(i));
                end = t.rowIds.get(i);
            }
        }
        Map<String, Object> r = ok();
        r.put("StartRowId", startRowId);
        r.put("EndRowId", end);
        r.put("Count", items.size());
        r.put("PageSize", pageSize);
        r.put("Items", items);
        return r;
    }

    /**
     * The whole table as one gzip CSV file (base64 in FileContent): a header line with the
     * columns, then one line per row; the app replaces its table with it.
     */
    private Map<String, Object> fileEntity(Table t) {
        StringBuilder csv = new StringBuilder();
        for (Object c : t.fileColumns) csv.append(csv.length() > 0 ? "," : "").append(c);
        for (Map<String, Object> row : t.rows) {
            csv.append('\n');
            for (int i = 0; i < t.fileColumns.size(); i++) {
                Object v = Json.get(row, String.valueOf(t.fileColumns.get(i)));
                csv.append(i > 0 ? "," : "").append(v == null ? "" : String.valueOf(v));
            }
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(bytes)) {
            gz.write(csv.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> r = ok();
        r.put("EndRowId", t.rowIds.isEmpty() ? 0 : t.rowIds.get(t.rowIds.size() - 1));
        r.put("Count", t.rows.size());
        r.put("PageSize", pageSize);
        r.put("FileContent", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        return r;
    }

    private Map<String, Object> getEntityDeleted(String code, long startRowId, boolean clientDeleted) {
        Table t = tables.get(code);
        if (t == null) return unknownCode(code);
        List<Object> items = new ArrayList<>();
        long end = startRowId;
        for (Map<String, Object> d : t.deleted) {
            long id = Json.getLong(d, "DeleteRowId");
            if (id > startRowId && items.size() < pageSize) {
                items.add(d);
                end = id;
            }
        }
        Map<String, Object> r = ok();
        r.put("EndRowId", end);
        r.put("Count", items.size());
        r.put("PageSize", pageSize);
        r.put("clientDeletedRows", clientDeleted);
        r.put("PageDeletedItems", items);
        return r;
    }

    private static boolean isCodeList(String id) {
        long n = num(id);
        return (n >= 1 && n <= 64) || (n >= 200 && n <= 211);
    }

    private Map<String, Object> getCodeList(String id) {
        if (!isCodeList(id)) return error(-1, "Unknown code list " + id);
        List<Object> items = codeLists.get(String.valueOf(num(id)));
        Map<String, Object> r = ok();
        r.put("Items", items != null ? items : new ArrayList<>());
        return r;
    }

    /** Hands out the next free range of ids for a code table: LVal1 = first id, IVal1 = size. */
    private Map<String, Object> getNextCodeId(String codeName, int size) {
        if (codeName == null || codeName.isEmpty()) return error(-1, "No code name");
        if (size <= 0) size = 1000;
        long first = codeCounters.getOrDefault(codeName, Json.getLong(settings, "firstRangeId"));
        codeCounters.put(codeName, first + size);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("LVal1", first);
        item.put("IVal1", size);
        item.put("SVal1", codeName);
        item.put("DVal1", msDate(new Date()));
        Map<String, Object> r = ok();
        r.put("Item", item);
        return r;
    }

    private Map<String, Object> getAppCommand(long userAppId) {
        List<Object> items = new ArrayList<>();
        for (Object o : appCommands) {
            @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) o;
            long target = Json.getLong(c, "UserAppId");
            if ((target == 0 || target == userAppId) && Json.getLong(c, "State") == 0) items.add(c);
        }
        Map<String, Object> r = ok();
        r.put("Items", items);
        return r;
    }

    /**
     * Stores an upload. Negative ids (the app's local ids) are replaced by server ids everywhere
     * in the posted document, the same local id by the same server id, so links inside it hold.
     */
    private Map<String, Object> postItem(String method, String json) {
        String code = method == null ? null : posts.get(method.toLowerCase());
        Table t = code == null ? null : table(code);
        if (t == null) return error(-1, "Unknown post method " + method);
        Map<String, Object> row = Json.parseObject(json);
        replaceLocalIds(row, new HashMap<>());
        if (method.startsWith("Add")) storeAsCurrent(row);
        Map<String, Object> stored = upsert(t, row);
        storeChildren(method, t, stored);
        Map<String, Object> r = ok();
        List<Object> items = new ArrayList<>();
        items.add(stored);
        r.put("Items", items);
        return r;
    }

    /**
     * The rows nested in an upload (an event's registers, an order's products ...) replace that
     * parent's rows in their own tables ("children" in server.json).
     */
    @SuppressWarnings("unchecked")
    private void storeChildren(String method, Table parent, Map<String, Object> row) {
        Map<String, Object> kids = children.get(method.toLowerCase());
        if (kids == null || parent.key == null) return;
        long parentId = Json.getLong(row, parent.key);
        for (Map.Entry<String, Object> e : kids.entrySet()) {
            Object list = Json.get(row, e.getKey());
            Table t = table(String.valueOf(e.getValue()));
            if (!(list instanceof List) || t == null) continue;
            for (int i = t.rows.size() - 1; i >= 0; i--) {
                if (Json.getLong(t.rows.get(i), parent.key) == parentId) {
                    t.rows.remove(i);
                    t.rowIds.remove(i);
                }
            }
            for (Object o : (List<Object>) list) {
                if (o instanceof Map) {
                    Map<String, Object> child = new LinkedHashMap<>((Map<String, Object>) o);
                    Json.set(child, parent.key, parentId);
                    upsert(t, child);
                }
            }
        }
    }

    /**
     * AddRegister / AddPerson rows, and the rows nested in them, carry the app's mark of a local
     * change (State 3); the server holds what it stored as current rows (State 0).
     */
    @SuppressWarnings("unchecked")
    private static void storeAsCurrent(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            if (Json.get(m, "State") != null && Json.getLong(m, "State") == 3) Json.set(m, "State", 0);
            for (Object x : m.values()) storeAsCurrent(x);
        } else if (v instanceof List) {
            for (Object o : (List<Object>) v) storeAsCurrent(o);
        }
    }

    @SuppressWarnings("unchecked")
    private void replaceLocalIds(Object v, Map<Long, Long> ids) {
        if (v instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                Object x = e.getValue();
                if (x instanceof Number && e.getKey().endsWith("Id") && ((Number) x).longValue() < 0) {
                    long local = ((Number) x).longValue();
                    Long server = ids.get(local);
                    if (server == null) {
                        server = ++serverId;
                        ids.put(local, server);
                    }
                    e.setValue(server);
                } else {
                    replaceLocalIds(x, ids);
                }
            }
        } else if (v instanceof List) {
            for (Object o : (List<Object>) v) replaceLocalIds(o, ids);
        }
    }

    /** Saves an order unless the server's copy changed since the app got it (-5009). */
    private Map<String, Object> saveOrder(String json) {
        Table t = table("ord_Order");
        Map<String, Object> row = Json.parseObject(json);
        long id = Json.getLong(row, t.key);
        Map<String, Object> old = id > 0 ? t.find(t.key, id) : null;
        if (old != null) {
            long mine = msDateValue(Json.getString(row, "ServerTime"));
            long theirs = msDateValue(Json.getString(old, "ServerTime"));
            if (mine != theirs) return error(-5009, "The order was changed on the server");
        }
        replaceLocalIds(row, new HashMap<>());
        Map<String, Object> stored = upsert(t, row);
        storeChildren("SaveOrdOrder", t, stored);
        Map<String, Object> r = ok();
        r.put("Item", stored);
        return r;
    }

    private Map<String, Object> getLatestChange(String tableName, String keyColumn, long id) {
        Table t = tableName == null ? null : table(tableName);
        if (t == null) return error(-1, "Unknown table " + tableName);
        Map<String, Object> row = t.find(keyColumn, id);
        Map<String, Object> r = ok();
        if (row != null) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("LVal1", id);
            item.put("SVal1", tableName);
            Object modi = Json.get(row, "ModiTime");
            item.put("DVal1", modi != null ? modi : Json.get(row, "ServerTime"));
            r.put("Item", item);
        }
        return r;
    }

    /**
     * Sums the register's sales (sale_RegisterSale) and plan (creg_RegisterPlan) over the given
     * periods; the bonus is the client's bonus rate times the sales once the plan is met.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> calculateBonus(long registerId, String json) {
        Map<String, Object> periods = Json.parseObject(json);
        List<Object> from = (List<Object>) Json.get(periods, "From");
        List<Object> to = (List<Object>) Json.get(periods, "To");
        Map<String, Object> bonus = (Map<String, Object>) settings.get("bonus");
        double sale = 0, quantity = 0, plan = 0;
        Table sales = table(String.valueOf(bonus.get("saleTable")));
        for (Map<String, Object> s : sales.rows) {
            if (Json.getLong(s, "RegisterId") != registerId) continue;
            long date = value(Json.get(s, String.valueOf(bonus.get("saleDate"))));
            if (inPeriods(date, from, to)) {
                sale += number(s, String.valueOf(bonus.get("saleAmount")));
                quantity += number(s, String.valueOf(bonus.get("saleQuantity")));
            }
        }
        Table plans = table(String.valueOf(bonus.get("planTable")));
        for (Map<String, Object> s : plans.rows) {
            if (Json.getLong(s, "RegisterId") == registerId) plan += number(s, String.valueOf(bonus.get("planAmount")));
        }
        Map<String, Object> r = ok();
        if (plan <= 0 && sale <= 0) return r;
        double rate = ((Number) bonus.get("rate")).doubleValue();
        double level = plan > 0 ? Math.round(sale * 10000.0 / plan) / 100.0 : 0;
        double amount = plan > 0 && sale >= plan ? Math.round(sale * rate * 100.0) / 100.0 : 0;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("CalculateBonusId", ++serverId);
        item.put("PlanAmount", plan);
        item.put("PlanSaleAmount", sale);
        item.put("PlanBonusAmount", amount);
        item.put("PlanValueBonus", rate * 100);
        item.put("PlanValueLevel", level);
        item.put("ProductSaleQuantity", quantity);
        item.put("ProductBonusAmount", amount);
        r.put("Item", item);
        return r;
    }

    private static boolean inPeriods(long date, List<Object> from, List<Object> to) {
        if (from == null || to == null) return false;
        for (int i = 0; i < from.size() && i < to.size(); i++) {
            long f = value(from.get(i)), t = value(to.get(i));
            if (date >= f && date <= t) return true;
        }
        return false;
    }

    /** A date: a number yyyymm is the first day of that month (UTC), a larger number is ms. */
    private static long value(Object o) {
        if (o instanceof Number && ((Number) o).longValue() < 1000000) {
            long m = ((Number) o).longValue();
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set((int) (m / 100), (int) (m % 100) - 1, 1);
            return c.getTimeInMillis();
        }
        if (o instanceof Number) return ((Number) o).longValue();
        return msDateValue(String.valueOf(o));
    }

    private static double number(Map<String, Object> row, String key) {
        Object v = Json.get(row, key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    /** File contents by fileDataId: base64 text or "file:NAME" below stubs/data. */
    public byte[] fileData(String userAppId, String fileDataId) throws IOException {
        if (fileDataId == null || userAppId == null) return null;
        Object f = files.get(String.valueOf(num(fileDataId)));
        if (f == null) return null;
        String s = String.valueOf(f);
        if (s.startsWith("file:")) return Files.readAllBytes(new File(dir, s.substring(5)).toPath());
        return Base64.getDecoder().decode(s);
    }
}
