/*
 * Serves engine run-time statistics over HTTP GET. It first looks up the trigger config for the
 * request URI to get an idle timeout, asks for the master engine address with it, and redirects to
 * the same URL with the host swapped when the master is another node. With a "report" parameter it
 * writes XML straight to the response through the shared out field, under the servlet's lock.
 * Without one it writes an XML file with stylesheet instructions under the web root's "temporary"
 * directory, forwards to that file and then deletes it. Temp file names come from a static counter
 * guarded by tmpFileLock.
 */
package com.cisco.wf.subsystems.http.sysservlet;

import com.cisco.config.ConfigException;
import com.cisco.crs.http.CiscoHttpApplicationTriggerConfig;
import com.cisco.wf.subsystems.http.SubsystemHTTP;
import com.cisco.wfframework.engine.core.WFRealTimeDataManager;
import com.cisco.wfframework.obj.WFExecutionOverallStats;
import com.cisco.wfframework.obj.WFExecutionStats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * The servlet is used to get the RealTime Upsystem Statistics
 */
public class RealTimeServerUpStatistics extends HttpServlet {
    /**
     * Assigned under the servlet's lock just before a report helper runs. The report helpers
     * write through this field rather than taking a writer of their own.
     */
    PrintWriter out = null;

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The writer is fetched before the redirect check so the catch blocks can print an
        // exception message into the body. After such an error the request carries on to the
        // report output instead of redirecting.
        PrintWriter out = response.getWriter();
        String triggerURL = null;
        try {
            triggerURL = request.getRequestURI();
            // A null URI becomes an empty string so the trigger lookup is always given a string.
            if (triggerURL == null) {
                triggerURL = "";
            }

            CiscoHttpApplicationTriggerConfig cfg = CiscoHttpApplicationTriggerConfig
                    .getCiscoHttpAppTrigger(triggerURL);
            // The trigger's idle timeout is passed on to the master engine address lookup.
            int timeout = cfg.getIdleTimeout();

            InetAddress localAddress = SubsystemHTTP.getLocalAddress();
            InetAddress masterEngineAddress = SubsystemHTTP
                    .getMasterEngineAddress(timeout);
            // Redirect only when a master address is known and is not this node. A null address
            // means the statistics are served locally.
            if (null != masterEngineAddress
                    && !masterEngineAddress.equals(localAddress)) {
                // redirect is necessary
                URL requestURL = new URL(HttpUtils.getRequestURL(request)
                        .toString());
                String redirectURL = generateRedirectURL(requestURL,
                        masterEngineAddress);
                response.sendRedirect(redirectURL);
                // if redirect , no necessary for the following process
                return;
            }
        } catch (ConfigException ce) {
            out.println(ce.getMessage());
        } catch (IOException ioe) {
            out.println(ioe.getMessage());
        } catch (ClassNotFoundException cnfe) {
            out.println(cnfe.getMessage());
        }

        // Set before branching, so it applies to the inline reports. The forward path serves the
        // XML file instead.
        response.setContentType("text/plain");
        String report = request.getParameter("report");
        if (report != null) {
            // Locking on the servlet instance keeps this request's writer in the shared out field
            // until its helper returns, so concurrent report requests cannot swap it.
            synchronized (this) {
                this.out = out;
                // The match ignores case. Any other value writes nothing, but the request still
                // ends at the return below.
                if (report.equalsIgnoreCase("System")) {
                    doSystemReport(request, response);
                } else if (report.equalsIgnoreCase("Application")) {
                    doApplicationReport(request, response);
                } else if (report.equalsIgnoreCase("Task")) {
                    doTaskReport(request, response);
                }
            }
            // Returning here keeps report requests out of the temp-file path.
            return;
        }

        WFExecutionOverallStats stat = WFRealTimeDataManager.instance()
            .getDetailRealTimeServerUpStatistics();
        // Up time and current time are read through separate calls, apart from the statistics
        // snapshot above.
        long ServerUpTime = WFRealTimeDataManager.instance().getServerUpTime();
        long ServerCurrentTime = WFRealTimeDataManager.instance().getServerCurrentTime();

        long NumberOfRunningTasks = stat.getNumberOfRunningTasks();
        long NumberOfAbortedTasks = stat.getNumberOfAbortedTasks();
        long NumberOfFinishedTasks = stat.getNumberOfFinishedTasks();
        long NumberOfHandledTasks = stat.getNumberOfHandledTasks();
        long NumberOfFinishedHandledTasks = stat
            .getNumberOfFinishedHandledTasks();
        long AverageExecutionTimeMillis = stat.getAverageExecutionTimeMillis();

        // Generate report in xml format.
        ServletContext servletCtx = getServletContext();
        String rootPath = servletCtx.getRealPath("/");
        // The file goes in "temporary" under the web root's real path. This must stay the same
        // directory as the "/temporary/" URI used by the dispatcher below.
        File tempFile = createTempFile("RTStat", ".xml", rootPath + "temporary");
        // XML format is generated in tempFile
        FileOutputStream fOS = new FileOutputStream(tempFile);
        PrintWriter pw = new PrintWriter(fOS);

