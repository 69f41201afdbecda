/*
 * Keeps the current share data in one static field, shared process-wide, which starts as null.
 */
package com.obvanix.sdk.platform.impl;

import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;

/**
 * Description:<Facebook分享帮助类><br>
 * 当前分享的数据 (KakaoShareUtils 也写入这里)
 */
public class FaceBookShareUtils {
    public static PDShareInfo myPdShareInfo;
}
