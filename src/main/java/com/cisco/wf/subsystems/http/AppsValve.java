/*
 * Routes HTTP requests whose servlet path matches a configured trigger to one shared invoker
 * servlet, and gives that servlet the trigger's session limit. The constructor fills a SessionMap
 * from the trigger config through loadMap. The config listener later calls refreshTrigger or
 * deleteTrigger, which go through mapAdd and mapRemove. invoke looks up the request's full servlet
 * path in that map, rewrites the path, attaches the SessionMapElement as a request attribute and
 * runs the invoker's pipeline; an unmapped path goes to the valve after the ManagerValve. Each
 * element holds the trigger config, its Application and a LimitedSemaphore sized to the trigger's
 * maximum sessions. Locks are always taken in the order SessionMap, then its inner Hashtable, then
 * an element.
 */
package com.cisco.wf.subsystems.http;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import com.cisco.app.Application;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.http.CiscoHttpApplicationTriggerConfig;
import com.cisco.log.LogLevels;
import com.cisco.manager.impl.ManagerValve;
import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFTracingLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Valve;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

/**
 * Valve that maps configured Cisco HTTP trigger URIs to the ApplicationInvoker
 * servlet, handing over the trigger's SessionMapElement as a request attribute.
 * Requests for unknown triggers are passed on to the ManagerValve's next valve.
 */
public class AppsValve extends ValveBase implements LogLevels {
    // Special Servlet
    static final String SERVLETNAME = "ApplicationInvoker";
    /**
     * Together with SERVLETNAME this names the single wrapper that invoke adds to a context on
     * first use; every mapped trigger is served by it.
     */
    static final String SERVLETCLASSNAME = "com.cisco.wf.subsystems.http.sysservlet.ApplicationInvoker";

    // Request attribute holding the trigger's SessionMapElement
    public final static String SESSION_SEMAPHORE = "com.cisco.wf.subsystems.http.SessionSemaphore";

    public final static String HTTP_TRIGGER_TYPE = "HTTP";
    /**
     * Static, and only ever set to true, by any constructor that finds tracing level 8 enabled; it
     * guards the lock-by-lock trace lines in this class and its inner classes.
     */
    public static boolean _trace_ = false;
    static final String prefix = "/";
    /**
     * Always 1, the index just past the leading slash, where invoke starts looking for the second
     * slash.
     */
    int prefixLen = prefix.length();
    /**
     * Requests whose servlet path is not a mapped trigger are passed to this valve's next valve.
     */
    ManagerValve managerValve = null;
    /**
     * Holds the first AppsValve built and is never replaced, so getInstance returns null until a
     * constructor has run, and the config listener only ever updates the first valve's map.
     */
    static AppsValve instance = null;
    private WFTracingLog tLog;
    static AppsValve getInstance() {
        return instance;
    }

    /**
     * mValve must be a ManagerValve, otherwise the cast throws ClassCastException after instance
     * has already been set. loadMap runs last because it traces through tLog, which is fetched
     * only after SubsystemHTTP.instance() is called.
     */
    public AppsValve(Valve mValve) {
        // first instance is kept for the config listener
        if (instance == null) {
            instance = this;
        }

        SubsystemHTTP.instance();
        tLog = SubsystemHTTP.getTracingLog();
        if (tLog.isEnabled(8)) {
            _trace_ = true;
        }

        // Setup management 'Next' - this should be the ManagerValve
        managerValve = (ManagerValve) mValve;

        // Setup initialization
        loadMap();
    }

