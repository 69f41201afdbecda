/*
 * Wraps a Google Play Billing client in a single shared instance that adds store prices to a
 * product JSON list, launches purchases and recovers purchases that were not finished. Each
 * billing call is wrapped in a Runnable and passed to executeServiceRequest. That method runs it
 * at once when connected, or after startServiceConnection reports a successful setup, so
 * initGoogleBillingHelper must run first to create the client. Purchase results arrive in
 * mPurchasesUpdatedListener, which sends each purchase to doConsumeForServer (current order,
 * reports to the pay callback) or doVerifyForServer (recovery, no callback). Both send the receipt
 * to a server through PDNewGooglePayRequest and consume non-subscription items only after the
 * server accepts them.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleBillingApi;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.QuerySkuOldCallBack;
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
 * Implements GoogleBillingApi with one eagerly created instance; the private constructor leaves
 * mBillingClient null until initGoogleBillingHelper runs.
 */
public class OldGoogleBillingHelper implements GoogleBillingApi {
    private static final OldGoogleBillingHelper ourInstance = new OldGoogleBillingHelper();
    private BillingClient mBillingClient;
    /**
     * Set true only by a successful setup and false on disconnect; executeServiceRequest reads it
     * to choose between running a request now and reconnecting first.
     */
    private boolean mIsServiceConnected;
    /**
     * Callback of the latest pay or OOAP request; purchase updates, verification results and setup
     * failures report to it, and each new request replaces it.
     */
    private GooglePayCallback mGooglePayCallback;
    // 等连接的支付请求: 连接失败时以 onFailed 结束
    private Runnable mPayRequest;
    /**
     * Order id taken from initiatePurchaseFlow's developPayload and reused in listener callbacks,
     * setup-failure reports and event logs; doPayOOAPP does not change it.
     */
    private String mOrderId;

    public static OldGoogleBillingHelper getInstance() {
        return ourInstance;
    }

    private OldGoogleBillingHelper() {
    }

    /**
     * Holds SKU details from both the INAPP and the SUBS query of one product-list request, so the
     * merge sees both kinds.
     */
    private List<SkuDetails> mBillingSkusList = new ArrayList<SkuDetails>();
    private List<PurchaseHistoryRecord> mPurchaseHistoryRecords;

    private PDPayProductListCallback mPDPayProductListCallback;

    /**
     * The parsed product array; ChangeSkuListToJsonList writes price and currency into its objects
     * in place and then returns it as a string.
     */
    private JSONArray mPorductJsonArry;


