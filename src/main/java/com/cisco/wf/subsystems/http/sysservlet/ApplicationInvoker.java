/*
 * Serves HTTP requests for an application trigger by running the application bound to it, or the
 * default treatment when that fails. doGet first looks up the trigger for the request URI to get a
 * timeout, and redirects the client to the master engine when that engine's address differs from
 * this host's. Otherwise it takes the session map element stored on the request. Under that
 * element's lock it checks that the trigger is enabled, builds the contact, and reserves a session
 * slot within the time left. The application is then invoked with the remaining time, the slot is
 * released in a finally block, and a null task sends the request to the default treatment.
 */
package com.cisco.wf.subsystems.http.sysservlet;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationNotFoundException;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTimeoutException;
import com.cisco.app.InvalidApplicationException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.crs.http.CiscoHttpApplicationTriggerConfig;
import com.cisco.services.alarm.ParameterList;
import com.cisco.wf.subsystems.http.AppsValve;
import com.cisco.wf.subsystems.http.SubsystemHTTP;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFTracingLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * Final Servlet stage upon HTTP request arriving at the gateway.  This
 * servlet serves as a launch pad for the CRS Application that will process
 * the client's request.
 **/
public class ApplicationInvoker
    extends HttpServlet
{
    /*-------------------------------------------------------------------
    Constants
    -------------------------------------------------------------------*/
    private final String CLASSNAME=getClass().getName();
    /**
     * Read once when this class is initialized; it gates the ENTER/EXIT and lock traces, while the
     * URI and redirect traces check tLog.isEnabled(7) instead.
     */
    private static final boolean _trace_ = AppsValve._trace_;
    /**
     * Request attribute key under which doGet expects the AppsValve.SessionMapElement for the
     * trigger; package-private, so other classes in this package can read it.
     */
    static final String SESSION_SEMAPHORE =
        "com.cisco.wf.subsystems.http.SessionSemaphore";

    /**
     * Set by init and used on every doGet path, so init must run before requests arrive, which the
     * servlet container ensures.
     */
    private WFTracingLog tLog;
    /*-------------------------------------------------------------------------
    Method: void init()
    Description: makes sure the HTTP subsystem exists and gets its tracing log
    Parameters: none
    Returns: void
    -------------------------------------------------------------------------*/
    public void init()
    {
        // The returned instance is discarded; the call comes first so the subsystem is in place
        // before its tracing log is read.
        SubsystemHTTP.instance();
        tLog = SubsystemHTTP.getTracingLog();
    } // init()

    /*-------------------------------------------------------------------------
    Method: void doPost()
    Description: handles POST the same way as GET
    Parameters: the request and response objects
    Returns: void
    -------------------------------------------------------------------------*/
    public void doPost(
        javax.servlet.http.HttpServletRequest request,
        javax.servlet.http.HttpServletResponse response
	)
        throws     javax.servlet.ServletException
                    ,    java.io.IOException
    {
        // POST takes exactly the GET path, so form posts and plain GETs to a trigger behave the
        // same.
        doGet( request, response );

    } // doPost()


    /**
     * doGet -- Redirects to the master engine if this is not it, otherwise
     *          acquires a session and invokes the application bound to
     *          the trigger, falling back to the default treatment.
     **/
    public void doGet (final HttpServletRequest request,
                       final HttpServletResponse response)
        throws     ServletException,
        IOException
    {
        /*************************************************************/
        /* Check for shared mode                                     */
        /*************************************************************/
        String triggerURL=request.getRequestURI();
        // A null URI becomes the empty string, so the trigger lookup and the trace messages below
        // work with a non-null value.
        if ( triggerURL == null )
            {
                triggerURL="";
            }
        CiscoHttpApplicationTriggerConfig cfg = 
            SubsystemHTTP.instance().getTriggerInfo(triggerURL);
        // Fallback timeout passed to getMasterEngineAddress when no trigger config matches the
        // URI; otherwise the trigger's idle timeout is used.
        int timeout = 1000;
        if ( cfg != null )
            {
                timeout = cfg.getIdleTimeout();
            }

        // A null master address means no redirect, so the request is served on this engine.
        InetAddress localAddress = SubsystemHTTP.getLocalAddress();
        InetAddress masterEngineAddress = 
            SubsystemHTTP.getMasterEngineAddress( timeout );
        // if local address and master engine address are not the same,
        // then send redirect to the master engine
        if ( null != masterEngineAddress &&
             !masterEngineAddress.equals( localAddress ) )
            {
                // getRequestURL rebuilds scheme, host, port and path without the query string,
                // which is why the query string is appended separately below.
                URL requestURL =
                    new URL (HttpUtils.getRequestURL(request).toString());
                String redirectURL =
                    generateRedirectURL (requestURL, masterEngineAddress);
                String queryString =
                    SubsystemHTTP.generateQueryString( request );
                redirectURL = redirectURL.concat (queryString);
                if ( tLog.isEnabled(7) )
                    {
                        tLog.trace("Redirect URL" + redirectURL);
                    }
                // The redirect ends the request here; no session is taken and no application runs
                // on this engine.
                response.sendRedirect(redirectURL);
                return;
            }
        /*************************************************************/
        /* Get the application in its proper valve local shared      */
        /* structure and invoke it.                                  */
        /*************************************************************/
        if ( _trace_ )
            {
                tLog.trace("-> AInvoker.doGet() ("+
                           triggerURL+") ENTER " );
            }
        // Set true only once sme.attempt succeeds; the finally block reads it so that only a
        // reserved slot is released.
        boolean sessionAcquired = false;

        if ( tLog.isEnabled(7) )
            {
                tLog.trace("ApplicationInvoker URI="+triggerURL);
            }
        /*************************************************************/
        /* Get the AppsValve session map element stored on the       */
        /* request.                                                  */
        /*************************************************************/
        AppsValve.SessionMapElement sme =
            (AppsValve.SessionMapElement)
            request.getAttribute( SESSION_SEMAPHORE );
        // Without the element there is no application, lock or session limit to use, so the
        // request fails with 500 before any contact exists.
        if ( sme==null )
            {
                if ( tLog.isEnabled(7) )
                    {
                        tLog.trace("-> AInvoker.doGet("+
                                   triggerURL+"): sme is null, aborting");
                    }
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                   "SessionMapElement missing");
                return;
            }
        if ( _trace_ )
            {
                tLog.trace("-> AInvoker.doGet("+
                           triggerURL+"): sme prelock");
            }
        // Read before the lock is taken; it may be null, in which case no application is invoked
        // and the system default treatment runs below.
        Application myApp = sme.getApplication();
        HttpContactImpl myContact=null;
        // Holding the element's monitor serializes the enabled check, contact creation, time check
        // and session attempt among requests that share this element; the lock is let go before
        // the application runs.
        synchronized ( sme )
            {
                if ( _trace_ )
                    {
                        tLog.trace("-> AInvoker.doGet("+
                                   triggerURL+"): sme postlock");
                    }
                /** 
                 * Check whether the trigger is disabled before we do
                 * anything in regard to the session monitor.
                 */
                if ( !sme.isEnabled() )
                    {
                        if ( _trace_ )
                            {
                                tLog.trace("-> AInvoker.doGet("+
                                           triggerURL+") trigger DISABLED");
                            }
                        ParameterList paramList =
                            tLog.createNewParameterList ("CAUSE",
                                                         "Trigger disabled");
                        tLog.sendAlarm( 1, "HTTP_REQUEST_ERROR",
                                            paramList);
        
                        // A disabled trigger is answered with 503 before any contact is built, so
                        // there is no contact to reject and no slot to release.
                        response.sendError( javax.servlet.http.HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service disabled" );
                        return;
                    }
                /** 
                 * Before deferring to the session monitor, create the
                 * contact.
                 */
                myContact=new HttpContactImpl(request, response,
                                              getServletContext(),
                                              myApp,
                                              sme.getLocale());
                try
                    {
                        /** What is really left on the globally
                         * mandated application timeout?  Should
                         * be no less than 0.
                         */
                        long gicTimeout =
                            (myContact.getTime()+sme.getIdleTimeout())-
                            System.currentTimeMillis();
                        // Time left is the contact's time plus the element's idle timeout minus
                        // now, in currentTimeMillis units; e.g. time T, idle timeout 5000 and now
                        // T+1200 give 3800. A negative result means the budget is already spent,
                        // so the request gets 503 and the contact is rejected.
                        if ( gicTimeout<0 )
                            {
                                if ( _trace_ )
                                    {
                                        tLog.trace(
                                            "-> AInvoker.doGet("+triggerURL+") *DENIED*");
                                    }
                                ParameterList paramList =
                                    tLog.createNewParameterList ("CAUSE",
                                                                 "Session timeout hit");
                                tLog.sendAlarm( 1, "HTTP_REQUEST_ERROR",
                                                   paramList);
                                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service session timeout reached" );
                                // The contact is marked rejected after the error response is sent;
                                // each denial path passes its own code to RejectedImpl.
                                myContact.setStateImpl(new Contact.RejectedImpl(13));
                                return;
                            }
                        // attempt is given the remaining time and can throw InterruptedException,
                        // so it may block; a false result is treated as the session limit being
                        // hit and answered with 503.
                        if ( !sme.attempt(gicTimeout) )
                            {
                                if ( _trace_ )
                                    {
                                        tLog.trace(
                                            "-> AInvoker.doGet("+triggerURL+") *DENIED*");
                                    }
                                ParameterList paramList =
                                    tLog.createNewParameterList ("CAUSE",
                                                                 "Session limit hit");
                                tLog.sendAlarm( 1, "HTTP_REQUEST_ERROR",
                                                    paramList);
                                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service session limit reached" );
                                myContact.setStateImpl(new Contact.RejectedImpl(15));
                                return;
                            }
                        if ( _trace_ )
                            {
                                tLog.trace(
                                    "-> AInvoker.doGet("+triggerURL+") APPROVED");
                            }
            
                    }
                catch ( InterruptedException excpt )
                    {
                        if ( _trace_ )
                            {
                                tLog.trace("-> AppsInt.sessionAcquire()"+
                                           " SESSION ACQUIRE EXCEPTION path: "+
                                           triggerURL);
                            }
                        // An interruption while waiting for a slot is answered with 500; no slot
                        // is held, so nothing needs releasing.
                        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Interrupted while acquiring session");
                        myContact.setStateImpl(new Contact.RejectedImpl(7));
                        return;
                    }
                /** 
                 * If we made it here, then we are free to allow
                 * the application to run.
                 */
                sessionAcquired = true;
            } // synchronized ( sme )
        if ( _trace_ )
            {
                tLog.trace("-> AInvoker.doGet("+
                           triggerURL+"): sme unlock : semaphore "  );
            }
        
        // Stays null when myApp is null, when invoke throws, or when invoke returns null; each of
        // these sends the request to the default treatment below.
        ApplicationTask task = null;
        /* The trigger makes myContact available to the application. */
        ContactApplicationTrigger myContactAppTrigger=
            new ContactApplicationTrigger(myContact,
                                          sme.getTriggerCfg(),
                                          sme.getLocale());
        /*************************************************************/
        /* Attempt to lookup the associated application and begin    */
        /* "real work".  If error occurs, catch the case and attempt */
        /* to use the default application.                           */
        /*************************************************************/
        Throwable error = null;
    
        
        try
            {
                // With no application bound, this try does nothing and control falls through to
                // the default treatment with error still null.
                if ( myApp != null )
                    {
                        // Recomputed because time passed while waiting in sme.attempt; a negative
                        // value throws ApplicationTimeoutException, which the first catch handles
                        // like any other timeout.
                        long appTimeout = (myContact.getTime()+sme.getIdleTimeout())-
                            System.currentTimeMillis();
                        if ( appTimeout<0 )
                            {
                                throw new ApplicationTimeoutException("Trigger timeout expires before invoking the application");
                            }
                        // The budget passed is what is left of the element's idle timeout measured
                        // from the contact's time, not the full idle timeout.
                        task = myApp.invoke(myContactAppTrigger,appTimeout,true);

                    }
            }
        catch ( ApplicationTimeoutException e)
            {
                // Each catch logs the exception and raises an alarm with its text as CAUSE. It
                // tells the contact it is aborting, ignoring any failure there, and keeps the
                // exception for the error response in case the default treatment also yields no
                // task.
                tLog.trace ("HTTP Request Error: ", e);
                ParameterList paramList =
                    tLog.createNewParameterList ("CAUSE", e.toString());
        
                tLog.sendAlarm( 1, "HTTP_REQUEST_ERROR",
                                    paramList);
                try { myContact.aborting(e); } catch ( Exception e1 ) { }
                error = e;
            }
        catch ( ApplicationNotFoundException e)
            {
                tLog.trace ("HTTP Request Error: ", e);
                ParameterList paramList =
                    tLog.createNewParameterList ("CAUSE", e.toString());
        
                tLog.sendAlarm( 1, "HTTP_REQUEST_ERROR",
                                    paramList);
                try { myContact.aborting(e); } catch ( Exception e1 ) { }
                error = e;
            }
        catch (InvalidApplicationException e)
            {
                tLog.trace ("HTTP Request Error: ", e);
                ParameterList paramList =
                    tLog.createNewParameterList ("CAUSE", e.toString());
        
                tLog.sendAlarm( 1, "HTTP_REQUEST_ERROR",
                                    paramList);
                try { myContact.aborting(e); } catch ( Exception e1 ) { }
                error = e;
            }
        catch (InterruptedException e)
            {
                tLog.trace ("HTTP Request Error: ", e);
                ParameterList paramList =
                    tLog.createNewParameterList ("CAUSE", e.toString());
        
                tLog.sendAlarm( 1, "HTTP_REQUEST_ERROR",
                                    paramList);
                try { myContact.aborting(e); } catch ( Exception e1 ) { }
                error = e;
            }
        catch (WFException e)
            {
                tLog.trace ("HTTP Request Error: ", e);
                ParameterList paramList =
                    tLog.createNewParameterList ("CAUSE", e.toString());
        
                tLog.sendAlarm( 1, "HTTP_REQUEST_ERROR",
                                    paramList);
                try { myContact.aborting(e); } catch ( Exception e1 ) { }
                error = e;
            }
        catch( Exception e )
            {
                // Anything not caught above is reported with the APPLICATION_ERROR alarm instead
                // of HTTP_REQUEST_ERROR; this catch must stay last, since Java rejects a catch
                // clause placed after one for its supertype.
                tLog.trace ("Application Error: ", e);
                ParameterList paramList =
                    tLog.createNewParameterList ("CAUSE", e.toString());
        
                tLog.sendAlarm( 1, "APPLICATION_ERROR",
                                    paramList);
                try { myContact.aborting(e); } catch ( Exception e1 ) { }
                error = e;
            }
        finally
            {
                /*******************************************************/
                /* Release the session acquired above.                 */
                /*******************************************************/
                if (sme != null)
                    {
                        // Release happens whether invocation succeeded or threw, but only when a
                        // slot was reserved; the early returns inside the locked block come before
                        // this try, so they never reach this point.
                        if (sessionAcquired)
                            {
                                sme.release();
                                if (_trace_)
                                    {
                                        tLog.trace(
                                            "-> AInvoker.doGet() SESSION RELEASED");
                                    }
                            }
                        else
                            {
                                if (_trace_)
                                    {
                                        tLog.trace(
                                            "-> AInvoker.doGet() SESSION no release");
                                    }
                            }
                    }
            } // try/catch/finally
        /* 
         * We could have gotten here because of an error.  In which case
         * it's time to give the default treatment a chance at running.
         */
        if ( task == null )
            {
                // The default treatment is the application's own default when one is bound,
                // otherwise the system-wide default.
                try
                    {
                        if ( myApp != null )
                            task = myApp.invokeDefault(myContactAppTrigger,true);
                        else
                            task = Application.invokeSystemDefault(myContactAppTrigger,true);
                        // error is null when no exception was caught, for example when no
                        // application is bound, so the 500 message is then the text "null".
                        if ( task == null )
                            {
                                response.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                                    String.valueOf(error));
                                myContact.setStateImpl(new Contact.AbortedImpl(error));
                            }
                    }
                catch (InterruptedException e)
                    {
                        tLog.trace ("HTTP Request Error: ", e);
                        ParameterList paramList =
                            tLog.createNewParameterList ("CAUSE", e.toString());
        
                        tLog.sendAlarm( 1, "HTTP_REQUEST_ERROR",
                                            paramList);
                        // An interrupted default treatment is answered with 409, unlike the 500
                        // used for workflow errors below; either way the contact is aborted with
                        // an ApplicationException that wraps the cause.
                        response.sendError (HttpServletResponse.SC_CONFLICT,
                                            e.toString ());
                        myContact.setStateImpl(new Contact.AbortedImpl(new ApplicationException("Default Treatment",e)));
                    }
                catch ( WFException e)
                    {
                        tLog.trace ("Application Error: ", e);
                        ParameterList paramList =
                            tLog.createNewParameterList ("CAUSE", e.toString());
        
                        tLog.sendAlarm( 1, "APPLICATION_ERROR",
                                            paramList);
                        response.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                            e.toString ());
                        myContact.setStateImpl(new Contact.AbortedImpl(new ApplicationException("Default Treatment",e)));
                    }
            }
        if ( _trace_ )
            {
                tLog.trace("-> AInvoker.doGet() ("+
                           triggerURL+") EXIT " );
            }
    } // doGet()

    /**
     * generateRedirectURL -- Generates the URL to redirect to, with the
     *                        host replaced by the master engine address
     **/
    private String generateRedirectURL( URL requestURL,
                                        InetAddress masterEngineAdress )
    {
        String origHost = requestURL.getHost();
        String requestURLString = requestURL.toString();
        int startIndex = requestURLString.indexOf(origHost);
        int endIndex = -1;
        if ( startIndex != -1 )
            {
                endIndex = startIndex + origHost.length();
                requestURLString = requestURLString.substring(0, startIndex) +
                    masterEngineAdress.getHostAddress() +
                    requestURLString.substring(endIndex);
            }
        return requestURLString;
    }
} // class ApplicationInvoker
