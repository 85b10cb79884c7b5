package com.evrebex.adp_plugin.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Counts down in whole seconds on a Swing timer, so listeners are called on the event dispatch
 * thread.
 */
public class CountDownClock implements ActionListener
{
	int totalTime;
	int warningTime;
	int currentTimeLeft;
	Vector clockListeners = new Vector();
	Timer timer ;
	boolean warningFired = false;
	
	/**
	 * COnstructor for defining the total Time and then Time to 
	 * send a warning.
	 */
	public CountDownClock(int totalTime_,int warningTime_)
	{
		totalTime=totalTime_;warningTime=warningTime_;
	}
	/**
	 * This constructor sets the Total time only it is provided here
	 */
	public CountDownClock(int totalTime_)
	{
		// Marking the warning as already fired means this clock never calls warningTime().
		totalTime=totalTime_;warningTime=0;
		warningFired=true;
	}
	
	/**
	 * This is used to start the Time.
	 */
	public void start() throws IllegalStateException
	{
		if(timer!=null&&timer.isRunning())
			throw new IllegalStateException("Clock already running");
		timer= new Timer(1000,this);
		// Every start restarts the count from totalTime, so stop followed by start begins again
		// rather than resuming.
		currentTimeLeft=totalTime;
		timer.start();
		
	}
	
	/**
	 * This is used to get the curent value of the Time left
	 */
	public int getCurrentTimeLeft(){
		return currentTimeLeft;
	}
	/**
	 * This is used stop the Time. It can be started again with Start() Method.
	 */

	public void stop()
	{
		if(timer!=null&&timer.isRunning())
			timer.stop();
		else return;
	}
	
	/**
	 *	This is used to reset the  count down the timer. Works only
	 *   if the timer has been started previously.
	 */
	
	public void reset()
	{
		// Does nothing on a stopped clock. The timer is stopped first because start() throws while
		// it is still running.
		if(timer!=null&&timer.isRunning())
		{timer.stop();start();}
		else return;	
	}
	
	public String toString(){
		return ""+getCurrentTimeLeft();
	}
	
	/**
	  This method is used to fireWarning that warningTime has come
	*/
	
	public void fireWarning(){
		CountDownClockListener next;
		for(int i=0;i<clockListeners.size(); i++)
		{
			next=(CountDownClockListener)clockListeners.get(i);
			next.warningTime();
		}
		warningFired=true;
	}
	/**
	 * This method is used to fire that the Time is Up...;-)
	 */
	public void fireTimeUp(){

		CountDownClockListener next;
		for(int i=0;i<clockListeners.size(); i++)
		{
			next=(CountDownClockListener)clockListeners.get(i);
			next.timeUp();
		}
		stop();
	}		
	/**
	 *
	 *	This method will fire the Time Changed
	 */

	public void fireTick(){
		CountDownClockListener next;
		for(int i=0;i<clockListeners.size(); i++)
		{
			next=(CountDownClockListener)clockListeners.get(i);
			next.tick();
		}
	}
	/**
	 * This method is used to add CountDownClockListeners
	 *
		 */
	public void addClockListener(CountDownClockListener cdcl){
		clockListeners.add(cdcl);
	}	

	public void removeClockListener(CountDownClockListener cdcl){
		clockListeners.remove(cdcl);
	}

	
	/**
		This function is where the counting down of
		the Time occurs.
	*/

	public void actionPerformed(ActionEvent e)
	{
		currentTimeLeft--;
		
		// warningFired is never cleared by start(), so a clock warns at most once. The tick that
		// warns does not also call tick().
		if(warningFired == false && warningTime>= currentTimeLeft){
		fireWarning();
		return;
		}
		// Time up comes only below zero: with totalTime 10 and no warning, ticks show 9 down to 0
		// and timeUp() fires on the eleventh second.
		if(currentTimeLeft<0)
		{
			fireTimeUp();return;
		}
		else
		{
			fireTick();
		}
		return ;

		
	}


}
