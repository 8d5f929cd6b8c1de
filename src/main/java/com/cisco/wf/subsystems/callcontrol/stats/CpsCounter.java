/*
 * Thread-safe integer counter that call paths increment and the statistics interval reads and
 * resets.
 */
package com.cisco.wf.subsystems.callcontrol.stats;

public class CpsCounter {
	private int counter = 0;
	private Object _lock	= new Object();  

	CpsCounter()
	{
	}
	
	public void increment()
	{
		synchronized(_lock)
		{
			counter++;
		}
	}
	
	public void reset()
	{
		synchronized(_lock)
		{
			counter = 0;
		}
	}
	
	public int getCounter()
	{
		synchronized(_lock)
		{
			return counter;
		}
	}
}
