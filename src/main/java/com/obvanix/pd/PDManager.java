/*
 * Singleton entry point for the account screens. init stores the app info, sets the domain area,
 * creates the local account database and sets up the login plugins from settings; open then starts
 * the account Activity with a content code. Screens reach the database through PDDBManager, which
 * stays null until init has run.
 */
package com.obvanix.pd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.config.PDLoginPluginConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号 SDK 入口: 初始化, 打开账号界面
 */
public class PDManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PDManager instance = new PDManager();
    private PDInfo mPdInfo;
    // 最近一次登录的结果
    private Bundle mLoginBundle;

    private PDManager() {
    }

    public static PDManager getInstance() {
        return instance;
    }

    /**
     * 应用信息与区域, 本地账号库, 第三方登录插件 (common.properties 的 pd_login_plugins)
     */
    public void init(Activity activity, PDInfo pdInfo) {
        mPdInfo = pdInfo;
        // PDAppInfoUtils is set up first because getLoginPluginConfigs reads its settings a few
        // lines below.
        PDAppInfoUtils.getInstance().init(activity, pdInfo.getDebugMoudle());
        PDAppInfoUtils.getInstance().setPDDoMainArea(pdInfo.getArea());
        // Recreates the account database helper on every init, closing any previous one.
        PDDBManager.init(activity);
        ThirdManager.getInstance().setLoginPluginConfig(getLoginPluginConfigs());
        ThirdManager.getInstance().init(activity);
        PDLog.d("PDManager init area:" + pdInfo.getArea());
    }

    /**
     * 打开账号界面
     *
     * @param content 1001 登录, 1012 绑定游客 (bind_guest_type), 1013 无界面登录 (international_login)
     */
    public void open(Activity activity, int content, Bundle bundle) {
        Intent intent = new Intent(activity, PDSDKMainActivity.class);
        // The caller's extras are copied first and content is written after, so a content key in
        // the bundle is overwritten by the argument.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("content", content);
        activity.startActivity(intent);
    }

    public PDInfo getPdInfo() {
        return mPdInfo;
    }

    public void setmLoginBundle(Bundle loginBundle) {
        mLoginBundle = loginBundle;
    }

    /**
     * pd_login_plugins 中的每个名字一项; 参数为 pd_login_plugin_<name>_app_id/_app_key/_app_secret/_reserve3
     */
    private List<PDLoginPluginConfig> getLoginPluginConfigs() {
        List<PDLoginPluginConfig> configs = new ArrayList<PDLoginPluginConfig>();
        PDAppInfoUtils info = PDAppInfoUtils.getInstance();
        // Names are split on commas and trimmed; blank entries, as in "a,,b" or after a trailing
        // comma, are skipped, so " a , b" gives the prefixes pd_login_plugin_a_ and
        // pd_login_plugin_b_.
        for (String name : info.getSetting("pd_login_plugins").split(",")) {
            name = name.trim();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String prefix = "pd_login_plugin_" + name + "_";
            configs.add(new PDLoginPluginConfig(name, true, info.getSetting(prefix + "app_id"),
                    info.getSetting(prefix + "app_key"), info.getSetting(prefix + "app_secret"),
                    info.getSetting(prefix + "reserve3")));
        }
        return configs;
    }
}
