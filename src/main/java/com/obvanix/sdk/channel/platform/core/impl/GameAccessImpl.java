/*
 * A single instance coordinates the SDK for the game. init stores the activity and the game
 * callback, registers itself with PlatformCallbackHandle, builds the config, starts MBI and
 * requests the server config; when that request finishes, initChannel loads the channel class and
 * the plugins named in the third_plugins parameter, then publishes the channel to InstanceCore and
 * reports INIT_SUCCESS. Until the channel is published, each public call guarded by channel() logs
 * and does nothing. After that, calls go to the channel and plugins through all(), to channel-only
 * methods by reflection in callChannel, or to the server through request(), whose answer becomes a
 * game callback. mUserId and mGameInfo hold the login and role state that later requests send
 * along.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.UI.Base.ZlBaseWebViewImpl;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnCheckBillingValuesCallback;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.platform.impl.InsShareUtils;
import com.obvanix.sdk.platform.impl.KakaoShareUtils;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 平台核心: 持有游戏的 Activity、渠道 (InstanceCore.getChannelAccessible) 与第三方插件,
 * 把游戏的调用交给渠道与插件, 向服务器 (sdk-service 等) 请求, 结果经 PlatformCallbackHandle 交给游戏.
 * 自己就是交给 PlatformCallbackHandle 的回调: 登录、支付成功时先记 MBI 与统计插件, 再转给游戏.
 */
public class GameAccessImpl implements OnGameHandleCallback {
    /**
     * 渠道实现的类名; 渠道特有的方法 (如 payGiftCard) 按这个类名反射调用
     */
    public static String GAMEACCESSIMPPKGNAME = "com.obvanix.sdk.platform.impl.PDChannelImpl";
    /**
     * pay() 后 PAY_INTERVAL 内不能再次普通支付 (防止连点), EnableNormalPayRunnable 复位
     */
    static boolean canNormalPay = true;
    /**
     * In milliseconds, because it is passed to postDelayed, so 3000 is three seconds.
     */
    static final long PAY_INTERVAL = 3000;
    // 分享平台 (分享 JSON 的 sharePlatform)
    public static final int SHARE_PLATFORM_TWITTER = 2;
    public static final int SHARE_PLATFORM_INS = 8;
    public static final int SHARE_PLATFORM_KAKAO = 10;
    /**
     * The file name handed to UrlParser to build the server config URL that init requests.
     */
    private static final String CONFIG_FILE = "config.json";
    /**
     * Ends with a dot because initChannel appends each trimmed plugin name; an entry named Foo
     * loads com.obvanix.sdk.third.plugin.ThirdPluginImpl.Foo.
     */
    private static final String THIRD_PLUGIN_PACKAGE = "com.obvanix.sdk.third.plugin.ThirdPluginImpl.";
    // 本机已记过注册 / 创建角色的 userid / 角色 (MBI)
    private static final String MBI_REGISTER_SP = "pd_mbi_register_";
    private static final String MBI_ROLE_SP = "pd_mbi_role_";
    /**
     * A sentinel compared by identity. callChannel returns it only when the method is absent, so
     * callers can tell an unimplemented method from one that returned null.
     */
    private static final Object NO_METHOD = new Object();

    /**
     * Created eagerly; the constructor is private, so this is the only instance.
     */
    private static final GameAccessImpl instance = new GameAccessImpl();

    /**
     * Replaced by each init. onLoginSuccess uses it for its SharedPreferences record, and
     * initChannel passes it to the channel and the plugins.
     */
    Activity myActivity;
    /**
     * The game's own callback. onCallBack forwards every result to it after doing its bookkeeping.
     */
    private OnGameHandleCallback mGameCallback;
    /**
     * Holds only plugins whose init succeeded, never the channel itself. initChannel clears it and
     * fills it again.
     */
    private final List<ThirdPluginlAccessible> mPlugins = new ArrayList<ThirdPluginlAccessible>();
    // 当前登录的账号与游戏信息, 随订单等请求发送
    private String mUserId = "";
    /**
     * Starts as an empty object, so addUserParams can read it before gameStarted and get null ids.
     */
    private ChannelGameInfo mGameInfo = new ChannelGameInfo();
    /**
     * The last offsets passed to floatWindow, kept so the getters can return them.
     */
    private int mVerticalOffset;
    private int mHorizontalOffset;

    private GameAccessImpl() {
    }

    public static GameAccessImpl getInstance() {
        return instance;
    }

