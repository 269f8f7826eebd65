/*
 * Declares the logging calls: a trace check, two-argument trace and info, a plain warn, and error
 * with a throwable and up to two arguments.
 */
package com.zenlavia.killrewards.libs.sqlite.util;

public interface Logger {

    boolean isTraceEnabled();

    void trace(String text, Object arg1, Object arg2);

    void info(String text, Object arg1, Object arg2);

    void warn(String text);

    void error(String text, Throwable t);

    void error(String text, Object arg1, Throwable t);

    void error(String text, Object arg1, Object arg2, Throwable t);
}
