/*
 * Static facade over one shared CommonLogger, so all calls share its per-thread tag and are
 * governed by CommonLogger.enabled, not LogHelper.enabled. The (tag, message) overloads set the
 * tag and log in the same call, which consumes the tag at once.
 */
package app.log;

import android.content.Context;

/**
 * 封装应用的log
 */
public class Logger {
    private static CommonLogger logger = new CommonLogger();

    public static CommonLogger withTag(String tag) {
        return logger.withTag(tag);
    }

    public static void error(String messageFormat, Object... args) {
        logger.error(messageFormat, args);
    }

    public static void info(String messageFormat, Object... args) {
        logger.info(messageFormat, args);
    }

    public static void verbose(String messageFormat, Object... args) {
        logger.verbose(messageFormat, args);
    }


    public static void warn(String messageFormat, Object... args) {
        logger.warn(messageFormat, args);
    }

    /**
     * 少用
     */
    public static void debug(String messageFormat, Object... args) {
        logger.debug(messageFormat, args);
    }
    public static void warnWithCause(Throwable e, String messageFormat, Object... args) {
        logger.warn(e, messageFormat, args);
    }
    /**
     * A call with two strings picks this overload over the varargs one, so the message is logged
     * as given, with no format handling.
     */
    public static void info(String tag,String message) {
        withTag(tag).info(message);
    }

    public static void verbose(String tag,String message) {
        withTag(tag).verbose(message);
    }

    public static void warn(String tag,String message) {
        withTag(tag).warn(message);
    }
    public static void errorWithStack(Throwable e, String messageFormat, Object... args) {
        logger.error(e, messageFormat, args);
    }

    public static void error(String tag,String message) {
        withTag(tag).error(message);
    }
    /**
     * 少用,需要debug进常量enabled为true
     */
    public static void logCaughtError(Throwable throwable) {
        logger.logCaughtError(throwable);
    }

    /**
     * Logs at warn level and appends the same formatted text to the log file.
     */
    public static void saveLog(Context context,String messageFormat, Object... args) {
        logger.saveLog(context,messageFormat, args);
    }
    public static void debug(String tag,String message) {
        withTag(tag).debug(message);
    }

    /**
     * 少用
     */
    public static void logThrowable(String tag, Throwable throwable) {
        withTag(tag).logCaughtError(throwable);
    }
}