    /**
     * Load all configured http triggers into the map
     */
    public void loadMap() {
        if (tLog.isEnabled(7)) {
            tLog.trace("-> ** AppsInt.loadMap():ENTER");
        }

        // Stays 0 when no triggers are configured, so the loop below never indexes the null
        // configs array and the EXIT trace reports 0.
        int numTriggers = 0;
        try {
            Config[] configs = null;
            try {
                // Load all of the cisco http triggers
                configs = CiscoHttpApplicationTriggerConfig
                        .getAllCiscoHttpAppTriggers();
                numTriggers = configs.length;
            } catch (ConfigNotFoundException cnfe) {
                // there aren't any triggers to load
                tLog.trace("AppsValve.loadMap(): No Cisco Http Triggers Configured");
            }
            // Adds new entries and updates existing ones; a trigger mapped earlier but absent from
            // this load stays in the map.
            for (int ii = 0; ii < numTriggers; ii++) {
                // Add this entry to the map
                mapAdd((CiscoHttpApplicationTriggerConfig) configs[ii]);
            }
        } catch (ConfigException ce) {
            // A config, I/O or class-loading failure is only traced; triggers already added before
            // it stay mapped.
            tLog.trace("AppsValve.loadMap(): ", ce);
        } catch (IOException ioe) {
            tLog.trace("AppsValve.loadMap(): ", ioe);
        } catch (ClassNotFoundException cnfe) {
            tLog.trace("AppsValve.loadMap(): ", cnfe);
        }

        if (tLog.isEnabled(7)) {
            tLog.trace("-> ** AppsInt.loadMap():EXIT " + numTriggers);
        }
    }

    /**
     * Reload the given Http Trigger into the map. Called by
     * HttpTriggerConfigListener when a trigger record is created or modified.
     */
    public void refreshTrigger(String triggerURI) {
        // A null URI is rejected before any tracing or map access.
        if (triggerURI == null) {
            throw new IllegalArgumentException("invalid null triggerURI");
        }

        if (tLog.isEnabled(7)) {
            tLog.trace("-> ** AppsInt.refreshTrigger(" + triggerURI + "):ENTER");
        }

        // Fetches the current record for this URI and updates its element in place or adds a new
        // one; if the lookup throws, the map is left as it was.
        try {
            CiscoHttpApplicationTriggerConfig config =
                    CiscoHttpApplicationTriggerConfig.getCiscoHttpAppTrigger(triggerURI);
            mapAdd(config);
        } catch (ConfigException ce) {
            tLog.trace("AppsValve.refreshTrigger(): ", ce);
        } catch (IOException ioe) {
            tLog.trace("AppsValve.refreshTrigger(): ", ioe);
        } catch (ClassNotFoundException cnfe) {
            tLog.trace("AppsValve.refreshTrigger(): ", cnfe);
        }

        if (tLog.isEnabled(7)) {
            tLog.trace("-> ** AppsInt.refreshTrigger(" + triggerURI + "):EXIT");
        }
    }

    /**
     * Remove the given Http Trigger from the map. Called by
     * HttpTriggerConfigListener when a trigger record is deleted.
     */
    public void deleteTrigger(String triggerURI) {
        if (triggerURI == null) {
            throw new IllegalArgumentException("invalid null triggerURI");
        }

        if (tLog.isEnabled(7)) {
            tLog.trace("-> ** AppsInt.deleteTrigger(" + triggerURI + "):ENTER");
        }

        // Removing a URI that is not mapped has no effect beyond a level 7 trace. Requests that
        // already carry this trigger's element as an attribute keep it; only later lookups miss.
        mapRemove(triggerURI);

        if (tLog.isEnabled(7)) {
            tLog.trace("-> ** AppsInt.deleteTrigger(" + triggerURI + "):EXIT");
        }
    }

