package com.evrebex.server.projectserver;

/**
 * Created by AppServer with the other managers of the project server.
 */
public class JDKManager {
}
