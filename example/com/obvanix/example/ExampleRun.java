/*
 * Runs the example game end to end inside Robolectric against a stub server on port 18080. It
 * registers one item on both the server and the stub store, builds the game Activity, and then
 * keeps running the main looper and launching any Activities the SDK starts, until the finished
 * flag is set or 60 seconds pass. It then prints what the stub server recorded and stops the
 * server in finally, also when the run throws.
 */
package com.obvanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StubPlayStore;
import com.obvanix.stub.server.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动示例游戏: 替身服务器 (127.0.0.1:18080), Robolectric 里的示例 Activity, 主线程一直运行到最后一个回调
 * (或 60 秒), 再打印替身服务器看到的账号、订单和 BI 记录.
 * 由 README 的命令运行 (mvn ... -Dtest=ExampleRun), 不在普通测试里.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * The same id string is registered with the server's product table and with the stub store.
     */
    private static final String GEM = "com.obvanix.example.gem60";

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            // 游戏服务器卖的商品, 与商店 (Play 一侧) 上架的同一个商品
            server.sdk.products.put(GEM, new JSONObject().put("goods_name", "60 gems").put("goods_price", 0.99));
            StubPlayStore.addProduct(GEM, BillingClient.ProductType.INAPP, 990000L, "USD");
            List<Activity> activities = new ArrayList<Activity>();
            // setup() takes the Activity through create, start and resume, so SDK init begins on
            // this line.
            activities.add(Robolectric.buildActivity(ExampleGameActivity.class).setup().get());
            long end = System.currentTimeMillis() + 60000;
            // Both the flag and the 60000 ms deadline are checked each round; each round waits at
            // least 10 ms of real time, so there are at most about 6000 rounds.
            while (!ExampleGameActivity.finished && System.currentTimeMillis() < end) {
                // 主线程的时钟随真实时间走
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                // Run after the looper step so intents posted by the step just run are launched in
                // the same round.
                launchStartedActivities(activities);
                Thread.sleep(10);
            }
            System.out.println(ExampleGameActivity.finished ? "example finished" : "example timed out");
            System.out.println("server accounts: " + server.account);
            System.out.println("server orders: " + server.sdk);
            System.out.println("server BI records: " + server.bi);
        } finally {
            // Stopping in finally frees port 18080 even when a step above throws.
            server.stop();
        }
    }

    /** 像系统一样启动各 Activity 要打开的界面 */
    @SuppressWarnings("unchecked")
    private static void launchStartedActivities(List<Activity> activities) throws Exception {
        // An index loop rather than for-each, because Activities launched here are added to the
        // same list and are then scanned later in this loop, so a chain of launches is handled in
        // one call.
        for (int i = 0; i < activities.size(); i++) {
            Intent intent;
            // Drains every intent this Activity has started so far; each intent is returned once.
            while ((intent = shadowOf(activities.get(i)).getNextStartedActivity()) != null) {
                // Intents without an explicit component are taken off the queue and dropped.
                if (intent.getComponent() != null) {
                    // Class.forName throws if the class is not on the classpath, and that ends run
                    // with an exception.
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    activities.add(Robolectric.buildActivity(cls, intent).setup().get());
                }
            }
        }
    }
}
