/*
 * Result codes passed through PDPayCallback: 0 is success, 1 is fail and 2 is cancel.
 */
package com.obvanix.utils.CallBack;

/**
 * 支付结果码
 */
public class PDPaymentResultCode {
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;
    public static final int RESULT_CODE_CANCEL = 2;
}
