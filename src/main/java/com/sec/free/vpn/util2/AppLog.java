package com.sec.free.vpn.util2;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * Every method is a no-op unless enabled is set.
 */
public class AppLog {

    private static int maxLength = 2000;

    //open log
    public static boolean enabled;

    public static void debug(String str, @NonNull String message) {
        if (enabled) {

            Log.d(str, message);
        }
    }

    public static void error(String str, @NonNull String message) {
        if (enabled) {

            Log.e(str, message);
        }
    }

    public static void errorWithThrowable(String tag, @NonNull String message, @NonNull Throwable e) {
        if (enabled) {

            Log.e(tag, message, e);
        }
    }

    public static void info(String message, @NonNull String information) {
        if (enabled) {
            Log.i(message, information);
        }

    }

    public static void infoAgain(String message, @NonNull String information) {
        if (enabled) {
            Log.i(message, information);
        }

    }

    public static void warn(String message, @NonNull String information) {
        if (enabled) {
            Log.w(message, information);
        }

    }

    // 分段输出长日志，最多100段
    public static void printLong(String str, String extend_info) {
        if (!enabled) return;
        int strLength = extend_info.length();
        int start = 0;
        int end = maxLength;
        for (int i = 0; i < 100; i++) {
            if (strLength > end) {
                warn(str, extend_info.substring(start, end));
                start = end;
                end = end + maxLength;
            } else {
                warn(str, extend_info.substring(start, strLength));
                break;
            }
        }
    }

    public static void logThrowable(Throwable throwable) {
        if (enabled) {
            Log.e("", stackTraceOf(throwable));
        }
    }

    /**
     * Returns "" for null input and when any cause in the chain is UnknownHostException, so
     * offline failures print no trace.
     */
    public static String stackTraceOf(Throwable throwable) {
        if (null == throwable) {
            return "";
        }
        try {
            Throwable e = throwable;
            while (e != null) {
                if (e instanceof UnknownHostException) {
                    return "";
                }
                e = e.getCause();
            }
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            throwable.printStackTrace(writer);
            writer.flush();
            return stringWriter.toString();

        } catch (Exception ex) {
            if (enabled) {
                ex.printStackTrace();
            }
        }
        return "";
    }
}
