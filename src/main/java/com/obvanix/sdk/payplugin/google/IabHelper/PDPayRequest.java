/*
 * Sends a Google order receipt to the billing verification endpoint after checking the input, the
 * network and the device. Each failed check logs, shows a message where it can, calls onFailed
 * with 404 and stops. If putting the receipt into the JSON body throws, it shows a message and
 * returns without calling the listener.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDPayRequest extends PDHttpBase {
	
	public static void PDVerifyGoogleOrder(Context context,String receipt,OnRequestListener<HttpMoudleBase> listenter)
	{
		// The receipt is the Base64 text built in doVerifyForServer; a null receipt fails before
		// the network check and shows no message.
		if (receipt == null) {
			PDLog.e("payItem is null ,check");	
			listenter.onFailed(404, "parmas is null", null);
			return;
		}
		
		if (!NetWorkUtils.isNetworkConnected(context)) 
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "网络未连接，请检查网络连接", null);
			return;
		}
		
		String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty())
		{
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(404, "获取设备信息错误，设备不能获取", null);
			return;
		}	
		
		final JSONObject postBody = new JSONObject();
		try 
		{
			postBody.put("receipt",receipt);
		} 
		catch (Exception e) 
		{
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			return;
		}
				
        // The URL is built from the app key and a platform constant; the post and the listener
        // callbacks are left to the inherited PDDoPostBilling.
        String url = PDHttpContants.getVerifyDomian(PDAppInfoUtils.getInstance().getPDAppKey(),PDHttpContants.PD_VERIFY_ORDER_PLATFORM_NEW_GOOLE);
		PDDoPostBilling(context,url,postBody, listenter);
	}
}
