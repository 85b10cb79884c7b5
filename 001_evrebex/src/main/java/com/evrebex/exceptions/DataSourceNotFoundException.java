/*
 * A checked exception that carries only a message.
 */
package com.evrebex.exceptions;

public class DataSourceNotFoundException extends Exception {

    public DataSourceNotFoundException(String message) {
        super(message);
    }
}
