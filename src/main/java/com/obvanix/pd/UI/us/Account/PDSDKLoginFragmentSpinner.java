/*
 * Shows the SDK's login chooser dialog, with guest, email and several third-party provider
 * buttons, a "more" grid of extra providers, and two consent toggles that every login entry point
 * checks through isUserConfirmed before doing anything. Each provider tap records a numeric
 * position in CLICK_LOGIN_POSITION, so that when a verification screen later returns through
 * onActivityResult with a ticket and rand, the same provider's login (or the guest registration)
 * is re-run with those values. Guest login registers by device through PDRegisterRequest, then
 * parses the reply, reports the login through PDReflectResult, stores it in PDDBManager and
 * finishes the host activity. onAttach must run before onCreateView, because every view setup step
 * reads mActivity.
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

public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener,
        View.OnClickListener {
    private Button btnGuestLogin, btnGuestConfirm;
    private Button btnEmailLogin;
    private Button btnGuestCancel;
    private Button btnWechatLogin;
    private Button btnFacebookLogin;
    private Button btnGooglePlus;
    private Button btnTwitterLogin;
    private Button btnMoreLogin;
    private LinearLayout mMoreLoginLL;
    private GridView mMoreLoginGridview;
    private Bundle bundle;
    private ImageView back, imageTitle;
    private String mAccountStr;
    private AlertDialog dialog;
    private Activity mActivity;
    private boolean isOut = false;
    private boolean isNetwork = false;
    /**
     * Replaced in initMoreGridView by the list from ThirdManager; the grid's item-click handler
     * indexes into it by position, so it must stay the same list the adapter was built from.
     */
    private ArrayList<PDMoreLoginBeans> mPDMoreLoginBeansArrayList = new ArrayList<>();
    private ImageView mMoreLoginBack_iv;
    /**
     * Debounce flag for openweb: false for one second after a page is opened.
     */
    private boolean canShowWeb = true;
    /**
     * Both start empty and are filled from the verification result; doGuestConfirm sends whatever
     * they hold at the time of the call.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";
    private int CLICK_LOGIN_POSITION = -1;
    private ImageButton privacy_ib;
    private ImageButton useragreement_ib;
    private TextView privacy_tv;
    private TextView useragreement_tv;

    private String privacy_tips;
    private String privacy_hint;
    private String agreement_tips;
    private String agreement_hint;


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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order of the three init calls matters: views must be looked up before initEvent
        // attaches listeners to them, and initData loads the bundle and third-party setup before
        // any button can be tapped.
        View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        // 初始化成员变量
        initView(ret);
        // 数据处理初始化
        initData();
        // view事件初始化
        initEvent();
        return ret;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Dimension ids are looked up by name, and the dialog window is resized to their pixel
        // values on every resume.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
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
        privacy_ib = view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
        privacy_tv = view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));
        useragreement_ib = view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
        useragreement_tv = view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));
        // These strings are resolved by name against the host package at runtime, so the resources
        // must exist in the app that embeds the SDK or getString fails.
        privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
        privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string", mActivity.getPackageName()));
        agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
        agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string", mActivity.getPackageName()));
        // Both consent toggles start selected, so a user who never touches them passes
        // isUserConfirmed.
        privacy_ib.setSelected(true);
        useragreement_ib.setSelected(true);
        initMoreGridView();
    }

    /**
     * The list comes from ThirdManager, and the same reference goes to the adapter, so grid
     * position i maps to the bean read in onItemClick.
     */
    private void initMoreGridView() {
        //取得更多登陆的List,设置adapter
        mPDMoreLoginBeansArrayList = ThirdManager.getInstance().getMoreLoginBeansList();
        MyGridViewAdapter adapter = new MyGridViewAdapter(mActivity, mPDMoreLoginBeansArrayList);
        mMoreLoginGridview.setAdapter(adapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(this);
        btnWechatLogin.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        if (btnTwitterLogin != null) {
            btnTwitterLogin.setOnClickListener(this);
        }
        btnEmailLogin.setOnClickListener(this);
        btnMoreLogin.setOnClickListener(this);
        // Each tap flips the toggle's selected state; isUserConfirmed reads only this state.
        privacy_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (privacy_ib.isSelected()) {
                    privacy_ib.setSelected(false);
                } else {
                    privacy_ib.setSelected(true);
                }
            }
        });

        useragreement_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (useragreement_ib.isSelected()) {
                    useragreement_ib.setSelected(false);
                } else {
                    useragreement_ib.setSelected(true);
                }
            }
        });
        // Consuming ACTION_MOVE keeps the grid from scrolling, while down and up events still pass
        // through, so item taps keep working.
        mMoreLoginGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;
            }
        });

        mMoreLoginGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter shows, so the name matches the
                // tapped cell.
                String loginType = mPDMoreLoginBeansArrayList.get(i).getLoginName();
                // Reset before the consent check, so a refused consent or an unknown type leaves
                // no stale provider for onActivityResult to retry.
                CLICK_LOGIN_POSITION = -1;
                PDLog.d("点击了登陆方式 ：" + loginType);
                if (isUserConfirmed() == false)
                    return;
                switch (loginType) {
                    case "facebook": {
                        CLICK_LOGIN_POSITION = 1;
                        FacebookApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                        break;
                    }
                    case "google": {
                        CLICK_LOGIN_POSITION = 0;
                        GoogleApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                        break;
                    }
                    case "twitter": {
                        CLICK_LOGIN_POSITION = 4;
                        TwiiterApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                        break;
                    }
                    case "line": {
                        CLICK_LOGIN_POSITION = 5;
                        LineApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                        break;
                    }
                    case "naver": {
                        CLICK_LOGIN_POSITION = 7;
                        NaverApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                        break;
                    }
                    case "viki": {
                        CLICK_LOGIN_POSITION = 10;
                        VKApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                        break;
                    }
                    case "ins": {
                        CLICK_LOGIN_POSITION = 9;
                        InsApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                        break;
                    }
                    case "wechat": {
                        CLICK_LOGIN_POSITION = 8;
                        WechatApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                        break;
                    }
                    default:
                        PDLog.e("未找到的登陆类型,请查看");
                }
            }
        });

        mMoreLoginBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
                    mMoreLoginLL.setVisibility(View.GONE);
                }
            }
        });
        // The clickable hint text opens the privacy page; without LinkMovementMethod, clickable
        // spans in a TextView get no taps.
        privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PDLog.d("玩家点击隐私说明");
                openweb("privacy");
            }
        }));
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

        useragreement_tv.setText(new PDSpannableString(agreement_tips, agreement_hint, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PDLog.d("玩家同意说明");
                openweb("agreement");
            }
        }));
        useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Installs the back-key handler on the dialog as the last step of event setup.
        onHandleSystemEvent();
    }
    //判断玩家是否同意了私密和玩家申明
    private boolean isUserConfirmed() {
        boolean agree = false;
        if (privacy_ib.isSelected() && useragreement_ib.isSelected()) {
            PDLog.d("玩家勾选了协议");
            agree = true;
        } else {
            Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
        }
        return agree;
    }

    /**
     * The first tap opens the web page for the given action and blocks further opens for 1000 ms
     * on the main looper, so a quick double tap opens a single page.
     */
    private void openweb(String action) {
        if (canShowWeb) {
            UserDefinedWebviewBaseImpl userDefinedWebviewBase = new UserDefinedWebviewBaseImpl(mActivity, action, "");
            PDUCPaymentActivity.CreateWebView(mActivity, userDefinedWebviewBase);
            canShowWeb = false;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShowWeb = true;
                }
            }, 1000);

        }
    }

    /**
     * Back is consumed on both key down and key up, so it never dismisses the login dialog. Only
     * ACTION_DOWN shows the confirm dialog, so one press shows one prompt; confirming ends the
     * process with System.exit(0), and cancel just closes the prompt.
     */
    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                System.exit(0);
                                            }
                                        }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * bundle holds the fragment arguments and is handed to every provider login and the email
     * screen; doGuestConfirm writes into it, so arguments must be set. ThirdManager is set up on
     * this fragment before initEvent wires any button.
     */
    @Override
    protected void initData() {
        bundle = getArguments();
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    /**
     * Position is reset to -1, then set per button; email and "more" leave it at -1, so a later
     * verification result retries nothing for them.
     */
    @Override
    public void onClick(View view) {
        CLICK_LOGIN_POSITION = -1;
        if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();

        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_wechat")) {
            CLICK_LOGIN_POSITION = 8;
            onWechatLogin();

        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            CLICK_LOGIN_POSITION = 1;
            onFbLogin();

        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();

        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email")) {
            onEmailLogin();

        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_more_bt")) {
            onMoreLogin();

        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_twitter")) {
            CLICK_LOGIN_POSITION = 4;
            onTwitterLogin();
        }
    }

    private void onTwitterLogin() {
        if (isUserConfirmed() == false)
            return;
        TwiiterApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
    }

    /**
     * After consent, each tap toggles the extra-provider panel between visible and gone; the close
     * icon can also hide it.
     */
    private void onMoreLogin() {
        if (isUserConfirmed() == false)
            return;
        if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
            mMoreLoginLL.setVisibility(View.GONE);
        } else {
            mMoreLoginLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every result is first forwarded to ThirdManager so providers can finish their own sign-in
     * flows. Only request and result code both 10861 trigger a retry: for example, after a Google
     * tap (position 0), the returned ticket and rand go to reCheckGoogleLogin with false. Any
     * exception, such as one from a null data Intent, is caught and printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        try {
            if (requestCode == 10861) {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // Position 3 skips every retry; -1 matches no branch, so nothing is retried
                    // either.
                    if (CLICK_LOGIN_POSITION != 3) {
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
                } else {
                    // A 10861 request that comes back with any other result code only hides the
                    // progress HUD.
                    PDProgressHelper.getInstance().hideHud();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts guest registration only when both consents are given; the caller has already set
     * position 2 for a later verification retry.
     */
    public void onGuestLogin() {
        if (isUserConfirmed() == false)
            return;
        doGuestConfirm();
    }

    /*-------------------各种快速登陆-start-------------------------------*/
    public void onFbLogin() {
        if (isUserConfirmed() == false)
            return;
        FacebookApi.getInstance().Login(this, bundle);
    }

    public void onWechatLogin() {
        if (isUserConfirmed() == false)
            return;
        WechatApi.getInstance().Login(this, bundle);
    }

    public void onGoogleLogin() {
        if (isUserConfirmed() == false)
            return;
        GoogleApi.getInstance().Login(this, bundle);
    }


    /*-------------------各种快速登陆-end-------------------------------*/

    private void onEmailLogin() {
        if (isUserConfirmed() == false)
            return;
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
    }

    /**
     * Returns false, so editor actions keep the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    public static PDSDKMainFragment newInstance(Bundle args) {
        PDSDKMainFragment f = new PDSDKMainFragment();
        f.setArguments(args);
        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return f;
    }

    /**
     * Shows the registering HUD, tags the shared bundle as a guest account, and sends a device
     * registration with the current ticket and rand (empty on a first try). On success the HUD is
     * hidden and the reply data goes to doGuestLoginSuccess as a string; on failure the status
     * code is handled before the HUD is hidden.
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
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
     * Codes 10111104 and 10111105 only hide the HUD. Code 10111106 only logs. Code 10111107 reads
     * a certification flag from the failure result, which must be a JSONObject, and switches to
     * the certification fragment with content_type 1000. Any other code does nothing here.
     */
    private void handleErrorCode(int statusCode, String content, Object result) {
        switch (statusCode) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();

                break;
            case 10111106: // not active
                PDLog.e("游戏需要激活,游客账号无法激活");

                break;
            case 10111107: // not certify
                // The cast to JSONObject assumes the failure result for this code is a JSON
                // object.
                String certificate_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certificate_flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
        }

    }

    /**
     * The reply must hold id, recode, token and userid; a missing key throws and leads to the
     * failure callback. The account id is "Guest_" plus the id, so id "123" gives "Guest_123" as
     * both account_id and nickname.
     */
    private void doGuestLoginSuccess(String strdata) {
        try {
            JSONObject dataJson = new JSONObject(strdata);
            // A fresh local bundle shadows the field, so login results are reported without the
            // fragment's arguments.
            Bundle bundle = new Bundle();
            String gid = dataJson.getString("id");
            dataJson.getString("recode");
            String strToken = dataJson.getString("token");
            String strUserid = dataJson.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            mAccountStr = "Guest_" + gid;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            // Success is reported before the local record is written, so a database error, which
            // is caught here, doesn't change the result the caller sees.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + gid, strToken, strUserid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {

            }
            // Finishing the host activity closes the login flow after a successful guest login.
            mActivity.finish();
        } catch (Exception ex) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(ex);
            // On a parse failure a new bundle with the placeholder token "errorToken" goes out
            // with the fail code, and the activity is left open.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }

    }
}