    /**
     * 配置与 MBI, 取服务器配置 (ConfigCallback 存入 PlatformPropertySP), 之后初始化渠道与第三方插件
     */
    public void init(Activity activity, boolean isDebug, OnGameHandleCallback callback) {
        PlatformLog.d("init isDebug:" + isDebug);
        myActivity = activity;
        mGameCallback = callback;
        // Reset so that a re-init is not blocked by a pay interval still in progress.
        canNormalPay = true;
        // From here on, results from the channel and plugins go through onCallBack before they
        // reach the game.
        PlatformCallbackHandle.setGameHandleCallback(this);
        // Cleared first, so calls guarded by channel() are refused until initChannel completes
        // again.
        InstanceCore.setChannelAccessible(null);
        // Must come before the MBI init, which reads the app key from this config.
        InstanceCore.init(new PlatformConfig(activity, isDebug ? PlatformGame.Debug.MODE_DEBUG : PlatformGame.Debug.MODE_ON_LINE));
        MBIServiceManager.getInstance().init(activity, InstanceCore.getConfig().getAppKey(), isDebug, PDAppInfoUtils.PD_SDK_VERSION_NAME, new MBICallBack() {
            @Override
            public void onFinished() {
                PlatformLog.d("MBI init finished");
            }
        });
        String url = UrlParser.getInstance().getPlatformKeyUrl(UrlParser.GET_PLATFORM_PROPERTY_KEY, CONFIG_FILE);
        // Channel setup waits on this request, because initChannel is called only from the finish
        // callback passed here.
        NetworkCenter.getInstance().execute(new NetworkBuilder(NetworkAction.GET_SERVER_CONFIG, url, new ConfigCallback(this, new OnCheckBillingValuesCallback() {
            @Override
            public void onFinish() {
                initChannel();
            }
        })));
    }

    /**
     * Loads the channel by class name, then each plugin, and publishes the channel last.
     */
    private void initChannel() {
        try {
            // If the channel class is missing or of the wrong type, this throws, reports
            // INIT_FAILED with the exception text and leaves the channel unset.
            ThirdPluginlAccessible channel = (ThirdPluginlAccessible) Class.forName(GAMEACCESSIMPPKGNAME).newInstance();
            channel.init(myActivity, InstanceCore.getConfig());
            // Cleared so that a repeated init does not keep the plugins from an earlier one.
            mPlugins.clear();
            String names = PlatformConfig.getChannelParam("third_plugins");
            // Names are separated by commas. A null parameter gives no plugins, blank entries are
            // skipped and each name is trimmed, so "A, ,B" loads A and B.
            for (String name : names == null ? new String[0] : names.split(",")) {
                if (TextUtils.isEmpty(name.trim())) {
                    continue;
                }
                // 一个插件失败不影响其他插件与初始化
                try {
                    ThirdPluginlAccessible plugin = (ThirdPluginlAccessible) Class.forName(THIRD_PLUGIN_PACKAGE + name.trim()).newInstance();
                    plugin.init(myActivity, InstanceCore.getConfig());
                    mPlugins.add(plugin);
                } catch (Exception e) {
                    PlatformLog.e("第三方插件加载失败: " + name);
                    PlatformLog.e(e);
                }
            }
            // Published only after the plugins are loaded, so any call that passes channel() also
            // sees the full plugin list.
            InstanceCore.setChannelAccessible(channel);
            PlatformCallbackHandle.callBackInit(Result.SUCCESS, "");
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformCallbackHandle.callBackInit(Result.FAILED, String.valueOf(e));
        }
    }

    /**
     * 渠道, 没有初始化完成时为 null (记日志)
     */
    private ThirdPluginlAccessible channel(String method) {
        // Guarded callers treat null as not initialised and return, so the game gets no callback
        // in that case.
        ThirdPluginlAccessible channel = InstanceCore.getChannelAccessible();
        if (channel == null) {
            PlatformLog.e(method + "() -> SDK 没有初始化, 请先调用 init 并等到 INIT_SUCCESS");
        }
        return channel;
    }

    /**
     * 渠道与各插件 (没有初始化时为空)
     */
    private List<ThirdPluginlAccessible> all() {
        // The channel comes first, then the plugins in load order, so every fan-out reaches the
        // channel before any plugin. Before init the list is empty and loops over it do nothing.
        List<ThirdPluginlAccessible> list = new ArrayList<ThirdPluginlAccessible>();
        if (InstanceCore.getChannelAccessible() != null) {
            list.add(InstanceCore.getChannelAccessible());
            list.addAll(mPlugins);
        }
        return list;
    }

