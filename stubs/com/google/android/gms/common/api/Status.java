// Stand-in for Google Play services' Status (com.google.android.gms.common.api): the outcome of a call.
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
