/*
 * Shows the logged-in account's name, user id and type, and offers certification, account
 * switching and closing. The account comes from PDDBManager once in initData; with no logged-in
 * account a message is shown and the host activity finishes. Certification swaps in another
 * dialog, switching account reports through PDReflectResult.callBackSwitchUser before finishing,
 * and close or dialog cancellation just finishes the activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/**
 * 用户中心 (content 1003): 已登录账号的名字、用户 ID 与类型; 实名认证、切换账号、关闭
 */
public class PDSDKUserCenterFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private TextView info;
    private Button certification, switchAccount, close;
    /**
     * Read once in initData; only used to fill the info text.
     */
    private PdAccBean mLoginAcc;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_center", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        info = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_center_info"));
        certification = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_center_certification"));
        switchAccount = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_center_switch"));
        close = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_center_close"));
    }

    @Override
    protected void initData() {
        mLoginAcc = PDDBManager.getInstance().getLoginAcc();
        if (mLoginAcc == null) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_user_center_no_account"));
            mActivity.finish();
            // Returning skips filling the info text, which would dereference the null account.
            return;
        }
        // The format string gets three arguments in order: account name, user id and the readable
        // type from BaseMethod.getAccounttype.
        info.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_user_center_info"), mLoginAcc.getmAcc(),
                mLoginAcc.getmUserID(), BaseMethod.getAccounttype(mLoginAcc.getAccountType())));
    }

    @Override
    protected void initEvent() {
        certification.setOnClickListener(this);
        switchAccount.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == certification) {
            // 认证的是这个账号, 认证后回到用户中心
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", new Bundle());
        } else if (v == switchAccount) {
            // 同游戏的 switchUser: 平台登出并打开登录界面
            PDReflectResult.callBackSwitchUser();
            // The host activity is finished right after the callback, so this dialog closes with
            // it.
            mActivity.finish();
        } else {
            // Only the close button reaches here, since just three buttons have this listener.
            mActivity.finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dialog cancellation behaves like the close button.
        mActivity.finish();
    }
}
