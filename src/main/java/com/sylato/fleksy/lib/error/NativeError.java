/*
 * An Error whose message names an error type and a thread id, and whose stack trace puts the
 * frames held in natSt ahead of the Java frames.
 */
package com.sylato.fleksy.lib.error;

public class NativeError extends Error {

    static StackTraceElement[] natSt = new StackTraceElement[0];
    private static final long serialVersionUID = 1L;

    public NativeError(String errorType, int threadId) {
        super(errorType + " in thread " + threadId);
    }

    @Override
    public Throwable fillInStackTrace() {
        int i;
        super.fillInStackTrace();
        StackTraceElement[] javast = getStackTrace();
        // Drops the first Java frame; e.g. 2 stored frames and 10 Java frames give 11. Throwable's
        // constructor calls this method, so natSt is read when the error is created.
        StackTraceElement[] complete = new StackTraceElement[(natSt.length + javast.length - 1)];
        int j = 0;
        i = 0;
        while (i < natSt.length) {
            complete[j] = natSt[i];
            i++;
            j++;
        }
        i = 1;
        while (i < javast.length) {
            complete[j] = javast[i];
            i++;
            j++;
        }
        setStackTrace(complete);
        return this;
    }
}
