/*
 * Parses a JSON share request and sends either plain text or an image through the system share
 * chooser, reporting the outcome through PlatformCallbackHandle.callBackShare. Parsed fields are
 * written into the static FaceBookShareUtils.myPdShareInfo rather than a field of this class. Each
 * call therefore replaces whatever that shared object held before.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;

import org.json.JSONObject;

/**
 * Description:<Kakao分享帮助类><br>
 */
public class KakaoShareUtils {
    private static final KakaoShareUtils ourInstance = new KakaoShareUtils();

    public static KakaoShareUtils getInstance() {
        return ourInstance;
    }

    private KakaoShareUtils() {

    }

    /**
     * 具体操作执行类
     * @param activity 上下文
     * @param data 分享数据
     */
    public void doKakaoShare(Activity activity, String data) {
        PlatformLog.d("开始执行ins分享");
        FaceBookShareUtils.myPdShareInfo = new PDShareInfo();
        try {
            // A missing key or type mismatch among the six fields throws, lands in the catch and
            // reports FAILED.
            JSONObject obj = new JSONObject(data);
            FaceBookShareUtils.myPdShareInfo.setText(obj.getString("Text"));
            FaceBookShareUtils.myPdShareInfo.setTitle(obj.getString("Title"));
            FaceBookShareUtils.myPdShareInfo.setUrl(obj.getString("Url"));
            FaceBookShareUtils.myPdShareInfo.setImagePath(obj.getString("ImagePath"));
            FaceBookShareUtils.myPdShareInfo.setShareType(obj.getInt("shareType"));
            FaceBookShareUtils.myPdShareInfo.setSharePlatform(obj.getInt("sharePlatform"));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            // 1: 文字, 2: 图片
            if (FaceBookShareUtils.myPdShareInfo.getShareType() == 1) {
                PlatformLog.d("分享类型为文字分享");
                shareIntent.putExtra(Intent.EXTRA_TEXT, FaceBookShareUtils.myPdShareInfo.getText());
                shareIntent.setType("text/plain");
            } else if (FaceBookShareUtils.myPdShareInfo.getShareType() == 2) {
                PlatformLog.d("分享类型为图片分享");
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(FaceBookShareUtils.myPdShareInfo.getImagePath()));
            }else{
                PlatformLog.d("不支持的kakao分享类型");
                PlatformCallbackHandle.callBackShare(Result.FAILED);
                // Returning here keeps the chooser closed, so SUCCESS is never reported after
                // FAILED.
                return;
            }
            activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
            // Reported as soon as the chooser starts, not when the user finishes sharing.
            PlatformCallbackHandle.callBackShare(Result.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            PlatformCallbackHandle.callBackShare(Result.FAILED);
        }
    }
}
