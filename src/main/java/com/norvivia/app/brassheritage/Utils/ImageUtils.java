package com.norvivia.app.brassheritage.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils {

    /**
     * Makes a link absolute: "//host/x" gets https, "www.x" gets http, and a relative path is put
     * under InternetReader.host.
     */
    public static String checkHttp(String url) {
        if (isFullUrlPath(url)) {
            return url;
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        if (url.startsWith("www.")) {
            return "http://" + url;
        }
        return InternetReader.host + "/" + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static boolean isFullUrlPath(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isValidUrl(String url) {
        try {
            URL parsed = new URL(url);
            return isFullUrlPath(url) && !parsed.getHost().isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
