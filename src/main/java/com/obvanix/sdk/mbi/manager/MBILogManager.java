/*
 * Sends the SDK's analytics logs over HTTP. Each print method checks for a context, builds a text
 * payload through LogUtils and hands it to sendHttpLog with a type name. sendHttpLog posts the
 * payload with the app key from common.properties to the upload domain and only logs the outcome.
 * The shared static state, the account entity and a one-thread scheduler, is set up by init, which
 * must run before the methods that read it. Paired methods send a header line and a content body
 * as two separate requests of the same type.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.callback.ResponseListener;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.entity.MBICharge;
import com.obvanix.sdk.mbi.entity.MBIDuration;
import com.obvanix.sdk.mbi.entity.MBIItem;
import com.obvanix.sdk.mbi.entity.MBIRole;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.network.HttpRequest;
import com.obvanix.sdk.mbi.network.Parameter;
import com.obvanix.sdk.mbi.util.LogUtils;
import com.obvanix.sdk.mbi.util.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SPUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MBILogManager
{
  public static final String GAMEVENT_TYPE = "gameevent";
  
  public static boolean isInit = false;
  /**
   * Account entity read by the online, login, gabriel and recharge-button payload builders; it
   * stays null until init runs.
   */
  public static MBIAccount mAccount;
  
  @Deprecated
  public static MBICharge mCharge;
  
  @Deprecated
  public static MBIDuration mDuration;
  
  @Deprecated
  public static MBIItem mItem;
  
  @Deprecated
  public static MBIRole mRole;
  static MBILog log = MBILog.getInstance();
  
  /**
   * Single-thread scheduler created by init; printAdhttpValiduerlog schedules on it outside its
   * try block, so init must run before that method is called.
   */
  private static ScheduledExecutorService scheduler = null;
  
  public static void init()
  {
    // An existing account instance is kept, while the four deprecated entities are fetched again
    // on every call.
    if (mAccount == null) {
      mAccount = MBIAccount.getInstance();
    }
    
    mCharge = MBICharge.getInstance();
    mDuration = MBIDuration.getInstance();
    mItem = MBIItem.getInstance();
    mRole = MBIRole.getInstance();
    
    // The scheduler is created only once, so repeated init calls reuse the same thread.
    if (scheduler == null) {
      scheduler = Executors.newScheduledThreadPool(1);
    }
    log.d("MBILogManager init finish");
  }
  

  public static String getOpreatorValueformSp()
  {
    // Falls back to an empty string when reading the stored value throws; the context comes from
    // MBIServiceManager, which sets it in setActivity.
    String res = "";
    try {
      res = SPUtils.getOpSP(MBIServiceManager.getContext());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }
  
  /**
   * Returns false and logs an error for a null context, so every print method that calls it sends
   * nothing in that case.
   */
  private static boolean check(Context context)
  {
    boolean hasContext = true;
    
    if (context == null)
    {
      log.e("printLog context is null");
      hasContext = false;
    }
    
    return hasContext;
  }
  
  public static void printActiveLog(Context context)
  {
    if (check(context))
    {
      String content = LogUtils.getActiveContent(context);
      sendHttpLog(context, "active", content);
    }
  }
  
  public static void printStartLog(Context context)
  {
    if (check(context))
    {
      String content = LogUtils.getStartContent(context);
      sendHttpLog(context, "start", content);
    }
  }
  
  // Sends the valid-user log five minutes after the call
  public static void printAdhttpValiduerlog(final Context context)
  {
    MBILog.getInstance().d("Validuerlog");
    if (check(context)) {
      // The payload is built when the task runs, five minutes later, not at call time; a failure
      // inside the task is only logged.
      scheduler.schedule(new Runnable()
      {
        public void run() {
          try {
            MBILog.getInstance().d("Validuerlog start");
            String content = LogUtils.getValiduser(context);
            MBILogManager.sendHttpLog(context, "adhttp", content);
          }
          catch (Exception e) {
            MBILogManager.log.e(e);
          }
          
        }
      }, 5L, TimeUnit.MINUTES);
    }
  }
  
  public static void printAdHttpAtcivelog(Context context, String adActivityType)
  {
    if (check(context))
    {
      String content = LogUtils.getAdActiveContent(context, adActivityType);
      sendHttpLog(context, "adhttp", content);
    }
  }
  
  public static void printAdHttpCPSAtcivelog(Context context)
  {
    if (check(context))
    {
      // The CPS log is sent only when pd_cps_id in common.properties is non-empty; otherwise the
      // call does nothing.
      String strCpsID = PropertiesUtil.getString(context, "common.properties", "pd_cps_id");
      
      if (!TextUtils.isEmpty(strCpsID)) {
        String content = LogUtils.getAdCPSContent(context);
        sendHttpLog(context, "adhttp", content);
      }
    }
  }
  
  /**
   * The eventID argument does not reach the request; the server sees only the gameevent type and
   * the content.
   */
  public static void sendHttpGameEvent(Context context, String eventID, String content)
  {
    sendHttpLog(context, "gameevent", content);
  }
  
  public static void sendHttpLog(Context context, String logType, String sendLog)
  {
    log.d("sendHttpLog Logtype:[" + logType + "],log:[" + sendLog + "]");
    // Each call posts a form of appkey, type and log to the upload domain with UTF-8 and
    // keep-alive headers; the listener only writes a debug line, so a failed upload is neither
    // retried nor reported to the caller.
    HttpRequest.getInstance(context)
      .setHeaders(new Parameter().add("Charset", "UTF-8").add("connection", "keep-alive"))
      .postRequest(
        MBIConstant.TARGETURL.getHttpUploadDomain(), 
        new Parameter().add("appkey", PropertiesUtil.getString(context, "common.properties", "app_key"))
        .add("type", logType).add("log", sendLog), new ResponseListener()
        {
          public void onResponse(Object result, Exception error)
          {
            if (error == null) {
              MBILogManager.log.d("printgamevent request success");
            } else {
              MBILogManager.log.d("sendHttpLog request failure;error:" + error.getMessage());
            }
          }
        });
  }
  
  /**
   * The deprecated methods below only write a debug line and send nothing.
   */
  @Deprecated
  public static void printUpgradeLog(Context context) {
    log.d("printUpgradeLog is Deprecated");
  }
  
  @Deprecated
  public static void printRechargeLog(Context context) {
    log.d("printRechargeLog is Deprecated");
  }
  
  @Deprecated
  public static void printItemBuyLog(Context context) {
    log.d("printItemBuyLog is Deprecated");
  }
  
  @Deprecated
  public static void printItemUseLog(Context context) {
    log.d("printItemUseLog is Deprecated");
  }
  
  @Deprecated
  public static void printDurationLog(Context context) {
    log.d("printDurationLog is Deprecated");
  }
  
  public static void printSDKStartLog(Context context)
  {
    if (check(context))
    {
      String content = LogUtils.getSDKStartContent(context);
      sendHttpLog(context, "sdkstart", content);
    }
  }
  
  public static void printOnlineLog(Context context)
  {
    if (check(context))
    {
      String content = LogUtils.getOnlineContent(context, mAccount);
      sendHttpLog(context, "online", content);
    }
  }
  
  public static void printLoginLog(Context context)
  {
    if (check(context))
    {
      String content = LogUtils.getLoginContent(context, mAccount);
      sendHttpLog(context, "login", content);
    }
  }
  
  public static void printGabrielLog(Context context)
  {
    if (check(context))
    {
      String content = LogUtils.getGabrielContent(context, mAccount);
      sendHttpLog(context, "gabriel", content);
    }
  }
  
  /**
   * The header line and the body go out as two separate posts of type register, with the header
   * sent first.
   */
  public static void printRegisterLog(Context context)
  {
    if (check(context))
    {
      String line = LogUtils.getRegisterFirstLine();
      String content = LogUtils.getRegisterContent(context, mAccount);
      sendHttpLog(context, "register", line);
      sendHttpLog(context, "register", content);
    }
  }
  
  public static void printRegisterButLog(Context context)
  {
    if (check(context))
    {
      String line = LogUtils.getRegisterButFirstLine();
      String content = LogUtils.getRegisterButContent(context);
      sendHttpLog(context, "registerbut", line);
      sendHttpLog(context, "registerbut", content);
    }
  }
  
  public static void printLoginButLog(Context context)
  {
    if (check(context))
    {
      String line = LogUtils.getLoginButFirstLine();
      String content = LogUtils.getLoginButContent(context);
      sendHttpLog(context, "loginbut", line);
      sendHttpLog(context, "loginbut", content);
    }
  }
  
  public static void printRechargeButLog(Context context)
  {
    if (check(context))
    {
      String line = LogUtils.getRechargeButFirstLine();
      String content = LogUtils.getRechargeButContent(context, mAccount);
      sendHttpLog(context, "rechargebut", line);
      sendHttpLog(context, "rechargebut", content);
    }
  }
  
  /**
   * Follows the same header-then-body pattern under the event type from MBIConstant; MBIInit calls
   * this with duration "0" on every launch.
   */
  public static void printEventLog(Context context, String duration, String code, String label)
  {
    if (check(context))
    {
      String line = LogUtils.getEventFirstLine(context);
      String content = LogUtils.getEventContent(context, duration, code, label);
      sendHttpLog(context, MBIConstant.LOGTYPE.EVENT, line);
      sendHttpLog(context, MBIConstant.LOGTYPE.EVENT, content);
    }
  }
  
  public static void printGameEventLog(Context context, String eventID, String remark)
  {
    String mremark;
    // A null remark is replaced by an empty string before it reaches the payload builder; eventID
    // is passed through unchecked.
    if (remark == null) {
      mremark = "";
    } else {
      mremark = remark;
    }
    if (check(context))
    {
      String content = LogUtils.getGameEventContent(context, "", eventID, mremark);
      sendHttpGameEvent(context, eventID, content);
    }
  }
  
  /**
   * Does nothing; MBIServiceManager.onDestroy calls it after clearing the log directory name.
   */
  public static void onDestroy() {}
  
  public static void printAdEventLog(Context context, String eventID, String remark)
  {
    String mremark;
    // Applies the same null-remark rule as printGameEventLog, but the payload comes from
    // getAdEventContent and is sent under type adevent.
    if (remark == null) {
      mremark = "";
    } else {
      mremark = remark;
    }
    if (check(context))
    {
      String content = LogUtils.getAdEventContent(context, eventID, mremark);
      sendHttpAdEvent(context, eventID, content);
    }
  }
  
  public static void sendHttpAdEvent(Context context, String eventID, String content)
  {
    sendHttpLog(context, "adevent", content);
  }
}
