/*
 * Finds and calls public methods by class name through reflection, and logs and swallows any
 * failure instead of throwing it.
 */
package com.obvanix.sdk.channel.platform.tools;

import java.lang.reflect.Method;

/**
 * 按类名反射查找与调用方法
 */
public class ClassUtils {

    /**
     * 类 className 是否有参数类型为 types 的 public 方法 methodName
     */
    public static boolean findMethod(String className, String methodName, Object[] args, Class[] types) {
        try {
            Class.forName(className).getMethod(methodName, types);
            return true;
        } catch (Exception e) {
            PlatformLog.d("没有找到方法 " + className + "." + methodName);
            return false;
        }
    }

    /**
     * 在已有对象 target 上调用方法, 失败时返回 null
     */
    public static Object invokeMethodOnExistObject(Object target, String className, String methodName, Object[] args, Class[] types) {
        try {
            // getMethod also finds inherited public methods; a null return means either a failure
            // or a void method, since invoke returns null for void.
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(target, args);
        } catch (Exception e) {
            PlatformLog.e(e);
            return null;
        }
    }
}
