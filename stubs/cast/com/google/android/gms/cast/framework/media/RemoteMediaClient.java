/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

/**
 * The receiver's side of a session: it keeps what it was asked to play, as the receiver would play it.
 */
public class RemoteMediaClient {

    private MediaInfo mediaInfo;
    private MediaLoadOptions mediaLoadOptions;

    public void load(MediaInfo mediaInfo, MediaLoadOptions mediaLoadOptions) {
        this.mediaInfo = mediaInfo;
        this.mediaLoadOptions = mediaLoadOptions;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaLoadOptions getMediaLoadOptions() {
        return mediaLoadOptions;
    }
}
