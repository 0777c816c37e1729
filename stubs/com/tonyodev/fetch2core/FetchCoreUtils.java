// Stand-in for the Fetch2 downloader (com.tonyodev.fetch2core): the download id made from a request's URL and file.
package com.tonyodev.fetch2core;

public class FetchCoreUtils {

    /**
     * The same URL and file always give the same id, so a request can be found again by both.
     */
    public static int getUniqueId(String url, String file) {
        return (url.hashCode() * 31) + file.hashCode();
    }
}
