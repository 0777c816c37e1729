// Stand-in for the Fetch2 downloader (com.tonyodev.fetch2core): the callback that hands a result back on the main thread.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
