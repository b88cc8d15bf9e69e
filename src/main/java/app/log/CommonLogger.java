/*
 * Formats messages with the calling thread and a class.method prefix and sends them to
 * android.util.Log at a chosen level. A tag set with withTag is held per thread and cleared by the
 * next log call on that thread; otherwise defaultTag is used. saveLog also appends a timestamped
 * line to a text file on external storage, built in a shared StringBuffer. Every logging and
 * saving method does nothing unless the static enabled flag is true.
 */
package app.log;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 通用的Logger,使用方式同android.util.Log
 */
public class CommonLogger {

    /**
     * Static, so one switch governs every CommonLogger instance; it is false by default, so
     * nothing is logged or saved until it is set.
     */
    public static boolean enabled = false;
    public static String defaultTag = "CommonLog";

    /**
     * Reused for each saved line; saveLog clears it before formatLogLine appends to it.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Holds one pending tag per thread, so a tag set on one thread never labels another thread's
     * message.
     */
    ThreadLocal<String> tagHolder = new ThreadLocal<>();

    /**
     * Any failure, such as a format string that does not match its args, is printed and yields an
     * empty message instead of an exception reaching the caller.
     */
    private String formatMessage(String format, Object... args) {
        try {
            if (args != null && args.length > 0) {
                // A null or empty args array skips formatting, so the text is used as given and a
                // literal '%' in it is kept.
                format = String.format(Locale.US, format, args);
            }
            StackTraceElement[] elements = new Throwable()
                    .fillInStackTrace().getStackTrace();
            String className = "<unknown>";
            for (int index = 2; index < elements.length; index++) {
                StackTraceElement element = elements[index];
                if (!element.getClass().equals(LogHelper.class)) {
                    className = element.getClassName();
                    // Trims the package and any outer class, so "app.ui.Main$Inner" becomes
                    // "Inner", before the method name is appended.
                    className = className.substring(className.lastIndexOf('.') + 1);
                    className = className.substring(className.lastIndexOf('$') + 1);
                    className = className + "." + element.getMethodName();
                    break;
                }
            }
            String threadInfo = Thread.currentThread().getName() + "-" + Thread.currentThread().getId();
            // 格式: [线程-ID] 类名.方法明: 消息
            return String.format(Locale.US, "[%s] %s: %s",
                    threadInfo, className, format);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns this so the call chains, as in withTag("Net").info(...); a null tag leaves any
     * earlier pending tag in place.
     */
    public CommonLogger withTag(String tag) {
        if (tag != null) {
            tagHolder.set(tag);
        }
        return this;
    }

    public void saveLog(Context context, String message, Object... args) {
        if (enabled) {
            try {
                // warn consumes the pending tag, so the file line never carries it; the message is
                // formatted a second time for the file.
                warn(message, args);
                // Cleared first because formatLogLine only appends; without this every saved line
                // would repeat all earlier ones.
                buffer.setLength(0);
                writeToFile(formatLogLine(context, formatMessage(message, args)));
            } catch (Throwable e) {
            }
        }
    }

    private String formatLogLine(Context context, String message) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
        String dateStr = sdf.format(calendar.getTime());
        int pid = android.os.Process.myPid();
        // With a null context nothing is appended, so an empty line is written to the file.
        if (context != null) {
            buffer.append(dateStr)
                    .append('\t')
                    .append(pid)
                    .append('\t').append("null")
                    .append('\t')
                    .append(message);
        }
        return buffer.toString();
    }


    public void error(String message, Object... args) {
        if (enabled) {
            Log.e(consumeTag(), formatMessage(message, args));
        }

    }

    public void info(String message, Object... args) {
        if (enabled) {
            Log.i(consumeTag(), formatMessage(message, args));
        }

    }

    public void verbose(String message, Object... args) {
        if (enabled) {
            Log.v(consumeTag(), formatMessage(message, args));
        }

    }


    public void warn(String message, Object... args) {
        if (enabled) {
            Log.w(consumeTag(), formatMessage(message, args));
        }

    }

    public void debug(String message, Object... args) {
        if (enabled) {
            Log.d(consumeTag(), formatMessage(message, args));
        }

    }


    /**
     * Removing the tag after reading it is what limits withTag to exactly one message.
     */
    private String consumeTag() {
        String tag = tagHolder.get();
        if (tag != null) {
            tagHolder.remove();
            return tag;
        }
        return defaultTag;
    }


    public void error(Throwable tr, String message, Object... args) {
        if (enabled) {
            Log.e(consumeTag(), formatMessage(message, args), tr);
        }

    }

    public void warn(Throwable tr, String message, Object... args) {
        if (enabled) {
            Log.w(consumeTag(), formatMessage(message, args), tr);
        }

    }

    public String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        // Return an empty string if any cause is an UnknownHostException
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        // Prints the whole trace, causes included, into memory instead of to stderr.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public void logCaughtError(Throwable tr) {
        // Each error call consumes a tag, so a tag set by withTag labels only this separator line
        // and the trace goes out under defaultTag.
        error("---------------------Caught Error--------------------------");
        // Passing the trace as the argument to "%s" keeps any '%' in it from being read as a
        // format directive.
        error("%s", getStackTraceString(tr));
    }


    private void writeToFile(String line) {
        BufferedOutputStream outputStream = null;
        try {
            File dir = new File("/sdcard/app_log/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File("/sdcard/app_log/", "log_file.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            // The true flag opens in append mode, so each call adds one line after the existing
            // content; getBytes uses the platform default charset.
            outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            outputStream.write(line.getBytes());
            outputStream.write('\n');
            outputStream.flush();
            outputStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Also closes the stream when writing throws; on success this is a second close after
            // the one in the try block.
            closeQuietly(outputStream);
        }

    }

    /**
     * Closes a stream and ignores any exceptions
     *
     * @param stream the stream to close
     */
    public static void closeQuietly(Closeable stream) {
        // A null stream is ignored, and close failures are printed, never rethrown.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
