/*
 * Parses a JSON share request and, for the Instagram platform, hands an image or video file to the
 * system share chooser. doInsShare is the only public entry point. It fills a PDShareInfo, picks a
 * MIME type from shareType, and reaches createInstagramIntent through shareImage or shareVideo.
 * Each reported outcome goes through PlatformCallbackHandle.callBackShare, with SUCCESS sent once
 * the chooser is started.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;

import java.io.File;

import org.json.JSONObject;

/**
 * Description:<Instagram分享帮助类><br>
 */
public class InsShareUtils {
    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach
     * this object.
     */
    private static final InsShareUtils ourInstance = new InsShareUtils();
    /**
     * Replaced on every doInsShare call, so it holds only the latest request.
     */
    private PDShareInfo myPdShareInfo;

    public static InsShareUtils getInstance() {
        return ourInstance;
    }

    private InsShareUtils() {

    }

    /**
     * 设置intent参数并开启分享
     * @param activity 上下文
     * @param type 分享type（image/* , video/*）
     * @param mediaPath 分享地址
     */
    private void createInstagramIntent(Activity activity, String type, String mediaPath){
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);
        // Set the MIME type
        share.setType(type);
        // mediaPath must lie under a directory declared for the FileProvider. Otherwise
        // getUriForFile throws IllegalArgumentException, and the catch in doInsShare turns that
        // into a FAILED callback.
        File media = new File(mediaPath);
        // Android 7 起不能把 file:// 交给别的应用: 经 FileProvider 给出 content:// 并授予读权限
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", media);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(share, "Share to"));
        // SUCCESS only means the chooser was launched; it does not report whether the user then
        // shared or cancelled.
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }

    /**
     * 分享图片
     * @param activity 上下文
     * @param imagePath 图片地址
     */
    private void shareImage(Activity activity, String imagePath) {
        createInstagramIntent(activity, "image/*", imagePath);
    }

    /**
     * 分享视频
     * @param activity  上下文
     * @param videoUrl 视频地址
     */
    private void shareVideo(Activity activity, String videoUrl) {
        createInstagramIntent(activity, "video/*", videoUrl);
    }

    /**
     * 具体操作执行类
     * @param activity 上下文
     * @param data 分享数据
     */
    public void doInsShare(Activity activity, String data) {
        PlatformLog.d("开始执行ins分享");
        myPdShareInfo = new PDShareInfo();
        try {
            // All six keys are required, even those the chosen share type ignores. A missing key
            // or wrong value type throws JSONException, and the catch reports FAILED.
            JSONObject obj = new JSONObject(data);
            myPdShareInfo.setText(obj.getString("Text"));
            myPdShareInfo.setTitle(obj.getString("Title"));
            myPdShareInfo.setUrl(obj.getString("Url"));
            myPdShareInfo.setImagePath(obj.getString("ImagePath"));
            myPdShareInfo.setShareType(obj.getInt("shareType"));
            myPdShareInfo.setSharePlatform(obj.getInt("sharePlatform"));
            // 8: Instagram; 2: 图片, 6: 视频
            if (myPdShareInfo.getSharePlatform() == GameAccessImpl.SHARE_PLATFORM_INS) {
                if (myPdShareInfo.getShareType() == 2) {
                    shareImage(activity, myPdShareInfo.getImagePath());
                } else if (myPdShareInfo.getShareType() == 6) {
                    // Video shares take the file path from Url rather than ImagePath.
                    shareVideo(activity, myPdShareInfo.getUrl());
                } else {
                    PlatformLog.e("ins 不支持的分享type：" + myPdShareInfo.getShareType());
                    PlatformCallbackHandle.callBackShare(Result.FAILED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            PlatformCallbackHandle.callBackShare(Result.FAILED);
        }

    }
}
