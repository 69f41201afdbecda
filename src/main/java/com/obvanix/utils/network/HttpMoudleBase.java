package com.obvanix.utils.network;

/**
 * 服务器应答成功时的 data (JSONObject 或 JSONArray); toString() 为其 JSON 文本
 */
public class HttpMoudleBase {
    /**
     * This holds whatever the server put under "data". It is null when the answer has no data
     * field.
     */
    private Object data;

    public HttpMoudleBase(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
