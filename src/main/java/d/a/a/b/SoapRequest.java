/*
 * Builds a SOAP 1.1 request as one string. The add methods append child elements to params. build
 * wraps them in an element named after the method in the chosen namespace. It prefixes a header
 * carrying AuthHeader when an auth code is set. The body element is built once and cached, so set
 * the method and namespace and make every add call before the first build.
 */
package d.a.a.b;

public class SoapRequest {
    String params = "";


    private String methodName, envelope, extraHeader, namespace = "http://tempuri.org/", authCode;

    public SoapRequest() {
        params = "";
    }

    private void buildEnvelope() {
        envelope = "<" + methodName + " xmlns=\"" + namespace + "\">";

        envelope += params;

        envelope += "</" + methodName + ">";
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * A null value throws NullPointerException from toString.
     */
    public void addBoolean(String key, Boolean value) {
        addString(key, value.toString());
    }

    public void addInteger(String key, Integer value) {
        addString(key, value.toString());
    }

    public void addLong(String key, Long value) {
        addString(key, value.toString());
    }

    public void addString(String key, String value) {
        // Null or empty values are dropped, not written as empty elements. For example, key "Id"
        // with value "a<b" yields <Id>a&lt;b</Id>.
        if (value != null && value.length() > 0)
            params += "<" + key + ">" + (value == null ? "" : escapeXml(value)) + "</" + key + ">";
    }

    private static String escapeXml(String s) {
        // Ampersand goes first so the & inside &lt; and &gt; is not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public void addCDataString(String key, String value) {

        // Unlike addString, empty input still writes an empty element; other content goes into
        // CDATA unescaped.
        if (value == null || value.length() == 0) {
            params += "<" + key + "></" + key + ">";
        } else {
            params += "<" + key + "><![CDATA[" + value + "]]></" + key + ">";
        }
    }


    public String build() {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
        head += "<soap:Header>";

        if (authCode != null && authCode.length() > 0) {
            head += "<AuthHeader xmlns=\"" + this.namespace + "\">";
            head += "<AuthCode>" + authCode + "</AuthCode>";
            head += "</AuthHeader>";
        }
        if (extraHeader != null && extraHeader.length() > 0) {
            head += extraHeader;
        }
        head += "</soap:Header>";
        head += "<soap:Body>";

        // Only the first build creates the body; later builds reuse it unchanged.
        if (envelope == null)
            buildEnvelope();

        head += envelope;

        head += "</soap:Body></soap:Envelope>";

        return head;
    }

    public void setMethodName(String value) {
        methodName = value;
    }

    public void setNamespace(String value) {
        namespace = value;
    }
}
