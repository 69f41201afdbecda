/*
 * Starts the SDK's launch reporting once per process. After the advertising ID lookup calls back,
 * it sends activation logs on the first launch only and start logs on every launch. Separately, it
 * polls until a callback is registered and then tells the host that setup is done.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.callback.GoogleIdCallBack;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.util.SPUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MBIInit
{
  private static MBILog log = MBILog.getInstance();
  
  private static Timer mMBICallBackTimer = null;
  private static TimerTask mMBICallBackTimerTask = null;
  
  public static void init(final Context context)
  {
    // isStart is set right after the lookup is requested, not when its callback fires, so a second
    // init call returns at once even while the callback is still pending.
    if (!isStart)
    {
      log.d("DeviceId:" + SystemUtils.getDeviceId(context));
      SystemUtils.getGoolgeAdvertisingIDWithCallBack(context, new GoogleIdCallBack() {
        public void postGoogleID(String googleID) {
          // First launch: send activation logs once and remember it
          if (TextUtils.isEmpty(SPUtils.getActiveSP(context)))
          {

            MBILogManager.printActiveLog(context);
            MBILogManager.printAdHttpCPSAtcivelog(context);
            MBILogManager.printAdHttpAtcivelog(context, "activate_android");
            MBILogManager.printAdHttpAtcivelog(context, "install_activate_android");


            // The stored marker makes the emptiness check above fail on later launches, so
            // activation logs go out only while no marker is stored.
            SPUtils.setActiveSP(context, "succeed");
            MBILogManager.printAdEventLog(context, "activate", null);

          }
          // Runs on every launch; this call delays the valid-user log itself by five minutes.
          MBILogManager.printAdhttpValiduerlog(context);
          MBILogManager.printStartLog(context);
          MBILogManager.printAdHttpAtcivelog(context, "start_activate_android");


          MBILogManager.printEventLog(context, "0", "110001", "");
        }
      });

      isStart = true;

      startMBICallBackTimer();
    }
  }
  
  private static boolean isStart = false;
  
  // Polls every 100 ms until a callback is set, then notifies it on the main thread once
  public static void startMBICallBackTimer() {
    mMBICallBackTimer = new Timer();
    mMBICallBackTimerTask = new TimerTask() {
      public void run() {
        try {
          if (MBIServiceManager.getInstance().getMBICallBack() != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable r = new Runnable()
            {
              public void run() {
                MBIServiceManager.getInstance().getMBICallBack().onFinished();
              }
            };
            handler.post(r);
            // Cancelling from inside the task stops further polls, so onFinished is posted at most
            // once per timer; the callback is fetched again when the post runs on the main thread.
            MBIInit.mMBICallBackTimer.cancel();
          }
        } catch (Exception e) {
          MBIInit.log.e(e);
        }
      }
    };
    mMBICallBackTimer.schedule(mMBICallBackTimerTask, 0L, 100L);
  }
}
