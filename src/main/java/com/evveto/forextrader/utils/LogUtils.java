/*
 * Wraps android.util.Log with one fixed tag and a shared severity threshold. It prefixes
 * message-only calls with the caller's class, method and line, found by walking the current stack.
 * Each level has two overloads: the message-only one goes through getLocation, and the one taking
 * a Throwable hands it to Log with no prefix. logException flattens a throwable and its cause
 * chain into one text logged at error level, and logMemoryUsage logs heap figures at info level.
 * filterLevel and showFullStack are public static fields callers can change at any time.
 */
package com.evveto.forextrader.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Utility class for managing logs.
 *
 * Messages below filterLevel are not logged.
 */
public class LogUtils
{
    private static final String TAG = "FxTrader";
    /* Severity levels of messages are compatible with android.util.Log */
    public static int filterLevel = Log.DEBUG;
    /**
     * When true, getLocation appends every frame after the logging frames instead of stopping at
     * the first caller.
     */
    public static boolean showFullStack = false;

    public static void v(String message)
    {
        // android.util.Log levels rise with severity (VERBOSE 2 up to ERROR 6), so with the
        // default DEBUG threshold of 3 this check fails and verbose output is dropped, while d
        // through e pass.
        if (filterLevel <= Log.VERBOSE)
        {
            Log.v(TAG, getLocation() + message);
        }
    }

    public static void v(String message, Throwable e)
    {
        if (filterLevel <= Log.VERBOSE)
        {
            Log.v(TAG, message, e);
        }
    }

    public static void d(String message)
    {
        if (filterLevel <= Log.DEBUG)
        {
            Log.d(TAG, getLocation() + message);
        }
    }
    public static void d(String message, Throwable e)
    {
        if (filterLevel <= Log.DEBUG)
        {
            Log.d(TAG, message, e);
        }
    }

    public static void i(String message)
    {
        if (filterLevel <= Log.INFO)
        {
            Log.i(TAG, getLocation() + message);
        }
    }
    public static void i(String message, Throwable e)
    {
        if (filterLevel <= Log.INFO)
        {
            Log.i(TAG, message, e);
        }
    }

    public static void w(String message)
    {
        if (filterLevel <= Log.WARN)
        {
            Log.w(TAG, getLocation() + message);
        }
    }
    public static void w(String message, Throwable e)
    {
        if (filterLevel <= Log.WARN)
        {
            Log.w(TAG, message, e);
        }
    }

    public static void e(String message)
    {
        if (filterLevel <= Log.ERROR)
        {
            Log.e(TAG, getLocation() + message);
        }
    }
    public static void e(String message, Throwable e)
    {
        if (filterLevel <= Log.ERROR)
        {
            Log.e(TAG, message, e);
        }
    }

    /**
     * The method returns location(class, method, line number) from where was called log function;
     */
    private static String getLocation()
    {
        // Matching is by prefix, so nested classes named LogUtils$... also count as logging
        // frames.
        final String logPackage = LogUtils.class.getName();
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        // Frames run from innermost outward: the getStackTrace frames come first, then the
        // LogUtils frames, then the caller. found flips at the first LogUtils frame, and the next
        // frame outside LogUtils is the caller.
        for (int idx = 0; idx < traces.length; idx++)
        {
            StackTraceElement trace = traces[idx];

            try
            {
                if (found)
                {
                    if (!trace.getClassName().startsWith(logPackage))
                    {
                        if (!showFullStack)
                        {
                            // Loading the class lets getClassName use its simple name; if loading
                            // fails, the catch skips this frame and the loop tries the next one
                            // outward.
                            Class<?> clazz = Class.forName(trace.getClassName());
                            // With the brackets added this gives e.g. "[MainActivity:onCreate:42]:
                            // ".
                            sb.append(getClassName(clazz)).append(':').append(trace.getMethodName()).append(':').append(trace.getLineNumber());
                            break;
                        }
                        else
                        {
                            // A length of 1 means only '[' is present, so the separator goes
                            // before every frame except the first.
                            if (sb.length() > 1)
                                sb.append("\n\tat ");
                            sb.append(trace.toString());
                        }
                    }
                }
                else if (trace.getClassName().startsWith(logPackage))
                    found = true;
            }
            catch (ClassNotFoundException ignored)
            {
            }
        }
        // If no LogUtils frame is found, the result is only the brackets and the colon.
        sb.append("]: ");
        return sb.toString();
    }

    private static String getClassName(Class<?> clazz)
    {
        // Anonymous classes have an empty simple name, so the name is taken from the enclosing
        // class, recursing outward; a null class yields an empty string.
        return clazz != null
                ? !TextUtils.isEmpty(clazz.getSimpleName())
                ? clazz.getSimpleName()
                : getClassName(clazz.getEnclosingClass())
                : "";
    }

    /**
     * The method builds message from Throwable exception and logs this message as an error
     * @param throwable - exception for logging
     */
    public static void logException(Throwable throwable)
    {
        StringBuilder stringBuilder = new StringBuilder();
        prepareMessageFromThrowable(throwable, stringBuilder, false);
        // Goes through e(), so the text gets the location prefix and is dropped when filterLevel
        // is above ERROR.
        e(stringBuilder.toString());
    }

    /**
     * Function builds message from Throwable. The function is recursive
     * @param throwable - a Throwable to represent it in string
     * @param stringBuilder - a string builder that contains Throwable`s representation
     */
    private static void prepareMessageFromThrowable(Throwable throwable, StringBuilder stringBuilder, boolean isCause)
    {
        // The outer exception and each cause get different lead-ins, so a chain reads "Exception
        // occured ... with cause ...".
        if (!isCause)
            stringBuilder.append("Exception occured '");
        else
            stringBuilder.append("with cause '");

        stringBuilder.append(throwable.getClass().getSimpleName());
        stringBuilder.append("' with message '");
        // A null message is appended as the text null.
        stringBuilder.append(throwable.getMessage());
        stringBuilder.append("' with call stack:");
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        for (int count = stackTraceElements.length, i = 0; i < count; i++)
        {
            StackTraceElement element = stackTraceElements[i];
            stringBuilder.append("\n    at ");
            stringBuilder.append(element.toString());
        }
        // Recursion follows getCause until it returns null, adding one block per level.
        Throwable cause = throwable.getCause();
        if (cause != null)
        {
            stringBuilder.append("\n");
            prepareMessageFromThrowable(cause, stringBuilder, true);
        }
    }

    /**
     * Logs memory information into info log.
     */
    public static void logMemoryUsage()
    {
        Runtime rt = Runtime.getRuntime();
        long fm = rt.freeMemory();
        long tm = rt.totalMemory();
        // All three are byte counts: maxMemory is the heap limit, and totalMemory is what the
        // runtime holds now.
        long mm = rt.maxMemory();

        i("Memory info:");
        i("   Free memory    = " + fm);
        i("   Total memory   = " + tm);
        i("   Maximum memory = " + mm);
        // Used is total minus free, e.g. total 64000000 and free 16000000 give 48000000; each line
        // is a separate i() call with its own location prefix.
        i("   Memory used    = " + (tm - fm));
    }
}
