package com.cisco.wf.reporting;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	AgentQueueStatus is a class associated with a particular agent (resource)
 *  and aggregates the queue statistics of all queues the agent is associated with.
 */
final public class AgentQueueStatus implements Serializable {

	/* data fields */

	/**  number of distinct contacts waiting on all queues to which this
	 *   agent is associated
	 */
	private long sumQueueLength;

	/**  maximum duration of wait for oldest contact on any of
	 *   the queues to which this agent is associated
	 */
	private long maxOldestContact;

	/**  flag to indicate whether stats are available for this agent
	 *   if false then stat above are not valid
	 */
	private boolean statsAvailable;

	/**
	 * constructs the event with indicated key
	 * @param resourceId agent identifier
	 */
	public AgentQueueStatus(String resourceId) {

		sumQueueLength = 0;
		maxOldestContact = 0;
		statsAvailable = true;

		// This is taken once, so every queue's longest-waiting value is refreshed against the same
		// instant.
		long currentTime = System.currentTimeMillis();

		/* Check if resource exists first */
		boolean doesExist = IAQRealTimeDataManager.instance().doesRsrcExist(resourceId); 

		// For an unknown resource, both totals stay at 0 and stats are marked unavailable. Callers
		// must check isStatsAvailable before trusting the getters.
		if (doesExist == false) {
			/* No resource stats are set up, so no stats are available */
			statsAvailable = false;
			return;
		}

		/* Get all the queues associated with this agent */
		Vector esdList = (Vector)IAQRealTimeDataManager.instance().getResourceStat(70, resourceId);

		// The table is keyed by contact, so a contact waiting on several of this agent's queues
		// counts once. Example: queue A holds contacts 1 and 2, queue B holds 2 and 3; the queue
		// length is 3, not 4.
		Hashtable contactTable = new Hashtable();

		/* get queue length and oldest contact time on each of these queues; aggregate them in agent instance */
		for (int i = 0; i < esdList.size(); i++) {
			int csqId = ((Integer)esdList.elementAt(i)).intValue();

			/* contacts waiting on this queue */
			Hashtable tempWC = (Hashtable) IAQRealTimeDataManager.instance().getCSQStat(49, csqId);

			// A queue with no waiting-contact table is skipped and adds nothing to either total.
			if (tempWC != null) {
				/* Merge the waiting contacts; a contact waiting on several queues is counted once */
				synchronized(tempWC) {
					contactTable.putAll(tempWC);
				}

				/* update esd and get its oldest waiting contact */
				IAQRealTimeDataManager.instance().setEsdLongestCurrentlyWaiting(csqId, currentTime);
				long longestCurrentlyWaiting = ((Long)IAQRealTimeDataManager.instance().getCSQStat(40, csqId)).longValue();
				// Only the largest value across queues is kept. With no queues, or none with a
				// table, it stays 0.
				if ( longestCurrentlyWaiting > maxOldestContact) 
					maxOldestContact = longestCurrentlyWaiting;    
			}
		}

		/* Set the queue length is just the size of the table */
		sumQueueLength = contactTable.size( );

	}


	/**
	 * @return true if stats are available for this agent, otherwise false.
	 */
	public boolean isStatsAvailable() {
		return statsAvailable;
	}


	/**
	 * @return number of distinct contacts waiting, over all queues
	 * associated with this agent
	 */ 
	public long getSumQueueLength() {
		return sumQueueLength;
	}



	/**
	 * @return oldest contact being waited, over all queues associated with this agent
	 * */
	public long getMaxOldestContact() {
		return maxOldestContact;
	}


	/**
	 * This is a standalone timing of Hashtable.putAll merges and touches no agent or queue data.
	 * The arguments are the contact count and queue count.
	 */
	public static void main(String argv[]) {

		if (argv.length < 2) {
			System.out.println("Usage: AgentQueueStatus numContacts numQueues");
			return;
		}

		int numContacts = Integer.parseInt(argv[0]);
		int numQueues = Integer.parseInt(argv[1]);

		Hashtable base = new Hashtable(numContacts);
		Hashtable base2 = new Hashtable(numContacts);
		Hashtable first = new Hashtable();

		for (int i = 0; i < numContacts; i++) {
			base.put(new Integer(i), new Integer(i));
			// These keys are offset by numContacts+100, so they never collide with base keys. The
			// merged table ends with 2*numContacts entries however many queues are looped.
			// Example: 5 contacts and 3 queues give 10.
			base2.put(new Integer(i+numContacts+100), new Integer(i));
		}
		Date start = new Date();

		for (int j = 0; j < numQueues; j++) {
			first.putAll(base);
			first.putAll(base2);
		}

		long difference = new Date().getTime() - start.getTime();
		System.out.println("took " + difference + " ms to get " + first.size() + " with contacts:queues = " + numContacts + ":" + numQueues);

	}

}
