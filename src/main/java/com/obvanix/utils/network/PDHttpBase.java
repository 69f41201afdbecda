/*
 * Sends POST requests and turns every outcome into a listener call. Both public entry points end
 * in doPost. It calls onStart on the caller's thread, runs post on a shared cached thread pool and
 * parses the reply's code, msg and data. It then hands them to deliver, which posts onSuccess or
 * onFailed onto the main looper, so the result arrives only after the entry point has returned.
 */
package com.obvanix.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.DesUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PD 账号与计费服务器的请求.
 * 请求在后台线程发出, 结果回到主线程. 服务器应答 {"code","msg","data"}: code 200 为成功,
 * 15 为需要验证码; 网络或本地错误为 404.
 */
public class PDHttpBase {
    /**
     * 请求体加密用的 DES key
     */
    public static final String PD_HTTP_DES_KEY = "pdsdk_http_key";
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NETWORK_ERROR = 404;

    /**
     * Shared by every request; a cached pool starts a thread for each concurrent request and
     * reuses idle ones.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so doPost's results run on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface OnRequestListener<T> {
        void onStart();

        void onSuccess(int statusCode, T result);

        void onFailed(int statusCode, String content, Object result);
    }

    /**
     * body 转成 JSON 后用 DES 加密发送
     */
    public static void PDDoPostEncrypt(Context context, String url, Map<String, String> body, Map<String, String> headers, OnRequestListener<HttpMoudleBase> listener) {
        String text;
        try {
            // The map is first serialized to a JSON object, then the whole text is DES-encrypted
            // with the shared key and sent as text/plain.
            text = new DesUtil(PD_HTTP_DES_KEY).encrypt(new JSONObject(body).toString());
        } catch (Exception e) {
            PDLog.e(e);
            // A failed encryption is reported at once on the calling thread, with no onStart, with
            // the network error code and null data.
            listener.onFailed(CODE_NETWORK_ERROR, "请求加密失败", null);
            return;
        }
        doPost(url, "text/plain", text, headers, listener);
    }

    /**
     * 计费服务器: body 以 JSON 明文发送
     */
    public static void PDDoPostBilling(Context context, String url, JSONObject body, OnRequestListener<HttpMoudleBase> listener) {
        doPost(url, "application/json", body.toString(), null, listener);
    }

    private static void doPost(final String url, final String contentType, final String body, final Map<String, String> headers, final OnRequestListener<HttpMoudleBase> listener) {
        // onStart runs synchronously on the caller's thread before the request is queued.
        listener.onStart();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                Object data;
                try {
                    JSONObject answer = new JSONObject(post(url, contentType, body, headers));
                    // A reply without a numeric code falls back to the network error code, so it
                    // reaches onFailed.
                    code = answer.optInt("code", CODE_NETWORK_ERROR);
                    msg = answer.optString("msg");
                    data = answer.opt("data");
                } catch (Exception e) {
                    PDLog.e("请求失败 url:" + url + " " + e);
                    code = CODE_NETWORK_ERROR;
                    msg = "网络请求失败";
                    data = null;
                }
                deliver(listener, code, msg, data);
            }
        });
    }

    private static void deliver(final OnRequestListener<HttpMoudleBase> listener, final int code, final String msg, final Object data) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only exactly 200 counts as success; every other code goes to onFailed together
                // with the server's message and its data.
                if (code == CODE_SUCCESS) {
                    listener.onSuccess(code, new HttpMoudleBase(data));
                } else {
                    listener.onFailed(code, msg, data);
                }
            }
        });
    }

    private static String post(String url, String contentType, String body, Map<String, String> headers) throws Exception {
        PDLog.d("post url:" + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting may take up to 10 seconds and each read up to 20 seconds; going over
            // either limit throws into doPost's catch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // For statuses 400 and above the error stream is read, so a JSON error body is still
            // parsed; a null stream skips the loop, and the empty reply then fails JSON parsing.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while (in != null && (n = in.read(bytes)) > 0) {
                buffer.write(bytes, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
