/*
 * Confirmation dialog for guest login. Confirming registers this device, parses the reply, saves
 * the account locally as a logged-in guest, reports success through PDReflectResult and finishes
 * the host Activity. A verification ticket and rand received in onActivityResult are kept in
 * fields, and registration is repeated with them; both start empty. Back and cancel only dismiss
 * the dialog.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * 游客登录确认: 确认后注册本设备并以 Guest_<id> 登录
 */
public class PDSDKGuestConfirmFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private Bundle bundle;
    private ImageView back;
    private Button btnConfirm, btnCancel;
    /**
     * Empty until a verification result arrives, then reused by every later attempt from this
     * fragment.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), container, false);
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
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        btnConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
        btnCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
    }

    @Override
    protected void initData() {
        // Kept because doGuestConfirm writes account_type into these arguments.
        bundle = getArguments();
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every other view (the back icon and the cancel button) only dismisses, with no login
        // callback.
        if (v == btnConfirm) {
            doGuestConfirm();
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Set in the arguments before the request, so it stays there even if registration fails.
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean registRequestBean = new PDRegistRequestBean();
        registRequestBean.setVertifyTicket(vertifyTicket);
        registRequestBean.setVertifyRand(vertifyRand);
        // Sends the current ticket and rand, which are empty on the first attempt.
        PDRegisterRequest.RegistByDevice(mActivity, registRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // getData().toString() must give JSON text for doGuestLoginSuccess to parse.
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                PDLog.e("guest login failed " + statusCode + " " + content);
                // On failure only the HUD is hidden; no login callback is sent and the dialog
                // stays open.
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    private void doGuestLoginSuccess(String strdata) {
        try {
            JSONObject data = new JSONObject(strdata);
            // The account name is the prefix plus the id: an id of 42 gives Guest_42, used as
            // account, account_id and nickname.
            String account = "Guest_" + data.getString("id");
            // recode is read and thrown away, but if it is missing the read throws and the whole
            // reply is treated as a failure.
            data.getString("recode");
            String strToken = data.getString("token");
            String strUserid = data.getString("userid");
            Bundle result = new Bundle();
            result.putString("token", strToken);
            result.putString("userid", strUserid);
            result.putString("account_id", account);
            result.putString("nickname", account);
            // The database write is skipped when PDDBManager has not been set up, but the success
            // callback still fires.
            if (PDDBManager.getInstance() != null) {
                PDDBManager.getInstance().login(account, strToken, strUserid, "ACCOUNT", "guest_acc_type");
            }
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);
            // The Activity is finished only after the result has been delivered.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle result = new Bundle();
            result.putString("token", "errorToken");
            // The failure bundle carries only token "errorToken", and the Activity is left open.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, result);
        }
    }

    // 验证码通过后带上票据重新注册
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled; for it, anything other than result code 10861 with
        // data just hides the HUD.
        if (requestCode == 10861) {
            if (resultCode == 10861 && data != null) {
                vertifyTicket = data.getStringExtra("vertify_ticket");
                vertifyRand = data.getStringExtra("vertify_rand");
                doGuestConfirm();
            } else {
                PDProgressHelper.getInstance().hideHud();
            }
        }
    }
}
