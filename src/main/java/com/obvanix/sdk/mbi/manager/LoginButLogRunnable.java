/*
 * Writes the login-button log to loginbut.log as a header line followed by a content body,
 * retrying once when the content write reports failure; exceptions are logged, not thrown.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.util.LogUtils;

final class LoginButLogRunnable
  implements Runnable
{
  final Context context;
  
  LoginButLogRunnable(Context context)
  {
    this.context = context;
  }
  
  public void run()
  {
    try {
      String line = LogUtils.getLoginButFirstLine();
      // Each write result is kept so the retry below can skip a header that already went out.
      boolean lineWritten = LogUtils.printLogLine(this.context, line, "loginbut.log");
      String content = LogUtils.getLoginButContent(this.context);
      boolean contentWritten = LogUtils.printLogContent(this.context, content, "loginbut.log");
      // Retry once when writing the content failed; the header again only if it failed too
      if (!contentWritten) {
        line = LogUtils.getLoginButFirstLine();
        if (!lineWritten) {
          LogUtils.printLogLine(this.context, line, "loginbut.log");
        }
        content = LogUtils.getLoginButContent(this.context);
        LogUtils.printLogContent(this.context, content, "loginbut.log");
      }
    }
    catch (Exception e) {
      MBILogManager.log.e(e);
    }
  }
}
