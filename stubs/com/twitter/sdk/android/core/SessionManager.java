// Stand-in for Twitter Kit (com.twitter.sdk.android.core): the signed-in session, in memory.
package com.twitter.sdk.android.core;

/**
 * The session is kept in memory only, while Twitter Kit persists sessions.
 */
public class SessionManager<T> {
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }
}
