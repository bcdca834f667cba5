// Stand-in for Google's app indexing entry point, which no registry serves: start and end report
// nothing anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Object API = new Object();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {

        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
