/*
 * Computes, for one resource, how many distinct contacts are waiting across all CSQs it belongs to
 * and the longest current wait among those CSQs, reading both from the real-time data manager at
 * construction. The main method is a standalone timing test of merging hashtables the same way.
 */
package com.cisco.wf.reporting;

import com.cisco.wf.reporting.entities.CsqStats;
import com.cisco.wf.reporting.entities.ResourceStats;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * Purpose of this class is get agent queue information 
 *
 */


public final class AgentQueueStatus implements Serializable {
	private long sumQueueLength = 0;
	private long maxOldestContact = 0;
	private boolean statsAvailable = true;
	public AgentQueueStatus(String resourceId) {
		Hashtable contactTable=null;
		//get current time
		long currentTime = System.currentTimeMillis();
		
		// For an unknown resource, statsAvailable is false and both totals stay 0.
		if (IAQRealTimeDataManager.instance().doesRsrcExist(resourceId) == false)
		{
			statsAvailable = false;
			return;
		}
		Vector esdList = (Vector)IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.CSQ_LIST,resourceId);
		contactTable = new Hashtable();
		for (int i=0; i<esdList.size(); i++)
		{
			int csqId = ((Integer)esdList.elementAt(i)).intValue();
			Hashtable tempWC = (Hashtable)IAQRealTimeDataManager.instance().getCSQStat(CsqStats.WAITING_CONTACTS, csqId);
			if (tempWC != null)
			{
				synchronized (tempWC)
				{
					// Merging by key counts a contact once even if it waits in several CSQs: CSQ 1
					// {a,b} plus CSQ 2 {b,c} gives 3. The copy runs while holding that CSQ's table
					// lock.
					contactTable.putAll(tempWC);
				}
				
				//The longest contact is a calculated field. Calculate it here.
				IAQRealTimeDataManager.instance().setEsdLongestCurrentlyWaiting(csqId, currentTime);
				long longestCurrentlyWaiting = ((Long)IAQRealTimeDataManager.instance().getCSQStat(CsqStats.LONGEST_CURRENTLY_WAITING_DURATION, csqId)).longValue();
				if (longestCurrentlyWaiting > maxOldestContact)
				{
					maxOldestContact = longestCurrentlyWaiting;
				}
			}
		}
		sumQueueLength = contactTable.size();
	}
	public boolean isStatsAvailable() {
		return statsAvailable;
	}
	public long getSumQueueLength()
	{
		return sumQueueLength;
	}
	public long getMaxOldestContact()
	{
		return maxOldestContact;
	}
	
	/**
	 * Repeats putAll of two disjoint tables numQueues times. Keys 0..n-1 and n+100..2n+99 never
	 * collide, so with n=5 and 3 queues the printed size is 10.
	 */
	public static void main (String argv[]) {
		if (argv.length < 2)
		{
			System.out.println("Usage: AgentQueueStatus numContacts numQueues");
			return;
		}
		int numContacts = Integer.parseInt(argv[0]);
		int numQueues = Integer.parseInt(argv[1]);
		
		Hashtable base = new Hashtable(numContacts);
		Hashtable base2 = new Hashtable(numContacts);
		Hashtable first = new Hashtable();
		for (int i=0; i<numContacts; i++) {
			base.put(i, i);
			base2.put(i+numContacts+100,
				i);
		}

		Date start = new Date();
		for (int j=0; j < numQueues; j++) {
			first.putAll(base);
			first.putAll(base2);
		}
		long difference = (new Date()).getTime() - start.getTime();
		System.out.println("took "+difference+" ms to get "+first.size()+" with "+
			"contacts:queues = "+numContacts+":"+numQueues);
	}
}
