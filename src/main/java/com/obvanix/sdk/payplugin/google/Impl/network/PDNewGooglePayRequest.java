/*
 * Builds and posts a purchase verification request to the server. ReceiptVerifyToBilling packs the
 * purchase signature, original JSON and SDK version into a Base64 receipt. It adds the order id
 * and the current player's user, server and role fields, then hands the JSON to
 * PDVerifyNewGoogleOrder. That method checks the input, network and device id, then posts to a
 * verify URL through PDDoPostBilling. The listener's result is forwarded to the VerifyPurchase
 * callback as success, or as failure with the status code and message.
 */
package com.obvanix.sdk.payplugin.google.Impl.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.sdk.payplugin.google.Impl.utils.Base64;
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

public class PDNewGooglePayRequest extends PDHttpBase {

    /**
     * 向服务器发送校验请求
     */
    public static void PDVerifyNewGoogleOrder(Context context, JSONObject inputJson, OnRequestListener<HttpMoudleBase> listenter) {

        if (inputJson == null) {
            PDLog.e("payItem is null ,check");
            listenter.onFailed(404, "parmas is null", null);
            return;
        }

        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "网络未连接，请检查网络连接", null);
            return;
        }

        String strDeviceId = SystemUtils.getDeviceId(context);
        if (strDeviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "获取设备信息错误，设备不能获取", null);
            return;
        }

        // 需要验证服务器的订单情况

        String url = PDHttpContants.getVerifyDomian(
                PDAppInfoUtils.getInstance().getPDAppKey(),
                PDHttpContants.PD_VERIFY_ORDER_PLATFORM_AMAZON)
                + "?timeseed="
                + System.currentTimeMillis();
        // The timeseed query parameter carries the current time in milliseconds, so each request
        // URL differs.
        PDLog.d("验证订单URL：" + url);
        PDDoPostBilling(context, url, inputJson, listenter);

    }

    /**
     * JSON field names for the verification payload. PDORDERID_KEY and ORDER_KEY share the value
     * "pdOrderId", and ReceiptVerifyToBilling writes the order through ORDER_KEY.
     */
    public static class Contants {
        public static final String PDORDERID_KEY = "pdOrderId";
        public static final String RECEIPT_KEY = "receipt";
        public static final String SIGN_KEY = "sign";
        public static final String DATA_KEY = "data";
        public static final String VERSION_KEY = "version";
        public static final String ORDER_KEY = "pdOrderId";
        public static final String USER_ID_KEY = "user_id";
        public static final String GROUP_NAME_KEY = "group_name";
        public static final String GROUP_ID_KEY = "group_id";
        public static final String ROLE_ID_KEY = "role_id";
        public static final String ROLE_NAME_KEY = "role_name";


    }


    /**
     * Results are delivered through verifyPurchase rather than returned. onverifySuccess or
     * onverifyFailed comes from the request listener, and onverifyFailed is called at once if
     * building the JSON throws. A failed precondition in PDVerifyNewGoogleOrder also fails
     * synchronously through the listener.
     */
    public static void ReceiptVerifyToBilling(final Purchase purchase, final Context context, String orderID, final VerifyPurchase verifyPurchase) {


        JSONObject data = new JSONObject();
        JSONObject receipt_json = new JSONObject();

        try {
            receipt_json.putOpt(Contants.SIGN_KEY, purchase.getSignature());
            // data 内含订单号
            receipt_json.putOpt(Contants.DATA_KEY, purchase.getOriginalJson());
            receipt_json.putOpt(Contants.VERSION_KEY, PDAppInfoUtils.getInstance().getPDSDKVersionName());

            // receipt 为 json 的 base64 编码
            String encodeStr = Base64.encode(receipt_json.toString().getBytes());

            data.putOpt(Contants.RECEIPT_KEY, encodeStr);

            // A null or empty orderID is sent as an empty string so that the key is always
            // present, because putOpt skips null values.
            if (TextUtils.isEmpty(orderID)) {
                data.putOpt(Contants.ORDER_KEY, "");

            } else {
                data.putOpt(Contants.ORDER_KEY, orderID);
            }

            // Each player field is read from the user info held by PDAppInfoUtils at the moment of
            // the call.
            data.putOpt(Contants.USER_ID_KEY, PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid());
            data.putOpt(Contants.GROUP_NAME_KEY, PDAppInfoUtils.getInstance().getPayUserInfo().getServerName());
            data.putOpt(Contants.GROUP_ID_KEY, PDAppInfoUtils.getInstance().getPayUserInfo().getServerId());
            data.putOpt(Contants.ROLE_ID_KEY, PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId());
            data.putOpt(Contants.ROLE_NAME_KEY, PDAppInfoUtils.getInstance().getPayUserInfo().getRolename());


            PDNewGooglePayRequest.PDVerifyNewGoogleOrder(context, data, new OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    verifyPurchase.onverifySuccess(purchase);
                }

                @Override
                public void onFailed(int statusCode, String content, Object result) {
                    // The failure reason is formatted as "code:<status>|content:<message>", for
                    // example "code:404|content:parmas is null" for a null input.
                    verifyPurchase.onverifyFailed(purchase, "code:" + statusCode + "|content:" + content);

                }
            });
        } catch (Exception e) {
           PDLog.e(e);
            verifyPurchase.onverifyFailed(purchase, "Exception:" + e.toString());

        }
    }

}
