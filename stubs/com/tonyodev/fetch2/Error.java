// Stand-in for the Fetch2 downloader (com.tonyodev.fetch2): why a download or an enqueue failed.
package com.tonyodev.fetch2;

public enum Error {
    UNKNOWN, REQUEST_NOT_SUCCESSFUL, REQUEST_WITH_ID_ALREADY_EXIST
}
