/*
 * Shows a dialog where a guest account and password are typed in and logs in with them over the
 * network. checkET validates the fields and the connection, and the isNetwork flag gates each
 * attempt until the startTimer task clears it. doLogin sends the account, password and the current
 * verification values. On success DoLoginSuccess reads token and userid from the reply, reports
 * the login through PDReflectResult, stores it in PDDBManager and finishes the host activity.
 * onActivityResult can supply new verification values and start the login again through
 * reduceLogin's twin, reDoLogin.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * PD SDK 游客账号登录界面
 */
public class PDSDKLookTemporaryAccount extends BaseDialogFragment implements View.OnClickListener {
    /**
     * 顶级activity
     */
    private Activity mActivity;
    /**
     * View references bound in initView; they are used by initEvent and onClick and set to null in
     * onDestroy.
     */
    private ImageView back;
    private EditText account;
    private EditText pwd;
    private Button login;
    /**
     * mPwd and mAccount are refreshed by every checkET call and read later by doLogin and
     * DoLoginSuccess, possibly after the request returns.
     */
    private String mPwd;
    /**
     * 网络请求
     */
    private boolean isNetwork = false;
    /**
     * 登陆方式
     */
    private String type;
    /**
     * 当前登陆账号
     */
    private String mAccount;
    /**
     * 验证需要参数
     */
    private String vertifyTicket = "";
    /**
     * Both verification values start empty and go out with every login request; only
     * onActivityResult replaces them.
     */
    private String vertifyRand = "";

    /**
     * Only view references and strings are cleared here; mActivity, isNetwork and the verification
     * values keep their values.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        account = null;
        pwd = null;
        login = null;
        mPwd = null;
        type = null;
        mAccount = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime; initView must run before initEvent because
        // initEvent uses the views it binds.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_look_account", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is resized on every resume from two dimension resources; getDialog()
        // exists by this point of the lifecycle.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        back = view.findViewById(ResourcesUtil.getId("pd_sdk_look_account_back"));
        account = view.findViewById(ResourcesUtil.getId("pd_sdk_look_account_uid"));
        pwd = view.findViewById(ResourcesUtil.getId("pd_sdk_look_account_pwd"));
        login = view.findViewById(ResourcesUtil.getId("pd_sdk_look_account_button"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        // The two id checks are separate ifs, each comparing against an id resolved by name on
        // every click.
        if (view.getId() == ResourcesUtil.getId("pd_sdk_look_account_back")) {
            dismiss();
        }

        if (view.getId() == ResourcesUtil.getId("pd_sdk_look_account_button")) {
            // The login type is recorded here and later passed to PDDBManager.login; reDoLogin
            // leaves it as set by the last tap.
            type = "guest_acc_type";
            // Input is checked first, so a tap with bad input shows its message even while a
            // request is blocked; isNetwork is set and the timer started before the request goes
            // out.
            if (checkET() && !isNetwork) {
                isNetwork = true;
                startTimer();
                try {
                    doLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }

        }
    }

    /**
     * 防抖动 防止多次网络请求
     */
    public void startTimer() {
        // isNetwork is cleared only by this timer, never by the request callbacks, so a new login
        // is blocked for MyTimer.getTimer() milliseconds even if the request finishes or fails
        // sooner. The task runs on the Timer's own thread, not the UI thread.
        // A new Timer, and with it a new thread, is created on every accepted tap and ends once
        // its task has run.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        // The delay comes from MyTimer.getTimer() and is in milliseconds, as Timer.schedule
        // expects.
        timer.schedule(timerTask, MyTimer.getTimer());
    }

    /**
     * The given bundle becomes the fragment's arguments, and the dialog style is resolved by name
     * like the other resources.
     */
    public static PDSDKLookTemporaryAccount newInstance(Bundle bundle) {

        PDSDKLookTemporaryAccount myFragment = new PDSDKLookTemporaryAccount();
        myFragment.setArguments(bundle);
        myFragment.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return myFragment;
    }

    /**
     * 检测输入EditText框是否正确
     */
    private boolean checkET() {
        // Checks run in order and the first failure shows its one message and returns false. For
        // example, account "abc" with password "a b" passes the first two checks and fails on the
        // space.
        boolean isOk = false;
        mAccount = account.getText().toString();
        mPwd = pwd.getText().toString();
        // The length check adds nothing to isEmpty; an empty field fails either way.
        if (TextUtils.isEmpty(mAccount) || mAccount.length() < 1) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
        } else if (TextUtils.isEmpty(mPwd) || mPwd.length() < 1) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
        } else if (mPwd.contains(" ")) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_space")));
        } else if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 联网登录
     */
    private void doLogin() {
        // The HUD is shown before the request and hidden in both onSuccess and onFailed.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        // The ticket and rand sent are whatever the fields hold now: empty on the first attempt,
        // or the values from onActivityResult on a retry.
        PDLoginRequest.PDRecodeLogin(mActivity, mAccount, mPwd, vertifyTicket, vertifyRand, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {

                PDLog.i("login success");
                PDProgressHelper.getInstance().hideHud();
                // The reply's data object is turned to a string and parsed again as JSON in
                // DoLoginSuccess.
                DoLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String errorMsg, Object result) {
                // On failure the error is only logged and the HUD hidden; no result goes to
                // PDReflectResult, and a new attempt still waits for the timer.
                PDLog.e("login failed  " + statusCode + " " + errorMsg);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * 登陆成功
     */
    private void DoLoginSuccess(String strdata) {
        try {
            // getString throws if "token" or "userid" is missing, which sends control to the outer
            // catch and the failure callback.
            JSONObject dataJson = new JSONObject(strdata);

            Bundle bundle = new Bundle();
            final String strToken = dataJson.getString("token");
            final String strUserid = dataJson.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            bundle.putString("account_id", mAccount);
            // The nickname is the account prefixed with "Guest_", so account "1234" gives
            // "Guest_1234", the same name stored in the database below.
            bundle.putString("nickname", "Guest_" + mAccount);
            // Success is reported before the database write and before the activity closes.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            // Database errors are swallowed here. Without this inner try they would reach the
            // outer catch and report a failure after success was already sent.
            try {
                //游客登陆
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + mAccount, strToken, strUserid, "ACCOUNT", type);
                }
            } catch (Exception e) {

            }
            // Finishing the host activity also closes this dialog.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // The failure bundle carries only the placeholder token "errorToken".
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results whose request code and result code are both 10861 are handled. A null data
        // makes getStringExtra throw, and the catch below prints it.
        if (requestCode == 10861 && resultCode == 10861) {
            try {
                vertifyTicket = data.getStringExtra("vertify_ticket");
                vertifyRand = data.getStringExtra("vertify_rand");
                // The retry uses the new ticket and rand, with the account and password re-read
                // from the fields.
                reDoLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same gate as the login button, so a retry is dropped while isNetwork is still set
     * from an earlier attempt.
     */
    private void reDoLogin() {
        if (checkET() && !isNetwork) {
            isNetwork = true;
            startTimer();
            try {
                doLogin();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
            }
        }
    }
}
