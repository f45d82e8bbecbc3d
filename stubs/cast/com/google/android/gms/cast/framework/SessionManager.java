/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners and the current session. startSession and endCurrentSession are the device's
 * side: what a phone does when the user picks a receiver in the cast dialog, or leaves it.
 */
public class SessionManager {

    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private CastSession currentSession;

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }

    public void startSession(String sessionId) {
        CastSession session = new CastSession();
        for (SessionManagerListener listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        for (SessionManagerListener listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        for (SessionManagerListener listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
