/*
 * Reports the remaining test time to the server on a background java.util.Timer. startUpdating
 * schedules a task that first runs after updateInterval seconds and then repeats at that period;
 * each run sends the time left as text. Once the manager reports time up, the task sends "0.0.0"
 * and cancels the timer.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.client.EvreBex;

import java.util.Timer;
import java.util.TimerTask;

public class TestTimeUpdate {

	int updateInterval;
	TestTimeManager timeMan;
	Timer timer;

	public TestTimeUpdate(TestTimeManager timeMan, int updateInterval) {
		this.timeMan = timeMan;
		this.updateInterval = updateInterval;
	}

	public TestTimeUpdate(TestTimeManager timeMan) {
		this.timeMan = timeMan;
		this.updateInterval = 60; // default 60 seconds = 1 minute
	}

	public void startUpdating() {
		timer = new Timer();
		timer.schedule(new UpdateTimeOnServerTask(), updateInterval * 1000,
			updateInterval * 1000);

}

	class UpdateTimeOnServerTask extends TimerTask {

		public void run() {
			if (timeMan.isTimeUp()) {
				sendUpdate("0.0.0");
				timer.cancel();
			} else {
				String timeLeft = timeMan.getTimeLeftAsString();
				sendUpdate(timeLeft);
			}
		}

		void sendUpdate(String timeLeft) {
			IAdpServer.getInstance().updateUserTestTime(new Long(EvreBex.getUser().
																													 getId()),new Long(EvreBex.getUser().getAccountId()),timeLeft);
		}
	}
}
