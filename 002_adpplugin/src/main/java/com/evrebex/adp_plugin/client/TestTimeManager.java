package com.evrebex.adp_plugin.client;

import com.evrebex.client.EvreBex;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Counts down the time of a test on a CountDownClock and shows it in a label.
 * When the time runs out the test ends: its buttons are disabled and the
 * user is told.
 */
public class TestTimeManager implements CountDownClockListener {

    static final int WARNING_SECONDS = 5 * 60;

    String name;
    int seconds;
    boolean endTestOnTimeUp;
    CountDownClock clock;
    JLabel timeLabel;
    boolean active = false;
    boolean timeUp = false;

    public TestTimeManager(String name, int seconds, boolean endTestOnTimeUp) {
        this.name = name;
        this.seconds = seconds;
        this.endTestOnTimeUp = endTestOnTimeUp;
        clock = new CountDownClock(seconds, WARNING_SECONDS);
        clock.addClockListener(this);
        timeLabel = new JLabel("", SwingConstants.CENTER);
        timeLabel.setFont(timeLabel.getFont().deriveFont(Font.BOLD, 14f));
        tick();
    }

    public JLabel getTimeLabel() {
        return timeLabel;
    }

    public void activate() {
        if (!active && !timeUp) {
            active = true;
            clock.start();
        }
    }

    public boolean isTimeUp() {
        return timeUp;
    }

    int getSecondsLeft() {
        if (timeUp) {
            return 0;
        }
        return active ? Math.max(clock.getCurrentTimeLeft(), 0) : seconds;
    }

    /**
     * @return the time left as hours.minutes.seconds
     */
    public String getTimeLeftAsString() {
        int left = getSecondsLeft();
        return (left / 3600) + "." + (left / 60 % 60) + "." + (left % 60);
    }

    public void tick() {
        int left = getSecondsLeft();
        timeLabel.setText(name + " - time left: " + (left / 3600) + ":" + two(left / 60 % 60) + ":" + two(left % 60));
    }

    static String two(int n) {
        return (n < 10) ? "0" + n : "" + n;
    }

    public void warningTime() {
        timeLabel.setForeground(Color.red);
        tick();
    }

    /**
     * Ends the count-down; when the clock ran out, the test ends too.
     */
    public void timeUp() {
        boolean ranOut = active && clock.getCurrentTimeLeft() < 0;
        clock.stop();
        timeUp = true;
        timeLabel.setText(name + " - time is up");
        if (ranOut && endTestOnTimeUp && TestsScreen.REFERENCE != null) {
            TestsScreen.REFERENCE.changeButtonState(false);
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "The time for the test is up. The test has ended.");
        }
    }
}
