/*
 * Driver SQLException wrapping another Throwable. It reuses the cause's message when that has 20
 * or more characters and uses toString() otherwise.
 */
package com.inet.tds;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class SQLException extends java.sql.SQLException {

    private Throwable cause;

    SQLException(Throwable e) {
        // An IOException other than InterruptedIOException gets SQLState 08S01, whose class 08 is
        // the standard connection-exception class; everything else gets no SQLState.
        super(e.getMessage() != null && e.getMessage().length() >= 20 ? e.getMessage() : e.toString(),
                e instanceof IOException && !(e instanceof InterruptedIOException) ? "08S01" : null);
        cause = e;
    }

    /**
     * With a cause, prints this line and then the cause's trace under the writer's lock; without
     * one, falls back to the normal trace on the same writer.
     */
    public void printStackTrace(PrintWriter pw) {
        if (cause == null) {
            super.printStackTrace(pw);
        } else {
            synchronized (pw) {
                pw.println(this);
                cause.printStackTrace(pw);
            }
        }
    }

    public void printStackTrace(PrintStream ps) {
        if (cause == null) {
            super.printStackTrace(ps);
        } else {
            synchronized (ps) {
                ps.println(this);
                cause.printStackTrace(ps);
            }
        }
    }

    public void printStackTrace() {
        printStackTrace(System.err);
    }

}
