/*
 * Holds the SDK's process-wide settings and starts it. init stores the application context, log
 * directory name, debug flag, SDK version, finish callback and domain area, then onCreate
 * initialises MBILogManager and calls MBIInit. The context, log directory, debug flag and domain
 * area are static, while the callback lives on the single instance that MBIInit's timer polls.
 */
package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.util.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SystemUtils;

public class MBIServiceManager
{
  private static MBILog log = MBILog.getInstance();
  private MBICallBack mMBICallBack;
  public static boolean isDebug = false;
  private Intent intent;
  private static Context mContext;
  private static String mLogDirName = null;
  /**
   * The default area is replaced only when PD_DOMAIN_AREA in common.properties is non-empty.
   */
  private static String DomainArea = "tw";
  
  private MBIServiceManager() {}
  
  /**
   * Holder idiom: the instance is created when getInstance first loads this class, and JVM class
   * initialisation makes that creation happen once.
   */
  private static class SingletonHolder
  {
    private static MBIServiceManager instance = new MBIServiceManager();
  }
  
  public static MBIServiceManager getInstance() { return SingletonHolder.instance; }
  
  /**
   * The context must be stored before onCreate runs, or onCreate only logs an error; the callback
   * could also be set later because MBIInit polls for it.
   */
  public void init(Activity context, String logDirName, boolean debug, String version, MBICallBack callBack)
  {
    setActivity(context);
    setLogDirName(logDirName);
    setDebug(debug);
    setSdkVersion(version);
    setMBICallBack(callBack);
    setDomainArea(context);
    onCreate();
  }
  
  public void onCreate() {
    // Without a context nothing is initialised, which happens when onCreate is called before
    // setActivity.
    if (mContext == null) {
      log.e("mContext is null");
    } else {
      MBILogManager.init();
      MBIInit.init(mContext);
    }
  }
  
  @Deprecated
  public void onResume() {
    log.d("onResume is Deprecated");
  }
  
  @Deprecated
  public void onPause() {
    log.d("onPause is Deprecated");
  }
  
  @Deprecated
  public void onStop() {
    log.d("onStop is Deprecated");
  }
  
  public void onDestroy()
  {
    // Only the log directory name is cleared; the stored context, the callback and any started
    // timer are left as they are.
    setLogDirName(null);
    MBILogManager.onDestroy();
  }
  
  /**
   * Only the application context is kept, not the activity itself; a null argument throws here.
   */
  public void setActivity(Activity context) { mContext = context.getApplicationContext(); }
  
  public static Context getContext()
  {
    return mContext;
  }
  
  

  public void setLogDirName(String name)
  {
    log.d("LogDirName:" + name);
    mLogDirName = name;
  }
  
  public static String getLogDirName() { return mLogDirName; }
  
  

  public void setDebug(boolean flag)
  {
    log.d("isDebug:" + flag);
    isDebug = flag;
  }
  
  public void setSdkVersion(String version) {
    log.d("setSdkVersion:" + version);
    MBIConstant.SDK_VER = version;
  }
  
  public static String getDomainArea() {
    return DomainArea;
  }
  
  public void setDomainArea(Activity context) {
    String strDomainAreaCode = PropertiesUtil.getString(context, "common.properties", "PD_DOMAIN_AREA");
    if ((strDomainAreaCode != null) && (strDomainAreaCode.length() > 0)) {
      DomainArea = strDomainAreaCode;
    }
  }
  
  

  @Deprecated
  public void setApplicationContext(Context context)
  {
    log.d("setApplicationContext is Deprecated");
  }
  

  @Deprecated
  public void setDoubleUp(boolean flag)
  {
    log.d("setDoubleUp is Deprecated");
  }
  

  public void setMBICallBack(MBICallBack callBack)
  {
    mMBICallBack = callBack;
  }
  
  public MBICallBack getMBICallBack() {
    return mMBICallBack;
  }
  
  public static String getDeviceId(Context context)
  {
    return SystemUtils.getDeviceId(context);
  }
}
