/*
 * Shows the terms and privacy consent dialog that the login screens switch to when no consent is
 * stored. Both checkboxes must be ticked before the confirm button stores "1" under "isConfirmed"
 * and asks PDSDKMainActivity to switch to PDSDKMainFragment. That fragment's own check then finds
 * a non-empty value and shows the login buttons; if either box is unticked, a toast asks for
 * consent instead. The two link images open the terms and privacy pages in a web view. The back
 * key offers to quit the app, as on the login screens.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.ZlBaseWebViewImpl;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

public class PDSDKUserConfirmFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Saved in onAttach; used for the toast and for the cast to PDSDKMainActivity when switching
     * screens.
     */
    private Activity mActivity;
    /**
     * Arguments passed on unchanged to PDSDKMainFragment once consent is given.
     */
    private Bundle bundle;
    /**
     * Read only when confirm is pressed; clicks on it reach onClick but match no branch there.
     */
    private CheckBox termsCheckBox;
    private CheckBox privacyCheckBox;
    private Button btnConfirm;
    private ImageView termsLink;
    private ImageView privacyLink;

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
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_forbidden", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();

        // initView must run before initEvent, which attaches listeners to the views it found.
        initView(view);
        initData();
        initEvent();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the consent dialog's own dimension resources, applied on every resume; getDialog()
        // must not be null.
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View rootView) {
        termsCheckBox = rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_1"));
        privacyCheckBox = rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_2"));
        termsLink = rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_1"));
        privacyLink = rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_2"));
        btnConfirm = rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_comfirm_iv"));
    }

    @Override
    protected void initEvent() {
        termsCheckBox.setOnClickListener(this);
        privacyCheckBox.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        onHandleSystemEvent();
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return false;
    }

    public static PDSDKUserConfirmFragment newInstance(Bundle bundle) {
        PDSDKUserConfirmFragment fragment = new PDSDKUserConfirmFragment();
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
                // Every BACK event is consumed so the consent dialog cannot be skipped with the
                // key; only ACTION_DOWN shows the quit prompt, whose OK ends the process.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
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
        // Only the arguments are read; they are used after consent is given.
        bundle = getArguments();
    }

    @Override
    public void onClick(View v) {
        // Checkbox clicks fall through all branches and only toggle their own checked state.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_imageView_1")) {
            goToWebviewShowUrl("http://www.game-publisher.example/terms_of_service.html");
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_user_imageView_2")) {
            goToWebviewShowUrl("https://www.game-publisher.example/privacy_policy_sdk.html");
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_user_comfirm_iv")) {
            onUserConfirm();
        }
    }

    private void goToWebviewShowUrl(String url) {
        // Wraps the URL in a ZlBaseWebViewImpl bound to the host activity and opens it through
        // PDUCPaymentActivity.
        PDUCPaymentActivity.CreateWebView(getContext(), new ZlBaseWebViewImpl(getActivity(), url));
    }

    private void onUserConfirm() {
        // Both boxes are required: one ticked and one not shows the toast and stores nothing.
        if (termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
            PDLog.d("授权成功，记录授权状态，跳转到登陆页面");
            // Stored before the switch so PDSDKMainFragment, which reads the same key on creation,
            // sees consent and does not send the player back here.
            setConfirmSp();
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
        } else {
            Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_User_need_confirm__tips"), Toast.LENGTH_LONG).show();
        }
    }

    private void setConfirmSp() {
        // The login screens test this value only for emptiness, so any non-empty string would
        // count as consent.
        SPUtils.setConfigSP("isConfirmed", "1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
