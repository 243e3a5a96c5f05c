/*
 * Calls a public method by class and method name through reflection, on a fresh instance made with
 * the no-argument constructor; returns the method's result, or null after logging any exception,
 * so void methods and failures both yield null.
 */
package com.example.littleGame.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionCallUtil
{
    public static Object call(String className, String functionName, Class[] paramsType, Object... paramsValue)
    {
        try
        {
            Class clazz = Class.forName(className);
            Method method = clazz.getMethod(functionName, paramsType);
            return method.invoke(clazz.newInstance(), paramsValue);
        }
        catch (Exception e)
        {
            Log.d("ReflectionCall", "ERR: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
}
