/*
 * Connects the game platform to the PD account SDK and to a payment plugin loaded by class name.
 * init must run first: it keeps the activity, initialises PDManager, registers this object as the
 * listener for PDReflectResult and PDPayCallback, and creates the plugin that every pay and
 * lifecycle method then uses. Account actions open PDManager screens with a content code and,
 * where needed, a Bundle of options. Their outcomes return through the on* listener methods, which
 * convert SDK codes to Result and Bundles to JSON before calling PlatformCallbackHandle. The order
 * in progress is held in fields so that the later, asynchronous payment result can be reported
 * with it.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.ZlBaseWebViewImpl;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDShareInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:<PD 渠道><br>
 * 账号 SDK (PDManager 的界面、本地账号库、ThirdManager) 与支付插件 (按名字加载), 它们的结果
 * (PDReflectResult / PDPayCallback) 转成 PlatformCallbackHandle 的回调.
 * 不在 ThirdPluginlAccessible 上的方法由 GameAccessImpl 按类名反射调用.
 */
public class PDChannelImpl implements ThirdPluginlAccessible, PDReflectResult.OnPDResultListener, PDPayCallback.PDPayListener {
    /**
     * This class is loaded by Class.forName in init and created with its no-argument constructor,
     * so it must implement PDPayPluginInterface. payGiftCard and goodsData also cast it to
     * PDPayOOAPInterface and PDPayGetProductListInterface, so a class lacking those fails there
     * with ClassCastException.
     */
    public static final String PAY_PLUGIN_IMPL = "com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl";
    // PDSDKMainActivity 的 content
    private static final int CONTENT_LOGIN = 1001;
    private static final int CONTENT_USER_CENTER = 1003;
    private static final int CONTENT_QRCODE_LOGIN = 1011;
    private static final int CONTENT_BIND_GUEST = 1012;
    private static final int CONTENT_TYPE_LOGIN = 1013;
    private static final int CONTENT_UNBIND_GUEST = 1014;
    private static final int CONTENT_CERTIFICATION = 1015;
    /**
     * loginWithType 的类型, 下标为 international_login 的值 (7 没有)
     */
    private static final List<String> LOGIN_TYPES = Arrays.asList("auto", ThirdManager.Third_Name.GUEST, ThirdManager.Third_Name.GOOGLE,
            ThirdManager.Third_Name.FACEBOOK, ThirdManager.Third_Name.TWITTER, ThirdManager.Third_Name.LINE, ThirdManager.Third_Name.NAVER, "",
            ThirdManager.Third_Name.VIKI, ThirdManager.Third_Name.INS, ThirdManager.Third_Name.WECHAT, ThirdManager.Third_Name.VTC);

    /**
     * This is the activity from init, used by callbacks that arrive without one, such as
     * onAutoLogin and onSwitchUser.
     */
    private Activity mActivity;
    private PDPayPluginInterface mPay;
    // 进行中的支付与礼品码兑换
    private String mOrderId = "";
    private GoodsItem mGoodsItem;
    private String mGiftCardOrderId = "";

