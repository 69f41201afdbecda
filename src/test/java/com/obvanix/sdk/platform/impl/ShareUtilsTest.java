package com.obvanix.sdk.platform.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.game.platform.PlatformGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Instagram 与 Kakao 分享: 打开系统的分享选择器, 结果经 PlatformCallbackHandle 交给游戏的回调.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    private Activity activity;
    private final List<Integer> codes = new ArrayList<Integer>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformCallbackHandle.setGameHandleCallback((code, data) -> codes.add(code));
    }

    @After
    public void tearDown() {
        PlatformCallbackHandle.setGameHandleCallback(null);
    }

    private static String share(int platform, int type) throws Exception {
        return new JSONObject().put("Text", "hello").put("Title", "t").put("Url", "/sdcard/clip.mp4")
                .put("ImagePath", "/sdcard/shot.png").put("shareType", type).put("sharePlatform", platform).toString();
    }

    /** 选择器里要分享的 intent; 没有打开选择器时为 null */
    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser == null) {
            return null;
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void insSharesImageAndVideo() throws Exception {
        InsShareUtils.getInstance().doInsShare(activity, share(8, 2));
        Intent image = chosen();
        assertEquals("image/*", image.getType());
        assertEquals(Uri.fromFile(new java.io.File("/sdcard/shot.png")), image.getParcelableExtra(Intent.EXTRA_STREAM));

        InsShareUtils.getInstance().doInsShare(activity, share(8, 6));
        Intent video = chosen();
        assertEquals("video/*", video.getType());
        assertEquals(Uri.fromFile(new java.io.File("/sdcard/clip.mp4")), video.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Arrays.asList(PlatformGame.Code.DOSHARE_SUCCESS, PlatformGame.Code.DOSHARE_SUCCESS), codes);
    }

    @Test
    public void insRejectsUnsupportedTypeAndIncompleteData() throws Exception {
        InsShareUtils.getInstance().doInsShare(activity, share(8, 1));
        InsShareUtils.getInstance().doInsShare(activity, "{\"shareType\":2,\"sharePlatform\":8}");
        assertNull(chosen());
        assertEquals(Arrays.asList(PlatformGame.Code.DOSHARE_FAILED, PlatformGame.Code.DOSHARE_FAILED), codes);

        // 不是 Instagram 的分享: 不处理, 也不回调
        InsShareUtils.getInstance().doInsShare(activity, share(9, 2));
        assertNull(chosen());
        assertEquals(2, codes.size());
    }

    @Test
    public void kakaoSharesTextAndImage() throws Exception {
        KakaoShareUtils.getInstance().doKakaoShare(activity, share(7, 1));
        Intent text = chosen();
        assertEquals("text/plain", text.getType());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));

        KakaoShareUtils.getInstance().doKakaoShare(activity, share(7, 2));
        Intent image = chosen();
        assertEquals("image/*", image.getType());
        assertEquals(Uri.parse("/sdcard/shot.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("/sdcard/shot.png", FaceBookShareUtils.myPdShareInfo.getImagePath());
        assertEquals(Arrays.asList(PlatformGame.Code.DOSHARE_SUCCESS, PlatformGame.Code.DOSHARE_SUCCESS), codes);
    }

    @Test
    public void kakaoIgnoresUnsupportedTypeAndFailsOnBadData() throws Exception {
        KakaoShareUtils.getInstance().doKakaoShare(activity, share(7, 6));
        assertNull(chosen());
        assertEquals(Collections.emptyList(), codes);

        KakaoShareUtils.getInstance().doKakaoShare(activity, "not json");
        assertEquals(Arrays.asList(PlatformGame.Code.DOSHARE_FAILED), codes);
    }
}
