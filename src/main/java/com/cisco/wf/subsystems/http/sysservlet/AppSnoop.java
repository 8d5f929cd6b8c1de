/*
 * Looks up the HTTP trigger config for the request URI and uses its idle timeout to wait, through
 * SubsystemHTTP, for a cluster master engine. If that master's address differs from the local
 * address, the client is redirected to the same URL with the master's IP as host. Otherwise it
 * writes an HTML page listing init parameters, context data, request properties, parameters,
 * headers, cookies and session values. If the config lookup fails, the exception message is
 * printed ahead of that page. The nested HtmlTable builds the table markup and escapes text.
 */
package com.cisco.wf.subsystems.http.sysservlet;

import com.cisco.config.ConfigException;
import com.cisco.crs.http.CiscoHttpApplicationTriggerConfig;
import com.cisco.wf.subsystems.http.SubsystemHTTP;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * This servlet redirects the request to the master engine when it runs
 * on another node; otherwise it dumps the request details as an HTML page.
 * POST requests are handled the same way as GET requests.
 */
public class AppSnoop extends HttpServlet {
	
    /**
     * Process the POST request
     * 
     * @param req HttpServletRequest object that contains the request the client has made of the servlet
     * @param resp HttpServletResponse object that contains the response the servlet sends to the client
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // POST goes through the same redirect-or-dump path, so form parameters show up in the
        // "Parameter names" table.
        doGet(req, resp);
    }
    
    /**
     * Process the GET request.<br>
     * Selectively redirects the request to different nodes in cluster
     */
    @SuppressWarnings("deprecation")
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        String triggerURL = null;
        
		// The writer is taken before the try so the catch blocks can print exception messages into
		// the body, ahead of the diagnostic page.
		PrintWriter out = resp.getWriter();
		
		try {
			triggerURL = req.getRequestURI();

			// A null URI becomes the empty string so the trigger lookup always gets a non-null
			// key.
			if (triggerURL == null)
				triggerURL = "";

    		// This lookup can throw ConfigException or ClassNotFoundException, both caught below.
    		// The idle timeout read from it is later passed to Object.wait, so it is treated as
    		// milliseconds.
    		CiscoHttpApplicationTriggerConfig cfg = CiscoHttpApplicationTriggerConfig.getCiscoHttpAppTrigger(triggerURL);
    		/* get the idle timeout */
    		int timeout = cfg.getIdleTimeout();
    		
    		// The address is cached after the first InetAddress.getLocalHost call; it stays null
    		// if that call failed.
    		InetAddress localAddress = SubsystemHTTP.getLocalAddress();
    		

    		// May block this request thread for up to timeout milliseconds when no master is
    		// elected yet; null means there is still no master.
    		InetAddress masterEngineAddress = SubsystemHTTP.getMasterEngineAddress(timeout);

    		// Redirect only when a master is known and it is another machine. A null master or the
    		// local host falls through to the dump page; a null local address never equals the
    		// master, so that case redirects.
    		if (null != masterEngineAddress &&
     				!(masterEngineAddress.equals(localAddress))) {
    			
    	    	// getRequestURL rebuilds scheme, host, port and path from the request but leaves
    	    	// out the query string.
    	    	URL requestURL = new URL(HttpUtils.getRequestURL(req).toString());
    			String redirectURL = this.generateRedirectURL(requestURL, masterEngineAddress);
    			// Returning here keeps the diagnostic page from being written after the redirect.
    			resp.sendRedirect(redirectURL);
    			return;
    		}
			
		} catch (ConfigException ce ) {
			// After printing the message, execution continues to the dump page below rather than
			// stopping.
			out.println(ce.getMessage());
		} catch (IOException ioe ) {
			out.println(ioe.getMessage());
    	} catch (ClassNotFoundException cnfe) {
    		out.println(cnfe.getMessage());
    	}

