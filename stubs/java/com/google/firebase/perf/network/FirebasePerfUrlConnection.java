// Stand-in for Firebase Performance (not served): no tracing, the connection is used as is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static <T> T instrument(T connection) {
        return connection;
    }
}
