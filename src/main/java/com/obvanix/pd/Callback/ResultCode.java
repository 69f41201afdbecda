/*
 * Integer codes passed as the code argument of the account callbacks.
 */
package com.obvanix.pd.Callback;

/**
 * 账号 SDK 回调的结果码
 */
public class ResultCode {
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;
    public static final int RESULT_CODE_CANCEL = 2;
}
