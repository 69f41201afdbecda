/*
 * Removes a third-party binding from the logged-in account and turns the local account back into a
 * guest. initData refuses when no account is logged in or when its type maps to guest, email or
 * account. Confirm sends the account's token and user id through PDLoginRequest.PDThirdUnbind; on
 * success the returned JSON is parsed, the guest identity is written to PDDBManager and its token,
 * user id and name are reported. Every path, including parse errors and cancellation, ends in
 * onResult, which calls PDReflectResult.callBackUnbindGuest and finishes the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 游客解绑 (content 1014): 绑定了第三方账号的游客 (PDSDKBindGuestFragment) 确认后解除绑定, 本地账号变回游客
 */
public class PDSDKUnbindGuestFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private TextView account;
    private Button confirm, cancel;
    /**
     * Logged-in account read once in initData; its token and user id authorize the unbind request.
     */
    private PdAccBean mLoginAcc;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_unbind_guest", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        account = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_unbind_guest_account"));
        confirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_unbind_guest_confirm"));
        cancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_unbind_guest_cancel"));
    }

    @Override
    protected void initData() {
        mLoginAcc = PDDBManager.getInstance().getLoginAcc();
        // 绑定后本地记的是第三方账号的类型; 游客、邮箱与账号密码登录的账号没有可解除的绑定
        if (mLoginAcc == null || Arrays.asList("guest", "email", "account").contains(BaseMethod.getAccounttype(mLoginAcc.getAccountType()))) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_unbind_guest_not_bound_error"));
            // An empty bundle is passed on every failure and cancel, so the callback always gets a
            // non-null bundle.
            onResult(ResultCode.RESULT_CODE_FAIL, new Bundle());
            return;
        }
        account.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_current_account"), mLoginAcc.getmAcc()));
    }

    @Override
    protected void initEvent() {
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == confirm) {
            doUnbindGuest();
        } else {
            onResult(ResultCode.RESULT_CODE_CANCEL, new Bundle());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onResult(ResultCode.RESULT_CODE_CANCEL, new Bundle());
    }

    private void doUnbindGuest() {
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        // The request carries no provider type, only the account's token and user id.
        PDLoginRequest.PDThirdUnbind(mActivity, mLoginAcc.getmToken(), mLoginAcc.getmUserID(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("unbind guest success");
                PDProgressHelper.getInstance().hideHud();
                // The response data is converted to a string and reparsed as JSON in
                // doUnbindSuccess.
                doUnbindSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                // 服务器的错误信息已由请求提示
                PDLog.e("unbind guest failed " + statusCode + " " + content);
                PDProgressHelper.getInstance().hideHud();
                onResult(ResultCode.RESULT_CODE_FAIL, new Bundle());
            }
        });
    }

    /**
     * 本地账号记回 Guest_<id> 游客
     */
    private void doUnbindSuccess(String strdata) {
        try {
            // Expects id, token and userid keys; bad JSON or any missing key throws and is
            // reported as a failure.
            JSONObject data = new JSONObject(strdata);
            // Example: an id of 123 gives the name Guest_123, used below as both account_id and
            // nickname.
            String guest = "Guest_" + data.getString("id");
            String token = data.getString("token");
            String userid = data.getString("userid");
            // Records the guest identity as the logged-in account before success is reported, with
            // the fixed type values "ACCOUNT" and "guest_acc_type".
            PDDBManager.getInstance().login(guest, token, userid, "ACCOUNT", "guest_acc_type");
            Bundle result = new Bundle();
            result.putString("token", token);
            result.putString("userid", userid);
            result.putString("account_id", guest);
            result.putString("nickname", guest);
            onResult(ResultCode.RESULT_CODE_SUCCESS, result);
        } catch (Exception e) {
            PDLog.e("解绑失败，解析json异常");
            PDLog.e(e);
            onResult(ResultCode.RESULT_CODE_FAIL, new Bundle());
        }
    }

    /**
     * Common exit: reports through PDReflectResult.callBackUnbindGuest, then finishes the host
     * activity, which closes this dialog.
     */
    private void onResult(int code, Bundle data) {
        PDReflectResult.callBackUnbindGuest(code, data);
        mActivity.finish();
    }
}
