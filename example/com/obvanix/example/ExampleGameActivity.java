/*
 * Runs one scripted pass through the platform SDK. onCreate starts init, and each later step is
 * started from onCallBack by the code of the previous result: init, then guest login, then game
 * start together with a goods request, then a purchase of the first listed item. Any failure code,
 * any pay result or a parse exception sets the static finished flag, which an outside loop polls.
 * The lifecycle overrides pass each Activity event on to the SDK's lifecycle handler.
 */
package com.obvanix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import org.json.JSONObject;

/**
 * 示例游戏: 初始化 SDK, 游客登录, 开始游戏, 取商品列表, 买第一个商品; 每个回调打印一行.
 */
public class ExampleGameActivity extends Activity implements OnGameHandleCallback {
    /** 最后一个回调 (支付结果) 到达后为 true */
    public static volatile boolean finished;

    /**
     * Filled once after login and then passed to gameStarted; apart from the uid and the role id
     * built from it, every field gets a fixed sample value.
     */
    private final GameInfo gameInfo = new GameInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the callback sends every SDK result to onCallBack; nothing more happens
        // until INIT_SUCCESS arrives there.
        PlatformGame.getGameHandle().init(this, true, this);
    }

    @Override
    public void onCallBack(int code, String data) {
        System.out.println("onCallBack " + code + " " + data);
        try {
            if (code == PlatformGame.Code.INIT_SUCCESS) {
                // The guest login result comes back as LOGIN_SUCCESS or LOGIN_FAILED through the
                // same callback.
                PlatformGame.getGameHandle().loginWithType(this, "guest", false);
            } else if (code == PlatformGame.Code.LOGIN_SUCCESS) {
                // The login data must be JSON or the catch below ends the run; optString gives an
                // empty string for a missing userid, so the role id would then be just "r-".
                JSONObject login = new JSONObject(data);
                gameInfo.setGameUid(login.optString("userid"));
                gameInfo.setZoneId("1");
                gameInfo.setZoneName("S1");
                gameInfo.setRoleId("r-" + login.optString("userid"));
                gameInfo.setRoleName("hero");
                gameInfo.setRoleLevel("1");
                PlatformGame.getGameHandle().gameStarted(this, gameInfo);
                // The goods request is sent straight after gameStarted in the same callback, so
                // the game is already marked started when GOODS_SUCCESS arrives.
                PlatformGame.getGameHandle().goodsData(this);
            } else if (code == PlatformGame.Code.GOODS_SUCCESS) {
                // Only element 0 is used; an empty goods array or a missing goods_register_id
                // throws, and the catch then marks the run finished.
                JSONObject first = new JSONObject(data).getJSONArray("goods").getJSONObject(0);
                Goods goods = new Goods();
                goods.setGoodsRegisterId(first.getString("goods_register_id"));
                // optDouble yields NaN when goods_price is absent, and that NaN is passed on to
                // pay.
                goods.setGoodsPrice(first.optDouble("goods_price"));
                PlatformGame.getGameHandle().pay(this, goods, "example");
            } else if (code == PlatformGame.Code.PAY_SUCCESS || code == PlatformGame.Code.PAY_FAILED
                    || code == PlatformGame.Code.PAY_CANCEL || code == PlatformGame.Code.INIT_FAILED
                    || code == PlatformGame.Code.LOGIN_FAILED || code == PlatformGame.Code.GOODS_FAILED) {
                // Every terminal code, success or failure, ends the run the same way; the printed
                // line above is the only record of which one it was.
                finished = true;
            }
        } catch (Exception e) {
            // A malformed reply or a pay call that throws also ends the run, so the polling loop
            // never waits for the full timeout on such errors.
            System.out.println("example: " + e);
            finished = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The SDK hook runs after super on the way up (start, restart, resume), but before super
        // on the way down (pause, stop, destroy).
        PlatformGame.getGameLifeCycle().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformGame.getGameLifeCycle().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformGame.getGameLifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        PlatformGame.getGameLifeCycle().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        PlatformGame.getGameLifeCycle().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PlatformGame.getGameLifeCycle().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of Activities started for this one are passed to the SDK after the framework has
        // handled them.
        PlatformGame.getGameLifeCycle().onActivityResult(this, requestCode, resultCode, data);
    }
}
