/*
 * Shows the SDK's login-method chooser as a dialog fragment, with two consent checkboxes that
 * start ticked and must both stay ticked before any login starts. A tap on a button or on an item
 * in the "more" grid stores a numeric code in CLICK_LOGIN_POSITION and hands the fragment and its
 * argument bundle to a provider singleton, with ThirdManager set up in initData and fed every
 * activity result. Guest login goes through a confirm dialog and then a device registration
 * request. A result with code 10861 supplies a verification ticket and rand, and the stored
 * position decides which login is replayed. A successful guest login parses the server JSON,
 * reports through PDReflectResult.callBackLogin, records the account in PDDBManager and finishes
 * the host activity.
 */
package com.obvanix.pd.UI.us.Account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.adapter.MyGridViewAdapter;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.UI.base.PDSpannableString;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;

import org.json.JSONObject;

public class PDSDKMainFragment extends BaseDialogFragment implements
		TextView.OnEditorActionListener, View.OnClickListener {

	private Button btnGuestLogin, btnWechatLogin, btnFacebookLogin, btnEmailLogin,
			btnGooglePlus, btnTwitterLogin,
			btnMoreLogin;

	private Button btnGuestConfirm, btnGuestCancel;
	private ImageView back;
    private ImageView imageTitle;

    private String mAccountStr;

    private Bundle bundle;

    private AlertDialog dialog;
    private Activity mActivity;


	private ImageButton privacy_ib,useragreement_ib;
	private TextView privacy_tv,useragreement_tv;

	private boolean isOut =false;
	private boolean isNetwork = false;

	private  String privacy_tips;
	private  String privacy_hint;

	private String agreement_hint;
	private String agreement_tips;


	private LinearLayout mMoreLoginLL;
	private ImageView mMoreLoginBack_iv;
	private GridView mMoreLoginGridview;

	/**
	 * Replaced in initMoreGridView by the list from ThirdManager; the grid's item click indexes
	 * into this list by position, so it must be the same list the adapter shows.
	 */
	private ArrayList<PDMoreLoginBeans>  mPDMoreLoginBeansArrayList = new ArrayList<>();		// 更多登陆方式的集合


	// 解决webviw 重复点击，打开多个的问题
	private boolean canShowWeb = true;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stores the host activity before onCreateView runs; inflation, resource lookups, toasts and
	 * dialogs in this class all go through mActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * The order matters: initView finds the views, initData sets bundle and initializes
	 * ThirdManager, and initEvent then attaches listeners, so none of them may be reordered.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(ResourcesUtil.getLayout(
				"pd_sdk_dialog_user_login_main", mActivity), container, false);

		mActivity.getWindowManager().getDefaultDisplay();

		initView(ret);
		initData();
		initEvent();

		return ret;
	}

	/**
	 * Reapplies the fixed dialog size from dimension resources on every resume, so the window
	 * keeps these dimensions after returning from a provider or web screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

		this.getDialog().getWindow().setLayout(width, height);
	}

	@Override
	protected void initView(View view) {
		btnGuestLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
		btnWechatLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_wechat"));
		btnFacebookLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
		btnGooglePlus = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
		btnEmailLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email"));
		btnTwitterLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_twitter"));
		btnMoreLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more_bt"));
		mMoreLoginLL = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more"));
		mMoreLoginGridview = view.findViewById(ResourcesUtil.getId("pd_sdk_moreLogin_gridview"));
		mMoreLoginBack_iv = view.findViewById(ResourcesUtil.getId("pd_more_close_iv"));

		privacy_ib = view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib")	);
		privacy_tv = view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv")	);
		useragreement_ib = view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib")	);
		useragreement_tv = view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv")	);

		// The consent texts are looked up by resource name in the host package at run time; a
		// missing name makes getIdentifier return 0 and getString throw.
		privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips","string",mActivity.getPackageName() ));
		privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint",
				"string",mActivity.getPackageName() ));
		agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips",
				"string",mActivity.getPackageName() ));
		agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint",
				"string",mActivity.getPackageName() ));
		// Both consents start ticked, so isUserConfirmed passes until the user unticks one.
		privacy_ib.setSelected(true);
		useragreement_ib.setSelected(true);
		initMoreGridView();	// 初始化GridView数据
	}

	// 更多方式登陆的--- 初始化数据
	private void initMoreGridView() {
		// The adapter and the field share one list, so a position from onItemClick maps straight
		// to the bean that was drawn.
		mPDMoreLoginBeansArrayList = ThirdManager.getInstance().getMoreLoginBeansList();
		MyGridViewAdapter adapter = new MyGridViewAdapter(mActivity, mPDMoreLoginBeansArrayList);
		mMoreLoginGridview.setAdapter(adapter);
	}

	/**
	 * Also installs the back-key handler through onHandleSystemEvent at the end, which needs the
	 * fragment's dialog to exist at that point.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initEvent() {
		btnGuestLogin.setOnClickListener(this);
		btnWechatLogin.setOnClickListener(this);
		btnFacebookLogin.setOnClickListener(this);
		btnGooglePlus.setOnClickListener(this);
		// The only button checked for null here, so the layout may leave out the twitter button;
		// the other buttons must be present.
		if (btnTwitterLogin != null) {
			btnTwitterLogin.setOnClickListener(this);
		}
		btnEmailLogin.setOnClickListener(this);
		btnMoreLogin.setOnClickListener(this);
		// Each tap flips the checkbox's selected state, and isUserConfirmed reads that state when
		// a login is chosen.
		privacy_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (privacy_ib.isSelected()) {
					privacy_ib.setSelected(false);
				} else if (!privacy_ib.isSelected()) {
					privacy_ib.setSelected(true);
				}
			}
		});
		useragreement_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (useragreement_ib.isSelected()) {
					useragreement_ib.setSelected(false);
				} else if (!useragreement_ib.isSelected()) {
					useragreement_ib.setSelected(true);
				}
			}
		});

		// Returning true only for ACTION_MOVE consumes drags so the grid does not scroll, while
		// down and up events pass through and item clicks still fire.
		mMoreLoginGridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						flag = true;
						break;
					default:
						break;
				}
				return flag;
			}
		});

		mMoreLoginGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String loginType = mPDMoreLoginBeansArrayList.get(position).getLoginName();
				// Reset before the consent check so a blocked or unknown choice leaves -1 instead
				// of an older position that onActivityResult could replay.
				CLICK_LOGIN_POSITION = -1;
                PDLog.d("点击了登陆方式 ："+loginType);
				if (isUserConfirmed()) {
					// Each case stores the same code the matching main button uses, for example
					// "facebook" stores 1 and "google" stores 0, so a later verification result
					// replays the right provider.
					switch (loginType) {
						case "facebook":
							CLICK_LOGIN_POSITION = 1;
							FacebookApi.getInstance().Login(PDSDKMainFragment.this, bundle);
							break;

						case "google":
							CLICK_LOGIN_POSITION = 0;
							GoogleApi.getInstance().Login(PDSDKMainFragment.this, bundle);
							break;

						case "twitter":
							CLICK_LOGIN_POSITION = 4;
							TwiiterApi.getInstance().Login(PDSDKMainFragment.this, bundle);
							break;

						case "line":
							CLICK_LOGIN_POSITION = 5;
							LineApi.getInstance().Login(PDSDKMainFragment.this, bundle);
							break;

						case "naver":
							CLICK_LOGIN_POSITION = 7;
							NaverApi.getInstance().Login(PDSDKMainFragment.this, bundle);
							break;

						case "viki":
							CLICK_LOGIN_POSITION = 10;
							VKApi.getInstance().Login(PDSDKMainFragment.this, bundle);
							break;

						case "ins":
							CLICK_LOGIN_POSITION = 9;
							InsApi.getInstance().Login(PDSDKMainFragment.this, bundle);
							break;

						case "wechat":
							CLICK_LOGIN_POSITION = 8;
							WechatApi.getInstance().Login(PDSDKMainFragment.this, bundle);
							break;

						default:
                            PDLog.e("未找到的登陆类型,请查看");
							break;
					}
				}

			}
		});
		mMoreLoginBack_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消失
				if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
					mMoreLoginLL.setVisibility(View.GONE);
				}
			}
		});

		// PDSpannableString makes the hint part of the tip clickable; the link only responds
		// because LinkMovementMethod is set on the view afterwards.
		privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                PDLog.d("玩家点击隐私说明");
				openweb("privacy");
			}
		}));

		privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

		useragreement_tv.setText(new PDSpannableString(agreement_tips, agreement_hint, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                PDLog.d("玩家同意说明");
				openweb("agreement");

			}
		}));

		useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
		onHandleSystemEvent();
	}

	/*玩家需同时勾选隐私说明和用户协议才能登录*/
	private boolean isUserConfirmed() {
		// Shows a toast and returns false when either checkbox is unticked; every login path
		// checks this before doing anything.
		boolean flag = false;
		if (privacy_ib.isSelected() && useragreement_ib.isSelected()) {
			PDLog.d( "玩家勾选了协议");
			flag = true;
		} else {
			Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * Opens the web page for action ("privacy" or "agreement") and blocks further opens for 1000
	 * ms; two taps 300 ms apart open one page, while a tap 1200 ms later opens another.
	 */
	private void openweb(String action) {
		if (canShowWeb) {
			UserDefinedWebviewBaseImpl userDefinedWebviewBase = new UserDefinedWebviewBaseImpl(mActivity, action, "");
			PDUCPaymentActivity.CreateWebView(mActivity, userDefinedWebviewBase);
			canShowWeb = false;
			// The reset runs on the main looper, the same thread as the click handlers that read
			// canShowWeb.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					canShowWeb = true;
				}
			}, 1000);
		}
	}

	/*重写返回键：按下时弹出退出游戏的确认框*/
	public void onHandleSystemEvent() {
		// Replaces the dialog's key handling, so back never reaches the default cancel and the
		// login dialog cannot be dismissed with the back key.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {// 这里监听系统按键
					// Both the down and the up event are consumed below, but only the down event
					// opens the prompt, so one press shows one prompt.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						new AlertDialog.Builder(mActivity)
								.setMessage(
										ResourcesUtil
												.getString("pd_sdk_keyboard_back_tip_msg"))
								.setPositiveButton(
										ResourcesUtil
												.getString("pd_sdk_keyboard_back_btn_ok"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Ends the whole process at once; the negative
												// button has a null listener and only closes the
												// prompt.
												System.exit(0);
											}
										})
								.setNegativeButton(
										ResourcesUtil
												.getString("pd_sdk_keyboard_back_btn_cancel"),
										null).show();
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The bundle is the one given to newInstance; later steps write keys into it and pass it to
	 * other fragments and providers.
	 */
	@Override
	protected void initData() {
        bundle = getArguments();
	    ThirdManager.getInstance().initThirdOnFragment(PDSDKMainFragment.this);
	}

	@Override
	public void onClick(View v) {
        // Codes set here and in the grid: 0 google, 1 facebook, 2 guest, 4 twitter, 5 line, 7
        // naver, 8 wechat, 9 ins, 10 viki. The email and more buttons leave -1, so a later
        // verification result replays nothing.
        CLICK_LOGIN_POSITION = -1;	// 登陆的初始点击位置,默认设置为 -1表示无效的点击

		if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {// 游客登录：
            CLICK_LOGIN_POSITION = 2;
			onGuestLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_wechat")) {// 微信登录：
            CLICK_LOGIN_POSITION = 8;
			onWechatLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {// Facebook登录：
            CLICK_LOGIN_POSITION = 1;
			onFbLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {// Google登录：
            CLICK_LOGIN_POSITION = 0;
			onGoogleLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email")) {// 邮箱账号切换：
			onEmailLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_more_bt")) {
			onMoreLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_twitter")) {
            CLICK_LOGIN_POSITION = 4;
			onTwitterLogin();
		}

	}

	/**
	 * Twitter has no separate handler for the grid; both paths call the same TwiiterApi login.
	 */
	private void onTwitterLogin() {
		if (isUserConfirmed()) {
			TwiiterApi.getInstance().Login(PDSDKMainFragment.this, bundle);
		}
	}
	// 点击更多的登陆方式
	private void onMoreLogin() {
		// Toggles the more-logins panel, only when both consents are ticked; the panel's close
		// icon can hide it without that check.
		if (isUserConfirmed()) {
			// 正在显示，就隐藏掉
			if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
				mMoreLoginLL.setVisibility(View.GONE);
			} else {// 开始显示
				mMoreLoginLL.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to ThirdManager first, so provider sign-in results are handled there
		// before the verification check below.
		ThirdManager.getInstance().onFragmentResult(PDSDKMainFragment.this, requestCode, resultCode, data);
		try {

			// Only request code 10861 is handled here; a result code of 10861 carries the ticket,
			// and any other result code just hides the progress HUD.
			if (requestCode == 10861 ) {
				if (resultCode == 10861) {
					vertifyTicket = data.getStringExtra("vertify_ticket");
					vertifyRand = data.getStringExtra("vertify_rand");

					// Position 3 and any code without a branch replay nothing. For example, with
					// position 2 the ticket and rand just stored feed doGuestConfirm, which
					// re-sends the device registration.
					if (CLICK_LOGIN_POSITION != 3 ) {
						if (CLICK_LOGIN_POSITION == 2) {
							doGuestConfirm();
						} else if (CLICK_LOGIN_POSITION == 4) {
							TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
						} else if (CLICK_LOGIN_POSITION == 1) {
							FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
						} else if (CLICK_LOGIN_POSITION == 0) {
							GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
						} else if (CLICK_LOGIN_POSITION == 8) {
							WechatApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
						} else if (CLICK_LOGIN_POSITION == 5) {
							LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
						} else if (CLICK_LOGIN_POSITION == 6) {
							VTCApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
						} else if (CLICK_LOGIN_POSITION == 7) {
							NaverApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
						} else if (CLICK_LOGIN_POSITION == 9) {
							InsApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
						} else if (CLICK_LOGIN_POSITION == 10) {
							VKApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
						}
					}


				}
				else {
					PDProgressHelper.getInstance().hideHud();
				}

			}

		} catch (Exception e) {
			// A null data intent throws NullPointerException at getStringExtra, and the exception
			// is only printed here.
			e.printStackTrace();
		}
	}
	/**
	 * 游客登录：
	 * 弹出游客登录的确认框
	 */
	public void onGuestLogin() {
		// Builds a new confirm dialog on each call and stores it in the dialog field, which the
		// three button listeners dismiss.
		if (isUserConfirmed()) {
			View view = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
            dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();

			btnGuestConfirm = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
			btnGuestCancel = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
			back = view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));

			btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request starts before the dialog closes; the progress HUD that
					// doGuestConfirm shows stays up until the request listener hides it.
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

			// Size and content are applied after show(), once the dialog's window has been set up
			// by the builder's dialog.
			dialog.setCanceledOnTouchOutside(false);//dialog点击屏幕的其他空地方不能取消
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
			params.height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setContentView(view);
		}
	}

	// Facebook登录 FB登录
	public void onFbLogin() {
		// The fragment and its argument bundle go to the provider, which reports back through
		// onActivityResult and ThirdManager.
		if (isUserConfirmed()) {
			FacebookApi.getInstance().Login(PDSDKMainFragment.this, bundle);
		}
	}
	// 点击微信登陆，处理
	public void onWechatLogin() {
		if (isUserConfirmed()) {
			WechatApi.getInstance().Login(PDSDKMainFragment.this, bundle);
		}
	}

	// 点击Google Plus 谷歌登陆 ，处理
	public void onGoogleLogin() {
		if (isUserConfirmed()) {
			GoogleApi.getInstance().Login(PDSDKMainFragment.this, bundle);
		}
	}

	// 处理登陆
	private void onEmailLogin() {
		// Requires the host to be a PDSDKMainActivity; the same bundle travels on to the login
		// fragment.
		if (isUserConfirmed()) {
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
		}
	}

    /**
     * Returns false, so editor actions keep their default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * Arguments set here are read back by initData through getArguments, so callers must pass a
     * non-null bundle for the writes in doGuestConfirm and handleErrorCode.
     */
    public static PDSDKMainFragment newInstance(Bundle bundle) {
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

	// 请求游客登陆状态码 监听
	private PDHttpBase.OnRequestListener<HttpMoudleBase> mGuestLoginRequestListener = new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
		@Override
		public void onStart() {
		}

		// Hides the HUD before parsing; result.getData() must not be null or toString throws
		// before doGuestLoginSuccess runs.
		@Override
		public void onSuccess(int statusCode, final HttpMoudleBase result) {
            PDLog.i("guest login success");
			PDProgressHelper.getInstance().hideHud();

			doGuestLoginSuccess(result.getData().toString());
		}

		@Override
		public void onFailed(int statusCode, String content, final Object res) {
            PDLog.e("guest login failed " + statusCode + " " + content);
			// The HUD is hidden after handleErrorCode for every status, so codes that switch
			// fragments still clear it.
			handleErrorCode(statusCode, content, res);
			PDProgressHelper.getInstance().hideHud();
		}
	};

	/**
	 * Sends whatever ticket and rand are stored; on the first try they are whatever the fields
	 * hold before any verification result arrives.
	 */
	private void doGuestConfirm() {
		PDLog.i("Start regist by guest");
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
		// Marks the shared bundle as a guest account so a fragment opened from handleErrorCode
		// sees the account type.
		bundle.putString("account_type", "guest_acc_type");

		PDRegistRequestBean registRequestBean = new PDRegistRequestBean();
		registRequestBean.setVertifyTicket(vertifyTicket);
		registRequestBean.setVertifyRand(vertifyRand);
		PDRegisterRequest.RegistByDevice(mActivity, registRequestBean, mGuestLoginRequestListener);
	}

	/**
	 * Filled only from the extras of a 10861 verification result and sent with the next guest
	 * registration or provider re-check.
	 */
	private String vertifyTicket = "";	// 验证码的 身份标记
	private String vertifyRand = "";
    /**
     * Holds the code of the last login attempt so a verification result can replay it; -1 means no
     * attempt to replay.
     */
    private int CLICK_LOGIN_POSITION = -1;

	/**
	 * Status codes not listed here are only logged by the caller; the HUD is hidden there for all
	 * of them.
	 */
	private void handleErrorCode(int statusCode, String content, Object result) {
		switch (statusCode) {
			case 10111104:
				PDProgressHelper.getInstance().hideHud();
				break;
			case 10111105:
				PDProgressHelper.getInstance().hideHud();
				break;
			// Only logs; no screen change follows for this code.
			case 10111106:
				PDLog.e("游戏需要激活,游客账号无法激活");
				break;
			case 10111107:
				// Expects the failure payload to be a JSONObject; the certification fragment gets
				// content_type 1000 and the flag read from it.
				String certificate_flag = BaseMethod.getCertificationFlag((JSONObject) result);
				bundle.putInt("content_type", 1000);
				bundle.putString("certification_flag", certificate_flag);
				((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
				break;
		}
	}

	/**
	 * Guest login success
	 */
	private void doGuestLoginSuccess(String strdata) {
		// A local bundle hides the field, so the callback gets only the keys set here and not the
		// login arguments.
		try {
			JSONObject dataJson = new JSONObject(strdata);
			Bundle bundle = new Bundle();
			String gid = dataJson.getString("id");
			// The value is unused, but the call makes a missing "recode" key throw and take the
			// failure path like a missing token.
			dataJson.getString("recode");

			String strToken = dataJson.getString("token");
			String strUserid = dataJson.getString("userid");
			bundle.putString("token", strToken);
			bundle.putString("userid", strUserid);
			// With id "123" the account id and nickname both become "Guest_123", and the same
			// string is saved to the database.
			mAccountStr = "Guest_" + gid;
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);

			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

			// Database errors are ignored so a failed save does not stop the activity from
			// finishing after a reported success.
			try {
				if (PDDBManager.getInstance() != null) {
					PDDBManager.getInstance().login("Guest_" + gid, strToken, strUserid, "ACCOUNT", "guest_acc_type");
				}
			} catch (Exception e) {
			}

			mActivity.finish();
		} catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
			// Any JSON error reports a failure with token "errorToken"; the activity is not
			// finished, so the login dialog stays open.
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}

}
