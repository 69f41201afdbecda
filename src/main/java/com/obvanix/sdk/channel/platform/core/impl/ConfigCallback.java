/*
 * Receives a fetched configuration as a JSON object string and copies each top-level entry into
 * shared preferences under the same key, using the GameAccessImpl activity as the context. The
 * listener is told only of completion through onFinish; neither stored values nor errors are
 * passed to it.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import com.obvanix.sdk.channel.platform.core.callback.OnCheckBillingValuesCallback;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import java.util.Iterator;

import org.json.JSONObject;

class ConfigCallback implements OnNetworkCallBack<String, String>{
    final GameAccessImpl gameAccess;
    final OnCheckBillingValuesCallback valuesCallback;

    ConfigCallback(GameAccessImpl access, OnCheckBillingValuesCallback listener) {
        gameAccess = access;
        valuesCallback = listener;
    }

    /**
     * Empty: a request error stores nothing and sends no detail to valuesCallback.
     */
    public void onHandlerError(Object params[], HandleStatus status, String msg, HandleError error) {
    }

    public void onHandlerFinish(Object params[], HandleStatus status) {
        // valuesCallback hears completion only from this method, not from onHandlerResult or
        // onHandlerError.
        valuesCallback.onFinish();
    }

    public void onHandlerResult(Object params[], HandleStatus status, String msg) {
        PlatformLog.d("获取到配置文件,解析");
        JSONObject object;
        String key;
        String value;
        try
        {
            // Store every key/value pair of the config into shared preferences
            object = new JSONObject(msg);
            // A parse error stops storing midway, leaving earlier keys saved.
            for (Iterator<String> iteratorKey = object.keys(); iteratorKey.hasNext(); )
            {
                key = iteratorKey.next();
                value = object.getString(key);
                PlatformPropertySP.SetValueFormSP(gameAccess.myActivity, key, value);
            }

        }
        catch (Exception e)
        {
            // Parse or storage failures are only logged; nothing is rethrown and valuesCallback is
            // not notified here.
            PlatformLog.d("配置文件解析错误");
        }
    }
}
