/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {

    public static class Builder {
        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions();
        }
    }
}
