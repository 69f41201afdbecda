/*
 * Dialog fragment that runs the login flow selected by the integer international_login in its
 * arguments and then finishes its host activity. initEvent schedules checkInternational. That
 * method maps the type to auto login from the local account store, to guest registration by
 * device, or to a third-party FastLogin, and a static flag stops a second start until the view is
 * destroyed. Auto and guest logins report through PDReflectResult, record the account in
 * PDDBManager and finish the activity. Third-party results come back through onActivityResult and
 * ThirdManager, and a verification result retries the same login type with the saved ticket and
 * rand.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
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
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PDSDKInternationalLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener,View.OnClickListener {

    private static Button  btnGuestCancel;
    private View mView;
    private Button btnGuestConfirm;
    /**
     * Dismissed by CancelClickListener and DismissClickListener; cleared in onDestroy.
     */
    AlertDialog dialog;
    private ImageView back, imageTitle;
    private static boolean isNeedShow = true; // 是否需要执行登录类型检查
    private Bundle bundle;
    /**
     * These fields are static, so their values outlive any one fragment. onAutoLogin fills all
     * four from the first stored account, and DoLoginSuccess overwrites the token and user id from
     * the server reply.
     */
    private static String mToken, mAcc, mAcc_type, mUid;
    /**
     * Host activity taken in onCreate; the listener classes in this package also use it to finish
     * the activity.
     */
    Activity mActivity;


    private boolean isOut = false;
    private boolean isNetwork = false;
    /**
     * Login type read from international_login, with -1 meaning none. It is kept so that
     * onActivityResult can retry the same type.
     */
    private int mType = -1;
    /**
     * Verification ticket and rand. They stay empty until a 10861 result supplies them, and
     * doGuestConfirm sends them with every guest registration.
     */
    private String vertifyTicket="";
    private String vertifyRand="";

    /**
     * Guest account name, built as Guest_ followed by the id from the server.
     */
    private String mAccountStr;

    public PDSDKInternationalLoginFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        btnGuestConfirm = null;
        dialog = null;
        back = null;
        imageTitle = null;
        // Destroying the fragment also finishes the host activity.
        mActivity.finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_international_login", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        initView(mView);
        initData();
        initEvent();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the shared flag so a later instance's view can start its flow again.
        if (!isNeedShow) {
            isNeedShow = true;
        }
    }

    private void checkInternational() {
        // Example: international_login 3 calls onFbLogin. Any value without a case, such as 7,
        // starts nothing and leaves the dialog open, and a missing key gives -1.
        mType = bundle.getInt("international_login", -1);
        if (mType != -1) {
            switch (mType) {
                case 0:
                    onAutoLogin();
                    break;
                case 1:
                    onGuestLogin();
                    break;
                case 2:
                    onGoogleLogin();
                    break;
                case 3:
                    onFbLogin();
                    break;
                case 4:
                    onTwitterLogin();
                    break;
                case 5:
                    onLineLogin();
                    break;
                case 6:
                    onNaverLogin();
                    break;
                case 8:
                    onVikiLogin();
                    break;
                case 9:
                    onInsLogin();
                    break;
                case 10:
                    onWechatLogin();
                    break;
                case 11:
                    onVtcLogin();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each third-party helper receives this fragment and the full arguments bundle; its result
     * returns through onActivityResult.
     */
    private void onWechatLogin(){
        WechatApi.getInstance().FastLogin(PDSDKInternationalLoginFragment.this, bundle);
    }
    private void onVtcLogin(){
        VTCApi.getInstance().FastLogin(PDSDKInternationalLoginFragment.this, bundle);
    }
    private void onInsLogin(){
        InsApi.getInstance().FastLogin(PDSDKInternationalLoginFragment.this, bundle);
    }
    private void onVikiLogin(){
        VKApi.getInstance().FastLogin(PDSDKInternationalLoginFragment.this, bundle);
    }
    private void onNaverLogin(){
        NaverApi.getInstance().FastLogin(PDSDKInternationalLoginFragment.this, bundle);
    }
    private void onTwitterLogin(){
        TwiiterApi.getInstance().FastLogin(PDSDKInternationalLoginFragment.this, bundle);
    }
    private void onLineLogin(){
        LineApi.getInstance().FastLogin(PDSDKInternationalLoginFragment.this, bundle);
    }

    /**
     * Shows the hud and then reads stored accounts through getAccList(5); a read error is logged
     * and treated as an empty list. Only the first entry matters. With state 1, its token and user
     * id are sent for auto login. With any other state, or with no accounts, the auto-login
     * callback gets an empty bundle and the activity finishes.
     */
    private void onAutoLogin() {
        PDProgressHelper.getInstance().showHud(mActivity,
                (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_autologin_tips")));
        // 从本地数据库获取最近登录的账号
        List<PdAccBean> list = null;
        try {
            list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            list = new ArrayList<PdAccBean>();
        }

        if (list.isEmpty()) {
            PDReflectResult.callBackAutoLogin(new Bundle());
            PDProgressHelper.getInstance().hideHud();
            mActivity.finish();
        } else {
            PdAccBean record = list.get(0);
            if (record.getmState() == 1) {// 如果最后登录为自动登录 则自动登录游戏
                mToken = record.getmToken();
                mAcc = record.getmAcc();
                mAcc_type = record.getAccountType();
                mUid = record.getmUserID();
                // Handler passed to PDAutoLogin. Any message it receives reports an empty
                // auto-login result, hides the hud and finishes the activity.
                Handler callbackhander = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        PDReflectResult.callBackAutoLogin(new Bundle());
                        PDProgressHelper.getInstance().hideHud();
                        mActivity.finish();
                    }
                };
                PDLoginRequest.PDAutoLogin(callbackhander, mActivity, mToken, mUid,
                        new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, HttpMoudleBase result) {
                                PDLog.i("auto login success");
                                PDProgressHelper.getInstance().hideHud();
                                // The auto login's success path continues in DoLoginSuccess, which
                                // also finishes the activity.
                                DoLoginSuccess(result.getData().toString());
                            }

                            @Override
                            public void onFailed(int statusCode, String content, Object result) {
                                PDLog.e("auto login failed  " + statusCode + " " + content);
                                // A 404 keeps the stored login. Any other failure status clears it
                                // through logout before the empty auto-login result is sent.
                                if (statusCode != 404) {
                                    try {
                                        if (PDDBManager.getInstance() != null) {
                                            PDDBManager.getInstance().logout(); // 从数据库中清除
                                        }
                                    } catch (Exception e) {
                                        PDLog.e(e);
                                    }
                                }
                                PDProgressHelper.getInstance().hideHud();
                                PDReflectResult.callBackAutoLogin(new Bundle());
                                mActivity.finish();
                            }
                        });
            } else {
                PDReflectResult.callBackAutoLogin(new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        }
    }

    /**
     * Reads token and userid from the reply into the static fields and into the arguments bundle,
     * with the stored account name as nickname, then reports success. After that it records the
     * login with the account type from onAutoLogin. Because the callback comes before the database
     * write, a failed write does not change what the caller receives. A parse failure reports
     * RESULT_CODE_FAIL with token errorToken instead.
     */
    private void DoLoginSuccess(String data) {
        try {
            JSONObject json = new JSONObject(data);
            mToken = json.getString("token");
            mUid = json.getString("userid");
            // 封装返回数据
            bundle.putString("token", mToken);
            bundle.putString("userid", mUid);
            bundle.putString("nickname", mAcc);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle); // 返回值
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(mAcc, mToken, mUid,
                            "ACCOUNT", mAcc_type);
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle); // 返回值
        } finally {
            // Runs after success and failure alike, so the activity always closes here.
            mActivity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initEvent() {
        // The chosen flow starts 50 ms after the events are set up, only while the view still
        // exists and if no other instance has started one; the flag then stays false until
        // onDestroyView.
        Handler handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNeedShow && getView() != null) {
                    checkInternational();
                    isNeedShow = false;
                }
            }
        },50);
        // Installed at once, unlike the delayed flow start above.
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent() {
        // Consumes the back key so the dialog stays open while a login runs; other keys are left
        // unhandled.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // The arguments object itself is kept; checkInternational, the third-party calls and
        // DoLoginSuccess all read or write this same bundle.
        bundle = getArguments();
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {

    }

    public void onGuestLogin() {
        doGuestConfirm();
    }

    public void onFbLogin() {
        FacebookApi.getInstance().FastLogin(PDSDKInternationalLoginFragment.this, bundle);
    }

    public void onGoogleLogin() {
        GoogleApi.getInstance().FastLogin(PDSDKInternationalLoginFragment.this, bundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * The bundle should hold international_login; without it mType stays -1 and no flow starts.
     */
    public static PDSDKInternationalLoginFragment newInstance(Bundle bundle) {
        PDSDKInternationalLoginFragment fragment = new PDSDKInternationalLoginFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Shows the hud, then registers by device with the current ticket and rand, which are empty on
     * the first try. GuestLoginRequestListener hides the hud and either calls doGuestLoginSuccess
     * or finishes the activity.
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity,
                (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_autologin_tips")));
        PDRegistRequestBean registRequestBean = new PDRegistRequestBean();
        registRequestBean.setVertifyTicket(vertifyTicket);
        registRequestBean.setVertifyRand(vertifyRand);
        PDRegisterRequest.RegistByDevice(mActivity,
                registRequestBean,
                new GuestLoginRequestListener(PDSDKInternationalLoginFragment.this));
    }

    /**
     * The reply must contain id, recode, token and userid; a missing key lands in the outer catch
     * and reports RESULT_CODE_FAIL. Example: id 42 gives account_id and nickname Guest_42. The
     * login is stored with type guest_acc_type, which PDSDKBindGuestFragment requires before it
     * binds.
     */
    void doGuestLoginSuccess(String strdata) {
        try {
            JSONObject result = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String gid = result.getString("id");
            String recode = result.getString("recode");
            String strToken = result.getString("token");
            String strUserid = result.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            //临时账号Guest_gid
            mAccountStr = "Guest_" + gid;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + gid,
                            strToken, strUserid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
                mActivity.finish();
            }
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle); // 返回值
        }finally {
            mActivity.finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ThirdManager receives every result before the 10861 check below.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        try {
            // Request and result code 10861 carry a verification ticket and rand. With them, the
            // same login type is retried; any other result code only hides the progress hud.
            if (requestCode == 10861) {
                if (resultCode == 10861) {
                    vertifyTicket=data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // Example: after a Google login (mType 2) gets 10861 back, reCheckGoogleLogin
                    // runs with the new ticket and rand. For guest (mType 1), doGuestConfirm picks
                    // them up from the fields just set.
                    if (mType != -1) {
                        switch (mType) {
                            case 0:
                                onAutoLogin();
                                break;
                            case 1:
                                doGuestConfirm();
                                break;
                            case 2:
                                GoogleApi.getInstance().reCheckGoogleLogin(mActivity,vertifyTicket,vertifyRand,true);
                                break;
                            case 3:
                                FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity,vertifyTicket,vertifyRand,true);
                                break;
                            case 4:
                                TwiiterApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,true);
                                break;
                            case 5:
                                LineApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,true);
                                break;
                            case 6:
                                NaverApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,true);
                                break;
                            case 8:
                                VKApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,true);
                                break;
                            case 9:
                                InsApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,true);
                                break;
                            case 10:
                                WechatApi.getInstance().reDoFastLogin(mActivity, vertifyTicket,vertifyRand,true);
                                break;
                            case 11:
                                VTCApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,true);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
