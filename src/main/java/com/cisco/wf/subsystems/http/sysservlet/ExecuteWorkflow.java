/*
 * Runs a named workflow on request, or shows an entry page when no name is given. GET and POST
 * share doGet, which first redirects to the master engine when that engine's address differs from
 * this host's. With a _WorkflowName parameter, doRun trims the name, loads the workflow through
 * the subsystem's invoker and creates a task. It puts the request and response into the task's
 * private context when the context has variables for them, then invokes the task. Without the
 * parameter, the request is forwarded to the entry page.
 */
package com.cisco.wf.subsystems.http.sysservlet;

import com.cisco.crs.http.CiscoHttpApplicationTriggerConfig;
import com.cisco.wf.subsystems.http.SubsystemHTTP;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.subsystem.WFInvoker;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * Executes the workflow whose name is passed to this service as the
 * "_WorkflowName" servlet parameter.
 **/
public class ExecuteWorkflow	    extends     javax.servlet.http.HttpServlet
{
    private final String CLASSNAME=getClass().getName();
	
    /*-------------------------------------------------------------------------
      Method: void doPost()
      Description: handles POST the same way as GET
      Parameters: the request and response objects
      Returns: void
      -------------------------------------------------------------------------*/
    public void doPost(    HttpServletRequest request
                       ,   HttpServletResponse response )
        throws		javax.servlet.ServletException
                        ,java.io.IOException 
    {
        // POST takes the same path as GET, so the workflow name can come from a form body or from
        // the query string.
        doGet( request, response );
		
    } // doPost()
	
	
    /*-------------------------------------------------------------------------
      Method: void doGet()
      Description: method entry when loading this servlet via GET
      Parameters: the request and response objects
      Returns: void
      -------------------------------------------------------------------------*/
    public void doGet(    HttpServletRequest request
                          ,   HttpServletResponse response )
        throws		javax.servlet.ServletException
                            ,java.io.IOException 
    {
        String triggerURL=null;
        try
            {
                triggerURL=request.getRequestURI();
                if ( triggerURL == null )
                    {
                        triggerURL="";
                    }
                CiscoHttpApplicationTriggerConfig cfg = 
                    CiscoHttpApplicationTriggerConfig.getCiscoHttpAppTrigger(triggerURL );
                int timeout = cfg.getIdleTimeout();
                InetAddress localAddress = SubsystemHTTP.getLocalAddress();
                InetAddress masterEngineAddress = 
                    SubsystemHTTP.getMasterEngineAddress( timeout );
                if ( null != masterEngineAddress &&
                     !masterEngineAddress.equals( localAddress ) )
                    {
                        URL requestURL =
                            new URL (HttpUtils.getRequestURL(request).toString());
                        String redirectURL =
                            generateRedirectURL (requestURL, masterEngineAddress);
                        response.sendRedirect(redirectURL);
                        return;
                    }
            }
        catch ( com.cisco.config.ConfigException ce )
            {
                PrintWriter out = response.getWriter();
                out.println(ce.getMessage());
            }
        catch ( java.io.IOException ioe )
            {
                PrintWriter out = response.getWriter();
                out.println(ioe.getMessage());
            }
        catch ( java.lang.ClassNotFoundException cnfe )
            {
                PrintWriter out = response.getWriter();
                out.println(cnfe.getMessage());
            }
	
        // getParameter gives null only when the parameter is absent; an empty or blank value still
        // goes to doRun, which sends it to the error page.
        String workflowName = request.getParameter("_WorkflowName");
        if ( workflowName != null )
            {
                doRun( workflowName, request, response );
                return;
            }
		
        // The path is relative, so under the servlet API it resolves against the current request's
        // path.
        RequestDispatcher dis = request.getRequestDispatcher("../ExecuteWorkflowUI.html");
        dis.forward( request, response );
	
		
    } // doGet()
	
    private void doRun( String workflowName
                        , HttpServletRequest request
                        , HttpServletResponse response )
        throws     javax.servlet.ServletException
                    ,java.io.IOException 
    {
        // Trimming first makes a name of only spaces count as empty; e.g. "  " becomes "" and is
        // forwarded to ../error.html.
        workflowName = workflowName.trim();
		
        if ( workflowName.equals("") )
            {
                RequestDispatcher dis = request.getRequestDispatcher("../error.html");
                dis.forward( request, response );
                return;
            }
		
		
		
		
        try
            { 
                // Loading, task creation and invocation all go through the subsystem's invoker; a
                // failure at any of these steps is wrapped in a ServletException below.
                WFInvoker invoker = SubsystemHTTP.instance().getInvoker();
                WFWorkflow workflow	= invoker.loadWorkflow(workflowName);
				
		
                WFWorkflowTask task = invoker.createWorkflowTask(workflow);
		
                // Set any HTTPRequest and HTTPResponse values in the private context
		
                WFContext pCtx = task.getContextPrivate();
                if ( pCtx != null )
                    {
                        // A variable is set only when indexOf gives a non-negative index, so
                        // workflows without these variables still run, with the request or
                        // response simply not placed.
                        int index = pCtx.indexOf("CFF0A462-560A-11d4-9D42-0090273E8786_HTTPREQUEST");
                        if (index>=0)
                            pCtx.setValue(index, request);
                        index = pCtx.indexOf("CFF0A462-560A-11d4-9D42-0090273E8786_HTTPRESPONSE");
                        if (index>=0)
                            pCtx.setValue(index, response);
                    }
		
                // invoke the workflow task
		
                invoker.invoke (task, true);

				
            }
        catch( Exception e )
            {	
                throw new ServletException("Exception in executing workflow",e );
            }
    } // doRun()
	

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

} // class ExecuteWorkflow
