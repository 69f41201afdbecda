/*
 * Mutable share payload whose text and image path default to empty strings, not null.
 */
package com.obvanix.utils.config;

/**
 * 分享内容 (文字与本地图片路径)
 */
public class PDShareInfo {
    private String text = "";
    private String imagePath = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
