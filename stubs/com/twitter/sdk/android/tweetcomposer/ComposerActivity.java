// Stand-in for the Twitter Kit tweet composer (com.twitter.sdk.android.tweetcomposer): no Twitter
// server. Opening the composer "posts" the tweet at once: its text and image are recorded in
// `tweets` and UPLOAD_SUCCESS is broadcast to the app, as the kit's upload service does.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows no composer screen: onCreate records the tweet and broadcasts upload success at once. The
 * kit instead lets the user edit the tweet and uploads it in a service, which can also report
 * failure.
 */
public class ComposerActivity extends Activity {
    static final String EXTRA_USER = "EXTRA_USER";
    static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    static final String EXTRA_TEXT = "EXTRA_TEXT";

    /** Posted tweets: {user, text, image uri}. */
    public static final List<String[]> tweets = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri image = intent.getParcelableExtra(EXTRA_IMAGE_URI);
        synchronized (tweets) {
            tweets.add(new String[]{intent.getStringExtra(EXTRA_USER), intent.getStringExtra(EXTRA_TEXT), image == null ? null : image.toString()});
        }
        // Unlike the kit's success broadcast, this one carries no tweet id extra.
        Intent result = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        result.setPackage(getPackageName());
        sendBroadcast(result);
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri imageUri;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null) {
                throw new IllegalArgumentException("TwitterSession must not be null");
            }
            this.session = session;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession");
            }
            Intent intent = new Intent(context, ComposerActivity.class);
            intent.putExtra(EXTRA_USER, session.getUserName());
            intent.putExtra(EXTRA_IMAGE_URI, imageUri);
            intent.putExtra(EXTRA_TEXT, text);
            return intent;
        }
    }
}
