/*
 * Dialog that sends an activation code for the account id found in its arguments. onCreateView
 * runs the set-up steps in order: views, then arguments, then listeners. On success it hands its
 * arguments, unchanged, to PDSDKCertificationFragment.reLogin, which uses content_type to either
 * retry the interrupted login or go back; on failure the dialog stays open.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

/**
 * 账号激活 (登录失败的结果带 accountid): 输入激活码, 通过后重新进行被打断的登录
 */
public class PDActivationFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private Bundle mBundle;
    private EditText code;
    private Button commit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resource lookup, the progress HUD and as the request context.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_activation", mActivity), container, false);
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
        // Sizing is done on each resume, once the dialog window exists, using the same dimensions
        // as the guest confirm dialog.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        code = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_activation_code"));
        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_activation_commit"));
    }

    @Override
    protected void initData() {
        // The arguments are kept and later reused as the login bundle for reLogin, so
        // content_type, login_type and the login fields must already be in them.
        mBundle = getArguments();
    }

    @Override
    protected void initEvent() {
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The HUD is shown before the request and hidden in both the success and failure
        // callbacks.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        // There is no local check on the code; empty input is sent as an empty string.
        PDLoginRequest.PDActivation(mActivity, mBundle.getString("accountid"), code.getText().toString().trim(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("activation success");
                PDProgressHelper.getInstance().hideHud();
                // Which screen follows depends only on content_type in the stored arguments.
                PDSDKCertificationFragment.reLogin(PDActivationFragment.this, mBundle);
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                // 服务器的错误信息已由请求提示, 留在本界面
                PDLog.e("activation failed " + statusCode + " " + content);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog goes through back() instead of closing the whole account Activity.
        back();
    }
}
