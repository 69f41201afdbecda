/*
 * Keeps a single progress dialog that cannot be cancelled. showHud closes any previous dialog
 * before opening a new one, and hideHud closes the current one and forgets it.
 */
package com.obvanix.utils.ProgressUtils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载中的提示框, 同一时间只有一个
 */
public class PDProgressHelper {
    private static PDProgressHelper instance = new PDProgressHelper();
    private ProgressDialog mDialog;

    private PDProgressHelper() {
    }

    public static PDProgressHelper getInstance() {
        return instance;
    }

    public void showHud(Activity activity, String msg) {
        // Hiding first means back-to-back showHud calls never stack dialogs, even when the new
        // call returns early for a finishing activity.
        hideHud();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(msg);
        // Back and outside taps do not dismiss the dialog, so hideHud must be called to close it.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public void hideHud() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                // 所属 Activity 已经关闭
            }
            // Cleared even if dismiss threw, so later calls start fresh.
            mDialog = null;
        }
    }
}
