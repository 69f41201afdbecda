/*
 * Plain mutable holder for one share request: text, title, url and image path as strings, and
 * share type and target platform as ints. Nothing validates or converts the values. Unset strings
 * stay null and unset ints stay 0, so a reader cannot tell 0 from a value that was never set.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.bean;

/**
 * 分享数据 (游戏传入的分享 JSON: Text, Title, Url, ImagePath, shareType, sharePlatform)
 */
public class PDShareInfo {
    private String text;
    private String title;
    private String url;
    private String imagePath;
    private int shareType;
    private int sharePlatform;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(int sharePlatform) {
        this.sharePlatform = sharePlatform;
    }
}
