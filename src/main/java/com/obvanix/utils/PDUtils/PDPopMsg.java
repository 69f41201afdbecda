/*
 * Short Toast helpers that do nothing when the context is null; the String variant also skips null
 * or empty text.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示信息 (Toast)
 */
public class PDPopMsg {

    public static void showMsg(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMsg(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The resource id is not checked, so an unknown id throws Resources.NotFoundException.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
