/*
 * Looks up a string resource id by name in the package of the Context held by InstanceCore's
 * config; getIdentifier returns 0 when no such name exists.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import com.obvanix.sdk.channel.platform.core.InstanceCore;

/**
 * 按名字查找资源 id (平台层的 Context)
 */
public class ResourcesUtil {

    public static int getString(String name) {
        Context context = InstanceCore.getConfig().getContext();
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
