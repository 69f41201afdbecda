// Stand-in for the Naver login SDK (com.nhn.android.naverlogin): the last login error.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE(""),
    CLIENT_ERROR_NO_CLIENTID("no_client_id"),
    ERROR_NO_TOKEN("no_token");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
