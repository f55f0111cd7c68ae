/*
 * Inserts a loaded suffix into ad link URLs and reads the device advertising ID and the
 * limit-ad-tracking flag from Google Play services through reflection, returning null or false
 * when that library can't be reached at runtime. The static suffix and suffixApplied fields are
 * shared state. loadSuffixAsync starts an AdvertisingIdLoader thread only while suffix is empty,
 * and appendSuffix changes nothing until suffix is set.
 */
package com.lantano.adsmobusi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class AdvertisingIdHelper {

    static String suffix = "";
    static boolean suffixApplied = false;

    /**
     * Appends "." + suffix to the value of the a parameter, only when suffix is set, suffixApplied
     * is false and the URL contains "&a="; an a parameter placed right after "?" isn't matched.
     * With suffix S, "x?id=1&a=abc&b=2" becomes "x?id=1&a=abc.S&b=2", and when a is last,
     * "x?id=1&a=abc" becomes "x?id=1&a=abc.S".
     */
    static String appendSuffix(@NonNull String url) {
        try {
            if ((!TextUtils.isEmpty(suffix) && !suffixApplied) && url.contains("&a=")) {
                int insertPosition = url.indexOf("&", url.indexOf("&a=") + 1);
                // The a parameter may also be the last one
                if (insertPosition < 0) {
                    insertPosition = url.length();
                }

                return new StringBuilder(url)
                        .insert(insertPosition, "." + suffix)
                        .toString();
            }
        } catch (Exception e) {

        }
        return url;
    }

    static void loadSuffixAsync(@NonNull Context context) {
        if (TextUtils.isEmpty(AdvertisingIdHelper.suffix)) {
            new Thread(new AdvertisingIdLoader(context)).start();
        }
    }

    /**
     * Calls AdvertisingIdClient.getAdvertisingIdInfo(context) and then getId on its result; any
     * Throwable, such as ClassNotFoundException when the library is absent, gives null.
     */
    static String getAdvertisingId(@NonNull Context context) {
        try {
            return (String) invokeInstance(getAdvertisingIdInfo(context), "getId", null);
        } catch (Throwable e) {
            return null;
        }
    }

    static Boolean isAdTrackingLimited(@NonNull Context context) {
        try {
            Boolean value = (Boolean) invokeInstance(getAdvertisingIdInfo(context), "isLimitAdTrackingEnabled", null);
            return value != null ? value : false;
        } catch (Throwable e) {
            return false;
        }
    }

    private static Object getAdvertisingIdInfo(@NonNull Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] paramClass = new Class[1];
        paramClass[0] = Context.class;
        Object[] paramObject = new Object[1];
        paramObject[0] = context;

        return invokeStatic("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", paramClass, paramObject);
    }

    private static Object invokeStatic(@NonNull String fullClassName, @NonNull String methodName, Class[] paramTypes, Object... args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethod(Class.forName(fullClassName), methodName, null, paramTypes, args);
    }

    /**
     * getMethod finds only public methods, inherited ones included, and throws
     * NoSuchMethodException when none matches; static calls pass a null instance.
     */
    private static Object invokeMethod(@NonNull Class clazz, @NonNull String methodName, Object instance, Class[] paramTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = clazz.getMethod(methodName, paramTypes);
        if (method == null)
            return null;

        return method.invoke(instance, args);
    }

    private static Object invokeInstance(@NonNull Object instance, @NonNull String methodName, Class[] paramTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethod(instance.getClass(), methodName, instance, paramTypes, args);
    }
}
