/*
 * Offers a fresh WeChat login or a switch to the main login dialog after a WeChat token login
 * fails. The fragment's arguments are kept and passed unchanged to either path. ThirdManager is
 * bound to this fragment in initData and every activity result is forwarded to it, which is how
 * the WeChat login gets its result back. Cancelling the dialog goes through back(), which closes
 * the activity only when no other dialog remains.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/**
 * 微信账号的令牌登录失效: 重新用微信登录, 或去主登录界面
 */
public class PDSDKWechatReLoginFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    /**
     * Arguments from the opener, reused for WechatApi.Login and for PDSDKMainFragment.
     */
    private Bundle mBundle;
    private Button wechat, other;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_wechat_relogin", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        wechat = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_wechat_relogin_wechat"));
        other = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_wechat_relogin_other"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    protected void initEvent() {
        wechat.setOnClickListener(this);
        other.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == wechat) {
            WechatApi.getInstance().Login(this, mBundle);
        } else {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
            // The main dialog is requested first, then this one is dismissed;
            // dismissAllowingStateLoss still commits if the activity state was already saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Unlike the other account dialogs, cancel does not finish the activity directly; back()
        // keeps it open while another dialog lies underneath.
        back();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required for the WeChat login started from this fragment to receive its
        // result.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }
}
