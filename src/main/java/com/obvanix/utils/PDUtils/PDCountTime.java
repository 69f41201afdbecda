/*
 * Countdown for a verification-code button. Each tick disables the TextView and shows the whole
 * seconds left, and finishing enables it again and shows the end text. setPdView and setEndText
 * should be called before start; while no view is set, the ticks change nothing.
 */
package com.obvanix.utils.PDUtils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时: 计时中按钮不可点并显示剩余秒数, 结束后显示 endText
 */
public class PDCountTime extends CountDownTimer {
    private TextView mPdView;
    private String mEndText = "";

    public PDCountTime(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setPdView(TextView view) {
        mPdView = view;
    }

    public void setEndText(String endText) {
        mEndText = endText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mPdView != null) {
            mPdView.setEnabled(false);
            // Integer division rounds down, so 4999 ms left is shown as "4s".
            mPdView.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * 也被直接调用以提前结束倒计时
     */
    @Override
    public void onFinish() {
        // cancel stops the timer when onFinish is called directly to end the countdown early;
        // after a natural finish it does nothing more.
        cancel();
        if (mPdView != null) {
            mPdView.setEnabled(true);
            mPdView.setText(mEndText);
        }
    }
}
