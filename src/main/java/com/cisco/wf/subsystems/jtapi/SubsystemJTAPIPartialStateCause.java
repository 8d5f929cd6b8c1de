/*
 * Builds up a bitmask of reasons a subsystem is only partly working, with optional free-text
 * detail for each reason, and renders the set as one readable string. Each flag is a single bit,
 * and its detail slot is that bit's position, so the eight flags 1 to 128 map to slots 0 to 7.
 * Callers set codes with setCauseCode and add details with setCauseDetail, then read them back
 * through getCauseCode or toString. reset clears both the mask and all details.
 */
package com.cisco.wf.subsystems.jtapi;

class SubsystemJTAPIPartialStateCause
{

	final static int NONE = 0;
	final static int SOME_ROUTES_OOS = 1;
	final static int SOME_PORTS_OOS = 2;
	final static int GROUP_PARTLY_INITIALIZED = 4;
	final static int TRIGGER_PARTLY_INITIALIZED = 8;
	final static int APP_INVALID = 128;
	final static int GROUPS_NOT_AVAILABLE = 16;
	final static int DEADLOCK_DETECTED = 32;
	final static int TRIGGER_CONFIG_ERROR = 64;

	/**
	 * Must equal the number of flag bits; toDetailArrayIndex rejects any bit at or beyond this
	 * position.
	 */
	final static int NUM_CAUSE_CODES = 8;


	protected SubsystemJTAPIPartialStateCause()
	{
		causeDetails = new String[NUM_CAUSE_CODES];
		reset();
	}


	/**
	 * Every detail slot starts as null, the same as after reset, but the mask takes the given
	 * value.
	 */
	protected SubsystemJTAPIPartialStateCause(int pscause)
	{
		partialCause = pscause;
		causeDetails = new String[NUM_CAUSE_CODES];
	}


	/**
	 * Finds the position of the highest set bit by shifting right until the value is zero and
	 * counting the shifts. For 8 the steps are 4, 2, 1, then 0, giving 3; 1 gives 0 and 128 gives
	 * 7. A mixed value such as 3 maps to slot 1. An input of 0, or any value with a bit at 256 or
	 * above (negatives included), gives -1.
	 */
	private int toDetailArrayIndex(int psCause)
	{
		int ret = 0;

		int intval = psCause;
		if (0 == intval)
		{
			return - 1;
		} else
		{
			do
			{
				if (0 != (intval >>>= 1))
					++ ret;
				else
					break;
			} while (ret < NUM_CAUSE_CODES);

		}

		if (ret >= NUM_CAUSE_CODES)
		{
			// so that we never hit a IndexOutofRangeException
			ret = - 1;
		}
		return ret;
	}


	final void reset()
	{
		setCauseCode(NONE, true);
		for (int i = 0; i < NUM_CAUSE_CODES; i++)
		{
			causeDetails[i] = null;
		}
	}


	/**
	 * clearOthers true replaces the whole mask; false ORs the new bits in, so 1 and then 2 gives
	 * 3.
	 */
	final void setCauseCode(int pscause, boolean clearOthers)
	{
		if (clearOthers)
		{
			partialCause = pscause;
		} else
		{
			partialCause |= pscause;
		}
	}


	/**
	 * A detail for a cause with no slot is ignored. Repeated details for one cause are joined with
	 * ", ", so "a" and then "b" becomes "a, b".
	 */
	final void setCauseDetail(int psCause, String causeDetail)
	{
		int index = toDetailArrayIndex(psCause);
		if (index == - 1)
			return;
		if (causeDetails[index] == null)
		{
			causeDetails[index] = causeDetail;
		} else
		{
			causeDetails[index] = new StringBuilder()
			        .append(causeDetails[index]).append(", ").append(causeDetail)
			        .toString();
		}
	}


	final int getCauseCode()
	{
		return partialCause;
	}


