/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {

    private final String receiverApplicationId;

    private CastOptions(String receiverApplicationId) {
        this.receiverApplicationId = receiverApplicationId;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static class Builder {
        private String receiverApplicationId;

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            return this;
        }

        public CastOptions build() {
            return new CastOptions(receiverApplicationId);
        }
    }
}
