/*
 * Declares an empty final class with no fields or methods.
 */
package com.evrebex.server.misc;

public final class DrawFileWriter {
}
