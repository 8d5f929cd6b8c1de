package com.cisco.wf.admin.iaq;

public class ABRSetting
{
	private boolean autoWork = false;
	private int wrapUpTime = 0;

	/**
	 * Default Constructor
	 */
	public ABRSetting()
	{
	}

	/**
	 * Constructor
	 *
	 */
	public ABRSetting(boolean autoWork,int time)
	{
		this.autoWork=autoWork;
		this.wrapUpTime=time;
	}
	public boolean getAutoWork()
	{
		return autoWork;
	}
	/**
	 * Gets the wrap up time
	 *
	 * @return int
	 */
	public int getWrapUpTime()
	{
		return wrapUpTime;
	}

	/**
	 * Are wrap up timers enabled
	 *
	 * @return  boolean
	 */
	public boolean timerEnabled()
	{
		return (wrapUpTime > 0);
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer("AutoWork: ");

		buf.append(autoWork).append(" Wrap Up Time: ").append(wrapUpTime);

		return buf.toString();
	}
}
