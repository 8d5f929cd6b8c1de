/*
 * Binds a trigger string to a provider line and the owning call-control group for inbound calls.
 * Construction registers the trigger with the provider and fetches its line. It then adds the
 * route to the group and attaches one AppRoutePointCallListener as both call and line listener.
 * Any failure becomes a WFSubsystemException after the steps already taken are undone where
 * possible. clear and dispose later detach the route, swallowing WFSubsystemException so that
 * teardown carries on.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.jasmin.Line;
import com.cisco.jasmin.Provider;
import com.cisco.wfapi.subsystem.WFSubsystemException;

/**
 *  This class represents a inbound 'Route'
 */
public abstract class InboundRoute extends Route
{
	/**
	 * Disabled; an inbound route always needs parameters
	 */
	protected InboundRoute()
	{
		snum = null;
		lline = null;
		lineCallListener = null;
		// Always throws, so subclasses must use the constructor that takes a group, provider and
		// trigger.
		throw new IllegalArgumentException("invalid InBoundRoute object instantiation: needs parameters");
	}

	/**
	 * Constructor
	 */
	protected InboundRoute(GenericCallControlGroup gccg, Provider provider, String snum)
	throws WFSubsystemException
	{
		super(gccg, provider);

		if (snum == null)
			throw new IllegalArgumentException("invalid null Trigger");

		this.snum = snum;
                
                try
                {
                	provider.register(snum);
                    Line line = provider.getLine(snum);
                    // A null line means the provider created none for this trigger. Control then
                    // falls past the try to the "not a route address" log and throw.
                    if(line != null)
                    {
                    	// lline is set before the group and listener steps so that, on failure,
                    	// the catch block knows to undo them.
                    	lline = line;

	    	    gccg.addRoute(this);
		    	lineCallListener = new AppRoutePointCallListener(gccg, this);
                    
		    	lline.addCallListener(lineCallListener);
		    	lline.addLineListener(lineCallListener);
		    	if (ccLog.isEnabled(XDEBUG2)){
		    		ccLog.debug("Successfully registered ROUTE: " + snum);
		    	}
		    	// This return is the only successful exit; every other path ends in a throw.
		    	return;
                    }
                }
                catch (Exception e)
                {
                        // The undo runs only once a line was obtained. Cleanup failures are logged
                        // at XDEBUG5 and dropped, so the original exception is the one reported.
                        if (lline != null)
                        {
                        	try
                        	{
                        		gccg.removeRoute(this);
                        		if (lineCallListener != null)
                        		{
                        			lline.removeCallListener(lineCallListener);
                        			deinit(lineCallListener);
                        		}
                        	}
                        	catch (Exception ex)
                        	{
                        		if (ccLog.isEnabled(XDEBUG5))
                        		{
                        			ccLog.debug(XDEBUG5, "InboundRoute:ignoring exception", ex);
                        		}
                        	}
                        }
                        ccLog.log("UNABLE_REGISTER_CALLBACK",
                        new Object[] {snum, e});
                        throw new WFSubsystemException("Unable to register callback for Trigger: "
                        	+ snum, e);
                }

                ccLog.log("UNABLE_REGISTER_CALLBACK",
                new Object[] {snum, new Exception("not a route address")});
                throw new WFSubsystemException("Could not register callback for Trigger: " + snum + " since provider fails to create it");
	}

	protected boolean clear(Provider provider)
	{
                try
                {
                	if (ccLog.isEnabled(XDEBUG2))
                	{
                		ccLog.debug("InboundRoute:clear- called for line "+ snum);
                	}
                	// The listener is torn down before the route leaves the group. A
                	// WFSubsystemException from either step is logged at XDEBUG5, and clear still
                	// returns true.
                	deinit(lineCallListener);
                        gccg.removeRoute(this);
                }catch(WFSubsystemException e)
                {
        	        if (ccLog.isEnabled(XDEBUG5))
        	        {
        	            ccLog.debug(XDEBUG5, "InboundRoute:clear:ignoring exception", e);
        	        }
                }

                return true;
	}

	protected void refresh()
	throws WFSubsystemException
	{
		if (ccLog.isEnabled(XDEBUG2)) {
			ccLog.debug("Updating route properties for Trigger: " + snum);
		}

	}

	/**
	 * Dispose of Route
	 */
	protected void dispose()
	{
		if (ccLog.isEnabled(XDEBUG2))
                {
                    ccLog.debug("Removing Trigger: " + snum);
                }

        try
		{
        	// route is in service
        	if (getServiceState() == 1)
			{
				// Only a route in service state 1 was counted, so the group's in-service count
				// drops before the route is removed.
				gccg.decrInServiceRoutes();
			}
			gccg.removeRoute(this);
                        // The line is looked up again from the provider by trigger, not taken from
                        // lline.
                        Line line = provider.getLine(snum);
                        line.removeCallListener(lineCallListener);
                        deinit(lineCallListener);
        }
        catch(WFSubsystemException e)
        {
        	if (ccLog.isEnabled(XDEBUG5))
        	{
        		ccLog.debug(XDEBUG5, "InboundRoute:dispose:ignoring exception", e);
        	}
        }
	}

        protected synchronized boolean isInPartialService() {
            // True when no application is bound or the route is not ready for calls.
            return (getApplication() == null) || !isReadyForCall();
        }
}