        // The processing instructions name an XSL stylesheet and ask for XSLT processing when the
        // forwarded file is served.
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        pw
            .println("<?xml-stylesheet href=\"/./xslt/real-time-stats.xsl\" type=\"text/xsl\"?>");
        pw.println("<?cocoon-process type=\"xslt\"?>");
        pw.println("<WFEngine>");
        pw
            .println("    <ServerUpTime                >" + ServerUpTime
                + "</ServerUpTime                >");
        pw
            .println("    <ServerCurrentTime           >"+ServerCurrentTime+"</ServerCurrentTime           >");
        pw
            .println("    <NumberOfRunningTasks        >" + NumberOfRunningTasks
                + "</NumberOfRunningTasks        >");
        pw
            .println("    <NumberOfAbortedTasks        >" + NumberOfAbortedTasks
                + "</NumberOfAbortedTasks        >");
        pw
            .println("    <NumberOfFinishedTasks       >" + NumberOfFinishedTasks
                + "</NumberOfFinishedTasks       >");
        pw
            .println("    <NumberOfHandledTasks        >" + NumberOfHandledTasks
                + "</NumberOfHandledTasks        >");
        pw.println("    <NumberOfFinishedHandledTasks>"
            + NumberOfFinishedHandledTasks + "</NumberOfFinishedHandledTasks>");
        pw
            .println("    <AverageExecutionTimeMillis  >" + AverageExecutionTimeMillis
                + "</AverageExecutionTimeMillis  >");
        pw.println("</WFEngine>");
        // Closing flushes the XML to disk before the dispatcher reads the file.
        pw.close();

