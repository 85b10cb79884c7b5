/*
 * SQLException that carries a non-SQL Throwable. wrap() returns SQLExceptions unchanged, rethrows
 * Errors, writes other throwables to the DriverManager log stream when one is set, and wraps them.
 */
package com.inet.pool;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

public class WrappedSQLException extends SQLException {

    private Throwable cause;

    WrappedSQLException(Throwable cause) {
        // The cause message is used only if it has 20 or more characters; otherwise
        // cause.toString() is used, so an IOException with message "Boom!" gives
        // "java.io.IOException: Boom!".
        super(cause.getMessage() != null && cause.getMessage().length() >= 20 ? cause.getMessage() : cause.toString());
        this.cause = cause;
    }

    public void printStackTrace(PrintWriter pw) {
        if (cause == null) {
            super.printStackTrace();
        } else {
            // Holding the writer's monitor keeps this exception's line and the cause's trace
            // together.
            synchronized (pw) {
                pw.println(this);
                cause.printStackTrace(pw);
            }
        }
    }

    public void printStackTrace(PrintStream ps) {
        if (cause == null) {
            super.printStackTrace();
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

    static SQLException wrap(Throwable t) {
        if (t instanceof SQLException) {
            return (SQLException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        PrintStream ps = DriverManager.getLogStream();
        if (ps != null) {
            t.printStackTrace(ps);
        }
        return new WrappedSQLException(t);
    }
}
