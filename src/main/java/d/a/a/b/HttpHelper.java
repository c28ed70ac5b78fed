/*
 * Sends HTTPS requests with configurable timeouts, content type, Basic or Bearer authorization and
 * extra headers. fetchText returns the response body as text, and downloadFile saves it to a file.
 * Both open an HttpsURLConnection and apply the header setup. fetchText reads through readStream
 * and downloadFile through a byte loop. Failures while reading the response are logged with the
 * status code and error body rather than thrown, so callers get an empty string or false.
 * IOExceptions from building the URL or connecting still reach the caller.
 */
package d.a.a.b;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

public class HttpHelper {

    /**
     * Written only on fetchText's non-timeout failure path; otherwise it keeps its previous value.
     */
    public int responseCode;
    /**
     * Milliseconds: 15 seconds to connect, 10 seconds between reads.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 10000;
    private String contentType = "text/xml; charset=utf-8";
    private String userName;
    private String password;
    private String bearerToken;
    private Hashtable<String, String> headers;

    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        InputStreamReader sr = null;
        try {
            sr = new InputStreamReader(in);
            reader = new BufferedReader(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder response = new StringBuilder();
        try {
            // Appends each line plus a newline. When readLine returns null, it checks ready(),
            // waits 20 ms once and checks again. It stops only if both checks report nothing
            // buffered.
            for (; ; ) {
                String line = reader.readLine();
                if (line != null) {
                    response.append(line + "\n");
                } else {
                    // give the stream a short moment to deliver more data before stopping
                    boolean r = reader.ready();
                    if (!r) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e5) {
                        }
                        r = reader.ready();
                    }
                    if (!r)
                        break;
                }
            }
        } catch (IOException e4) {
            e4.printStackTrace();
        } finally {
            try {
                // The passed-in stream is closed here, so callers cannot read it afterwards.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            if (reader != null)
                reader.close();
        } catch (Exception e) {
        }
        try {
            if (sr != null)
                sr.close();
        } catch (Exception e) {
        }

        return response.toString();
    }

    private void applyAuthHeaders(HttpsURLConnection conn) {
        if (userName != null && userName.length() > 0) {
            // Joins the credentials as user:password and Base64-encodes them. DEFAULT adds line
            // breaks, which are stripped so the header value stays on one line.
            String auth = Base64.encodeToString((userName + ":" + password).getBytes(), Base64.DEFAULT);
            auth = auth.replace("\n", "");
            conn.setRequestProperty("Authorization", "Basic " + auth);
        }
        // When both are set, Bearer wins because setRequestProperty replaces the earlier
        // Authorization value.
        if (bearerToken != null && bearerToken.length() > 0) {
            conn.setRequestProperty("Authorization", "Bearer " + bearerToken);
        }
        // Custom headers are applied after authorization, so a custom Authorization entry
        // overrides both.
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                conn.setRequestProperty(headerKey, headers.get(headerKey));
            }
        }
    }

    private void applyCustomHeaders(HttpsURLConnection conn) {
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                conn.setRequestProperty(headerKey, headers.get(headerKey));
            }
        }
    }

    public String fetchText(String url, String postData) throws IOException {
        URL u = new URL(url);
        String result = "";
        HttpsURLConnection.setFollowRedirects(true);

        HttpsURLConnection conn = null;

        conn = (HttpsURLConnection) u.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setAllowUserInteraction(false);
        conn.setUseCaches(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);


        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent"));
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("Content-Type", contentType);
        applyAuthHeaders(conn);
        applyCustomHeaders(conn);
        if (postData != null && postData.length() > 0) {
            // Counts UTF-8 bytes, not characters: "né" gives 3, matching the bytes written below.
            conn.setRequestProperty("Content-Length", "" + postData.getBytes("UTF8").length);
        }
        try {
        conn.connect();

        if (postData != null && postData.length() > 0) {
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(postData.getBytes("UTF-8"));
            wr.flush();
            wr.close();
        }
        InputStream input = null;

        try {
            input = new BufferedInputStream(conn.getInputStream());
            result = readStream(input);

        } catch (SocketTimeoutException e) {
            // A timeout leaves result as the empty string and responseCode unchanged.
            Log.e("HttpHelper", "SocketTimeoutException connectionTimeout=" + connectTimeout + " readTimeout=" + readTimeout);

        } catch (Exception e) {
            Log.e("HttpHelper", String.valueOf(e.getMessage()));
            // HTTP error statuses make getInputStream throw, so the status is recorded here and
            // the body is read from the error stream.
            responseCode = conn.getResponseCode();

            InputStream errorInput = conn.getErrorStream();

            try {
                String error = errorInput != null ? readStream(errorInput) : "";
                Log.e("HttpHelper", "Status: " + responseCode);
                Log.e("HttpHelper", "Error: " + error);
            } finally {
                if (errorInput != null)
                    errorInput.close();
            }

        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (Exception e) {
                    Log.e("HttpHelper", e.getMessage());
                }
        }
        } finally {
            // Disconnects even when connect or the upload throws, letting those IOExceptions
            // propagate.
            conn.disconnect();
        }

        return result;
    }

    public boolean downloadFile(String url, String filePath) throws IOException {
        URL u = new URL(url);

        boolean result = false;

        HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        applyAuthHeaders(conn);
        conn.connect();

        InputStream input = null;
        FileOutputStream output = null;
        try {
            File f = new File(filePath);
            // Any existing file at the path is removed before writing.
            if (f.exists()) {
                f.delete();
            }

            output = new FileOutputStream(f);
            input = new BufferedInputStream(conn.getInputStream());

            byte data[] = new byte[1024];
            int count;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();

            output.close();
            input.close();

            // Success means the copy finished and the file exists; an empty body still yields
            // true.
            result = f.exists();

        } catch (SocketTimeoutException e) {
            Log.e("HttpHelper", "SocketTimeoutException connectionTimeout=" + connectTimeout + " readTimeout=" + readTimeout);

        } catch (Exception e) {
            Log.e("HttpHelper", e.getMessage());
            int code = conn.getResponseCode();

            InputStream error = conn.getErrorStream();

            try {
                String errData = readStream(error);
                Log.e("HttpHelper", "Status: " + code);
                Log.e("HttpHelper", "Error: " + errData);
            } finally {
                if (error != null)
                    error.close();
            }

        } finally {
            // Repeats the closes because the explicit ones above are skipped when an exception
            // occurs mid-copy.
            if (input != null)
                try {
                    input.close();
                } catch (Exception e) {
                }
            if (output != null)
                try {
                    output.close();
                } catch (Exception e) {
                }
        }
        conn.disconnect();

        return result;
    }
}
