/*
 * Runs the core real-time reporting subsystem. init gets the "SS_RTR" log, reads
 * SubsystemCoreRTReporting.properties once, starts CoreReportDataManager and moves the state to in
 * service. destroy stops the config observer and the data manager, then moves the state through
 * shutting down to shutdown. setState logs each real transition once the log exists. The report
 * folder and report type are static fields: they start from defaults, init sets them from the
 * properties, and ConfigObserver overwrites them on later changes and then has the data manager
 * refresh its config.
 */
package com.cisco.wf.subsystems.corereporting;

import com.cisco.config.Config;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.MonitoringNotSupportedException;
import com.cisco.util.ObservableProperties;
import com.cisco.util.PropertiesObserver;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;

import java.io.IOException;

public class SubsystemCoreRTR extends WFGenericSubsystem
    implements Constants, LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * The first object constructed becomes the shared instance; later constructions leave it in
     * place, so instance() and setState keep using the first.
     */
    public SubsystemCoreRTR(){
	if(instance==null)
	    instance=this;
    }

    /**
     * Stays null until init or getLog runs; setState skips all transition logging while it is
     * null.
     */
    static Log log = null;
    private int subsystem_State = 0;
    private int init_Success= 0;
    private int init_Partial_Success = 1;
    private int init_Failed = 2;
    private static SubsystemCoreRTR instance = null;
    private static final String PROPERTIES_FILE = "SubsystemCoreRTReporting.properties";  					
    /**
     * Default report folder built from the wf.root system property, e.g. wf.root=/opt/wf gives
     * /opt/wf/webapps/appadmin/reporting/; replaced by the CashReportToDiskLocation property when
     * that is present.
     */
    static String cashReportToDiskLocation = System.getProperty("wf.root", "/usr/local/thirdparty/jakarta-tomcat") + "/webapps/appadmin/reporting/";
    /**
     * Default report type; it matches the "active" section key in SubsystemCoreRTRResource and is
     * replaced by the report_type property when that is present.
     */
    static String reportType="active";
    private ConfigProperties		config = null;
    private PropertiesObserver		observer = null;

    /**
     * Lazily creates the shared object on first call; the constructor then registers it as
     * instance.
     */
    public static SubsystemCoreRTR instance() {
	if (instance==null) {
	    instance= new SubsystemCoreRTR();
	}
	return instance;
    }

    public final synchronized void destroy()
    {
	try {
	    final String methodName = "destroy";
	    if (log.isEnabled(LogLevels.DEBUG)) {
		log.debug("stopping ...");
	    }
	    setState(com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_SHUTTING_DOWN);
	    // observer is a ConfigObserver only if registration succeeded and failure() has not
	    // cleared it; otherwise this step is skipped and config is left set.
	    if (observer instanceof ConfigObserver) {
		((ConfigObserver) observer).stop();
		observer = null;
		config = null;
	    }
	    // An exception from any step skips the remaining steps, including super.destroy() and the
	    // final SS_SHUTDOWN state, and is only logged at debug level.
	    CoreReportDataManager.instance().stop();
	    if (log.isEnabled(LogLevels.DEBUG)) {
		log.debug("... stopped");
	    }
	    super.destroy();
	    setState(com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_SHUTDOWN);
	} catch (Exception e) {
	    if (log.isEnabled(LogLevels.DEBUG)) {
		log.debug("destroy(). Exception: " + e);
	    }
	}
    }

    public String getInfo() {
	return "Core RTR Subsystem";
    }

    public void init() throws com.cisco.wfapi.subsystem.WFSubsystemException{

	// When getState() returns 3 the startup is not run again; SS_ALREADY_INIT is logged instead.
	if(getState() == 3) {
	    log.log("SS_ALREADY_INIT", new Object[] { getInfo() });
	    return;
	}
	super.init();
	// The log is fetched after super.init() and before any state change, so the transitions below
	// are logged.
	log = Log.getLog("SS_RTR") ;
	try {
	    // Loads the settings before the state becomes initializing; its exceptions are caught
	    // inside, so a missing properties file leaves the defaults and does not fail init.
	    readLocalProperties();
	    setState(com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_INITIALIZING);
            CoreReportDataManager.instance().init();
	    if (log.isEnabled(LogLevels.DEBUG)) {
		log.debug("SubsystemCoreRTR calls CoreReportDataManager.instance().init(). ###");
	    }
	    // The subsystem reaches in service only when subsystem_State equals init_Success;
	    // otherwise it stays in the initializing state.
	    if(subsystem_State == init_Success){
		log.log("ModuleStart", new Object[]{getInfo()});
		setState(com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_IN_SERVICE);
	    }
	}
	catch(Exception e) {
	    // Any failure while starting ends in SS_SHUTDOWN and is rethrown as WFSubsystemException
	    // carrying the original exception's text.
	    setState(com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_SHUTDOWN);
	    if(log.isEnabled(DEBUG)) {
		log.debug("CoreReporting subsystem shutdown: ", e);
	    }
	    e.printStackTrace(System.out);
	    throw new com.cisco.wfapi.subsystem.WFSubsystemException(e.toString());
	}
    }

    protected void setState(int newState) {
        // The previous state is read from the shared instance, not necessarily this object, and a
        // transition is logged only when it differs from newState.
        final int old = instance().getState();
        super.setState(newState);

        if (old != newState && log != null) {
            // Log state changes.
            switch (newState) {
                case com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_INITIALIZING:
                    log.log("SS_INITIALIZING");
                    break;
                case com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_IN_SERVICE:
                    log.log("SS_IN_SERVICE");
                    break;
                case com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_OUT_OF_SERVICE:
                    log.log("SS_OUT_OF_SERVICE");
                    // Out of service also reports a run-time failure naming this subsystem with an
                    // unspecified cause.
                    log.log("ModuleRunTimeFailure", new Object[] { getInfo(), OTHER_OR_UNSPECIFIED_FAILURE, "Core RTR Subsystem"});
                    break;
                case com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_PARTIAL_SERVICE:
                    log.log("SS_PARTIAL_SERVICE");
                    break;
                case com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_SHUTTING_DOWN:
                    log.log("SS_SHUTTING_DOWN");
                    break;

                case com.cisco.wfapi.subsystem.WFGenericSubsystem.SS_SHUTDOWN:
                    log.log("SS_SHUTDOWN");
                    log.log("ModuleStop", new Object[] { getInfo() });
                    break;
            }

        }
    }

    /**
     * Returns the shared log, which may still be null before init; unlike getLog it never creates
     * one.
     */
    public final static Log getTracingLog(){
	if(log != null && log.isEnabled(DEBUG)){
	    if(log == null){
		log.debug("SUBSYSTEM_RTR_LOG_OBJECT_NULL");
	    }else{
		log.debug("SUBSYSTEM_RTR_LOG_OBJECT_NOT_NULL");
	    }
	}
	return log;
    }

    public static CoreReportDataManager getCoreReportDataManager(){
	return CoreReportDataManager.instance();
    }

    /**
     * Creates the "SS_RTR" log on demand, so callers get a usable log even before init.
     */
    public static Log getLog(){
	if(log == null) {
	    log = Log.getLog("SS_RTR");
	}
	return log;
    }

    private void readLocalProperties() {
	// Runs only once: a later call keeps the existing config and observer. Each property is
	// applied only when present.
	if(config==null) {
	    try {
		// Creating ConfigObserver registers it for change notices; if that fails, the exception is
		// caught below, config stays set and observer stays null.
		config = new ConfigProperties((ObservableProperties)Config.getProperties(PROPERTIES_FILE),new DefaultProperties());
		observer = new ConfigObserver(config);

                //get cashReportToDiskLocation property
                String value = null;
                if (null != (value = config.config.getProperty("com.cisco.wf.subsystems.corereporting.CashReportToDiskLocation"))) {
                    cashReportToDiskLocation = value;
                } else {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("com.cisco.wf.subsystems.corereporting.CashReportToDiskLocation property not found. Using default values " + cashReportToDiskLocation);
                    }
                }

                //get reportType property
                if (null != (value = config.config.getProperty("report_type"))) {
                    reportType = value;
                } else {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("report_type property not found. Using default values " + reportType);
                    }
                }

	    }
	    catch(Exception e) {
		if (log.isEnabled(DEBUG)) {
	      	    log.debug("SubsystemCoreRTR.readLocalProperties(). Exception " + e);
		}
            }
        }
    }

    /**
     * Keeps the two static report settings in step with later edits to the properties.
     */
    private class ConfigObserver implements PropertiesObserver {
        private ConfigProperties props;

        public ConfigObserver(ConfigProperties props) throws IOException ,MonitoringNotSupportedException {
            this.props = props;
            init();
        }

        public synchronized void stop() {
	    props.removeObserver(this);
        }

        /**
         * Registration errors raised as IllegalArgumentException are rethrown as IOException, so
         * the constructor fails too.
         */
        public void init() throws IOException, MonitoringNotSupportedException {
            try {
	        props.addObserver(this);
            } catch (IllegalArgumentException e) {
                // Convert from our exception type to theirs...
            throw new IOException(e.getMessage());
            }
        }

        /**
         * Does the same reads as readLocalProperties, but against the changed properties. The data
         * manager is refreshed only after both fields are updated. Any exception is dropped
         * silently and leaves the fields as far as they got.
         */
        public synchronized void update(ObservableProperties config) {
	    if (log.isEnabled(LogLevels.DEBUG)) {
		log.debug("ConfigObserver.update() called.");
	    }
            try {
                //get cashReportToDiskLocation property
                String value = null;
                if (null != (value = config.getProperty("com.cisco.wf.subsystems.corereporting.CashReportToDiskLocation"))) {
                    cashReportToDiskLocation = value;
                } else {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("com.cisco.wf.subsystems.corereporting.CashReportToDiskLocation property not found. Using default values " + cashReportToDiskLocation);
                    }
                }

                //get reportType property
                if (null != (value = config.getProperty("report_type"))) {
                    reportType = value;
                } else {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("report_type property not found. Using default values " + reportType);
                    }
                }
                CoreReportDataManager.instance().refreshConfigData();
            }
            catch(Exception e){}
        }

        /**
         * Clearing the outer observer means destroy will no longer call stop() for this object.
         */
        public synchronized void failure(ObservableProperties config) {
            observer = null;
        }
    }
}
