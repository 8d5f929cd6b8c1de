/*
 * Gives a do-nothing body to each contact callback declared here, so a listener can extend it and
 * override only the events it cares about instead of writing every ContactListener method. Each
 * body ignores its ContactEvent argument and returns at once.
 */
package com.cisco.wf.subsystems.events;

/**
 * Declared abstract, so it cannot be instantiated directly; a subclass that overrides nothing
 * reacts to none of these contact events.
 */
public abstract class ContactAdapter implements ContactListener
{
	public void contactCreated(ContactEvent cse)
	{
	}

	public void contactQueued(ContactEvent cse)
	{
	}

	public void contactDequeued(ContactEvent cse)
	{
	}

	public void contactDequeuedAll(ContactEvent cse)
	{
	}

	public void contactPresented(ContactEvent cse)
	{
	}

	public void contactNotAnswered(ContactEvent cse)
	{
	}

	public void contactConnected(ContactEvent cse)
	{
	}

	public void contactDisconnected(ContactEvent cse)
	{
	}

	public void contactTalking(ContactEvent cse)
	{
	}

	public void contactHeld(ContactEvent cse)
	{
	}

	public void contactRsrcDisconnected(ContactEvent cse)
	{
	}

	public void contactPartyDisconnected(ContactEvent cse)
	{
	}

	public void contactServiceInitiated(ContactEvent cse)
	{
	}

	public void contactTransferred(ContactEvent cse)
	{
	}

	public void contactConferenced(ContactEvent cse)
	{
	}

	public void contactRsrcRTPStarted(ContactEvent cse)
	{
	}

	public void contactRsrcRTPStopped(ContactEvent cse)
	{
	}

	public void contactTransformed(ContactEvent cse)
	{
	}

	public void contactTransformedDisconnected(ContactEvent cse)
	{
	}

	public void contactTransformedQueued(ContactEvent cse)
	{
	}

	public void contactTransformedRsrcDisconnected(ContactEvent cse)
	{
	}

	public void contactTransformedConnected(ContactEvent cse)
	{
	}

	public void contactRejected(ContactEvent cse)
	{
	}

	public void contactEnded(ContactEvent cse)
	{
	}

	public void contactOriginated(ContactEvent cse)
	{
	}

	public void contactDataChanged(ContactEvent cse)
	{
	}

	public void contactBadCall(ContactEvent cse)
	{
	}

	public void contactFailed(ContactEvent cse)
	{
	}
	public void contactSessionChanged(ContactEvent cse)
	{
	}
}
