/*
 * Shows a login dialog with guest and third-party provider buttons, and sends each click either to
 * that provider's API or to a device-based guest registration request. Each click stores a
 * provider code in CLICK_LOGIN_POSITION. When a verification screen returns request and result
 * code 10861, onActivityResult uses the stored code to replay the same provider's login with the
 * returned ticket and rand. A successful guest registration is parsed into a token/userid bundle
 * for PDReflectResult.callBackLogin, after which the host activity finishes.
 */
package com.obvanix.pd.UI.vn.Account;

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

public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    private Activity mActivity;
    private Bundle bundle;
    private ImageView back;
    private AlertDialog dialog;
    private boolean isOut = false;
    private boolean isNetwork = false;
    private ImageView imageTitle;
    /**
     * Stays empty until a verification result fills it, so the first guest attempt sends empty
     * ticket and rand values.
     */
    private String vertifyTicket = "";
    private Button btnGuestLogin;
    private Button btnTwitterLogin;
    private Button btnGooglePlus;
    private Button btnFaceBook;
    private Button btnGuestConfirm;
    private Button btnGuestCancel;
    private Button btnLineLogin;
    private Button btnVtcLogin;
    private String mAccountStr;
    private String vertifyRand = "";
    /**
     * Provider codes set by onClick: 0 Google, 1 Facebook, 2 guest, 4 Twitter, 5 Line, 6 VTC; -1
     * means no button matched.
     */
    private int CLICK_LOGIN_POSITION = -1;//点击的位置

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime through ResourcesUtil instead of a generated
        // R constant.
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();

        // Order matters: views must be found before initEvent attaches listeners to them, and
        // initData loads the arguments bundle that the provider logins and guest registration use.
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window size comes from two dimen resources and is applied in onResume, once
        // the dialog's window exists.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View v) {
        btnGuestLogin = v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnTwitterLogin = v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
        btnFaceBook = v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnLineLogin = v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
        btnVtcLogin = v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));

    }

    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(this);
        btnTwitterLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        btnLineLogin.setOnClickListener(this);
        // findViewById returns null when the inflated layout has no VTC button, so this listener
        // is attached only when one exists; the other buttons have no such check.
        if (null != btnVtcLogin) {
            btnVtcLogin.setOnClickListener(this);
        }
        onHandleSystemEvent();
    }

    // 返回键：弹框确认后退出进程
    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed on both down and up so it never dismisses the dialog;
                // the confirmation appears only on ACTION_DOWN, so one press gives one prompt.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Confirming ends the whole process, not just this dialog;
                                        // the cancel button has a null listener and only closes
                                        // the prompt.
                                        System.exit(0);
                                    }
                                })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                .show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        // Registers this fragment with ThirdManager so provider flows can report back through it;
        // onActivityResult forwards every result there.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {

        // Reset first, so a click on a view that matches no branch leaves no earlier provider code
        // behind.
        CLICK_LOGIN_POSITION = -1;
        // 游客登录
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        }
        // twitter登录
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
            CLICK_LOGIN_POSITION = 4;
            onTwitterLogin();
        }
        // facebook登录
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            CLICK_LOGIN_POSITION = 1;
            onFbLogin();
        }
        // google登录
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();
        }
        // line登录
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
            CLICK_LOGIN_POSITION = 5;
            onLineLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
            CLICK_LOGIN_POSITION = 6;
            onVtcLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ThirdManager first, whatever its request code; the 10861 block
        // below runs in addition.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        // Exceptions are only printed, for example when data is null and getStringExtra cannot be
        // called on it.
        try {
            if (requestCode == 10861) {
                // Any result code other than 10861 means no ticket came back, so only the progress
                // HUD is hidden. Example: after a Facebook click (code 1), a 10861 result calls
                // reDoFaceBookLoginCheck with the new ticket and rand.
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    if (CLICK_LOGIN_POSITION == 3) {

                    } else if (CLICK_LOGIN_POSITION == 4) {
                        TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 1) {
                        FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 2) {
                        // Guest retries go through doGuestConfirm again, which now sends the
                        // ticket and rand just stored in the fields.
                        doGuestConfirm();
                    } else if (CLICK_LOGIN_POSITION == 0) {
                        GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 5) {
                        LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 6) {
                        VTCApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    }
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //游客登陆
    public void onGuestLogin() {
        // Guest login needs no provider SDK; it goes straight to device registration with the
        // current ticket and rand.
        doGuestConfirm();
    }

    //facebook登陆
    public void onFbLogin() {
        // Each provider login receives this fragment and its arguments bundle, so results can come
        // back through onActivityResult.
        FacebookApi.getInstance().Login(this, bundle);
    }

    //twiiter登陆
    public void onTwitterLogin() {
        TwiiterApi.getInstance().Login(this, bundle);
    }

    //google登陆
    public void onGoogleLogin() {
        GoogleApi.getInstance().Login(this, bundle);
    }

    //line登录
    private void onLineLogin() {
        LineApi.getInstance().Login(this, bundle);
    }

    //VTC登录
    private void onVtcLogin() {
        VTCApi.getInstance().Login(this, bundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to their default handling.
        return false;
    }

    /**
     * Builds a PDSDKMainFragment, not this class, and gives it the bundle as arguments and the
     * named dialog style.
     */
    public static PDSDKMainFragment newInstance(Bundle bundle) {
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * do guest confirm
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        // The HUD shown here is hidden in onSuccess or onFailed.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // This writes into the fragment's arguments bundle, so the fragment must have been created
        // with arguments.
        bundle.putString("account_type", "guest_acc_type");
        // 游客注册信息组装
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
                // The response data is passed on as JSON text and parsed again in
                // doGuestLoginSuccess.
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDLog.e("guest login failed " + statusCode + " " + content);
                // handleErrorCode runs before the HUD is hidden, so its certification branch can
                // switch fragments while the HUD is still up.
                handleErrorCode(statusCode, content, res);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * 处理账号权限码
     */
    private void handleErrorCode(int statusCode, String content, Object result) {
        // 10111104 and 10111105 only hide the HUD, 10111106 only logs that a guest account cannot
        // be activated, and 10111107 opens real-name certification; any other code does nothing
        // here.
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
                //实名认证
                String certificate_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                // content_type 1000 and the certification flag travel in the shared arguments
                // bundle to PDSDKCertificationFragment.
                bundle.putInt("content_type", 1000);
                // 用Bundle传递FLAG
                bundle.putString("certification_flag", certificate_flag);
                ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
            default:
                break;
        }
    }

    private void doGuestLoginSuccess(String strdata) {
        try {
            JSONObject dataJson = new JSONObject(strdata);
            // This local bundle shadows the field, so the success data does not change the
            // fragment's arguments.
            Bundle bundle = new Bundle();
            String gid = dataJson.getString("id");
            // The value is discarded, but getString still throws when "recode" is missing, which
            // sends the flow to the failure branch below.
            dataJson.getString("recode");
            String strToken = dataJson.getString("token");
            String strUserid = dataJson.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            // An id of "123" becomes "Guest_123", used as account_id, nickname and the stored
            // account name.
            mAccountStr = "Guest_" + gid;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            // Success is reported before the local database write, and any exception from that
            // write is swallowed, so it cannot change the reported result.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + gid, strToken, strUserid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception ex) {

            }
            // The host activity is finished only on success; on a parse failure it stays open.
            mActivity.finish();
        } catch (Exception ex) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(ex);
            Bundle bundle = new Bundle();
            //异常处理标识
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }
}
