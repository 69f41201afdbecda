/*
 * Writes one game event line to gameevent.log, rebuilding the content and trying once more if the
 * first write reports failure; exceptions are logged, not thrown.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.util.LogUtils;

final class GameEventLogRunnable
  implements Runnable
{
  final Context context;
  final String eventID;
  final String mremark;
  
  GameEventLogRunnable(Context context, String eventID, String mremark)
  {
    this.context = context;
    this.eventID = eventID;
    this.mremark = mremark;
  }
  
  public void run()
  {
    try {
      // The first argument to the content builder is always an empty string here.
      String content = LogUtils.getGameEventContent(this.context, "", this.eventID, this.mremark);
      boolean written = LogUtils.printLogLine(this.context, content, "gameevent.log");
      // Retry once when writing failed
      if (!written) {
        content = LogUtils.getGameEventContent(this.context, "", this.eventID, this.mremark);
        LogUtils.printLogLine(this.context, content, "gameevent.log");
      }
    }
    catch (Exception e) {
      MBILogManager.log.e(e);
    }
  }
}