    @Override
    public void init(Activity activity, PlatformConfig config) {
        mActivity = activity;
        // The same debug flag goes to both the account SDK and the payment plugin.
        boolean debug = config.getDebugMode() == PlatformGame.Debug.MODE_DEBUG;
        PDManager.getInstance().init(activity, PDInfo.fromSettings(activity, debug));
        // From here on, account results arrive in the on* methods below, and payment results
        // arrive in onPayResult, onPayOOAPResult and onOoapProduct.
        PDReflectResult.setOnPDResultListener(this);
        PDPayCallback.setPayListener(this);
        try {
            mPay = (PDPayPluginInterface) Class.forName(PAY_PLUGIN_IMPL).newInstance();
        } catch (Exception e) {
            // Every pay and lifecycle method needs the plugin, so init stops here with
            // IllegalStateException if it cannot be loaded.
            throw new IllegalStateException("支付插件加载失败: " + PAY_PLUGIN_IMPL, e);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdpaypluginconfig", new PDPayPluginConfig());
        // The plugin is initialised with a default PDPayPluginConfig under the key
        // "pdpaypluginconfig".
        mPay.init(activity, debug, bundle);
        PlatformLog.d("PD channel init");
    }

    /**
     * Copies each Bundle entry into JSON through JSONObject.wrap. A null Bundle gives {}, and an
     * entry whose put throws is logged and skipped.
     */
    private static JSONObject toJson(Bundle bundle) {
        JSONObject data = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    data.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
            }
        }
        return data;
    }

    /**
     * Maps success to SUCCESS, cancel to CANCEL and every other code to FAILED; payResult does the
     * same with payment codes.
     */
    private static Result accountResult(int code) {
        if (code == ResultCode.RESULT_CODE_SUCCESS) {
            return Result.SUCCESS;
        }
        return code == ResultCode.RESULT_CODE_CANCEL ? Result.CANCEL : Result.FAILED;
    }

    private static Result payResult(int code) {
        if (code == PDPaymentResultCode.RESULT_CODE_SUCCESS) {
            return Result.SUCCESS;
        }
        return code == PDPaymentResultCode.RESULT_CODE_CANCEL ? Result.CANCEL : Result.FAILED;
    }

    //---------------------- 账号 ----------------------

    @Override
    public void login(Activity activity, boolean autoLogin) {
        // The outcome comes back later through onLogin.
        PDManager.getInstance().open(activity, CONTENT_LOGIN, null);
    }

    public void loginWithType(Activity activity, String type) {
        // The list index is the international_login code, and the type is lowercased before
        // lookup. For example, "auto" gives 0, while an empty or unlisted type gives -1. Index 7
        // holds "" and is never reached, because empty types are rejected before the lookup.
        int code = TextUtils.isEmpty(type) ? -1 : LOGIN_TYPES.indexOf(type.toLowerCase());
        if (code < 0) {
            PlatformLog.e("不支持的登录类型: " + type);
            // An unsupported type is reported as a failed login with empty data, and no screen is
            // opened.
            PlatformCallbackHandle.callBackLogin(Result.FAILED, new JSONObject());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("international_login", code);
        PDManager.getInstance().open(activity, CONTENT_TYPE_LOGIN, bundle);
    }

    @Override
    public void onLogin(int code, Bundle data) {
        // Only the success code maps to SUCCESS, so a cancel here is reported as FAILED.
        PlatformCallbackHandle.callBackLogin(code == ResultCode.RESULT_CODE_SUCCESS ? Result.SUCCESS : Result.FAILED, toJson(data));
    }

    /**
     * 无界面自动登录没有可用的账号: 打开登录界面
     */
    @Override
    public void onAutoLogin(Bundle data) {
        // Uses the activity kept from init, because this callback carries none.
        PDManager.getInstance().open(mActivity, CONTENT_LOGIN, null);
    }

    @Override
    public void onBindGuest(int code, Bundle data) {
        // As in onLogin, a cancel is reported as FAILED.
        PlatformCallbackHandle.callBackBindGuest(code == ResultCode.RESULT_CODE_SUCCESS ? Result.SUCCESS : Result.FAILED, toJson(data));
    }

    @Override
    public void onUnbindGuest(int code, Bundle data) {
        // Unbinding, like QR login, reports a cancel separately through accountResult.
        PlatformCallbackHandle.callBackUnbindGuest(accountResult(code), toJson(data));
    }

    @Override
    public void onQrcodeLogin(int code, Bundle data) {
        PlatformCallbackHandle.callBackQrcodeLogin(accountResult(code), toJson(data));
    }

    /**
     * 用户中心的切换账号
     */
    @Override
    public void onSwitchUser() {
        // Follows the same logout-then-login path as a switch started by the game.
        switchUser(mActivity);
    }

    /**
     * 本地账号不再自动登录, 登录插件登出
     */
    private boolean doLogout(Activity activity) {
        // The local account is logged out before the login plugin, and if either throws the result
        // is false. When the first call throws, the second does not run.
        try {
            PDDBManager.getInstance().logout();
            ThirdManager.getInstance().logout(activity);
            return true;
        } catch (Exception e) {
            PlatformLog.e(e);
            return false;
        }
    }

    @Override
    public void logout(Activity activity) {
        PlatformCallbackHandle.callBackLogout(doLogout(activity) ? Result.SUCCESS : Result.FAILED);
    }

    @Override
    public void switchUser(Activity activity) {
        // SUCCESS is reported before the login screen opens, and the new login's outcome arrives
        // separately through onLogin. On failure, no screen is opened.
        if (doLogout(activity)) {
            PlatformCallbackHandle.callBackSwitchUser(Result.SUCCESS);
            PDManager.getInstance().open(activity, CONTENT_LOGIN, null);
        } else {
            PlatformCallbackHandle.callBackSwitchUser(Result.FAILED);
        }
    }

    /**
     * @param bindType bind_fb, bind_google, bind_twitter, bind_line, bind_naver, bind_viki, bind_ins, bind_wechat, bind_vtc
     */
    public void doBindGuest(Activity activity, String bindType) {
        Bundle bundle = new Bundle();
        bundle.putString("bind_guest_type", bindType);
        // The outcome arrives through onBindGuest.
        PDManager.getInstance().open(activity, CONTENT_BIND_GUEST, bundle);
    }

    public void doUnbindGuest(Activity activity) {
        PDManager.getInstance().open(activity, CONTENT_UNBIND_GUEST, null);
    }

    public void doStartQRLogin(Activity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        PDManager.getInstance().open(activity, CONTENT_QRCODE_LOGIN, bundle);
    }

    /**
     * 已登录账号的实名认证
     */
    public void opencertification(Activity activity) {
        PDManager.getInstance().open(activity, CONTENT_CERTIFICATION, null);
    }

    /**
     * 删掉本地保存的游客账号, 之后的游客登录重新注册
     */
    public void reSetGuest(Activity activity) {
        // Passing Integer.MAX_VALUE as the limit reads every stored account. Only entries of type
        // guest_acc_type are deleted, and no callback is sent.
        for (PdAccBean bean : PDDBManager.getInstance().getmPddbMaster().getAccList(Integer.MAX_VALUE)) {
            if ("guest_acc_type".equals(bean.getAccountType())) {
                PDDBManager.getInstance().getmPddbMaster().delete(bean);
            }
        }
    }

    /**
     * 当前登录账号的类型 (如 guest_acc_type, tw_acc_type), 没有登录时为 ""
     */
    public String UserLoginType(Activity activity) {
        PdAccBean bean = PDDBManager.getInstance().getLoginAcc();
        return bean == null ? "" : bean.getAccountType();
    }

    @Override
    public void userCenter(Activity activity) {
        PDManager.getInstance().open(activity, CONTENT_USER_CENTER, null);
    }

    @Override
    public void serviceCenter(Activity activity) {
        String url = UrlParser.getInstance().getCustomerServiceWebUrl();
        PDUCPaymentActivity.CreateWebView(activity, new ZlBaseWebViewImpl(activity, url));
        // SUCCESS is reported with the URL as soon as the web view is created, not when the user
        // closes it.
        PlatformCallbackHandle.callBackQuestion(Result.SUCCESS, url);
    }

    //---------------------- 支付 ----------------------

    private static Bundle payBundle(String goodsRegisterId, String orderId) {
        // The PD order id travels as callbackInfo next to the store product id, so the plugin can
        // tie the purchase to the order.
        PDPayItem item = new PDPayItem();
        item.setGoodsRegisterId(goodsRegisterId);
        item.setCallbackInfo(orderId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdpayItem", item);
        return bundle;
    }

    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
        // These values are kept before doPay, because the outcome arrives later in onPayResult,
        // which reports them.
        mOrderId = orderId;
        mGoodsItem = goodsItem;
        mPay.doPay(activity, payBundle(goodsItem.getGoodsRegisterId(), orderId));
    }

    /**
     * 礼品码的订单: 用这个订单领取玩家已拥有的该商品 (OOAP)
     */
    public void payGiftCard(Activity activity, String orderId, GoodsItem goodsItem) {
        // The outcome arrives in onPayOOAPResult, which reports this order id.
        mGiftCardOrderId = orderId;
        ((PDPayOOAPInterface) mPay).doPayOoap(activity, payBundle(goodsItem.getGoodsRegisterId(), orderId));
    }

    @Override
    public void onPayResult(int code) {
        // The third argument is always empty here.
        PlatformCallbackHandle.callBackPay(payResult(code), mOrderId, "", mGoodsItem);
    }

    @Override
    public void onPayOOAPResult(int code) {
        PlatformCallbackHandle.callBackPayGiftCard(payResult(code), mGiftCardOrderId);
    }

    @Override
    public void onOoapProduct(String productId) {
        // Forwards the plugin's product id to the game unchanged.
        PlatformCallbackHandle.callBackGiftCardItemInfo(productId);
    }

    /**
     * 服务器的商品列表加上商店价格
     */
    public void goodsData(Activity activity, String goodsJson) {
        ((PDPayGetProductListInterface) mPay).handleProductList(activity, goodsJson, new PDPayProductListCallback() {
            @Override
            public void onProductListSuccess(String msg, String productJsonArray) {
                try {
                    // A malformed product array falls through to the failure path, with the
                    // exception text as the message.
                    PlatformCallbackHandle.callBackGoods(Result.SUCCESS, new JSONArray(productJsonArray), msg);
                } catch (Exception e) {
                    onProductListFailed(String.valueOf(e));
                }
            }

            @Override
            public void onProductListFailed(String msg) {
                // A failure always sends an empty array.
                PlatformCallbackHandle.callBackGoods(Result.FAILED, new JSONArray(), msg);
            }
        });
    }

    @Override
    public boolean payHistory(Activity activity) {
        PlatformLog.d("PD 渠道没有充值记录界面");
        // Only logs the message and returns false.
        return false;
    }

    /**
     * 玩家信息给支付插件 (校验与补单) 与登录插件, 支付插件补单
     */
    @Override
    public void gameStarted(Activity activity, ChannelGameInfo channelGameInfo) {
        PDPayUserInfo user = new PDPayUserInfo();
        user.setGameUid(channelGameInfo.getGameUid());
        user.setServerId(channelGameInfo.getZoneId());
        user.setServerName(channelGameInfo.getZoneName());
        user.setRoleId(channelGameInfo.getRoleId());
        user.setRolename(channelGameInfo.getRoleName());
        // The user info is set globally and given to the login plugin before doStartGame, so both
        // hold it when the plugin starts its work.
        PDAppInfoUtils.getInstance().setPayUserInfo(user);
        ThirdManager.getInstance().UploadUserInfo(user);
        mPay.doStartGame(activity, user);
    }

    //---------------------- 分享 ----------------------

    /**
     * 分享 JSON 的 Text 与 ImagePath 经 Twitter 登录插件发推
     */
    public void shareTwitter(Activity activity, String content) {
        PDShareInfo info = new PDShareInfo();
        try {
            // Both Text and ImagePath are required. For example, {"Text":"hi","ImagePath":"a.png"}
            // is shared, while a missing key or bad JSON reports FAILED and nothing is shared.
            JSONObject object = new JSONObject(content);
            info.setText(object.getString("Text"));
            info.setImagePath(object.getString("ImagePath"));
        } catch (Exception e) {
            PlatformLog.e("解析分享json失败,分享失败");
            PlatformCallbackHandle.callBackShare(Result.FAILED);
            return;
        }
        // The plugin's success, failure and cancel each map directly onto the matching share
        // result.
        ThirdManager.getInstance().twitterShare(activity, info, new OnShareCallback() {
            @Override
            public void onSuccess(int code, String msg) {
                PlatformCallbackHandle.callBackShare(Result.SUCCESS);
            }

            @Override
            public void onFailed(int code, String msg) {
                PlatformCallbackHandle.callBackShare(Result.FAILED);
            }

            @Override
            public void onCancel(int code, String msg) {
                PlatformCallbackHandle.callBackShare(Result.CANCEL);
            }
        });
    }

    //---------------------- 其他 ----------------------

    @Override
    public void exit(Activity activity) {
        // Reports success at once, and nothing is closed here.
        PlatformCallbackHandle.callBackExit(Result.SUCCESS);
    }

    @Override
    public boolean apiAvailable(int api) {
        // Returns true only for these four APIs, and false for every other api.
        return api == PlatformGame.Api.LOGOUT || api == PlatformGame.Api.EXIT || api == PlatformGame.Api.SWITCH_USER
                || api == PlatformGame.Api.USER_CENTER;
    }

    @Override
    public void zdcCenter(Activity activity) {
        PlatformLog.d("PD 渠道没有 ZDC 中心");
    }

    @Override
    public void floatWindow(Activity activity, boolean isLogined, int verticalOffset, int horizontalOffset) {
        PlatformLog.d("PD 渠道没有浮动窗口");
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {
        PlatformLog.d("PD 渠道没有扩展接口");
    }

    @Override
    public void resourceClear(Activity activity) {
    }

    @Override
    public String doSetExtData(Activity activity, String data, String type) {
        // Always returns null.
        return null;
    }

    //---------------------- 生命周期: 支付插件与登录插件 ----------------------

    @Override
    public void onStart(Activity activity) {
        // Each lifecycle call goes to the payment plugin first and then to the login plugin. mPay
        // must already be set by init, or these calls throw NullPointerException.
        mPay.onStart(activity);
        ThirdManager.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        mPay.onRestart(activity);
        ThirdManager.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mPay.onResume(activity);
        ThirdManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mPay.onPause(activity);
        ThirdManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mPay.onStop(activity);
        ThirdManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        mPay.onDestroy(activity);
        ThirdManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Both plugins receive every activity result.
        mPay.onActivityResult(activity, requestCode, resultCode, intent);
        ThirdManager.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }
}
