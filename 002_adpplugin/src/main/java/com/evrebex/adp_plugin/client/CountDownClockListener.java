/*
 * Receives a countdown clock's warning, time-up and per-tick notifications.
 */
package com.evrebex.adp_plugin.client;

public interface CountDownClockListener
{	
	public void warningTime();
	public void timeUp();
		public void tick();
}
