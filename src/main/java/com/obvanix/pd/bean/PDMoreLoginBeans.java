/*
 * Holds one extra login option as three strings fixed at construction: a drawable name for the
 * icon, a plain name, and a string-resource name for the label. MyGridViewAdapter resolves these
 * names when it draws the cell.
 */
package com.obvanix.pd.bean;

/**
 * "更多登录方式"中的一项: 图标与名字都是资源名
 */
public class PDMoreLoginBeans {
    private String loginIcon;
    private String loginName;
    private String loginDisplayName;

    public PDMoreLoginBeans(String loginIcon, String loginName, String loginDisplayName) {
        this.loginIcon = loginIcon;
        this.loginName = loginName;
        this.loginDisplayName = loginDisplayName;
    }

    public String getLoginIcon() {
        return loginIcon;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginDisplayName() {
        return loginDisplayName;
    }
}
