/*
 * Confirms a scanned QR code login with the account currently logged in on this device. initData
 * reads the scanned url from the arguments and the logged-in account from PDDBManager, and fails
 * at once if either is missing. Confirm sends the url with that account's token and user id
 * through PDLoginRequest.PDQrcodeLogin. Cancel, dialog cancellation, success and failure all end
 * in onResult, which reports the code and url through PDReflectResult and finishes the host
 * activity.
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
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

/**
 * 扫码登录确认 (content 1011, url 为扫到的二维码): 用已登录的账号确认另一台设备的登录
 */
public class PDSDKQrcodeLoginFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private TextView account;
    private Button confirm, cancel;
    /**
     * Logged-in account read once in initData; confirm uses its token and user id.
     */
    private PdAccBean mLoginAcc;
    /**
     * Scanned QR code content from the "url" argument; echoed back with every result.
     */
    private String mUrl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_qrcode_login", mActivity), container, false);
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
        account = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_login_account"));
        confirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_login_confirm"));
        cancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_login_cancel"));
    }

    @Override
    protected void initData() {
        // Throws if the fragment has no arguments at all; a missing "url" key yields null and is
        // caught by the check below.
        mUrl = getArguments().getString("url");
        mLoginAcc = PDDBManager.getInstance().getLoginAcc();
        if (mLoginAcc == null || TextUtils.isEmpty(mUrl)) {
            PDLog.e("扫码登录: 没有登录的账号或二维码为空");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_qrcode_login_error"));
            onResult(ResultCode.RESULT_CODE_FAIL);
            // Returning skips the text setup, which would dereference the null account.
            return;
        }
        // The formatted string receives the account name as its argument.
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
            doQrcodeLogin();
        } else {
            onResult(ResultCode.RESULT_CODE_CANCEL);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dialog cancellation is reported as a cancel, the same as the cancel button.
        onResult(ResultCode.RESULT_CODE_CANCEL);
    }

    private void doQrcodeLogin() {
        // The progress indicator stays up until one of the two callbacks below hides it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDLoginRequest.PDQrcodeLogin(mActivity, mUrl, mLoginAcc.getmToken(), mLoginAcc.getmUserID(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("qrcode login success");
                PDProgressHelper.getInstance().hideHud();
                onResult(ResultCode.RESULT_CODE_SUCCESS);
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                // 服务器的错误信息已由请求提示
                PDLog.e("qrcode login failed " + statusCode + " " + content);
                PDProgressHelper.getInstance().hideHud();
                onResult(ResultCode.RESULT_CODE_FAIL);
            }
        });
    }

    /**
     * Single exit point: every outcome carries the url so the receiver can match the result to the
     * scanned code, and finishing the host activity also closes this dialog.
     */
    private void onResult(int code) {
        Bundle data = new Bundle();
        data.putString("url", mUrl);
        PDReflectResult.callBackQrcodeLogin(code, data);
        mActivity.finish();
    }
}
