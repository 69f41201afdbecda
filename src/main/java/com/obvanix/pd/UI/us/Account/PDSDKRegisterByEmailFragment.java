/*
 * Shows a dialog where a user registers with an email address and a password typed twice.
 * newInstance passes in an arguments Bundle; onCreateView builds the view, prefills the fields
 * from that Bundle and routes every click to onClick. The register tap is gated by the isNetwork
 * flag, which startTimer clears after a delay, so further taps in that window do nothing.
 * doSendEmail checks the email and password formats and sends the registration request. On success
 * it writes the email and password back into the same Bundle and asks the hosting
 * PDSDKMainActivity to switch to the auto-login dialog.
 */
package com.obvanix.pd.UI.us.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach, which runs before onCreateView. It is used for resource lookups, toasts,
     * the progress HUD, and the cast to PDSDKMainActivity when switching dialogs.
     */
    private Activity mActivity;

    /**
     * 框架控件
     */
    private ImageView back;
    private Button regist;
    private CheckBox show_pwd, show_repwd;
    private EditText email, pwd, repwd;
    /**
     * Holds the Bundle from getArguments. It is extended in place and handed to the next dialog,
     * so it must be non-null, which means the fragment has to be created through newInstance with
     * a Bundle.
     */
    private Bundle mBundle;

    /**
     * 参数
     */
    private String mStrEmail;
    /**
     * Captured from the fields when the request is sent. The success callback reads these, so the
     * next dialog receives exactly what was sent.
     */
    private String mStrPassword;
    private String mRegister_Email;
    /**
     * Only used to prefill the email and password fields in initData.
     */
    private String mRegister_PassWord;
    //网络
    private boolean isNetwork = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the view and text references once the fragment is destroyed.
        back = null;
        regist = null;
        show_pwd = show_repwd = null;
        email = pwd = repwd = null;
        mStrEmail = mStrPassword = null;
    }

    //上下文(Android生命周期 onAttach)
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved by name at runtime through ResourcesUtil, so mActivity must
        // already be set.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email", mActivity),container,false);
        // initView must run first, because initData and initEvent dereference the views it finds.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    /**
     * 设置参数
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resizes the dialog window from two dimen resources on every resume.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width,height);
    }

    /**
     * 初始化 View
     */

    @Override
    protected void initView(View view) {
        back = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        regist = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        show_pwd = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        show_repwd = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_repwd_cb"));
        email = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
        pwd = view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
        repwd = view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_repwd"));
    }

    /**
     * 初始化 Data
     */
    @Override
    protected void initData() {
        mBundle = getArguments();
        // getInt returns 0 when the key is absent. Only 1001 copies login_name and login_password
        // into the prefill fields; any other value leaves both null, so the fields stay empty.
        switch (mBundle.getInt("content_type")) {
            case 1001: {
                mRegister_Email = mBundle.getString("login_name");
                mRegister_PassWord = mBundle.getString("login_password");
            }
            break;
        }

        email.setText(mRegister_Email);
        pwd.setText(mRegister_PassWord);
    }

    /**
     * 创建事件
     */
    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        regist.setOnClickListener(this);
        show_pwd.setOnClickListener(this);
        show_repwd.setOnClickListener(this);

        show_repwd.setOnClickListener(this);
    }

    //Dialog 主界面
    public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle) {
        PDSDKRegisterByEmailFragment pdsdkRegisterByEmailFragment = new PDSDKRegisterByEmailFragment();
        pdsdkRegisterByEmailFragment.setArguments(bundle);
        // The dialog style is applied here, before the dialog is shown.
        pdsdkRegisterByEmailFragment.setStyle(STYLE_NORMAL,ResourcesUtil.getStyle("pd_sdk_main_dialog"));

        return pdsdkRegisterByEmailFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {
            doBack();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {
            // isNetwork is set before validation runs, so even a tap rejected for mismatched
            // passwords locks the button until the timer fires. For example, if the passwords
            // differ, a message is shown and a second tap inside the delay is ignored.
            if(!isNetwork)
            {
                isNetwork = true;
                startTimer();
                // Any exception thrown while validating or starting the request shows the
                // connection error toast. isNetwork stays true until the timer clears it.
                try{
                    if (isPasswordRight()) {
                        doSendEmail();
                    } else {
                        PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_password_not_same")));
                    }
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            }
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
            doChangePasswordShowStatus();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_repwd_cb")) {
            doChangeRePasswordShowStatus();
        }

    }

    private boolean isPasswordRight() {

        // An exact, case-sensitive comparison. Two empty fields compare equal, which leaves the
        // format check to doSendEmail.
        return pwd.getText().toString().equals(repwd.getText().toString());
    }

    private void doBack() {
        dismiss();
    }

    //网络时间
    public void startTimer()
    {
        // A new Timer thread is made on every accepted tap; it ends once its task has run, which
        // may be after the fragment is destroyed.
        final Timer timer = new Timer();
        // The task clears the gate and cancels its own Timer so that thread ends. The delay comes
        // from MyTimer.getTimer().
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

    private void doSendEmail() {
        mStrEmail = email.getText().toString();
        mStrPassword = pwd.getText().toString();
        // The email format is checked before the password format. The first failure shows a
        // message and returns before the HUD appears or any request is made.
        if (!PDStringUtils.isEmail(mStrEmail)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity,ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }
        if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity,ResourcesUtil.getString("pd_sdk_error_Password"));
            return;
        }


        // The HUD is shown only after both checks pass, and both onSuccess and onFailed hide it.
        PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        PDRegisterRequest.PDRegistByEmailAndSendEmail(mActivity, mStrEmail, mStrPassword, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("RegistByEmailAndSendEmail onSuccess");
                PDProgressHelper.getInstance().hideHud();
                // The Bundle is handed on with content_type 1006 plus the credentials that were
                // sent. For example, a Bundle that arrived with 1001 leaves with 1006. The host
                // activity must be a PDSDKMainActivity, or the cast below throws.
                mBundle.putInt("content_type", 1006);
                mBundle.putString("login_name", mStrEmail);
                mBundle.putString("login_password", mStrPassword);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDProgressHelper.getInstance().hideHud();
                // On failure the code only hides the HUD and logs. The dialog stays open and no
                // message is shown.
                PDLog.e("RegistByEmailAndSendEmail failed " + statusCode + " " + content);
            }
        });
    }

    private void dorRegisterByPhone() {
        // Marks the shared Bundle with 1007 before switching the host to the phone registration
        // dialog.
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }


    private void doLoginByAccount() {
        // Marks the shared Bundle with 1007 before switching the host to the login dialog.
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
    }

    /**
     * 显示隐藏密码
     */
    private void doChangePasswordShowStatus() {
        // When checked, the field shows plain text. Otherwise it goes back to masking characters.
        if (show_pwd.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    private void doChangeRePasswordShowStatus() {
        if (show_repwd.isChecked()) {
            repwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            repwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void docheckAgreement() {

    }

    private void doShowAgreement() {
        // Opens the agreement address in whatever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(content_url);
        startActivity(intent);
    }
}
