// Stand-in for Google's app indexing Thing, which no registry serves: its builder takes a name
// and a URL, which nothing reads.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    private Thing() {
    }

    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
