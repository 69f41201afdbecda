/*
 * Wraps the Play Billing client in a single process-wide instance that connects, prices the
 * caller's product list, launches purchases and reconciles owned purchases with a server before
 * consuming them. initGoogleBillingHelper must run first, because it builds mBillingClient with
 * mPurchasesUpdatedListener and every other method calls through that client. Later requests go
 * through executeServiceRequest, which runs a Runnable at once when connected and otherwise
 * reconnects and runs it on a successful setup. initiatePurchaseFlow stores the order id and sku
 * in fields and GoogleSPUtils. The purchase listener compares returned purchases with that stored
 * sku to choose between doConsumeForServer, which reports to the pay callback, and
 * doVerifyForServer, which restores silently. A purchase is consumed only after the server
 * verifies it, and only when GoogleBillingKit.isSubOrder does not flag its product.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleBillingApi;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleInitCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.QuerySkuCallBack;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.sdk.payplugin.google.Impl.network.PDNewGooglePayRequest;
import com.obvanix.sdk.payplugin.google.Impl.utils.GoogleSPUtils;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one order at a time. Each new pay call overwrites mOrderId, mPaySku, mGooglePayCallback
 * and mPayRequest, so only the most recent order's callback receives results.
 */
public class GoogleBillingHelper implements GoogleBillingApi {
    /**
     * Set by initGoogleBillingHelper and used by every query, launch and consume call, so it must
     * be built before any of them runs.
     */
    private BillingClient mBillingClient;
    /**
     * Context saved at init. It is used for GoogleSPUtils lookups, server verification requests,
     * the pending dialog and the feature-check toast.
     */
    private Context mContext;
    /**
     * Sku of the latest initiatePurchaseFlow. On ITEM_ALREADY_OWNED it selects which history
     * record to verify again.
     */
    private String mPaySku;
    /**
     * Developer payload from initiatePurchaseFlow. It is echoed into the pay callbacks and event
     * logs that have no order id of their own.
     */
    private String mOrderId;

    /**
     * Kept in a field so the dialog's own confirm button can dismiss it. Each showInfoDialog call
     * replaces it.
     */
    private AlertDialog mPendingAlertDialog;
    /**
     * Receiver of pay results for the current order. doPayOOAPP and initiatePurchaseFlow replace
     * it, and most uses check it for null first.
     */
    private GooglePayCallback mGooglePayCallback;
    // 等连接的支付请求: 连接失败时以 onFailed 结束
    private Runnable mPayRequest;
    /**
     * Stored so the asynchronous product-details listener can report the outcome of
     * getGoogleProductList.
     */
    private PDPayProductListCallback mPDPayProductListCallback;
    /**
     * Set true by an OK setup and false by onBillingServiceDisconnected. executeServiceRequest
     * uses it to decide between running now and reconnecting first.
     */
    private boolean mIsServiceConnected;
    /**
     * In-app product entries built by makeGoogleProductList. getGoogleProductList queries this
     * list for prices.
     */
    private List<QueryProductDetailsParams.Product> mBillingInappSkusList
            = new ArrayList<QueryProductDetailsParams.Product>();

    /**
     * Subscription-typed entries built by makeGoogleProductList. It is cleared together with the
     * in-app list on each call.
     */
    private List<QueryProductDetailsParams.Product> mBillingSubSkusList
            = new ArrayList<QueryProductDetailsParams.Product>();

    /**
     * Replaced by every product-details response in getGoogleProductList, whether or not the
     * response code is OK.
     */
    private List<ProductDetails> mproductDetailsList =
            new ArrayList<ProductDetails>();

    /**
     * Rebuilt on each successful checkGoogleSkuDetail, so it holds exactly one
     * ProductDetailsParams when passed to the callback.
     */
    private List<BillingFlowParams.ProductDetailsParams> mproductDetailsParamsList =
            new ArrayList<BillingFlowParams.ProductDetailsParams>();

    private List<PurchaseHistoryRecord> mPurchaseHistoryRecords;
    /**
     * Caller's product JSON. It is parsed once, mutated in place with display price and currency,
     * and returned as a string.
     */
    private JSONArray mPorductJsonArry;
    /**
     * 单列模式
     */
    private GoogleBillingHelper() {
    }