    /*
     * This is the main Valve routine for the Apps/session chain executions
     */
    public void invoke(Request req, Response res) throws ServletException, IOException {

        // HTTP Trigger is found here
        String servletPath = req.getServletPath();  // key
        if (tLog.isEnabled(7)) {
            tLog.trace("-> AppsInt.invoke(" + servletPath + "):ENTER");
        }
        String pathInfo = req.getPathInfo();

        // Only paths that start with a slash are handled; a null or other path falls through to
        // the 404 at the end.
        if (servletPath != null && servletPath.startsWith(prefix)) {
            String servletName = null;
            String newPathInfo = null;

            if (tLog.isEnabled(7)) {
                tLog.trace("Original ServletPath=" + servletPath + " PathInfo=" + pathInfo);
            }

            // Splits at the first slash after the leading one. Example: "/trig/a/b" gives
            // secondSlash 5, servletName "trig" and newPathInfo "/a/b"; "/trig" has no second
            // slash, so newPathInfo stays null and the request's original path info is dropped
            // later.
            int secondSlash = servletPath.indexOf(prefix, prefixLen);
            if (secondSlash > -1) {  // found another entry
                // set destination servlet and modified pathinfo value
                servletName = servletPath.substring(prefixLen, secondSlash); // ServletName
                newPathInfo = servletPath.substring(secondSlash); // PathInfo
            } else {
                servletName = servletPath.substring(prefixLen); // ServletName
            }

            // In the example this is "/trig"; it becomes the wrapper path, while the map lookup
            // below uses the full original servlet path as its key.
            String newServletPath = prefix + servletName;

            // Go Find/Make the server servlet
            Context ctx = req.getContext();
            // The invoker wrapper is created once per context and then reused. This check comes
            // before the map lookup, so the wrapper is made even when the path turns out not to be
            // a trigger.
            Wrapper wrapper = (Wrapper) ctx.findChild(SERVLETNAME);
            if (wrapper == null) {

                // Didn't find this servlet.  create it then
                try {
                    wrapper = ctx.createWrapper();
                    wrapper.setName(SERVLETNAME);
                    wrapper.setServletClass(SERVLETCLASSNAME);
                    ctx.addChild(wrapper);
                    ctx.setCrossContext(true);

                    if (_trace_) {
                        tLog.trace("Added servlet " + wrapper);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure while building the wrapper ends the request with 404 instead of
                    // passing it on.
                    res.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            }

            if (_trace_) {
                tLog.trace("-> AppsInt.invoke(" + servletPath + "): Semaphore Map START sMap prelock");
            }
            SessionMapElement sme = null;
            // Locking the SessionMap orders this read with mapAdd and mapRemove, which hold the
            // same lock across their check and change.
            synchronized (sMap) {
                if (_trace_) {
                    tLog.trace("-> AppsInt.invoke(" + servletPath + ") sMap postlock");
                }
                sme = (SessionMapElement) sMap.get(servletPath);
            }
            if (_trace_) {
                tLog.trace("-> AppsInt.invoke(" + servletPath + "): sMap unlock");
            }
            // An unmapped path goes to the ManagerValve's successor, not the ManagerValve itself,
            // and nothing in the request has been changed yet.
            if (sme == null) {
                if (_trace_) {
                    tLog.trace("-> AppsInt.invoke(" + servletPath + "): no map here, let others try");
                }
                managerValve.getNext().invoke(req, res);
                return; // not a configured trigger
            } // else we got one

            // Modify path stuff for destination servlet, then set Attributes
            req.getMappingData().wrapperPath.setString(newServletPath);
            req.setPathInfo(newPathInfo);

            // The element itself goes to the servlet, giving it the trigger's config, Application
            // and the semaphore used through acquire, attempt and release.
            req.setAttribute(SESSION_SEMAPHORE, sme);
            req.getMappingData().wrapper = wrapper;
            // Runs the invoker's pipeline directly instead of using the container's own mapping;
            // this valve writes nothing to the response afterwards.
            wrapper.getPipeline().getFirst().invoke(req, res);
            if (tLog.isEnabled(7)) {
                tLog.trace("-> AppsInt.invoke(" + servletPath + "):EXIT(0)");
            }
            return;
        }

        res.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    /*
     * Trigger URI -> SessionMapElement
     */
    SessionMap sMap = new SessionMap();

    /*
     * Return the config of the given trigger, or null if it is not mapped
     */
    public CiscoHttpApplicationTriggerConfig getTriggerInfo(String triggerURL) {
        if (_trace_) {
            tLog.trace("-> AppsInt.getTriggerInfo(" + triggerURL + ") ENTRY sMap prelock");
        }
        CiscoHttpApplicationTriggerConfig cfg = null;
        // Returns null when the URL is not a key; keys are the configs' URIs and must match
        // exactly.
        synchronized (sMap) {
            if (_trace_) {
                tLog.trace("-> AppsInt.getTriggerInfo(" + triggerURL + ") sMap postlock");
            }
            SessionMapElement sme = sMap.get(triggerURL);
            if (sme != null) {
                cfg = sme.getTriggerCfg();
            }
        }
        if (_trace_) {
            tLog.trace("-> AppsInt.getTriggerInfo(" + triggerURL + ") EXIT sMap unlock");
        }
        return cfg;
    }

    protected void mapRemove(String triggerURL) {
        if (_trace_) {
            tLog.trace("-> AppsInt.mapRemove(" + triggerURL + ") ENTRY sMap prelock");
        }
        // Holding the outer SessionMap lock keeps a remove from interleaving with mapAdd's
        // check-then-update.
        synchronized (sMap) {
            if (_trace_) {
                tLog.trace("-> AppsInt.mapRemove(" + triggerURL + ") sMap postlock");
            }
            sMap.remove(triggerURL);
        }
        if (_trace_) {
            tLog.trace("-> AppsInt.mapRemove(" + triggerURL + ") EXIT sMap unlock");
        }
    }

    /*
     * Update the existing element of the trigger, or add a new one
     */
    protected void mapAdd(CiscoHttpApplicationTriggerConfig cfg) {
        String triggerURL = cfg.getURI();
        int maxSessions = cfg.getMaxSessions();
        if (_trace_) {
            tLog.trace("-> AppsInt.mapAdd(" + triggerURL + ", " + maxSessions + ") ENTRY sMap prelock");
        }
        synchronized (sMap) {
            if (_trace_) {
                tLog.trace("-> AppsInt.mapAdd(" + triggerURL + ") sMap postlock");
            }
            // An existing element is updated in place, so its semaphore and the slots already
            // taken from it survive a config change; setTriggerCfg then moves its limit to the new
            // maxSessions.
            SessionMapElement sme = sMap.get(triggerURL);
            if (sme != null) {
                if (_trace_) {
                    tLog.trace("-> AppsInt.mapAdd(" + triggerURL + ") old sme prelock");
                }
                // Lock order here is SessionMap, then element, matching SessionMap.add, which
                // takes the element after the Hashtable.
                synchronized (sme) {
                    if (_trace_) {
                        tLog.trace("-> AppsInt.mapAdd(" + triggerURL + ") old sme postlock");
                    }
                    sme.setTriggerCfg(cfg);
                }
                if (_trace_) {
                    tLog.trace("-> AppsInt.mapAdd(" + triggerURL + ") old sme unlock");
                }
            } else {
                // Only reached when no element exists yet for this URI.
                sMap.add(cfg);
                if (_trace_) {
                    tLog.trace("-> AppsInt.mapAdd(" + triggerURL + ") new sme added");
                }
            }
        }
        if (_trace_) {
            tLog.trace("-> AppsInt.mapAdd(" + triggerURL + ", " + maxSessions + ") EXIT sMap unlock");
        }
    }

    /*
     * Class implements a map of SessionMapElement
     * overlay to... HashTable sMap - Trigger URL to SessionMapElement
     */
    protected class SessionMap {

        /**
         * Keys are trigger URIs and values are SessionMapElements, guarded by this Hashtable's own
         * monitor. Inside this class the name sMap means this Hashtable and hides AppsValve's
         * field of the same name.
         */
        Hashtable sMap = new Hashtable();

        /*
         * Add an entry into the map.
         *
         * caller MUST generate a valid triggerURL they've gotten from the config
         * caller MUST generate a valid cfg they've gotten from the config
         */
        private void add(CiscoHttpApplicationTriggerConfig cfg) {
            if (_trace_) {
                tLog.trace("-> sMap.add(" + cfg + ") ENTER");
            }
            // The config's URI is the key; the caller must pass a config read from the trigger
            // configuration.
            String triggerURL = cfg.getURI();

            if (_trace_) {
                tLog.trace("-> sMap.add(" + cfg + ") sMap prelock");
            }
            synchronized (sMap) {
                if (_trace_) {
                    tLog.trace("-> sMap.add(" + cfg + ") sMap postlock");
                }

                // Replace if exists
                SessionMapElement sme = (SessionMapElement) sMap.remove(triggerURL);

                // Removing and then putting back keeps an existing element and its semaphore, so a
                // new element is created only when none was mapped.
                if (sme == null) {
                    sme = new SessionMapElement();
                }
                // The element is put before its config is set, but both happen under the Hashtable
                // lock that get also takes, so get never returns an element from here without its
                // config.
                sMap.put(triggerURL, sme);
                if (_trace_) {
                    tLog.trace("-> sMap.add(" + cfg + ") sme prelock");
                }
                synchronized (sme) {
                    if (_trace_) {
                        tLog.trace("-> sMap.add(" + cfg + ") sme postlock");
                    }
                    sme.setTriggerCfg(cfg);
                }
                if (_trace_) {
                    tLog.trace("-> sMap.add(" + cfg + ") sme unlock");
                }
            }

            if (tLog.isEnabled(7)) {
                // At level 7 each change is followed by a list of every key with its element's
                // hash code.
                _trace_dumpStrKeyedHash(sMap);
            }
            if (_trace_) {
                tLog.trace("-> sMap.add(" + cfg + ") EXIT sMap unlock");
            }
        }

        /*
         * Remove an entry from the map
         *
         * caller MUST generate a valid triggerURL
         */
        private void remove(String triggerURL) {
            if (_trace_) {
                tLog.trace("-> sMap.remove(" + triggerURL + ") ENTER sMap prelock");
            }

            // Remove it
            synchronized (sMap) {
                if (_trace_) {
                    tLog.trace("-> sMap.remove(" + triggerURL + ") ENTER sMap postlock");
                }
                // Null when the URI was not mapped; that case is only traced.
                Object removed = sMap.remove(triggerURL);
                if (tLog.isEnabled(7) && removed == null) {
                    tLog.trace("-> sMap.remove(" + triggerURL + ") -> URL doesn't exist");
                }
            }
            if (tLog.isEnabled(7)) {
                _trace_dumpStrKeyedHash(sMap);
            }
            if (_trace_) {
                tLog.trace("-> sMap.remove(" + triggerURL + ") EXIT sMap unlock");
            }
        }

        /*
         * Get an entry from the Map
         */
        private SessionMapElement get(String triggerURL) {
            SessionMapElement retVal = null;
            if (_trace_) {
                tLog.trace("-> sMap.get(" + triggerURL + ") ENTER");
            }
            synchronized (sMap) {
                // Null when the URI is not mapped.
                retVal = (SessionMapElement) sMap.get(triggerURL);
            }
            if (_trace_) {
                tLog.trace("-> sMap.get(" + triggerURL + ") EXIT");
            }

            return retVal;
        }

        /*
         * Standard dump used by the SessionMap related Classes
         */
        private final void _trace_dumpStrKeyedHash(Hashtable ht) {
            // Prints each key with its value's hashCode, the same number shown in brackets in
            // SessionMapElement trace lines.
            for (Enumeration keys = ht.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                Object value = ht.get(key);
                tLog.trace("-> " + key + " (" + value.hashCode() + ") ");
            }
        }
    }

    /*
     * Class represents one mapped trigger, which allows a limited number
     * of sessions.
     */
    public class SessionMapElement {

        // Application Specific current controls...
        protected Application app = null;

        // Trigger Specific Controls
        protected CiscoHttpApplicationTriggerConfig httpCfg = null;
        /**
         * Starts with one free permit and limit 1. setTriggerCfg is always called when the element
         * is added and moves the limit to maxSessions. Example: maxSessions 5 gives setLimit(5),
         * delta 4, release(4), leaving 5 free permits.
         */
        protected LimitedSemaphore sp = new LimitedSemaphore(1);

        /*
         * Construct an "empty" SessionMapElement
         */
        SessionMapElement() {
            if (_trace_) {
                tLog.trace("-> SesMapElem() [" + this.hashCode() + "] created ");
            }
        }

        public CiscoHttpApplicationTriggerConfig getTriggerCfg() {
            // synchronized not needed here.
            return httpCfg;
        }

        public void setTriggerCfg(CiscoHttpApplicationTriggerConfig cfg) {
            // Null is rejected before any field changes, so the element keeps its previous config.
            if (cfg == null) {
                if (_trace_) {
                    tLog.trace("-> SesMapElem.setHTI() [" + this.hashCode() + "] BAD: SET TO NULL");
                }
                throw new IllegalArgumentException("invalid null cfg");
            }

            if (_trace_) {
                tLog.trace("-> SesMapElem.setHTI() [" + this.hashCode() + "] " + cfg.getURI());
            }

            // Config, Application and limit change under the element's monitor, the same one
            // getApplication and mapAdd take, so getApplication returns the app looked up for the
            // stored config once this block ends.
            synchronized (this) {
                httpCfg = cfg;
                try {
                    app = Application.getApplication(cfg.getApplicationName());
                } catch (WFException e) {
                    // if there is a problem initializing the app, don't advertise it
                    // null is used as an indicator for this later
                    app = null;
                    tLog.trace("Application Error: ", e);
                    ParameterList paramList =
                            tLog.createNewParameterList("CAUSE", e.toString());
                    tLog.sendAlarm(
                            1,
                            "APPLICATION_ERROR",
                            paramList);
                }

                // Runs even when the Application lookup failed, so the new limit always applies.
                // Lowering it can wait inside LimitedSemaphore.acquire(long) while no permit is
                // free.
                sp.setLimit(cfg.getMaxSessions());
            }
        }

        public boolean isEnabled() {
            boolean retVal = false;

            if (_trace_) {
                tLog.trace("-> SesMapElem.isEnabled() [" + this.hashCode() + "] " + sp.hashCode());
            }

            // Sync the whole elements access
            synchronized (httpCfg) {
                // Locks the config object rather than the element, so this read does not wait on
                // setTriggerCfg, which holds the element's monitor; the other config getters below
                // do the same.
                retVal = httpCfg.isEnabled();
            }

            return retVal;
        }

        /**
         * acquire a slot for this HTTP Trigger
         */
        public void acquire() throws InterruptedException {
            sp.acquire();
        }

        public boolean attempt(long n) throws InterruptedException {
            // As in the library's attempt, n is the longest wait in milliseconds; false means no
            // slot came free in that time.
            return sp.attempt(n);
        }

        /**
         * release a slot for this HTTP Trigger
         */
        public void release() {
            // Never raises the free slots above the current limit; see
            // LimitedSemaphore.release(long).
            sp.release();
        }

        /**
         * set the limit for this HTTP Trigger
         */
        protected void setLimit(long n) {
            sp.setLimit(n);
        }

        /**
         * return the trigger URL associated with this mapped element
         */
        public String getTriggerURL() {
            String retVal = null;

            // Sync the whole elements access
            synchronized (httpCfg) {
                retVal = httpCfg.getURI();
            }

            return retVal;
        }

        public long getIdleTimeout() {
            long retVal;

            // Sync the whole elements access
            synchronized (httpCfg) {
                retVal = httpCfg.getIdleTimeout();
            }

            return retVal;
        }

        public Locale getLocale() {
            Locale retVal;

            // Sync the whole elements access
            synchronized (httpCfg) {
                retVal = httpCfg.getLocale();
            }

            return retVal;
        }

        public synchronized Application getApplication() {
            return app;
        }

        public String getApplicationName() {
            String retVal = null;

            // Sync the whole elements access
            synchronized (httpCfg) {
                retVal = httpCfg.getApplicationName();
            }

            return retVal;
        }

        /*
         * Semaphore whose releases never raise the permits above a limit
         * that can be changed at runtime.
         */
        protected class LimitedSemaphore extends Semaphore {

            /**
             * The most free permits that release will restore; permits_ is the library's protected
             * count of free permits.
             */
            protected long limit;
            protected String meta = "";

            LimitedSemaphore(long limit) {
                // Starts fully free, with permits equal to the limit.
                this(limit, limit);
            }

            LimitedSemaphore(long initialPermits, long limit) {
                super(initialPermits);
                this.limit = limit;
                if (_trace_) {
                    tLog.trace("-> LtdSemaph( " + initialPermits + ", " + limit + ") ["
                            + this.hashCode() + "] created ");
                }
            }

            public boolean attempt(long n) throws InterruptedException {
                boolean retVal = false;

                if (_trace_) {
                    tLog.trace("-> LtdSemaph.attempt( " + n + ") ["
                            + this.hashCode() + "] ENTER");
                }

                retVal = super.attempt(n);

                if (tLog.isEnabled(7)) {
                    dump();
                }

                if (_trace_) {
                    tLog.trace("-> LtdSemaph.attempt( " + n + ") ["
                            + this.hashCode() + "] EXIT");
                }

                return retVal;
            }

            public synchronized void acquire()
                    throws InterruptedException {
                if (_trace_) {
                    tLog.trace("-> LtdSemaph.acquire() ["
                            + this.hashCode() + "] ENTER");
                }

                super.acquire();

                if (tLog.isEnabled(7)) {
                    dump();
                }

                if (_trace_) {
                    tLog.trace("-> LtdSemaph.acquire() ["
                            + this.hashCode() + "] EXIT");
                }
            }

            public void acquire(long n)
                    throws InterruptedException {
                if (_trace_) {
                    tLog.trace("-> LtdSemaph.acquire( " + n + ") ["
                            + this.hashCode() + "] ENTER");
                }

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                synchronized (this) {
                    try {
                        // Waits only while no permit is free, then takes all n at once, so
                        // permits_ can drop below zero. Example: permits_ 1 and n 3 leave -2, and
                        // later acquire calls wait until releases bring it back above zero.
                        while (permits_ <= 0) {
                            wait();
                        }
                        permits_ -= n;
                    } catch (InterruptedException ex) {
                        // Wakes one other waiter before rethrowing, so a notify that reached this
                        // thread is not lost.
                        notify();
                        throw ex;
                    }
                }

                if (tLog.isEnabled(7)) {
                    dump();
                }

                if (_trace_) {
                    tLog.trace("-> LtdSemaph.acquire( " + n + ") ["
                            + this.hashCode() + "] EXIT");
                }
            }

            public synchronized void release() {
                release(1);
            }

            public synchronized void release(long n) {
                if (_trace_) {
                    tLog.trace("-> LtdSemaph.release( " + n + ") ["
                            + this.hashCode() + "] ENTER");
                }

                // Clamps to the limit. Example: limit 5, permits_ 4 and release(3) release only 1
                // to reach 5; with permits_ already 5, delta is 0 and nothing is released.
                if (permits_ + n > limit) {
                    long delta = limit - permits_;

                    if (delta > 0) {  // nothing to release when already at the limit
                        super.release(delta);
                    }
                } else {
                    super.release(n);
                }

                if (tLog.isEnabled(7)) {
                    dump();
                }

                if (_trace_) {
                    tLog.trace("-> LtdSemaph.release( " + n + ") ["
                            + this.hashCode() + "] EXIT");
                }
            }

            public synchronized void setLimit(long n) {
                if (_trace_) {
                    tLog.trace("-> LtdSemaph.setLimit( " + n + ") ["
                            + this.hashCode() + "] ENTER");
                }

                // limit is stored before permits move, so release(delta) clamps against the new
                // value. Example: lowering 5 to 2 with 5 free gives delta -3, and acquire(3)
                // leaves 2; raising 2 to 5 with 2 free releases 3.
                long delta = n - limit;
                limit = n;

                if (delta > 0) {
                    release(delta);
                } else if (delta < 0) {
                    try {
                        acquire(-delta);
                    } catch (InterruptedException ex) {
                        /* take the difference back without waiting, keep the interrupt */
                        permits_ += delta;
                        // setLimit declares no InterruptedException, so the interrupt is set on
                        // the thread again for the caller to see.
                        Thread.currentThread().interrupt();
                    }
                }

                if (tLog.isEnabled(7)) {
                    dump();
                }

                if (_trace_) {
                    tLog.trace("-> LtdSemaph.setLimit( " + n + ") ["
                            + this.hashCode() + "] EXIT");
                }
            }

            private void dump() {
                if (tLog.isEnabled(7)) {
                    tLog.trace("-> LtdSemaph ["
                            + this.hashCode() + "] permits: " + permits_
                            + " limit: " + limit);
                }
            }
        }
    }
} // end appsvalve class
