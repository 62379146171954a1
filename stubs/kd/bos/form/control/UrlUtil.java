// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.control;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class UrlUtil {

    /** The decoded value of the url's query parameter, or null when absent. */
    public static String getParam(String url, String name) {
        String query = url.substring(url.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
