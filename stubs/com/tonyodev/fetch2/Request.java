// Stand-in for the Fetch2 downloader (com.tonyodev.fetch2): what to download (URL, headers) and the file to write it to.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.FetchCoreUtils;

import java.util.LinkedHashMap;

public class Request {
    final String url;
    final String file;
    final int id;
    final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    Priority priority = Priority.NORMAL;
    NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = FetchCoreUtils.getUniqueId(url, file);
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
