/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {

    public static class Builder {
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions();
        }
    }
}
