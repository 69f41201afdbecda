/*
 * Account-and-password login dialog. Login checks the input format locally, sends the request, and
 * on success saves the account with a type taken from its format, reports success and finishes the
 * host Activity. The other buttons switch screens through PDSDKMainActivity and pass this dialog's
 * argument bundle along after adding what the next screen needs.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * 账号密码登录; 可进入注册、找回密码、游客账号登录
 */
public class PDSDKLoginFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private Bundle mBundle;
    private ImageView back;
    private EditText account, pwd;
    private Button login, register, forget, guestAccount;
    /**
     * Copy of the input taken when login was pressed; DoLoginSuccess saves mAcc, so edits made
     * during the request do not change what is stored.
     */
    private String mAcc, mPwd;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_back"));
        account = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_login_account"));
        pwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_login_pwd"));
        login = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_login_button"));
        register = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_login_register"));
        forget = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_login_forget"));
        guestAccount = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_account"));
    }

    @Override
    protected void initData() {
        // Arguments must be present because login_name is read from them next; a missing
        // login_name leaves the field empty.
        mBundle = getArguments();
        // 从自动登录切换过来时带着账号
        account.setText(mBundle.getString("login_name"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);
        guestAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            // Closes only this dialog, and no login callback is sent.
            dismiss();
        } else if (v == login) {
            doLogin();
        } else if (v == register) {
            // content_type 1001 is what reLogin later treats as a cut-short password login, so the
            // typed name and password go with it.
            mBundle.putInt("content_type", 1001);
            mBundle.putString("login_name", account.getText().toString());
            mBundle.putString("login_password", pwd.getText().toString());
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment", mBundle);
        } else if (v == forget) {
            mBundle.putString("login_name", account.getText().toString());
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
        } else if (v == guestAccount) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLookTemporaryAccount", mBundle);
        }
    }

    private void doLogin() {
        // The account is trimmed but the password is not, so spaces at either end of the password
        // are kept and checked as typed.
        mAcc = account.getText().toString().trim();
        mPwd = pwd.getText().toString();
        // The account is checked before the password, so only the first failing check is shown and
        // no request is sent.
        if (!PDStringUtils.isTwAccount(mAcc)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
            return;
        }
        if (!PDStringUtils.isPassword(mPwd)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
            return;
        }
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDLoginRequest.PDLogin(null, mActivity, mAcc, mPwd, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("login success");
                PDProgressHelper.getInstance().hideHud();
                // Parsing and saving happen only after the HUD is hidden, so a parse failure does
                // not leave the HUD showing.
                DoLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                // 错误信息已由请求提示
                PDLog.e("login failed  " + statusCode + " " + content);
                // On failure the dialog stays open with its input, and no login callback is sent.
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    private void DoLoginSuccess(String strdata) {
        try {
            JSONObject data = new JSONObject(strdata);
            String strToken = data.getString("token");
            String strUserid = data.getString("userid");
            Bundle bundle = new Bundle();
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            bundle.putString("account_id", mAcc);
            bundle.putString("nickname", mAcc);
            // 与自动登录界面相同: 按账号格式记录类型
            String type = PDStringUtils.isCustom(mAcc) ? "cu_acc_type" : PDStringUtils.isEmail(mAcc) ? "em_acc_type" : "acc_acc_type";
            if (PDDBManager.getInstance() != null) {
                // Saving is skipped if PDDBManager was never set up, but the success callback
                // below still fires.
                PDDBManager.getInstance().login(mAcc, strToken, strUserid, "ACCOUNT", type);
            }
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            // Unlike the success path, the Activity is not finished, so the user can try again.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }
}
