/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {

    private final List<String> actions;
    private final int[] compatActionIndices;

    private NotificationOptions(List<String> actions, int[] compatActionIndices) {
        this.actions = actions;
        this.compatActionIndices = compatActionIndices;
    }

    public static class Builder {
        private List<String> actions = new ArrayList<>();
        private int[] compatActionIndices = new int[0];

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            this.actions = new ArrayList<>(actions);
            this.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(actions, compatActionIndices);
        }
    }
}
