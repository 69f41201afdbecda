/*
 * Runs the register-by-email dialog screen, where a user enters an email and password, accepts the
 * agreement and submits. Each submit passes a timed double-click guard and field validation, then
 * sends a registration request. A failure with one specific status opens a second, lazily built
 * dialog that asks for an email code; opening it requests a code and starts a countdown on its
 * button. Submitting from that dialog reruns the same guarded path with the typed code. On success
 * the arguments bundle is filled with the credentials and the host activity switches to the
 * auto-login fragment.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks from the main layout; the code dialog's buttons go through the separate
 * mOnClickListener, so the two sets of ids never meet in one handler.
 */
public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private ImageView back;
    private Button regist, url;
    private CheckBox show, agreement;
    private EditText email, pwd,email_code_input;
    /**
     * Only mVerifyCode gets the initial value; mStrEmail and mStrPassword start as null until
     * doSendEmail reads the fields.
     */
    private String mStrEmail, mStrPassword,mVerifyCode= "";
    private Bundle mBundle;
    /**
     * Click guard, set by safeClickSendEmail and cleared only by the task that startTimer
     * schedules, not by the request finishing.
     */
    private boolean isNetwork = false;
    /**
     * One countdown for the fragment's lifetime; showGetEmailCodeDialog binds it to the dialog's
     * get-code button, and onDestroy cancels then nulls it.
     */
    private PDCountTime mCountTime = new PDCountTime(60100, 1000);


    // 邮箱验证码对话框
    private Dialog mEmailCodeDialog;
    /**
     * These views exist only after showGetEmailCodeDialog first builds the dialog, and stay null
     * until then.
     */
    private Button dialogRegisterButton, dialogGetCodeButton;
    private ImageView btnImageBack;
    private TextView userMailInput;

    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        regist = null;
        show = null;
        agreement = null;
        email = null;
        pwd = null;
        mStrEmail = null;
        mStrPassword = null;
        url = null;
        // 停止倒计时, 关掉验证码对话框
        mCountTime.cancel();
        mCountTime = null;
        if (mEmailCodeDialog != null) {
            mEmailCodeDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is looked up by name at runtime; initView must run before initData and
        // initEvent, because both use the views it finds.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email",mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is applied in onResume because the dialog window must already exist; both sizes
        // come from the same dimension names the code dialog uses.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View v) {
        back = v.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        regist = v.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        show = v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        agreement = v.findViewById(ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement"));
        url = v.findViewById(ResourcesUtil.getId("pd_sdk_email_user_agreementUrl"));
        email = v.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));

        pwd = v.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
    }

    @Override
    protected void initData() {
        // Kept as a live reference; the navigation methods and the success callback write into
        // this same bundle and pass it on.
        mBundle = getArguments();

        agreement.setChecked(true);
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        regist.setOnClickListener(this);
        show.setOnClickListener(this);
        agreement.setOnClickListener(this);
        url.setOnClickListener(this);
    }

    public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle) {
        PDSDKRegisterByEmailFragment fragment = new PDSDKRegisterByEmailFragment();
        fragment.setArguments(bundle);
        // The style must be set before the dialog is created, which is why it is done here and not
        // in onCreateView.
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog")); // 样式
                                                             // 自定义dialog主题
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name at runtime and are not compile-time constants, so an
        // if-chain is used instead of a switch.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {
            doBack();
        }else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {
            // A submit from the main screen clears any earlier code, so only the dialog's submit
            // carries a typed code.
            mVerifyCode = "";
            safeClickSendEmail();
        }  else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
             doChangePasswordShowStatus();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement")) {
             docheckAgreement();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_agreementUrl")) {
             doShowAgreement();
        }
    }

    /**
     * 返回上一界面
     */
    private void doBack() {
        dismiss();
    }

    // 用户点击过快
    public void startTimer() {
        // Each call makes a new Timer whose task only resets the click guard, then ends the Timer.
        final Timer timer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        // The guard is released after MyTimer.getTimer() delay even if the request is still
        // running; a second tap after that delay sends another request.
        timer.schedule(mTimerTask, MyTimer.getTimer());
    }

    /**
     * 防止快速点击
     */
    private void safeClickSendEmail() {
        
        // Because of &&, the agreement check runs first, so an unchecked box shows its message
        // even while the guard is set; the guard is set only when the box is checked.
        if (doCheckAgreementStatus() && !isNetwork) {
            isNetwork = true;// 是否正在请求网络
            startTimer();
            try {
                // If doSendEmail throws, the guard stays set until the timer clears it, and the
                // network error message is shown.
                doSendEmail();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
            }
        }
    }

    /**
     * 验证信息并发送邮件
     */
    private void doSendEmail() {
        // 获取输入框数据
        mStrEmail = email.getText().toString();
        // Both fields are read again on every submit, so a submit from the code dialog uses
        // whatever the main screen holds at that moment.
        mStrPassword = pwd.getText().toString();

        // 验证数据
        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            // The checks run in order and stop at the first failure; only that one message is
            // shown and no request is sent.
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
        } else if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
        } else if (!PDStringUtils.isEmailCode(mVerifyCode)) {
            PDLog.e("邮箱验证码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
        } else {
            // 显示加载提示
            PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
            // 发送邮件
            PDRegisterRequest.PDRegistByEmailAndSendEmailNew(mActivity, mStrEmail, mStrPassword, mVerifyCode, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase mHttpModel) {
                    PDLog.i("RegistByEmailAndSendEmail onSuccess");

                    // 取消进度条显示
                    PDProgressHelper.getInstance().hideHud();

                    // The credentials are added to the caller's bundle, so the auto-login fragment
                    // receives them along with any keys the caller passed in.
                    mBundle.putInt("content_type", 1006);
                    // 直接自动登陆
                    mBundle.putString("login_name", mStrEmail);
                    mBundle.putString("login_password", mStrPassword);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
                    // 关闭邮箱验证码对话框
                    if (mEmailCodeDialog != null && mEmailCodeDialog.isShowing()) {
                        mEmailCodeDialog.dismiss();
                    }
                }

                @Override
                public void onFailed(int statusCode, String content, Object errObj) {
                    // 取消进度条显示
                    PDProgressHelper.getInstance().hideHud();

                    // Every failure hides the progress display; apart from logging, only the
                    // status compared below leads to an action, and any other status leaves the
                    // user on this screen.
                    PDLog.e("RegistByEmailAndSendEmail failed " + statusCode + " " + content);
                    // 需要邮箱验证码时弹出验证码对话框
                    if (statusCode == 10111207) {
                        showGetEmailCodeDialog(mActivity);
                    }
                }
            });
        }
    }

    // 邮箱验证码对话框的按钮点击
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Listener for the code dialog only; it is assigned to the dialog buttons when the
            // dialog is first built.
            int mView_id = v.getId();

            if (mView_id == ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog")) {
                // 点击按钮-获取邮箱验证码
                PDSDKRegisterByEmailFragment.this.doGetVerifyCode();
            } else if (mView_id == ResourcesUtil.getId("pd_sdk_email_user_regist_dialog")) {
                // 点击按钮-注册
                mVerifyCode = email_code_input.getText().toString();
                // The typed code is stored before the guarded path runs, so doSendEmail validates
                // and sends it; a tap during the guard window is silently dropped.
                safeClickSendEmail();
            } else if (mView_id == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
                // 点击按钮-返回
                if (mEmailCodeDialog != null) {
                    mEmailCodeDialog.dismiss();
                }
            }
        }
    };

    /**
     * The parameter shadows the field of the same name; the body uses the passed Activity.
     */
    private void showGetEmailCodeDialog(Activity mActivity) {
        
        // The dialog is built only once; later calls skip to updating the email text and showing
        // it again.
        if (mEmailCodeDialog == null) {
            mEmailCodeDialog = new Dialog(mActivity);
            mEmailCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mEmailCodeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // 初始化UI
            View view = View.inflate(mActivity, ResourcesUtil.getLayout("pd_sdk_dialog_input_email_code",mActivity), null);
            // Touching outside does not close it, so the dialog closes only through its back
            // button, a successful registration or onDestroy.
            mEmailCodeDialog.setCanceledOnTouchOutside(false);
            mEmailCodeDialog.setContentView(view);
            // 设置窗口大小
            int width = mActivity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            int height = mActivity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
            mEmailCodeDialog.getWindow().setLayout(width, height);

            // 初始化View
            dialogRegisterButton = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_dialog"));
            dialogGetCodeButton = view.findViewById(ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog"));
            email_code_input = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code_dialog"));

            btnImageBack = view.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
            userMailInput = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_data"));

            //修改计时器绑定PDView
            mCountTime.setPdView(dialogGetCodeButton);
            // Binding the shared countdown here means later start and finish calls update the
            // dialog's get-code button, ending with the "get again" text.
            mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));

            dialogRegisterButton.setOnClickListener(mOnClickListener);
            dialogGetCodeButton.setOnClickListener(mOnClickListener);
            btnImageBack.setOnClickListener(mOnClickListener);
            // The show listener fires on every show, so each time the dialog opens, a new code
            // request is sent without a tap.
            mEmailCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    PDSDKRegisterByEmailFragment.this.doGetVerifyCode();
                }
            });
        }

        // mStrEmail was set by the doSendEmail call whose failure opened this dialog.
        userMailInput.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_Regist_Email_msg_email")) + ":"
                + mStrEmail);

        // 显示当前dialog
        mEmailCodeDialog.show();

    }

    // 点击"获取邮箱验证码"按钮动作
    private void doGetVerifyCode() {
        // 获取输入框数据
        mStrEmail = email.getText().toString();
        // 验证数据
        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            // The email is read from the main screen's field, not from the dialog, so editing it
            // there changes where the code is sent.
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
        } else {
            // The countdown starts in onStart, before any result; success leaves it running, and a
            // failure with any status except 10115106 ends it early through onFinish, so the
            // button can be tapped again.
            PDRegisterRequest.PDGetRegistByEmailCode(mActivity, mStrEmail,
                    new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                        @Override
                        public void onStart() {
                            // 开始计时
                            mCountTime.start();
                        }

                        @Override
                        public void onSuccess(int statusCode, HttpMoudleBase mHttpModel) {
                            PDLog.i("GetRegistByEmailCode onSuccess");

                        }

                        @Override
                        public void onFailed(int statusCode, String content, Object errObj) {
                            PDLog.e("GetRegistByEmailCode failed " + statusCode + " " + content);
                            if (statusCode != 10115106 && mCountTime != null) {
                                mCountTime.onFinish();
                            }
                        }
                    });
        }
    }

    // 成员方法:跳转注册
    private void dorRegisterByPhone() {
        // Sets the same content_type value as doLoginByAccount, then hands the bundle to the host
        // activity, which must be PDSDKMainActivity for the cast to succeed.
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }

    // 成员方法:跳转登录
    private void doLoginByAccount() {
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
    }

    // 成员方法：改变密码的显示隐藏
    private void doChangePasswordShowStatus() {
        // A CheckBox toggles its state before its click listener runs, so isChecked already
        // reflects the new choice here.
        if (show.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void docheckAgreement() {
        
    }

    // 成员方法：注册阅读同意协议
    private boolean doCheckAgreementStatus() {
        // Returns whether the box is checked; when it is not, the user also gets a prompt, so
        // callers need not show one.
        boolean result = true;
        if (agreement.isChecked()) {
            result = true;
        } else {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_show_toast_confirm_agreement")));
            result = false;
        }
        return result;
    }

    // 成员方法：打开用户协议页面
    private void doShowAgreement() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the fixed agreement URL in whatever app handles ACTION_VIEW for it; this fragment
        // stays as it was underneath.
        Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(content_url);
        startActivity(intent);
    }
}