	/**
	 * Returns "" when no cause is set. Otherwise it adds one phrase for each set flag, in a fixed
	 * order that is not bit order (128 comes before 16, and 64 before 32). Phrases are separated
	 * by "; ", and each is followed by " - " and its detail when one exists. Example: mask 3 with
	 * port detail "p1" gives "A number of route points are OOS; A number of CTI ports are OOS -
	 * p1".
	 */
	public String toString()
	{
		int index = 0;
		String cause = "";
		if (partialCause == NONE)
		{
			return cause;
		}

		if (causeDetails != null)
		{
			// A detail array shorter than eight slots is dropped, so the lookups below cannot go
			// out of range; the phrases are then printed without details.
			if (causeDetails.length < NUM_CAUSE_CODES)
			{
				// not initialized properly
				causeDetails = null;
			}
		}

		boolean firstcause = true;
		if ((partialCause & SubsystemJTAPIPartialStateCause.SOME_ROUTES_OOS)
		        == SubsystemJTAPIPartialStateCause.SOME_ROUTES_OOS)
		{

			cause += "A number of route points are OOS";
			firstcause = false;
			index = toDetailArrayIndex(
			        SubsystemJTAPIPartialStateCause.SOME_ROUTES_OOS)
			        ;
			if (null != causeDetails && - 1 != index
					&& null != causeDetails[index])
			{
				cause += (" - " + causeDetails[index]);
			}
		}

		if ((partialCause & SubsystemJTAPIPartialStateCause.SOME_PORTS_OOS)
		        == SubsystemJTAPIPartialStateCause.SOME_PORTS_OOS)
		{
			if (firstcause != true)
			{
				cause += "; ";
			} else
			{
				firstcause = false;
			}
			cause += "A number of CTI ports are OOS";
			index
			        = toDetailArrayIndex(SubsystemJTAPIPartialStateCause.SOME_PORTS_OOS);
			if (null != causeDetails && - 1 != index
					&& null != causeDetails[index])
			{
				cause += (" - " + causeDetails[index]);
			}
		}

		if ((partialCause & SubsystemJTAPIPartialStateCause.GROUP_PARTLY_INITIALIZED)
		        == SubsystemJTAPIPartialStateCause.GROUP_PARTLY_INITIALIZED)
		{
			if (firstcause != true)
			{
				cause += "; ";
			} else
			{
				firstcause = false;
			}
			cause += "Some group can only be initialized partially";
			index
			        = toDetailArrayIndex(SubsystemJTAPIPartialStateCause.GROUP_PARTLY_INITIALIZED);
			if (null != causeDetails && - 1 != index
					&& null != causeDetails[index])
			{
				cause += (" - " + causeDetails[index]);
			}
		}

		if ((partialCause
		        & SubsystemJTAPIPartialStateCause.TRIGGER_PARTLY_INITIALIZED)
		        == SubsystemJTAPIPartialStateCause.TRIGGER_PARTLY_INITIALIZED)
		{
			if (firstcause != true)
			{
				cause += "; ";
			} else
			{
				firstcause = false;
			}
			cause += "Some trigger can only be initialized partially";
			index
			        = toDetailArrayIndex(SubsystemJTAPIPartialStateCause.TRIGGER_PARTLY_INITIALIZED);
			if (null != causeDetails && - 1 != index
					&& null != causeDetails[index])
			{
				cause += (" - " + causeDetails[index]);
			}
		}

		if ((partialCause
		        & SubsystemJTAPIPartialStateCause.APP_INVALID) == SubsystemJTAPIPartialStateCause.APP_INVALID)
		{
			if (firstcause != true)
			{
				cause += "; ";
			} else
			{
				firstcause = false;
			}
			cause += "App in the trigger is invalid";
			index = toDetailArrayIndex(SubsystemJTAPIPartialStateCause.APP_INVALID);
			if (null != causeDetails && - 1 != index
					&& null != causeDetails[index])
			{
				cause += (" - " + causeDetails[index]);
			}
		}

		if ((partialCause
		        & SubsystemJTAPIPartialStateCause.GROUPS_NOT_AVAILABLE)
		        == SubsystemJTAPIPartialStateCause.GROUPS_NOT_AVAILABLE)
		{
			if (firstcause != true)
			{
				cause += "; ";
			} else
			{
				firstcause = false;
			}
			cause += "Some group in the trigger is not yet available";
			index
			        = toDetailArrayIndex(SubsystemJTAPIPartialStateCause.GROUPS_NOT_AVAILABLE);
			if (null != causeDetails && - 1 != index
					&& null != causeDetails[index])
			{
				cause += (" - " + causeDetails[index]);
			}
		}

		if ((partialCause
		        & SubsystemJTAPIPartialStateCause.TRIGGER_CONFIG_ERROR)
		        == SubsystemJTAPIPartialStateCause.TRIGGER_CONFIG_ERROR)
		{
			if (firstcause != true)
			{
				cause += "; ";
			} else
			{
				firstcause = false;
			}
			cause += "Some trigger has configuration error";
			index
			        = toDetailArrayIndex(SubsystemJTAPIPartialStateCause.TRIGGER_CONFIG_ERROR);
			if (null != causeDetails && - 1 != index
					&& null != causeDetails[index])
			{
				cause += (" - " + causeDetails[index]);
			}
		}

		if ((partialCause
		        & SubsystemJTAPIPartialStateCause.DEADLOCK_DETECTED)
		        == SubsystemJTAPIPartialStateCause.DEADLOCK_DETECTED)
		{
			// Deadlock is always the last phrase and uses "; and " as its separator, so it has no
			// need to update firstcause.
			if (firstcause != true)
			{
				cause += "; and ";
			}
			cause += "A number of deadlock was detected";
			index
			        = toDetailArrayIndex(SubsystemJTAPIPartialStateCause.DEADLOCK_DETECTED);
			if (null != causeDetails && - 1 != index
					&& null != causeDetails[index])
			{
				cause += (" - " + causeDetails[index]);
			}
		}

		return cause;
	}

	private int partialCause;
	private String causeDetails[];
}
