/*
 * Keeps call performance counters for each named group plus one combined total, all taken from a
 * single shared PerfObject. init must run before getCounters, and then before peg, because it
 * creates the shared object and the total. peg updates the group's counters and the total's
 * counters in the same step. dispose closes every group instance and the total instance.
 */
package com.cisco.wf.subsystems.jtapi;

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

//===========================================================================

public class PerfCallCounter {

  //-------------------------------------------------------------------------

  private static final int PRFOBJ_APPS_CALL      = 200;

  /**
   * State counters use ids CALL_BASE to CALL_BASE + 10, which is 201 to 211, one for each state 1
   * to 11.
   */
  private static final int CALL_BASE             = 201;

  //-------------------------------------------------------------------------

  private static final int CALL_ACTIVE           = 240;
  /**
   * CALL_HANDLED is 241, next to CALL_ACTIVE at 240. Per-hour ids are 260 and 261, and rate ids
   * are 270 to 272.
   */
  private static final int CALL_HANDLED          = CALL_ACTIVE + 1;
  private static final int CALL_AVG_DURATION     = 250;
  private static final int CALL_BASE_PER_HOUR    = 260;
  private static final int CALL_BASE_RATE        = 270;

  // The following counter indexes are used in the JAVA code

  private static final int CALL_RECEIVED_INDEX     = 0;
  /**
   * These indexes select entries in perHour, which uses 0 and 1, and rate, which uses 0 to 2.
   */
  private static final int CALL_ATTRIBUTED_INDEX   = 1;
  private static final int CALL_COMPLETED_INDEX    = 2;

  //-------------------------------------------------------------------------

  private static PerfObject object;
  /**
   * This is null before init and after dispose. peg always goes through it.
   */
  private static PerfCallCounter total;
  /**
   * Maps group names to their counters. All access goes through the synchronized static methods.
   */
  private static final Map groups = new HashMap(21);

  //-------------------------------------------------------------------------

  static synchronized void init() {
    object = Services.getServices().getPerfProvider().getObject(PRFOBJ_APPS_CALL);
    // The total instance is added with the int -3 instead of a name, so it never collides with a
    // named group.
    total = new PerfCallCounter(object.addInstance(-3));
  }

  //-------------------------------------------------------------------------

  static synchronized void dispose() {
    // Every group instance is closed before the map is cleared, and the total is closed last.
    // After this, getCounters fails until init runs again, because object is null.
    Iterator i = groups.values().iterator();
    while (i.hasNext()) {
      PerfCallCounter counter = (PerfCallCounter)i.next();
      counter.close();
    }
    groups.clear();
    total.close();
    total = null;
    object = null;
  }

  //-------------------------------------------------------------------------

  static synchronized PerfCallCounter getCounters(final String name) {
    // Creates the counters on first use. Later calls with the same name return the same object, so
    // no second instance is added.
    PerfCallCounter ctr = (PerfCallCounter)groups.get(name);
    if (ctr == null)
      groups.put(name, ctr = new PerfCallCounter(object.addInstance(name)));
    return ctr;
  }

  //-------------------------------------------------------------------------

  private final PerfInstance    instance;

  private final PerfCounter[]   states;

  private final PerfCounter     active;
  private final PerfCounter     handled;
  private final PerfAverageCounter  duration;
  private final PerfCounter[]   perHour;
  private final PerfCounter[]   rate;

  //-------------------------------------------------------------------------

  private PerfCallCounter() {
    instance  = null;
    states    = null;
    active    = null;
    handled   = null;
    duration  = null;
    perHour   = null;
    rate      = null;
  }

  //-------------------------------------------------------------------------

  private PerfCallCounter(final PerfInstance instance) {
    // Each counter id is derived from the index; for example, state 1 reads counter 201 and state
    // 11 reads counter 211. Each is reset to 0.
    this.instance = instance;

    // State indexes 1 to 11 are counted; index 0 is unused
    states = new PerfCounter[12];
    for (int i=1; i<=11; i++)
      (states[i] = instance.getCounter(CALL_BASE + i - 1)).set(0);

    active = instance.getCounter(CALL_ACTIVE);
    active.set(0);
    handled = instance.getCounter(CALL_HANDLED);
    handled.set(0);
    // Average call duration wraps counter 250.
    duration = new PerfAverageCounter(instance.getCounter(CALL_AVG_DURATION));

    perHour = new PerfCounter[2];
    // perHour[0] and perHour[1] wrap counters 260 and 261 as sampling counters. Unlike the other
    // counters, they are not reset here.
    for (int i=CALL_RECEIVED_INDEX; i<=CALL_ATTRIBUTED_INDEX; i++)
      perHour[i] = new PerfSamplingCounter(instance.getCounter(CALL_BASE_PER_HOUR + i));

    rate = new PerfCounter[3];
    // rate[0] to rate[2] read counters 270 to 272, and each is reset to 0.
    for (int i=CALL_RECEIVED_INDEX; i<=CALL_COMPLETED_INDEX; i++)
      (rate[i] = instance.getCounter(CALL_BASE_RATE + i)).set(0);
  }

  //-------------------------------------------------------------------------

  void peg(final CallContact call,
           final int state) {
    // state must be 1 to 11. State 0 has a null entry, and values of 12 or more fall outside the
    // array.
    states[state].inc();
    total.states[state].inc();

    // State 1 counts a received call: it raises active, the received rate and the received
    // per-hour count.
    if (state == 1) {
      active.inc();
      total.active.inc();

      rate[CALL_RECEIVED_INDEX].inc();
      total.rate[CALL_RECEIVED_INDEX].inc();

      perHour[CALL_RECEIVED_INDEX].inc();
      total.perHour[CALL_RECEIVED_INDEX].inc();
    }

    else
    if (state == 2) {
      // State 2 also raises active. Active falls only when a final state is pegged, so a call that
      // passes through both states 1 and 2 is counted twice in active.
      active.inc();
      total.active.inc();
    }

    else
    if (state == 5) {
      // State 5 counts an attributed call in the rate and per-hour counters.
      rate[CALL_ATTRIBUTED_INDEX].inc();
      total.rate[CALL_ATTRIBUTED_INDEX].inc();

      perHour[CALL_ATTRIBUTED_INDEX].inc();
      total.perHour[CALL_ATTRIBUTED_INDEX].inc();
    }

    else
    if (((CallStateIndex)call).isFinalStateIndex(state)) {
      // The final-state check is reached only for states other than 1, 2 and 5. call must
      // implement CallStateIndex, or the cast fails. Elapsed time is measured from call.getTime().
      // If that time is later than now, for example 1500 ms ahead, the elapsed value of -1500 is
      // clamped to 0.
      long elapsed = System.currentTimeMillis() - call.getTime();
      if (elapsed < 0)
        elapsed = 0;

      active.dec();
      duration.add(elapsed);
      total.active.dec();
      total.duration.add(elapsed);

      rate[CALL_COMPLETED_INDEX].inc();
      total.rate[CALL_COMPLETED_INDEX].inc();

      // A final call adds to handled only when its context reports that it was handled.
      if (call.getContext().isHandled()) {
        handled.inc();
        total.handled.inc();
      }
    }
  }

  //-------------------------------------------------------------------------

  private void close() {
    // Closes this instance's counter set. Only dispose calls it.
    instance.close();
  }
}

//===========================================================================
