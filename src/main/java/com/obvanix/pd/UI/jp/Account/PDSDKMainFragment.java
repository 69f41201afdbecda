/*
 * Shows the SDK's login-method chooser as a dialog fragment and starts a guest, Google, Facebook,
 * Twitter, Line or VTC login when the matching button is tapped. onCreateView must run initView,
 * then initData, then initEvent, because the listeners attach to views found first and the
 * arguments bundle is read before any login can use it. Each tap records a login code in
 * CLICK_LOGIN_POSITION, and onActivityResult uses that code to rerun the same login with a
 * verification ticket and rand. Guest login asks for confirmation, registers by device, reports
 * the account through PDReflectResult, stores it locally and finishes the host activity.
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
 * Also the click listener for every login button; onEditorAction is implemented but only declines
 * the action.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener
{

    private LinearLayout lv_GuestLogin, lv_FaceBook, lv_nGooglePlus;


    private Button btnGuestLogin, btnTwitterLogin, btnFaceBook, btnGooglePlus, btnLineLogin,btnVtcLogin;
    private ImageView imageTitle, back;
    private boolean isOut = false;

    /**
     * Set only on a successful guest login, as "Guest_" followed by the server id.
     */
    private String mAccountStr;
    private boolean isNetwork = false;
    /**
     * Ticket and rand from the last verification result; doGuestConfirm sends them, and
     * onActivityResult passes them to the third-party retry calls.
     */
    private String vertifyTicket = "", vertifyRand = "";
    /**
     * Login code of the last tapped button: 0 Google, 1 Facebook, 2 guest, 4 Twitter, 5 Line, 6
     * VTC, and -1 when the tap matched no button.
     */
    private int CLICK_LOGIN_POSITION = -1;

    /**
     * Captured in onAttach and used for resources, dialogs, the progress HUD and finishing the
     * host.
     */
    private Activity mActivity;


    private Button btnGuestConfirm, btnGuestCancel;


    /**
     * The fragment arguments; the same object is handed to every third-party login and is written
     * to by doGuestConfirm and handleErrorCode.
     */
    private Bundle bundle;


    /**
     * The guest confirmation dialog, kept in a field so its button listeners can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }





    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();

        initView(ret);
        initData();
        initEvent();

        return ret;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The size is reapplied on every resume, so it is set again whenever the fragment returns
        // to the foreground.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(width, height);

    }





    @Override
    protected void initView(View view)
    {



        btnGuestLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnTwitterLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
        btnFaceBook = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnLineLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
        // This button may be absent from the layout; initEvent null-checks only this one.
        btnVtcLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));
    }

    @Override
    protected void initEvent()
    {

        btnGuestLogin.setOnClickListener(this);
        btnTwitterLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        btnLineLogin.setOnClickListener(this);
        if(btnVtcLogin!=null)
            btnVtcLogin.setOnClickListener(this);
        // Runs after the views are bound and needs getDialog(), so the dialog must already exist
        // when onCreateView runs.
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent()
    {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Every back-key event is consumed, up as well as down, so the back key never
                // dismisses the chooser; the exit prompt opens only on ACTION_DOWN, giving one
                // prompt per press.
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        // Confirming the prompt ends the whole process rather than
                                        // just closing the dialog.
                                        System.exit(0);
                                    }
                                }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                .show();
                    }
                    ret = true;
                }

                return ret;
            }
        });
    }




    @Override
    protected void initData()
    {
        bundle = this.getArguments();
        // Lets the third-party login manager bind to this fragment before any login button can be
        // tapped.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v)
    {
        // Resetting first means a click on an unmatched view leaves -1, and a later verification
        // result then reruns nothing.
        CLICK_LOGIN_POSITION = -1;
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu"))
        {
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw"))
        {
            CLICK_LOGIN_POSITION = 4;
            onTwitterLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb"))
        {
            CLICK_LOGIN_POSITION = 1;
            onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp"))
        {
            CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line"))
        {
            CLICK_LOGIN_POSITION = 5;
            onLineLogin();
        }else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc"))
        {
            CLICK_LOGIN_POSITION = 6;
            onVtcLogin();
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // The manager receives every result first, whatever its codes; only the verification
        // result is handled below.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        try
        {
            // Both the request code and the result code must be 10861 before the ticket and rand
            // are read; any other result code for this request just hides the progress HUD.
            if (requestCode == 10861)
            {

                if (resultCode == 10861)
                {

                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");

                    // Code 3 is never set by onClick, and its branch does nothing. For example,
                    // after a Facebook tap (code 1), a verification result reruns the Facebook
                    // login check with the new ticket and rand.
                    if (CLICK_LOGIN_POSITION == 3)
                    {
                    } else if (CLICK_LOGIN_POSITION == 4)
                    {

                        TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 1)
                    {
                        FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 2)
                    {

                        // The guest path re-registers directly with the new ticket instead of
                        // showing the confirmation dialog again.
                        doGuestConfirm();
                    } else if (CLICK_LOGIN_POSITION == 0)
                    {
                        GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 5)
                    {
                        LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    }else if (CLICK_LOGIN_POSITION == 6)
                    {
                        VTCApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    }
                } else
                {
                    PDProgressHelper.getInstance().hideHud();
                }

            }
        } catch (Exception e)
        {
            // A result with null data throws when the extras are read, and that exception ends up
            // here.
            e.printStackTrace();
        }
    }

    public void onGuestLogin()
    {

        // Builds a fresh confirmation dialog on each guest tap. Confirm registers and then
        // dismisses; Cancel and the back image only dismiss.
        View view = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
        dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
        btnGuestConfirm = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
        btnGuestCancel = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
        back = view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Size and content are applied after show(), once the dialog has built its window, so the
        // custom view replaces the default alert layout and the size is not overwritten.
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        params.height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    public void onFbLogin()
    {
        // Each third-party login receives this fragment, so results return through
        // onActivityResult, along with the shared arguments bundle.
        FacebookApi.getInstance().Login(this, bundle);
    }


    public void onTwitterLogin()
    {
        TwiiterApi.getInstance().Login(this, bundle);
    }

    public void onGoogleLogin()
    {
        GoogleApi.getInstance().Login(this, bundle);
    }

    private void onLineLogin() {
        LineApi.getInstance().Login(this, bundle);
    }
    private void onVtcLogin() {
        VTCApi.getInstance().Login(this, bundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Returning false leaves the editor action to the default handling.
        return false;
    }

    /**
     * The arguments set here become the bundle that initData reads.
     */
    public static PDSDKMainFragment newInstance(Bundle bundle)
    {
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(bundle);
        // A normal dialog with the SDK's dialog theme.
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }


    private void doGuestConfirm()
    {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // This marks the shared bundle as a guest account, so the marker is still there when the
        // bundle is forwarded to the certification screen.
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean registRequestBean = new PDRegistRequestBean();
        registRequestBean.setVertifyTicket(vertifyTicket);
        registRequestBean.setVertifyRand(vertifyRand);

        PDRegisterRequest.RegistByDevice(mActivity, registRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result)
            {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The response data is parsed as a JSON string; a parse failure is reported as a
                // failed login, not thrown.
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object res)
            {
                PDLog.e("guest login failed " + statusCode + " " + content);
                // The HUD is hidden after error handling for every status code, including codes
                // whose branch already hid it.
                handleErrorCode(statusCode, content, res);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    private void handleErrorCode(int statusCode, String content, Object result)
    {
        switch (statusCode)
        {
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111104:
                PDProgressHelper.getInstance().hideHud();

                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();

                break;
            case 10111107:
                // The failure payload is assumed to be a JSONObject. The certification flag taken
                // from it, together with content type 1000, travels in the shared bundle to the
                // certification fragment that the host activity switches to.
                String certificate_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certificate_flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;

            default:
                break;
        }
    }

    private void doGuestLoginSuccess(String strdata)
    {
        try
        {

            JSONObject dataJson = new JSONObject(strdata);
            // This local bundle shadows the field, so the login result is built fresh and the
            // arguments bundle is left unchanged.
            Bundle bundle = new Bundle();

            String gid = dataJson.getString("id");
            // The value is discarded, but getString throws if the key is missing, so a response
            // without "recode" takes the failure path.
            dataJson.getString("recode");
            String strToken = dataJson.getString("token");
            String strUserid = dataJson.getString("userid");

            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            // For example, id "42" gives "Guest_42" as both account_id and nickname.
            mAccountStr = "Guest_" + gid;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);


            // A local storage failure is swallowed, so the login still counts and the activity
            // still finishes.
            try
            {
                if (PDDBManager.getInstance() != null)
                    PDDBManager.getInstance().login("Guest_" + gid, strToken, strUserid, "ACCOUNT", "guest_acc_type");
            } catch (Exception e)
            {

            }

            // Finishing happens only after the success callback and the storage attempt.
            mActivity.finish();
        } catch (Exception e)
        {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // Any missing key or malformed JSON reaches this point and reports a failure carrying
            // a placeholder token.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }


    }
}
