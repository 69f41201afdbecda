/*
 * Shows a login dialog that offers guest sign-in and several third-party sign-ins, sending each
 * button to its provider's API singleton along with the fragment's argument bundle. A click stores
 * a numeric provider code in CLICK_LOGIN_POSITION. onActivityResult later reads that code to rerun
 * the matching login with the ticket and rand returned by a verification screen. Guest login
 * registers by device, parses the reply into a token, a user id and a "Guest_" account name,
 * reports them through PDReflectResult, saves them through PDDBManager and finishes the host
 * activity. The back key is captured and turned into an exit confirmation.
 */
package com.obvanix.pd.UI.jp.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * 登录框
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    private Button btnGuestLogin;

    private Button btnTwitterLogin;     //twitter

    private Button btnFaceBook;

    private Button btnGooglePlus;

    private Button btnLineLogin;
    /**
     * This is the only button that initEvent null-checks, so the layout may leave it out; the
     * other buttons must be present or setOnClickListener throws.
     */
    private Button btnVtcLogin;

    private ImageView back;

    private ImageView imageTitle;

    private Button btnGuestCancel, btnGuestConfirm;

    private AlertDialog dialog;

    /**
     * Holds the fragment's arguments once initData runs. It is passed to every provider Login
     * call, and the guest flow writes account_type, content_type and certification_flag into it.
     */
    private Bundle bundle;

    /**
     * Set in onAttach, before onCreateView needs it for the layout lookup. The certification
     * branch of handleErrorCode casts it to PDSDKMainActivity.
     */
    private Activity mActivity;

    private boolean isOut = false;
    private boolean isNetwork = false;

    private String mAccountStr;

    /**
     * Provider code for the last click: 0 Google, 1 Facebook, 2 guest, 4 Twitter, 5 Line, 6 VTC. A
     * value of -1 means the clicked view matched no button, so a verification result triggers no
     * retry.
     */
    private int CLICK_LOGIN_POSITION = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * initView must run before initEvent, which attaches listeners to the views it found. initData
     * must run before any click, because every login path reads the bundle.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container,
                false);
        mActivity.getWindowManager().getDefaultDisplay();

        initView(ret);

        initData();

        initEvent();
        return ret;
    }

    /**
     * Sizes the window from two dimension resources. The dialog's window already exists at this
     * point.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Both stay empty until a verification result arrives. The first guest registration sends them
     * empty, and retries send the values returned by verification.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    /**
     * IDs are looked up by resource name. If a name is missing from the layout, findViewById
     * returns null for that field.
     */
    @Override
    protected void initView(View view) {
        btnGuestLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnTwitterLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
        btnFaceBook = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnLineLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
        btnVtcLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));
    }

    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(this);
        btnTwitterLogin.setOnClickListener(this);

        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);

        btnLineLogin.setOnClickListener(this);
        if (btnVtcLogin != null) {
            btnVtcLogin.setOnClickListener(this);
        }
        // Runs last and calls getDialog(), so it relies on the fragment being shown as a dialog.
        onHandleSystemEvent();
    }

    /**
     * The listener returns true for every back-key event, down and up, so the dialog is never
     * dismissed by Back. Only ACTION_DOWN builds the alert, so one press shows one alert.
     * Confirming ends the whole process with System.exit(0), and cancelling only closes the alert.
     * Other keys return false and are handled as usual.
     */
    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ret = true;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(
                                        ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(
                                        ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                System.exit(0);
                                            }
                                        })
                                .setNegativeButton(
                                        ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"),
                                        null)
                                .show();
                    }
                }
                return ret;
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        // Registers this fragment with ThirdManager, which also receives every activity result
        // below.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // The code is reset on each click. For example, tapping the Facebook button sets it to 1
        // and then calls onFbLogin.
        CLICK_LOGIN_POSITION = -1;
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
            CLICK_LOGIN_POSITION = 4;
            onTwitterLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            CLICK_LOGIN_POSITION = 1;
            onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
            CLICK_LOGIN_POSITION = 5;
            onLineLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
            CLICK_LOGIN_POSITION = 6;
            onVtcLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ThirdManager first, whatever its request code.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        //验证码返回码处理
        try {
            // A replay happens only when both the request code and the result code are 10861. Any
            // other result code for this request hides the progress HUD. A null data intent throws
            // here and ends up in the catch below.
            if (requestCode == 10861) {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // Code 3 has no action. For code 2, the guest registration is sent again, this
                    // time with the new ticket and rand.
                    if (CLICK_LOGIN_POSITION == 3) {
                    } else if (CLICK_LOGIN_POSITION == 4) {
                        TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket,
                                vertifyRand,
                                false);
                    } else if (CLICK_LOGIN_POSITION == 1) {

                        FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket,
                                vertifyRand,
                                false);
                    } else if (CLICK_LOGIN_POSITION == 2) {
                        doGuestConfirm();
                    } else if (CLICK_LOGIN_POSITION == 0) {
                        GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 5) {
                        LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket,
                                vertifyRand,
                                false);
                    } else if (CLICK_LOGIN_POSITION == 6) {
                        VTCApi.getInstance().reDoFastLogin(mActivity, vertifyTicket,
                                vertifyRand,
                                false);
                    }
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onGuestLogin() {
        // Guest sign-in has no provider step and goes straight to device registration.
        doGuestConfirm();
    }

    public void onFbLogin() {
        // Each provider Login receives this fragment and the shared argument bundle.
        FacebookApi.getInstance().Login(this, bundle);
    }

    public void onTwitterLogin() {
        TwiiterApi.getInstance().Login(this, bundle);
    }

    public void onGoogleLogin() {
        GoogleApi.getInstance().Login(this, bundle);
    }

    private void onLineLogin() {
        LineApi.getInstance().Login(this, bundle);
    }

    private void onVtcLogin() {
        VTCApi.getInstance().Login(this, bundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the default editor action run.
        return false;
    }

    /**
     * Builds a PDSDKMainFragment, not an instance of this class, with the given arguments and the
     * pd_sdk_main_dialog style.
     */
    public static PDSDKMainFragment newInstance(Bundle bundle) {
        final PDSDKMainFragment f = new PDSDKMainFragment();
        f.setArguments(bundle);
        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return f;
    }

    /**
     * 游客登录确认
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        // The HUD shown here is hidden on success before parsing, and on failure after
        // handleErrorCode runs.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));

        // Writes into the shared argument bundle, so the certification fragment opened by
        // handleErrorCode also sees this account type.
        bundle.putString("account_type", "guest_acc_type");

        PDRegistRequestBean registRequestBean = new PDRegistRequestBean();
        registRequestBean.setVertifyTicket(vertifyTicket);
        registRequestBean.setVertifyRand(vertifyRand);

        PDRegisterRequest.RegistByDevice(mActivity, registRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDLog.e("guest login failed " + statusCode + " " + content);
                handleErrorCode(statusCode, content, res);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Codes 10111104 and 10111105 only hide the HUD, which the caller then hides again. Code
     * 10111106 only logs. Code 10111107 reads a certification flag from the response, which must
     * be a JSONObject, puts it and content_type 1000 into the bundle, and switches the host to
     * PDSDKCertificationFragment. Any other code does nothing here.
     */
    private void handleErrorCode(int statusCode, String content, Object result) {
        switch (statusCode) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:
                String certificate_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certificate_flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
        }
    }

    /**
     * 游客登录成功
     */
    private void doGuestLoginSuccess(String strdata) {
        try {
            // Given data such as {"id":"42","recode":…,"token":"t","userid":"u"}, account_id and
            // nickname both become "Guest_42". getString throws if any of the four keys is
            // missing, and that sends control to the failure report below.
            JSONObject dataJson = new JSONObject(strdata);

            // This local Bundle shadows the field, so the login callback gets a fresh bundle that
            // holds only the four keys set below.
            Bundle bundle = new Bundle();

            String gid = dataJson.getString("id");

            // The value is discarded. The call only makes "recode" a required key.
            dataJson.getString("recode");

            String strToken = dataJson.getString("token");
            String strUserid = dataJson.getString("userid");

            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);

            mAccountStr = "Guest_" + gid;

            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);

            // Success is reported before the local save, so a failed save cannot undo the reported
            // login.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // 游客登录成功写入本地
            try {
                // Errors while saving are swallowed, and the flow still finishes the activity.
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(
                            "Guest_" + gid,
                            strToken,
                            strUserid,
                            "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
            }

            // The activity is finished only on this success path. A parse failure leaves the
            // dialog open.
            mActivity.finish();
        } catch (Exception e) {
            // A parse failure is reported as RESULT_CODE_FAIL with the placeholder token
            // "errorToken".
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }
}
