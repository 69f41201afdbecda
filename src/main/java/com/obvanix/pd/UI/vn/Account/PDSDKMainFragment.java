/*
 * Shows the SDK's login chooser as a dialog fragment and sends each button to guest registration
 * or to one third-party login provider. onClick saves which provider was picked in
 * CLICK_LOGIN_POSITION before starting it. When a verification screen returns request and result
 * code 10861, onActivityResult uses the saved ticket and rand to rerun that same provider's login,
 * or the guest registration. Guest registration posts a device registration request, reads id,
 * token and userid from the reply, reports through PDReflectResult, stores the account in
 * PDDBManager and finishes the host activity. The argument bundle from newInstance is shared by
 * every provider call and is also written to during guest registration and certification.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Acts as the click listener for every login button; its editor-action callback returns false, so
 * editor actions keep their default handling.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private boolean isOut = false; // 退出dialog
    private boolean isNetwork = false; // 是否网络异常

    private ImageView imageTitle; //标题

    private ImageView back;

    /**
     * Host activity saved in onAttach; used for layout lookup, dialogs, the progress HUD and
     * finish(), so it must be set before onCreateView runs.
     */
    private Activity mActivity;

    private LinearLayout lv_GuestLogin, lv_FaceBook, lv_nGooglePlus;

    private Button btnFaceBook, btnGooglePlus, btnGuestLogin, btnTwitterLogin, btnGuestCancel, btnGuestConfirm, btnLineLogin, btnVtcLogin;

    /**
     * Guest confirmation dialog; onGuestLogin replaces it on each call, and its button listeners
     * dismiss whichever instance is current.
     */
    private AlertDialog dialog;

    /**
     * Built as "Guest_" plus the server id, e.g. id "42" gives "Guest_42".
     */
    private String mAccountStr;

    /**
     * The same Bundle object that getArguments() returns, so the puts made in doGuestConfirm and
     * handleErrorCode change the fragment's own arguments as well.
     */
    private Bundle bundle;


    /**
     * Ticket and rand stay empty until a verification result arrives, so the first guest
     * registration sends empty strings; after a successful verification every retry sends the new
     * values.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";
    /**
     * Holds which login was started: 0 Google, 1 Facebook, 2 guest, 4 Twitter, 5 Line, 6 VTC, -1
     * none; onActivityResult uses the same numbers to pick the retry, so both places must change
     * together.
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

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is looked up by name through ResourcesUtil instead of through generated R
        // constants.
        View ret = inflater.inflate(
                ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);

        mActivity.getWindowManager().getDefaultDisplay();

        // Order matters: initEvent attaches listeners to the views found by initView, and initData
        // loads the bundle that the login calls later use.
        initView(ret);
        initData();
        initEvent();

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is done here because the dialog window already exists by onResume; both sizes
        // come from dimension resources.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {

        // Only btnVtcLogin gets a null check in initEvent; the other five are used there directly,
        // so the layout must contain all of them.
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

        // Runs from onCreateView, where the fragment's dialog already exists for getDialog().
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // The back key is consumed on both press and release, but the exit prompt opens
                // only on ACTION_DOWN, so one press shows one prompt.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // 是否退出游戏
                        new AlertDialog.Builder(mActivity).setMessage(
                                ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // 确定
                                                System.exit(0);
                                            }
                                        })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                    }
                    return true;
                }
                // Returning false leaves every other key to the dialog's default handling.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getArguments();

        // The fragment is handed to ThirdManager before any login button can be pressed;
        // onActivityResult passes it again with each result.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // Reset first so that a view id matching none of the branches leaves no stale provider for
        // onActivityResult.
        CLICK_LOGIN_POSITION = -1;

        // Ids are fetched by name at run time, so an if-chain is used instead of a switch on
        // constants.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {

            CLICK_LOGIN_POSITION = 2;
            //游客登陆

            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
            CLICK_LOGIN_POSITION = 4;
            //Twitter登陆
            onTwitterLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {

            CLICK_LOGIN_POSITION = 1;
            //FaceBook登陆
            onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            CLICK_LOGIN_POSITION = 0;
            //GooglePlus登陆
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
            //Line登陆
            CLICK_LOGIN_POSITION = 5;
            onLineLogin();


        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
            CLICK_LOGIN_POSITION = 6;
            //VTC 登陆
            onVtcLogin();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ThirdManager first, before the verification check below.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);

        try {
            // Only request code 10861 is handled here; a different result code for that request
            // just hides the progress HUD.
            if (requestCode == 10861) {

                if (resultCode == 10861) {
                    //验证成功后 继续之前的操作
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");

                    // Repeats the login matching the saved position, now with the verification
                    // ticket and rand; position 2 reruns guest registration instead.
                    if (CLICK_LOGIN_POSITION == 3) {

                    } else if (CLICK_LOGIN_POSITION == 4) {

                        TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 1) {

                        FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 2) {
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


    /**
     * -----------------------游客---------------------------------------------------------------------
     */
    public void onGuestLogin() {

        // A fresh view and dialog are built on each call, so the button listeners always refer to
        // the current dialog.
        View view = LayoutInflater.from(mActivity).inflate(
                ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
        dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();

        btnGuestConfirm = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
        btnGuestCancel = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
        back = view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));

        btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration request runs asynchronously; the dialog closes at once while
                // the progress HUD shows the request's state.
                doGuestConfirm();
                dialog.dismiss();
            }
        });

        btnGuestCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // show() comes first because the window's size and custom content are set only after the
        // dialog is shown; setContentView then replaces the dialog's default content with the
        // inflated guest view.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        params.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));

        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setContentView(view);

    }

    /**
     * --------------------fb-------------------------------------------------------------------------------
     */
    public void onFbLogin() {

        // Each provider receives this fragment and the shared argument bundle.
        FacebookApi.getInstance().Login(this, bundle);
    }

    /**
     * --------------------------------twitterLogin----------------------------------------------------
     */
    public void onTwitterLogin() {

        TwiiterApi.getInstance().Login(this, bundle);
    }

    /**
     * ------------------------------googleLogin-------------------------------------------------------
     */
    public void onGoogleLogin() {

        GoogleApi.getInstance().Login(this, bundle);
    }


    /**
     * ---------------------------------lineLogin---------------------------------------------------------
     */
    private void onLineLogin() {
        LineApi.getInstance().Login(this, bundle);
    }


    private void onVtcLogin() {
        VTCApi.getInstance().Login(this, bundle);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }


    /**
     * Factory that stores the bundle as arguments; initData reads it back, so the same bundle
     * reaches the providers and the guest flow.
     */
    public static PDSDKMainFragment newInstance(Bundle bundle) {
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(bundle);

        // A normal dialog, paired with the SDK dialog theme.
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;

    }


    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        // The HUD is hidden again in onSuccess and onFailed; handleErrorCode may hide it earlier
        // for some codes.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));

        //账号类型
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
                // The reply's data is turned into a string and parsed as JSON in
                // doGuestLoginSuccess.
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String strErrorResult, Object result) {
                PDLog.e("guest login failed " + statusCode + " " + strErrorResult);
                // The error is handled first and the HUD is hidden afterwards, whatever the status
                // code.
                handleErrorCode(statusCode, strErrorResult, result);
                PDProgressHelper.getInstance().hideHud();
            }

        });

    }

    private void handleErrorCode(int statusCode, String strErrorMsg, Object result) {
        // Only 10111107 changes the screen: it reads a certification flag from the reply JSON,
        // sets content_type 1000 and asks the host to switch fragments, which needs the host to be
        // a PDSDKMainActivity. The other listed codes only hide the HUD or log.
        switch (statusCode) {
            case 10111104:

                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:

                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                // 游戏需要激活,游客账号无法激活

                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:

                //跳转个人中心认证
                String certificate_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certificate_flag);

                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);

                break;
            default:
                break;
        }
    }

    private void doGuestLoginSuccess(String strdata) {
        try {
            // Any missing key makes getString throw JSONException, which jumps to the outer catch
            // and reports a failed login.
            JSONObject dataJson = new JSONObject(strdata);
            // This local bundle hides the field, so the login callback gets a new bundle and the
            // shared arguments stay unchanged.
            Bundle bundle = new Bundle();

            String gid = dataJson.getString("id");
            dataJson.getString("recode");
            String strToken = dataJson.getString("token");
            String strUserid = dataJson.getString("userid");

            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);

            // The same "Guest_" string is used as account_id and as nickname, e.g. "Guest_42" for
            // both.
            mAccountStr = "Guest_" + gid;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            // Success is reported before the database save, and errors in the save are swallowed,
            // so a storage error cannot turn into a failure callback.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);


            /**
             *
             * 保存到数据库
             */

            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + gid, strToken, strUserid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {


            }


            // The host activity closes only on this success path; when parsing fails, a failure
            // callback is sent with the token "errorToken" and the activity stays open.
            mActivity.finish();


        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }

    }
}
