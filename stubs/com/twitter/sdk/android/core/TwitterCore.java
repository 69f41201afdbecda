// Stand-in for Twitter Kit (com.twitter.sdk.android.core): holds the app configuration and the
// session manager.
package com.twitter.sdk.android.core;

/**
 * Each init makes a new instance whose session manager is empty and held only in memory, whereas
 * the kit keeps sessions on disk.
 */
public class TwitterCore {
    private static TwitterCore sInstance;
    private final TwitterAuthConfig authConfig;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    private TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    static synchronized void init(TwitterAuthConfig authConfig) {
        sInstance = new TwitterCore(authConfig);
    }

    public static synchronized TwitterCore getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return sInstance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
