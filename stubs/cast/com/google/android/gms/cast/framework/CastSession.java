/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession() {
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
