/*
 * Keeps call performance counters under perf object 200, with one instance per group name plus one
 * total instance. init must run before getCounters or peg, since both use the static object and
 * total. Each peg updates the group's counters and the matching total counters in the same way.
 * Group instances are cached by name until dispose closes them all and then the total. The static
 * methods are synchronized on the class, but peg is not.
 */
package com.cisco.wf.subsystems.callcontrol;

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

public final class PerfCallCounter
{
	/**
	 * Per-state counter ids come from this base: state i reads counter 200 + i, so state 3 reads
	 * 203.
	 */
	private static final int PRFOBJ_APPS_CALL = 200;

	private static final int CALL_BASE = 201;
	private static final int CALL_ACTIVE = 240;
	private static final int CALL_HANDLED = 241;
	private static final int CALL_AVG_DURATION = 250;
	private static final int CALL_BASE_PER_HOUR = 260;
	private static final int CALL_BASE_RATE = 270;

	/**
	 * Slot indexes into rate and perHour; perHour has only slots 0 and 1, so the completed index
	 * is used only with rate.
	 */
	private static final int CALL_RECEIVED_INDEX = 0;
	private static final int CALL_ATTRIBUTED_INDEX = 1;
	private static final int CALL_COMPLETED_INDEX = 2;

	private static PerfObject object = null;
	private static PerfCallCounter total = null;
	/**
	 * Maps a group name to its counters; entries stay until dispose clears the map.
	 */
	private static Map groups = new HashMap(21);

	static synchronized void init()
	{
		object = Services.getServices().getPerfProvider().getObject(PRFOBJ_APPS_CALL);
		// -3 identifies the total instance
		total = new PerfCallCounter(object.addInstance(-3));
	}

	/**
	 * Closes the group instances before the total one and assumes init has run, as total is closed
	 * without a null check.
	 */
	static synchronized void dispose()
	{
		Iterator i = groups.values().iterator();

		while (i.hasNext())
		{
			PerfCallCounter counter = (PerfCallCounter)i.next();
			counter.close();
		}

		groups.clear();
		total.close();
		total = null;
		object = null;
	}

	/**
	 * The first request for a name adds a perf instance and caches it, and later requests return
	 * that same object.
	 */
	static synchronized PerfCallCounter getCounters(String name)
	{
		PerfCallCounter ctr = (PerfCallCounter)groups.get(name);

		if (ctr == null)
			groups.put(name, ctr = new PerfCallCounter(object.addInstance(name)));
		return ctr;
	}

	private PerfCallCounter()
	{
		instance = null;
		states = null;
		active = null;
		handled = null;
		duration = null;
		perHour = null;
		rate = null;
	}

	private PerfCallCounter(PerfInstance instance)
	{
		this.instance = instance;

		// Sized 12 so that states 1 to 11 index it directly; slot 0 stays null.
		states = new PerfCounter[12];
		for (int i = 1; i <= 11; i++)
		{
			states[i] = instance.getCounter(PRFOBJ_APPS_CALL + i);
			states[i].set(0);
		}

		active = instance.getCounter(CALL_ACTIVE);
		active.set(0);

		handled = instance.getCounter(CALL_HANDLED);
		handled.set(0);

		// Averages the call durations, in milliseconds, that peg adds when a call ends.
		duration = new PerfAverageCounter(instance.getCounter(CALL_AVG_DURATION));

		// Counters 260 and 261 are wrapped as sampling counters, one for received calls and one
		// for attributed calls.
		perHour = new PerfCounter[2];
		for (int i = 0; i <= 1; i++)
			perHour[i] = new PerfSamplingCounter(instance.getCounter(CALL_BASE_PER_HOUR + i));

		// Counters 270 to 272 are zeroed and count received, attributed and completed calls in
		// that order.
		rate = new PerfCounter[3];
		for (int i = 0; i <= 2; i++)
		{
			rate[i] = instance.getCounter(CALL_BASE_RATE + i);
			rate[i].set(0);
		}
	}

	/**
	 * state must be 1 to 11, or the states lookup fails. States 1 and 2 raise active, and 5 counts
	 * an attribution. Any other state reaches the final-state test, which casts call to
	 * CallStateIndex.
	 */
	void peg(CallContact call, int state)
	{
		states[state].inc();
		total.states[state].inc();

		if (state == 1)
		{
			active.inc();
			total.active.inc();

			rate[CALL_RECEIVED_INDEX].inc();
			total.rate[CALL_RECEIVED_INDEX].inc();
			perHour[CALL_RECEIVED_INDEX].inc();
			total.perHour[CALL_RECEIVED_INDEX].inc();
		}
		else if (state == 2)
		{
			active.inc();
			total.active.inc();
		}
		else if (state == 5)
		{
			rate[CALL_ATTRIBUTED_INDEX].inc();
			total.rate[CALL_ATTRIBUTED_INDEX].inc();
			perHour[CALL_ATTRIBUTED_INDEX].inc();
			total.perHour[CALL_ATTRIBUTED_INDEX].inc();
		}
		else if (((CallStateIndex)call).isFinalStateIndex(state))
		{
			// Measures from the call's time to now; a negative result is clamped to 0 so the
			// average is not lowered.
			long elapsed = System.currentTimeMillis() - call.getTime();

			if (elapsed < 0)
				elapsed = 0;
			active.dec();
			duration.add(elapsed);
			total.active.dec();
			total.duration.add(elapsed);

			rate[CALL_COMPLETED_INDEX].inc();
			total.rate[CALL_COMPLETED_INDEX].inc();

			// Put in application peg...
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

	// Call Data...
	private final PerfInstance instance;
	private final PerfCounter[] states;
	private final PerfCounter active;
	private final PerfCounter handled;
	private final PerfAverageCounter duration;
	private final PerfCounter[] perHour;
	private final PerfCounter[] rate;
}