        // The forward URI matches the directory the file was written to, and tempFile.getName()
        // supplies the generated name.
        RequestDispatcher dis = request.getRequestDispatcher("/temporary/"
            + tempFile.getName());
        try {
            dis.forward(request, response);
        } finally {
            // Delete only once forward has finished, because the file must exist while it is being served.
            tempFile.delete();
        }
    }

    /**
     * Writes the same elements as the file in doGet, but without stylesheet instructions, straight
     * to out. It then closes out, which ends the response body.
     */
    private void doSystemReport(HttpServletRequest request,
            HttpServletResponse response) {
        WFExecutionOverallStats stat = WFRealTimeDataManager.instance()
            .getDetailRealTimeServerUpStatistics();
        long ServerUpTime = WFRealTimeDataManager.instance().getServerUpTime();
        long ServerCurrentTime = WFRealTimeDataManager.instance().getServerCurrentTime();

        long NumberOfRunningTasks = stat.getNumberOfRunningTasks();
        long NumberOfAbortedTasks = stat.getNumberOfAbortedTasks();
        long NumberOfFinishedTasks = stat.getNumberOfFinishedTasks();
        long NumberOfHandledTasks = stat.getNumberOfHandledTasks();
        long NumberOfFinishedHandledTasks = stat
            .getNumberOfFinishedHandledTasks();
        long AverageExecutionTimeMillis = stat.getAverageExecutionTimeMillis();

        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<WFEngine>");
        out
            .println("    <ServerUpTime                >" + ServerUpTime
                + "</ServerUpTime                >");
        out
            .println("    <ServerCurrentTime           >"+ServerCurrentTime+"</ServerCurrentTime           >");
        out
            .println("    <NumberOfRunningTasks        >" + NumberOfRunningTasks
                + "</NumberOfRunningTasks        >");
        out
            .println("    <NumberOfAbortedTasks        >" + NumberOfAbortedTasks
                + "</NumberOfAbortedTasks        >");
        out
            .println("    <NumberOfFinishedTasks       >" + NumberOfFinishedTasks
                + "</NumberOfFinishedTasks       >");
        out
            .println("    <NumberOfHandledTasks        >" + NumberOfHandledTasks
                + "</NumberOfHandledTasks        >");
        out.println("    <NumberOfFinishedHandledTasks>"
            + NumberOfFinishedHandledTasks + "</NumberOfFinishedHandledTasks>");
        out
            .println("    <AverageExecutionTimeMillis  >" + AverageExecutionTimeMillis
                + "</AverageExecutionTimeMillis  >");
        out.println("</WFEngine>");
        out.close();
    }

    /**
     * Writes one Application element per workflow key, with session counts and rates. It returns
     * with no output when the overall stats or their workflow table is null.
     */
    private void doApplicationReport(HttpServletRequest request,
            HttpServletResponse response) {
        WFExecutionOverallStats stats = WFRealTimeDataManager.instance()
            .getDetailRealTimeServerUpStatistics();

        if (stats == null) {
            return;
        }

        Hashtable statHashtable = stats.getWorkflowStatistic();

        if (statHashtable == null) {
            return;
        }

        out.println("<ApplicationReport>");

        Enumeration keys = statHashtable.keys();

        while (keys.hasMoreElements()) {
            Object workFlowName = keys.nextElement();
            if (workFlowName == null) {
                continue;
            }
            // Each entry is fetched again by key through getWorkflowStatistic rather than from
            // statHashtable.
            WFExecutionStats stat = (WFExecutionStats) stats
                .getWorkflowStatistic().get(workFlowName);

            long runningTasks = stat.getNumberOfRunningTasks();
            long abortedTasks = stat.getNumberOfAbortedTasks();
            long finishedTasks = stat.getNumberOfFinishedTasks();
            stat.getNumberOfFinishedHandledTasks();
            long handledTasks = stat.getNumberOfHandledTasks();

            // For example, 2 running + 1 aborted + 7 finished gives 10 total sessions.
            long totalSessions = (runningTasks) + (abortedTasks)
                + (finishedTasks);
            long finishedOrAbortedTasks = finishedTasks + abortedTasks;

            double handledRate = 0;
            double abandonedRate = 0;
            // Rates are computed only when some tasks have ended. Otherwise both stay 0, which
            // avoids dividing by zero.
            if (finishedOrAbortedTasks > 0) {
                // For example, 6 handled out of 7 finished + 1 aborted gives 6 / 8 * 100 = 75.0,
                // and the abandoned rate below is then 25.0.
                handledRate = ((double) handledTasks / finishedOrAbortedTasks)
                    * 100d;
                // The complement is taken before rounding, so both rounded values come from the
                // same unrounded handled rate.
                abandonedRate = 100d - handledRate;
                handledRate = round(handledRate);
                abandonedRate = round(abandonedRate);
            }

            out.println("<Application>");
            // Keys must be Strings, or this cast throws ClassCastException.
            out.println("    <Application      >" + (String) workFlowName
                + "</Application      >");
            out.println("    <TotalSessions    >" + totalSessions
                + "</TotalSessions    >");
            out.println("    <CompletedSessions>" + finishedTasks
                + "</CompletedSessions>");
            out.println("    <RunningSessions  >" + runningTasks
                + "</RunningSessions  >");
            out.println("    <AbortedSessions  >" + abortedTasks
                + "</AbortedSessions  >");
            out.println("    <HandledRate      >" + handledRate
                + "%</HandledRate      >");
            out.println("    <AbandonedRate    >" + abandonedRate
                + "%</AbandonedRate    >");

            out.println("</Application>");

        }

        out.println("</ApplicationReport>");
    }

    // Task report is not implemented; produces no output.
    private void doTaskReport(HttpServletRequest request,
            HttpServletResponse response) {
    }

    /**
     * Rounds to two decimals: 33.3333 becomes 3333.333, Math.round gives 3333, and dividing gives
     * 33.33.
     */
    private double round(double dbl) {
        double x = dbl * 100d;
        x = Math.round(x);
        return x / 100d;
    }

    /**
     * The value -1 marks the counter as not yet seeded. It is shared by every call in the class
     * loader and read and changed only under tmpFileLock.
     */
    private static int counter = -1;
    private static final Object tmpFileLock = new Object();

    /**
     * Checks its arguments the way File.createTempFile does: a null prefix throws
     * NullPointerException, a prefix under three characters throws IllegalArgumentException, and a
     * null suffix becomes ".tmp". It only builds a File path; the file on disk is created later by
     * the FileOutputStream in doGet.
     */
    public static File createTempFile(String prefix, String suffix,
            String directory) throws IOException {
        if (prefix == null)
            throw new NullPointerException();
        if (prefix.length() < 3)
            throw new IllegalArgumentException("Prefix string too short");

        String s = (suffix == null) ? ".tmp" : suffix;

        File f;

        // Holding the lock means two concurrent requests never receive the same counter value.
        synchronized (tmpFileLock) {
            f = generateFile(prefix, s, directory);
        }

        return f;
    }

    private static File generateFile(String prefix, String suffix, String dir)
            throws IOException {
        if (counter == -1) {
            // The first call seeds the counter with a random value from 0 to 65535. For example, a
            // seed of 41000 makes the first name RTStat41001.xml.
            counter = new Random().nextInt() & 0xFFFF;
        }
        counter++;
        return new File(dir, prefix + Integer.toString(counter) + suffix);
    }

    /*
     * generate the redirect url by replace the original Host with
     * masterEngineAdress
     */
    private String generateRedirectURL(URL requestURL,
            InetAddress masterEngineAdress) {
        String origHost = requestURL.getHost();
        String requestURLString = requestURL.toString();
        // The first occurrence of the host text anywhere in the full URL string is the one
        // replaced. If the host text is not found, the URL is returned unchanged.
        int startIndex = requestURLString.indexOf(origHost);
        int endIndex = -1;
        if (startIndex != -1) {
            endIndex = startIndex + origHost.length();
            requestURLString = requestURLString.substring(0, startIndex)
                + masterEngineAdress.getHostAddress()
                + requestURLString.substring(endIndex);
        }
        return requestURLString;
    }
}
