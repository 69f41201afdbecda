/*
 * Implements the game calls that need only Android framework services, with no channel layer
 * involved. Image picking takes two steps: getImagePath starts a picker or the camera and stores
 * the count cap, then onActivityResult copies the chosen images into the cache and reports their
 * paths through PlatformCallbackHandle. Local notifications schedule AlarmManager broadcasts to
 * LocalNotificationReceiver and record each id in a private SharedPreferences set, so
 * clearLocalNotifications can cancel them. The other calls answer synchronously or launch a view
 * intent whose failures are only logged.
 */
package com.obvanix.sdk.game.platform.impl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * 只用 Android 系统功能的游戏接口: 粉丝页、相册与相机、保存图片、商店评价、本地通知、信号、
 * 欧盟国家、通知开关、应用设置
 */
class SystemFunctions {
    /**
     * Marks image-picker results. onActivityResult claims every result with this code, so it must
     * not clash with codes used elsewhere by the game's Activity.
     */
    static final int REQUEST_IMAGE = 0x5d01;
    // getImagePath 的 pickFrom
    static final int PICK_FROM_CAMERA = 1;
    /**
     * Private preferences file that holds the scheduled notification ids under the key "ids", so
     * clearLocalNotifications can rebuild and cancel each alarm.
     */
    private static final String NOTIFICATION_SP = "pd_local_notification";
    // addLocalNotification 的 timeUnitType: 0 秒, 1 分, 2 时, 3 天
    private static final TimeUnit[] TIME_UNITS = {TimeUnit.SECONDS, TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS};
    /**
     * 27 upper-case two-letter country codes, matched in isEuCountry.
     */
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR",
            "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");
    /**
     * Written by getImagePath and read by onActivityResult. It stays set between requests and is
     * not reset after a result.
     */
    private int mMaxImages = 1;

    /**
     * 设置 fb_fanpage_url 的粉丝页
     */
    void doOpenFBFanPage(Activity activity) {
        // A missing setting is only logged; the game gets no callback.
        String url = PropertiesUtil.getCommPro(activity, "fb_fanpage_url");
        if (TextUtils.isEmpty(url)) {
            PlatformLog.e("没有配置 fb_fanpage_url");
            return;
        }
        view(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void view(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
    }

    /**
     * 相册 (可多选 maxNum 张) 或相机, 图片复制到应用的缓存目录, 路径在 onActivityResult 时回调
     */
    void getImagePath(Activity activity, int maxNum, int pickFrom) {
        // A maxNum of 0 or less becomes 1, which gives a single-select picker. With maxNum 3,
        // multiple selection is allowed, and onActivityResult keeps at most the first 3 picks.
        mMaxImages = Math.max(1, maxNum);
        Intent intent;
        if (pickFrom == PICK_FROM_CAMERA) {
            // Without EXTRA_OUTPUT the camera returns a small thumbnail Bitmap in the "data"
            // extra, which onActivityResult reads.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream,
            // which the copy step needs.
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxImages > 1);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_IMAGE);
        } catch (Exception e) {
            PlatformLog.e(e);
            // When no app can take the intent, the failure is reported at once with an empty
            // array.
            PlatformCallbackHandle.callBackImagePath(Result.FAILED, new JSONArray());
        }
    }

    /**
     * @return 是否为 getImagePath 的结果
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes are left for the caller to pass on.
        if (requestCode != REQUEST_IMAGE) {
            return false;
        }
        JSONArray paths = new JSONArray();
        try {
            // A cancelled pick or a null intent leaves paths empty, which is reported as FAILED.
            if (resultCode == Activity.RESULT_OK && data != null) {
                File dir = new File(activity.getCacheDir(), "pd_images");
                dir.mkdirs();
                // The camera thumbnail is checked first. The branches exclude each other, so one
                // result yields images from one source only.
                Bitmap photo = data.getParcelableExtra("data");
                if (photo != null) {
                    File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
                    OutputStream out = new FileOutputStream(file);
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    paths.put(file.getAbsolutePath());
                } else if (data.getClipData() != null) {
                    // If 5 images are picked with maxNum 3, only the files image_<time>_0 to
                    // image_<time>_2 are written.
                    for (int i = 0; i < data.getClipData().getItemCount() && i < mMaxImages; i++) {
                        paths.put(copy(activity, data.getClipData().getItemAt(i).getUri(), new File(dir, "image_" + System.currentTimeMillis() + "_" + i)));
                    }
                } else if (data.getData() != null) {
                    // A single pick arrives as getData when multiple selection is off or only one
                    // item is chosen.
                    paths.put(copy(activity, data.getData(), new File(dir, "image_" + System.currentTimeMillis())));
                }
            }
        } catch (Exception e) {
            PlatformLog.e(e);
            // Any failure drops the paths collected so far, so the game gets FAILED with an empty
            // array and never a partial list.
            paths = new JSONArray();
        }
        // SUCCESS needs at least one path. The callback fires once for each claimed result.
        PlatformCallbackHandle.callBackImagePath(paths.length() > 0 ? Result.SUCCESS : Result.FAILED, paths);
        return true;
    }

    /**
     * Streams the content uri through the ContentResolver into the cache file and returns its
     * absolute path. The file name has no extension.
     */
    private static String copy(Context context, Uri uri, File file) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Copies in 8 KB chunks until read reports the end of the stream.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * 图片文件写入系统相册 (MediaStore)
     */
    void doSaveImageToPhotoLibrary(Activity activity, String imagePath) {
        // A null path becomes "", which is not a file, so the call reports FAILED with an empty
        // uri.
        File file = new File(imagePath == null ? "" : imagePath);
        Uri uri = null;
        try {
            if (file.isFile()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                // The MIME type comes only from the suffix: "Shot.PNG" gives image/png, and any
                // other name, even .webp, gives image/jpeg.
                values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg");
                // RELATIVE_PATH exists from API 29 and places the image under Pictures; earlier
                // versions use the store's default location.
                if (Build.VERSION.SDK_INT >= 29) {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                }
                ContentResolver resolver = activity.getContentResolver();
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                InputStream in = new FileInputStream(file);
                OutputStream out = resolver.openOutputStream(uri);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (Exception e) {
            PlatformLog.e(e);
            // A failure after the insert clears uri, so the callback reports FAILED rather than an
            // incomplete entry.
            uri = null;
        }
        PlatformCallbackHandle.callBackSaveImage(uri == null ? Result.FAILED : Result.SUCCESS, uri == null ? "" : uri.toString());
    }

    void callStoreReview(Activity activity) {
        view(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    private static SharedPreferences notifications(Context context) {
        return context.getSharedPreferences(NOTIFICATION_SP, Context.MODE_PRIVATE);
    }

    /**
     * The notification id is the request code. PendingIntent matching ignores extras, so the same
     * id yields the same PendingIntent, and FLAG_UPDATE_CURRENT swaps in the new title and text.
     */
    private static PendingIntent alarm(Context context, int id, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    /**
     * bundle: title, content, playTime (timeUnitType 单位后触发), timeUnitType, identification (通知 id)
     */
    void addLocalNotification(Activity activity, Bundle bundle) {
        try {
            // Values may be strings or numbers because each is parsed from String.valueOf. A
            // missing identification becomes "null", throws NumberFormatException and is logged
            // below.
            int id = Integer.parseInt(String.valueOf(bundle.get("identification")));
            long playTime = Long.parseLong(String.valueOf(bundle.get("playTime")));
            // When timeUnitType is missing, the unit is seconds.
            int unit = bundle.containsKey("timeUnitType") ? Integer.parseInt(String.valueOf(bundle.get("timeUnitType"))) : 0;
            Intent intent = new Intent(activity, LocalNotificationReceiver.class);
            intent.putExtra(LocalNotificationReceiver.EXTRA_ID, id);
            intent.putExtra(LocalNotificationReceiver.EXTRA_TITLE, bundle.getString("title"));
            intent.putExtra(LocalNotificationReceiver.EXTRA_CONTENT, bundle.getString("content"));
            AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // For playTime 2 and timeUnitType 2, the alarm fires 7,200,000 ms from now. A unit of
            // 4 is out of range, so nothing is scheduled and the error is logged. Reusing an id
            // replaces its earlier alarm.
            manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TIME_UNITS[unit].toMillis(playTime), alarm(activity, id, intent));
            // The set is copied because the one returned by getStringSet must not be modified.
            Set<String> ids = new HashSet<String>(notifications(activity).getStringSet("ids", new HashSet<String>()));
            ids.add(String.valueOf(id));
            notifications(activity).edit().putStringSet("ids", ids).apply();
        } catch (Exception e) {
            PlatformLog.e("本地通知参数错误: " + bundle);
            PlatformLog.e(e);
        }
    }

    void clearLocalNotifications(Activity activity) {
        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // An intent to the same receiver with the same id matches the scheduled PendingIntent,
        // because extras do not count in the match.
        for (String id : notifications(activity).getStringSet("ids", new HashSet<String>())) {
            manager.cancel(alarm(activity, Integer.parseInt(id), new Intent(activity, LocalNotificationReceiver.class)));
        }
        // The stored ids are dropped, and every notification of this app already shown is
        // cancelled, not only the local ones.
        notifications(activity).edit().remove("ids").apply();
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Wi-Fi 信号等级 0-4, 没有连接 Wi-Fi 时为 0
     */
    int getSignalStrength(Activity activity) {
        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // A network id of -1 means Wi-Fi is not associated with any network.
        if (info == null || info.getNetworkId() == -1) {
            return 0;
        }
        // Five levels map the RSSI to a value from 0 to 4.
        return WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    /**
     * SIM 卡、网络, 都没有时系统语言的国家
     */
    Boolean isEuCountry(Activity activity) {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The country is taken from the SIM first, then the network, then the default locale.
        String country = manager == null ? "" : manager.getSimCountryIso();
        if (TextUtils.isEmpty(country) && manager != null) {
            country = manager.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Telephony returns lower-case codes, so "de" becomes "DE" and matches. An empty country
        // never matches and gives false.
        return EU_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    Boolean checkSystemPushFlag(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    void openAppSetting(Activity activity) {
        // Opens this app's page in the system settings; a failure is only logged.
        view(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
