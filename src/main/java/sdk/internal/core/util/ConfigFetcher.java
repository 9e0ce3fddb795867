package sdk.internal.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the vendor's config server for the newest packed config file of an appId. The server's
 * address is a setting (system property qn.config.server); with none set nothing is asked.
 */
public class ConfigFetcher {
    public static String serverUrl = System.getProperty("qn.config.server", "");

    public static String fetch(String appId) throws IOException {
        if (serverUrl == null || serverUrl.isEmpty()) {
            throw new IOException("no config server set");
        }
        URL url = new URL(serverUrl + "?appId=" + URLEncoder.encode(appId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("config server answered " + connection.getResponseCode());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
