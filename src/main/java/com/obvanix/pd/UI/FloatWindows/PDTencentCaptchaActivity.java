/*
 * Runs the captcha check in a WebView and hands the result back to whoever started it. open()
 * launches this activity for a result with CAPTCHA_CODE, carrying a JSON config string. onCreate
 * loads the config's url with its appid as a query parameter, and finishes at once if the config
 * cannot be read. The page calls onVerify through the PDCaptcha JavaScript bridge, which returns
 * ticket and rand as extras with CAPTCHA_CODE as the result code, then finishes.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * 服务器要求验证码 (状态 15) 时打开的验证页面.
 * 页面地址来自服务器给的配置 (url, appid); 通过后页面调用 PDCaptcha.onVerify(ticket, rand),
 * 以 10861 返回 vertify_ticket / vertify_rand, 由发起请求的界面带上票据重试.
 */
public class PDTencentCaptchaActivity extends Activity {
    public static final int CAPTCHA_CODE = 10861;
    private static final String EXTRA_CONFIG = "captcha_config";

    public static void open(Context context, String captchaConfig) {
        Intent intent = new Intent(context, PDTencentCaptchaActivity.class);
        intent.putExtra(EXTRA_CONFIG, captchaConfig);
        ((Activity) context).startActivityForResult(intent, CAPTCHA_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "PDCaptcha");
        setContentView(webView);
        try {
            JSONObject config = new JSONObject(getIntent().getStringExtra(EXTRA_CONFIG));
            // A missing url throws and ends the activity, while a missing appid does not.
            webView.loadUrl(config.getString("url") + "?appid=" + config.optString("appid"));
        } catch (Exception e) {
            PDLog.e("验证码配置错误");
            PDLog.e(e);
            finish();
        }
    }

    /**
     * 验证页面通过后调用
     */
    @JavascriptInterface
    public void onVerify(final String ticket, final String rand) {
        // JavaScript interface calls arrive on a background thread, so setting the result and
        // finishing are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("vertify_ticket", ticket);
                data.putExtra("vertify_rand", rand);
                setResult(CAPTCHA_CODE, data);
                finish();
            }
        });
    }
}
