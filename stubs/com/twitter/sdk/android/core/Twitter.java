// Stand-in for Twitter Kit (com.twitter.sdk.android.core): initialization starts a new TwitterCore
// (no session yet) with the app's configuration.
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
        TwitterCore.init(config.authConfig);
    }
}
