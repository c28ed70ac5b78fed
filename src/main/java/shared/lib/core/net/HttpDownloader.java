package shared.lib.core.net;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP file download (HttpHelper covers HTTPS).
 */
public class HttpDownloader {

    /**
     * Writes the body of url to filePath. Returns false when the server answers with an error
     * status.
     */
    public boolean downloadFile(String url, String filePath) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() >= 400) return false;
            InputStream input = conn.getInputStream();
            FileOutputStream output = new FileOutputStream(filePath);
            try {
                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } finally {
                output.close();
                input.close();
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }
}
