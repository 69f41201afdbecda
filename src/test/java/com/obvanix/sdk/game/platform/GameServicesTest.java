package com.obvanix.sdk.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.game.platform.impl.LocalNotificationReceiver;
import com.obvanix.stub.server.SdkService;
import com.obvanix.test.Async;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * 服务器查询 (服务器列表、通知节点、充值记录), 扩展数据与游戏事件, 分享, 网页, 权限, 语言, 只用系统功能的接口
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest extends GameTestBase {

    @Test
    public void hostNoticeNodeAndPayHistoryComeFromTheServers() throws Exception {
        server.sdk.servers.put("s1", "10.0.0.1:7000");
        server.activity.noticeNodes.add("mail");
        init();
        game.getHost(activity);
        assertEquals("10.0.0.1:7000", await(PlatformGame.Code.HOST_SUCCESS).getJSONArray("servers").getJSONObject(0).getString("server_host"));
        game.getNoticeNodeState(activity, "mail");
        assertEquals(1, await(PlatformGame.Code.REQUEST_NOTICENODE_SUCCESS).getInt("state"));

        String userid = loginGuest().getString("userid");
        for (String id : new String[]{"PD1", "PD2", "PD3"}) {
            server.sdk.orders.put(id, new SdkService.Order(id, GEM));
            server.sdk.orders.get(id).userId = userid;
        }
        server.sdk.orders.put("PD9", new SdkService.Order("PD9", GEM));
        game.payHistory(activity, 2, 2);
        JSONObject history = await(PlatformGame.Code.PAY_HISTORY_SUCCESS);
        assertEquals(3, history.getInt("total"));
        assertEquals("PD3", history.getJSONArray("orders").getJSONObject(0).getString("order_id"));
        game.verifyToken("not-issued", null);
        assertEquals("token refused", await(PlatformGame.Code.VERIFY_TOKEN_FAILED).getString("msg"));
    }

    @Test
    public void extDataAndGameEventsReachThePlugins() throws Exception {
        init();
        AppsFlyerLib.getInstance().clearLoggedEvents();
        assertEquals("{\"RoleLevel\":\"5\"}", game.doSetExtData(activity, "RoleLevelUp", "{\"RoleLevel\":\"5\"}"));
        await(PlatformGame.Code.DOSETEXTDATA_SUCCESS);
        assertEquals("AF_Level_5", AppsFlyerLib.getInstance().getLoggedEvents().get(0).name);
        assertEquals("", game.doSetExtData(activity, "RoleLevelUp", "level five"));
        await(PlatformGame.Code.DOSETEXTDATA_FAILED);

        game.printGameEvent(activity, "1001", "tutorial");
        assertEquals("AF_TUTORIAL_COMPLETION", AppsFlyerLib.getInstance().getLoggedEvents().get(1).name);
        Async.until(() -> server.bi.records("gameevent").stream().anyMatch(record -> record.contains("\u00011001\u0001")));
    }

    @Test
    public void shareByPlatform() throws Exception {
        init();
        File image = new File(activity.getCacheDir(), "share.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        JSONObject share = new JSONObject().put("Text", "hello from the game").put("Title", "t").put("Url", "")
                .put("ImagePath", image.getAbsolutePath()).put("shareType", 1);
        // Twitter: 渠道的登录插件发推
        game.doShare(activity, share.put("sharePlatform", 2).toString());
        Async.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Robolectric.buildActivity(ComposerActivity.class, started()).setup();
        await(PlatformGame.Code.DOSHARE_SUCCESS);
        assertEquals("hello from the game", ComposerActivity.tweets.get(ComposerActivity.tweets.size() - 1)[1]);
        // Kakao: 系统分享选择器
        game.doShare(activity, share.put("sharePlatform", 10).toString());
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        await(PlatformGame.Code.DOSHARE_SUCCESS);
        game.doShare(activity, share.put("sharePlatform", 5).toString());
        await(PlatformGame.Code.DOSHARE_FAILED);
    }

    @Test
    public void webPagesOpenInTheSdkWebView() throws Exception {
        init();
        game.callCustomerService(activity);
        String url = await(PlatformGame.Code.DOQUESTION_SUCCESS).getString("url");
        assertTrue(url.startsWith("http://127.0.0.1:18080/activity/im/connect.do?app_key=1000000001"));
        Intent page = started();
        assertEquals(PDUCPaymentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra(PDUCPaymentActivity.EXTRA_URL));

        game.WebInvestigation(activity);
        assertEquals("http://127.0.0.1:18080/html/dispatch/list.html", await(PlatformGame.Code.BASEWEBVIEW_SUCCESS).getString("url"));
        assertEquals("http://127.0.0.1:18080/html/dispatch/list.html", started().getStringExtra(PDUCPaymentActivity.EXTRA_URL));
        game.showPrivacyProtocol(activity);
        await(PlatformGame.Code.PRIVACY_PRPTOCOL_SUCCESS);
        assertEquals(PDUCPaymentActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void permissionRequestEndsWithTheAnswer() {
        init();
        assertFalse(game.requestPermission(activity, Manifest.permission.CAMERA, "7"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        game.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        await(PlatformGame.Code.REQUEST_PERMISSION_SUCCESS);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(game.checkPermission(activity, Manifest.permission.CAMERA, "7"));
    }

    @Test
    public void languageGetAndSet() throws Exception {
        init();
        assertEquals("en-US", game.getSDKLangue(activity));
        game.setSDKLangue(activity, "zh-TW");
        assertEquals("zh-TW", await(PlatformGame.Code.CHANGE_LANGUAGE_SUCCESS).getString("langue"));
        assertEquals("zh-TW", game.getSDKLangue(activity));
        game.setSDKLangue(activity, "");
        await(PlatformGame.Code.CHANGE_LANGUAGE_FAILED);
        game.setSDKLangue(activity, "en-US");
    }

    @Test
    public void androidOnlyFunctions() throws Exception {
        init();
        game.doOpenFBFanPage(activity);
        assertEquals(Uri.parse("https://www.facebook.com/YOUR_FANPAGE"), started().getData());
        game.callStoreReview(activity);
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
        game.openAppSetting(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());

        // 相册选一张图: 复制到缓存目录, 报告路径
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        game.getImagePath(activity, 1, 0);
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        PlatformGame.getGameLifeCycle().onActivityResult(activity, request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String path = await(PlatformGame.Code.GETIMAGEPATH_SUCCESS).getJSONArray("paths").getString(0);
        assertEquals(3, Files.readAllBytes(new File(path).toPath()).length);
        // 相册 (MediaStore) 收到图片的内容: 第一条插入的记录
        Uri media = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(media, saved);
        game.doSaveImageToPhotoLibrary(activity, path);
        assertEquals(media.toString(), await(PlatformGame.Code.DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS).getString("uri"));
        assertEquals(3, saved.size());
        game.doSaveImageToPhotoLibrary(activity, "/no/such.png");
        await(PlatformGame.Code.DOSAVEIMAGETOPHOTOLIBRARY_FAILED);

        // 本地通知: 一分钟后的闹钟, 到时显示, 清除后都没有
        Bundle notice = new Bundle();
        notice.putString("title", "Energy full");
        notice.putString("content", "Come back!");
        notice.putInt("playTime", 1);
        notice.putInt("timeUnitType", 1);
        notice.putInt("identification", 3);
        long now = System.currentTimeMillis();
        game.addLocalNotification(activity, notice);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
        new LocalNotificationReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Energy full", shadowOf(notifications).getNotification(3).extras.getString("android.title"));
        game.clearLocalNotifications(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-50);
        shadowOf(wifi).setNetworkId(1);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals(4, game.getSignalStrength(activity));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        assertTrue(game.isEuCountry(activity));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
        assertFalse(game.isEuCountry(activity));
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(game.checkSystemPushFlag(activity));
    }
}
