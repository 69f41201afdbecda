/*
 * Shows the SDK's login-choice dialog and starts guest, Facebook, Google, Twitter, Line or VTC
 * login from its buttons. onCreateView builds the view, then binds the data, then wires the
 * events. Each button click records which method was chosen in CLICK_LOGIN_POSITION. When a
 * verification screen returns a ticket and rand through onActivityResult, the same method is tried
 * again with them. Guest login registers by device, and its outcome goes to
 * PDReflectResult.callBackLogin and the local account database, or to the certification fragment
 * for one error code.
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
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * Used as the first screen of PDSDKMainActivity; the guest error path casts mActivity to that
 * class.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener,View.OnClickListener{
	 private Activity mActivity;
	 private ImageView back;
	 private ImageView imageTitle;
	 private Button btnFaceBook;
	 private Button btnGooglePlus;

	 private Bundle bundle;
	 private LinearLayout lv_GuestLogin,lv_FaceBook,lv_nGooglePlus;
	 private Button btnGuestLogin,btnTwitterLogin;
	 private Button btnGuestConfirm;
	 private Button btnGuestCancel;
	 private Button btnVtcLogin;
	 private AlertDialog dialog;

	 private Button btnLineLogin;

	 /**
	  * Not read or written anywhere in this class.
	  */
	 private boolean isOut=false;
	 private boolean isNetwork=false;
	 
	 private String mAccountStr;
	 /**
	  * Empty until a verification result arrives; once set, both values stay and are sent with
	  * every later guest registration.
	  */
	 private String vertifyTicket="";
	 private String vertifyRand="";


	 /**
	  * Records the last login method clicked, for retrying after verification: 0 Google, 1
	  * Facebook, 2 guest, 4 Twitter, 5 Line, 6 VTC, and -1 for none.
	  */
	 private  int CLICK_LOGIN_POSITION=-1;
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept because views, dialogs and every login API call below need this activity.
		mActivity = activity;
	}


	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
		mActivity.getWindowManager().getDefaultDisplay();

		// Order matters: initEvent registers listeners on the buttons that initView looks up.
		initView(v);
		initData();
		initEvent();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog window takes fixed pixel sizes from dimension resources each time the
		// fragment resumes.
		int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	protected void initView(View view) {

		btnGuestLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
		btnTwitterLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
		btnFaceBook = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
		btnGooglePlus = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
		btnLineLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
		// The layout may omit this button, so it can be null; initEvent checks for that.
		btnVtcLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));



	}

	@Override
	protected void initEvent() {

		btnGuestLogin.setOnClickListener(this);
		btnTwitterLogin.setOnClickListener(this);
		btnGooglePlus.setOnClickListener(this);
		btnFaceBook.setOnClickListener(this);
		btnLineLogin.setOnClickListener(this);
		// Only the VTC button is optional; a missing button of any other kind fails with a
		// NullPointerException here.
		if (btnVtcLogin != null)
			btnVtcLogin.setOnClickListener(this);
		onHandleSystemEvent();

	}

	public void onHandleSystemEvent(){
		
		// Replaces the dialog's default Back handling.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret=false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {  
					// Work runs only on ACTION_DOWN, so one press acts once, but ret is true for
					// both down and up so the dialog never treats Back as a cancel.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// For this one app key, Back reports a failed login and closes the host
						// activity; every other key gets an exit prompt instead.
						if (PDAppInfoUtils.getInstance().getPDAppKey().equals("1582884603162")) {
							PDLog.d("东南亚启源女神点击物理回退键直接关闭登陆");

							PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
							if (mActivity != null) {
								mActivity.finish();
							}
						}else {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg")).setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Ends the whole process, not just the login screen; the
									// negative button only closes the prompt.
									System.exit(0);
								}
							}).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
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
		// Shared by every login call below, and doGuestConfirm writes account_type into it.
		bundle=getArguments();

		// Lets the third-party login helpers bind to this fragment before any button can be
		// clicked.
		ThirdManager.getInstance().initThirdOnFragment(this);
	

	}
	@Override
	public void onClick(View v) {
		// Reset first, so a click on an unmatched view leaves -1 and onActivityResult retries
		// nothing.
		CLICK_LOGIN_POSITION=-1;
		if(v.getId()==ResourcesUtil.getId("pd_sdk_dialog_login_gu")){
			CLICK_LOGIN_POSITION=2;
			onGuestLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
			CLICK_LOGIN_POSITION = 4;
			onTwitterLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
			CLICK_LOGIN_POSITION = 1;
			onFbLogin();
		} else if(v.getId()==ResourcesUtil.getId("pd_sdk_dialog_login_gp")){
			CLICK_LOGIN_POSITION=0;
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
		// Every result goes to the third-party helpers first; only request code 10861 is handled
		// here.
		ThirdManager.getInstance().onFragmentResult(this,requestCode,resultCode,data);
		
        try {
        	if (requestCode == 10861) {
        		 // Result code 10861 carries the verification ticket and rand; any other result
        		 // just hides the progress HUD.
        		 if(resultCode == 10861) {
        	       vertifyTicket = data.getStringExtra("vertify_ticket");
        	       vertifyRand =  data.getStringExtra("vertify_rand");

        	       // 验证成功，再次发起登录请求
	        	 if (CLICK_LOGIN_POSITION != 3) {
					 if (CLICK_LOGIN_POSITION == 4) {
						 TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
					 } else if (CLICK_LOGIN_POSITION == 1) {
						 FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
					 } else if (CLICK_LOGIN_POSITION == 2) {
						 // Guest retry goes straight to registration, which now sends the stored
						 // ticket and rand, without showing the confirm dialog again.
						 doGuestConfirm();
					 } else if (CLICK_LOGIN_POSITION == 0) {
						 GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
					 } else if (CLICK_LOGIN_POSITION == 5) {
						 LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
					 } else if (CLICK_LOGIN_POSITION == 6) {
						 VTCApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
					 }
				 }
        		 }else {
        			 PDProgressHelper.getInstance().hideHud();
        		 }
        		
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
       
	}

	public void onGuestLogin() {

		View  v= LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
		// A new dialog is built on every guest click and replaces the field, so the listeners
		// below dismiss the dialog from this call.
		dialog = new android.app.AlertDialog.Builder(mActivity,ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
		
		btnGuestConfirm = v.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));

		btnGuestCancel= v.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));

		back = v.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
		btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


				// Registration starts before the confirm dialog closes; cancel and back only close
				// it.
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

		// Shown before sizing and setting content, because AlertDialog installs its own layout
		// when it is first created; setContentView afterwards replaces that layout with the guest
		// view.
		dialog.show();


		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		params.width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
		params.height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(v);

	}

	public void onFbLogin() {
		// Each third-party login gets this fragment and the shared arguments bundle.
		FacebookApi.getInstance().Login(this, bundle);
	}
	public void onTwitterLogin(){
		TwiiterApi.getInstance().Login(this, bundle);
	}

	public void onGoogleLogin() {
		GoogleApi.getInstance().Login(this, bundle);
	}
	private void onLineLogin() {

		LineApi.getInstance().Login(this, bundle);
	}
	private void  onVtcLogin(){
		VTCApi.getInstance().Login(this, bundle);
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to the default handling.
		return false;
	}


	public static PDSDKMainFragment newInstance(Bundle bundle) {
		PDSDKMainFragment f = new PDSDKMainFragment();
		f.setArguments(bundle);
		// The style has to be set before the dialog is created, so it is done here rather than in
		// a lifecycle method.
		f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return f;
	}

	private void doGuestConfirm(){
		PDLog.i("Start regist by guest");
		// The HUD stays up until the request finishes; both callbacks hide it.
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
		bundle.putString("account_type", "guest_acc_type");


		PDRegistRequestBean registRequestBean = new PDRegistRequestBean();
		// On a first attempt these are empty strings; after verification they hold the values from
		// onActivityResult.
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
				// The hiding of the HUD comes before parsing, so a parse failure in
				// doGuestLoginSuccess does not leave it showing.
				doGuestLoginSuccess(result.getData().toString());
			}

			@Override
			public void onFailed(int statusCode, String content, Object res) {
				PDLog.e("guest login failed " + statusCode + " " + content);
				// The HUD is hidden after handleErrorCode, so it is hidden whatever the code; for
				// the first two codes this repeats the hide.
				handleErrorCode(statusCode, content, res);
				PDProgressHelper.getInstance().hideHud();
			}
		});
	}

	private void handleErrorCode(int statusCode, String content, Object result){
		switch (statusCode){
			case 10111104:
				PDProgressHelper.getInstance().hideHud();
				break;
			case 10111105:
				PDProgressHelper.getInstance().hideHud();
				break;
			case 10111106:
				// Only logs, saying that a guest account cannot activate the game; the user sees
				// nothing beyond the HUD closing.
				PDLog.e("游戏需要激活,游客账号无法激活");
				break;
			case 10111107:
				// This code's payload must be a JSONObject; the flag read from it, plus
				// content_type 1000, go to the certification fragment through the shared bundle.
				String certificate_flag = BaseMethod.getCertificationFlag((JSONObject)result);
				bundle.putInt("content_type", 1000);
				bundle.putString("certification_flag", certificate_flag);
				((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
				break;
			default:
				break;
		}
	}


	private void doGuestLoginSuccess(String strdata){
		try {
			JSONObject dataJson = new JSONObject(strdata);
			// This local bundle hides the arguments field, so login results are not mixed into the
			// arguments.
			Bundle bundle = new Bundle();
			String gid = dataJson.getString("id");
			// The value is ignored, but getString throws if the key is missing, so a response
			// without recode takes the failure path.
			dataJson.getString("recode");
			String strToken = dataJson.getString("token");
			String strUserid = dataJson.getString("userid");

			bundle.putString("token", strToken);
			bundle.putString("userid", strUserid);
			// An id of 123 gives "Guest_123", used as both account_id and nickname.
			mAccountStr = "Guest_" + gid;
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);

			// The caller is told of success before the local save; a failed or missing database
			// does not change that result.
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
			try{
				if(PDDBManager.getInstance() != null)
					PDDBManager.getInstance().login("Guest_" + gid, strToken, strUserid,
							"ACCOUNT","guest_acc_type");
			}catch (Exception e){

			}
			// The activity is closed only on success; after a parse failure the dialog stays open
			// for another try.
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			// On failure the callback gets the token "errorToken" and no account fields.
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}



}
