/*
 * Sends form-encoded POST requests and hands each outcome to a ResponseListener on the main
 * thread. postRequest takes a snapshot of the current headers and queues the work on one shared
 * single-thread executor. Requests from every HttpRequest object therefore run one after another,
 * in call order. post builds the body, performs the exchange and returns the response text, and
 * any exception it throws becomes the listener's error with a null result.
 */
package com.obvanix.sdk.mbi.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvanix.sdk.mbi.callback.ResponseListener;
import com.obvanix.sdk.mbi.log.MBILog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 表单 POST (application/x-www-form-urlencoded, UTF-8).
 * 请求在一个后台线程上按调用顺序发出, 结果回到主线程的 ResponseListener.
 */
public class HttpRequest {
    /**
     * There is one worker thread for the whole process, so a slow request delays all later ones,
     * and the timeouts bound that delay.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /**
     * This handler is bound to the main looper, so listeners always run on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static MBILog log = MBILog.getInstance();

    /**
     * These are the headers for the next postRequest; setHeaders replaces them rather than
     * merging.
     */
    private Parameter mHeaders = new Parameter();

    private HttpRequest() {
    }

    // 每次返回新对象, 请求头不在线程之间共享
    public static HttpRequest getInstance(Context context) {
        return new HttpRequest();
    }

    public HttpRequest setHeaders(Parameter headers) {
        mHeaders = headers;
        return this;
    }

    public void postRequest(final String url, final Parameter params, final ResponseListener listener) {
        // The headers are captured now, so a setHeaders call after this point does not change the
        // queued request.
        final Parameter headers = mHeaders;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    result = post(url, headers, params);
                } catch (Exception e) {
                    log.e("post " + url + " " + e);
                    error = e;
                }
                final String fResult = result;
                final Exception fError = error;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener must be non-null. Exactly one of fResult and fError is
                        // non-null, because post either returns a string or throws.
                        listener.onResponse(fResult, fError);
                    }
                });
            }
        });
    }

    private static String post(String url, Parameter headers, Parameter params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String[] pair : params.list) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as empty. For example, add("a","x y").add("b",null) yields
            // a=x+y&b=.
            body.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Caller headers are applied after Content-Type, so a caller header with that name
            // replaces it.
            for (String[] pair : headers.list) {
                connection.setRequestProperty(pair[0], pair[1]);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            // A status of 400 or above becomes an IOException such as "HTTP 404", which reaches
            // the listener as the error.
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(bytes)) > 0) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // This runs both on success and on every exception.
            connection.disconnect();
        }
    }
}
