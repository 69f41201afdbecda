/*
 * Keeps one shared registry of third-party login plugins, loads them from a config list, and
 * routes Android lifecycle, login, share and user-info calls to them. setLoginPluginConfig must
 * run before init, which turns each used config into a class name by convention, creates that
 * class by reflection and stores it under the lowercase plugin name. Lifecycle methods forward the
 * call to every stored plugin and log any failure. Login and share methods look up one fixed key
 * from Third_Name. If init never stored that key, getLoginImpl supplies an empty implementation
 * instead.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.ThirdSDKUploadUserInfoInterface;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdManager {
    /**
     * These values are the map keys that the login and share methods look up. A plugin is
     * reachable only if its config name lowercases to one of them. For example, a config name of
     * "Facebook" is stored as "facebook" and found by facebookOnLogin.
     */
    public static class Third_Name{

        public static final String LINE="line";
        public static final String NAVER="naver";
        public static final String VIKI = "viki";
        public static final String VTC = "vtc";
        public static final String WECHAT = "wechat";
        public static final String FACEBOOK = "facebook";
        public static final String GUEST = "guest";

        public static final String GOOGLE = "google";
        public static final String TWITTER = "twitter";
        public static final String INS = "ins";
    }

    /**
     * Eager singleton: every caller shares this instance, and with it the plugin map and config
     * list.
     */
    private static final ThirdManager ourInstance = new ThirdManager();
    /**
     * Null until setLoginPluginConfig runs. init and getMoreLoginBeansList both read it directly,
     * so that setter has to be called first.
     */
    private List<PDLoginPluginConfig> pdLoginPluginConfigs;
    /**
     * Maps each lowercase plugin name to its plugin instance, or to the empty implementation when
     * the plugin class was missing. Every lifecycle method iterates this map.
     */
    private Map<String, LoginPluginInterface> mLoginPluginMaps = new HashMap<>();
    /**
     * These fully qualified names are what the init convention yields for "wechat" and "twitter".
     * The share methods pass them to the reflective doshare call.
     */
    public static final String WECHAT_IMPL_CLASSNAME="com.obvanix.sdk.plugin.wechat.Impl.LoginAccessImpl";
    public static final String TWITTER_IMPL_CLASSNAME="com.obvanix.sdk.plugin.twitter.Impl.LoginAccessImpl";
    /**
     * Loaded by name in init when a configured plugin class cannot be found.
     */
    public static final String THIRDLOGIN_EMPTY_IMPL_CLASSNAME = "com.obvanix.pd.thirdLogin.thirdEmptyLoginImpl";

    public static ThirdManager getInstance() {
        return ourInstance;
    }

    private ThirdManager() {
    }

    /**
     * Null or empty input is replaced by a new empty list, so init sees a non-null list. A
     * non-empty list is kept by reference, not copied, so later changes by the caller are visible
     * here.
     */
    public void setLoginPluginConfig(List<PDLoginPluginConfig> pdLoginPluginConfigs) {
        if(pdLoginPluginConfigs == null || pdLoginPluginConfigs.size() < 1) {
            this.pdLoginPluginConfigs = new ArrayList<>();
        } else {
            this.pdLoginPluginConfigs = pdLoginPluginConfigs;
        }
    }

    /**
     * Only logs when the list is missing or empty; the list is still returned unchanged, which can
     * be null.
     */
    public List<PDLoginPluginConfig> getLoginPluginConfig(){
        if(pdLoginPluginConfigs == null || pdLoginPluginConfigs.size() <1 ) {
           PDLog.e("pdLoginPluginConfigs 为空");
        }
        return pdLoginPluginConfigs;
    }
    /**
     * A second add with the same key replaces the earlier plugin.
     */
    public void addLoginPluginMaps(String strKey, LoginPluginInterface loginPluginInterface){
        if(mLoginPluginMaps == null){
            mLoginPluginMaps = new HashMap<>();
        }
        mLoginPluginMaps.put(strKey,loginPluginInterface);
    }
    /**
     * Returns null when the key is absent.
     */
    public LoginPluginInterface getLoginPluginInterface(String strKey){
        if(mLoginPluginMaps != null &&mLoginPluginMaps.containsKey(strKey)){
            return mLoginPluginMaps.get(strKey);
        }
        return null;
    }

    /**
     * Loads plugins in config-list order. A config whose name repeats an earlier one replaces that
     * entry in the map.
     */
    public void init(Context context) {
        List<PDLoginPluginConfig> configs = getLoginPluginConfig();

        if(configs.isEmpty()) {
            PDLog.e("请检查第三方的配置参数是否传入");
            return;
        }
        try{
            for(int i = 0;i<configs.size();i++) {
                PDLoginPluginConfig config = configs.get(i);
                String pluginName = config.getPDLoginPluginName();
                // A config is loaded only if it is marked used and its name has at least two
                // characters, so a one-letter name is skipped silently.
                if (config.getPDLoginPluginUsed() && pluginName != null && pluginName.length() > 1) {
                    // Plugin classes are found by naming convention: a config name of "Twitter"
                    // loads com.obvanix.sdk.plugin.twitter.Impl.LoginAccessImpl, and the plugin is
                    // stored under the lowercase name that the login methods look up.
                    String pluginClassName = String.format("com.obvanix.sdk.plugin.%s.Impl.LoginAccessImpl", pluginName.toLowerCase());
                    try {
                        Class<?> pluginClass = Class.forName(pluginClassName);
                        // newInstance needs an accessible no-argument constructor. A class that
                        // does not implement LoginPluginInterface fails the cast, and the general
                        // catch below handles it without registering anything.
                        LoginPluginInterface loginPlugin = (LoginPluginInterface) pluginClass.newInstance();
                        if (loginPlugin != null) {
                            // The whole config travels to the plugin as one serializable entry
                            // under "pdloginpluginconfig". The debug flag comes from the PDManager
                            // config.
                            Bundle bundleLoginConfig = new Bundle();
                            PDInfo pdInfo = PDManager.getInstance().getPdInfo();
                            bundleLoginConfig.putSerializable("pdloginpluginconfig", config);
                            loginPlugin.init(context, pdInfo.getDebugMoudle(), bundleLoginConfig);
                            // The plugin is stored only after its own init returns. If init
                            // throws, nothing is stored under this name, and login calls for it
                            // get the empty implementation.
                            addLoginPluginMaps(pluginName.toLowerCase(), loginPlugin);
                        }
                    } catch (ClassNotFoundException e) {
                        // A missing plugin class is shown to the user as a short toast, as well as
                        // being logged.
                        String msg = String.format("第三方登录插件[%s]未找到实现,请检查打包配置,默认使用空实现", config.getPDLoginPluginName());
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        PDLog.e(msg);
                        // fall back to the empty implementation
                        Class<?> emptyAccessClass = Class.forName(THIRDLOGIN_EMPTY_IMPL_CLASSNAME);
                        LoginPluginInterface loginPlugin = (LoginPluginInterface) emptyAccessClass.newInstance();
                        addLoginPluginMaps(pluginName.toLowerCase(), loginPlugin);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception er){
            er.printStackTrace();
        }
    }

    /**
     * Each plugin runs inside its own try, so one failing plugin does not stop the others.
     */
    public void logout(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.doLogout(activity);
            }catch (Exception e){
                PDLog.e("initThirdOnFragment doLogout throw error :" + key);
            }
        }
    }
    /**
     * Like the other lifecycle forwarders, it calls each plugin in HashMap order, which is
     * unspecified. It logs the key of any plugin that throws and continues with the rest.
     */
    public void onPause(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.onPause(activity);
            }catch (Exception e){
                PDLog.e("initThird onPause throw error :" + key);
            }
        }
    }
    public void onResume(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.onResume(activity);
            }catch (Exception e){
                PDLog.e("initThirdthrow error :" + key);
            }
        }
    }
    public void onStop(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.onStop(activity);
            }catch (Exception e){
                PDLog.e("initThirdOn onStop throw error :" + key);
            }
        }
    }
    public void onDestroy(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.onDestroy(activity);
            }catch (Exception e){
                PDLog.e("initThird onDestroythrow error :" + key);
            }
        }
    }
    public void onRestart(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.onRestart(activity);
            }catch (Exception e){
                PDLog.e("init onRestart throw error :" + key);
            }
        }
    }

    public void onStart(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.onStart(activity);
            }catch (Exception e){
                PDLog.e("initThird onStart throw error :" + key);
            }
        }
    }

    /**
     * Every result goes to every plugin, so each plugin has to ignore request codes that are not
     * its own.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.onActivityResult(activity, requestCode, resultCode, data);
            }catch (Exception e){
                PDLog.e("initThird onActivityResult throw error :" + key);
            }
        }
    }public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.onFragmentResult(fragment,requestCode, resultCode, data);
            }catch (Exception e){
                PDLog.e("initThird onFragmentResult throw error :" + key);
            }
        }
    }

    /**
     * Gives each plugin the dialog fragment that hosts the login UI before any login call uses
     * that fragment.
     */
    public void initThirdOnFragment(DialogFragment fragment){
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            try {
                oneInterface.initThirdOnFragment(fragment);
            }catch (Exception e){
                PDLog.e("initThirdOnFragment throw error :" + key);
            }
        }
    }
    /**
     * Only plugins that also implement ThirdSDKUploadUserInfoInterface receive the user info. The
     * one try surrounds the whole loop, so an exception from one plugin skips every plugin after
     * it, unlike the lifecycle forwarders.
     */
    public void UploadUserInfo(PDPayUserInfo pdPayUserInfo){
        try {
            for (String key : mLoginPluginMaps.keySet()) {
                LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
                if (oneInterface instanceof ThirdSDKUploadUserInfoInterface) {
                    PDLog.d("find ThirdSDKUploadUserInfoInterface");
                    ThirdSDKUploadUserInfoInterface uploadInterface = (ThirdSDKUploadUserInfoInterface) oneInterface;
                    uploadInterface.uploadUserInfo(pdPayUserInfo);
                }
            }
        } catch (Exception e) {
            PDLog.e("UploadUserInfo error");
            PDLog.e(e);
        }

    }

    //----------------------LoginAccess 所有的第三方支持的方法接口------------------

    private LoginPluginInterface getLoginImpl(String key) {
        // A plugin that was never registered gets the empty implementation, whose login fails.
        LoginPluginInterface oneInterface = new thirdEmptyLoginImpl();

        // A new empty implementation is built on each call, not cached. It is returned whenever
        // the key was never stored.
        try {
            if (this.mLoginPluginMaps.containsKey(key)) {
                oneInterface = this.mLoginPluginMaps.get(key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return oneInterface;
    }
    /**
     * Builds the entries for the "more login" list, in config order, from used configs whose third
     * reserve field is exactly "1". A null or empty field counts as "" and is excluded.
     */
    public ArrayList<PDMoreLoginBeans> getMoreLoginBeansList(){
        ArrayList<PDMoreLoginBeans> pdMoreLoginBeansArrayList = new ArrayList<>();
        String loginIcon = "";
        String loginDisplayName = "";
        String baseloginIcon = "pd_sdk_morelogin_icon_";
        String baseloginName = "pd_sdk_morelogin_name_";
        for(int i = 0;i<pdLoginPluginConfigs.size();i++) {
            PDLoginPluginConfig config = pdLoginPluginConfigs.get(i);
            String reserve3 = "";
            if(!TextUtils.isEmpty(config.getPDLoginPluginReserve3())) {
                reserve3 = config.getPDLoginPluginReserve3();
            }
            if(config.getPDLoginPluginUsed()&& reserve3.equals("1")){
                PDLog.d(pdLoginPluginConfigs.get(i).getPDLoginPluginName() + " 登陆方式会在morelist里面展示");
                String pluginName = config.getPDLoginPluginName().toLowerCase();
                // Resource names are derived from the lowercase plugin name. For "Line", the icon
                // is "pd_sdk_morelogin_icon_line", the display name is
                // "pd_sdk_morelogin_name_line" and the id is "line".
                loginIcon = baseloginIcon + pluginName;
                loginDisplayName = baseloginName + pluginName;
                PDMoreLoginBeans pdMoreLoginBeans = new PDMoreLoginBeans(loginIcon,pluginName,loginDisplayName);
                pdMoreLoginBeansArrayList.add(pdMoreLoginBeans);
            }

        }
        return pdMoreLoginBeansArrayList;
    }

    //facebook
    public void facebookOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        // If no facebook plugin was stored, the empty implementation's doLogin receives the
        // callback, and per getLoginImpl that login fails.
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.FACEBOOK);
        oneInterface.doLogin(fragment,bundle,loginCallback);
    }

    public void googleOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.GOOGLE);
        oneInterface.doLogin(fragment,bundle,loginCallback);
    }

    public void twitterOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.TWITTER);
        oneInterface.doLogin(fragment,bundle,loginCallback);
    }

    public void insOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.INS);
        oneInterface.doLogin(fragment,bundle,loginCallback);
    }

    public void vkOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        // Looks up the key "viki", so this login works only when a config name lowercases to
        // "viki".
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.VIKI);
        oneInterface.doLogin(fragment,bundle,loginCallback);
    }

    public void vtcOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.VTC);
        oneInterface.doLogin(fragment,bundle,loginCallback);
    }

    public void weChatOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.WECHAT);
        oneInterface.doLogin(fragment,bundle,loginCallback);
    }
    /**
     * doshare is called by reflection under the plugin's class name, so sharing depends on the
     * registered object being that class; if the call fails, the share callback gets onFailed.
     */
    public void twitterShare(Activity activity, PDShareInfo shareInfo, OnShareCallback shareCallback){
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.TWITTER);
        try {
            // The parameter types must match doshare exactly. If no Twitter plugin was stored, the
            // empty implementation is passed, it is not of this class, and the callback gets
            // onFailed with code 1.
            BaseMethod.invokeMethodOnExistObject(oneInterface, TWITTER_IMPL_CLASSNAME, "doshare", new Object[]{activity,shareInfo,shareCallback}, Activity.class, PDShareInfo.class, OnShareCallback.class);
        } catch (Exception e) {
            PDLog.e("调用twitter 分享失败");
            shareCallback.onFailed(1, "调用twitter 分享失败");
        }
    }

    /**
     * Follows the same reflective path as twitterShare, with the wechat key and class name, and
     * reports failure through onFailed with code 1.
     */
    public void weChatShare(Activity activity, PDShareInfo shareInfo, OnShareCallback shareCallback){
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.WECHAT);

        try {
            BaseMethod.invokeMethodOnExistObject(oneInterface, WECHAT_IMPL_CLASSNAME, "doshare", new Object[]{activity,shareInfo,shareCallback}, Activity.class, PDShareInfo.class, OnShareCallback.class);
        } catch (Exception e) {
            PDLog.e("调用twitter 分享失败");
            shareCallback.onFailed(1, "调用wechat 分享失败");
        }
    }
    public void lineOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        // Uses the "line" key; if it was never stored, the empty implementation handles the login.
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.LINE);
        oneInterface.doLogin(fragment,bundle,loginCallback);

    }

    public void naverOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        // Uses the "naver" key, with the same fallback to the empty implementation when no plugin
        // was stored.
        LoginPluginInterface oneInterface = getLoginImpl(Third_Name.NAVER);
        oneInterface.doLogin(fragment,bundle,loginCallback);
    }
}
