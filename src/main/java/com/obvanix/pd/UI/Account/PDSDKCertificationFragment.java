/*
 * Dialog that collects a real name and an ID number and sends them by one of three requests,
 * chosen from the arguments: device registration for guests, account name and password when a
 * password login was cut short (login_type 0), or else the stored token and userid. When
 * content_type is missing, initData first fills token, userid and account_type from the logged-in
 * local account. Success goes through the static reLogin, which the activation dialog also uses
 * and which turns the bundle into an automatic-login request.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

/**
 * 实名认证: 姓名与证件号码 (证件类型为 certification_flag). 游客经 RegistByDevice 认证, 其他账号带 userid、token
 * (账号密码登录时带账号与密码) 认证;
 * 通过后重新进行被打断的登录. 没有 content_type 时 (用户中心、opencertification) 认证已登录的账号
 */
public class PDSDKCertificationFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private Bundle mBundle;
    private EditText name, idno;
    private Button commit, cancel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_certification", mActivity), container, false);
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
        name = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_name"));
        idno = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_idno"));
        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_commit"));
        cancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_cancel"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // Without content_type the values from the database overwrite any token, userid or
        // account_type already in the arguments.
        if (!mBundle.containsKey("content_type")) {
            PdAccBean loginAcc = PDDBManager.getInstance().getLoginAcc();
            if (loginAcc == null) {
                PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_user_center_no_account"));
                // With no logged-in account the dialog shows a message and goes back; the return
                // keeps the null account from being read.
                back();
                return;
            }
            mBundle.putString("token", loginAcc.getmToken());
            mBundle.putString("userid", loginAcc.getmUserID());
            // Copied so doCertification can recognise a guest by guest_acc_type.
            mBundle.putString("account_type", loginAcc.getAccountType());
        }
    }

    @Override
    protected void initEvent() {
        commit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == commit) {
            doCertification();
        } else {
            back();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        back();
    }

    private void doCertification() {
        String strName = name.getText().toString().trim();
        String strIdno = idno.getText().toString().trim();
        // Both fields are trimmed first, so input that is only spaces counts as empty and nothing
        // is sent.
        if (TextUtils.isEmpty(strName) || TextUtils.isEmpty(strIdno)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_certification_empty_error"));
            return;
        }
        // A missing certification_flag gives an empty ID type, not null.
        String idtype = mBundle.getString("certification_flag", "");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDHttpBase.OnRequestListener<HttpMoudleBase> listener = new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("certification success");
                PDProgressHelper.getInstance().hideHud();
                // reLogin gets the stored arguments, including any values initData added, so
                // content_type there decides the next screen.
                reLogin(PDSDKCertificationFragment.this, mBundle);
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                // 服务器的错误信息已由请求提示, 留在本界面
                PDLog.e("certification failed " + statusCode + " " + content);
                PDProgressHelper.getInstance().hideHud();
            }
        };
        // The guest check comes first, so a guest bundle that also has login_type 0 still uses
        // device registration.
        if ("guest_acc_type".equals(mBundle.getString("account_type"))) {
            PDRegisterRequest.RegistByDevice(mActivity, strIdno, idtype, strName, listener);
        } else if (mBundle.getInt("login_type", 1) == 0) {
            // 账号密码登录被要求认证: 还没有令牌
            PDLoginRequest.PDCertification(mActivity, "", "", mBundle.getString("login_name"), mBundle.getString("login_password"), strIdno, idtype, strName, listener);
        } else {
            // This is the default when login_type is absent (1); in the user-center case the token
            // and userid here come from initData.
            PDLoginRequest.PDCertification(mActivity, mBundle.getString("token"), mBundle.getString("userid"), "", "", strIdno, idtype, strName, listener);
        }
    }

    /**
     * 认证或激活通过后, 经自动登录界面 (content_type 1013) 重新登录: 1001 为账号密码登录被打断 (login_type 0),
     * 1002、1011 为令牌登录 (login_type 1), 调用方给了 login_type 时按它; 没有账号信息 (区域界面的 1000,
     * 用户中心) 时回到原来的界面
     */
    static void reLogin(BaseDialogFragment fragment, Bundle bundle) {
        // getInt gives 0 when content_type is absent, so the user-center case (no key) falls
        // through to back().
        int content = bundle.getInt("content_type");
        if (content != 1001 && content != 1002 && content != 1011) {
            fragment.back();
            return;
        }
        // Dismissing with state loss allowed avoids an exception when this runs from a network
        // callback after the Activity has saved its state.
        fragment.dismissAllowingStateLoss();
        // An existing login_type is kept; for example, content 1002 with no login_type stores 1,
        // and 1001 stores 0.
        bundle.putInt("login_type", bundle.getInt("login_type", content == 1001 ? 0 : 1));
        // After this overwrite a second call on the same bundle would find 1013, which is not in
        // the set above, and go back instead.
        bundle.putInt("content_type", 1013);
        ((PDSDKMainActivity) fragment.getActivity()).changeDialogFragment("PDSDKAutoLoginFragment", bundle);
    }
}
