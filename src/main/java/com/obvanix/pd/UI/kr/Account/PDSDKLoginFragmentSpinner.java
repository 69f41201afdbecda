/*
 * Shows the login choice dialog with Google, Facebook, Naver and guest buttons, but only after the
 * player has agreed to the terms. onCreateView reads the "isConfirmed" config value. When that
 * value is empty, it returns a blank view and asks the host PDSDKMainActivity to switch to
 * PDSDKUserConfirmFragment instead. A click records the chosen provider in CLICK_LOGIN_POSITION
 * and passes the fragment and its argument bundle to that provider's Login; the guest button moves
 * to PDSDKGuestConfirmFragment with guest_confirm_type set to false. Activity results go to
 * ThirdManager first, and a 10861 result replays the chosen provider's check with the returned
 * ticket and rand.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;

public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private ImageView imageTitle;
    /**
     * Argument bundle read in initData and forwarded to every provider login and screen switch;
     * onGuestLogin writes into it, so it must not be null when the guest button is pressed.
     */
    private Bundle bundle;
    private AlertDialog dialog;
    private ImageView btnGuestLogin;
    private Button btnGuestConfirm;   // 游客紧急确认按钮
    private Button btnGuestCancel;    // 游客紧急取消按钮

    private ImageView btnGooglePlus; //google + 登录按钮
    private ImageView btnFaceBook;  //facebook 登录按钮
    private ImageView btnNaverLogin; //naver 登录按钮

    private String mAccountStr;      //账户Id
    private boolean isOut = false;
    private boolean isNetwork = false;

    private ImageView back;       // 返回主页面按钮
    /**
     * Filled from the result intent in onActivityResult and handed straight to the chosen
     * provider's re-check, together with vertifyRand.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    /**
     * Host activity saved in onAttach; every screen switch casts it to PDSDKMainActivity, so the
     * fragment must be attached to one.
     */
    private Activity mActivity;

    /**
     * Written by onClick before each login starts and read by onActivityResult to decide which
     * provider to re-check; -1 means the last click matched no button.
     */
    private int CLICK_LOGIN_POSITION = -1; // 0 Google 1 Facebook 2 游客 3 普通login 7 Naver
    private String isConfirmed;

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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main",mActivity), container, false);
        // initData runs before the consent check so the bundle is ready to hand to the consent
        // screen.
        initData();
        isConfirmed = SPUtils.getConfigSP("isConfirmed");
        PDLog.d("isConfirmed type :" +isConfirmed);
        // A missing or empty consent value returns a bare View, so nothing shows here while the
        // host swaps in the consent dialog; buttons and the back-key handler are then never set
        // up.
        if (TextUtils.isEmpty(isConfirmed)){
            PDLog.d("玩家还没有授权，弹出授权框");
            view = new View(mActivity);
            ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKUserConfirmFragment",bundle);
        }else {
            PDLog.d("玩家已经授权");
            // Views must be found before initEvent attaches listeners to them.
            initView(view);
            initEvent();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizes the dialog window from dimension resources on every resume, which needs
        // getDialog() to return a dialog.
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w, h);
    }


    @Override
    protected void initView(View rootView) {
        btnGooglePlus = rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_google_iv"));
        btnFaceBook = rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_facebook_iv"));
        btnNaverLogin = rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_naver_iv"));


        btnGuestLogin = rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_iv"));

    }

    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        btnNaverLogin.setOnClickListener(this);
        // The back-key handler is attached only on this path, that is, when consent was already
        // stored.
        onHandleSystemEvent();
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Returns false so editor actions keep their default handling.
        return false;
    }

    /**
     * 创建账号列表登录对话框
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle bundle) {
        // Creating the fragment here means getArguments later returns this bundle and the dialog
        // uses the SDK theme.
        PDSDKLoginFragmentSpinner fragment = new PDSDKLoginFragmentSpinner();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }


    //Handler 系统事件
    public void onHandleSystemEvent() {
        Dialog dialog = getDialog();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every BACK event, down or up, is consumed so the key cannot dismiss the dialog;
                // only ACTION_DOWN builds the prompt, so one press shows one prompt.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming ends the whole process; the cancel button has
                                        // no listener and only closes the prompt.
                                        System.exit(0);
                                    }
                                })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        // Registers this fragment with ThirdManager before any button can be pressed; provider
        // results are later forwarded to it in onActivityResult.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }


    @Override
    public void onClick(View v) {

        // Reset first so a click on any other view leaves -1 and a later result triggers no
        // re-check. Example: tapping the Naver image sets 7, so a 10861 result calls
        // NaverApi.reDoFastLogin.
        CLICK_LOGIN_POSITION = -1;
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_google_iv")) {
            CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_naver_iv")) {
            CLICK_LOGIN_POSITION = 7;

            onNaverLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_facebook_iv")) {
            CLICK_LOGIN_POSITION = 1;
            onFbLogin();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_guest_iv")) {
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        }
    }

    //游客弹窗处理
    private void onGuestLogin() {
        // Written into the shared bundle before the switch, so the guest confirm screen receives
        // it along with the original arguments.
        bundle.putBoolean("guest_confirm_type", false);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKGuestConfirmFragment", bundle);
    }

    //普通用户登录
    private void onAccountLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches ThirdManager first, whatever its codes, before the check below.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        try {
            // Only when both the request and result codes are 10861 are the ticket and rand read;
            // a 10861 request with any other result code just hides the progress HUD.
            if (requestCode == 10861) {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // Positions 3 and 2 take no action; 0, 1 and 7 re-run Google, Facebook or
                    // Naver with the returned values and false.
                    if (CLICK_LOGIN_POSITION == 3) {

                    } else if (CLICK_LOGIN_POSITION == 0) {
                        GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 1) {
                        FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 2) {
                    } else if (CLICK_LOGIN_POSITION == 7) {
                        NaverApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    }

                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a null data intent on the 10861 path, is printed and
            // swallowed.
            ex.printStackTrace();
        }
    }

    public void onFbLogin() {
        // CLICK_LOGIN_POSITION is already 1 here, so a later 10861 result routes to the Facebook
        // re-check.
        FacebookApi.getInstance().Login(this,bundle);
    }

    public void onNaverLogin(){
        // CLICK_LOGIN_POSITION is already 7 here, so a later 10861 result routes to the Naver
        // fast-login retry.
        NaverApi.getInstance().Login(this,bundle);
    }


    public void onGoogleLogin() {
        // CLICK_LOGIN_POSITION is already 0 here, so a later 10861 result routes to the Google
        // re-check.
        GoogleApi.getInstance().Login(this,bundle);
    }
}
