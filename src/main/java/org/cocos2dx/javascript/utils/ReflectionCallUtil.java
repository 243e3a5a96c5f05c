/*
 * Calls a public method by class and method name through reflection, on a new instance made with
 * the class's no-arg constructor. It returns the method's result, or null when any step throws;
 * the error is logged.
 */
package org.cocos2dx.javascript.utils;

import android.util.Log;

/**
 * 反射工具
 */
public class ReflectionCallUtil {

    /**
     * 反射调用指定方法
     *
     * @param className 类名
     * @param method    方法名
     */
    public static Object call(String className, String method,
                              Class<?>[] paramters, Object... args) {

        Object obj = null;
        try {
            Class<?> c = Class.forName(className);
            obj = c.getMethod(method, paramters).invoke(c.newInstance(), args);
        } catch (Exception e) {
            Log.e("ReflectionCall", "ERR: " + e.getMessage());
            e.printStackTrace();
        }

        return obj;
    }
}
