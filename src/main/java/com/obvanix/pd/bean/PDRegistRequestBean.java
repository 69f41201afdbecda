/*
 * Carries the two captcha values, ticket and rand, as strings that can be changed. Both start as
 * empty strings, so reading one before its setter runs returns "" and not null.
 */
package com.obvanix.pd.bean;

/**
 * 游客注册的请求参数: 验证码页面返回的票据
 */
public class PDRegistRequestBean {
    private String vertifyTicket = "";
    private String vertifyRand = "";

    public String getVertifyTicket() {
        return vertifyTicket;
    }

    public void setVertifyTicket(String vertifyTicket) {
        this.vertifyTicket = vertifyTicket;
    }

    public String getVertifyRand() {
        return vertifyRand;
    }

    public void setVertifyRand(String vertifyRand) {
        this.vertifyRand = vertifyRand;
    }
}
