package com.obvanix.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in server part: the sdk-service (billing: config, orders, goods, receipt verification).
 * State: the products it sells (by store product id), the orders (by PD order id) with a paid flag,
 * and the purchase tokens already credited; the server config, the gift cards and the game servers.
 * The platform requests (NetworkCenter) answer the DES text of a JSON object: HTTP 200 with
 * "code":"1", or a 4xx refusal with "code":"0" (unknown goods, card or token) or "code":"2"
 * (pay-with-limit count reached).
 * The token check (/sdk-gameserver/<appkey>/superme) accepts the tokens the account service issued.
 */
public class SdkService {
    /** goods by goods_register_id (the store product id) */
    public final Map<String, JSONObject> products = new ConcurrentHashMap<String, JSONObject>();
    /** orders by PD order id */
    public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    public final Set<String> usedTokens = ConcurrentHashMap.newKeySet();
    /** the server config (flat key/value), answered for every config file */
    public final Map<String, String> config = new ConcurrentHashMap<String, String>();
    /** gift card pins -> the goods each card gives; a card makes one order */
    public final Map<String, String> giftCards = new ConcurrentHashMap<String, String>();
    /** game servers: server id -> host */
    public final Map<String, String> servers = new ConcurrentHashMap<String, String>();

    private final AtomicLong mNextOrder = new AtomicLong(System.currentTimeMillis() % 100000000L * 10);
    private AccountService mAccount;

    public static class Order {
        public final String orderId;
        public final String goodsRegisterId;
        public volatile boolean paid;
        /** the userid the order was created for ("" when the game gave none) */
        public volatile String userId = "";

        public Order(String orderId, String goodsRegisterId) {
            this.orderId = orderId;
            this.goodsRegisterId = goodsRegisterId;
        }
    }

    void register(StubServer server) {
        mAccount = server.account;
        server.route("/sdk-service/", new StubServer.Route() {
            @Override
            public void handle(StubServer.Request request) throws Exception {
                String path = request.path();
                // /sdk-service/<appkey>/order/verify/<platform>.json (PDHttpContants.getVerifyDomian)
                if (path.matches("/sdk-service/[^/]+/order/verify/[^/]+\\.json")) {
                    verify(request);
                } else if (path.matches("/sdk-service/[^/]+/serverconfig/.+")) {
                    request.platform(200, new JSONObject(config));
                } else if (path.matches("/sdk-service/[^/]+/order/serverCreate(Jp)?\\.json")) {
                    createOrder(request);
                } else if (path.matches("/sdk-service/[^/]+/goods/goodslist\\.json")) {
                    goodsList(request);
                } else if (path.matches("/sdk-service/[^/]+/order/query\\.json")) {
                    queryOrders(request);
                } else if (path.matches("/sdk-service/[^/]+/serverlist/query\\.json")) {
                    serverList(request);
                } else {
                    request.text(404, "no such path: " + path);
                }
            }
        });
        server.route("/sdk-gameserver/", new StubServer.Route() {
            @Override
            public void handle(StubServer.Request request) throws Exception {
                if (request.path().matches("/sdk-gameserver/[^/]+/superme")) {
                    verifyToken(request);
                } else {
                    request.text(404, "no such path: " + request.path());
                }
            }
        });
    }

    /**
     * Body {goods_register_id, goods_price, userid, server_id, role_id, ext, limit?, card_pin?}. A card
     * pin names the goods instead (and is used up). Answers {code 1, order_id, goods_register_id,
     * goods_price}; a limit refuses when the user already has that many paid orders of the goods.
     */
    private void createOrder(StubServer.Request request) throws Exception {
        JSONObject body = request.json(StubServer.PLATFORM_KEY);
        String pin = body.optString("card_pin");
        String goods = pin.isEmpty() ? body.optString("goods_register_id") : giftCards.remove(pin);
        if (goods == null || !products.containsKey(goods)) {
            request.platform(404, refusal("0", "unknown goods or gift card"));
            return;
        }
        String userId = body.optString("userid");
        int limit = body.optInt("limit", 0);
        int paid = 0;
        for (Order order : orders.values()) {
            if (order.paid && order.goodsRegisterId.equals(goods) && order.userId.equals(userId)) {
                paid++;
            }
        }
        if (limit > 0 && paid >= limit) {
            request.platform(403, refusal("2", "limit " + limit + " reached for " + goods));
            return;
        }
        Order order = new Order("PD" + mNextOrder.incrementAndGet(), goods);
        order.userId = userId;
        orders.put(order.orderId, order);
        request.platform(200, new JSONObject().put("code", "1").put("order_id", order.orderId)
                .put("goods_register_id", goods).put("goods_price", products.get(goods).optDouble("goods_price", 0)));
    }

    /** {code 1, goods: [{goods_register_id, and the product's fields}]}, by goods id. */
    private void goodsList(StubServer.Request request) throws Exception {
        JSONArray goods = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : new TreeMap<String, JSONObject>(products).entrySet()) {
            goods.put(new JSONObject(entry.getValue().toString()).put("goods_register_id", entry.getKey()));
        }
        request.platform(200, new JSONObject().put("code", "1").put("goods", goods));
    }

    /** Body {userid, page (from 1), page_size}: the user's orders by order id, {code 1, total, orders}. */
    private void queryOrders(StubServer.Request request) throws Exception {
        JSONObject body = request.json(StubServer.PLATFORM_KEY);
        TreeMap<String, Order> mine = new TreeMap<String, Order>();
        for (Order order : orders.values()) {
            if (order.userId.equals(body.optString("userid"))) {
                mine.put(order.orderId, order);
            }
        }
        int size = Math.max(1, body.optInt("page_size", 10));
        int skip = (Math.max(1, body.optInt("page", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (Order order : mine.values()) {
            if (skip-- <= 0 && page.length() < size) {
                page.put(new JSONObject().put("order_id", order.orderId).put("goods_register_id", order.goodsRegisterId).put("paid", order.paid));
            }
        }
        request.platform(200, new JSONObject().put("code", "1").put("total", mine.size()).put("orders", page));
    }

    /** {code 1, servers: [{server_id, server_host}]}, by server id. */
    private void serverList(StubServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(servers).entrySet()) {
            list.put(new JSONObject().put("server_id", entry.getKey()).put("server_host", entry.getValue()));
        }
        request.platform(200, new JSONObject().put("code", "1").put("servers", list));
    }

    /** Body {token, userid?}: the token must be one the account service issued (to that userid). */
    private void verifyToken(StubServer.Request request) throws Exception {
        JSONObject body = request.json(StubServer.PLATFORM_KEY);
        String userId = mAccount.userOf(body.optString("token"));
        if (userId == null || (body.has("userid") && !userId.equals(body.optString("userid")))) {
            request.platform(403, refusal("0", "token refused"));
        } else {
            request.platform(200, new JSONObject().put("code", "1").put("userid", userId));
        }
    }

    private static JSONObject refusal(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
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

    /** The orders (id, goods, user, paid), for the example's summary. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (Order order : new TreeMap<String, Order>(orders).values()) {
            out.append(out.length() == 0 ? "" : ", ").append(order.orderId).append(' ').append(order.goodsRegisterId)
                    .append(" user ").append(order.userId).append(order.paid ? " paid" : " unpaid");
        }
        return "[" + out + "]";
    }
}
