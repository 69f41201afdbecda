/*
 * Sends account-server requests for login by password, token, guest code or third-party account,
 * and for third-party bind and unbind, real-name check, activation and QR-code login. Every method
 * follows the same order. First checkNetwork reports failure and stops the call when the device is
 * offline. Then newBody adds the device id and app key, the method adds its own fields, and
 * PDDoPostEncryptAccountResult, inherited from PDResultConvertHttpRequest, posts the body to an
 * account-domain URL, or for QR login to the given URL. Results reach the caller only through the
 * listener.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;
import android.os.Handler;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录请求: 账号密码、令牌、游客校验码、第三方账号; 解绑、实名认证、激活与扫码登录. 登录成功时 data 中有 token、userid.
 * handler 为调用界面的主线程 handler, 结果都经 listener 返回.
 */
public class PDLoginRequest extends PDResultConvertHttpRequest {

    // 令牌登录 (无界面自动登录)
    public static void PDAutoLogin(Handler handler, Context mcontext, String token, String userid, OnRequestListener<HttpMoudleBase> listenter) {
        // Fills the login name, nickname, phone, email and way fields with empty strings, so the
        // body still holds every key.
        PDAutoLogin(handler, mcontext, token, userid, "", "", "", "", "", listenter);
    }

    // 令牌登录, way 为 BaseMethod.getAccounttype 得到的登录方式
    public static void PDAutoLogin(Handler handler, Context mcontext, String token, String userid, String loginName, String nickname,
                                   String phone, String email, String way, OnRequestListener<HttpMoudleBase> listenter) {
        if (!checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = newBody(mcontext);
        postBody.put("token", token);
        postBody.put("userid", userid);
        postBody.put("login_name", loginName);
        postBody.put("nickname", nickname);
        postBody.put("phone", phone);
        postBody.put("email", email);
        postBody.put("way", way);
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_AUTO_LOGIN_URL), postBody, listenter);
    }

    // 账号密码登录
    public static void PDLogin(Handler handler, Context mcontext, String account, String password, OnRequestListener<HttpMoudleBase> listenter) {
        if (!checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = newBody(mcontext);
        try {
            postBody.put("account", account);
            // Only the MD5 digest of the password is put into the body. If hashing throws, the
            // listener gets onFailed(404, "", null) and nothing is posted.
            postBody.put("password", PDEncryptionUtils.getMd5Digest(password));
        } catch (Exception e) {
            PDLog.e(e);
            listenter.onFailed(404, "", null);
            return;
        }
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_LOGIN_URL), postBody, listenter);
    }

    // 游客账号 id + 校验码登录
    public static void PDRecodeLogin(Context mcontext, String account, String recode, String vertifyTicket, String vertifyRand, OnRequestListener<HttpMoudleBase> listenter) {
        if (!checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = newBody(mcontext);
        postBody.put("id", account);
        postBody.put("recode", recode);
        // Only this method and PDThirdLogin add the captcha ticket and rand, and they are put
        // exactly as given.
        postBody.put("zl-captcha-ticket", vertifyTicket);
        postBody.put("zl-captcha-rand", vertifyRand);
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_RECODE_LOGIN_URL), postBody, listenter);
    }

    // 第三方账号登录: 插件返回的 openid 与 token
    public static void PDThirdLogin(Context mcontext, String type, PDThirdUserInfo info, String vertifyTicket, String vertifyRand, OnRequestListener<HttpMoudleBase> listenter) {
        if (!checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = newBody(mcontext);
        postBody.put("type", type);
        // info must not be null, because its open id, token and open name are read here.
        postBody.put("openid", info.getOpenId());
        postBody.put("opentoken", info.getToken());
        postBody.put("openname", info.getOpenName());
        // ThirdLoginApi passes empty strings here on the first try, and the captcha ticket and
        // rand when it submits again after a captcha.
        postBody.put("zl-captcha-ticket", vertifyTicket);
        postBody.put("zl-captcha-rand", vertifyRand);
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_THIRD_LOGIN_URL), postBody, listenter);
    }

    // 游客账号 (token, userid) 绑定第三方账号
    public static void PDThirdBind(Context mcontext, String token, String userid, String type, PDThirdUserInfo info, OnRequestListener<HttpMoudleBase> listenter) {
        if (!checkNetwork(mcontext, listenter)) {
            return;
        }
        // Unlike PDThirdLogin, binding sends the guest's token and userid and no captcha values.
        Map<String, String> postBody = newBody(mcontext);
        postBody.put("token", token);
        postBody.put("userid", userid);
        postBody.put("type", type);
        postBody.put("openid", info.getOpenId());
        postBody.put("opentoken", info.getToken());
        postBody.put("openname", info.getOpenName());
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_THIRD_BIND_URL), postBody, listenter);
    }

    // 绑定了第三方账号的游客解除绑定, 成功时 data 中还有游客 id
    public static void PDThirdUnbind(Context mcontext, String token, String userid, OnRequestListener<HttpMoudleBase> listenter) {
        if (!checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = newBody(mcontext);
        postBody.put("token", token);
        postBody.put("userid", userid);
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_THIRD_UNBIND_URL), postBody, listenter);
    }

    // 实名认证: 有令牌的账号带 token、userid, 账号密码登录被要求认证时带 account、password
    // (游客用 PDRegisterRequest.RegistByDevice 的实名信息)
    public static void PDCertification(Context mcontext, String token, String userid, String account, String password, String idno, String idtype, String name, OnRequestListener<HttpMoudleBase> listenter) {
        if (!checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = newBody(mcontext);
        try {
            postBody.put("account", account);
            // An empty password is put as an empty string, not hashed, so callers that use a token
            // can pass "". password must not be null, or isEmpty throws.
            postBody.put("password", password.isEmpty() ? "" : PDEncryptionUtils.getMd5Digest(password));
        } catch (Exception e) {
            PDLog.e(e);
            listenter.onFailed(404, "", null);
            return;
        }
        // Token and userid are put next to account and password, so every body holds both
        // credential pairs as given.
        postBody.put("token", token);
        postBody.put("userid", userid);
        postBody.put("idno", idno);
        postBody.put("idtype", idtype);
        postBody.put("name", name);
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_CERTIFICATION_URL), postBody, listenter);
    }

    // 用激活码激活账号 (accountid 来自登录失败的结果)
    public static void PDActivation(Context mcontext, String accountid, String code, OnRequestListener<HttpMoudleBase> listenter) {
        if (!checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = newBody(mcontext);
        postBody.put("accountid", accountid);
        postBody.put("code", code);
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_ACTIVATION_URL), postBody, listenter);
    }

    // 扫码登录: 把已登录账号交给二维码中的地址, 确认另一台设备的登录
    public static void PDQrcodeLogin(Context mcontext, String url, String token, String userid, OnRequestListener<HttpMoudleBase> listenter) {
        if (!checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = newBody(mcontext);
        postBody.put("token", token);
        postBody.put("userid", userid);
        // The body is posted to the caller's url unchanged, not to the account domain, so the
        // address from the QR code decides where the token and userid go.
        PDDoPostEncryptAccountResult(mcontext, url, postBody, listenter);
    }

    /**
     * Package-private, so PDRetrieveRequest can share it. When offline it logs, shows the
     * pd_sdk_error_connect_check string as a message, calls onFailed(404, "", null) and returns
     * false. The caller then returns without posting, so the listener hears exactly one outcome.
     */
    static boolean checkNetwork(Context mcontext, OnRequestListener<HttpMoudleBase> listenter) {
        if (!NetWorkUtils.isNetworkConnected(mcontext)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return false;
        }
        return true;
    }

    /**
     * Starts every body with the device id and the app key. The app key is read from PDManager's
     * PDInfo on every call, so that PDInfo must be set before any request. Callers add their own
     * keys afterwards.
     */
    static Map<String, String> newBody(Context mcontext) {
        Map<String, String> postBody = new HashMap<String, String>();
        postBody.put("device", SystemUtils.getDeviceId(mcontext));
        postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        return postBody;
    }
}
