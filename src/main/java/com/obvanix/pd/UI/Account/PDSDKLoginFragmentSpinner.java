/*
 * Shows a login dialog for saved accounts and also starts Facebook, Google, guest or phone login.
 * initData reads the saved accounts with getAccList(5) and shows the account at index UserChecked;
 * the header row opens and closes the dropdown. onClick sends each button by view id to a login
 * path and records that choice in CLICK_LOGIN_POSITION. Saved-account login goes through DoLogin,
 * then DoLoginSuccess. That reports through PDReflectResult.callBackLogin, saves the login through
 * PDDBManager and finishes the activity. Failure codes switch fragments through
 * PDSDKMainActivity.changeDialogFragment, carrying the shared arguments bundle. A
 * request-code-10861 result in onActivityResult stores the verification ticket and resumes the
 * login that was chosen last.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PDDBMaster;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.adapter.MyListViewAdapter;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every button. It is also the adapter's delete listener for
 * list rows, and the Google connection-failure listener, which only hides the progress hud.
 */
public class PDSDKLoginFragmentSpinner  extends BaseDialogFragment implements View.OnClickListener,
        MyListViewAdapter.deleteLisenter ,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Reloaded from the database after each delete and at the start of DoLogin, so UserChecked is
     * only meaningful against the latest reload.
     */
    private List<PdAccBean> list;
    private Button commit, phoneLogin;
    private TextView account;
    private ListView listView;
    private RelativeLayout relativeLayout;
    private Activity mActivity;
    private ImageView arrow, photo;
    /**
     * Index into list of the selected account. It starts at 0 and goes back to 0 whenever the
     * selected account is removed.
     */
    private int UserChecked = 0;
    /**
     * True while the dropdown ListView is visible. It is always flipped together with the arrow
     * image, so the two stay in step.
     */
    private boolean isShow = false;
    private MyListViewAdapter adapter;
    private View rootView;
    private PDDBMaster pddbMaster;
    private String mAccountStr;
    /**
     * Same object as getArguments(), changed in place. Keys written here reach the next fragment
     * through changeDialogFragment and the Google and Facebook helpers.
     */
    private Bundle bundle;
    /**
     * Account type of the account last sent by DoLogin. DoLoginSuccess stores it with the login
     * record.
     */
    private String type;
    /**
     * Drawable ids resolved in initView and chosen by setAccountPhoto from the account type. phone
     * is also the fallback for null or unknown types.
     */
    private int phone,FB,GP,EM;
    private ImageView imageTitle;

    private Button btnFacebook, btnGoogle,btnGuest;


    private Button btnGuestConfirm, btnGuestCancel;
    private ImageView back;

    /**
     * Guest confirmation dialog. Each onGuestLogin call replaces it with a new one, and the button
     * listeners dismiss whichever dialog the field holds at that time.
     */
    private AlertDialog dialog;

    /**
     * Drops view references once the fragment is destroyed. list.clear() empties the list object
     * in place, so list must already have been set by initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        commit = null;
        phoneLogin = null;
        list.clear();
        listView = null;
        relativeLayout = null;
        account = null;
        adapter = null;
        mAccountStr = null;
        rootView = null;
        arrow = null;
        photo = null;
        type = null;
        imageTitle = null;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner",mActivity), container, false);
        initView(rootView);
        initData();
        initEvent();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int heigth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, heigth);
    }

    @Override
    protected void initView(View view) {
        pddbMaster = PDDBManager.getInstance().getmPddbMaster();
        commit = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_login"));
        phoneLogin = view.findViewById(ResourcesUtil.getId("pd_login_phone_spinner_button"));
        listView = view.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contants"));
        relativeLayout = view.findViewById(ResourcesUtil.getId("pd_sdk_user_RelativeLayout"));
        account = view.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_accoumt"));
        arrow = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_arrow"));
        photo = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_spinner_photo"));
        phone = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_up");
        FB = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_up");
        GP = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_up");
        EM = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_up");

        imageTitle = view.findViewById(ResourcesUtil.getId("pd_sdk_main_title_image"));
        // The title image is optional. When the layout has one, it gets the logo bitmap and is
        // made visible.
        if(null != imageTitle){
            imageTitle.setImageBitmap(ResourcesUtil.GetBitmapByName(mActivity, ResourcesUtil.getDrawable("pd_sdk_logo_head")));
            imageTitle.setVisibility(View.VISIBLE);
        }


        btnFacebook = view.findViewById(ResourcesUtil.getId("pd_login_facebook"));
        btnGoogle = view.findViewById(ResourcesUtil.getId("pd_login_google"));
        btnGuest = view.findViewById(ResourcesUtil.getId("pd_login_guest"));

    }

    @Override
    protected void initEvent() {
        commit.setOnClickListener(this);
        if (phoneLogin!=null)
        phoneLogin.setOnClickListener(this);

        btnFacebook.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        if (btnGuest!=null)
        btnGuest.setOnClickListener(this);

        relativeLayout.setOnClickListener(this);
        // On back-key down, asks for confirmation before quitting. Its positive button calls
        // System.exit(0), which ends the whole process. The handler returns true for both down and
        // up of the back key, so back never simply closes this dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.exit(0);
                                    }
                                })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                .show();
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
        try {
            list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            list = new ArrayList<PdAccBean>();
        }
        if (list.size() != 0) {
            account.setText(list.get(UserChecked).getmAcc());
            setAccountPhoto();
            adapter = new MyListViewAdapter(mActivity, list, this);
            listView.setAdapter(adapter);
            // A row can only be clicked while the list is visible, because a GONE view gets no
            // touches. Choosing a row therefore selects that account and closes the dropdown
            // through the isShow toggle.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserChecked = position;

                    if (!list.isEmpty()) {
                        account.setText(list.get(UserChecked).getmAcc());
                        if (isShow) {
                            isShow = false;
                            listView.setVisibility(View.GONE);
                            arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                        } else {
                            isShow = true;
                            listView.setVisibility(View.VISIBLE);
                            arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                        }
                        setAccountPhoto();
                    }
                }
            });

            ThirdManager.getInstance().initThirdOnFragment(this);
        }
    }

    /**
     * Blocks repeat saved-account logins. onClick sets it before DoLogin, and the timer task from
     * startTimer clears it after MyTimer.getTimer() milliseconds. reAutoLogin checks it but does
     * not set it.
     */
    private boolean isNetwork = false;

    /**
     * Records which login the last click started: 3 for saved account, 1 for Facebook, 0 for
     * Google, 2 for guest and -1 for none. onActivityResult reads it to decide what to resume.
     */
    private int CLICK_LOGIN_POSITION = -1;
    @Override
    public void onClick(View v) {
        CLICK_LOGIN_POSITION =-1;
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_spinner_login")) {
            // An empty list makes the saved-account button do nothing.
            if (list.size() != 0) {
                // isNetwork only gates the saved-account login. The Facebook, Google and guest
                // buttons can be pressed again while a request is running.
                if( !isNetwork) {
                    isNetwork = true;
                    try {
                        CLICK_LOGIN_POSITION =3;
                        DoLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                        PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                    }
                }
            }
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_facebook")) {
            CLICK_LOGIN_POSITION =1;
            doFaceBookLogin();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_google")) {
            CLICK_LOGIN_POSITION =0;
            doGoogleLogin();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_guest")) {
            CLICK_LOGIN_POSITION =2;
            onGuestLogin();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_phone_spinner_button")) {
            // Switches to PDSDKLoginFragment with content_type 1011 added to the shared bundle.
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKLoginFragment",bundle);
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_RelativeLayout")) {
            if (isShow) {
                listView.setVisibility(View.GONE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                isShow = false;
            } else {
                listView.setVisibility(View.VISIBLE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                isShow = true;
            }
        }
        // Runs after every click, dropdown toggles included. Each click therefore schedules its
        // own reset of isNetwork.
        startTimer();
    }

    //处理防连击
    public void startTimer(){
        // Each call makes a new Timer with its own thread, which ends once its one task has run.
        // The task runs off the UI thread and only writes the flag.
        final Timer timer = new Timer();
        TimerTask timertask = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        timer.schedule(timertask, MyTimer.getTimer());
    }


    /**
     * Attaches the bundle as arguments and sets the dialog style. initData later reads this same
     * object back through getArguments().
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle bundle){
        PDSDKLoginFragmentSpinner fragment = new PDSDKLoginFragmentSpinner();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Reloads the list before reading index UserChecked, so the token, id, type and name all come
     * from one fresh row. If the list has shrunk below that index, get throws, and the callers'
     * catch blocks log it. Only the token and the login way from BaseMethod.getAccounttype are
     * sent; the other fields are empty strings.
     */
    private void DoLogin () {
        list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        String token = list.get(UserChecked).getmToken();
        String userid = list.get(UserChecked).getmUserID();
        String account_type = list.get(UserChecked).getAccountType();
        final String accountName = list.get(UserChecked).getmAcc();

        PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        String login_userid = "";
        String nickname ="";
        String phone_number="";
        String email="";
        String login_name = "";
        String way = BaseMethod.getAccounttype(account_type);
        this.type = account_type;
        // Written before the request, so every fragment opened from onFailed sees this account
        // type.
        bundle.putString("account_type",this.type);
        PDLoginRequest.PDAutoLogin(null, mActivity, token, login_userid, login_name, nickname,
                phone_number, email, way, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase result) {
                        PDLog.i("auto login success");
                        PDProgressHelper.getInstance().hideHud();
                        DoLoginSuccess(result.getData().toString());
                    }

                    @Override
                    public void onFailed(int statusCode, String content, Object result) {
                        PDLog.e("auto login failed  " + statusCode + " " + content);
                        // Routes by failure code. 10112409 opens activation with the accountid
                        // parsed from the result. 10112410 and 10112411 open certification. 404
                        // only hides the hud. Any other code removes the saved account.
                        switch (statusCode) {
                            case 10112409:
                                String activation_accountid = "" ;
                                try {
                                    JSONObject obj = new JSONObject(result.toString());
                                    activation_accountid = obj.getString("accountid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    PDLog.e("解析激活用的accountid失败");
                                    // If the accountid can't be parsed, the method returns here
                                    // and no fragment is opened.
                                    return;
                                }
                                bundle.putString("userid", userid);
                                bundle.putString("token", token);
                                bundle.putString("login_name", accountName);
                                bundle.putInt("content_type", 1011);
                                bundle.putString("accountid", activation_accountid);
                                PDProgressHelper.getInstance().hideHud();
                                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", bundle);
                                break;
                            case 10112410:
                            case 10112411:
                                bundle.putInt("content_type", 1011);
                                bundle.putString("userid", userid);
                                bundle.putString("token", token);
                                bundle.putString("login_name", accountName);
                                // For these two codes the result is cast to JSONObject, so it must
                                // be one.
                                String certification_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                                bundle.putString("certification_flag", certification_flag);
                                bundle.putString("account_type", account_type);
                                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                                break;
                            case 404:
                                PDProgressHelper.getInstance().hideHud();
                                break;
                            // Deletes the failing account, reloads and selects the first remaining
                            // one. Example: with two accounts and index 1 failing, one account
                            // remains and becomes the selection. When none remain, it goes to
                            // PDSDKMainFragment and dismisses this dialog.
                            default:
                                try {
                                    pddbMaster.delete(list.get(UserChecked));
                                    list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                                    UserChecked= 0;
                                    adapter.setList(list);
                                    if (list.size() == 0) {
                                        account.setText(null);
                                        bundle.putInt("content_type", 1011);
                                        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
                                        PDSDKLoginFragmentSpinner.this.dismissAllowingStateLoss();
                                    } else {
                                        account.setText(list.get(0).getmAcc());
                                        setAccountPhoto();
                                        adapter.setList(list);
                                    }

                                } catch (Exception e) {
                                    PDLog.e(e);
                                }
                        }

                        // Runs after every branch of the switch; only the early return above skips
                        // it.
                        PDProgressHelper.getInstance().hideHud();
                    }
                });
    }




    /**
     * Needs "token" and "userid" in the data. A missing key or bad JSON sends a failure callback
     * carrying "errorToken" instead. The account name comes from the displayed text, which is the
     * selected account's name.
     */
    private void DoLoginSuccess(String strdata){
        try {
            this.mAccountStr = this.account.getText().toString();
            JSONObject dataJson = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String strToken = dataJson.getString("token");
            String strUserid = dataJson.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            bundle.putString("account_id", this.mAccountStr);
            bundle.putString("nickname", this.mAccountStr);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            // Kept in a separate try, so a database error neither turns the success already
            // reported into a failure nor stops finish() from running.
            try {
                if(PDDBManager.getInstance() != null )
                    PDDBManager.getInstance().login(this.mAccountStr, strToken, strUserid, "ACCOUNT", this.type);
            }catch (Exception e){}
            this.mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    /**
     * Delete callback from a list row. Only the row's delete button is handled. If the deleted row
     * was the selected one, the selection moves to the first remaining account. Deleting a row
     * above the selected one moves UserChecked up one row, so it keeps pointing at the same account.
     */
    @Override
    public void deleteAccount(View view, int position) {
        if (view.getId() == ResourcesUtil.getId("pd_sdk_user_spinner_delete")) {
            try {
                pddbMaster.delete(list.get(position));
                list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                if(list.size() == 0){
                    account.setText(null);
                    bundle.putInt("content_type", 1011);
                    ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
                }else {
                    if (UserChecked == position) {
                        UserChecked = 0;
                        account.setText(list.get(0).getmAcc());
                        setAccountPhoto();
                    } else if (position < UserChecked) {
                        UserChecked--;
                    }
                    adapter.setList(list);
                }
            } catch (Exception e) {
                PDLog.e("删除登录帐号失败");
                PDLog.e(e);
            }
        }
    }

    /**
     * Maps the selected account's type to an icon: "em_acc_type" to EM, "fb_acc_type" to FB and
     * "gp_acc_type" to GP. Null or any other type gets phone. list must be non-empty and
     * UserChecked in range.
     */
    private void setAccountPhoto() {
        if (list.get(UserChecked).getAccountType() != null) {
            if ("em_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(EM);
            } else if ("fb_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(FB);
            } else if ("gp_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(GP);
            } else {
                photo.setImageResource(phone);
            }
        } else {
            photo.setImageResource(phone);
        }
    }


    /**
     * Builds the guest confirmation from one layout in two variants. Area "kr" uses confirm,
     * cancel and back buttons with the guest dimens and the dialog style. Any other area uses ok
     * and back with the main dialog dimens. In both, confirm runs doGuestConfirm and then
     * dismisses.
     */
    public void onGuestLogin(){

        final View view = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login",mActivity), null);
        if(PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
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

            // The size and content are set after show(), because AlertDialog builds its own window
            // content when first shown, and that would replace a view set earlier.
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
            params.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(view);
        }else{
            dialog = new AlertDialog.Builder(mActivity).create();
            btnGuestConfirm = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok"));
            back = view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));


            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doGuestConfirm();
                    dialog.dismiss();
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            params.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(view);
        }
        dialog.getWindow().setContentView(view);
    }


    /**
     * Sends vertifyTicket and vertifyRand, which stay empty until onActivityResult gets a
     * verification result. When the guest path was the last click, onActivityResult calls this
     * method again with the new values. Failures only log and hide the hud.
     */
    private void doGuestConfirm(){
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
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
            public void onFailed(int statusCode, String content, Object result) {
                PDLog.e("guest login failed " + statusCode + " " + content);
                PDProgressHelper.getInstance().hideHud();
            }
        });


    }

    /**
     * Needs "id", "recode", "token" and "userid" in the data. The account name is "Guest_" plus
     * the id; an id of "42" gives "Guest_42". That name is used for account_id, nickname and the
     * saved login. The rest of the flow matches DoLoginSuccess.
     */
    private void doGuestLoginSuccess(String strdata){
        try {
            JSONObject dataJson = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String gid = dataJson.getString("id");
            // fails the parse when "recode" is missing
            dataJson.getString("recode");
            String strToken = dataJson.getString("token");
            String strUserid = dataJson.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            mAccountStr = "Guest_" + gid;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            try {
                if(PDDBManager.getInstance() != null )
                    PDDBManager.getInstance().login("Guest_"+gid, strToken, strUserid, "ACCOUNT", "guest_acc_type");
            }catch (Exception e){}
            this.mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    /**
     * The Google flow runs in the GoogleApi singleton with this fragment and the shared bundle.
     * Its activity results come back through onActivityResult and ThirdManager.
     */
    private void doGoogleLogin(){
        GoogleApi.getInstance().Login(this, this.bundle);
    }


    /**
     * Same pattern as Google: FacebookApi receives this fragment and the shared bundle, and its
     * results return through onActivityResult.
     */
    private void doFaceBookLogin(){
        FacebookApi.getInstance().Login(this, this.bundle);
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        PDProgressHelper.getInstance().hideHud();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);

        try {
            //二次校验结果
            if (requestCode == 10861) {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // For a saved-account login (position 3), the ticket and rand are only stored
                    // and nothing is resent here.
                    if (CLICK_LOGIN_POSITION==3){

                    }else{
                        if (CLICK_LOGIN_POSITION==1) {
                            FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);

                        } else if (CLICK_LOGIN_POSITION == 0) {
                            GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);

                        } else if (CLICK_LOGIN_POSITION == 2) {
                            doGuestConfirm();
                        }
                    }

                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Verification values for the guest request. They start empty and are set only in
     * onActivityResult.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    /**
     * Public way to retry the saved-account login without a click. It is skipped while the list is
     * empty or isNetwork is set. Unlike onClick, it neither sets isNetwork nor starts the timer.
     */
    public void reAutoLogin(){
        if( list.size() != 0 &&  (!isNetwork) ) {
            try {
                DoLogin();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
            }
        }
    }

}
