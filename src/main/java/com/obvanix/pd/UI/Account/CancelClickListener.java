/*
 * Click handler that dismisses the login fragment's dialog and then finishes the activity that
 * hosts that fragment.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PDSDKInternationalLoginFragment fragment;

    CancelClickListener(PDSDKInternationalLoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.dialog.dismiss();
        fragment.mActivity.finish();
    }
}
