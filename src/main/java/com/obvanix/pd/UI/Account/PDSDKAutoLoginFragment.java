/*
 * Shows the account being signed in with a loading animation, then after a two-second delay sends
 * either a password login or a token-based auto login, and moves the host activity to a follow-up
 * screen based on the result. initData reads the arguments bundle's content_type to choose the
 * mode and fill the credential fields. switchTimer posts message 1 to the handler, which calls
 * startLogin. The request callbacks either run DoLoginSuccess, which stores token and userid in
 * PDManager and PDDBManager and reports success, or write keys into the shared mBundle and ask
 * PDSDKMainActivity to swap fragments. The switch button cancels the pending login and sets
 * isSwitch so a later success is not reported.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 自动登录
 */
public class PDSDKAutoLoginFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Values held in mLoginType; startLogin, onClick and DoLoginSuccess all branch on them. If no
     * content_type in initData matches, mLoginType keeps its default 0 and is treated as
     * FLAG_LOGIN.
     */
    private final int FLAG_LOGIN = 0;
    private final int FLAG_AUTO_LOGIN = 1;
    /**
     * Uses the looper of the thread that constructs the fragment. Message 1 starts the login;
     * messages 2 and 3 both open the spinner screen and differ only in content_type (1002 or
     * 1001).
     */
    private Handler handler;// 主线程
    private Activity mActivity;
    private View view;
    /**
     * Filled only from a failed-login response and then copied into mBundle under "accountid" for
     * the activation screen.
     */
    private String mActivation_accountid;// 激活需要的accountid
    private TextView mAccountTv;// 账号显示
    private int mLoginType;// 0 账号登录，1自动登录
    private String mToken;
    private String mUserID;
    private String mAccountType;
    private Button mSwitchBtn;// 切换账号按钮
    private ImageView mLoadingImg;// 加载动画
    private AnimationDrawable mAnim;
    private String mAcc;// 账号
    private String mPassword;// 密码
    /**
     * This is the arguments bundle itself, not a copy; every key written to it travels on to
     * whichever fragment changeDialogFragment opens next.
     */
    private Bundle mBundle;
    /**
     * Repeating timer from startTimer; cancelled on request success, on failure and on the switch
     * button.
     */
    private Timer mTimer;// 计时器
    /**
     * Reset in initData and set by the switch button; DoLoginSuccess skips the success callback
     * and the activity finish while it is true.
     */
    private boolean isSwitch = false;
    private AlertDialog dialog;
    private Button ok;
    private ImageView back;
    /**
     * One-shot timer from switchTimer that triggers the login after 2000 ms; separate from mTimer.
     */
    private Timer timer;

    /**
     * 初始化参数
     */
    public PDSDKAutoLoginFragment() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Wrapped so an exception thrown while building or sending the request is
                        // logged instead of escaping handleMessage.
                        try {
                            startLogin();
                        } catch (Exception e) {
                            PDLog.e("网络请求异常");
                        }
                        break;
                    case 2:
                        // content_type 1002 goes with PDSDKLoginFragmentSpinner here; case 3 opens
                        // the same screen with 1001.
                        mBundle.putInt("content_type", 1002);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                        break;
                    case 3:
                        mBundle.putInt("content_type", 1001);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止延时登录与计时, 销毁后不再发起登录
        if (timer != null) {
            timer.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Cancelling the timer stops a login that has not fired yet, and removing message 1 drops
        // one already posted, so a destroyed fragment does not start a request.
        handler.removeMessages(1);
        mAccountTv = null;
        mSwitchBtn = null;
        mLoadingImg = null;
        mToken = null;
        mAcc = null;
        mPassword = null;
        mUserID = null;

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resource lookups and cast to PDSDKMainActivity for every screen change, so the
        // host must be that activity.
        mActivity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before initData because initData writes to mAccountTv and starts the
        // animation on mLoadingImg; initEvent needs mSwitchBtn from initView.
        view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_auto_login", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Size comes from named dimension resources and is applied to the dialog window on every
        // resume.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_small_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_small_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        // Views are found by resource names resolved at runtime through ResourcesUtil.
        mAccountTv = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_acc_TextView"));
        mSwitchBtn = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_switch_Button"));
        mLoadingImg = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_loading_ImageView"));

    }

    @Override
    protected void initData() {
        try {
            // Any exception in this block, including a missing arguments bundle, is logged by the
            // catch below and skips the timers, so no login is started.
            mBundle = getArguments();
            isSwitch = false;

            //邮箱登录或者账号登录
            if (1006 == mBundle.getInt("content_type")) {
                // 账号
                mAcc = mBundle.getString("login_name");
                // 密码
                mPassword = mBundle.getString("login_password");
                mAccountType = "acc_acc_type";
                mLoginType = FLAG_LOGIN;
            }

            if(1007 == mBundle.getInt("content_type")){
                // 账号
                mAcc = mBundle.getString("login_name");
                // 密码
                mPassword = mBundle.getString("login_password");
                mAccountType = "acc_acc_type";
                mLoginType = FLAG_LOGIN;
            }
            if(1008 == mBundle.getInt("content_type")){
                // 账号
                mAcc = mBundle.getString("login_name");
                // 密码
                mPassword = mBundle.getString("login_password");
                mAccountType = "acc_acc_type";
                mLoginType = FLAG_LOGIN;
            }

            // 自动登录
            if (1000 == mBundle.getInt("content_type")) {
                // 账号
                mAcc = mBundle.getString("login_name");
                // 令牌
                mToken = mBundle.getString("token");
                mUserID = mBundle.getString("userid");
                mAccountType = mBundle.getString("account_type");
                mLoginType = FLAG_AUTO_LOGIN;
            }

            if(1013 == mBundle.getInt("content_type")){
                // Within 1013, login_type 1 selects token mode and 0 selects password mode; any
                // other value leaves the credential fields and mLoginType unchanged.
                int login_type = mBundle.getInt("login_type");

                if(login_type == 1){
                    // 账号
                    mAcc = mBundle.getString("login_name");
                    // 令牌
                    mToken = mBundle.getString("token");
                    mUserID = mBundle.getString("userid");
                    mAccountType = mBundle.getString("account_type");
                    mLoginType = FLAG_AUTO_LOGIN;
                }else if(login_type == 0){
                    // 账号
                    mAcc = mBundle.getString("login_name");
                    // 密码
                    mPassword = mBundle.getString("login_password");
                    // The literal "account_type" becomes mAccountType, which DoLoginSuccess passes
                    // to PDDBManager.login for names that are neither custom nor email.
                    mAccountType = "account_type";
                    mLoginType = FLAG_LOGIN;
                }

            }

            mAccountTv.setText(mAcc);
            // 开启计时
            startTimer();
            startAnim();
            switchTimer();
        } catch (Exception e) {
            PDLog.e(e);
        }

    }

    @Override
    protected void initEvent() {
        mSwitchBtn.setOnClickListener(this);
        // Returning true for Back consumes the key, so the dialog cannot be closed that way; other
        // keys get the default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * The given bundle becomes mBundle in initData.
     */
    public static PDSDKAutoLoginFragment newInstance(Bundle bundle) {
        PDSDKAutoLoginFragment fragment = new PDSDKAutoLoginFragment();
        fragment.setArguments(bundle);
        // The SDK theme is looked up by name.
        fragment.setStyle(STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }


    public void dismiss() {
        // Dismissing while allowing state loss lets the network callbacks close the dialog even
        // after the activity has saved its state; mAnim must already be set by startAnim.
        super.dismissAllowingStateLoss();
        if (mAnim.isRunning()) {
            mAnim.stop();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog ends the whole host activity rather than returning to another
        // login screen.
        mActivity.finish();
    }

    /**
     * click
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The id is compared against one resolved by name, since the ids are not compile-time
        // constants.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_auto_login_switch_Button")) {
            // 切换账号，进入登录界面
            isSwitch = true;
            // 停止倒计时
            timer.cancel();

            // Password mode goes back to PDSDKLoginFragment with content_type 1001; token mode
            // goes to the spinner with 1002.
            switch (mLoginType) {
                case FLAG_LOGIN:
                    mBundle.putInt("content_type", 1001);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
                    break;
                default:
                    mBundle.putInt("content_type", 1002);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                    break;

            }
            // 停止计时
            mTimer.cancel();
            dismiss();
        }
    }

    /**
     * 开启动画
     */

    private void startAnim() {
        // The animation drawable is set as the background, then read back from the view so it can
        // be started and later stopped in dismiss.
        mLoadingImg
                .setBackgroundResource(ResourcesUtil.getAnim("pd_sdk_dialog_loading_anim"));
        mAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mAnim.start();
    }


    /**
     * 启动登录
     */
    @SuppressWarnings("unchecked")
    public void startLogin() {

        // 账号登录
        if (mLoginType == FLAG_LOGIN) {
            // 判断登录账号是否合法
            if (PDStringUtils.isPassword(mPassword)) {
                // A password that passes the check still needs an account name that passes
                // isTwAccount; otherwise the main screen opens and no request is sent. A password
                // that fails the check also opens the main screen, and no request is sent.
                if (!PDStringUtils.isTwAccount(mAcc)) {
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
                    return;
                }
            } else {
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
                return;
            }

            // The handler is passed to the request along with the listener; on success the
            // response data is turned into a string and parsed as JSON in DoLoginSuccess.
            PDLoginRequest.PDLogin(handler, mActivity, mAcc, mPassword, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDLog.i("login success");
                    // 停止计时
                    mTimer.cancel();
                    // 进入登录成功流程
                    DoLoginSuccess(result.getData().toString());
                }

                @Override
                public void onFailed(int statusCode, String content, Object result) {
                    PDLog.e("login failed  " + statusCode + " " + content);
                    // 停止计时
                    mTimer.cancel();
                    // The dialog is closed and content_type set to 1002 before the status switch,
                    // so every case starts from 1002 unless it overwrites it.
                    dismiss();
                    mBundle.putInt("content_type", 1002);

                    switch (statusCode) {
                        // 非激活用户
                        case 10112110:
                            // 极可能是非激活用户
                        case 10112208:
                            // Both codes read "accountid" from the result's string form; if
                            // parsing fails, the break inside the catch leaves the switch after
                            // opening the spinner, so the activation screen is skipped.
                            try {
                                String json = result.toString();
                                JSONObject jsonObject = new JSONObject(json);
                                mActivation_accountid = jsonObject.getString("accountid");
                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析激活用的accountid失败");
                                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                                break;
                            }

                            // The activation screen is opened with content_type 1001 and the
                            // parsed account id.
                            mBundle.putInt("content_type", 1001);
                            mBundle.putString("accountid", mActivation_accountid);
                            ((PDSDKMainActivity) mActivity)
                                    .changeDialogFragment("PDActivationFragment", mBundle);

                            break;

                        // 邮箱账号
                        case 10112111:
                            // Codes 10112111 and 10112209 differ only in the account_type written
                            // ("account_email" or "account_phone"); both set login_type 0 and cast
                            // the result to JSONObject to read the certification flag.
                            mBundle.putString("account_type", "account_email");
                            mBundle.putInt("login_type", 0);
                            // 解析认证
                            String certification_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                            mBundle.putString("certification_flag", certification_flag);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                            break;
                        // 手机账号
                        case 10112209:
                            mBundle.putString("account_type", "account_phone");
                            mBundle.putInt("login_type", 0);
                            certification_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                            mBundle.putString("certification_flag", certification_flag);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                            break;
                        // Any other failure code returns to the spinner with the preset
                        // content_type 1002.
                        default:
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                            break;
                    }
                }
            });
        }
        // 自动登录
        else if (mLoginType == FLAG_AUTO_LOGIN) {
            // 访客
            String loginName = "";
            String nickname = "";
            String phone = "";
            String email = "";

            //解析格式
            String mWay = BaseMethod.getAccounttype(mAccountType);

            PDLoginRequest.PDAutoLogin(handler, mActivity, mToken, mUserID,
                    loginName, nickname, phone, email, mWay, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, HttpMoudleBase result) {
                            PDLog.i("auto login success");
                            // 停止计时
                            mTimer.cancel();
                            // 进入登录成功流程
                            DoLoginSuccess(result.getData().toString());

                        }

                        @Override
                        public void onFailed(int statusCode, String content, Object result) {
                            PDLog.e("auto login failed  " + statusCode + " " + content);
                            // 停止计时
                            mTimer.cancel();
                            dismiss();
                            switch (statusCode) {
                                case 404:
                                    mBundle.putInt("content_type", 1002);
                                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                                    break;
                                // 非激活用户
                                case 10112409:
                                    try {
                                        String json = result.toString();
                                        JSONObject jsonObject = new JSONObject(json);
                                        mActivation_accountid = jsonObject.getString("accountid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PDLog.e("解析激活用的accountid失败");
                                        break;
                                    }

                                    mBundle.putString("accountid", mActivation_accountid);
                                    // Here the activation screen gets content_type 1002, unlike
                                    // 1001 in the password path.
                                    mBundle.putInt("content_type", 1002);
                                    ((PDSDKMainActivity) mActivity)
                                            .changeDialogFragment("PDActivationFragment", mBundle);
                                    break;
                                case 10112410:
                                case 10112411:
                                    // Codes 10112410 and 10112411 both open certification with
                                    // login_type 1 so that screen sees token mode.
                                    String certification_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                                    mBundle.putString("certification_flag", certification_flag);
                                    mBundle.putInt("login_type", 1);
                                    mBundle.putInt("content_type", 1002);
                                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                                    break;
                                default:
                                    // 首先删除用户
                                    try {
                                        // Every stored account from getAccList(5) whose user id
                                        // equals mUserID is deleted before choosing the next
                                        // screen; any exception in the loop is logged and the flow
                                        // continues.
                                        List<PdAccBean> accList = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                                        for (PdAccBean tmp_bean : accList) {
                                            if (tmp_bean.getmUserID().equals(mUserID)) {
                                                PDDBManager.getInstance().getmPddbMaster().delete(tmp_bean);
                                            }
                                        }

                                    } catch (Exception e) {
                                        PDLog.e(e);
                                    }


                                    //是否微信登录
                                    switch (mAccountType) {
                                        case "qq_acc_type":
                                            break;
                                        case "wx_acc_type":
                                            showWeChatReLoginDialog();
                                            break;
                                        default:
                                            // 登陆失败
                                            mBundle.putInt("content_type", 1002);

                                            // 自动登录失败,跳不同的界面
                                            try {
                                                // The list is read again after the deletions, so if
                                                // the failed account was the only one stored it is
                                                // now empty and the main screen opens.
                                                List<PdAccBean> list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                                                if (list.isEmpty()) {
                                                    // 弹出主登陆页面
                                                    ((PDSDKMainActivity) mActivity)
                                                            .changeDialogFragment("PDSDKMainFragment", mBundle);

                                                } else {
                                                    // 判断是不是访客登录
                                                    if (list.get(0).getmState() == 1) {
                                                        // 直接弹主界面
                                                        ((PDSDKMainActivity) mActivity)
                                                                .changeDialogFragment("PDSDKMainFragment", mBundle);
                                                    } else {
                                                        // 弹列表
                                                        ((PDSDKMainActivity) mActivity)
                                                                .changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                PDLog.e(e);
                                            }

                                            break;
                                    }

                            }
                        }
                    });
        }
    }

    private void showWeChatReLoginDialog() {
        // content_type 1001 is set before the WeChat re-login screen opens.
        mBundle.putInt("content_type", 1001);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKWechatReLoginFragment", mBundle);
    }


    /**
     * 2秒后启动登录
     */

    private void switchTimer() {
        // The task runs on the Timer's own thread, so it posts message 1 to the handler instead of
        // calling startLogin directly.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

            }
        };
        timer = new Timer();
        // 两秒后延时执行请求
        timer.schedule(timerTask, 2000);
    }

    /**
     * 计时器（任务为空）
     */
    private void startTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
            }
        };

        // First run after 100 ms, then every 1000 ms, with an empty body; it runs until one of the
        // cancel calls.
        mTimer = new Timer();
        mTimer.schedule(timerTask, 100, 1000);
    }

    /**
     * 登录成功流程
     */

    private void DoLoginSuccess(String result) {

        try {
            // A missing "token" or "userid" key throws, which lands in the catch below and sends
            // the user to PDSDKMainFragment with content_type 1002.
            JSONObject jsonObject = new JSONObject(result);
            // 登录成功
            Bundle tmpBundle = new Bundle();
            mToken = jsonObject.getString("token");
            mUserID = jsonObject.getString("userid");
            tmpBundle.putString("token", mToken);
            tmpBundle.putString("userid", mUserID);

            // Both account_id and nickname are set to the typed or stored account name.
            tmpBundle.putString("account_id", mAcc);
            tmpBundle.putString("nickname", mAcc);
            // The login bundle is stored in PDManager before the database write, so it is set even
            // if that write fails.
            PDManager.getInstance().setmLoginBundle(tmpBundle);
            // 把token记录在pddb里
            switch (mLoginType) {
                case FLAG_LOGIN:
                    // isCustom is checked before isEmail, so a name passing both is stored as
                    // "cu_acc_type"; names passing neither use mAccountType. Each write's
                    // exception is swallowed so the success callback still runs.
                    if (PDStringUtils.isCustom(mAcc)) {
                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login(mAcc, mToken, mUserID, "ACCOUNT", "cu_acc_type");
                            }
                        } catch (Exception e) {
                        }
                    } else if (PDStringUtils.isEmail(mAcc)) {
                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login(mAcc, mToken, mUserID, "ACCOUNT", "em_acc_type");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            if (PDDBManager.getInstance() != null) {
                                // 自己的账号登录（从输入框）
                                PDDBManager.getInstance().login(mAcc, mToken, mUserID, "ACCOUNT", mAccountType);
                            }
                        } catch (Exception e) {

                        }
                    }

                    break;
                default:
                    // 自动登录
                    try {
                        if (PDDBManager.getInstance() != null) {
                            // In token mode the account type read from the bundle is stored
                            // unchanged.
                            PDDBManager.getInstance().login(mAcc, mToken, mUserID, "ACCOUNT", mAccountType);
                        }
                    } catch (Exception e) {

                    }
                    break;
            }


            // 调用回调
            if (!isSwitch) {
                // Only when the user did not press switch is success reported with tmpBundle and
                // the host activity finished.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, tmpBundle);
                mActivity.finish();
            }
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // Parse failures send the user to the main screen with content_type 1002; no failure
            // callback is made here.
            mBundle.putInt("content_type", 1002);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        }


    }
}