    /**
     * Parses JsonData as an array of product objects and gathers each non-empty goods_register_id.
     * It queries INAPP details and, only if that succeeds, SUBS details with the same id list
     * before merging prices. Every id is sent to both queries, and an id that neither type knows
     * keeps its original fields. A JSON parse error or any other exception reports failure through
     * the callback instead of being thrown.
     */
    @Override
    public void getGoogleProductList(final String JsonData, PDPayProductListCallback callback) {
        final List<String> skuList = new ArrayList<String>();
        mPDPayProductListCallback = callback;
        try {
            mPorductJsonArry = new JSONArray(JsonData);
            for (int i = 0; i < mPorductJsonArry.length(); i++) {

                String goods_register_id = mPorductJsonArry.optJSONObject(i).optString("goods_register_id");
                if (!TextUtils.isEmpty(goods_register_id)) {
                    PDLog.d("register list add ：" + goods_register_id);
                    skuList.add(goods_register_id);
                }

            }

            mBillingSkusList.clear(); //避免重复累加
            getGoogleSkulist(skuList, BillingClient.SkuType.INAPP, new QuerySkuOldCallBack() {
                @Override
                public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                    mBillingSkusList.addAll(skuDetailsList);
                    // The SUBS query starts only inside the INAPP success callback, so both result
                    // sets are in mBillingSkusList before the merge runs.
                    getGoogleSkulist(skuList, BillingClient.SkuType.SUBS, new QuerySkuOldCallBack() {
                        @Override
                        public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                            mBillingSkusList.addAll(skuDetailsList);
                            ChangeSkuListToJsonList();
                        }

                        @Override
                        public void onQuertFailed() {
                            mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                        }
                    });
                }

                @Override
                public void onQuertFailed() {
                    mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                }
            });

        } catch (JSONException e) {
            PDLog.e("解析列表失败");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("解析失败");
        } catch (Exception e){
            PDLog.e("其他错误");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("其他错误");
        }
    }

    /**
     * Queries details of the given SKU type for the ids. Any response code other than OK goes to
     * onQuertFailed, and OK passes the returned list to onQuerySuccecss. It calls mBillingClient
     * directly, without the connection check of executeServiceRequest.
     */
    private void getGoogleSkulist(List<String> skuList, @BillingClient.SkuType String type, final QuerySkuOldCallBack querySkuCallBack) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        // leverage querySkuDetailsAsync, which returns a list of SkuDetails objects.
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> list) {

                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            querySkuCallBack.onQuertFailed();
                        } else {
                            querySkuCallBack.onQuerySuccecss(list);
                        }
                    }
                });

    }




    /**
     * For each product object it finds the SKU details whose id equals its goods_register_id,
     * ignoring case. It writes goods_dis_price from the price in micros through
     * GoogleBillingKit.getDisPlayAmount, and goods_dis_currency from the currency code. If both an
     * INAPP and a SUBS entry match, the later one in the list, the SUBS entry, wins. A product
     * with no match is returned unchanged.
     */
    private void ChangeSkuListToJsonList() {
        try {
            for (int i = 0; i<mPorductJsonArry.length();i++ ){

                JSONObject object = mPorductJsonArry.optJSONObject(i);
                String registerIdName = "goods_register_id";
                String priceKey = "goods_dis_price";
                String currencyKey = "goods_dis_currency";
                String registerid = object.optString(registerIdName);

                for (SkuDetails skuDetails : mBillingSkusList) {
                    // The case-insensitive match treats ids that differ only in case as the same
                    // product.
                    if (skuDetails.getSku().equalsIgnoreCase(registerid)) {
                        PDLog.d("找到需要处理对应的registerID ："+registerid);

                        object.put(priceKey,GoogleBillingKit.getDisPlayAmount(skuDetails.getPriceAmountMicros()));
                        object.put(currencyKey,skuDetails.getPriceCurrencyCode());
                    }
                }

            }
            // toString(1) indents by one space for the log only; the callback gets the compact
            // form.
            PDLog.d("处理完的商品列表为 ：" + mPorductJsonArry.toString(1));
            mPDPayProductListCallback.onProductListSuccess("google商品列表处理成功",mPorductJsonArry.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析失败");
        } catch (Exception e){
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析其他");
        }
    }

    /**
     * Set by initGoogleBillingHelper and used as the context for server verification, the saved
     * order lookups and the pending dialog.
     */
    private Context mContext;
//在需要初始化的类里面或是 activity里面所需要的上下文和初始化
    public void initGoogleBillingHelper(final Context context) {
        // Builds the client with pending purchases enabled and mPurchasesUpdatedListener as its
        // purchase listener, then connects. A successful setup only logs an event. Any exception
        // while building or connecting is logged as a separate event and not thrown. Every other
        // method uses mBillingClient, so this must run first.
        try {
            PDLog.d("Creating Billing client.");
            mContext = context;

            // enablePendingPurchases lets PENDING purchases reach the listener, which is why
            // doConsumeForServer checks the purchase state.
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(mPurchasesUpdatedListener).build();
            PDLog.d("Starting setup.");

            // Start setup. This is asynchronous and the specified listener will be called
            // once setup completes.
            // It also starts to report all the new purchases through onPurchasesUpdated() callback.
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    // Notifying the listener that billing client is ready
                    PDLog.d("Setup successful. Querying inventory.");
                    //收集setup
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"980","");

                }
            });
        } catch (Exception e) {
           e.printStackTrace();
            //收集sdk初始化失败的
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"981","");
        }


    }

    /**
     * Re-reads owned INAPP purchases, and SUBS purchases when they are supported, so that
     * purchases whose server verification did not finish are verified again. The query runs only
     * when the pay user info has both a game uid and a server id; otherwise it only logs.
     */
    @Override
    public void queryPurchases(Boolean isImm) {
        final Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid())&&!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getServerId())){
                 mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                     @Override
                     public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                         if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                             onQueryPurchasesFinished(list);
                         }else {
                             PDLog.e("onQueryPurchasesResponse error ："+ billingResult.getResponseCode());
                             PDLog.e("onQueryPurchasesResponse error ："+ billingResult.getDebugMessage());
                         }
                     }
                 });

                    // Subscriptions are queried only when isFeatureSupported returns OK; each OK
                    // result goes to onQueryPurchasesFinished on its own.
                    if (areSubscriptionsSupported()) {
                        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                    onQueryPurchasesFinished(list);
                                }else {
                                    PDLog.e("onQueryPurchasesResponse error ："+ billingResult.getResponseCode());
                                    PDLog.e("onQueryPurchasesResponse error ："+ billingResult.getDebugMessage());
                                }
                            }
                        });
                    }

                }else {
                    PDLog.e("没有找到对应的玩家数据，不进行补单逻辑");

                }


            }
        };
        // With false and a live connection, the query is posted on the main looper after 3000 ms.
        // Without a connection, both paths reconnect and run it as soon as setup succeeds, with no
        // delay.
        if (isImm){
            executeServiceRequest(queryToExecute);

        }else
            executeServiceRequest(queryToExecute, 3000L);

    }

    /**
     * Searches INAPP purchase history for records whose first SKU equals check_sku. Each match is
     * rebuilt into a Purchase from the record's JSON and signature and sent to doVerifyForServer.
     * Every matching record is verified, not only the latest one. It is used after
     * ITEM_ALREADY_OWNED for the SKU of the current purchase.
     */
    public void queryHistoryPurchases(final Context context,final String check_sku) {
        final Runnable queryToExecute = new Runnable() {

            @Override
            public void run() {

                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                            for (PurchaseHistoryRecord purchaseHistoryRecord:purchasesList){
                                if (purchaseHistoryRecord.getSkus().get(0).equals(check_sku)) {
                                    PDLog.d("找到这个票据的历史状态");
                                    Purchase purchase_temp = null;

                                    try {
                                        // The Purchase constructor parses the JSON and can throw;
                                        // a failure for one record is logged and the loop goes on
                                        // with the next record.
                                        purchase_temp = new Purchase( purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                                        doVerifyForServer(context,purchase_temp);
                                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "998", purchaseHistoryRecord.getOriginalJson()+"|"+mOrderId);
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
     * Receives every purchase result of the client. OK with purchases: a purchase whose first SKU
     * equals the register id saved by initiatePurchaseFlow is finished through doConsumeForServer
     * with the saved order id, and others are verified as recovered orders. USER_CANCELED maps to
     * onCancel; ITEM_ALREADY_OWNED starts a history check and reports onFailed; any other code
     * reports onFailed. OK with an empty list also reports onFailed, while OK with null does
     * nothing.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            PDLog.d("onPurchasesUpdated :" + billingResult.getResponseCode());
            if (billingResult.getResponseCode()!=BillingClient.BillingResponseCode.OK){
                PDLog.e("上报sdk的错误返回信息");
                // The event is logged before the branch below, so cancels and already-owned
                // results are recorded too.
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "997",billingResult.getResponseCode()+"|"+mOrderId);
            }

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (list != null) {
                    if (list.isEmpty()) {
                        PDLog.e("List<Purchase> is empty!");
                        if (mGooglePayCallback != null) {
                            // error occurred
                            mGooglePayCallback.onFailed(null,mOrderId,"List<Purchase> is empty!");
                        }
                    } else {
                        for (Purchase purchase : list) {
                            /**
                             * 对应的支付 sku， check当前是否在维护中的 id
                             */
                            if (purchase.getSkus().get(0).equals(GoogleSPUtils.getGoogleRegisterID(mContext)) ) {
                                // The SKU and order id here are read from GoogleSPUtils storage
                                // written by initiatePurchaseFlow, not from mPaySku and mOrderId.
                                doConsumeForServer(mContext, purchase, GoogleSPUtils.getPDSDKOrderID(mContext));

                            } else if (purchase.getProducts().get(0).endsWith(".ooap")){
                                PDLog.d("查询OOAP商品,查询是否需要补单");

                                if (!purchase.isAcknowledged() || TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                                    PDLog.e("onPurchasesUpdated 查到对应OOAP票据,但是没有验证过，不进行任何处理");
                                } else {
                                    PDLog.e("查询到补单票据,进行补单操作");
                                    doVerifyForServer(mContext, purchase);
                                }
                            } else {
                                PDLog.e("查询到补单票据,进行补单操作");
                                doVerifyForServer(mContext, purchase);
                            }
                        }

                    }

                }

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                PDLog.d("user cancel pay");
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onCancel(null,mOrderId,"user cancel pay");

                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // mPaySku is null until the first initiatePurchaseFlow. The history check runs
                // alongside the failure callback, so the caller gets onFailed even if the
                // recovered purchase verifies later.
                if (mPaySku != null)
                    queryHistoryPurchases(mContext,mPaySku);

                if (mGooglePayCallback != null) {
                    // error occurred
                    mGooglePayCallback.onFailed(null,mOrderId,"ITEM_ALREADY_OWNED");

                }
            } else {
                PDLog.d("user pay failed ");
                if (mGooglePayCallback != null) {
                    // error occurred
                    mGooglePayCallback.onFailed(null,mOrderId,"user pay failed ");

                }
            }

        }
    };


    /**
     * SKU of the latest initiatePurchaseFlow call, used for the history lookup when Play reports
     * the item as already owned.
     */
    private String mPaySku;

    /**
     * Finishes an OOAP item the user already owns; no billing flow is launched. It queries owned
     * INAPP purchases and hands them to onConsumeOOAPPurchases, which sends the matching ".ooap"
     * purchase to doConsumeForServer with the given order id. A non-OK query result is only logged
     * and the callback is not called. Storing the runnable in mPayRequest makes a failed
     * connection report onFailed.
     */
    @Override
    public void doPayOOAPP(final String skuid,String mOrderID,GooglePayCallback googlePayCallback) {
        mGooglePayCallback = googlePayCallback;
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "913", mOrderID+"|"+skuid);



        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                        if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                            onConsumeOOAPPurchases(skuid,mOrderID,list);
                        }else {
                            PDLog.e("onQueryPurchasesResponse error ："+ billingResult.getResponseCode());
                            PDLog.e("onQueryPurchasesResponse error ："+ billingResult.getDebugMessage());
                        }
                    }
                });
            }
        };

        mPayRequest = queryToExecute;
        executeServiceRequest(queryToExecute);


    }

    /**
     * Stores the callback, order id (developPayload) and SKU in fields and in GoogleSPUtils
     * storage before connecting. The runnable queries details for this one SKU, using billingType
     * as the SKU type, and launches the billing flow. The result of the flow arrives later in
     * mPurchasesUpdatedListener.
     */
    @Override
    public void initiatePurchaseFlow(final Activity activity, final String skuId, final String billingType, final String developPayload, final GooglePayCallback googlePayCallback) {
        mGooglePayCallback = googlePayCallback;
        mOrderId = developPayload;
        mPaySku = skuId;
        // Must come before the flow starts, because the listener reads the register id and order
        // id from this storage to recognise the purchase.
        GoogleSPUtils.setGoogleSP(activity,mOrderId,mPaySku);


        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                List<String> skuIDList = new ArrayList<>();
                skuIDList.add(skuId);
                getGoogleSkulist(skuIDList, billingType, new QuerySkuOldCallBack() {
                    @Override
                    public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {

                        // An OK result with no details for the id reports onFailed with
                        // developPayload and an empty message, as a failed query does.
                        if (skuDetailsList.isEmpty()) {
                            PDLog.e("没有在google找到对应的商品信息");
                            mGooglePayCallback.onFailed(null, developPayload, "");

                        } else {
                            SkuDetails skuDetails = skuDetailsList.get(0);


                            BillingFlowParams purchaseParams =  BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid())
                                    .setObfuscatedProfileId(PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId())
                                    .build();
                            mBillingClient.launchBillingFlow(activity, purchaseParams);
                        }
                    }

                    @Override
                    public void onQuertFailed() {
                        mGooglePayCallback.onFailed(null, developPayload, "");

                    }
                });
            }

        };

        // Marks this runnable so startServiceConnection can report a setup failure to the
        // callback; runnables that are not in mPayRequest stop without a callback when setup
        // fails.
        mPayRequest = purchaseFlowRequest;
        executeServiceRequest(purchaseFlowRequest);
    }


    /**
     * Handle a result from querying of purchases: OOAP items are reported or re-verified, others are re-verified
     */
    private void onQueryPurchasesFinished(List<Purchase> purchaseList) {
        // An OOAP purchase that is unacknowledged or has no developer payload is passed to
        // PDPayCallback.callBackOoapCallback with its SKU instead of being verified. Every other
        // purchase goes to doVerifyForServer.
        if (purchaseList.isEmpty()) {
            PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
        } else {
            for (Purchase purchase : purchaseList) {
                if (purchase.getSkus().get(0).endsWith(".ooap")){
                    PDLog.d("查询OOAP商品,查询是否需要补单");
                    if (!purchase.isAcknowledged()||TextUtils.isEmpty(purchase.getDeveloperPayload())){
                        PDLog.d("查询到OOAP商品:"+purchase.toString());
                        PDPayCallback.callBackOoapCallback(purchase.getSkus().get(0));
                    }else {
                        PDLog.d("发现已经掉单的OOAP商品,再去校验下");
                        doVerifyForServer(mContext, purchase);
                    }
                } else
                    doVerifyForServer(mContext, purchase);
            }
        }
    }

    /**
     * 当收到服务端校验完验证消息后，进行的客户端商品消耗
     * @param purchase
     */
    private void doConsume(Purchase purchase){

        // The consume uses only the purchase token. The result is only logged, so a failed consume
        // leaves the item owned.
        if (purchase == null ){
            PDLog.d("doConsume purchase is null");
            return;
        }else {
            PDLog.d("开始消耗："+purchase.getPurchaseToken());
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String token) {
                    PDLog.d("onConsumeResponse ："+ token + billingResult);
                    PDLog.d("token :"+ token);
                }
            });


        }
    }

    /**
     * An empty list of owned purchases reports onFailed. Otherwise each purchase whose first SKU
     * ends with ".ooap" and equals sku_id, ignoring case, goes to doConsumeForServer with orderId.
     * If the list has items but none match, no callback is made here.
     */
    private void onConsumeOOAPPurchases(String sku_id,String orderId,List<Purchase> purchaseList) {
        if (purchaseList.isEmpty()) {
            PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
            mGooglePayCallback.onFailed(null,orderId,"没有查到对应的OOAP商品");
        } else {
            for (Purchase purchase : purchaseList) {
                if (purchase.getSkus().get(0).endsWith(".ooap")){
                    PDLog.d("查询OOAP商品,看是否需要支付");
                    if (purchase.getSkus().get(0).equalsIgnoreCase(sku_id)){
                        PDLog.d("查询OOAP商品,需要支付OOAP");
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "914", orderId+"|"+purchase.getOriginalJson());
                        doConsumeForServer(mContext,purchase,orderId);
                    }
                 }
            }
        }
    }


    /**
     * 发送消息给服务器验证
     * @param context
     * @param purchase
     */
    public void doVerifyForServer(final Context context, Purchase purchase) {
        // Sends the receipt to the server with an empty order id, for purchases that belong to no
        // order of this session. On success it logs an event and consumes the item unless
        // GoogleBillingKit.isSubOrder marks it as a subscription; on failure it only logs. Neither
        // path calls mGooglePayCallback. An exception while sending is logged as an event with the
        // purchase JSON.
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"982","");
            PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, "", new VerifyPurchase() {
                @Override
                public void onverifySuccess(Purchase purchase) {
                    PDLog.d("补单成功 ："+purchase.getOriginalJson());
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"983",purchase.getSkus().get(0));
                    //如果是订阅中不需要消耗
                    if (!GoogleBillingKit.isSubOrder(purchase.getSkus().get(0)))
                        doConsume(purchase);

                }

                @Override
                public void onverifyFailed(Purchase purchase,String ErrorMsg) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"984",purchase.getOriginalJson()+"|"+ErrorMsg);


                            }

            });
        } catch (Exception e) {
            PDLog.d("billing校验订单异常");
            PDLog.e(e);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "996",purchase.getOriginalJson()+"|"+e.toString());

        }

    }


    private AlertDialog mPendingAlertDialog;

    /**
     * Pending状态的订单只弹框提示玩家，不发送billing校验
     */
    public void doConsumeForServer(final Context context, Purchase purchase, final String orderId) {
        // Finishes a purchase that belongs to orderId. A PENDING purchase shows the info dialog
        // and reports onCancel without server verification. Otherwise the receipt goes to the
        // server with orderId; success consumes non-subscription items and reports onSuccess, and
        // failure reports onFailed. Any exception, including one from the dialog, is caught and
        // reported as onFailed.
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"985",orderId);
            if (purchase.getPurchaseState()==Purchase.PurchaseState.PENDING){
                showInfoDialog(context);
                mGooglePayCallback.onCancel(purchase,orderId,"支付状态为pending,不在发送billing校验");
            }else {
                PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, orderId, new VerifyPurchase() {
                    @Override
                    public void onverifySuccess(Purchase purchase) {

                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"999",orderId+"|"+purchase.getSkus().get(0));

                        //如果是订阅中不需要消耗
                        if (!GoogleBillingKit.isSubOrder(purchase.getSkus().get(0)))
                            doConsume(purchase);

                        // onSuccess fires right after consumeAsync is started and does not wait
                        // for the consume result.
                        if (mGooglePayCallback!=null){
                            mGooglePayCallback.onSuccess(purchase,orderId,"支付成功");
                        }


                    }

                    @Override
                    public void onverifyFailed(Purchase purchase,String ErrorMsg) {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"986",orderId+"|"+purchase.getOriginalJson()+"|"+ErrorMsg);

                        if (mGooglePayCallback!=null){
                            mGooglePayCallback.onFailed(purchase,orderId,"支付失败");
                        }

                    }

                });
            }


        } catch (Exception e) {
            PDLog.e(e);
            if (mGooglePayCallback!= null){
                mGooglePayCallback.onFailed(purchase, orderId,"支付失败");
            }
        }
    }

    /**
     * Looks up the message and button text by resource name at runtime through getIdentifier, so
     * the host app must define both strings. A missing name gives id 0, and getString then throws;
     * doConsumeForServer catches that and reports onFailed.
     */
    private void showInfoDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(context.getResources().getString(context.getResources().getIdentifier("pd_sdk_google_order_isPending_warning_msg", "string", context.getPackageName())));
        builder.setPositiveButton(context.getResources().getString(context.getResources().getIdentifier("pd_sdk_google_order_isPending_warning_confirm", "string", context.getPackageName())), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (mPendingAlertDialog != null) {
                    mPendingAlertDialog.dismiss();
                }
            }
        });

        // Kept in a field so the button handler can dismiss it; the back key can cancel it, but a
        // touch outside cannot.
        mPendingAlertDialog = builder.create();
        mPendingAlertDialog.setCanceledOnTouchOutside(false);
        mPendingAlertDialog.show();
    }


    /**
     * Checks if subscriptions are supported for the current client.
     */
    public boolean areSubscriptionsSupported() {
        // The feature check is synchronous; any code other than OK is logged and counts as
        // unsupported.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.d("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Connects to Google Play and runs {@code executeOnSuccess} once the setup succeeds.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // On success it sets mIsServiceConnected and runs the waiting runnable. On failure, only a
        // runnable that is the current mPayRequest (compared by reference) reports onFailed with
        // the response code; queries and the init runnable stop without a callback. A disconnect
        // clears the flag, so the next executeServiceRequest connects again. Each call registers a
        // new listener on the same client.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PDLog.d("Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else if (executeOnSuccess != null && executeOnSuccess == mPayRequest) {
                    mGooglePayCallback.onFailed(null, mOrderId, "billing setup failed: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Executes {@link Runnable} right away if connected, or after connection is established.
     *
     * @param runnable Runnable.
     */
    private void executeServiceRequest(Runnable runnable) {
        // When connected, the runnable runs at once on the calling thread.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, try to reconnect 连接
            startServiceConnection(runnable);
        }
    }

    /**
     * The delay applies only when connected, through postDelayed on the main looper. When
     * disconnected, the runnable runs as soon as setup succeeds.
     */
    private void executeServiceRequest(final Runnable runnable, Long delayTime) {
        if (mIsServiceConnected) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, delayTime);
        } else {
            // If billing service was disconnected, try to reconnect 连接
            startServiceConnection(runnable);
        }
    }


}
