/*
 * Uncaught-exception handler that logs each stack frame of the failing throwable and then passes
 * the same thread and throwable to the handler it wraps, if there is one.
 */
package com.dalromex.mobilevoip2.service;

import com.voipswitch.util.Logger;

public class LoggingExceptionHandler
        implements Thread.UncaughtExceptionHandler {
    final SipService service;
    private Thread.UncaughtExceptionHandler previousHandler;

    public LoggingExceptionHandler(SipService service, Thread.UncaughtExceptionHandler previousHandler) {
        this.service = service;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null) {
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            if (stackTrace != null) {
                for (StackTraceElement element : stackTrace) {
                    // Logs one error line per frame as class:method (file:line); the throwable's
                    // message and cause are not logged.
                    Logger.error(String.format("%s:%s (%s:%d)", element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber()));
                }
            }
        }
        // Chaining keeps the previous handler's behaviour; when it is null, nothing happens after
        // logging.
        if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(thread, throwable);
        }
    }
}
