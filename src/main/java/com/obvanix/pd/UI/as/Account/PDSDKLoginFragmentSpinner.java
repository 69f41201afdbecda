/*
 * Shows a login dialog with a guest button and buttons for several third-party providers, and
 * sends each click either to a register-by-device request or to the matching provider API, passing
 * along the fragment's argument bundle. The click handler records which button was pressed in
 * CLICK_LOGIN_POSITION. When a verification screen returns with request and result code 10861,
 * onActivityResult reruns the same login with the returned ticket and rand. A successful guest
 * login parses the token and user id, reports them through PDReflectResult, stores the login in
 * PDDBManager when it exists, and finishes the host activity. onAttach must run before
 * onCreateView, because mActivity is used to resolve the layout.
 */
package com.obvanix.pd.UI.as.Account;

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
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * onEditorAction always returns false, so editor actions keep their default handling; clicks go
 * through onClick.
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener{

    /**
     * btnVtcLogin may be missing from the layout, which is why initEvent checks it for null; the
     * other buttons are assumed present.
     */
    private Button btnGuestLogin,  btnTwitterLogin,  btnFaceBook, btnGooglePlus,btnLineLogin,btnVtcLogin;

	private Button btnGuestConfirm, btnGuestCancel;
    private ImageView imageTitle;
    private ImageView back;
    private Bundle bundle;
	private Activity mActivity;
	private boolean isOut = false;
	private String mAccountStr;
	private boolean isNetwork = false;
    private AlertDialog dialog;
    /**
     * Both values stay empty until a verification result arrives, so a first guest attempt sends
     * empty ticket and rand strings in the request bean.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because every later dialog, progress HUD, request and finish() call uses
		// this activity reference.
		mActivity = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and every id, string, dimension and style are looked up by name through
		// ResourcesUtil at runtime rather than through generated R constants.
		View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity),
				container, false);
		mActivity.getWindowManager().getDefaultDisplay();

		// The order matters: initEvent attaches listeners to the buttons found by initView, and
		// its key listener calls getDialog(), so the dialog must already exist.
		initView(ret);
		initData();
		initEvent();
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the window size from two dimension resources on every resume, replacing the
		// dialog's default wrap-content size.
		int width = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}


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
        onHandleSystemEvent();
	}


	/*
	 * 拦截物理返回键
	 */
	public void onHandleSystemEvent() {
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
                boolean ret = false;
				// Every back-key event, both down and up, is consumed by returning true, so back
				// never dismisses the dialog; the action runs only on ACTION_DOWN, so one press
				// acts once.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // If the app key equals this fixed value, back reports a failed login with
                        // an empty bundle and finishes the activity; otherwise a confirm dialog
                        // appears whose positive button ends the whole process with System.exit(0)
                        // and whose negative button just closes it.
                        if (PDAppInfoUtils.getInstance().getPDAppKey().equals("PD_APP_KEY_PLACEHOLDER")) {
                            PDLog.d("东南亚启源女神点击物理回退键直接关闭登陆");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                        } else {
                            new AlertDialog.Builder(mActivity)
                                    .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                    .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            System.exit(0);
                                        }
                                    }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                    .show();
                        }
                    }
                    ret = true;
				}
                return ret;
			}
		});
	}

	@Override
	protected void initData() {
		bundle = getArguments();
        ThirdManager.getInstance().initThirdOnFragment(this);
	}

    /**
     * Codes set in onClick are 0 Google, 1 Facebook, 2 guest, 4 Twitter, 5 Line and 6 VTC; -1
     * means no match, and 3 is tested in onActivityResult but never set here.
     */
    private int CLICK_LOGIN_POSITION = -1;
	@Override
	public void onClick(View v) {
	    // Reset first so that a click on an unknown view leaves -1, and a later verification
	    // result then matches no branch.
	    CLICK_LOGIN_POSITION = -1;
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) { // 游客登陆
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) { // 推特
            CLICK_LOGIN_POSITION = 4;
            onTwitterLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) { // FaceBook
            CLICK_LOGIN_POSITION = 1;
            onFbLogin();
        }  else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) { // GooglePlus
            CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) { // Line
            CLICK_LOGIN_POSITION = 5;
            onLineLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) { // vtc
            CLICK_LOGIN_POSITION = 6;
            onVtcLogin();
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result goes to ThirdManager first, so provider SDK results reach their handlers
        // even when the request code is not 10861.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);

        try {
            // Only the pair 10861 and 10861 retries a login; any other result code for this
            // request only hides the HUD. Exceptions raised here, for example from a null data
            // intent, are caught and printed.
            if (requestCode == 10861) {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // Example: the user taps Twitter, so the position becomes 4; verification
                    // returns 10861, and TwiiterApi.reDoFastLogin runs again with the new ticket
                    // and rand.
                    if (CLICK_LOGIN_POSITION == 3) {

                    } else if (CLICK_LOGIN_POSITION == 4) {
                        // Twitter
                        TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);

                    } else if (CLICK_LOGIN_POSITION == 1) {
                        // FaceBook
                        FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);

                    } else if (CLICK_LOGIN_POSITION == 2) {
                        // 游客
                        doGuestConfirm();
                    } else if (CLICK_LOGIN_POSITION == 0) {
                        // Google
                        GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand ,false);

                    } else if (CLICK_LOGIN_POSITION == 5) {
                        // Line
                        LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    } else if (CLICK_LOGIN_POSITION == 6) {
                        // VTC
                        VTCApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                    }

                } else {
                    PDProgressHelper.getInstance().hideHud(); // 验证未通过，关闭加载框
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //游客登陆
    public void onGuestLogin() {

        // Guest login sends the request right away, with no confirmation step.
        doGuestConfirm();
	}

    //Facebook 登陆
    public void onFbLogin() {
        // Each provider login gets this fragment so that results can come back through
        // onActivityResult, along with the argument bundle.
        FacebookApi.getInstance().Login(this, bundle);
    }

    //Twitter登陆
    public void onTwitterLogin() {
        TwiiterApi.getInstance().Login(this, bundle);
    }

    //Google登陆
    public void onGoogleLogin() {
        GoogleApi.getInstance().Login(this, bundle);
    }
    //Line登陆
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
	 * Builds a PDSDKMainFragment, not this class, with the bundle as its arguments and the SDK
	 * dialog style.
	 */
	public static PDSDKMainFragment newInstance(Bundle bundle) {
		PDSDKMainFragment fragment = new PDSDKMainFragment();
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	private void doGuestConfirm() {
		PDLog.i("Start regist by guest");
        // The HUD shown here is hidden in both the success and the failure callback.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
		// This writes into the shared argument bundle, which handleErrorCode later passes on to
		// the certification fragment.
		bundle.putString("account_type", "guest_acc_type");

        PDRegistRequestBean registRequestBean = new PDRegistRequestBean();
        registRequestBean.setVertifyTicket(vertifyTicket);
        registRequestBean.setVertifyRand(vertifyRand);

        // The request bean carries only the latest verification ticket and rand, so a retry after
        // verification reuses the values set in onActivityResult.
        PDRegisterRequest.RegistByDevice(mActivity, registRequestBean , new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, HttpMoudleBase result) {
				PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
				// The response data is turned to a string and parsed again as JSON in
				// doGuestLoginSuccess.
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
     * Only 10111107 navigates: it reads the certification flag from the response, which is cast to
     * JSONObject, adds content_type 1000 and the flag to the bundle, and asks the host, cast to
     * PDSDKMainActivity, to show the certification fragment. 10111106 only logs, and 10111104 and
     * 10111105 hide the HUD.
     */
    private void handleErrorCode(int statusCode, String content, Object result) {
        switch (statusCode) {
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
                String certificate_flag = BaseMethod.getCertificationFlag((JSONObject)result);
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
			// The keys id, recode, token and userid are all required; any missing key throws,
			// which leads to the failure callback with the token "errorToken".
			JSONObject dataJson = new JSONObject(strdata);

			Bundle bundle = new Bundle();
			String gid = dataJson.getString("id");
			// The value is discarded; reading it only makes the response fail when recode is
			// absent.
			dataJson.getString("recode");
			String strToken = dataJson.getString("token");
			String strUserid = dataJson.getString("userid");
			bundle.putString("token", strToken);
			bundle.putString("userid", strUserid);
			// Example: an id of "42" gives "Guest_42" as both account_id and nickname.
			mAccountStr = "Guest_" + gid;
			bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname",mAccountStr);
			// Success is reported before the database write, so a failure in PDDBManager, which is
			// caught and ignored, does not change the reported result.
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + gid, strToken, strUserid,
                            "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {

            }

            // This is reached only after parsing succeeds; on a parse error the activity stays
            // open with only the failure callback sent.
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
