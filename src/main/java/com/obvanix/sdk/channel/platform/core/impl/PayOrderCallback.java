/*
 * Handles the reply to creating a normal payment order. On success it logs event "966" and hands
 * the order id and goods item to the channel's pay method; on failure it logs "967", decodes and
 * parses the reply, posts a toast when its code is "0", and reports FAILED with the goods item.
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

class PayOrderCallback implements OnCreateOrderCallBack{
    final NormalPayTask task;

    PayOrderCallback(NormalPayTask task) {
        this.task = task;
    }

    public void onSuccess(String orderId){
        // The log payload joins the goods register id and order id with "||"; for register id g1
        // and order o9 it is "g1||o9".
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "966", task.goodsItem.getGoodsRegisterId() + "||" + orderId);
        // No payment result is reported here; this method only forwards the order to the channel.
        InstanceCore.getChannelAccessible().pay(task.activity, orderId, task.goodsItem);
    }

    public void onFailed(String msg){
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "967", task.goodsItem.getGoodsRegisterId());
        try
        {
            String msgDecode = DesUtil.getPdxvReceiveString(msg);
            JSONObject object = new JSONObject(msgDecode);
            if (object.has("code"))
            {
                String code = object.getString("code");
                // Only a code equal to "0" shows the toast; parse errors, a missing key or any
                // other code skip it.
                if (!code.isEmpty() && code.equalsIgnoreCase("0"))
                    task.activity.runOnUiThread(new PayErrorToast(this));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs after the try on every path, so a failed order is always reported once, carrying
        // the goods item.
        PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", task.goodsItem);
    }

    public void onFinish(){
    }

}
