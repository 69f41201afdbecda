/*
 * Sends JSON share requests built by share() to InsShareUtils and KakaoShareUtils and checks what
 * each one started. chosen() takes the next started activity from the Robolectric shadow, checks
 * that it is a chooser, and unwraps the ACTION_SEND intent inside it. shared() resolves that
 * intent's content URI through the activity's ContentResolver to the name and size another app
 * would see. Each outcome also lands in codes through the game callback set in setUp and cleared
 * in tearDown. sharePlatform 8 is handled by the Instagram helper and 7 by the Kakao one, and
 * shareType 1, 2 and 6 select text, image and video.
 */
package com.obvanix.sdk.platform.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.game.platform.PlatformGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Instagram 与 Kakao 分享: 打开系统的分享选择器, 结果经 PlatformCallbackHandle 交给游戏的回调.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    private Activity activity;
    private final List<Integer> codes = new ArrayList<Integer>();
    /**
     * Only insSharesImageAndVideo writes these files; the other tests pass paths of files that do
     * not exist.
     */
    private File imageFile, videoFile;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        imageFile = new File(Environment.getExternalStorageDirectory(), "shot.png");
        videoFile = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // Only the code is kept; the data argument is dropped.
        PlatformCallbackHandle.setGameHandleCallback((code, data) -> codes.add(code));
    }

    @After
    public void tearDown() {
        PlatformCallbackHandle.setGameHandleCallback(null);
    }

    private String share(int platform, int type) throws Exception {
        // Every request carries the same text, title, video path (as Url) and image path; only
        // shareType and sharePlatform change between calls.
        return new JSONObject().put("Text", "hello").put("Title", "t").put("Url", videoFile.getPath())
                .put("ImagePath", imageFile.getPath()).put("shareType", type).put("sharePlatform", platform).toString();
    }

    /** 别的应用经分享的 content:// 看到的文件名与大小 */
    private String shared(Intent send) {
        // The read grant is required because the receiving app opens the file through this URI,
        // not through its path.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Returns e.g. "shot.png 3": the display name plus the size in bytes of the three
            // bytes written in the test.
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    /** 选择器里要分享的 intent; 没有打开选择器时为 null */
    private Intent chosen() {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // started activities and yield null once none are left.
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
        imageFile.getParentFile().mkdirs();
        Files.write(imageFile.toPath(), "png".getBytes(StandardCharsets.UTF_8));
        Files.write(videoFile.toPath(), "mp4".getBytes(StandardCharsets.UTF_8));
        InsShareUtils.getInstance().doInsShare(activity, share(8, 2));
        Intent image = chosen();
        assertEquals("image/*", image.getType());
        assertEquals("shot.png 3", shared(image));

        InsShareUtils.getInstance().doInsShare(activity, share(8, 6));
        Intent video = chosen();
        assertEquals("video/*", video.getType());
        assertEquals("clip.mp4 3", shared(video));
        assertEquals(Arrays.asList(PlatformGame.Code.DOSHARE_SUCCESS, PlatformGame.Code.DOSHARE_SUCCESS), codes);
    }

    @Test
    public void insRejectsUnsupportedTypeAndIncompleteData() throws Exception {
        InsShareUtils.getInstance().doInsShare(activity, share(8, 1));
        // A request without text or paths fails, and no chooser is opened.
        InsShareUtils.getInstance().doInsShare(activity, "{\"shareType\":2,\"sharePlatform\":8}");
        assertNull(chosen());
        assertEquals(Arrays.asList(PlatformGame.Code.DOSHARE_FAILED, PlatformGame.Code.DOSHARE_FAILED), codes);

        // 不是 Instagram 的分享: 不处理, 也不回调
        InsShareUtils.getInstance().doInsShare(activity, share(9, 2));
        assertNull(chosen());
        // The count stays at 2: a request for another platform produces no callback at all.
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
        // Kakao passes the raw file path as the stream Uri instead of a content URI, which is why
        // no file has to exist here and no grant is checked.
        assertEquals(Uri.parse(imageFile.getPath()), image.getParcelableExtra(Intent.EXTRA_STREAM));
        // The Kakao share also leaves the request in the static FaceBookShareUtils.myPdShareInfo,
        // where its image path can be read back.
        assertEquals(imageFile.getPath(), FaceBookShareUtils.myPdShareInfo.getImagePath());
        assertEquals(Arrays.asList(PlatformGame.Code.DOSHARE_SUCCESS, PlatformGame.Code.DOSHARE_SUCCESS), codes);
    }

    @Test
    public void kakaoFailsOnUnsupportedTypeAndBadData() throws Exception {
        // Video (type 6) is not offered by Kakao: it fails and starts no chooser.
        KakaoShareUtils.getInstance().doKakaoShare(activity, share(7, 6));
        assertNull(chosen());
        assertEquals(Arrays.asList(PlatformGame.Code.DOSHARE_FAILED), codes);

        KakaoShareUtils.getInstance().doKakaoShare(activity, "not json");
        // A string that is not JSON is also reported as DOSHARE_FAILED.
        assertEquals(Arrays.asList(PlatformGame.Code.DOSHARE_FAILED, PlatformGame.Code.DOSHARE_FAILED), codes);
    }
}
