/*
 * Shows a dialog for resetting a password using an account (phone number or email), a verification
 * code, and a new password typed twice. The get-code button sends a code request and drives a
 * PDCountTime countdown bound to that button. The commit button is gated by the isNetwork flag,
 * which startTimer clears after a delay. After confirming the two passwords match and checking
 * formats, it sends the reset request. On success the account and new password go into the
 * arguments Bundle, and the hosting PDSDKMainActivity switches to the auto-login dialog.
 */
package com.obvanix.pd.UI.us.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRetrieveRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

public class PDSDKRetrievePasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * 框架参数
     */
    private PDCountTime mCountTime = new PDCountTime(60100L, 1000L);
    /**
     * Set in onAttach, before onCreateView. It is used for resources, toasts, the HUD, and the
     * cast to PDSDKMainActivity.
     */
    private Activity mActivity;
    /**
     * The Bundle from getArguments, extended in place. It must be non-null, so the fragment has to
     * be created through newInstance with a Bundle.
     */
    private Bundle mBundle;
    //网络
    private boolean isNetwork = false;
    /**
     * 框架控件
     */
    private ImageView back;
    private Button getCode, commit;
    private CheckBox pwd_show, repwd_show;
    private EditText account, code, pwd,repwd;

    /**
     * 参数
     */
    private String StrAccount, mStrCode, mStrPwd;

    @Override
    public void onDestroy() {
        super.onDestroy();

        back = null;
        account = code = pwd = null;
        getCode = commit = null;
        pwd_show = null;
        // 停止倒计时
        mCountTime.cancel();
        // The onFailed callback in doGetPhoneCode checks for this null before calling onFinish.
        mCountTime = null;
        StrAccount = mStrCode = mStrPwd = null;
    }

    //上下文(Android生命周期 onAttach)
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name with mActivity, which onAttach has already set.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_retrieve_pwd", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    /**
     * 设置弹窗参数
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        // Sizes the dialog window from two dimen resources on each resume.
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * 初始化控件View
     */
    @Override
    protected void initView(View view) {
        back = view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_back"));
        account = view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_account"));
        code = view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_code"));
        pwd = view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_pwd"));
        repwd = view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_repwd"));
        getCode = view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_getcode"));
        commit = view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_commit"));
        pwd_show = view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd"));
        repwd_show = view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_repwd"));
    }

    /**
     * 初始化各点击事件
     */
    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        commit.setOnClickListener(this);
        pwd_show.setOnClickListener(this);
        repwd_show.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // Binds the countdown to the get-code button, with the text to show when it ends. This
        // needs initView to have run first so getCode is non-null.
        mCountTime.setPdView(getCode);
        mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
        // content_type is overwritten with 1008 on entry, whatever value the caller passed.
        mBundle.putInt("content_type", 1008);

        /**
         * 传入的邮箱地址预填到帐号框
         */
        String strOthername = mBundle.getString("login_name");
        // Prefills only when login_name passes the email check. A phone number or a missing name
        // leaves the account field empty.
        if (PDStringUtils.isEmail(strOthername)) {
            account.setText(strOthername);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // Each id is checked in its own if, so any button reaches its branch regardless of the
        // earlier checks.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_back")) {
            doBack();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_getcode")) {
            // Requesting a code is not gated by isNetwork.
            doGetPhoneCode();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd")) {
            doShowPassword();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_show_repwd")) {
            doShowRePassword();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_commit")) {
            // isNetwork is set before the password comparison, so a rejected tap also locks commit
            // until the timer clears it.
            if(!isNetwork)
            {
                isNetwork = true;
                startTimer();
                try{
                    if (isPasswordRight()) {
                        doChangePassword();
                    } else {
                        PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_password_not_same")));
                    }
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            }
            else if(isNetwork)
            {
                // A tap while the gate is held shows a "connecting" toast instead of sending
                // again.
                PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_toast_network_connecting")));
            }

            }

    }
    //网络时间
    public void startTimer()
    {
        // Each accepted commit tap creates a new Timer thread. Its task clears isNetwork after
        // MyTimer.getTimer() and cancels that Timer so the thread ends.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                isNetwork = false;
                timer.cancel();
            }
        };
        timer.schedule(task, MyTimer.getTimer());
    }

    private boolean isPasswordRight() {

        // An exact, case-sensitive comparison. Two empty fields pass here, and the password format
        // check in doChangePassword decides on them.
        return pwd.getText().toString().equals(repwd.getText().toString());
    }

    /**
     * 展示密码
     */
    private void doShowPassword() {
        // When checked, the password is shown as plain text. Otherwise it is masked again.
        if (pwd_show.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    private void doShowRePassword() {
        if (repwd_show.isChecked()) {
            repwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            repwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }


    /**
     * 返回
     */
    private void doBack() {

        // Closes this dialog without changing the Bundle.
        dismiss();
    }

    /**
     * Dialog 主界面
     */
    public static PDSDKRetrievePasswordFragment newInstance(Bundle bundle) {
        PDSDKRetrievePasswordFragment pdsdkRetrievePasswordFragment = new PDSDKRetrievePasswordFragment();
        pdsdkRetrievePasswordFragment.setArguments(bundle);
        // The dialog style is applied before the dialog is shown.
        pdsdkRetrievePasswordFragment.setStyle(STYLE_NORMAL,ResourcesUtil.getStyle("pd_sdk_main_dialog"));

        return pdsdkRetrievePasswordFragment;
    }

    /**
     * 获取验证码
     */
    private void doGetPhoneCode() {
        StrAccount = account.getText().toString();

        // The account is accepted if it is either a mobile number or an email. For example, "abc"
        // fails both checks, so an error toast is shown and no request is sent.
        if (!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
            PDLog.e("帐号格式错误");
            PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return;
        }
        if (!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
            return;
        }
        // The countdown starts in onStart, when the request begins, not when it succeeds.
        PDRetrieveRequest.PDRetrieveGetCode(mActivity, StrAccount, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
                mCountTime.start();
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                // Success only logs, and the countdown keeps running.
                PDLog.i("RetrieveGetCode onSuccess");
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                // On failure the code calls onFinish directly to end the countdown early, guarded
                // against the null left by onDestroy.
                PDLog.e("RetrieveGetCode failed " + statusCode + " " + content);
                if (mCountTime != null) {
                    mCountTime.onFinish();
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private void doChangePassword() {
        StrAccount = account.getText().toString();
        mStrCode = code.getText().toString();
        mStrPwd = pwd.getText().toString();

        // The checks run in order: account, then code, then password. The first failure shows its
        // message and returns before the HUD or request. Password matching was already confirmed
        // in onClick.
        if (!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
            PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return;
        }

        if (!PDStringUtils.isPhoenCode(mStrCode)) {
            PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
            return;
        }
        if (!PDStringUtils.isPassword(mStrPwd)) {
            PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }

        // The HUD is hidden in both onSuccess and onFailed.
        PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_changepasswording")));

        PDRetrieveRequest.PDRetrieve(mActivity, StrAccount, mStrCode, mStrPwd, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("Retrieve onSuccess");
                PDProgressHelper.getInstance().hideHud();

                // The Bundle passed on carries 1008 plus the account and new password, so the
                // auto-login dialog can sign in with the reset credentials.
                mBundle.putInt("content_type", 1008);
                mBundle.putString("login_name", StrAccount);
                mBundle.putString("login_password", mStrPwd);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                // Failure only logs and hides the HUD. The dialog stays open, and isNetwork is
                // released only by the timer.
                PDLog.e("Retrieve failed " + statusCode + " " + content);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }
}
