/*
 * Writes the recharge-button log to rechargebut.log as a header line, then content built from
 * MBILogManager's shared account, retrying once when the content write reports failure; exceptions
 * are logged, not thrown.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.util.LogUtils;

final class RechargeButLogRunnable
  implements Runnable
{
  final Context context;
  
  RechargeButLogRunnable(Context context)
  {
    this.context = context;
  }
  
  public void run()
  {
    try {
      String line = LogUtils.getRechargeButFirstLine();
      boolean lineWritten = LogUtils.printLogLine(this.context, line, "rechargebut.log");
      // mAccount is read at run time, so the content reflects the account state when the task
      // executes, not when it was created.
      String content = LogUtils.getRechargeButContent(this.context, MBILogManager.mAccount);
      boolean contentWritten = LogUtils.printLogContent(this.context, content, "rechargebut.log");
      // Retry once when writing the content failed; the header again only if it failed too
      if (!contentWritten) {
        line = LogUtils.getRechargeButFirstLine();
        if (!lineWritten) {
          LogUtils.printLogLine(this.context, line, "rechargebut.log");
        }
        content = LogUtils.getRechargeButContent(this.context, MBILogManager.mAccount);
        LogUtils.printLogContent(this.context, content, "rechargebut.log");
      }
    }
    catch (Exception e) {
      MBILogManager.log.e(e);
    }
  }
}
