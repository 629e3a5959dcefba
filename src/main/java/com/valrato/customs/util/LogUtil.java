/*
 * Forwards messages to android.util.Log only while the static switch is on, and it starts off.
 * openLog and closeLog flip it for every caller at once.
 */
package com.valrato.customs.util;

import android.util.Log;

/**
 * 调试输出,封装Log
 *
 *
 */
public class LogUtil {

    private static boolean dubug = false;
    private static final String TAG = "Fuzhou";

    public static void closeLog() {
        dubug = false;
    }

    public static void openLog() {
        dubug = true;
    }

    public static void i(String msg) {
        if (dubug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * The overloads taking a tag shadow the TAG constant, so only i(String) logs under the class
     * tag.
     */
    public static void i(String TAG, String msg) {
        if (dubug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (dubug) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (dubug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (dubug) {
            Log.e(TAG, msg);
        }
    }
}
