/*
 * Keeps per-application session performance counters under perf object 400, plus one total
 * instance set up by init. Unlike call counters, entries are reference counted. Each getCounters
 * call on a name adds a holder, each removeCounters call drops one, and the perf instance is
 * closed when the count reaches zero. peg and diverted update the application's counters and the
 * total together. A session's duration runs from its task's start time.
 */
package com.cisco.wf.subsystems.callcontrol;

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

public final class PerfSessionCounter
{
	private static final int PRFOBJ_APPS_SESSION = 400;

	private static final int SESSION_BASE = 401;
	private static final int SESSION_ACTIVE = 440;
	private static final int SESSION_HANDLED = 441;
	private static final int SESSION_AVG_DURATION = 450;
	private static final int SESSION_STARTED_PER_HOUR = 461;

	private static PerfObject object = null;
	private static PerfSessionCounter total = null;

	/**
	 * Maps an application name to its counters and holder count.
	 */
	private static Map apps = new HashMap(55);
	/**
	 * refCount starts at 1 for the getCounters call that created the entry.
	 */
	private static final class CounterInfo
	{
		PerfSessionCounter counters;
		int refCount;

		private CounterInfo(PerfSessionCounter counters)
		{
			this.counters = counters;
			refCount = 1;
		}

		/**
		 * Reports when the last holder is gone: after two getCounters calls, the second
		 * removeCounters takes the count from 1 to 0 and returns true.
		 */
		private boolean dec()
		{
			return --refCount == 0;
		}

		private void inc()
		{
			++refCount;
		}
	}

	static synchronized void init()
	{
		object = Services.getServices().getPerfProvider().getObject(PRFOBJ_APPS_SESSION);
		// -3 identifies the total instance
		total = new PerfSessionCounter(object.addInstance(-3));
	}

	static synchronized void dispose()
	{
		Iterator i = apps.values().iterator();

		while (i.hasNext())
		{
			CounterInfo info = (CounterInfo)i.next();

			info.counters.close();
		}

		apps.clear();
		total.close();
		total = null;
		object = null;
	}

	/**
	 * Creates the instance with a count of 1 on first use; after that it returns the cached
	 * counters and raises the count.
	 */
	static synchronized PerfSessionCounter getCounters(String name)
	{
		CounterInfo info = (CounterInfo)apps.get(name);
		PerfSessionCounter ctr = null;

		if (info == null)
			apps.put(name, new CounterInfo(ctr = new PerfSessionCounter(object.addInstance(name))));
		else
		{
			ctr = info.counters;
			info.inc();
		}
		return ctr;
	}

	/**
	 * Ignores unknown names, and also names already removed. It closes the instance only when the
	 * count hits zero.
	 */
	static synchronized void removeCounters(String name)
	{
		CounterInfo info = (CounterInfo)apps.get(name);

		if (info != null)
		{
			if (info.dec())
			{
				apps.remove(name);
				info.counters.close();
			}
		}
	}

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

		// Only slots 5 to 11 (counters 405 to 411) are filled, so a state below 5 meets a null
		// slot.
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

		duration = new PerfAverageCounter(instance.getCounter(SESSION_AVG_DURATION));

		perHour = new PerfSamplingCounter(instance.getCounter(SESSION_STARTED_PER_HOUR));
	}

	/**
	 * Does the same updates as peg with state 5, but needs no call.
	 */
	void diverted()
	{
		states[5].inc();
		total.states[5].inc();

		// Connected...
		active.inc(); total.active.inc();
		perHour.inc(); total.perHour.inc();
	}

	/**
	 * State 5 starts a session. State 10, or any final state, ends one: it lowers active and
	 * records the duration. The cast to CallStateIndex is evaluated only when the state is not 10.
	 */
	void peg(CallContact call, int state)
	{
		states[state].inc();
		total.states[state].inc();

		if (state == 5)
		{
			active.inc(); total.active.inc();
			perHour.inc(); total.perHour.inc();
		}
		else if (state == 10 || ((CallStateIndex)call).isFinalStateIndex(state))
		{
			// Duration is measured in milliseconds
			ApplicationTask task = call.getTask();
			// Stays 0 when the call has no task, so such sessions record a 0 ms duration.
			long elapsed = 0;

			if (task != null)
				elapsed = System.currentTimeMillis() - task.getTime();

			if (elapsed < 0)
				elapsed = 0;
			active.dec();
			duration.add(elapsed);
			total.active.dec();
			total.duration.add(elapsed);

			// Put in application peg...
			if (call.getContext().isHandled())
			{
				// Counted only at session end and only when the call context reports handled.
				handled.inc();
				total.handled.inc();
			}
		}
	}

	private void close()
	{
		// Tell performance monitoring we are done...
		instance.close();
	}

	// Session Data...
	private final PerfInstance instance;
	private final PerfCounter[] states;
	private final PerfCounter active;
	private final PerfCounter handled;
	private final PerfAverageCounter duration;
	private final PerfCounter perHour;
}
