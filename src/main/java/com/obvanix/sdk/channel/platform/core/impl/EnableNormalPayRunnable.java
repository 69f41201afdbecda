/*
 * Sets the static canNormalPay flag on GameAccessImpl back to true when run, so every
 * GameAccessImpl sees normal payment enabled again.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

class EnableNormalPayRunnable implements Runnable{
    final GameAccessImpl gameAccess;

    EnableNormalPayRunnable(GameAccessImpl access) {
        gameAccess = access;
    }

    public void run() {
        PlatformLog.d("pay() ->set canpay true ");
        GameAccessImpl.canNormalPay = true;
    }
}
