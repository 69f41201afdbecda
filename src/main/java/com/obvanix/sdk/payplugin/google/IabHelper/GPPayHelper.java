/*
 * Wraps the in-app billing helper behind one shared instance. init starts setup without blocking,
 * and doPay starts a one-time or subscription purchase. onActivityResult passes the returned
 * intent back to the helper, and the three listener fields route the helper's callbacks to the
 * caller's listeners. doVerifyForServer sends a signed purchase to the server and, for one-time
 * products, then consumes it through doConsume. Caller listeners and the last product and purchase
 * data are held in single fields, so only one request of each kind is tracked at a time and a
 * newer call replaces the older listener.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDUtils.SystemUtils;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GPPayHelper {
	/**
	 * The holder class delays creating the instance until getInstance first touches it, and class
	 * initialization runs that creation once.
	 */
	private static class SingletonHolder {
        private static GPPayHelper instance = new GPPayHelper();  
    }
    
    /**
     * Request code used by both purchase launches; the same code reaches handleActivityResult when
     * the host activity forwards its result to onActivityResult.
     */
    static final int RC_REQUEST = 10001;
    
    private List<String> mProductids;
    private String mProductId;
    private String mPurchaseData ;
    private String mDataSignature;
    private Context mContext;
    
    /**
     * Null until setup reports back, then true or false; isCanPayment treats null as not ready.
     */
    public Boolean mHelperInited;
    private IabHelper mHelper;
    
    private GooglePayListener mGooglePayListener;
    private GoogleOrderPatchListener mGoogleOrderPatchListener;
    private GoogleConsumeListener mGoogleConsumeListener;

    public static GPPayHelper getInstance()   
    {
       	return SingletonHolder.instance;
    }
	
    /**
     * The context is kept and later cast to Activity in doPay and doConsume, so payments need an
     * Activity here. The listener is called before mHelperInited is updated, so calling
     * isCanPayment from inside the callback still sees the previous value.
     */
    public void init(final Context context,boolean debugMode,String base64PublicKey, final GooglePayInitListener listener)
	{
    	mContext = context;
    	mHelper = new IabHelper(mContext, base64PublicKey);
    	mHelper.enableDebugLogging(debugMode);
    	
    	
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
            	if (!result.isSuccess()) {
            		listener.onInitError();
            		mHelperInited = false;
                } else {
                	listener.onInitSuccess();
                	mHelperInited = true;	
                }
            }
        });
    	
	}
    
    public boolean isCanPayment()
    {
    	// setup may not have finished yet
    	return mHelperInited != null && mHelperInited;
    }
    
    /**
     * Stores the product id and listener for mPurchaseFinishedListener to use, then picks the
     * subscription or one-time flow from the id's suffix; order_id is handed to the helper with
     * the launch.
     */
    public void doPay(String product_id,String order_id, GooglePayListener listener)
	{
    	mProductId = product_id;
    	mGooglePayListener = listener; 
    	mHelper.mAsyncInProgress = false;
    	if (isSubOrder(product_id)) {
    		mHelper.launchSubscriptionPurchaseFlow((Activity)mContext, product_id, RC_REQUEST, mPurchaseFinishedListener, order_id);
		}else {
			mHelper.launchPurchaseFlow((Activity)mContext, product_id, RC_REQUEST, mPurchaseFinishedListener, order_id);
		}
    	
	}
    
    /**
     * The check ignores case: "gold.SUB" becomes "gold.sub" and counts as a subscription, while
     * "gold.subs" does not.
     */
    private boolean isSubOrder(String product_id)
    {
    	return product_id.toLowerCase().endsWith(".sub");
    }
    
    
    /**
     * A null list asks for every owned purchase. A non-null list keeps only the ids the inventory
     * holds, in list order. When the query fails or the list is empty, onFinish is not called.
     */
    public void doOrderPatch(List<String> productids, GoogleOrderPatchListener listener)
	{
    	mProductids = productids;
    	mGoogleOrderPatchListener = listener;
    	mHelper.queryInventoryAsync(mGotInventoryListener);
	}
	
    /**
     * The consume runs on the UI thread of the stored Activity. If the purchase SKU differs from
     * product_id, nothing is consumed and the listener is never called. The listener replaces any
     * earlier one, so overlapping consumes report to the latest listener.
     */
    public void doConsume(Purchase purchase,String product_id, GoogleConsumeListener listener)
	{
    	mGoogleConsumeListener = listener;
    	if (purchase.getSku().equals(product_id)) {
    		((Activity) mContext).runOnUiThread(new Runnable()
            {
            	public void run()
            	{
            		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            	}
            });
    	}
	}
    
    /**
     * A null intent only logs and hides the progress hud, and the helper is not told. The raw data
     * and signature extras are stored before handleActivityResult so that onPaySuccess can pass
     * them on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if (data == null) {
			Log.e("PDPay Error", "onGoogleActivityResult error");
			PDProgressHelper.getInstance().hideHud();
		}else {
			mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			mDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
    }
    
    /**
     * After this mHelper is null, and calls that use it throw a NullPointerException until init
     * runs again.
     */
    public void doDestroy()
    {
    	if (mHelper != null) {
    		mHelper.dispose();
			mHelper = null;
		}
    }
    
    
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
			if (result.isFailure()) {	
			} else {
	            if (mProductids == null) {
	            	List<Purchase> list = new ArrayList<Purchase>();
	            	Iterator<Purchase> iterator = inventory.getAllPurchases().iterator();
	            	while (iterator.hasNext()) {
	            		list.add(iterator.next());
					}
	            	mGoogleOrderPatchListener.onFinish(list);
				}
	            else if (mProductids != null && !mProductids.isEmpty())
				{
					List<Purchase> list = new ArrayList<Purchase>();
					Iterator<String> iterator = mProductids.iterator();
					while (iterator.hasNext()) {
						String productid = iterator.next();
						if (inventory.hasPurchase(productid)) {
							Purchase purchase = inventory.getPurchase(productid);
							list.add(purchase);
						}
					}
					mGoogleOrderPatchListener.onFinish(list);
				}		
	        }
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				mGoogleConsumeListener.onConsumeSuccess();
			}
			else {
				mGoogleConsumeListener.onConsumeError();
			}
		}
	};
	
	
	/**
	 * On failure the caller gets only the helper's response code. On success it gets the purchase
	 * plus the product id and raw extras stored by doPay and onActivityResult.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				mGooglePayListener.onPayError(result.getResponse());
			}
			else {
				mGooglePayListener.onPaySuccess(purchase, mProductId, mPurchaseData, mDataSignature);
			}	
		}
		
	};
    
    /**
     * The body is JSON with sign, data and the app version name, Base64-encoded before sending.
     * After a successful verify, subscriptions report success at once whatever isSHow is. One-time
     * products are consumed first, and isSHow decides whether the consume result is reported. A
     * failed request, or any exception while building or sending, reports failure only when isSHow
     * is true. Each branch logs a game event under its own code.
     */
    public void doVerifyForServer(final Purchase purchase, final boolean isSHow)
	{
		try 
		{
			final JSONObject postBody = new JSONObject();
			postBody.put("sign", purchase.getSignature());
			postBody.put("data", purchase.getOriginalJson());
			postBody.put("version", SystemUtils.getAppVersionName(mContext));
			byte[] arrBytes = postBody.toString().getBytes();
			String verifyMsg = Base64.encode(arrBytes);
			MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"953", postBody.toString());
					
			PDPayRequest.PDVerifyGoogleOrder(mContext, verifyMsg, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
				
				@Override
				public void onSuccess(int statusCode, HttpMoudleBase result) {
					PDProgressHelper.getInstance().hideHud();
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"954", postBody.toString());
					if (isSubOrder(purchase.getSku())) {
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"957", postBody.toString());
						PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
					}
					else {
						GPPayHelper.getInstance().doConsume(purchase,purchase.getSku(), new GoogleConsumeListener() {
							
							@Override
							public void onConsumeSuccess() {
								MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"957", postBody.toString());
								if (isSHow) {
									PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
								}
								
							}
							
							@Override
							public void onConsumeError() {
								MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"958", postBody.toString());
								if (isSHow) {
									PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
								}
							}
						});
					}
							
				}
						
				@Override
				public void onStart() {
				}

				@Override
				public void onFailed(int statusCode, String content, Object result) {
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"955", postBody.toString());
					PDProgressHelper.getInstance().hideHud();
					if (isSHow) {
						PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
					}
				}
			});
		
		} 
		catch (Exception e) 
		{
			PDProgressHelper.getInstance().hideHud();
			MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"956", "");
			if (isSHow) {
				PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
			}
		}
	}
	
    public interface GoogleConsumeListener
    {
    	
        void onConsumeSuccess();
        
        void onConsumeError();
    }
	
	public interface GoogleOrderPatchListener
    {
        void onFinish(List<Purchase> purchases);
    }
	
	public interface GooglePayListener
    {
		public void onPayError(int responseCode);
        
        public void onPaySuccess(Purchase purchase,String productID, String PurchaseData, String DataSignature);
        
    }
	
	public interface GooglePayInitListener
	{
		public void onInitError();
		
		public void onInitSuccess();
	}

}
