/*
 * Keeps one process-wide call provider for transfers. init builds the provider from a defaults
 * file under the services root and attaches a listener. It then blocks until the provider reports
 * in service or the wait runs out, and registers the provider under vb_transfer. The listener
 * signals in-service through a flag guarded by its own lock, so an event that arrives before the
 * wait begins is still seen. init and getJasminProvider both synchronize on the holder, so a
 * reader blocks while init is waiting.
 */
package com.cisco.wf.subsystems.callcontrol.transfer;

import com.cisco.jasmin.ProviderListener;
import com.cisco.jasmin.ProviderManager;
import com.cisco.jasmin.ProviderUnavailableException;
import com.cisco.jasmin.events.ProviderInServiceEvent;
import com.cisco.jasmin.events.ProviderOutOfServiceEvent;
import com.cisco.jasmin.events.ProviderShutdownEvent;
import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.log.Log;
import com.cisco.services.Services;

import java.io.File;
import java.util.Properties;

/**
 * This is a singleton class to ensure that there is exactly one Jasmin Provider
 * instance.
 * 
 * 
 * The Jasmin Provider is instantiated on the first call to init().
 */
public class OutBoundJasminProviderHolder {

    /**
     * Created lazily by getInstance; the static synchronized getter creates it once, even when
     * callers race.
     */
    private static OutBoundJasminProviderHolder sInstance = null;

    /**
     * Null means not yet initialized to init, so a getProvider failure leaves it null and the next
     * init call tries again.
     */
    private ProviderImpl jasminProvider = null;

    /**
     * A new listener is made on each initProvider call; it receives events only once addListener
     * has run.
     */
    private JasminListener listnr = null;

    /**
     * Assigned by init while no provider exists; the listener's handlers also log through it.
     */
    private Log log = null;

    private OutBoundJasminProviderHolder() {
    }

    /**
     * Call to this returns the singleton instance of JasminProviderHolder
     * 
     * @return the singleton instance of the JasminProviderHolder
     */
    public static synchronized OutBoundJasminProviderHolder getInstance() {
        if (sInstance == null) {
            sInstance = new OutBoundJasminProviderHolder();
        }

        return sInstance;
    }

    /**
     * The log is stored first because initProvider and the listener write to it. The boolean from
     * initProvider is not consulted: registration runs whenever a provider object exists, whether
     * or not the in-service wait succeeded. Once a provider is held, later calls do nothing and
     * their log argument is ignored.
     */
    public synchronized void init(Log log) {
        if (jasminProvider == null) {
            this.log = log;
            initProvider();
            if (jasminProvider != null) {
                jasminProvider.register("vb_transfer");
            }
        }
    }

    /**
     * Because it is synchronized with init, a caller blocks until a running init finishes, which
     * can take the whole in-service wait.
     */
    public synchronized ProviderImpl getJasminProvider() {
        return jasminProvider;
    }

    /**
     * Begins with a separator and is appended directly to the services root path in initProvider.
     */
    private static final String JASMIN_PROPERTIES_FILE = File.separator
            + "properties" + File.separator + "JasminDefaults.properties";

    private static final String PROVIDER_JASMIN_DEFAULT_PATH_KEY = "com.cisco.jasmin.impl.ds.config.defaultProperties";

    private static final String PROVIDER_IMPL_CLASS = "com.cisco.jasmin.impl.ds.ProviderImpl";

    private static final String PROVIDER_PROPERTY_PREFIX = "com.cisco.jasmin.impl.ds.config.";

    /**
     * With up to 10 waits of 10000 ms each, init can block for about 100 seconds when no
     * in-service event arrives.
     */
    private static final int WAIT_FOR_PROV_RESP_TIMEOUT = 10000;

    private static final int MAX_WAIT_INTERVAL_FOR_PROVIDER = 10;