    /**
     * Eager singleton. The purchase listener field is initialised during this construction, so it
     * exists before init builds the client.
     */
    private static final GoogleBillingHelper ourInstance = new GoogleBillingHelper();

    /**
     * Every caller shares this one instance and therefore the order state held in its fields.
     */
    public static GoogleBillingHelper getInstance() {
        return ourInstance;
    }


    /**
     * Expects a JSON array of objects that each carry goods_register_id. Non-empty ids are split
     * by type, and the in-app ones are priced through queryProductDetailsAsync. The same array
     * comes back with goods_dis_price and goods_dis_currency added where a product matched.
     * Objects with no match are returned unchanged. For example, with
     * [{"goods_register_id":"gem_100"}] and a returned product gem_100, that object gains the
     * value GoogleBillingKit.getDisPlayAmount gives for its micros price, plus its currency code.
     */
    @Override
    public void getGoogleProductList(
            String JsonData, PDPayProductListCallback callback
    ) {
        // Collects only ids that are present and non-empty, so entries without goods_register_id
        // are never queried but still stay in the returned array.
        List<String> skuList = new ArrayList<>();
        mPDPayProductListCallback = callback;
        try {
            // Malformed input throws JSONException here and ends in onProductListFailed before any
            // billing call is made.
            mPorductJsonArry = new JSONArray(JsonData);
            //格式化商品的原信息(Json,这里肯定都是有的)
            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                String goods_register_id = mPorductJsonArry.optJSONObject(i).optString("goods_register_id");
                if (!TextUtils.isEmpty(goods_register_id)) {
                    PDLog.d("register list add ：" + goods_register_id);
                    skuList.add(goods_register_id);
                }
            }

            // Clears and refills both typed lists from skuList, so results from an earlier call
            // never carry over.
            makeGoogleProductList(skuList);

            // Only the in-app list is sent. Ids that isSubOrder flags were placed in the
            // subscription list instead.
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(mBillingInappSkusList)
                            .build();

            // The listener runs later on the billing callback thread. Errors inside it are not
            // seen by the outer catch blocks, so it has its own try.
            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams, new ProductDetailsResponseListener() {

                        @Override
                        public void onProductDetailsResponse(
                                BillingResult billingResult,
                                List<ProductDetails> productDetailsList
                        ) {
                            // check billingResult
                            // process returned productDetailsList
                            mproductDetailsList = productDetailsList;
                            // The list was already stored above, even when the code is not OK.
                            if (billingResult.getResponseCode()
                                    == BillingClient.BillingResponseCode.OK) {
                                //处理商品信息
                                try {
                                    // Loops over every caller entry and every returned product.
                                    // Matching ignores case, so GEM_100 from the caller pairs with
                                    // gem_100 from the store.
                                    for (int i = 0; i < mPorductJsonArry.length(); i++) {
                                        JSONObject object = mPorductJsonArry.optJSONObject(i);
                                        //获取registerID
                                        String registerid =
                                                object.optString("goods_register_id");
                                        for (ProductDetails productDetails : mproductDetailsList) {
                                            //在返回的数组中进行loopup再次确认（google如果没有在这个列表中，会不会返回null,插入服务器数据的时候会出错）
                                            if (productDetails.getProductId().equalsIgnoreCase(registerid)) {
                                                //找到对应cp发过来的商品
                                                PDLog.d("找到需要处理对应的registerID ：" + registerid);
                                                // Reads one-time offer details, which only in-app
                                                // products carry. A null there would be caught by
                                                // the generic handler below and reported as a
                                                // failure.
                                                object.put("goods_dis_price",
                                                        GoogleBillingKit.getDisPlayAmount(
                                                                productDetails.getOneTimePurchaseOfferDetails()
                                                                        .getPriceAmountMicros()
                                                        )
                                                );
                                                object.put(
                                                        "goods_dis_currency",
                                                        productDetails.getOneTimePurchaseOfferDetails()
                                                                .getPriceCurrencyCode()
                                                );
                                            }
                                        }
                                    }
                                    // The indented form is only logged. The callback receives the
                                    // compact toString form.
                                    PDLog.d("处理完的商品列表为 ：" + mPorductJsonArry.toString(1));
                                    mPDPayProductListCallback.onProductListSuccess(
                                            "google商品列表处理成功", mPorductJsonArry.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析失败");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析其他");
                                }
                            } else {
                                // A non-OK response fails the whole list. No entry is returned
                                // with partial prices.
                                PDLog.e("获取商品信息 billingResult failed code： " + billingResult.getResponseCode());
                                PDLog.e("获取商品信息 billingResult failed msg ： " + billingResult.getDebugMessage());
                                mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                            }
                        }
                    }
            );

        } catch (JSONException e) {
            PDLog.e("解析列表失败");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("解析失败");
        } catch (Exception e) {
            PDLog.e("其他错误");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("其他错误");
        }
    }

    /**
     * 生成列表
     *
     * @param skuList
     */
    private void makeGoogleProductList(List<String> skuList) {
        // Both lists are cleared first, so repeated calls replace the previous split instead of
        // adding to it.
        mBillingSubSkusList.clear();
        mBillingInappSkusList.clear();
        for (String sku : skuList) {
            // GoogleBillingKit.isSubOrder alone decides whether an id is queried as SUBS or INAPP.
            if (GoogleBillingKit.isSubOrder(sku)) {
                QueryProductDetailsParams.Product product =
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build();
                mBillingSubSkusList.add(product);
            } else {
                QueryProductDetailsParams.Product product =
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();
                mBillingInappSkusList.add(product);
            }
        }
    }


    /**
     * Confirms that one product id is known to the store and turns its details into launch
     * parameters for the callback. The product type comes from isSubOrder, just as in
     * makeGoogleProductList. A non-OK response, an empty list and any exception while building
     * each end in onQuertFailed, so the caller sees exactly one outcome per query.
     */
    private void checkGoogleSkuDetail(final String product_id, final QuerySkuCallBack callBack) {
        QueryProductDetailsParams.Product product;
        if (GoogleBillingKit.isSubOrder(product_id)) {
            product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product_id)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
        } else {
            product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product_id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
        }
        // A one-element list is built because the query API takes a list even for a single
        // product.
        final List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        productList.add(product);

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();


        // The result is delivered asynchronously. initiatePurchaseFlow launches the billing flow
        // from inside this listener.
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {
                        // check billingResult
                        try {
                            // process returned productDetailsList
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                PDLog.e(" onProductDetailsResponse error!");
                                PDLog.e(" onProductDetailsResponse code :" + billingResult.getResponseCode());
                                PDLog.e(" onProductDetailsResponse msg :" + billingResult.getDebugMessage());
                                //需要回调cp的qeerysku的失败
                                callBack.onQuertFailed();
                            } else {
                                // An OK code with an empty list means the store returned nothing
                                // for this id, so the purchase is not launched.
                                if (productDetailsList.isEmpty()) {
                                    //没查到价格相关信息的id
                                    PDLog.e("productDetailsList is null");
                                    PDLog.e("check ProductID is not able :" + product_id);
                                    callBack.onQuertFailed();
                                } else {
                                    //默认取列表第一条数据检查
                                    ProductDetails productDetails = productDetailsList.get(0);
                                    String offerToken = "";
                                    // Subscription offer details exist only for subscription
                                    // products. Then the first offer's token is used, and in-app
                                    // products keep an empty token.
                                    if (productDetails.getSubscriptionOfferDetails() != null) {
                                        offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                    }

                                    // A fresh list replaces the field, so the callback never
                                    // receives parameters left over from an earlier product.
                                    mproductDetailsParamsList =
                                            new ArrayList<BillingFlowParams.ProductDetailsParams>();

                                    PDLog.d("check ProductID isable! :" + product_id);
                                    BillingFlowParams.ProductDetailsParams productDetailsParams;
                                    // The builder receives an offer token only when one was found,
                                    // which keeps in-app products free of a subscription token.
                                    if (TextUtils.isEmpty(offerToken)) {
                                        productDetailsParams =
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build();
                                    } else {
                                        productDetailsParams =
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .setOfferToken(offerToken)
                                                        .build();
                                    }
                                    mproductDetailsParamsList.add(productDetailsParams);
                                    //需要回调cp的qeerysku的成功
                                    callBack.onQuerySuccecss(mproductDetailsParamsList);
                                }
                            }
                        } catch (Exception e) {
                            PDLog.e(e);
                            callBack.onQuertFailed();
                        }
                    }
                }
        );
    }

    /**
     * Builds the client and starts the first connection. callback.onSuccess runs only from the
     * setup listener after an OK response code.
     */
    public void initGoogleBillingHelper(Context context, final GoogleInitCallback callback) {
        try {
            PDLog.d("Creating Billing client.");
            mContext = context;
            // enablePendingPurchases lets PENDING purchases reach the listener, and
            // doConsumeForServer handles them with a dialog. The listener passed here receives all
            // purchase updates.
            mBillingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(mPurchasesUpdatedListener).build();
            PDLog.d("Starting setup.");

            // This Runnable is not mPayRequest, so a failed setup reports nothing to
            // startServiceConnection's error branch for it.
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    PDLog.d("Setup successful. Querying inventory.");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "980", "");
                    callback.onSuccess();
                }
            });
        } catch (Exception e) {
            // The exception path also reports onSuccess, so the caller proceeds in either case.
            // Only the logged event differs.
            callback.onSuccess();
            e.printStackTrace();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "981", "");
        }
    }


    /**
     * Restores owned purchases by sending both product types through HandlePurchasesResponse.
     * isImm is unboxed, so it must not be null.
     */
    @Override
    public void queryPurchases(Boolean isImm) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Without a game uid and server id on the pay user info nothing is queried.
                // Restored purchases are verified against that player, so the query waits for
                // both.
                if (TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid())
                        || TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getServerId())
                ) {
                    PDLog.e("没有找到对应的玩家数据，不进行补单逻辑");
                } else {
                    PDLog.i("Querying sub purchases starting");
                    // If subscriptions are supported, query them as well
                    if (areSubscriptionsSupported()) {
                        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                PDLog.i("Querying sub purchases get onQueryPurchasesResponse !");
                                HandlePurchasesResponse(billingResult, purchases, BillingClient.ProductType.SUBS);
                            }
                        });
                    }
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            PDLog.i("Querying INAPP purchases get onQueryPurchasesResponse !");
                            HandlePurchasesResponse(billingResult, purchases, BillingClient.ProductType.INAPP);
                        }
                    });
                }
            }
        };
        // true runs the query now, or right after reconnecting. false waits 3000 ms on the main
        // looper, but only when already connected, as the delayed overload shows.
        if (isImm) {
            /**
             * 立即开启补单
             */
            executeServiceRequest(queryToExecute);
        } else {
            /**
             * 延迟三秒开启补单
             */
            executeServiceRequest(queryToExecute, 3000L);
        }
    }


    /**
     * Shared handler for both purchase queries. Each owned purchase is routed by product id
     * suffix. A non-OK code is only logged and no callback is made.
     */
    public void HandlePurchasesResponse(BillingResult billingResult, List<Purchase> purchases, String ProductType) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            /**
             * 查询到对应的票据
             */
            PDLog.d("onQueryPurchasesResponse success ...");
            for (Purchase purchase : purchases) {
                PDLog.d("print purchase info :" + purchase.getOriginalJson());
                // Ids ending in .ooap are handled apart from ordinary consumables. For example,
                // vip.ooap goes to the branch below and gem_100 is verified directly.
                if (getProductIDFormPurchase(purchase).endsWith(".ooap")) {
                    /**
                     * 查询的是OOAp商品
                     */
                    PDLog.d("查询OOAP商品,查询是否需要补单");
                    // An acknowledged .ooap purchase with a developer payload is treated as
                    // already processed and is verified again. Any other .ooap purchase is
                    // reported through PDPayCallback by product id.
                    if (purchase.isAcknowledged() && !TextUtils.isEmpty(purchase.getDeveloperPayload())) {

                        PDLog.d("发现已经掉单的OOAP商品,再去校验下");
                        doVerifyForServer(mContext, purchase);
                    } else {
                        PDLog.d("查询到OOAP商品:" + purchase.toString());
                        PDPayCallback.callBackOoapCallback(getProductIDFormPurchase(purchase));
                    }
                } else {
                    /**
                     * 查询的是消耗品
                     */
                    doVerifyForServer(mContext, purchase);
                }
            }
        } else {
            PDLog.e("onQueryPurchasesResponse failed !");
            PDLog.e("onQueryPurchasesResponse code : " + billingResult.getResponseCode());
            PDLog.e("onQueryPurchasesResponse msg : " + billingResult.getDebugMessage());
        }

    }

    /**
     * Finds the INAPP history record for check_sku and verifies it again. It is used when the
     * store reports ITEM_ALREADY_OWNED, so the owned item can be processed and consumed.
     */
    public void queryHistoryPurchases(final Context context, final String check_sku) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // History records include purchases no longer owned. Only records whose first
                // product id equals check_sku exactly, case included, are used.
                mBillingClient.queryPurchaseHistoryAsync(
                        QueryPurchaseHistoryParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(
                                    BillingResult billingResult,
                                    @Nullable List<PurchaseHistoryRecord> purchasesList) {

                                // A non-OK code or a null list ends the lookup without any log or
                                // callback.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && purchasesList != null
                                ) {
                                    for (PurchaseHistoryRecord record : purchasesList) {
                                        //如果是我要查的那条
                                        if (getProductIDFormPurchaseHistoryRecord(record).equals(check_sku)) {
                                            PDLog.d("找到这个票据的历史状态");
                                            Purchase purchase_temp;
                                            try {
                                                // The Purchase is rebuilt from the record's JSON and
                                                // signature so the usual verification path can take
                                                // it. Bad JSON makes the constructor throw, and the
                                                // catch below only logs it.
                                                purchase_temp = new Purchase(
                                                        record.getOriginalJson(),
                                                        record.getSignature()
                                                );
                                                doVerifyForServer(context, purchase_temp);
                                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "998", record.getOriginalJson() + "|" + mOrderId);
                                            } catch (Exception e) {
                                                PDLog.e("生成票据失败");
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Receives the results of launchBillingFlow, and also purchases the store delivers outside a
     * flow. The sku stored by initiatePurchaseFlow separates the current order from older
     * purchases.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            PDLog.d("onPurchasesUpdated :" + billingResult.getResponseCode());

            // Every non-OK code is logged with the current mOrderId before the branches below
            // decide the callback.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                PDLog.e("上报sdk的错误返回信息");
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "997", billingResult.getResponseCode() + "|" + mOrderId);
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // An OK code with a null list ends here with no callback.
                if (list != null) {
                    if (list.isEmpty()) {
                        PDLog.e("List<Purchase> is empty!");
                        if (mGooglePayCallback != null)
                            mGooglePayCallback.onFailed(null, mOrderId, "List<Purchase> is empty!");
                    } else {
                        for (Purchase purchase : list) {
                            String GoogleProductId = getProductIDFormPurchase(purchase);
                            // Reads the sku and order id back from GoogleSPUtils, not from the
                            // fields. For example, with gem_100 stored and purchases [gem_100,
                            // old_item], gem_100 goes to doConsumeForServer with the stored order
                            // id and old_item is verified silently.
                            if (GoogleProductId.equals(GoogleSPUtils.getGoogleRegisterID(mContext))) {
                                /**
                                 * 当前查询到的就是当前用户想要购买的商品
                                 */
                                doConsumeForServer(mContext, purchase, GoogleSPUtils.getPDSDKOrderID(mContext));
                            } else {
                                if (GoogleProductId.endsWith(".ooap")) {
                                    /**
                                     * 查询的是OOAp商品
                                     */
                                    PDLog.d("查询OOAP商品,查询是否需要补单");
                                    // An unacknowledged .ooap purchase, or one without a payload,
                                    // is left alone here. doPayOOAPP is the path that consumes it
                                    // against an order.
                                    if (!purchase.isAcknowledged() || TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                                        PDLog.e("onPurchasesUpdated 查到对应OOAP票据,但是没有验证过，不进行任何处理");
                                        continue;
                                    }
                                }
                                PDLog.e("查询到补单票据,进行补单操作");
                                doVerifyForServer(mContext, purchase);
                            }
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                PDLog.d("user cancel pay");
                if (mGooglePayCallback != null)
                    mGooglePayCallback.onCancel(null, mOrderId, "user cancel pay");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Looks up the owned item in history so it can be verified and consumed, while the
                // current order is still reported as failed.
                if (mPaySku != null) {
                    queryHistoryPurchases(mContext, mPaySku);
                }
                if (mGooglePayCallback != null)
                    mGooglePayCallback.onFailed(null, mOrderId, "ITEM_ALREADY_OWNED");
            } else {
                PDLog.d("user pay failed ");
                if (mGooglePayCallback != null)
                    mGooglePayCallback.onFailed(null, mOrderId, "user pay failed ");
            }
        }

    };

    /**
     * Pays for an order with an already-owned .ooap item. It queries owned INAPP purchases, and
     * onConsumeOOAPPurchases sends the matching one through doConsumeForServer with mOrderID.
     */
    @Override
    public void doPayOOAPP(final String skuid,
                           final String mOrderID,
                           GooglePayCallback googlePayCallback) {
        mGooglePayCallback = googlePayCallback;
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "913", mOrderID + "|" + skuid);
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        PDLog.i("Querying OOAP purchases get onQueryPurchasesResponse !");
                        onConsumeOOAPPurchases(billingResult, purchases, skuid, mOrderID);
                    }
                });
            }
        };
        // Storing this Runnable lets startServiceConnection recognise it and report a failed setup
        // through onFailed.
        mPayRequest = queryToExecute;
        executeServiceRequest(queryToExecute);
    }

    /**
     * The order id and sku are kept in fields and in GoogleSPUtils before the flow starts.
     * onPurchasesUpdated reads them back to know which purchase belongs to this order, even if the
     * app was restarted in between. If the product details feature check fails, for example while
     * billing is not connected, the pay callback gets onFailed.
     */
    @Override
    public void initiatePurchaseFlow(final Activity activity, final String skuId, String billingType, final String developPayload, GooglePayCallback googlePayCallback) {
        // The fields and the GoogleSPUtils entry are written before any check, so even a failed
        // launch replaces the previous order's state.
        mGooglePayCallback = googlePayCallback;
        mOrderId = developPayload;
        mPaySku = skuId;
        GoogleSPUtils.setGoogleSP(activity, mOrderId, mPaySku);
        // The feature check also shows a toast with the store's debug message when the result is
        // not OK.
        if (areProductDetailsSupported()) {
            Runnable purchaseFlowRequest = new Runnable() {
                @Override
                public void run() {
                    checkGoogleSkuDetail(skuId, new QuerySkuCallBack() {
                        @Override
                        public void onQuerySuccecss(List<BillingFlowParams.ProductDetailsParams> productDetails) {
                            BillingFlowParams billingFlowParams =
                                    BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetails)
                                            .setObfuscatedAccountId(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid())
                                            .setObfuscatedProfileId(
                                                    PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId()
                                            ).build();
                            // The outcome arrives through mPurchasesUpdatedListener, not through
                            // this call.
                            mBillingClient.launchBillingFlow(activity, billingFlowParams);
                        }

                        @Override
                        public void onQuertFailed() {
                            PDLog.e("checkGoogleSkuDetail failed ,check productid is able to Pay productid[:" + skuId + "]");
                            if (mGooglePayCallback != null) {
                                mGooglePayCallback.onFailed(null, mOrderId, "checkGoogleSkuDetail failed");
                            }
                        }
                    });

                }
            };
            // Set before executing, so a connection failure during executeServiceRequest can be
            // matched by identity to this request.
            mPayRequest = purchaseFlowRequest;
            executeServiceRequest(purchaseFlowRequest);
        } else if (mGooglePayCallback != null) {
            mGooglePayCallback.onFailed(null, mOrderId, "billing not connected");
        }
    }

    /**
     * Consumes by purchase token so an in-app product can be bought again. The response is only
     * logged. A null purchase returns without any call.
     */
    private void doConsume(Purchase purchase) {
        if (purchase == null) {
            PDLog.d("doConsume purchase is null");
            return;
        }
        PDLog.d("开始消费：" + purchase.getPurchaseToken());
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                PDLog.d("onConsumeResponse ：" + token + billingResult);
                PDLog.d("token :" + token);


            }
        });
    }


    /**
     * Runs on the owned-purchase query from doPayOOAPP. An OK empty list fails the order. When the
     * list has purchases but none matches, nothing is reported to the callback. A non-OK code only
     * logs.
     */
    private void onConsumeOOAPPurchases(BillingResult billingResult, List<Purchase> purchaseList, String sku_id, String orderId) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchaseList.isEmpty()) {
                //没有查到任何票据
                PDLog.d("onConsumeOOAPPurchases success! purchaseList is empty,do nothing! ");
                mGooglePayCallback.onFailed(null, orderId, "没有查到对应的OOAP商品");

            } else {
                for (Purchase purchase : purchaseList) {
                    // Both checks must hold: the id ends in .ooap, and it equals sku_id ignoring
                    // case. For example, sku_id VIP.ooap matches an owned vip.ooap.
                    if (getProductIDFormPurchase(purchase).endsWith(".ooap")) {
                        /**
                         * 查询的是OOAp商品
                         */
                        PDLog.d("查询OOAP商品,看是否需要支付");
                        if (getProductIDFormPurchase(purchase).equalsIgnoreCase(sku_id)) {
                            /**
                             * 判断是否是当前支付的OOAP商品
                             */

                            PDLog.d("查询OOAP商品,需要支付OOAP");
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "914", orderId + "|" + purchase.getOriginalJson());
                            // Uses the caller's orderId, so the server ties this owned item to the
                            // new order.
                            getInstance().doConsumeForServer(mContext, purchase, orderId);
                        }
                    }
                }
            }
        } else {
            PDLog.e("onConsumeOOAPPurchases error ：" + billingResult.getResponseCode());
            PDLog.e("onConsumeOOAPPurchases error ：" + billingResult.getDebugMessage());
        }
    }


    /**
     * Verifies a restored purchase with an empty order id. It consumes non-subscription products
     * on success and only logs on failure. It never touches the pay callback, so it can run for
     * purchases unrelated to the current order.
     */
    public void doVerifyForServer(Context context, final Purchase purchase) {
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "982", "");
            // Any exception thrown synchronously while starting the request is caught below and
            // logged with the purchase JSON.
            PDNewGooglePayRequest.ReceiptVerifyToBilling(
                    purchase, context, "", new VerifyPurchase() {
                        @Override
                        public void onverifySuccess(Purchase purchase) {
                            PDLog.d("补单成功 ：" + purchase.getOriginalJson());
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "983", purchase.getOriginalJson());
                            if (!GoogleBillingKit.isSubOrder(getProductIDFormPurchase(purchase))) {
                                doConsume(purchase);
                            }
                        }

                        @Override
                        public void onverifyFailed(Purchase purchase, String ErrorMsg) {
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "984", purchase.getOriginalJson() + "|" + ErrorMsg);
                        }
                    }
            );

        } catch (Exception e) {
            PDLog.d("billing校验订单异常");
            PDLog.e(e);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "996", purchase.getOriginalJson() + "|" + e.toString());

        }
    }

    /**
     * Completes the current order. A PENDING purchase shows a wait dialog and reports onCancel
     * without contacting the server. Otherwise the server verifies the purchase with orderId.
     * Success consumes non-subscriptions and reports onSuccess. Failure reports onFailed and
     * leaves the purchase unconsumed, so a later owned-purchase query still returns it.
     */
    public void doConsumeForServer(Context context, final Purchase purchase, final String orderId) {
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "985", orderId);
            // Only PENDING skips verification. Any other state is sent to the server as it is.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                //支付状态为pending,此时客户端不发送billing校验,直接弹提示框引导玩家等待
                showInfoDialog(context);
                mGooglePayCallback.onCancel(purchase, orderId, "支付状态为pending,不在发送billing校验");
            } else {
                //这里客户端需要发送到服务器，如果服务器验证成功，客户端再调用google billing的consume
                PDNewGooglePayRequest.ReceiptVerifyToBilling(
                        purchase,
                        context,
                        orderId,
                        new VerifyPurchase() {
                            @Override
                            public void onverifySuccess(Purchase purchase) {
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "999", orderId + "|" + purchase.toString());
                                // Subscriptions are never consumed. Consumption is for repeatable
                                // in-app products.
                                if (!GoogleBillingKit.isSubOrder(getProductIDFormPurchase(purchase))) {
                                    doConsume(purchase);
                                }

                                if (mGooglePayCallback != null) {
                                    mGooglePayCallback.onSuccess(purchase, orderId, "支付成功");
                                }
                            }

                            @Override
                            public void onverifyFailed(Purchase purchase, String ErrorMsg) {
                                // Not consuming on failure keeps the purchase owned, so
                                // queryPurchases can pick it up again.
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "986", orderId + "|" + purchase.getOriginalJson() + "|" + ErrorMsg);
                                // 不进行消耗
                                if (mGooglePayCallback != null) {
                                    mGooglePayCallback.onFailed(purchase, orderId, "支付失败");
                                }
                            }
                        }
                );

            }
        } catch (Exception e) {
            // Exceptions here include a missing dialog string resource, and they end the order
            // with onFailed.
            PDLog.e(e);
            if (mGooglePayCallback != null) {
                mGooglePayCallback.onFailed(purchase, orderId, "支付失败");
            }
        }

    }



    //#################################################小功能处理函数区#############################################################
    public String getProductIDFormPurchase(Purchase purchase) {
        // Returns the first product id only. A purchase that holds several products is identified
        // by its first.
        String GoogleProductId;
        List<String> productList = purchase.getProducts();
        if (productList.isEmpty()) {
            PDLog.e("Purchase productid is null ：" + purchase.getOriginalJson());
        }
        GoogleProductId = productList.get(0);
        PDLog.d("Purchase get Productid:" + GoogleProductId);
        return GoogleProductId;
    }


    public String getProductIDFormPurchaseHistoryRecord(PurchaseHistoryRecord purchase) {
        // Same lookup as getProductIDFormPurchase, for history records. queryHistoryPurchases
        // matches check_sku against it.
        String GoogleProductId;
        List<String> productList = purchase.getProducts();
        if (productList.isEmpty()) {
            PDLog.e("Purchase productid is null ：" + purchase.getOriginalJson());
        }
        GoogleProductId = productList.get(0);
        PDLog.d("Purchase get Productid:" + GoogleProductId);
        return GoogleProductId;
    }


    private void showInfoDialog(Context context) {
        // The context must be able to host a dialog, because show is called on it directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        // Strings are found by name in the host app's package. A missing name makes getIdentifier
        // return 0, and getString then throws.
        builder.setMessage(context.getResources().getString(context.getResources().getIdentifier("pd_sdk_google_order_isPending_warning_msg", "string", context.getPackageName())));
        builder.setPositiveButton(context.getResources().getString(context.getResources().getIdentifier("pd_sdk_google_order_isPending_warning_confirm", "string", context.getPackageName())), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPendingAlertDialog != null) {
                    mPendingAlertDialog.dismiss();
                }
            }
        });
        // The field is overwritten before show so the confirm button dismisses this dialog and not
        // an older one.
        mPendingAlertDialog = builder.create();
        // Outside touches do not close the dialog, but setCancelable(true) still lets the back key
        // close it.
        mPendingAlertDialog.setCanceledOnTouchOutside(false);
        mPendingAlertDialog.show();
    }

    public boolean areSubscriptionsSupported() {
        // The answer is OK only while connected. A disconnected client returns a non-OK code, so
        // this reports false.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

            PDLog.d("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }


    public boolean areProductDetailsSupported() {
        // Called from initiatePurchaseFlow before executeServiceRequest. With no live connection
        // it returns false and the order fails at once, with no reconnect attempt.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.d("areProductDetailsSupported() got an error response: " + billingResult.getResponseCode());
            // The toast uses mContext from init and shows the store's own debug message to the
            // player.
            Toast.makeText(mContext, billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Start a set-up of Google Play Billing Client.
     *
     * @param executeOnSuccess - a Runnable to execute once onBillingSetupFinished is received with
     *                         a successful response code.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // On an OK setup it sets the connected flag and runs executeOnSuccess. On any other code,
        // only the stored pay request is reported through onFailed, and other Runnables are
        // dropped.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                PDLog.d("Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else if (executeOnSuccess != null && executeOnSuccess == mPayRequest) {
                    mGooglePayCallback.onFailed(null, mOrderId, "billing setup failed: " + billingResponseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect instead of
                // calling a dead client.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Execute a {@link Runnable} when the the BillingClient connection is live.  If not, we first
     * startServiceConnection, then execute the runnable.
     *
     * @param runnable the runnable to execute
     */
    private void executeServiceRequest(final Runnable runnable) {
        // Runs the Runnable on the caller's thread when connected. Otherwise there is one
        // reconnect attempt, and the Runnable runs only if that setup is OK.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(runnable);
        }
    }

    /**
     * The delay applies only when already connected. After a reconnect the Runnable runs as soon
     * as setup succeeds, without waiting.
     */
    private void executeServiceRequest(final Runnable runnable, final Long delayTime) {
        if (mIsServiceConnected) {
            // A Handler on the main looper is made per call, so the delayed Runnable runs on the
            // main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable,delayTime);
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(runnable);
        }
    }
}
