/*
 * Adds a millisecond "t" field and an appkey header to a request map, sends it through
 * PDDoPostEncrypt, and relays the callbacks to the caller's listener. A failure with status 15
 * opens PDTencentCaptchaActivity with the result's text, and the listener is not called. Other
 * failures first show the content as a popup.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.UI.FloatWindows.PDTencentCaptchaActivity;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

public class PDResultConvertHttpRequest extends PDHttpBase {
	private static Map<String, String> buildEncryptPostHeader() {
		Map<String, String> headers = new HashMap<String, String>();
		// The header key comes from PDAppInfoUtils, while the body's appkey in the caller comes
		// from PDManager.
		headers.put("appkey", PDAppInfoUtils.getInstance().getPDAppKey());
		return headers;
	}

	public static void PDDoPostEncryptAccountResult(final Context mContext, String URL, Map<String, String> maps, final OnRequestListener<HttpMoudleBase> listener) {
		try {
			// Writes into the caller's map, replacing any existing "t" entry.
			maps.put("t", Long.toString(System.currentTimeMillis()));

			Map<String, String> headers = buildEncryptPostHeader();
			PDDoPostEncrypt(mContext, URL, maps, headers,
					new OnRequestListener<HttpMoudleBase>() {

						@Override
						public void onStart() {
							listener.onStart();
						}

						@Override
						public void onSuccess(int statusCode, HttpMoudleBase result) {
							listener.onSuccess(statusCode, result);
						}

						@Override
						public void onFailed(int statusCode, String content, Object result) {
							if (statusCode==15){
								PDTencentCaptchaActivity.open(mContext,result.toString());
							} else {
								PDPopMsg.showMsg(mContext, content);
							    listener.onFailed(statusCode, content, result);
							}
						}
					}
			);
		} catch (Exception e) {
			e.printStackTrace();
			PDLog.e(e);
			// An exception while sending gives the listener 404 with a fixed message and then
			// shows the connection popup.
			listener.onFailed(404, "请求失败请稍后再试", null);
			PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
		}
	}



}
