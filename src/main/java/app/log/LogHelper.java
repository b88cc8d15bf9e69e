/*
 * Static wrappers around android.util.Log that log only while the enabled flag is true. Helpers
 * also split long text across several log entries and turn a throwable into its stack trace text.
 * logLong sends every chunk through warn, and logCaughtError logs getStackTraceString under an
 * empty tag.
 */
package app.log;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class LogHelper {
    /**
     * Maximum number of characters logLong puts into one log entry.
     */
    private static int chunkSize=2000;

    /**
     * 如果值为true，才打印log
     */
    public static boolean enabled = false;

    public static void error(String tag, @NonNull String message, @NonNull Throwable t) {
        if (enabled) {
            Log.e(tag, message, t);
        }
    }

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

    public static void info(String tag, @NonNull String message) {
        if (enabled) {
            Log.i(tag, message);
        }

    }

    /**
     * Logs at info level, exactly as info does.
     */
    public static void notice(String tag, @NonNull String message) {
        if (enabled) {
            Log.i(tag, message);
        }

    }

    public static void warn(String tag, @NonNull String message) {
        if (enabled) {
            Log.w(tag, message);
        }

    }


    public static void logLong(final  String tag, String longString){
        if(enabled){
            final int length = longString.length();
            int left = chunkSize;
            int start = 0;
            // At most 100 chunks are sent, so text beyond 100 × 2000 = 200000 characters is
            // dropped. For 4500 characters the chunks are 0–2000 and 2000–4000, then 4000–4500,
            // where length <= left ends the loop.
            for (int i = 0; i < 100; i++) {
                if(length <= left){
                    warn(tag,longString.substring(start,length));
                    return;
                }
                warn(tag,longString.substring(start,left));
                start = left;
                left +=chunkSize;
            }

        }
    }

    /**
     * 终端输出此throwable的调用栈
     */
    public static void logCaughtError(Throwable throwable) {
        if (enabled) {
            Log.e("", getStackTraceString(throwable));
        }
    }

    /**
     * 返回此throwable的调用栈
     */
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        Throwable t = throwable;
        try {
            // Return an empty string if any cause is an UnknownHostException
            while (t != null) {
                if (t instanceof UnknownHostException) {
                    return "";
                }
                t = t.getCause();
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        } catch (Exception e) {
            if (enabled) {
                e.printStackTrace();
            }
            return "";
        }
    }


}
