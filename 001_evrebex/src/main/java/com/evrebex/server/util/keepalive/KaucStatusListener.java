/*
 * Callbacks for keep-alive connections being created, lost, or looked up but absent.
 */
package com.evrebex.server.util.keepalive;

public interface KaucStatusListener {
    public void kaucLost(Long userId);

    public void kaucCreated(Long userId);
    public void kaucDoesntExist(Long userId);
}
