/*
 * Connects a host login framework to the Twitter SDK for login and for sharing a tweet with an
 * image. init reads the plugin config from the bundle, starts the Twitter SDK with its key and
 * secret, and creates the auth client, so it must run before doLogin or onFragmentResult. doLogin
 * authorizes and passes the user name, token and secret to the caller's ThirdLoginCallback, but
 * authorize only completes once the host forwards the activity result through onActivityResult or
 * onFragmentResult. doshare copies the image into a temporary JPEG in the external cache and opens
 * the tweet composer, authorizing first when no session is active.
 */
package com.obvanix.sdk.plugin.twitter.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDShareInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.io.File;
import java.io.FileOutputStream;

public class LoginAccessImpl implements LoginPluginInterface {
    /**
     * Created in init; doshare treats null as "not initialized", and both result hooks forward
     * activity results to it so pending authorize callbacks can fire.
     */
    private TwitterAuthClient mTwitterAuthClient;
    private Activity mActvity;
    private PDLoginPluginConfig mLoginCofig;
    /**
     * Written by doshare and read later by the authorize callback, so a second doshare before
     * authorization finishes replaces the URI the first one will use; stays null when the image
     * copy fails.
     */
    private Uri imageUri;
    private TwitterCore twitterCore;
    /**
     * Kept in a field so the anonymous authorize callback reports to the caller of the most recent
     * doLogin.
     */
    private ThirdLoginCallback mThirdCallback;

    @Override
    public void onResume(Activity activity) {

    }

    /**
     * 初始化
     *
     * @param context 传入的Context 通常是 getApplicationContext()
     * @param debug   是否打开调试，日志会输出在logcat
     * @param bundle  登录渠道
     */
    @Override
    public void init(Context context, boolean debug, Bundle bundle) {

        // Precondition: the bundle must hold a PDLoginPluginConfig under this key; otherwise the
        // cast yields null and the next line throws NullPointerException.
        mLoginCofig = (PDLoginPluginConfig) bundle.getSerializable("pdloginpluginconfig");
        String appkey = mLoginCofig.getPDLoginPluginAppKey();
        String appSecret = mLoginCofig.getPDLoginPluginAppSecret();

        TwitterConfig config = new TwitterConfig.Builder(context.getApplicationContext())
                .twitterAuthConfig(new TwitterAuthConfig(appkey, appSecret))
                .debug(debug)
                .build();
        // Must run before any TwitterCore.getInstance() call made by doLogin or doshare.
        Twitter.initialize(config);
        //登录客户端
        mTwitterAuthClient = new TwitterAuthClient();

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }


    @Override
    public void onFragmentResult(DialogFragment dialogFragment, int requestCode, int resultCode, Intent data) {
        // Unlike onActivityResult there is no null check, so a result arriving before init throws
        // NullPointerException.
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doLogout(Activity activity) {


    }

    /**
     * 参数1 登录时的Fragment 一般为登录时的Fragment类
     * 参数2 传参条件集合
     * 参数3 登录后的返回参数
     * <p>
     * //在onActivityResult(int requestCode, int resultCode, Intent data)传回 登录
     */
    @Override
    public void doLogin(DialogFragment dialogFragment, Bundle bundle, ThirdLoginCallback loginCallback) {

        mThirdCallback = loginCallback;

        //获取用户授权凭证
        mTwitterAuthClient.authorize(dialogFragment.getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                String userName = result.data.getUserName();
                // The user name comes from the result, but the token pair is read from the SDK's
                // active session, which the SDK has set by the time success runs.
                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                TwitterAuthToken authToken = session.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;

                PDThirdUserInfo pdThirdUserInfo = new PDThirdUserInfo();
                pdThirdUserInfo.setOpenName(userName);
                pdThirdUserInfo.setToken(token);
                // The open id slot is filled with the token secret, so the caller receives token
                // and secret as a pair.
                pdThirdUserInfo.setOpenId(secret);
                // Status 0 marks success here and 1 marks failure in failure().
                mThirdCallback.onSuccess(0, pdThirdUserInfo);
            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
                mThirdCallback.onFailed(1, new PDThirdUserInfo());
            }
        });


    }


    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        try {
            // Results arriving before init are ignored, and any exception from the SDK is logged
            // and swallowed so the host activity keeps running.
            if (mTwitterAuthClient != null){
                mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){
            PDLog.e("twitter的回调失败");
            e.printStackTrace();
        }

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void initThirdOnFragment(DialogFragment dialogFragment) {

    }

    public void doshare(final Activity activity, final PDShareInfo info, final OnShareCallback mCallback) {

        // Assigned before the checks below, so even a failed call replaces the callback held in
        // this static field.
        MyResultReceiver.mCallback = mCallback;

        if (mTwitterAuthClient == null) {
            mCallback.onFailed(1, "没有初始化twitter");
            return;
        }
        if (activity == null) {
            mCallback.onFailed(1, "activity null ");
            return;
        }

        String imagePath = info.getImagePath();
        imageUri = null;

        try {

            // Removes earlier temp images so the cache keeps only the one made below; if the
            // external cache is unavailable the exception is caught and imageUri stays null, so
            // the composer opens with text only.
            File[] cacheFiles = activity.getExternalCacheDir().listFiles();
            for (File file :
                    cacheFiles) {
                if (file.getName().contains("PDtempImge")) {
                    file.delete();
                }
            }

            // The file name is PDtempImge followed by the current epoch milliseconds, which keeps
            // successive shares from colliding.
            String tempPath = activity.getExternalCacheDir().getAbsolutePath() + "/PDtempImge" + System.currentTimeMillis();
            File imgPath = new File(tempPath);
            if (!imgPath.exists()) {
                imgPath.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(imgPath);
            try {
                // decodeFile returns null for a missing or unreadable file, making compress throw;
                // the finally block still closes the stream and the catch below leaves imageUri
                // null.
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            imageUri = Uri.fromFile(imgPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With an active session the composer opens at once; otherwise authorize runs first and
        // the composer opens from its success callback.
        TwitterSession sessionExist = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (sessionExist == null) {
            mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> twitterSessionResult) {
                    // Reads the session from the session manager rather than the callback result,
                    // and logs instead of opening the composer when none is active.
                    TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    if (session == null) {
                        PDLog.e("session 为空");
                    } else {
                        Intent intent = new ComposerActivity.Builder(activity)
                                .session(session)
                                .image(imageUri)
                                .text(info.getText())
                                .createIntent();
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void failure(TwitterException e) {
                    // Cancels the pending authorization before reporting, so the next doshare can
                    // start a new one.
                    mTwitterAuthClient.cancelAuthorize();
                    mCallback.onFailed(1, "twitter 授权失败");
                }
            });
        } else {
            Intent intent = new ComposerActivity.Builder(activity)
                    .session(sessionExist)
                    .image(imageUri)
                    .text(info.getText())
                    .createIntent();
            activity.startActivity(intent);
        }

    }
}
