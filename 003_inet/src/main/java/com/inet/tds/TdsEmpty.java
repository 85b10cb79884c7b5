/*
 * An empty public class with no fields or methods.
 */
package com.inet.tds;

public class TdsEmpty {

}
