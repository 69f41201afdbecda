/*
 * Handles the reply to creating a gift-card order. On success it looks up payGiftCard(Activity,
 * String, GoodsItem) by reflection in the class named by GAMEACCESSIMPPKGNAME and calls it on the
 * channel object with the new order id; if that method is absent, a UI-thread runnable shows a
 * toast and reports failure. On failure the reply is decoded and parsed, a toast is posted when
 * its code is "0", and FAILED is reported.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONObject;

class GiftCardOrderCallback implements OnCreateOrderCallBack{
    final GiftCardPayTask task;

    GiftCardOrderCallback(GiftCardPayTask task) {
        this.task = task;
    }

    public void onSuccess(String orderId) {
        // Forward to the channel's payGiftCard implementation if it exists
        if (ClassUtils.findMethod(GameAccessImpl.GAMEACCESSIMPPKGNAME, "payGiftCard", new Object[] {
            task.activity, orderId, task.goodsItem
        }, new Class[] {
            Activity.class, String.class, GoodsItem.class
        }))
        {
            // The argument and type arrays must match those given to findMethod, so the call uses
            // the same signature that was just checked.
            ClassUtils.invokeMethodOnExistObject(InstanceCore.getChannelAccessible(), GameAccessImpl.GAMEACCESSIMPPKGNAME, "payGiftCard", new Object[] {
                task.activity, orderId, task.goodsItem
            }, new Class[] {
                Activity.class, String.class, GoodsItem.class
            });
        } else
        {
            PlatformLog.d("没有找到渠道礼品码支付对应实现");
            // Failure is reported inside the runnable, not here, so the callback fires on the UI
            // thread after the toast.
            task.gameAccess.myActivity.runOnUiThread(new GiftCardNotFoundRunnable(this));
        }
    }

    public void onFailed(String result) {
        try
        {
            // Decoding or JSON errors land in the catch and only skip the toast; the failure
            // report below still runs.
            JSONObject object = new JSONObject(DesUtil.getPdxvReceiveString(result));
            if (object.has("code"))
            {
                String code = object.getString("code");
                // Only a code equal to "0" shows the toast; a missing key or any other code skips
                // it.
                if (!code.isEmpty() && code.equalsIgnoreCase("0"))
                    task.activity.runOnUiThread(new GiftCardPayErrorToast(this));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached after the try on every path, so each onFailed reports exactly one FAILED result.
        PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
    }

    public void onFinish() {
    }
}