    /*
     * Creates the Jasmin Provider and waits for it to go into service.
     */
    private boolean initProvider() {
        log.debug("Transfer Sip Provider:initProvider");
        Properties props = new Properties();
        String sJasminDefaultPropPath = Services.getServices().getRoot()
                .getPath()
                + JASMIN_PROPERTIES_FILE;
        log.debug(Log.DEBUG,
                "TransferJasminProviderHolder:JasminDefaultPropPat:"
                        + sJasminDefaultPropPath);
        // The defaults file location goes to the provider as a property; this class does not read
        // the file.
        props
                .setProperty(PROVIDER_JASMIN_DEFAULT_PATH_KEY,
                        sJasminDefaultPropPath);

        // Create the listener before calling getProvider

        listnr = new JasminListener();

        try {
            log
                    .debug(Log.DEBUG,
                            "TransferJasminProviderHolder:getting Provider with following properties:");
            log.debug(Log.DEBUG, props.toString());

            jasminProvider = (ProviderImpl) ProviderManager.getProvider(
                    PROVIDER_IMPL_CLASS, props);

            log.debug(Log.DEBUG,
                    "TransferJasminProviderHolder:: EXIT getProvider from ProviderManager");

        } catch (ProviderUnavailableException e) {
            log
                    .debug(Log.DEBUG,
                            "Transfer Jasmin Provider could not be initialized in Sip SS "
                                    + e);
            // The listener is never attached on this path, and jasminProvider stays null.
            return false;
        }

        // From here on, an in-service event sets the flag even if it arrives before
        // waitForInService starts.
        jasminProvider.addListener(listnr);

        log.debug(Log.DEBUG,
                "TransferJasminProviderHolder:: EXIT getProvider from ProviderManager");

        boolean gotProvider = listnr.waitForInService(
                WAIT_FOR_PROV_RESP_TIMEOUT, MAX_WAIT_INTERVAL_FOR_PROVIDER);

        if (!gotProvider) {
            log
                    .debug(Log.DEBUG,
                            "TransferJasminProviderHolder:: ERROR: Could not get Jasmin Provider insance");
        }

        return gotProvider;
    }

    class JasminListener implements ProviderListener {

        /**
         * Set only in onProviderInService and read only under _lock, so the waiting thread sees
         * the update.
         */
        private boolean providerInServiceEvReceived = false;

        private Object _lock = new Object();

        public JasminListener() {
        }

        public void onProviderInService(ProviderInServiceEvent event) {
            log.debug(Log.DEBUG, "ProvInServiceEv received");

            // The flag is set under the lock before notifyAll, so a thread that has not started
            // waiting yet still finds it set.
            synchronized (_lock) {
                providerInServiceEvReceived = true;
                _lock.notifyAll();
            }
            log
                    .debug(Log.DEBUG,
                            "TransferJasminProviderHolder:Exiting from onProviderInService after calling notifyAll()");
        }

        /**
         * This handler and onProviderShutdown only log and never clear the flag, so once the
         * provider has been seen in service, waitForInService keeps returning true.
         */
        public void onProviderOutOfService(ProviderOutOfServiceEvent event) {
            String cause = ProviderOutOfServiceEvent.Cause.toString(event
                    .getCause());
            log.debug(Log.DEBUG,
                    "TransferJasminProviderHolder:ProvOutOfServiceEv received, cause:"
                            + cause);
        }

        public void onProviderShutdown(ProviderShutdownEvent event) {
            log
                    .debug(Log.DEBUG,
                            "TransferJasminProviderHolder:ProvShutdownEv received");
        }

        /**
         * Wait for the input timeout value for provider to go into in-service
         * state
         * 
         * @param timeout -
         *                timeout in msecs
         * @param max -
         *                maximum no of intervals before exiting wait()
         * @return true - if provider was initialized, else false
         */
        public boolean waitForInService(long timeout, int max) {
            log.debug(Log.DEBUG,
                    "TransferJasminProviderHolder:Entered waitForInService");
            boolean status = false;
            synchronized (_lock) {
                // Checking first means an event delivered before this call returns true at once,
                // with no wait.
                if (true != providerInServiceEvReceived) {
                    for (int count = 0; count < max; count++) {
                        try {
                            log
                                    .debug(Log.DEBUG,
                                            "TransferJasminProviderHolder:In waitForInService calling wait()");
                            // wait releases _lock so onProviderInService can set the flag; each
                            // return, whether by timeout, notify or spurious wakeup, is followed
                            // by the flag check below.
                            _lock.wait(timeout);
                            log
                                    .debug(Log.DEBUG,
                                            "TransferJasminProviderHolder:In waitForInService got out of wait()");
                        } catch (InterruptedException e) {
                            // Keep the interrupt status and stop waiting
                            log
                                    .debug("TransferJasminProviderHolder:In waitForInService got InterruptedException "
                                            + e);
                            // Interrupt status is restored for the caller, and the result shows
                            // whether the event came before the interrupt.
                            Thread.currentThread().interrupt();
                            status = providerInServiceEvReceived;
                            break;
                        }

                        // Come out if received in service event
                        if (true == providerInServiceEvReceived) {
                            status = true;
                            break;
                        }
                    }
                } else {
                    log
                            .debug(Log.DEBUG,
                                    "TransferJasminProviderHolder:waitForInService: Provider already in service.");
                    status = true;
                }
            }

            log
                    .debug(Log.DEBUG,
                            "TransferJasminProviderHolder:Exiting waitForInService: returning: "
                                    + status);
            return status;
        }
    }
}
