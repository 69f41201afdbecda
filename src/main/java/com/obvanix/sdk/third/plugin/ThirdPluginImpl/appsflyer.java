/*
 * Forwards game lifecycle, login, payment, level and custom game events to the AppsFlyer SDK as
 * named analytics events. init starts the SDK and parses the channel parameter af_eventpoint into
 * static tables: a game-event-to-AppsFlyer-event map, a level whitelist, retention day numbers and
 * online-minute marks. It then schedules the online timers. Later callbacks (gameStarted,
 * onCallAnysis, doSetExtData, onPrintAdGameEvent, pay) read those tables and shared-preference
 * flags, and each event goes out through printAppsflyerEvent, which needs the mActivity that init
 * sets. The first-login time, first-pay flag, purchase count and per-day retention flags persist
 * in shared preferences, so once-only events stay once-only across launches.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class appsflyer implements ThirdPluginlAccessible, AnalysisAccessible {
    /**
     * Shared-preference key holding the first-login time in epoch milliseconds; onCallAnysis
     * writes it on login code 1 and checkForRemain reads it as the retention baseline.
     */
    public static final String FIRSTLOGINTIMEKEY = "pd_appsflyer_first_time";
    /**
     * Prefix for the per-day retention flags: the day number is appended, e.g.
     * pd_appsflyer_remain_7, and the key's presence marks that day's event as already sent.
     */
    public static final String REMAIN_PREX_SP = "pd_appsflyer_remain_";
    public static final String FIRSTPAYKEY = "pd_appsflyer_first_pay_flag";
    public static final String REMAIN_2 = "pd_appsflyer_remain_2";
    public static final String REMAIN_3 = "pd_appsflyer_remain_3";
    public static final String REMAIN_7 = "pd_appsflyer_remain_7";
    public static final String REMAIN_30 = "pd_appsflyer_remain_30";
    public static final String REMAIN_14 = "pd_appsflyer_remain_14";
    /**
     * Event names sent to AppsFlyer; AF_LEVEL_UP, AF_REMAIN_PREX and AF_ONLINE are prefixes that
     * are completed with a level, a day number or a minute count.
     */
    public static final String AF_FIRST_LOGIN = "AF_REGISTER";
    public static final String AF_CREATE_ORDER = "AF_ORDER";
    public static final String AF_LOGIN = "AF_LOGIN";
    public static final String AF_LEVEL_UP = "AF_Level_";
    public static final String AF_FIRST_PURCHASE = "AF_FIRSTPAY";
    public static final String AF_SECOND_PURCHASE = "AF_SECONDPURCHASE";
    public static final String AF_THIRD_PURCHASE = "AF_THIRDPURCHASE";
    public static final String AF_FOURTH_PURCHASE = "AF_FOURTHPURCHASE";
    public static final String AF_FIFTH_PURCHASE = "AF_FIFTHPURCHASE";
    public static final String AF_PURCHASE = "AF_PURCHASE";
    /**
     * Preference key for the number of paid callbacks handled, stored as a long; it is first
     * written as 2 on the second paid callback, because the first one only sets FIRSTPAYKEY.
     */
    private static final String AF_EVENT_PURCHASE_COUNT_SP = "af_event_purchase_count";
    public static final String AF_REMAIN_PREX = "AF_REMAIN_";
    public static final String AF_REMAIN_2 = "AF_REMAIN_2DAYS";
    public static final String AF_REMAIN_3 = "AF_REMAIN_3DAYS";
    public static final String AF_REMAIN_7 = "AF_REMAIN_7DAYS";
    public static final String AF_REMAIN_14 = "AF_REMAIN_14DAYS";
    public static final String AF_REMAIN_30 = "AF_REMAIN_30DAYS";
    /**
     * Suffix so that day number n yields AF_REMAIN_nDAYS, the same form as the AF_REMAIN_
     * constants above.
     */
    public static final String AF_REMAIN_SUBX = "DAYS";

    /**
     * Completed with a minute mark from mAFOnLineList, e.g. AF_ONLINE_MINUTE_5.
     */
    public static final String AF_ONLINE = "AF_ONLINE_MINUTE_";

    private static final String PREDICTION_PREX = "prediction_";
    private static final String REMOTE_PREX = "remote_";
    private static final String PREDICTION_FALSE_END = "_false";
    private static final Long FIVE_MIN = 5 * 60 * 1000l;
    private static final Long THIRTY_MIN = 30 * 60 * 1000l;
    /**
     * Milliseconds per minute; each online mark in minutes is multiplied by this to get the
     * handler delay.
     */
    private static final Long MIN = 60 * 1000l;


    /**
     * Set by init; printAppsflyerEvent sends nothing while this is null, and the timers and
     * several preference writes use it.
     */
    private Activity mActivity;


    /**
     * Static, so it is shared across instances; filled by init from the event object of
     * af_eventpoint, mapping game event IDs to AppsFlyer event names for onPrintAdGameEvent.
     */
    private static HashMap<String, String> mAppsflyersGameEventMap = new HashMap<>();
    /**
     * Levels that trigger a level-up event; when it is empty, doSetExtData reports every level.
     */
    private static ArrayList<String> mAFLevelList = new ArrayList<>();
    /**
     * Retention day numbers kept as strings, so checkForRemain matches them by exact string
     * comparison.
     */
    private static ArrayList<String> mAFRemainList = new ArrayList<>();
    /**
     * Online minute marks kept as strings; each one becomes one delayed timer in
     * startOnlineLoginTimer.
     */
    private static ArrayList<String> mAFOnLineList = new ArrayList<>();
    String af_eventpoint;
    /**
     * Currency code attached to every revenue event; it stays an empty string when init returns
     * early on a parse error, because the assignment below is then skipped.
     */
    String af_currency = "";

    /**
     * Must run before the other callbacks, because it sets mActivity and fills the static lists.
     * It reads the AppsFlyer key from the channel params, registers a conversion listener and
     * starts the SDK, then parses the event-point config.
     */
    @Override
    public void init(Activity activity, PlatformConfig config) {
        PlatformLog.d("appsflyer init ->start");
        mActivity = activity;
        String appsflyerKey = PlatformConfig.getChannelParam("pd_appslfyer_key");
        AppsFlyerLib.getInstance().setDebugLog(true);
        // Each callback only logs; conversion and attribution data are neither stored nor used.
        AppsFlyerConversionListener afsConversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                PlatformLog.d("appsflyer onConversionDataSuccess here");
            }

            @Override
            public void onConversionDataFail(String s) {
                PlatformLog.d("appsflyer onConversionDataFail :" + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                PlatformLog.d("appsflyer onInstallConversionFailure ");
            }

            @Override
            public void onAttributionFailure(String s) {
                PlatformLog.d("appsflyer onAttributionFailure ");
            }
        };
        // The SDK is initialised and started before any parsing, so it keeps running even if the
        // config below fails to parse.
        AppsFlyerLib.getInstance().init(appsflyerKey, afsConversionListener, activity);
        AppsFlyerLib.getInstance().start(activity.getApplication());
        af_eventpoint = PlatformConfig.getChannelParam("af_eventpoint");

        // An empty value is read as an empty object below, so every list takes its default.
        if (TextUtils.isEmpty(af_eventpoint)) {
            PlatformLog.d("appsflyer 打点信息没有配置");
        }

        try {
            JSONObject pointObj = new JSONObject(TextUtils.isEmpty(af_eventpoint) ? "{}" : af_eventpoint);
            // A config without an event key yields an empty map, so onPrintAdGameEvent forwards
            // nothing.
            JSONObject event = pointObj.has("event") ? pointObj.getJSONObject("event") : new JSONObject();

            Iterator<String> keys = event.keys();
            while (keys.hasNext()) {
                String gameevent = keys.next();
                String appsflyerEvent = event.getString(gameevent);
                PlatformLog.d("appsflyers 列表 gameevent:" + gameevent + "--appsflyersevnet :" + appsflyerEvent);
                mAppsflyersGameEventMap.put(gameevent, appsflyerEvent);
            }


            //level
            String level_info = pointObj.optString("level", "unlimit");
            // When level is absent, optString returns unlimit, and in any letter case that value
            // leaves mAFLevelList empty so that every level is reported. Otherwise a value such as
            // 10, 20 becomes the entries 10 and 20 after trimming.
            if (!level_info.equalsIgnoreCase("unlimit")) {
                String[] buffer = level_info.split(",");
                for (String level : buffer) {
                    mAFLevelList.add(level.trim());
                }
            }

            //remain
            String remain_info = pointObj.optString("remain");
            // optString gives an empty string when remain is absent; splitting it yields one empty
            // element, but the empty check below catches that case first.
            String[] remain_buffer = remain_info.split(",");

            // An empty value, a single value, a non-numeric entry, or an end smaller than the step
            // all fall back to the default remain days 2, 3, 7, 14 and 30.
            if (TextUtils.isEmpty(remain_info)) {
                mAFRemainList.add("2");
                mAFRemainList.add("3");
                mAFRemainList.add("7");
                mAFRemainList.add("14");
                mAFRemainList.add("30");
            } else if (remain_buffer.length < 2 || !(remain_buffer[0].trim() + "," + remain_buffer[1].trim()).matches("\\d+,\\d+")) {
                mAFRemainList.add("2");
                mAFRemainList.add("3");
                mAFRemainList.add("7");
                mAFRemainList.add("14");
                mAFRemainList.add("30");
            } else {

                // The first number is a step and the second an inclusive end; the generated days
                // always start at 2 whatever the step.
                int remainStep = Integer.parseInt(remain_buffer[0].trim());
                int remainendDate = Integer.parseInt(remain_buffer[1].trim());
                if (remainendDate < remainStep) {
                    mAFRemainList.add("2");
                    mAFRemainList.add("3");
                    mAFRemainList.add("7");
                    mAFRemainList.add("14");
                    mAFRemainList.add("30");
                } else {
                    // Example: remain 5,30 gives 2, 7, 12, 17, 22, 27, and 32 exceeds 30, so the
                    // end value itself is included only when the sequence lands on it.
                    for (int day = 2; day <= remainendDate; day = day + remainStep) {
                        mAFRemainList.add(String.valueOf(day));
                    }
                }
            }

            PlatformLog.d("af remain list :" + mAFRemainList.toString());


            //online
            String online_info = pointObj.optString("online");
            String[] online_buffer = online_info.split(",");

            // A missing, malformed or reversed online config falls back to marks at 5 and 180
            // minutes.
            if (TextUtils.isEmpty(online_info)) {
                mAFOnLineList.add("5");
                mAFOnLineList.add("180");

            } else {
                if (online_buffer.length < 2 || !(online_buffer[0].trim() + "," + online_buffer[1].trim()).matches("\\d+,\\d+")) {
                    mAFOnLineList.add("5");
                    mAFOnLineList.add("180");
                } else {
                    int step = Integer.parseInt(online_buffer[0].trim());
                    int endOnline = Integer.parseInt(online_buffer[1].trim());
                    if (endOnline < step) {
                        mAFOnLineList.add("5");
                        mAFOnLineList.add("180");
                    } else {
                        // Unlike remain, online marks start at the step itself: online 30,120
                        // gives 30, 60, 90 and 120.
                        for (int day = step; day <= endOnline; day += step) {
                            mAFOnLineList.add(String.valueOf(day));
                        }
                    }
                }
            }
            PlatformLog.d("af online list :" + mAFOnLineList.toString());

        } catch (Exception e) {
            PlatformLog.e("appsflyers 打点信息解析出错");
            return;
        }


        // Scheduled from init, so the online minutes count from the moment init ran.
        startOnlineLoginTimer();

        af_currency = PlatformConfig.getChannelParam("af_currency");
        if (TextUtils.isEmpty(af_currency)) {
            PlatformLog.d("appsflyer 没有配置币种信息");
        }
        PlatformLog.d("appsflyer init ->end");

    }


    /**
     * Posts one delayed runnable per online mark on the main looper, and each runs once. For
     * example, mark 5 fires after 5 × 60000 = 300000 ms and sends AF_ONLINE_MINUTE_5 only if the
     * app is in the foreground at that moment. A mark that falls while the app is in the
     * background sends nothing and is not scheduled again.
     */
    private void startOnlineLoginTimer() {
        PlatformLog.d("start Online check");
        Handler handler = new Handler(Looper.getMainLooper());
        if (mAFOnLineList.size() == 0) {
            PlatformLog.d("Online list is empty ");
        } else {

            for (final String online : mAFOnLineList) {
                PlatformLog.d("add af Online event :" + online);
                Long delaytime = Long.parseLong(online.trim()) * MIN;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isForeground = SystemUtils.isAppOnForeground(mActivity);
                        if (isForeground) {
                            printAppsflyerEvent(AF_ONLINE + online, new HashMap<String, Object>());
                        }
                    }
                }, delaytime);

            }

        }

    }


    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void login(Activity activity, boolean isChangle) {

    }

    /**
     * Sends AF_STARTGAME on every call, then checks whether today is a listed retention day.
     */
    @Override
    public void gameStarted(Activity activity, ChannelGameInfo channelGameInfo) {
        PlatformLog.d("appsflyers gameStarted ->start");

        printAppsflyerEvent("AF_STARTGAME", new HashMap<String, Object>());
        checkForRemain(activity);


        PlatformLog.d("appsflyers gameStarted ->start");

    }

    /**
     * Finds the day number since first login by comparing local calendar days, and sends
     * AF_REMAIN_nDAYS at most once per listed day, guarded by a per-day preference flag. Example:
     * first login on local day 19000 and now on day 19006 gives day number 7; with 7 in the list
     * and no pd_appsflyer_remain_7 key, AF_REMAIN_7DAYS is sent and the flag is stored.
     * Exceptions, such as a stored value that is not a Long, are caught and logged.
     */
    private void checkForRemain(Activity activity) {
        //REMAIN
        try {
            // The default 0 applies before any login is recorded; the cast expects the Long that
            // onCallAnysis stores.
            Long firstLoginTime = (Long) PlatformPropertySP.GetValueFormSP(activity, FIRSTLOGINTIMEKEY, 0l);
            if (mAFRemainList.size() == 0) {
                PlatformLog.d("appsflyers remain list is empty ");
            } else {

                Calendar calendarNow = Calendar.getInstance();
                Calendar calendarday = Calendar.getInstance();
                calendarday.setTimeInMillis(firstLoginTime);

                // When no first-login time is stored, the default 0 puts calendarday at the epoch,
                // so the day number is far past every list entry before the first login is recorded.
                if (calendarNow.after(calendarday)) {
                    // 天数: 当地日期从 1970-01-01 起的天数, 跨年也连续
                    int nowDay = (int) TimeUnit.MILLISECONDS.toDays(calendarNow.getTimeInMillis() + calendarNow.getTimeZone().getOffset(calendarNow.getTimeInMillis()));
                    // The first-login day uses the zone offset in effect at that earlier instant,
                    // so a daylight-saving change between the two times does not shift its local
                    // date.
                    int firstLoginDay = (int) TimeUnit.MILLISECONDS.toDays(firstLoginTime + calendarday.getTimeZone().getOffset(firstLoginTime));
                    // The day number counts the first-login day as day 1, so the next calendar day
                    // is 2.
                    String remainevent = AF_REMAIN_PREX + (nowDay - firstLoginDay + 1) + AF_REMAIN_SUBX;
                    // Only days in the list are sent; a day that is not listed, e.g. day 4 with
                    // the defaults, is never sent later, because the day number moves on.
                    if (mAFRemainList.contains("" + (nowDay - firstLoginDay + 1))) {
                        if (!PlatformPropertySP.HasKeyFormSP(activity, (REMAIN_PREX_SP + (nowDay - firstLoginDay + 1)))) {
                            printAppsflyerEvent(remainevent, new HashMap<String, Object>());
                            PlatformLog.d("set appsflyers :" + remainevent + " successed");
                            PlatformPropertySP.SetValueFormSP(mActivity, (REMAIN_PREX_SP + (nowDay - firstLoginDay + 1)), "1");
                        } else {
                            PlatformLog.d("appsflyers " + remainevent + " already upload");

                        }
                    } else {
                        PlatformLog.d("appsflyers " + remainevent + " not contain");

                    }

                }


            }
        } catch (Exception e) {
            PlatformLog.e("appsflyers check remain error!");
            PlatformLog.e(e.toString());

        }
    }

    /**
     * Sends AF_ORDER when an order is placed, with the price rounded half-up to two decimals as
     * text, e.g. 5 becomes 5.00 and 1.5 becomes 1.50. A null goodsItem only logs.
     */
    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
        PlatformLog.d("appsflyers pay start");
        if (goodsItem != null) {
            double price = goodsItem.getGoodsPrice();
            Map<String, Object> maps = new HashMap<>();
            // new BigDecimal(double) takes the exact binary value of the double, so the rounding
            // works on that value rather than on its printed form.
            BigDecimal big = new BigDecimal(price);
            String amount = big.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            maps.put("af_revenue", amount);
            maps.put("af_currency", af_currency);
            maps.put("af_quantity", "1");
            printAppsflyerEvent(AF_CREATE_ORDER, maps);
        } else {
            PlatformLog.d("appsflyer goodsItem 的数据不为GoodsItem类型，无法提取数据，不上传");
        }
        PlatformLog.d("firebase pay end");
    }

    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void floatWindow(Activity activity, boolean isLogined, int verticalOffset, int horizontalOffset) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }

    @Override
    public boolean apiAvailable(int api) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    /**
     * Acts only on type RoleLevelUp. It reads RoleLevel from the JSON data and sends AF_Level_
     * plus that level when the level list is empty or contains it; e.g. RoleLevel 20 with list
     * 10,20 sends AF_Level_20. Returns an empty string when parsing fails and null in every other
     * case, including other types.
     */
    @Override
    public String doSetExtData(Activity activity, String data, String type) {
        PlatformLog.d("appsflyers doSetExtData start data:" + data + "type :" + type);
        // Level UP
        if (type.equals("RoleLevelUp")) {
            PlatformLog.d("check update for level list");
            try {
                JSONObject dataJson = new JSONObject(data);
                // Trimmed to match the list entries, which init also trimmed; the match is exact,
                // so 020 does not match 20.
                String levelup = dataJson.getString("RoleLevel").trim();
                PlatformLog.d("find af upload level ,do upload");
                if (mAFLevelList.size() == 0) {
                    printAppsflyerEvent(AF_LEVEL_UP + levelup, new HashMap<String, Object>());
                } else if (mAFLevelList.contains(levelup)) {
                    printAppsflyerEvent(AF_LEVEL_UP + levelup, new HashMap<String, Object>());
                }
            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.d("appsflyers 解析levelup 数据失败");
                return "";
            }

        }
        return null;
    }

    /**
     * ret_code 0 is a completed payment that carries a GoodsItem, and 1 is a login; other codes do
     * nothing.
     */
    @Override
    public void onCallAnysis(int ret_code, Object data) {
        PlatformLog.d("appsflyer onCallAnysis! code :" + ret_code);
        if (ret_code == 0) {

            if (data instanceof GoodsItem) {
                Map<String, Object> maps = new HashMap<>();
                // If reading the price fails, amount stays empty and maps may lack the revenue
                // fields, but the purchase events below are still sent with whatever maps holds.
                String amount = "";
                long buyCount = 1;

                try {
                    double price = ((GoodsItem) data).getGoodsPrice();
                    BigDecimal big = new BigDecimal(price);
                    amount = big.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

                    if (PlatformPropertySP.HasKeyFormSP(mActivity, AF_EVENT_PURCHASE_COUNT_SP)) {
                        // The stored count is written as a long via (buyCount + 1), so it is read
                        // back with a Long cast.
                        buyCount = (Long) PlatformPropertySP.GetValueFormSP(mActivity, AF_EVENT_PURCHASE_COUNT_SP, 1l);
                    }

                    maps.put("af_revenue", amount);
                    maps.put("af_currency", af_currency);
                    maps.put("af_quantity", "1");
                } catch (Exception e) {
                    PlatformLog.e(e);
                }


                // The first paid callback sends AF_FIRSTPAY only and leaves the purchase count
                // unwritten, so the next one reads the default 1 and is handled as purchase 2.
                if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTPAYKEY)) {
                    // 没有第一次支付的标记
                    PlatformLog.d("处理支付回调的AppsFlyer打点");
                    PlatformLog.d("第一次支付需要打点");
                    printAppsflyerEvent(AF_FIRST_PURCHASE, maps);
                    PlatformPropertySP.SetValueFormSP(mActivity, FIRSTPAYKEY, "1");

                } else {
                    // buyCount holds the count stored by the previous paid callback, with 1 as the
                    // default when none is stored. The purchase being handled is buyCount + 1. Only
                    // purchases 2 to 5 get an ordinal event, while the stored count keeps growing
                    // after that.
                    if ((buyCount + 1) > 1 && (buyCount + 1) <= 5) {
                        String payID = "";
                        if ((buyCount + 1) == 2) {
                            payID = AF_SECOND_PURCHASE;
                        } else if ((buyCount + 1) == 3) {
                            payID = AF_THIRD_PURCHASE;
                        } else if ((buyCount + 1) == 4) {
                            payID = AF_FOURTH_PURCHASE;
                        } else if ((buyCount + 1) == 5) {
                            payID = AF_FIFTH_PURCHASE;
                        }

                        PlatformLog.d("appsflyer payid:" + payID + " amount: " + amount);
                        printAppsflyerEvent(payID, maps);
                    }

                    // 记录购买次数
                    PlatformPropertySP.SetValueFormSP(mActivity, AF_EVENT_PURCHASE_COUNT_SP, (buyCount + 1));

                }
                // Sent for every paid callback, on top of any first or ordinal purchase event,
                // with the same parameters.
                printAppsflyerEvent(AF_PURCHASE, maps);
            } else {
                PlatformLog.d("appsflyer onCallAnysis 的数据不为GoodsItem类型，无法提取数据，不上传");
            }


        } else if (1 == ret_code) {
            //登录
            printAppsflyerEvent(AF_LOGIN, new HashMap<String, Object>());
            // The first login sends AF_REGISTER once and stores the current time, which starts the
            // retention day count used by checkForRemain.
            if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTLOGINTIMEKEY)) {
                //保存第一次登录的时间
                Long localtime = System.currentTimeMillis();
                PlatformLog.d("appsflyers set firstlogin time :" + localtime);
                printAppsflyerEvent(AF_FIRST_LOGIN, new HashMap<String, Object>());
                PlatformPropertySP.SetValueFormSP(mActivity, FIRSTLOGINTIMEKEY, localtime);
            }
        }

    }

    /**
     * All events pass through here; an event is dropped while mActivity is still null.
     */
    private void printAppsflyerEvent(String EventID, Map<String, Object> map) {
        PlatformLog.d("appsflyers printevent ：" + EventID);
        if (mActivity != null)
            AppsFlyerLib.getInstance().logEvent(mActivity, EventID, map);
    }


    /**
     * Translates a game event ID through the map built from the event object in af_eventpoint; IDs
     * not in the map send nothing.
     */
    @Override
    public void onPrintAdGameEvent(Activity activity, String gameEventID, String times) {
        PlatformLog.d("appsflyers onPrintAdGameEvent start evenid: " + gameEventID);
        if (mAppsflyersGameEventMap.containsKey(gameEventID)) {
            PlatformLog.d("找到对应的eventID：" + gameEventID);
            printAppsflyerEvent(mAppsflyersGameEventMap.get(gameEventID), new HashMap<String, Object>());
        } else {
            PlatformLog.d("对应ID不需要上传appsflyers");
        }
    }
}
