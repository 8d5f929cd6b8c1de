/*
 * Answers a request by writing an XML summary of a workflow run: its name and the value of each
 * listed output parameter. It first resolves the trigger for the request URI, and if the master
 * engine's address differs from this host's, it redirects there without writing a body. Otherwise
 * it reads three request attributes: the output parameter names, the context holding their values
 * and the workflow name. It prints these as an ExecutionState document, passing the name and each
 * value through escapeXml.
 */
package com.cisco.wf.subsystems.http.sysservlet;

import com.cisco.crs.http.CiscoHttpApplicationTriggerConfig;
import com.cisco.wf.subsystems.http.SubsystemHTTP;
import com.cisco.wfapi.WFContext;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * Generates the XML used for communication with a reporting client 
 * when executing a workflow.
 **/
public class CtxXMLTranslator
    extends     javax.servlet.http.HttpServlet
{
    /*-------------------------------------------------------------------------
    Method: void doGet()
    Description: writes the workflow name and its output context values
                 as XML.
    Parameters: the request and response objects
    Returns: void
    -------------------------------------------------------------------------*/
    public void doGet(   HttpServletRequest request                   //input
                    ,HttpServletResponse response )                  //output
		throws javax.servlet.ServletException
			,java.io.IOException
    {
        String triggerURL=null;
        PrintWriter out = response.getWriter();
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
                // Config and class lookup failures become a ServletException that keeps the cause;
                // an IOException from the redirect is rethrown as is.
                throw new javax.servlet.ServletException(ce.getMessage(), ce);
            }
        catch ( java.io.IOException ioe )
            {
                throw ioe;
            }
        catch ( java.lang.ClassNotFoundException cnfe )
            {
                throw new javax.servlet.ServletException(cnfe.getMessage(), cnfe);
            }
	
	
	
        // These attributes are only read here; each element of the Vector is cast to String and
        // used as the lookup name in ctx.
        Vector outputParams 	= ( Vector)request.getAttribute("com.cisco.wf.subsystems.http.sysservlet.OutputParameters");
        WFContext ctx		= (WFContext)request.getAttribute("com.cisco.wf.subsystems.http.sysservlet.OutputParametersValue");
        String workflowName	= (String)request.getAttribute("com.cisco.wf.subsystems.http.sysservlet.workflowName");
		
        response.setContentType("text/plain");
		
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<ExecutionState>");
        out.println("    <workflowName>" + escapeXml(workflowName) + "</workflowName>");
        out.println("    <OutputContext>");
        Enumeration names = outputParams.elements();
        while ( names.hasMoreElements() )
            {
                String name = (String)names.nextElement();
                Object obj = ctx.getValue(name);
                String value;
                // A missing value prints as the text "null", so every listed name still yields an
                // element.
                if ( obj != null )
                    {
                        value = obj.toString();
                    }
                else
                    value = "null";
                out.println("        <" + name + ">" + escapeXml(value) + "</" + name + ">");
            }
        out.println("    </OutputContext>");
        out.println("</ExecutionState>");
    } // doGet()

    private static String escapeXml( String text )
    {
        // String.valueOf turns a null argument into "null" rather than throwing; e.g. "a<b & 'c'"
        // becomes "a&lt;b &amp; &apos;c&apos;".
        String s = String.valueOf(text);
        StringBuffer sb = new StringBuffer(s.length());
        for ( int i = 0; i < s.length(); i++ )
            {
                char c = s.charAt(i);
                switch ( c )
                    {
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '&': sb.append("&amp;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&apos;"); break;
                    default: sb.append(c);
                    }
            }
        return sb.toString();
    }
    
    /**
     * Same host replacement as in ApplicationInvoker: the first occurrence of the host text is
     * swapped for the master's numeric address, and the URL is left unchanged if the host text is
     * absent.
     */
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
} // class CtxXMLTranslator