    /**
     * 渠道特有的方法 (不在 ThirdPluginlAccessible 上), 同 GiftCardOrderCallback 找 payGiftCard 的方式.
     * 渠道没有这个方法时返回 NO_METHOD
     */
    private Object callChannel(String methodName, Object[] args, Class[] types) {
        // First checks with ClassUtils.findMethod that the channel class has the method, then
        // calls it on the published channel instance and returns the result of that call as it is.
        if (!ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, methodName, args, types)) {
            PlatformLog.d("渠道没有实现 " + methodName);
            return NO_METHOD;
        }
        return ClassUtils.invokeMethodOnExistObject(InstanceCore.getChannelAccessible(), GAMEACCESSIMPPKGNAME, methodName, args, types);
    }

    /**
     * 游戏收到的每个结果先经过这里
     */
    @Override
    public void onCallBack(int code, String data) {
        // Bookkeeping errors, such as data that is not JSON, are only logged, so the game still
        // receives the result below.
        try {
            if (code == PlatformGame.Code.LOGIN_SUCCESS) {
                onLoginSuccess(new JSONObject(data));
            } else if (code == PlatformGame.Code.PAY_SUCCESS) {
                JSONObject pay = new JSONObject(data);
                GoodsItem goodsItem = new GoodsItem();
                goodsItem.setGoodsRegisterId(pay.optString("goodsRegisterId"));
                // A pay result that has no goods fields gives an empty id and a price of 0, and
                // analytics still records it.
                goodsItem.setGoodsPrice(pay.optDouble("goodsPrice", 0));
                analysis(0, goodsItem);
            } else if (code == PlatformGame.Code.LOGOUT_SUCCESS || code == PlatformGame.Code.SWITCH_USER_SUCCESS) {
                // Both logout and a user switch clear the id, so later requests send an empty
                // userid until the next login.
                mUserId = "";
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        // Every code is forwarded after the bookkeeping; if the game callback is null, the result
        // is dropped without a log.
        if (mGameCallback != null) {
            mGameCallback.onCallBack(code, data);
        }
    }

    /**
     * MBI 账号; 本机第一次登录的账号记注册; 统计插件记登录
     */
    private void onLoginSuccess(JSONObject login) {
        mUserId = login.optString("userid");
        MBIAccount account = MBIAccount.getInstance();
        account.setUserid(mUserId);
        // account_id falls back to nickname when it is absent; for example, {userid:u1,
        // nickname:n} gives the account id n.
        account.setAccountid(login.optString("account_id", login.optString("nickname")));
        // The key is per userid, so each account logs registration once per device. An empty
        // userid uses the bare prefix as its key.
        if (!PlatformPropertySP.HasKeyFormSP(myActivity, MBI_REGISTER_SP + mUserId)) {
            MBILogManager.printRegisterLog(MBIServiceManager.getContext());
            PlatformPropertySP.SetValueFormSP(myActivity, MBI_REGISTER_SP + mUserId, "1");
        }
        analysis(1, login);
    }

    /**
     * Only plugins that implement AnalysisAccessible get the event. Code 0 is used for a pay with
     * a GoodsItem, and code 1 for a login with the login JSON.
     */
    private void analysis(int code, Object data) {
        for (ThirdPluginlAccessible plugin : mPlugins) {
            if (plugin instanceof AnalysisAccessible) {
                ((AnalysisAccessible) plugin).onCallAnysis(code, data);
            }
        }
    }

    /**
     * 订单请求带上当前的账号与角色
     */
    void addUserParams(NetworkBuilder builder) {
        // The values come from the latest login and gameStarted calls; before those, they are the
        // empty id and null role fields.
        builder.addParam("userid", mUserId);
        builder.addParam("server_id", mGameInfo.getZoneId());
        builder.addParam("role_id", mGameInfo.getRoleId());
    }

    /**
     * 订单已创建: 各插件记下单
     */
    void onOrderCreated(Activity activity, String orderId, GoodsItem goodsItem) {
        // The channel is not in mPlugins, so only the plugins receive this call.
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.pay(activity, orderId, goodsItem);
        }
    }

    /**
     * MBI logs the button press before any login is attempted, whatever the outcome of the login.
     */
    public void login(Activity activity, boolean autoLogin) {
        if (channel("login") != null) {
            MBILogManager.printLoginButLog(MBIServiceManager.getContext());
            for (ThirdPluginlAccessible one : all()) {
                one.login(activity, autoLogin);
            }
        }
    }

    /**
     * @param type auto, guest, google, facebook, twitter, line, naver, viki, ins, wechat, vtc
     */
    public void loginWithType(Activity activity, String type, boolean autoLogin) {
        if (channel("loginWithType") != null) {
            MBILogManager.printLoginButLog(MBIServiceManager.getContext());
            // Only the channel handles this, through reflection. If the channel lacks the method,
            // callChannel only logs it and the game gets no result.
            callChannel("loginWithType", new Object[]{activity, type}, new Class[]{Activity.class, String.class});
        }
    }

    public void logout(Activity activity) {
        if (channel("logout") != null) {
            for (ThirdPluginlAccessible one : all()) {
                one.logout(activity);
            }
        }
    }

    public void switchUser(Activity activity) {
        if (channel("switchUser") != null) {
            for (ThirdPluginlAccessible one : all()) {
                one.switchUser(activity);
            }
        }
    }

    public void exit(Activity activity) {
        if (channel("exit") != null) {
            for (ThirdPluginlAccessible one : all()) {
                one.exit(activity);
            }
        }
    }

    public void doBindGuest(Activity activity, String bindType) {
        if (channel("doBindGuest") != null) {
            callChannel("doBindGuest", new Object[]{activity, bindType}, new Class[]{Activity.class, String.class});
        }
    }

    public void doUnbindGuest(Activity activity) {
        if (channel("doUnbindGuest") != null) {
            callChannel("doUnbindGuest", new Object[]{activity}, new Class[]{Activity.class});
        }
    }

    public void doStartQRLogin(Activity activity, String url) {
        if (channel("doStartQRLogin") != null) {
            callChannel("doStartQRLogin", new Object[]{activity, url}, new Class[]{Activity.class, String.class});
        }
    }

    public void opencertification(Activity activity) {
        if (channel("opencertification") != null) {
            callChannel("opencertification", new Object[]{activity}, new Class[]{Activity.class});
        }
    }

    /**
     * 以下三个只有渠道可能实现 (推送需要渠道的推送服务), 没有时 callChannel 记下
     */
    public void doCheckGameForbidden(Activity activity) {
        if (channel("doCheckGameForbidden") != null) {
            callChannel("doCheckGameForbidden", new Object[]{activity}, new Class[]{Activity.class});
        }
    }

    public String getPushToken(Activity activity) {
        // Returns "" before init, when the channel lacks the method, or when it returns something
        // that is not a String; NO_METHOD and null both fail the instanceof test.
        Object token = channel("getPushToken") == null ? null : callChannel("getPushToken", new Object[]{activity}, new Class[]{Activity.class});
        return token instanceof String ? (String) token : "";
    }

    public void bindPushAccountId(Activity activity, String accountId) {
        if (channel("bindPushAccountId") != null) {
            callChannel("bindPushAccountId", new Object[]{activity, accountId}, new Class[]{Activity.class, String.class});
        }
    }

    public void reSetGuest(Activity activity) {
        if (channel("reSetGuest") != null) {
            callChannel("reSetGuest", new Object[]{activity}, new Class[]{Activity.class});
        }
    }

    public String UserLoginType(Activity activity) {
        // Follows the same pattern as getPushToken: "" unless the channel returns a String.
        Object type = channel("UserLoginType") == null ? null : callChannel("UserLoginType", new Object[]{activity}, new Class[]{Activity.class});
        return type instanceof String ? (String) type : "";
    }

    public void pay(Activity activity, GoodsItem goodsItem, String extStr) {
        if (channel("pay") == null) {
            return;
        }
        // A second call within PAY_INTERVAL of an accepted pay is dropped, with no callback to the
        // game.
        if (!canNormalPay) {
            PlatformLog.d("pay() -> 支付太频繁, 忽略这次支付");
            return;
        }
        // The flag is cleared before the task runs and set back by a runnable posted on the main
        // looper, so the interval is timed from the call, not from the pay result.
        canNormalPay = false;
        new Handler(Looper.getMainLooper()).postDelayed(new EnableNormalPayRunnable(this), PAY_INTERVAL);
        MBILogManager.printRechargeButLog(MBIServiceManager.getContext());
        // run() is called directly, so the task starts on the calling thread.
        new NormalPayTask(activity, goodsItem, this, extStr).run();
    }

    /**
     * Unlike pay, this path has no interval check, so repeated calls each start a task.
     */
    public void payWithLimit(Activity activity, int limit, GoodsItem goodsItem, String extStr) {
        if (channel("payWithLimit") != null) {
            MBILogManager.printRechargeButLog(MBIServiceManager.getContext());
            new PayLimitTask(activity, limit, goodsItem, this, extStr).run();
        }
    }

    /**
     * This path writes no MBI recharge log and has no interval check.
     */
    public void payGiftCard(Activity activity, String cardPin, String extStr) {
        if (channel("payGiftCard") != null) {
            new GiftCardPayTask(activity, cardPin, this, extStr).run();
        }
    }

    /**
     * 服务器的商品列表, 由渠道 (支付插件) 加上商店价格后报给游戏
     */
    public void goodsData(final Activity activity) {
        if (channel("goodsData") == null) {
            return;
        }
        request(NetworkAction.GOODS_LIST, UrlParser.getInstance().getGatewayURL(UrlParser.PRODUCT_LIST), new AnswerCallback() {
            @Override
            void onAnswer(Result result, JSONObject answer) {
                JSONArray goods = answer.optJSONArray("goods");
                // An answer that is not a success, or that has no goods array, reports
                // GOODS_FAILED with the server's msg, or "" when it has none.
                if (result != Result.SUCCESS || goods == null) {
                    PlatformCallbackHandle.callBackGoods(Result.FAILED, new JSONArray(), answer.optString("msg"));
                } else if (callChannel("goodsData", new Object[]{activity, goods.toString()}, new Class[]{Activity.class, String.class}) == NO_METHOD) {
                    PlatformCallbackHandle.callBackGoods(Result.SUCCESS, goods, "");
                }
            }
        });
    }

    public void payHistory(Activity activity, int page, int pageSize) {
        if (channel("payHistory") != null) {
            // Sends page and page_size as given, together with the current mUserId. The result and
            // the answer go straight to the game.
            request(NetworkAction.ORDER_LIST, UrlParser.getInstance().getGatewayURL(UrlParser.ORDER_LIST), new AnswerCallback() {
                @Override
                void onAnswer(Result result, JSONObject answer) {
                    PlatformCallbackHandle.callBackPayHistory(result, answer);
                }
            }, "userid", mUserId, "page", page, "page_size", pageSize);
        }
    }

    public void payHistoryActivity(Activity activity) {
        if (channel("payHistoryActivity") != null) {
            for (ThirdPluginlAccessible one : all()) {
                one.payHistory(activity);
            }
        }
    }

    public void getHost(Activity activity) {
        if (channel("getHost") != null) {
            request(NetworkAction.GET_HOST, UrlParser.getInstance().getGatewayURL(UrlParser.GET_HOST), new AnswerCallback() {
                @Override
                void onAnswer(Result result, JSONObject answer) {
                    PlatformCallbackHandle.callBackHost(result, answer);
                }
            }, "userid", mUserId);
        }
    }

    /**
     * @param dict 随 token 一起发送的参数
     */
    public void verifyToken(String token, Map<String, String> dict) {
        if (channel("verifyToken") == null) {
            return;
        }
        // Flattened into key and value pairs for request(), with token added last; for example,
        // {a=1} with token t gives [a, 1, token, t].
        List<Object> params = new ArrayList<Object>();
        if (dict != null) {
            for (Map.Entry<String, String> entry : dict.entrySet()) {
                params.add(entry.getKey());
                params.add(entry.getValue());
            }
        }
        params.add("token");
        params.add(token);
        request(NetworkAction.VERIFY_TOKEN, UrlParser.getInstance().getGetVerifyTokenUrl(UrlParser.GET_VERIFY_TOKEN), new AnswerCallback() {
            @Override
            void onAnswer(Result result, JSONObject answer) {
                PlatformCallbackHandle.callBackVerifyToken(result, answer);
            }
        }, params.toArray());
    }

    /**
     * @param log 要查询的通知节点
     */
    public void getNoticeNodeState(Activity activity, String log) {
        if (channel("getNoticeNodeState") != null) {
            request(NetworkAction.NOTICE_NODE, UrlParser.getInstance().getNoticeServiceUrl(UrlParser.GET_NOTICE_NODE_KEY), new AnswerCallback() {
                @Override
                void onAnswer(Result result, JSONObject answer) {
                    PlatformCallbackHandle.callBackNoticeNode(result, answer);
                }
            }, "node", log, "userid", mUserId, "app_key", InstanceCore.getConfig().getAppKey());
        }
    }

    /**
     * params are (key, value) pairs. A trailing odd item is ignored and each key is cast to
     * String. The answer comes back through callback, not through a return value.
     */
    private void request(NetworkAction action, String url, AnswerCallback callback, Object... params) {
        NetworkBuilder builder = new NetworkBuilder(action, url, callback);
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.addParam((String) params[i], params[i + 1]);
        }
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 服务器的应答交给 onAnswer: 成功时为应答的 JSON, 失败时为拒绝的应答 (解不开时只有 msg)
     */
    abstract static class AnswerCallback implements OnNetworkCallBack<String, String> {
        abstract void onAnswer(Result result, JSONObject answer);

        /**
         * Any answer that parses as JSON counts as success, whatever it contains. Only a parse
         * failure becomes FAILED, with the raw text in msg.
         */
        public void onHandlerResult(Object[] params, HandleStatus status, String result) {
            try {
                onAnswer(Result.SUCCESS, new JSONObject(result));
            } catch (Exception e) {
                onAnswer(Result.FAILED, msg("应答不是 JSON: " + result));
            }
        }

        /**
         * The error text is decoded with DesUtil and passed on if it is JSON. Otherwise only the
         * error message is passed on, under msg.
         */
        public void onHandlerError(Object[] params, HandleStatus status, String msg, HandleError error) {
            PlatformLog.e("请求失败: " + error.getErrorMessage());
            try {
                onAnswer(Result.FAILED, new JSONObject(DesUtil.getPdxvReceiveString(msg)));
            } catch (Exception e) {
                onAnswer(Result.FAILED, msg(error.getErrorMessage()));
            }
        }

        /**
         * Left empty; results are delivered only from the result and error handlers.
         */
        public void onHandlerFinish(Object[] params, HandleStatus status) {
        }

        private static JSONObject msg(String msg) {
            JSONObject object = new JSONObject();
            try {
                object.put("msg", msg);
            } catch (Exception e) {
                PlatformLog.e(e);
            }
            return object;
        }
    }

    /**
     * MBI 账号的区服与角色, 本机第一次见到的角色记创建角色, 记登录; 渠道 (补单) 与各插件
     */
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        if (channel("gameStarted") == null) {
            return;
        }
        // Stored before the MBI updates, so later order requests carry this zone and role.
        mGameInfo = gameInfo;
        MBIAccount account = MBIAccount.getInstance();
        // When the game uid is empty, the MBI account keeps the userid from the login.
        if (!TextUtils.isEmpty(gameInfo.getGameUid())) {
            account.setUserid(gameInfo.getGameUid());
        }
        account.setGamerealm(gameInfo.getZoneId());
        account.setRoleid(gameInfo.getRoleId());
        account.setLevel(gameInfo.getRoleLevel());
        // The key joins the zone and the role; for example, zone 3 and role 77 give
        // pd_mbi_role_3_77, so the same role id in another zone counts as new.
        String role = MBI_ROLE_SP + gameInfo.getZoneId() + "_" + gameInfo.getRoleId();
        if (!PlatformPropertySP.HasKeyFormSP(activity, role)) {
            MBILogManager.printRegisterButLog(MBIServiceManager.getContext());
            PlatformPropertySP.SetValueFormSP(activity, role, "1");
        }
        // A login log is written on every call, unlike the one-time role log above.
        MBILogManager.printLoginLog(MBIServiceManager.getContext());
        for (ThirdPluginlAccessible one : all()) {
            one.gameStarted(activity, gameInfo);
        }
    }

    /**
     * 插件的参数顺序为 (data, type); 有插件解析失败 (返回 "") 时为 DOSETEXTDATA_FAILED
     */
    public String doSetExtData(Activity activity, String key, String value) {
        if (channel("doSetExtData") == null) {
            return "";
        }
        boolean failed = false;
        for (ThirdPluginlAccessible one : all()) {
            // The plugins take (data, type), so value goes before key. Every target is called even
            // after a failure, because |= does not short-circuit.
            failed |= "".equals(one.doSetExtData(activity, value, key));
        }
        PlatformCallbackHandle.callBackExtData(failed ? Result.FAILED : Result.SUCCESS, value);
        // Returns the value on success and "" on failure. In both cases the game also gets the
        // callback carrying the original value.
        return failed ? "" : value;
    }

    /**
     * Game events go to MBI and to analytics plugins only, never to the channel.
     */
    public void printGameEvent(Activity activity, String key, String value) {
        if (channel("printGameEvent") == null) {
            return;
        }
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), key, value);
        for (ThirdPluginlAccessible plugin : mPlugins) {
            if (plugin instanceof AnalysisAccessible) {
                ((AnalysisAccessible) plugin).onPrintAdGameEvent(activity, key, value);
            }
        }
    }

    /**
     * 按分享 JSON 的 sharePlatform: Instagram, Kakao, Twitter (渠道)
     */
    public void doShare(Activity activity, String content) {
        if (channel("doShare") == null) {
            return;
        }
        // -1 matches no platform, so content that cannot be read ends in the failure branch below.
        int platform = -1;
        try {
            platform = new JSONObject(content).getInt("sharePlatform");
        } catch (Exception e) {
            PlatformLog.e("分享数据解析错误");
        }
        // Instagram and Kakao hand off to their helpers. Twitter goes to the channel. The last
        // branch catches any other platform, or a channel without shareTwitter, and reports
        // DOSHARE_FAILED.
        if (platform == SHARE_PLATFORM_INS) {
            InsShareUtils.getInstance().doInsShare(activity, content);
        } else if (platform == SHARE_PLATFORM_KAKAO) {
            KakaoShareUtils.getInstance().doKakaoShare(activity, content);
        } else if (platform != SHARE_PLATFORM_TWITTER
                || callChannel("shareTwitter", new Object[]{activity, content}, new Class[]{Activity.class, String.class}) == NO_METHOD) {
            PlatformLog.e("不支持的分享平台: " + platform);
            PlatformCallbackHandle.callBackShare(Result.FAILED);
        }
    }

    public void callCustomerService(Activity activity) {
        if (channel("callCustomerService") != null) {
            // For example, app key k and userid u give host?app_key=k&userid=u. Before login,
            // mUserId is empty, so the URL ends in userid=.
            String url = UrlParser.getInstance().getCustomerServiceHost(UrlParser.CS_LOGIN)
                    + "?app_key=" + InstanceCore.getConfig().getAppKey() + "&userid=" + mUserId;
            // The game's DOQUESTION result only says whether the page was opened, not what
            // happened in it.
            PlatformCallbackHandle.callBackQuestion(openWeb(activity, new ZlBaseWebViewImpl(activity, url)), url);
        }
    }

    public void callCustomerServiceWeb(Activity activity) {
        if (channel("callCustomerServiceWeb") != null) {
            String url = UrlParser.getInstance().getCustomerServiceWebUrl();
            PlatformCallbackHandle.callBackQuestion(openWeb(activity, new ZlBaseWebViewImpl(activity, url)), url);
        }
    }

    public void WebInvestigation(Activity activity) {
        callWebView(activity, UrlParser.getInstance().getBaseWebUrl() + UrlParser.GET_BASE_WEBVIEW);
    }

    public void doQQVIP(Activity activity) {
        callWebView(activity, UrlParser.getInstance().getQQgroupHost(UrlParser.GET_QQ_GROUP_KEY));
    }

    /**
     * SDK 的网页界面是全屏的, 游戏给的大小与按钮不用
     */
    public void callWebView(Activity activity, String url) {
        if (channel("callWebView") != null) {
            PlatformCallbackHandle.callBackWebView(openWeb(activity, new ZlBaseWebViewImpl(activity, url)), url);
        }
    }

    public void showPrivacyProtocol(Activity activity) {
        if (channel("showPrivacyProtocol") != null) {
            ZlBaseWebViewImpl page = new UserDefinedWebviewBaseImpl(activity, "privacy", "");
            // The callback carries page.getUrl(), the same URL that openWeb checked.
            PlatformCallbackHandle.callBackPrivacy(openWeb(activity, page), page.getUrl());
        }
    }

    private Result openWeb(Activity activity, ZlBaseWebViewImpl page) {
        // An empty URL fails without opening anything. An exception while creating the view also
        // gives FAILED; any other case gives SUCCESS.
        if (TextUtils.isEmpty(page.getUrl())) {
            return Result.FAILED;
        }
        try {
            PDUCPaymentActivity.CreateWebView(activity, page);
            return Result.SUCCESS;
        } catch (Exception e) {
            PlatformLog.e(e);
            return Result.FAILED;
        }
    }

    /**
     * @return 申请时是否已经授权; 结果 (REQUEST_PERMISSION_*) 在授权后或 onRequestPermissionsResult 时回调
     */
    public Boolean requestPermission(Activity activity, String permission, String requestCode) {
        if (channel("requestPermission") == null) {
            return false;
        }
        // Read before the request, so the return value is the permission state at the time of the
        // call, not the outcome of this request.
        boolean granted = checkPermission(activity, permission);
        try {
            PermissionCheckUtils.getInstance().initPermissionUtils(activity);
            // requestCode must parse as an int. Otherwise the NumberFormatException lands in the
            // catch and the game gets REQUEST_PERMISSION_FAILED.
            PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(activity.getString(ResourcesUtil.getString("pd_sdk_platform_permission_tips")),
                    activity.getString(ResourcesUtil.getString("pd_sdk_platform_permission_warning")), Integer.parseInt(requestCode), permission,
                    new PermissionCheckUtils.CheckLoginPermissionCallback() {
                        @Override
                        public void onSuccess(String permission) {
                            PlatformCallbackHandle.callBackPermission(Result.SUCCESS, permission);
                        }

                        @Override
                        public void onFailed(String permission) {
                            PlatformCallbackHandle.callBackPermission(Result.FAILED, permission);
                        }

                        // Both outcomes of the settings page are reported as failure.
                        @Override
                        public void onPermissionSetting(String msg, String permission) {
                            PlatformCallbackHandle.callBackPermission(Result.FAILED, permission);
                        }

                        @Override
                        public void onPermissionSettingExit(String msg, String permission) {
                            PlatformCallbackHandle.callBackPermission(Result.FAILED, permission);
                        }
                    });
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformCallbackHandle.callBackPermission(Result.FAILED, permission);
        }
        return granted;
    }

    public boolean checkPermission(Activity activity, String permission) {
        return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public String getSDKLangue(Activity activity) {
        return LangueManager.getSDKLangue(activity);
    }

    public void setSDKLangue(Activity activity, String langue) {
        // The callback carries the language read back after the attempt, not the one that was
        // requested.
        Result result = LangueManager.setSDKLangue(activity, langue) ? Result.SUCCESS : Result.FAILED;
        PlatformCallbackHandle.callBackLanguage(result, LangueManager.getSDKLangue(activity));
    }

    /**
     * Checks the channel directly rather than through channel(), so before init it returns false
     * without logging.
     */
    public boolean apiAvailable(int api) {
        ThirdPluginlAccessible channel = InstanceCore.getChannelAccessible();
        return channel != null && channel.apiAvailable(api);
    }

    /**
     * From here to the end, calls are not guarded by channel(); before init, all() is empty, so
     * they do nothing and log nothing.
     */
    public void userCenter(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.userCenter(activity);
        }
    }

    public void serviceCenter(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.serviceCenter(activity);
        }
    }

    public void zdcCenter(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.zdcCenter(activity);
        }
    }

    /**
     * The offsets are stored even when all() is empty, so the getters return the last values
     * requested.
     */
    public void floatWindow(Activity activity, boolean isLogined, int verticalOffset, int horizontalOffset) {
        mVerticalOffset = verticalOffset;
        mHorizontalOffset = horizontalOffset;
        for (ThirdPluginlAccessible one : all()) {
            one.floatWindow(activity, isLogined, verticalOffset, horizontalOffset);
        }
    }

    public int getVerticalOffset() {
        return mVerticalOffset;
    }

    public int getHorizontalOffset() {
        return mHorizontalOffset;
    }

    public void extCommonAPI(Activity activity, Bundle bundle) {
        for (ThirdPluginlAccessible one : all()) {
            one.extCommonAPI(activity, bundle);
        }
    }

    public void resourceClear(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.resourceClear(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ThirdPluginlAccessible one : all()) {
            one.onNewIntent(intent);
        }
    }

    /**
     * Lifecycle calls reach the channel first, then each plugin in load order.
     */
    public void onStart(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (ThirdPluginlAccessible one : all()) {
            one.onDestroy(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ThirdPluginlAccessible one : all()) {
            one.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ThirdPluginlAccessible one : all()) {
            one.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (ThirdPluginlAccessible one : all()) {
            one.onSaveInstanceState(outState);
        }
    }
}
