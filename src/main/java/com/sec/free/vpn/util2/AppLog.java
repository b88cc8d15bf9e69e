/*
 * Static wrappers over android.util.Log that do nothing unless enabled is set to true, and enabled
 * defaults to false. printLong splits long text into warn-level chunks. stackTraceOf renders a
 * throwable as text but returns an empty string when any cause in its chain is an
 * UnknownHostException, and logThrowable logs that text.
 */
package com.sec.free.vpn.util2;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class AppLog {

    /**
     * Chunk size in characters used by printLong.
     */
    private static int maxLength = 2000;

    //open log
    public static boolean enabled;

    public static void debug(String tag, @NonNull String message) {
        if (enabled) {

            Log.d(tag, message);
        }
    }

    public static void error(String tag, @NonNull String message) {
        if (enabled) {

            Log.e(tag, message);
        }
    }

    public static void errorWithThrowable(String tag, @NonNull String message, @NonNull Throwable e) {
        if (enabled) {

            Log.e(tag, message, e);
        }
    }

    public static void info(String tag, @NonNull String message) {
        if (enabled) {
            Log.i(tag, message);
        }

    }

    /**
     * Same behaviour as info.
     */
    public static void infoAgain(String tag, @NonNull String message) {
        if (enabled) {
            Log.i(tag, message);
        }

    }

    public static void warn(String tag, @NonNull String message) {
        if (enabled) {
            Log.w(tag, message);
        }

    }

    // 分段输出长日志，最多100段
    public static void printLong(String tag, String message) {
        if (!enabled) return;
        // Example: 4500 characters print as [0,2000), [2000,4000) and then [4000,4500), where the
        // loop breaks. Text beyond 100 chunks (200000 characters) is dropped. An empty message
        // prints one empty chunk.
        int strLength = message.length();
        int start = 0;
        int end = maxLength;
        for (int i = 0; i < 100; i++) {
            if (strLength > end) {
                warn(tag, message.substring(start, end));
                start = end;
                end = end + maxLength;
            } else {
                warn(tag, message.substring(start, strLength));
                break;
            }
        }
    }

    public static void logThrowable(Throwable throwable) {
        if (enabled) {
            // Logged with an empty tag. An unknown-host failure logs an empty line.
            Log.e("", stackTraceOf(throwable));
        }
    }

    public static String stackTraceOf(Throwable throwable) {
        if (null == throwable) {
            return "";
        }
        try {
            Throwable e = throwable;
            // Walks the whole cause chain, so an UnknownHostException nested at any depth
            // suppresses the trace.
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
            // Any failure while rendering falls through to an empty result.
            if (enabled) {
                ex.printStackTrace();
            }
        }
        return "";
    }
}
