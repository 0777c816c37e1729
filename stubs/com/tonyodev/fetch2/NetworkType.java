// Stand-in for the Fetch2 downloader (com.tonyodev.fetch2): the networks a request may use (ALL: any connection).
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
