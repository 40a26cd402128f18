/*
 * Stand-in for App Indexing's AppIndex (Google Play services is not served here). start and end
 * only log the action, and refuse it while the client is not connected; nothing is sent anywhere.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final String API = "AppIndex.API";
    private static final String TAG = "AppIndex";

    private AppIndex() {
    }

    public static final class AppIndexApi {
        private AppIndexApi() {
        }

        public static void start(GoogleApiClient client, Action action) {
            report(client, "start", action);
        }

        public static void end(GoogleApiClient client, Action action) {
            report(client, "end", action);
        }

        private static void report(GoogleApiClient client, String what, Action action) {
            if (client.isConnected()) {
                Log.i(TAG, what + " " + action);
            } else {
                Log.w(TAG, what + " refused, client not connected: " + action);
            }
        }
    }
}
