package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The stub server's rules, over HTTPS as the app calls it (needs -Djavax.net.ssl.trustStore=
 * stubs/data/localhost.p12 -Djavax.net.ssl.trustStorePassword=stubpass).
 */
public class StubServerTest {
    private static final String CODE = "A7K2-93QX";

    @Before
    public void start() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    private static Map<String, Object> call(String authCode, String method, String params) throws Exception {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header>"
                + (authCode != null ? "<AuthHeader xmlns=\"http://tempuri.org/\"><AuthCode>" + authCode + "</AuthCode></AuthHeader>" : "")
                + "</soap:Header><soap:Body><" + method + " xmlns=\"http://tempuri.org/\">" + params + "</" + method + "></soap:Body></soap:Envelope>";
        HttpsURLConnection c = (HttpsURLConnection) new URL(StubServer.baseUrl() + "/v100/appData.asmx").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String xml = new String(StubServer.readAll(c.getInputStream()), StandardCharsets.UTF_8);
        String json = xml.substring(xml.indexOf("<ResultJSON>") + 12, xml.indexOf("</ResultJSON>"))
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        return Json.parseObject(json);
    }

    @Test
    public void loginChecksNameAndPassword() throws Exception {
        assertEquals(-5002L, call(null, "LoginApp", "<userName>jnovak</userName><password>wrong</password>").get("State"));
        Map<String, Object> ok = call(null, "LoginApp", "<userName>jnovak</userName><password>heslo1</password><locality>1</locality>");
        assertEquals(0L, ok.get("State"));
        @SuppressWarnings("unchecked") Map<String, Object> item = (Map<String, Object>) ok.get("Item");
        assertEquals(CODE, item.get("ActivateCode"));
        @SuppressWarnings("unchecked") Map<String, Object> client = (Map<String, Object>) item.get("Client");
        assertEquals(StubServer.baseUrl(), client.get("StorageUrl"));
    }

    @Test
    public void uploadIsReturnedByTheNextPageWithAServerId() throws Exception {
        Map<String, Object> first = call(CODE, "GetEntity", "<requestCode>2205</requestCode><startRowId>0</startRowId>");
        long end = (Long) first.get("EndRowId");
        assertEquals(((List<?>) first.get("Items")).size(), ((Long) first.get("Count")).intValue());

        Map<String, Object> post = call(CODE, "PostItem", "<method>SaveCalEvent</method><json><![CDATA[{\"EventId\":-7,\"Name\":\"Nová\",\"EventUsers\":[{\"EventId\":-7,\"UserId\":10}]}]]></json>");
        @SuppressWarnings("unchecked") Map<String, Object> saved = (Map<String, Object>) ((List<?>) post.get("Items")).get(0);
        long id = (Long) saved.get("EventId");
        assertTrue(id > 0);
        assertNotNull(saved.get("ServerTime"));

        Map<String, Object> next = call(CODE, "GetEntity", "<requestCode>2205</requestCode><startRowId>" + end + "</startRowId>");
        List<?> items = (List<?>) next.get("Items");
        assertEquals(1, items.size());
        @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) items.get(0);
        assertEquals(id, row.get("EventId"));
        @SuppressWarnings("unchecked") Map<String, Object> link = (Map<String, Object>) ((List<?>) row.get("EventUsers")).get(0);
        assertEquals(id, link.get("EventId"));
    }

    @Test
    public void orderChangedOnTheServerIsRefused() throws Exception {
        Map<String, Object> page = call(CODE, "GetEntity", "<requestCode>2060</requestCode><startRowId>0</startRowId>");
        @SuppressWarnings("unchecked") Map<String, Object> order = (Map<String, Object>) ((List<?>) page.get("Items")).get(0);
        String json = Json.write(order);
        assertEquals(0L, call(CODE, "SaveOrder", "<json><![CDATA[" + json + "]]></json>").get("State"));
        // the first save gave the order a new ServerTime, so the old copy is out of date
        assertEquals(-5009L, call(CODE, "SaveOrder", "<json><![CDATA[" + json + "]]></json>").get("State"));
    }

    @Test
    public void unknownRequestsAndAuthCodesGetAnError() throws Exception {
        Map<String, Object> r = call(CODE, "GetEntity", "<requestCode>9999</requestCode><startRowId>0</startRowId>");
        assertTrue((Long) r.get("State") != 0);
        assertNotNull(r.get("Error"));
        assertTrue((Long) call("nope", "GetAppCommand", "").get("State") != 0);
        assertTrue((Long) call(CODE, "NoSuchMethod", "").get("State") != 0);
    }

    @Test
    public void fileDataIsServedNextToTheEndpoint() throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(StubServer.baseUrl() + "/v100/GetCFileData.ashx?userAppId=1&fileDataId=2").openConnection();
        assertEquals("Produkt Dolorin\n", new String(StubServer.readAll(c.getInputStream()), StandardCharsets.UTF_8));
        HttpsURLConnection missing = (HttpsURLConnection) new URL(StubServer.baseUrl() + "/v100/GetCFileData.ashx?userAppId=1&fileDataId=99").openConnection();
        assertEquals(404, missing.getResponseCode());
    }
}
