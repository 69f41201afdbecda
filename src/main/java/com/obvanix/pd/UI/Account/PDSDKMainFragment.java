/*
 * Shows the login choice dialog: guest and account open other dialogs in the hosting
 * PDSDKMainActivity, while Facebook and Google start third-party login through their API
 * singletons. The fragment's arguments bundle is passed unchanged to whichever path is taken.
 * ThirdManager is bound to this fragment in initData and sees every activity result first, so
 * onActivityResult must keep forwarding to it. When a result with request code 10861 (the captcha
 * code) comes back, the provider recorded at click time decides which login check is retried. The
 * Back key asks whether to exit instead of closing the dialog.
 */
package com.obvanix.pd.UI.Account;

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

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;

/**
 * 登录主界面 (没有自己主界面的区域): 游客、账号密码、Facebook、Google
 */
public class PDSDKMainFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Captured in onAttach, which the fragment lifecycle runs before onCreateView, so the inflate
     * and resource lookups can rely on it.
     */
    private Activity mActivity;
    /**
     * Arguments handed on to the next dialog or to the third-party Login calls; null when the
     * fragment was created without arguments.
     */
    private Bundle bundle;
    private Button btnGuest, btnAccount, btnFacebook, btnGoogle;
    // 0 Google 1 Facebook, 验证码通过后按它重试
    private int CLICK_LOGIN_POSITION = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is applied in onResume because the dialog window exists by then; both dimensions
        // are looked up by resource name.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        btnGuest = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnAccount = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email"));
        btnFacebook = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGoogle = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        // Binds this fragment to ThirdManager before any button can be pressed, so the Login calls
        // and onFragmentResult below work against the same fragment.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    protected void initEvent() {
        btnGuest.setOnClickListener(this);
        btnAccount.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        // 返回键: 确认后退出游戏
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Other keys are not consumed, so their normal handling continues.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Only the down event opens the confirmation; the up event still reaches return
                // true, so one press shows one dialog and Back never dismisses this dialog.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                            .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming ends the whole process, not just this activity.
                                    System.exit(0);
                                }
                            })
                            .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                            .show();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Reset first so a guest or account click leaves no stale provider, and a later captcha
        // result then retries nothing.
        CLICK_LOGIN_POSITION = -1;
        if (v == btnGuest) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKGuestConfirmFragment", bundle);
        } else if (v == btnAccount) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
        } else if (v == btnFacebook) {
            CLICK_LOGIN_POSITION = 1;
            FacebookApi.getInstance().Login(this, bundle);
        } else if (v == btnGoogle) {
            CLICK_LOGIN_POSITION = 0;
            GoogleApi.getInstance().Login(this, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        // 10861 is PDTencentCaptchaActivity.CAPTCHA_CODE, which that activity also sets as the
        // result code only after verification; any other result code means the captcha was not
        // passed.
        if (requestCode == 10861) {
            if (resultCode == 10861 && data != null) {
                String vertifyTicket = data.getStringExtra("vertify_ticket");
                String vertifyRand = data.getStringExtra("vertify_rand");
                // Example: after tapping Facebook the position is 1, so the Facebook check is
                // redone with the ticket and rand; with -1 nothing is retried.
                if (CLICK_LOGIN_POSITION == 1) {
                    FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                } else if (CLICK_LOGIN_POSITION == 0) {
                    GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                }
            } else {
                // Captcha not passed: hides the progress indicator so it does not stay on screen.
                PDProgressHelper.getInstance().hideHud();
            }
        }
    }
}
