/*
 * Reports the outcome of a limited-count order. On success it logs game event 966 and hands the
 * order to the channel's pay. On failure it logs 967, reads the refusal code from the server
 * answer to choose a toast, and then reports FAILED to PlatformCallbackHandle.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import org.json.JSONObject;

/**
 * 限定次数支付的订单结果: 同 PayOrderCallback, 服务器以 "code":"2" 拒绝时为次数已满的提示
 */
class PayLimitOrderCallback implements OnCreateOrderCallBack {
    static final String CODE_LIMIT = "2";
    final PayLimitTask task;

    PayLimitOrderCallback(PayLimitTask task) {
        this.task = task;
    }

    public void onSuccess(String orderId) {
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "966", task.goodsItem.getGoodsRegisterId() + "||" + orderId);
        InstanceCore.getChannelAccessible().pay(task.activity, orderId, task.goodsItem);
    }

    public void onFailed(String msg) {
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "967", task.goodsItem.getGoodsRegisterId());
        try {
            // msg is the raw answer, so it is decrypted here; a failed decrypt or non-JSON text
            // drops into the catch, and no toast appears.
            JSONObject object = new JSONObject(DesUtil.getPdxvReceiveString(msg));
            String code = object.optString("code");
            // Code "0" and CODE_LIMIT each show their own toast on the UI thread; any other code
            // shows none.
            if (code.equals("0")) {
                task.activity.runOnUiThread(new ShowPayErrorToast(this));
            } else if (code.equals(CODE_LIMIT)) {
                task.activity.runOnUiThread(new ShowPayLimitErrorToast(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on every failure, whether a toast was shown or not.
        PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", task.goodsItem);
    }

    public void onFinish() {
    }
}
