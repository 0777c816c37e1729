// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the argument of onConnectionFailed; this stand-in's client never fails to connect.
package com.google.android.gms.common;

public class ConnectionResult {
}
