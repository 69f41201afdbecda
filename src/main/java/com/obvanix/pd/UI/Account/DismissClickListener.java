/*
 * Click handler that dismisses only the login fragment's dialog and leaves its host activity
 * running, unlike CancelClickListener.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

//关闭对话框的监听事件
class DismissClickListener implements View.OnClickListener {
    final PDSDKInternationalLoginFragment fragment;

    DismissClickListener(PDSDKInternationalLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();

    }
}
