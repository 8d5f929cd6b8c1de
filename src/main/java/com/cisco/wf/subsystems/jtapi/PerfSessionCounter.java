/*
 * Keeps session performance counters for each application, plus one shared total instance, all
 * under a single perf object. init must run before getCounters, peg or diverted: it fetches the
 * perf object and builds the total that every update also touches. getCounters and removeCounters
 * share one instance per name through a reference count kept in apps. dispose closes every named
 * instance and then the total. Every method that touches the shared maps or the total is static
 * synchronized, so those updates are serialized.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.perf.PerfAverageCounter;
import com.cisco.perf.PerfCounter;
import com.cisco.perf.PerfInstance;
import com.cisco.perf.PerfObject;
import com.cisco.perf.PerfSamplingCounter;
import com.cisco.services.Services;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PerfSessionCounter
{

	/**
	 * Pairs a counter instance with the number of getCounters callers currently sharing it; the
	 * count starts at 1 for the caller that created it.
	 */
	private static class CounterInfo
	{
		private CounterInfo(PerfSessionCounter perfsessioncounter)
		{
			counters = perfsessioncounter;
			refCount = 1;
		}

		/**
		 * Returns true only when the last holder releases, which tells removeCounters to close the
		 * instance.
		 */
		private boolean dec() {
			return --refCount == 0;
		}

		private void inc() {
			refCount++;
		}

		PerfSessionCounter counters;
		int refCount;
	}


	/**
	 * Counter ids inside the perf object; the per-state counters use this base plus the state
	 * value.
	 */
	private static final int PRFOBJ_APPS_SESSION = 400;

	private static final int SESSION_BASE = 401;
	private static final int SESSION_ACTIVE = 440;
	private static final int SESSION_HANDLED = 441;
	private static final int SESSION_AVG_DURATION = 450;
	private static final int SESSION_STARTED_PER_HOUR = 461;


	static synchronized void init()
	{
		object = Services.getServices().getPerfProvider()
				.getObject(PRFOBJ_APPS_SESSION);
		total = new PerfSessionCounter(object.addInstance(-3));
	}


	static synchronized void dispose()
	{
		for (Iterator i = apps.values().iterator(); i.hasNext();)
		{
			CounterInfo info = (CounterInfo) i.next();
			info.counters.close();
		}
		apps.clear();

		total.close();
		total = null;
		object = null;
	}


	/**
	 * The first request for a name creates and registers an instance; later requests return the
	 * same one and raise its count. Example: two calls for one name followed by one removeCounters
	 * leave the instance open.
	 */
	static synchronized PerfSessionCounter getCounters(String name)
	{
		CounterInfo info = (CounterInfo) apps.get(name);
		PerfSessionCounter ctr = null;
		if (info == null)
		{
			apps.put(name, new CounterInfo(ctr
			        = new PerfSessionCounter(object.addInstance(name))));
		} else
		{
			ctr = info.counters;
			info.inc();
		}
		return ctr;
	}


	/**
	 * Unknown names are ignored, and the instance is closed only when its count drops to zero.
	 */
	static synchronized void removeCounters(String name)
	{
		CounterInfo info = (CounterInfo) apps.get(name);
		if (info != null && info.dec())
		{
			apps.remove(name);
			info.counters.close();
		}
	}


	private static PerfObject object;
	private static PerfSessionCounter total;
	private static final Map apps = new HashMap(55);

	private final PerfInstance instance;
	private final PerfCounter states[];
	private final PerfCounter active;
	private final PerfCounter handled;
	private final PerfAverageCounter duration;
	private final PerfCounter perHour;


	private PerfSessionCounter()
	{
		instance = null;
		states = null;
		active = null;
		handled = null;
		duration = null;
		perHour = null;
	}

	private PerfSessionCounter(PerfInstance instance)
	{
		this.instance = instance;

		// Sized 12 so a state value can index the array directly; only slots 5 to 11 are filled,
		// reading counter ids 405 to 411.
		states = new PerfCounter[12];

		for (int i = 5; i <= 11; i++)
		{
			states[i] = instance.getCounter(PRFOBJ_APPS_SESSION + i);
			states[i].set(0);
		}

		active = instance.getCounter(SESSION_ACTIVE);
		active.set(0);

		handled = instance.getCounter(SESSION_HANDLED);
		handled.set(0);

		duration = new PerfAverageCounter(
		        instance.getCounter(SESSION_AVG_DURATION));

		perHour = new PerfSamplingCounter(
		        instance.getCounter(SESSION_STARTED_PER_HOUR));
	}


	/**
	 * Counts a session start the same way peg does for state 5, but needs no call object.
	 */
	void diverted()
	{
		states[5].inc();
		total.states[5].inc();

		active.inc();
		total.active.inc();

		perHour.inc();
		total.perHour.inc();
	}


	/**
	 * state must be 5 to 11, since only those slots hold counters. State 5 starts a session. State
	 * 10 or a final state ends it: active goes down, time since task start is added to the
	 * duration average, and handled goes up if the context was handled. Any other state changes
	 * only its own counter.
	 */
	void peg(CallContact call, int state)
	{
		states[state].inc();
		total.states[state].inc();

		if (state == 5)
		{
			active.inc();
			total.active.inc();

			perHour.inc();
			total.perHour.inc();
		} else if (state == 10
		        || ((CallStateIndex) call).isFinalStateIndex(state))
		{
			ApplicationTask task = call.getTask();
			// Stays 0 when the call has no task, so the average still gets a zero sample.
			long elapsed = 0;
			if (task != null)
			{
				elapsed = System.currentTimeMillis() - task.getTime();
			}
			if (elapsed < 0)
			// Protect from time reset on the host
			{
				elapsed = 0;
			}
			active.dec();
			duration.add(elapsed);

			total.active.dec();
			total.duration.add(elapsed);

			if (call.getContext().isHandled())
			{
				handled.inc();
				total.handled.inc();
			}
		}
	}


	private void close()
	{
		instance.close();
	}
}
