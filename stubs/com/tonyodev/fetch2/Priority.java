// Stand-in for the Fetch2 downloader (com.tonyodev.fetch2): a request's priority (kept on the request; the queue runs in order of enqueue).
package com.tonyodev.fetch2;

public enum Priority {
    NORMAL, HIGH
}
