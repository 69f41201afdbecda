/*
 * Builds the form fields for registering accounts by device, by identity data, by email or by
 * phone, and for requesting phone or email verification codes, then hands each map and an
 * account-domain URL to the parent's PDDoPostEncryptAccountResult. Each method first checks
 * network connectivity and, where the body needs it, a non-empty device id. Local failures are
 * reported through listenter.onFailed(404, "", null), and most of them also show a popup. The two
 * code-request methods derive a time-based pdseq token with two DesUtil instances, plus a pdsign
 * MD5 digest over the target address, a key, the device id and a digest of pdseq. Passwords are
 * sent as MD5 digests of what the caller passes.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.DesUtil;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

public class PDRegisterRequest extends PDResultConvertHttpRequest {
	/**
	 * These four static fields are reassigned by PDGetRegistByPhoneCode and PDGetRegistByEmailCode
	 * and read back a few lines later in the same call when the post body is built; no other
	 * method uses them.
	 */
	private static DesUtil desUtil1;
	private static DesUtil desUtil2;
	private static String pdseq;
	private static String pdSign;

	/**
	 * Takes the captcha ticket and rand from the bean and posts to PD_REGIST_DEVICE_URL, the same
	 * endpoint as the identity overload below.
	 */
	public static void RegistByDevice(Context mcontext, PDRegistRequestBean registRequestBean, OnRequestListener<HttpMoudleBase> listenter) {
		if (!NetWorkUtils.isNetworkConnected(mcontext)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			// 404 is used for every local failure in this class, always with an empty message and
			// a null result; returning here skips the device-id and body steps.
			listenter.onFailed(404, "", null);
			return;
		}

		String strDeviceId = SystemUtils.getDeviceId(mcontext);

		// The device id goes into the body, so an empty one ends the call with the device-check
		// popup instead of sending a request.
		if (strDeviceId.isEmpty()) {
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(404, "", null);
			return;
		}
		//发送请求
		Map<String, String> postBody = new HashMap<String, String>();
		// A failure anywhere in the PDManager lookup chain lands in the catch, which reports
		// onFailed without a popup.
		try {
			postBody.put("device", strDeviceId);
			postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("zl-captcha-ticket", registRequestBean.getVertifyTicket());
			postBody.put("zl-captcha-rand", registRequestBean.getVertifyRand());

			// Only an app key equal to this literal adds xd_guid and xd_device. For any other key
			// the body holds just device, appkey, zl-captcha-ticket and zl-captcha-rand, and the
			// parent then adds t.
			if (PDManager.getInstance().getPdInfo().getAppKey().equals("YOUR_APP_KEY")){
				postBody.put("xd_guid", SystemUtils.getXDGUID(mcontext));
				postBody.put("xd_device", SystemUtils.getGoolgeAdvertisingID(mcontext));
			}

		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception:");
			PDLog.e(e);
			listenter.onFailed(404, "", null);
			return;
		}
		// The parent adds the "t" timestamp to this map and sends the app key as a header before
		// the encrypted post.
		PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_DEVICE_URL), postBody, listenter);

	}

	/**
	 * Same as the bean-based RegistByDevice without the xd fields; the captcha values are passed
	 * in directly and the request goes to PD_CREATE_DEVICE_URL.
	 */
	public static void CreateByDevice(Context mcontext,String veriticket,String veriRander, OnRequestListener<HttpMoudleBase> listenter) {
		if (!NetWorkUtils.isNetworkConnected(mcontext)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		String strDeviceId = SystemUtils.getDeviceId(mcontext);
		if (strDeviceId.isEmpty()) {
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(404, "", null);
			return;
		}
		//发送请求
		Map<String, String> postBody = new HashMap<String, String>();
		try {
			postBody.put("device", strDeviceId);
			postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("zl-captcha-ticket",veriticket);
			postBody.put("zl-captcha-rand",veriRander);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception:");
			PDLog.e(e);
			listenter.onFailed(404, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_CREATE_DEVICE_URL), postBody, listenter);

	}

	/**
	 * Sends idno, idtype and name with the device id and app key to the device-register URL, with
	 * no captcha fields.
	 */
	public static void RegistByDevice(Context mcontext, String idno, String idtype, String Name, OnRequestListener<HttpMoudleBase> listenter) {
		if (!NetWorkUtils.isNetworkConnected(mcontext)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		String strDeviceId = SystemUtils.getDeviceId(mcontext);

		if (strDeviceId.isEmpty()) {
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(404, "", null);
			return;
		}
		//发送请求 
		Map<String, String> postBody = new HashMap<String, String>();
		try {
			postBody.put("device", strDeviceId);
			postBody.put("idno", idno);
			postBody.put("idtype", idtype);
			postBody.put("name", Name);
			postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());

		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception:");
			PDLog.e(e);
			listenter.onFailed(404, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_DEVICE_URL), postBody, listenter);

	}


	/**
	 * Registers by email with a verification code; unlike the device methods it never reads the
	 * device id.
	 */
	public static void PDRegistByEmailAndSendEmail(Context mcontext, String Email, String Password, String emailCode, OnRequestListener<HttpMoudleBase> listenter) {
		if (!NetWorkUtils.isNetworkConnected(mcontext)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		Map<String, String> postBody = new HashMap<String, String>();
		//发送请求
		try {
			postBody.put("email", Email);
			// The password is replaced by its MD5 digest, so the entered text is not placed in the
			// body.
			postBody.put("password", PDEncryptionUtils.getMd5Digest(Password));
			postBody.put("code", emailCode);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(404, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_URL), postBody, listenter);
	}

	/**
	 * Builds the same body as the overload above minus the code field and posts to the same URL.
	 */
	public static void PDRegistByEmailAndSendEmail(Context mcontext, String Email, String Password, OnRequestListener<HttpMoudleBase> listenter) {
		if (!NetWorkUtils.isNetworkConnected(mcontext)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		Map<String, String> postBody = new HashMap<String, String>();
		//发送请求
		try {
			postBody.put("email", Email);
			postBody.put("password", PDEncryptionUtils.getMd5Digest(Password));
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(404, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_URL), postBody, listenter);
	}

	//获取手机验证码
	public static void PDGetRegistByPhoneCode(Context mcontext, final String phone, final OnRequestListener<HttpMoudleBase> listenter){
		// Unlike the registration methods, this code request signs its body, so it needs both a
		// network connection and a device id.
		if (!NetWorkUtils.isNetworkConnected(mcontext)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		String strDeviceId = SystemUtils.getDeviceId(mcontext);

		if (strDeviceId.isEmpty()) {
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		// Crypto failures print the stack trace and call onFailed(404) without a popup.
		try {


			// pdseq is made by DES-encrypting the current millisecond time with PHONEKEY1,
			// appending "|a1", and encrypting that string again with the second key. Because the
			// time changes, calls in different milliseconds give different pdseq values.
			desUtil1 = new DesUtil(PDHttpContants.PHONEKEY1);
			String strTime=System.currentTimeMillis()+"";
			String key1=desUtil1.encrypt(strTime) + "|a1";
			desUtil2 = new DesUtil("YOUR_PHONE_SIGN_KEY");
			pdseq = desUtil2.encrypt(key1);
			// pdSign is MD5(phone + key + deviceId + MD5(PHONEKEY1 + pdseq)). For example, phone
			// "p" and device "d" give md5("p" + key + "d" + md5(PHONEKEY1 + pdseq)), so pdseq has
			// to be computed first.
			pdSign = PDEncryptionUtils.getMd5Digest(phone  + "YOUR_PHONE_SIGN_KEY" + strDeviceId + PDEncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1 + pdseq));

		}catch (Exception e){
			e.printStackTrace();
			listenter.onFailed(404, "", null);
			return;
		}
		Map<String, String> postBody = new HashMap<String, String>();
		try {
			// The same phone and device id that were signed above must be sent here, or the body
			// would no longer match pdsign.
			postBody.put("mobile", phone);
			postBody.put("pdseq", pdseq);
			postBody.put("pdsign", pdSign);
			postBody.put("device", strDeviceId);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(404, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_SEND_PHONEMSG_URL), postBody, listenter);
	}

	//获取邮箱的验证码
	public static void PDGetRegistByEmailCode(Context mcontext, final String email, final OnRequestListener<HttpMoudleBase> listenter){
		if (!NetWorkUtils.isNetworkConnected(mcontext)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		String strDeviceId = SystemUtils.getDeviceId(mcontext);
		if (strDeviceId.isEmpty()) {
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		try {

			// As in the phone variant, pdseq is two DES passes over the current time plus "|a1",
			// and pdSign digests the email, key, device id and MD5(EMAILKEY1 + pdseq).
			desUtil1 = new DesUtil(PDHttpContants.EMAILKEY1);
			String strTime=System.currentTimeMillis()+"";
			String key1=desUtil1.encrypt(strTime) + "|a1";
			desUtil2 = new DesUtil("YOUR_EMAIL_SIGN_KEY");
			pdseq = desUtil2.encrypt(key1);
			pdSign = PDEncryptionUtils.getMd5Digest(email  + "YOUR_EMAIL_SIGN_KEY" + strDeviceId + PDEncryptionUtils.getMd5Digest(PDHttpContants.EMAILKEY1 + pdseq));
		}catch (Exception e){
			e.printStackTrace();
			listenter.onFailed(404, "", null);
			return;
		}
		//发送请求
		Map<String, String> postBody = new HashMap<String, String>();
		try {
			postBody.put("email", email);
			postBody.put("pdseq", pdseq);
			postBody.put("pdsign", pdSign);
			postBody.put("device", strDeviceId);
			// mcontext must be an Activity here; any other Context throws in the cast, and the
			// catch then shows the generic popup and calls onFailed(404).
			postBody.put("lang", LangueManager.getSDKLangue((Activity) mcontext));
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(404, "", null);
			return;
		}

		PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_SEND_EMAIL_URL), postBody, listenter);
	}

	/**
	 * Phone registration sends the mobile number, the code received by SMS and the MD5 of the
	 * password, and does not check the device id.
	 */
	public static void PDRegistByPhone(Context mcontext, String Phone, String code, String Password, OnRequestListener<HttpMoudleBase> listenter) {
		if (!NetWorkUtils.isNetworkConnected(mcontext)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		Map<String, String> postBody = new HashMap<String, String>();
		try {
			postBody.put("mobile", Phone);
			postBody.put("code", code);
			postBody.put("password", PDEncryptionUtils.getMd5Digest(Password));
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(404, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_URL), postBody, listenter);
	}

	/**
	 * Sends the same three fields as the four-argument PDRegistByEmailAndSendEmail but posts to
	 * PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL.
	 */
	public static void PDRegistByEmailAndSendEmailNew(Context mcontext, String Email, String Password, String emailCode, OnRequestListener<HttpMoudleBase> listenter) {
		if (!NetWorkUtils.isNetworkConnected(mcontext)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "", null);
			return;
		}

		Map<String, String> postBody = new HashMap<String, String>();
		//发送请求
		try {
			postBody.put("email", Email);
			postBody.put("password", PDEncryptionUtils.getMd5Digest(Password));
			postBody.put("code", emailCode);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(mcontext, mcontext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(404, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL), postBody, listenter);
	}

}
