/*
 * Sends platform requests as HTTP POSTs on a cached thread pool and reports back on the main
 * looper. The worker encrypts the builder's JSON params unless a plain body is set, writes them,
 * and records the status code, the answer text and any exception; deliver then decides the outcome
 * on the main thread. Only an HTTP 200 answer that decrypts reaches onHandlerResult. Every other
 * case goes to onHandlerError with the raw answer, and onHandlerFinish follows either one.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.os.Handler;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 平台请求的执行: 请求在后台线程发出, 结果、错误与结束都回到主线程.
 * 应答为 JSON 的 DES 文本: HTTP 200 解密后交给 onHandlerResult, 其他 (拒绝) 把原文交给 onHandlerError.
 */
public class NetworkCenter {
    private static final NetworkCenter instance = new NetworkCenter();

    /**
     * A cached pool creates threads as needed, so concurrent requests don't queue behind each
     * other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private NetworkCenter() {
    }

    public static NetworkCenter getInstance() {
        return instance;
    }

    public void execute(final NetworkBuilder builder) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String answer = "";
                // Stays null unless the catch runs, which is how deliver tells a transport failure
                // from a server refusal.
                String error = null;
                try {
                    // Encryption sits inside the try, so an encryption failure is delivered as a
                    // transport error.
                    String body = builder.noEncrptyBody != null ? builder.noEncrptyBody : DesUtil.getPdxvSendString(builder.params.toString());
                    HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
                    try {
                        // Timeouts are in milliseconds: 10 s to connect and 20 s per read; a
                        // timeout throws into the catch.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(20000);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", builder.contentType + "; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                        code = connection.getResponseCode();
                        // Codes below 400 read the normal stream and 400 or above read the error
                        // stream; for example, a 201 is read here, but deliver reports it as an
                        // error labelled HTTP 201.
                        answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    PlatformLog.e("请求失败 url:" + builder.url + " " + e);
                    error = String.valueOf(e);
                }
                deliver(builder, code, answer, error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(final NetworkBuilder builder, final int code, final String answer, final String error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Object[] params = new Object[]{builder.action, builder.url};
                // Decrypts on the main thread and only for a 200; a failed decrypt yields null,
                // which routes the answer to onHandlerError.
                String result = code == 200 ? DesUtil.getPdxvReceiveString(answer) : null;
                HandleStatus status = result != null ? HandleStatus.SUCCESS : HandleStatus.FAILED;
                if (result != null) {
                    builder.callBack.onHandlerResult(params, status, result);
                } else if (error != null) {
                    builder.callBack.onHandlerError(params, status, answer, new HandleError(error));
                } else {
                    builder.callBack.onHandlerError(params, status, answer, new HandleError(code == 200 ? "应答无法解密" : "HTTP " + code));
                }
                builder.callBack.onHandlerFinish(params, status);
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int n;
        // A null error stream skips the loop and yields an empty string.
        while (in != null && (n = in.read(bytes)) > 0) {
            buffer.write(bytes, 0, n);
        }
        // The bytes are decoded as UTF-8 whatever charset the response declares.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
