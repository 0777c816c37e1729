// Stand-in for the Fetch2 downloader (com.tonyodev.fetch2): a namespace and how many of its downloads run at once.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    final int concurrentLimit;
    final String namespace;

    private FetchConfiguration(Builder builder) {
        this.concurrentLimit = builder.concurrentLimit;
        this.namespace = builder.namespace;
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private String namespace = "LibGlobalFetchLib";

        /**
         * The context is ignored in this stub; Fetch2's builder keeps the application context for
         * its own use.
         */
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.concurrentLimit = limit;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
