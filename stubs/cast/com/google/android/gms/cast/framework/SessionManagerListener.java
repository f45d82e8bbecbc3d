/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework;

public interface SessionManagerListener {
    void onSessionStarting(Session session);
    void onSessionStartFailed(Session session, int error);
    void onSessionStarted(Session session, String sessionId);
    void onSessionResumed(Session session, boolean wasSuspended);
    void onSessionEnded(Session session, int error);
    void onSessionEnding(Session session);
    void onSessionResumeFailed(Session session, int error);
    void onSessionResuming(Session session, String sessionId);
    void onSessionSuspended(Session session, int reason);
}
