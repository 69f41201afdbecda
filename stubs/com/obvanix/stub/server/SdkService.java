package com.obvanix.stub.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part: the sdk-service (billing: config, orders, goods, receipt verification); filled by the pay and game-layer issues.
 * State: the products it sells (by store product id), the orders (by PD order id) with a paid flag,
 * and the purchase tokens already credited.
 */
public class SdkService {
    /** goods by goods_register_id (the store product id) */
    public final Map<String, JSONObject> products = new ConcurrentHashMap<String, JSONObject>();
    /** orders by PD order id */
    public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    public final Set<String> usedTokens = ConcurrentHashMap.newKeySet();

    public static class Order {
        public final String orderId;
        public final String goodsRegisterId;
        public volatile boolean paid;

        public Order(String orderId, String goodsRegisterId) {
            this.orderId = orderId;
            this.goodsRegisterId = goodsRegisterId;
        }
    }

    void register(StubServer server) {
        server.route("/sdk-service/", new StubServer.Route() {
            @Override
            public void handle(StubServer.Request request) throws Exception {
                String path = request.path();
                // /sdk-service/<appkey>/order/verify/<platform>.json (PDHttpContants.getVerifyDomian)
                if (path.matches("/sdk-service/[^/]+/order/verify/[^/]+\\.json")) {
                    verify(request);
                } else {
                    request.text(404, "no such path: " + path);
                }
            }
        });
    }

    /**
     * Receipt verification. Body {"receipt": base64 of {"sign","data","version"}, "pdOrderId", user and
     * role fields}; data is the store's purchase JSON. A token is credited once, for a known product;
     * a named order (for the same product) is marked paid.
     */
    private void verify(StubServer.Request request) throws Exception {
        JSONObject body = request.json(StubServer.PD_KEY);
        JSONObject purchase;
        try {
            JSONObject receipt = new JSONObject(new String(Base64.getDecoder().decode(body.getString("receipt")), StandardCharsets.UTF_8));
            receipt.getString("sign");
            purchase = new JSONObject(receipt.getString("data"));
        } catch (Exception e) {
            request.pd(400, "receipt malformed: " + e.getMessage(), null);
            return;
        }
        String productId = purchase.optString("productId");
        String token = purchase.optString("purchaseToken");
        Order order = orders.get(body.optString("pdOrderId"));
        if (token.isEmpty() || !products.containsKey(productId)) {
            request.pd(404, "unknown product or no token: " + productId, null);
        } else if (order != null && !order.goodsRegisterId.equals(productId)) {
            request.pd(400, "order " + order.orderId + " is not for " + productId, null);
        } else if (!usedTokens.add(token)) {
            request.pd(409, "purchase token already used", null);
        } else {
            if (order != null) {
                order.paid = true;
            }
            request.pd(200, "success", new JSONObject().put("productId", productId).put("pdOrderId", body.optString("pdOrderId")));
        }
    }
}
