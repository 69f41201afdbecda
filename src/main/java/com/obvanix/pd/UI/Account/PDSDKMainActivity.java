/*
 * Hosts the SDK's dialog fragments: the int "content" in the launch extras picks which screen to
 * show. Login first consults the stored account list to choose between a first-login screen, a
 * prefilled login form and automatic login. changeDialogFragment turns a tag into a class by
 * reflection. It prefers an area-specific class and otherwise falls back to this package, then
 * adds the fragment and records its tag. That tag blocks the back key on some screens, and the
 * last fragment receives every forwarded activity result.
 */
package com.obvanix.pd.UI.Account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * activity 用于显示Dialogfragment
 */

public class PDSDKMainActivity extends BaseActivity {
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CLOSE_MSG = 2;
    /**
     * The fragment most recently created by changeDialogFragment; onActivityResult forwards
     * results to it.
     */
    BaseDialogFragment myFragment;
    /**
     * Fragment
     */
    private FragmentManager mFragmentManager;
    /**
     * The launch extras; this one Bundle is passed to every fragment and is changed in place by
     * DoLogin.
     */
    private Bundle mBundle;
    /**
     * Set only after a fragment has been added; onBackPressed reads it.
     */
    private String mCurrentTag;
    public static PDSDKMainActivity myActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView sets the layout before initData adds any fragment.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initView() {
        setContentView(ResourcesUtil.getLayout("pd_mailactivity_layout", this));
    }

    @Override
    protected void initData() {
        mFragmentManager = getSupportFragmentManager();
        mBundle = getIntent().getExtras();
        // A "content" value outside these cases adds no fragment, and only the permission setup
        // below runs.
        switch (mBundle.getInt("content")) {
            case 1001:
                DoLogin();
                break;
            case 1010:
                doPay();
                break;
            case 1003:
                showUserCneter();
                break;
            case 1011:
                doQrcodeCoonfirm();
                break;
            case 1012:
                doBindGuest();
                break;
            case 1014:
                doUnbindGuest();
                break;
            case 1013:
                changeDialogFragment("PDSDKInternationalLoginFragment", mBundle);
                break;
            case 1015:
                changeDialogFragment("PDSDKCertificationFragment", mBundle);
                break;
        }
        //动态权限申请
        PermissionCheckUtils.getInstance().initPermissionUtils(this);
    }

    private void doUnbindGuest() {
        changeDialogFragment("PDSDKUnbindGuestFragment", mBundle);
    }

    private void doBindGuest() {
        changeDialogFragment("PDSDKBindGuestFragment", mBundle);

    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void DoLogin() {
        List<PdAccBean> accList = null;
        try {
            // Any failure while reading stored accounts is logged and treated as an empty list,
            // which leads to the first-login screen.
            accList = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            accList = new ArrayList<>();
        }
        if (accList.isEmpty()) {
            //登陆历史帐号为空
            changeDialogFragment("PDSDKMainFragment", mBundle);
            // The flag is put after the fragment is added, unlike the other branches, which set
            // their values first.
            mBundle.putBoolean("switch_user_flag", true);
        } else {
            mBundle.putBoolean("switch_user_flag", false);
            // With auto-login off, the first stored account's name is prefilled into the login
            // form whatever its state.
            boolean isAuto = PDManager.getInstance().getPdInfo().isbAutoLogin();
            if (!isAuto) {
                //关闭自动登录时使用账号密码登陆
                mBundle.putInt("content_type", 1000);
                String acc = accList.get(0).getmAcc();
                mBundle.putString("login_name", acc);
                changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
            } else if (accList.get(0).getmState() == 1) {
                //自动登陆
                String token = accList.get(0).getmToken();
                String acc = accList.get(0).getmAcc();
                String uid = accList.get(0).getmUserID();
                String accounttype = accList.get(0).getAccountType();
                mBundle.putInt("content_type", 1000);
                mBundle.putString("token", token);
                mBundle.putString("login_name", acc);
                mBundle.putString("userid", uid);
                mBundle.putString("account_type", accounttype);
                changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
            } else if (accList.get(0).getmState() == 0) {
                mBundle.putInt("content_type", 1000);
                String acc = accList.get(0).getmAcc();
                mBundle.putString("login_name", acc);
                changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
            } else {
                //默认使用帐号登陆界面
                changeDialogFragment("PDSDKMainFragment", mBundle);
            }
        }
    }


    /**
     * 根据TAG标签显示Dialogfragment
     */
    public void changeDialogFragment(String tag, Bundle bundle) {

        Class<?> bClass = null;
        String area = null;
        try {
            // With area "xx" and tag "PDSDKMainFragment", the first lookup is
            // com.obvanix.pd.UI.xx.Account.PDSDKMainFragment.
            area = PDAppInfoUtils.getInstance().getPDDoMainArea();
            // An area-specific class com.obvanix.pd.UI.<area>.Account.<tag> is tried first; if it
            // is not found, the class of that tag in this package is used.
            String newClsName = String.format("com.obvanix.pd.UI.%s.Account.%s", area, tag);

            bClass = Class.forName(newClsName);
        } catch (ClassNotFoundException e) {
            String message = String.format("国家[%s],标签[%s]未找到实现,使用默认实现", area, tag);
            PDLog.e(message);

            // The fallback is the class of the same simple name in this package; if it is also
            // missing, the error is logged and bClass stays null.
            String defaultClsName = String.format("com.obvanix.pd.UI.Account.%s", tag);
            try {
                bClass = Class.forName(defaultClsName);
            } catch (Exception e1) {
                PDLog.e(e1);
            }
        } catch (Exception e) {
            // For any other exception, bClass stays null, and the instantiation below fails and is
            // only logged.
            e.printStackTrace();
        } finally {
            // Runs whether or not a lookup succeeded. A null bClass throws here, is logged, and
            // leaves myFragment and mCurrentTag unchanged.
            try {
                myFragment = (BaseDialogFragment) bClass.newInstance();
                myFragment.setArguments(bundle);
                myFragment.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
                // Added with no container, using the tag as its name; commitAllowingStateLoss lets
                // the commit go through even after the activity's state has been saved.
                mFragmentManager.beginTransaction().add(myFragment, tag).commitAllowingStateLoss();
                mCurrentTag = tag;
            } catch (Exception e) {
                PDLog.e(e);
            }
        }
    }

    /**
     * 二维码登陆确认
     */
    private void doQrcodeCoonfirm() {
        changeDialogFragment("PDSDKQrcodeLoginFragment", mBundle);
    }

    /**
     * 用户中心
     */
    public void showUserCneter() {
        changeDialogFragment("PDSDKUserCenterFragment", mBundle);
    }

    /**
     * 捕获返回事件,判断当前界面是否为登陆界面
     */
    @Override
    public void onBackPressed() {
        // mCurrentTag is the tag last shown by changeDialogFragment; back is blocked on the main
        // and user-center screens.
        if (TextUtils.isEmpty(mCurrentTag) || (!mCurrentTag.equals("PDSDKMainFragment") && !mCurrentTag.equals("PDSDKUserCenterFragment"))) {
            super.onBackPressed();
        }
    }

    /**
     * 支付界面
     */
    private void doPay() {
        changeDialogFragment("PDSDKPayMainFragment", mBundle);
    }

    /**
     * 将结果转发给当前fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the last created fragment, whatever its request code;
        // PDSDKLookTemporaryAccount, for one, acts only on 10861.
        if(myFragment != null){
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