		// Reached whenever no redirect was sent, including after any of the caught exceptions.
		resp.setContentType("text/html");
		snoop(out, req, resp);
		
    }    
    
   
	
	 /**
     * Dump the servlet parameters to a hyper-text page
     * 
     * @param out the writer the page is written to
     */
	void snoop(PrintWriter out, HttpServletRequest req, HttpServletResponse resp){
        // Each section follows the same pattern: open a table, add a header row, add one row per
        // entry, close the table, then add an empty paragraph as a spacer.
        out.println(HtmlTable.start());
		out.println(HtmlTable.header("Servlet init parameters"));
		for(Enumeration e = (Enumeration)this.getInitParameterNames();e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			String value = this.getInitParameter(key);
			out.println( HtmlTable.row(key,value) );
		}
		out.println(HtmlTable.end());
		out.println("<P></P>");

        out.println(HtmlTable.start());
        out.println(HtmlTable.header("Context init parameters"));
		ServletContext context = getServletContext();
		for(Enumeration enumeration = context.getInitParameterNames(); enumeration.hasMoreElements();)
		{
			String key = (String) enumeration.nextElement();
			Object value = context.getInitParameter(key);
			// Context init parameters are strings, so toString only passes the value through to
			// the escaping in row.
			out.println( HtmlTable.row(key,value.toString()) );
		}
		out.println(HtmlTable.end());
		out.println("<P></P>");

        out.println(HtmlTable.start());
        out.println(HtmlTable.header("Context attributes"));
        for(Enumeration enumeration = context.getAttributeNames(); enumeration.hasMoreElements();)
        {
			String key = (String) enumeration.nextElement();
			Object value = context.getAttribute(key);
			out.println( HtmlTable.row(key,value.toString()) );
		}
		out.println(HtmlTable.end());
		out.println("<P></P>");

        out.println(HtmlTable.start());
        out.println(HtmlTable.header("Request attributes"));
        for(Enumeration e = req.getAttributeNames();e.hasMoreElements();)
        {
			String key = (String) e.nextElement();
			// String.valueOf turns any attribute object into text, so non-String attributes are
			// shown too.
			String value = String.valueOf(req.getAttribute(key));
			out.println( HtmlTable.row(key,value) );
		}
		out.println(HtmlTable.end());
		out.println("<P></P>");

        out.println( HtmlTable.start());
        out.println( HtmlTable.row("ServletName",getServletName() ));
        out.println( HtmlTable.row("Protocol",req.getProtocol() ));
        out.println( HtmlTable.row("Scheme",req.getScheme() ));
        out.println( HtmlTable.row("ServerName",req.getServerName() ));
        out.println( HtmlTable.row("ServerPort",req.getServerPort() ));
        out.println( HtmlTable.row("ServerInfo",context.getServerInfo() ));
        out.println( HtmlTable.row("RemoteAddr",req.getRemoteAddr() ));
        out.println( HtmlTable.row("RemoteHost",req.getRemoteHost() ));
        out.println( HtmlTable.row("CharacterEncoding",req.getCharacterEncoding() ));
        out.println( HtmlTable.row("ContentLength",req.getContentLength() ));
        out.println( HtmlTable.row("ContentType",req.getContentType() ));
        // getLocale falls back to the server's default locale when the client sends no
        // Accept-Language header, so it is not null here.
        out.println( HtmlTable.row("Locale",req.getLocale().toString() ));
        out.println( HtmlTable.row("BufferSize",resp.getBufferSize() ));
        out.println(HtmlTable.end());
        out.println("<P></P>");

        out.println(HtmlTable.start());
        out.println(HtmlTable.header("Parameter names"));
        for(Enumeration e = req.getParameterNames();e.hasMoreElements();)
        {
        	String key = (String) e.nextElement();
            String[] values = req.getParameterValues(key);
			// Each value is escaped on its own and the values are joined with BR tags, so the key
			// is escaped separately and rawRow is used to avoid escaping the BR tags.
			String value = HtmlTable.MultiValueToString(values);
            // the values are already escaped and joined with <BR>
            out.println(HtmlTable.rawRow(HtmlTable.escape(key),value) );
        }
		out.println(HtmlTable.end());
		out.println("<P></P>");

		out.println(HtmlTable.start());
		out.println( HtmlTable.header("Headers request"));
		for(Enumeration e = req.getHeaderNames();e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			String value = req.getHeader(key);
            out.println( HtmlTable.row(key,value) );
		}
		out.println(HtmlTable.end());
		out.println("<P></P>");

        out.println(HtmlTable.start());
        out.println(HtmlTable.header("Cookies"));
		Cookie[] cookies = req.getCookies();
		// getCookies() returns null when the request carries no cookies
		if (cookies != null)
		for(int i = 0; i < cookies.length; i++)
		{
			Cookie cookie = cookies[i];
			String key = cookie.getName();
			String value = cookie.getValue();
			out.println(HtmlTable.row(key,value) );
        }
		out.println(HtmlTable.end());
		out.println("<P></P>");

        out.println(HtmlTable.start());
        out.println(HtmlTable.row("isSecure",req.isSecure() ));
        out.println(HtmlTable.row("AuthType",req.getAuthType() ));
        out.println(HtmlTable.row("Method",req.getMethod() ));
        out.println(HtmlTable.row("RemoteUser",req.getRemoteUser() ));
        out.println(HtmlTable.row("RequestURI",req.getRequestURI() ));
        out.println(HtmlTable.row("ContextPath",req.getContextPath() ));
        out.println(HtmlTable.row("ServletPath",req.getServletPath() ));
        out.println(HtmlTable.row("PathInfo",req.getPathInfo() ));
        out.println(HtmlTable.row("PathTranslated",req.getPathTranslated() ));
        out.println(HtmlTable.row("QueryString",req.getQueryString() ));
		out.println(HtmlTable.end());
		out.println("<P></P>");

		out.println(HtmlTable.start());
		out.println(HtmlTable.header("Session"));
		// getSession() creates a session if the request has none, so Id and the times are always
		// present. RequestedSessionId may still be null, and it then shows as <null>.
		HttpSession session = req.getSession();
		out.println(HtmlTable.row("RequestedSessionId",req.getRequestedSessionId()));
		out.println(HtmlTable.row("Id",session.getId()));
		out.println(HtmlTable.row("CreatedTime",new Date(session.getCreationTime())));
		out.println(HtmlTable.row("LastAccessedTime",new Date(session.getLastAccessedTime())));
		out.println(HtmlTable.row("MaxInactiveInterval",session.getMaxInactiveInterval()));
		out.println(HtmlTable.header("Session values "));
		for(Enumeration names = session.getAttributeNames();names.hasMoreElements();)
		{                
			String name = (String)names.nextElement();
			String value = (String)session.getAttribute(name);
			out.println( HtmlTable.row(name,value) );
		}
		out.println(HtmlTable.end());
		out.println("<P></P>");
	}

	/**
	 * Replaces the host of the request URL with the master engine address.
	 */
	private String generateRedirectURL(URL requestURL, InetAddress masterEngineAdress){
			
		// This host is the one the client used, whether it was a name or an address.
		String origHost = requestURL.getHost();

		String requestURLString = requestURL.toString();
		int start = requestURLString.indexOf(origHost);
		int end=-1;
		// If the host text is not found, the URL is returned unchanged.
		if (start != -1){
			end = start + origHost.length();
			requestURLString = requestURLString.substring(0, start) + masterEngineAdress.getHostAddress() + requestURLString.substring(end);
		}
		return requestURLString;
	}
    
	/**
	 * Stateless helpers that return HTML fragments as strings; callers must pair start with end.
	 */
	static class HtmlTable {
		
		public static String start(){
			return "<TABLE border=1 cellspacing=0>"; 
		}
		
		public static String header (String str){
			// An empty header becomes a non-breaking space so the cell still renders.
			if (str.length() == 0) str ="&nbsp;";
			return "<TR><TH colspan=2 align=left bgcolor=#000000><p><font color=#FFFFFF>" + str + "</font></p></TH></TR>";
		}
		
		/**
		 * The primitive overloads convert their value to text and pass it to row(String,String),
		 * so every value goes through the same escaping.
		 */
		public static String row(String key,int value){ 
			return row(key,new Integer(value).toString()); 
		}
		
		public static String row(String key,boolean value){ 
			return row(key,new Boolean(value).toString()); 
		}
		
		public static String row(String key,long value){ 
			return row(key,new Long(value).toString()); 
		}
		
		public static String row(String key,Date value){ 
			// Uses the JVM's default locale and its default date-time style.
			return row(key, DateFormat.getDateTimeInstance().format(value)); 
		}
		
		public static String row(String key,String value)
		{
			// Both key and value are escaped, but a null value is passed on unchanged so rawRow
			// can show it as a placeholder.
			return rawRow(escape(key), value == null ? null : escape(value));
		}

		/* Builds a row from text that is already safe to put into HTML. */
		public static String rawRow(String key,String value)
		{
			if(key.length() == 0) key ="&nbsp;";
			// A null value is shown as the already-escaped text <null>.
			if(value == null) value ="&lt;null&gt;";
			if(value.length() == 0) value ="&nbsp;";
			return "<TR><TD>" + key + "</TD><TD>" + value + "</TD></TR>";
		}

		/* Escapes the characters that have a meaning in HTML. */
		public static String escape(String text)
		{
			// The ampersand is replaced first so that the entities added by the later replacements
			// are not escaped again. For example, a<b becomes a&lt;b, not a&amp;lt;b. Single
			// quotes are left unchanged.
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}
		
		public static String end()
		{ 
			return "</TABLE>"; 
		}

		/**
		 * For example, {"x","<y>"} gives x<BR>&lt;y&gt;, and an empty array gives the empty
		 * string.
		 */
		public static String MultiValueToString(String[] aValues)
		{
			String Value="";
			for ( int i=0;i<aValues.length;i++)
			{
				if(i>0)
				{
					Value+="<BR>" + escape(aValues[i]);
				}
				else
				{
					Value+=escape(aValues[i]);
				}
			}
			return Value;
		}
		
	}
}
