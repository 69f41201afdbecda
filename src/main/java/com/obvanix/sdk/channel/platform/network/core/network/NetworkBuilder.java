/*
 * Holds one request's action, URL, callback, content type and JSON params. NetworkCenter reads
 * these package-private fields directly when sending and appends the charset to the content type.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个平台请求 (POST): 参数以 JSON 的 DES 文本发送; setNoEncrptyBody 时请求体原样发送
 */
public class NetworkBuilder {
    final NetworkAction action;
    final String url;
    final OnNetworkCallBack callBack;
    final JSONObject params = new JSONObject();
    String contentType = "text/plain";
    /**
     * When non-null, this text is sent as the body instead of the encrypted params, which are then
     * ignored.
     */
    String noEncrptyBody;

    public NetworkBuilder(NetworkAction action, String url, OnNetworkCallBack callBack) {
        this.action = action;
        this.url = url;
        this.callBack = callBack;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setNoEncrptyBody(String body) {
        this.noEncrptyBody = body;
    }

    /**
     * A repeated key replaces the earlier value and a null value removes the key; a put error is
     * logged and that param is dropped.
     */
    public void addParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
    }
}
