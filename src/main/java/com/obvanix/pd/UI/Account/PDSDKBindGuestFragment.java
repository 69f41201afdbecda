/*
 * Dialog fragment that links the logged-in guest account to a third-party account named in its
 * arguments. During onCreateView, initData reads the arguments and registers the fragment with
 * ThirdManager, and initEvent blocks the back key and schedules doBindGuest. doBindGuest first
 * runs checkBindInfo. That check needs a bind type, a stored login account and a guest account
 * type, and it finishes the activity if any of them fails. When it passes, the stored token and
 * user id go to the matching third-party Bind call, and activity results are forwarded to
 * ThirdManager so those flows can complete.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.Timer;

public class PDSDKBindGuestFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach; error messages and dismissBindGuest use it.
     */
    private Activity mActivity;
    private AnimationDrawable mAnim;
    /**
     * mBundle holds the arguments read in initData; mBindGuestInfoBundle carries the guest's token
     * and user id into the Bind call.
     */
    private Bundle mBundle,mBindGuestInfoBundle;
    private Timer mTimer;
    private int mT;
    private static int TIME_OUT = 12;
    private String mBind_type;
    /**
     * mPDLoginBean is the account PDDBManager reports as logged in; checkBindInfo fills it.
     */
    private PdAccBean mThirdLoginInfo, mPDLoginBean;
    private boolean isDismiss = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAnim = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_mailactivity_layout", mActivity), container, false);
       initView(view);
       initData();
       initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // Registers this fragment with ThirdManager before the delayed bind can start.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    protected void initEvent() {
        // Consumes the back key so the dialog cannot be closed with it while the bind runs; other
        // keys are left unhandled.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // The bind starts 500 ms after the events are set up, on the main thread, rather than
        // inside onCreateView, and only while the view still exists.
        Handler handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    doBindGuest();
                }
            }
        },500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Does nothing further when checkBindInfo fails, because the failed check has already shown a
     * message and finished the activity. For example, bind_guest_type bind_google sends the stored
     * token and user id to GoogleApi.Bind with this fragment as host.
     */
    private void doBindGuest(){
        if (checkBindInfo()){
            mBindGuestInfoBundle=new Bundle();
            mBindGuestInfoBundle.putString("token",mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid",mPDLoginBean.getmUserID());
            // mBind_type is non-empty here because checkBindInfo returned true. An unknown value
            // is only logged, and the dialog stays open.
            switch (mBind_type){
                case "bind_fb":
                    FacebookApi.getInstance().Bind(PDSDKBindGuestFragment.this,mBindGuestInfoBundle);
                    break;
                case "bind_google":
                    GoogleApi.getInstance().Bind(PDSDKBindGuestFragment.this,mBindGuestInfoBundle);
                    break;
                case "bind_twitter":
                    TwiiterApi.getInstance().Bind(PDSDKBindGuestFragment.this,mBindGuestInfoBundle);
                    break;
                case "bind_line":
                    LineApi.getInstance().Bind(PDSDKBindGuestFragment.this,mBindGuestInfoBundle);
                    break;
                case "bind_naver":
                    NaverApi.getInstance().Bind(PDSDKBindGuestFragment.this,mBindGuestInfoBundle);
                    break;
                case "bind_viki":
                    VKApi.getInstance().Bind(PDSDKBindGuestFragment.this,mBindGuestInfoBundle);
                    break;
                case "bind_ins":
                    InsApi.getInstance().Bind(PDSDKBindGuestFragment.this,mBindGuestInfoBundle);
                    break;
                case "bind_wechat":
                    WechatApi.getInstance().Bind(PDSDKBindGuestFragment.this,mBindGuestInfoBundle);
                    break;
                case "bind_vtc":
                    VTCApi.getInstance().Bind(PDSDKBindGuestFragment.this,mBindGuestInfoBundle);
                    break;
                default:
                    PDLog.d("未知的绑定类型");
                    break;
            }
        }
    }

    /**
     * Three checks run in order, and each failure shows a message and finishes the activity. The
     * bind_guest_type argument must be non-empty, a login account must be stored, and its type
     * must equal guest_acc_type, ignoring case. On success, mBind_type and mPDLoginBean are left
     * set for doBindGuest.
     */
    private boolean checkBindInfo(){
        mBind_type=mBundle.getString("bind_guest_type");
        if (TextUtils.isEmpty(mBind_type)){
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));
            dismissBindGuest();
            return false;
        }
        mPDLoginBean=PDDBManager.getInstance().getLoginAcc();
        if (mPDLoginBean==null){
            PDPopMsg.showMsg(mActivity,ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));
            dismissBindGuest();
            return false;
        }
        if (!mPDLoginBean.getAccountType().equalsIgnoreCase("guest_acc_type")){
            PDPopMsg.showMsg(mActivity,ResourcesUtil.getString("pd_sdk_bind_guest_not_guest_error"));
            dismissBindGuest();
            return false;
        }
        return true;
    }

    /**
     * The bundle should hold bind_guest_type; the SDK dialog style is applied before the fragment
     * is shown.
     */
    public static PDSDKBindGuestFragment newInstance(Bundle bundle) {
        PDSDKBindGuestFragment fragment = new PDSDKBindGuestFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Inside PDSDKMainActivity, cancelling only dismisses the dialog. In any other host it pops
     * the back stack, or finishes the activity when the stack is empty; that branch casts the host
     * to FragmentActivity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mActivity instanceof PDSDKMainActivity) {
            dismiss();
        } else {
            FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                mActivity.finish();
            } else {
                fm.popBackStack();
            }
        }
    }

    /**
     * Finishes the whole host activity instead of just the dialog, and does nothing if onAttach
     * has not run yet.
     */
    public void dismissBindGuest() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }


    /**
     * Every result reaches ThirdManager, which lets the third-party Bind flows started from this
     * fragment receive their answers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }
}
