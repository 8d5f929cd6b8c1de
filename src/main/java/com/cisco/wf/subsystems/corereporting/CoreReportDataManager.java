/*
 * Collects real-time reporting data by listening for application, task, contact and session
 * events, replaying each one on a background executor, and writing the result into in-memory
 * tables. Those tables map a name or id string to the latest event, alongside per-type contact
 * counters and per-application task totals. Report getters clone those tables and turn each stored
 * event into rows of strings at request time; each row's column order must match a header list
 * loaded from a resource bundle. init() fetches the log, time zone helper and reset setting, binds
 * a remote report object, makes sure the executor exists and only then subscribes to events.
 * stop() unsubscribes, cancels the daily timer and drains the executor. A clock daemon calls run()
 * once a day to rebuild the counters from what is still live, and clearCall lets an administrator
 * end a contact that is still tracked.
 */
package com.cisco.wf.subsystems.corereporting;

import com.cisco.app.Application;
import com.cisco.app.ApplicationCfg;
import com.cisco.app.ApplicationEvent;
import com.cisco.app.ApplicationListener;
import com.cisco.app.ApplicationTargetException;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskEvent;
import com.cisco.app.ApplicationTaskListener;
import com.cisco.call.CallContact;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;
import com.cisco.cluster.Service;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactContext;
import com.cisco.contact.ContactControlChannel;
import com.cisco.contact.ContactEvent;
import com.cisco.contact.ContactListener;
import com.cisco.email.EmailAttachement;
import com.cisco.email.EmailContact;
import com.cisco.event.Event;
import com.cisco.executor.ClockDaemon;
import com.cisco.executor.QueuedExecutor;
import com.cisco.expression.ExpressionTargetException;
import com.cisco.http.HttpContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.services.Services;
import com.cisco.session.Session;
import com.cisco.session.SessionContext;
import com.cisco.session.SessionEvent;
import com.cisco.session.SessionListener;
import com.cisco.text.LocaleFormat;
import com.cisco.timezone.ClusterTimeZone;
import com.cisco.util.Properties;
import com.cisco.util.ResourceBundle;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wfapi.WFClassInvocationException;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

/**
 * One object is both the listener for four event families and the Runnable handed to the clock
 * daemon, so run() is the daily reset entry point. Most event tables are static and outlive the
 * instance, while appTaskTotalCounter, csd and sessionIdleRecord belong to the instance. Handlers
 * write these from the executor while report getters read them from caller threads. That is why
 * readers clone a table before iterating it, and why counter updates lock appTaskTotalCounter.
 */
public class CoreReportDataManager implements LogLevels,
                                              Mnemonics, Constants,
                                              ApplicationListener,
                                              ApplicationTaskListener,
                                              ContactListener,
                                              SessionListener,
                                              Runnable {
  /**
   * Set by instance() and never cleared, so stop() followed by init() reuses the same object
   * together with its instance-level tables.
   */
  private static CoreReportDataManager instance = null;
  private static Log log = null;
  private static CoreRemoteReport coreRemoteReport = null;

  /**
   * Creates the manager on the first call and returns that same object afterwards. Construction
   * only runs the field initializers; nothing listens for events and no timer exists until init()
   * is called.
   */
  public static CoreReportDataManager instance() {
    if (instance == null) {
      instance = new CoreReportDataManager();
    }
    return instance;
  }


  /**
   * Order matters. The log is fetched first because every later step logs. ctz must exist before
   * start(), because start() asks getTimeZone() for the zone of the reset time.
   * readRTRResetProperty() must run before start(), because start() skips the timer when the
   * setting is false. Listeners are added last, after the executor exists, so the first event can
   * already be queued. If the remote object cannot be bound, the exception leaves init() before
   * any listener is registered.
   */
  public final synchronized void init() throws WFSubsystemException {
    log = SubsystemCoreRTR.getLog();

    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG, "CoreReportDataManager.init() called. ###");
    }

    ctz = new ClusterTimeZone();

    initReportingRemoteObject();
    
    readRTRResetProperty();

    // stop() shuts the executor down; a later init gets a new one (keep-alive -1, started on use).
    if (workers == null) {
      workers = new QueuedExecutor("EVENTS", "MIVR", "SS_RTR");
    }

    // start our reset timer
    start();

    Application.addAllApplicationListener(this);
    ApplicationTask.addAllApplicationTaskListener(this);
    Contact.addAllContactListener(this);
    Session.addAllSessionListener(this);
    // Marks when collection began; getStartTIme() formats this value and resetCoreStats() moves it
    // forward to each reset.
    startTime = System.currentTimeMillis();
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,
          "CoreReportDataManager.init(). Registered with Application, ApplicationTask and Contact. #####");
    }
  }


  /**
   * Creates the remote report object and rebinds it in the shared service registry under the
   * interface's fully qualified name, replacing whatever was bound there before. Any failure,
   * checked or unchecked, is logged as a module runtime failure and rethrown as
   * WFSubsystemException, so init() stops at this step and registers no listeners.
   */
  private void initReportingRemoteObject() throws WFSubsystemException {
    try {
      coreRemoteReport = new CoreRemoteReportImpl();

      SubsystemCoreRTR.instance().getContainer().getRMIPort();

      Services.getServices().getRegistry().rebind("com.cisco.wf.subsystems.corereporting.CoreRemoteReport",
              coreRemoteReport);


    } catch (Exception e) {
      log.log(
              "ModuleRunTimeFailure",
              new Object[] {
                "Core Real-time Reporting Subsystem",
                "RMI initialization failed",
                e
              });
      throw new WFSubsystemException(
              "RMI initialization failed in CoreReportDataManager",
              e);
    }
  }

  /**
   * Executor on which every event handler queues its work. The static initializer below creates
   * it, so the first init() finds it non-null and reuses it; stop() sets it to null, after which
   * init() builds a fresh one.
   */
  private static QueuedExecutor workers = null;
     static
     {
       // Runs once when the class is loaded. It configures and restarts the executor before
       // publishing it in workers, so workers is already non-null the first time an event handler
       // or init() reaches it.
       QueuedExecutor exe = new QueuedExecutor("EVENTS", "MIVR", "SS_RTR");
       exe.setKeepAliveTime(-1L);/* it is an offline thread, don't die if idle */
       exe.restart();
       workers = exe;
     }
  /**
   * Static, so it is shared across stop()/init() cycles of the same instance; holds epoch
   * milliseconds.
   */
  private static long startTime = 0;
  /**
   * Defaults to true. When readRTRResetProperty() turns it off, start() never creates the clock
   * daemon, so counters keep accumulating until resetCoreStats() is called some other way.
   */
  private boolean isRTRMidnightReset = true;
  private static final String ENGINE_CONFIG_FILE = "wfengine.properties";
  private static final String RTR_MIDNIGHT_RESET = "com.cisco.wfframework.RTR_MIDNIGHT_RESET";
  private ClusterTimeZone ctz = null;

  /**
   * Set together by start() and cleared together by stop(); timerId is the handle that
   * clockDaemon.cancel() needs to remove the daily job.
   */
  private ClockDaemon clockDaemon = null;
  private Object timerId = null;

  /**
   * Each table maps an id or name string to the latest event object for that entry, not to parsed
   * rows. Rows are built only when a report is requested, so durations, states and handled flags
   * reflect the moment of the request. The 100 is only an initial capacity.
   */
  private static Hashtable appTaskEventDataList = new Hashtable(100);
  private static Hashtable appEventDataList = new Hashtable(100);
  /**
   * Holds every live contact, including those whose reporting property is false; detail reports,
   * contact searches and clearCall all look contacts up here.
   */
  private static Hashtable contactEventDataList = new Hashtable(100);
  // added for having real time report not including outbound contacts
  private static Hashtable displayableContactEventDataList = new Hashtable(100);
  /**
   * Keyed by session id string; entries are added by sessionCreated and removed by
   * sessionDisposed.
   */
  private static Hashtable sessionEventDataList = new Hashtable(100);

  /**
   * Schedules the daily reset at most once: a second call while the daemon exists does nothing,
   * and nothing is scheduled when the midnight reset is disabled. The log is fetched here as well
   * so start() works even when log has not been set yet.
   */
  public void start() {
    if (log == null) {
      log = SubsystemCoreRTR.getLog();
    }
    

    if (clockDaemon == null && isRTRMidnightReset) {

      clockDaemon = new ClockDaemon("CLOCK", "MIVR", "SS_RTR");

      TimeZone primaryTZ = this.getTimeZone();
      // Today's date in the primary zone with the clock set to the last millisecond of the day.
      // For example, a call at 10:15 local time gives a target of 23:59:59.999 on the same day,
      // and daily runs follow from that time.
      Calendar cal = Calendar.getInstance(primaryTZ);
      cal.set(Calendar.HOUR_OF_DAY, 23);
      cal.set(Calendar.MINUTE, 59);
      cal.set(Calendar.SECOND, 59);
      cal.set(Calendar.MILLISECOND, 999);

      // Passing this makes each firing call run() and thus resetCoreStats(); the returned id is
      // kept so stop() can cancel the job.
      timerId = clockDaemon.executeDaily("RESET", cal.getTime(), this, false);
    } // end if clockDaemon == null
  }

  /**
   * Boolean.valueOf gives true only for "true" in any letter case, so values such as "yes", "1" or
   * "on" all disable the reset. A missing property leaves the current value, which is true unless
   * an earlier init read otherwise. A missing file forces true. Only ConfigNotFoundException is
   * caught here.
   */
  private void readRTRResetProperty() {
    // read in property
    try {
      Properties props = Config.getProperties( ENGINE_CONFIG_FILE );
      String str = props.getProperty( RTR_MIDNIGHT_RESET );
      if ( str != null ) {
        isRTRMidnightReset = (Boolean.valueOf( str )).booleanValue();
        if (log.isEnabled(DEBUG)) {
          log.debug("Value of " + RTR_MIDNIGHT_RESET + " = " + isRTRMidnightReset);
        }
      } else {
        if (log.isEnabled(DEBUG)) {
          log.debug("str is null. Value of " + RTR_MIDNIGHT_RESET + " = " + isRTRMidnightReset);
        }
      }
    } catch ( ConfigNotFoundException e ) {
      isRTRMidnightReset = true;
      if (log.isEnabled(DEBUG)) {
        log.debug("File " + ENGINE_CONFIG_FILE + " not found. Setting isRTRMidnightReset to " + isRTRMidnightReset);
      }      
    }

  }

  /**
   * Unregisters first so no new work reaches the executor, then cancels the daily job and shuts
   * the daemon down. It joins the daemon's thread so that a reset already running finishes before
   * stop() continues. An interrupt during the join is only logged, and the executor shutdown after
   * the try still runs.
   */
  public void stop() {
    try {
      Application.removeAllApplicationListener(this);
      ApplicationTask.removeAllApplicationTaskListener(this);
      Contact.removeAllContactListener(this);
      Session.removeAllSessionListener(this);
      if (timerId != null) {
        clockDaemon.cancel(timerId);
        timerId = null;
      }

      if (clockDaemon != null) {
        // The thread is captured before shutDown() because clockDaemon is set to null before the
        // join.
        com.cisco.executor.Thread t = clockDaemon.getThread();
        clockDaemon.shutDown();
        clockDaemon = null;
        t.join();
      }
    } catch (InterruptedException e) {
      if (log.isEnabled(DEBUG))
        log.debug(e.toString());
    }
    // The worker thread ends after the tasks already queued; init() creates a new executor.
    if (workers != null) {
      workers.shutdownAfterProcessingCurrentlyQueuedTasks();
    }
    workers = null;
  }

  /* implements java.lang.Runnable */
  public void run() {
    resetCoreStats();
  }

  /**
   * Like every event handler here, this returns at once and leaves the table update to the
   * executor; the queued Runnable reads the final copy of the event. The event is stored under the
   * application name, so a later load of the same name replaces the earlier entry. If queueing is
   * interrupted, the event is dropped after a debug line.
   */
  public void appLoaded(ApplicationEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.appLoaded() called.");
    }
    final Event newEvent = event;
    try {
      workers.execute("APP_LOADED", new Runnable() {
        public void run() {
          try {
            Application app = ((ApplicationEvent)newEvent).getApplication();
            if (app == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.appLoaded(). app is null");
              }
              return;
            }
            String appName = app.getName();
            appEventDataList.put(appName, newEvent);
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug("CoreReportDataManager.appLoaded().  Exception is " + e);
            }
          }
        }

      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.appLoaded() interrupted", e);
      }
    }
   }

  /**
   * Performs the same update as appLoaded. The reload event overwrites the stored one for that
   * name, and parseAppEvent reads enabled, valid and configuration values from the Application
   * object at report time, so the report shows the reloaded state.
   */
  public void appReloaded(ApplicationEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.appReloaded() called.");
    }

    final Event newEvent = event;

    try {
      workers.execute("APP_RELOADED", new Runnable() {
        public void run() {
          try {
            Application app = ((ApplicationEvent)newEvent).getApplication();
            if (app == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("CoreReportDataManager.appReloaded(). app is null");
              }
              return;
            }
            String appName = app.getName();
            appEventDataList.put(appName, newEvent);
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug("CoreReportDataManager.appReloaded().  Exception is " + e);
            }
          }
        }
      });
      } catch (InterruptedException e) {
    if (log.isEnabled(LogLevels.DEBUG)) {
      log.debug("CoreReportDataManager.appReloaded() interrupted", e);
    }
      }

  }

  /**
   * Removes by application name; an unload for a name that was never stored changes nothing.
   */
  public void appUnloaded(ApplicationEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.appUnloaded() called.");
    }
    final Event newEvent = event;

    try {
      workers.execute("APP_UNLOADED", new Runnable() {
            public void run() {
              try {
                Application app = ((ApplicationEvent)newEvent).getApplication();
                if (app == null) {
                  if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug(
                            "CoreReportDataManager.appUnloaded(). app is null");
                  }
                  return;
                }
                String appName = app.getName();
                appEventDataList.remove(appName);
              } catch (Exception e) {
                if (log.isEnabled(LogLevels.DEBUG)) {
                  log.debug("CoreReportDataManager.appUnloaded().  Exception is " + e);
                }
              }
            }

          });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.appUnloaded() interrupted", e);
      }
    }

  }

  /**
   * Records the live task by id and bumps the cumulative started count for its application. That
   * count is never decreased when a task ends, so it means tasks started since the last reset.
   * formAppTaskSummary derives Completed as this count minus the tasks still present in
   * appTaskEventDataList.
   */
  public void taskStarted(ApplicationTaskEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.taskStarted() called.");
    }
    final Event newEvent = event;
    try {
      workers.execute("APP_TASK_STARTED", new Runnable() {
        public void run() {
          try {
            ApplicationTask task = ((ApplicationTaskEvent)newEvent).getTask();
            if (task == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.taskStarted(). task is null");
              }
              return;
            }
            String id = "" + task.getId();
            appTaskEventDataList.put(id, newEvent);
            Application application = task.getApplication();
            // Tasks with no application are counted under "N/A". formAppTaskSummary matches its
            // Running column by application name, and parseAppTaskEvent writes the same "N/A" for
            // a missing application.
            String appName = "N/A";
            if (application != null) {
              appName = application.getName();
            }

            // The read-increment-put sequence runs under the counter's monitor because
            // resetCoreStats() clears and refills the same table while holding that lock. Example:
            // two starts for application A leave A mapped to 2, and a third start makes it 3.
            synchronized (appTaskTotalCounter) {
              if (appTaskTotalCounter.containsKey(appName)) {
                long currCount = ( (Long) appTaskTotalCounter.get(appName)).longValue();
                currCount++;
                appTaskTotalCounter.put(appName, new Long(currCount));
              } else {
                appTaskTotalCounter.put(appName, new Long(1));
              }
            }
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug("CoreReportDataManager.tastStarted().  Exception is " + e);
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.tastStarted() interrupted", e);
      }
    }

  }

  /**
   * Removes the task from the live table only; its start, already counted in appTaskTotalCounter,
   * now appears as Completed in the summary.
   */
  public void taskEnded(ApplicationTaskEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.taskEnded() called.");
    }
    final Event newEvent = event;
    try {
      workers.execute("APP_TASK_ENDED", new Runnable() {
        public void run() {
          try {
            ApplicationTask task = ((ApplicationTaskEvent)newEvent).getTask();
            if (task == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.taskEnded(). task is null");
              }
              return;
            }
            String id = "" + task.getId();
            appTaskEventDataList.remove(id);
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug("CoreReportDataManager.taskEnded().  Exception is " + e);
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.taskEnded() interrupted", e);
      }
    }


  }

  /**
   * Handled exactly like taskEnded, so an aborted task is also reported as Completed.
   */
  public void taskAborted(ApplicationTaskEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.taskAborted() called.");
    }
    final Event newEvent = event;
    try {
      workers.execute("APP_TASK_ABORTED", new Runnable() {
        public void run() {
          try {
            ApplicationTask task = ((ApplicationTaskEvent)newEvent).getTask();
            if (task == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.taskAborted(). task is null");
              }
              return;
            }
            String id = "" + task.getId();
            appTaskEventDataList.remove(id);
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug("CoreReportDataManager.taskAborted().  Exception is " + e);
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.taskAborted() interrupted", e);
      }
    }
  }

  /**
   * Only logged; the aborting task stays in the live table until taskAborted or taskEnded removes
   * it.
   */
  public void taskAborting(ApplicationTaskEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.taskAborting() called.");
    }

  }

  public void taskChannelsAdded(ApplicationTaskEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.taskChannelsAdded() called.");
    }

  }

  public void taskChannelsRemoved(ApplicationTaskEvent event) {

    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.taskChannelsRemoved() called.");
    }

  }

  /**
   * Counts a contact only the first time its id is seen, so if both contactInitiated and
   * contactReceived arrive for one id, only the first changes the counters. Contacts with a false
   * reporting property still go into contactEventDataList, so they show in detail and search
   * reports and can be cleared. Such contacts never touch the counters or the displayable table.
   */
  public void contactInitiated(ContactEvent event) {

    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactInitiated() called.");
    }

    final ContactEvent contactEv = event;
    try {
      workers.execute("CONTACT_INITIATED", new Runnable() {
        public void run() {
          if (contactEv == null) {
             if (log.isEnabled(LogLevels.XDEBUG)) {
               log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactInitiated() called. contactEv is null.");
             }
             return;
           }
           Contact contact = contactEv.getContact();
           if (contact == null) {
             if (log.isEnabled(LogLevels.XDEBUG)) {
               log.debug(LogLevels.XDEBUG,
                    "CoreReportDataManager.contactInitiated() called. contact is null.");
             }
             return;
           }

           String contactTypeName = contact.getType();
           if (log.isEnabled(LogLevels.XDEBUG)) {
             log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactInitiated().  contactTypeName is " + contactTypeName);
           }
           // Ids become strings so every table, report lookup and clearCall argument uses the same
           // string key.
           String contactID = "" + contact.getId();
           // This Boolean decides whether the contact feeds the summary counters and the
           // displayable table.
           Boolean report = (Boolean)contact.getReportingProperty(1);
           if (log.isEnabled(LogLevels.XDEBUG3)) {
             log.debug(LogLevels.XDEBUG3,"CoreReportDataManager.contactInitiated() getReportingProperty : "
                     + report.booleanValue()
                     + " contact classa type : "
                     + contact.getClass().getName());
           }
           // Example: a reportable inbound contact seen here for the first time increments Inbound
           // and Active for its type and enters both tables. A later event with the same id finds
           // the key present and changes nothing.
           if (contactEventDataList.containsKey(contactID) == false) {
             if (report.booleanValue() == true) {
               if (contact.isInbound() == true) {
                 csd.contactDataIncrement(null, "Inbound", contactTypeName);
               } else {
                 csd.contactDataIncrement(null, "Outbound", contactTypeName);
               }
               displayableContactEventDataList.put(contactID, contactEv);
               csd.contactDataIncrement(null, "Active", contactTypeName);
              }
              contactEventDataList.put(contactID, contactEv);
            }

        }
     });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.contactInitiated() interrupted", e);
      }
    }
  }

  /**
   * Mirrors contactInitiated step for step. Whichever of the two events the executor runs first
   * does the counting, and the other finds the id already stored.
   */
  public void contactReceived(ContactEvent event) {

    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactReceived() called.");
    }

    final ContactEvent contactEv = event;

    try {
      workers.execute("CONTACT_RECEIVED", new Runnable() {
        public void run() {
          if (contactEv == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactReceived() called. contactEv is null.");
            }
            return;
          }
          Contact contact = contactEv.getContact();
          if (contact == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,
                   "CoreReportDataManager.contactReceived() called. contact is null.");
            }
            return;
          }

          String contactTypeName = contact.getType();
          if (log.isEnabled(LogLevels.XDEBUG)) {
            log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactReceived().  contactTypeName is "
                    + contactTypeName
                    + " , Contact class : " + contact.getClass().getName());
          }
          String contactID = "" + contact.getId();
          Boolean report = (Boolean)contact.getReportingProperty(1);
          if (log.isEnabled(LogLevels.XDEBUG3)) {
            log.debug(LogLevels.XDEBUG3,"CoreReportDataManager.contactReceived() getReportingProperty : "
                    + report.booleanValue()
                    + " contact classa type : "
                    + contact.getClass().getName());
          }
          if (contactEventDataList.containsKey(contactID) == false) {
            if (report.booleanValue() == true) {
              if (contact.isInbound() == true) {
                csd.contactDataIncrement(null, "Inbound", contactTypeName);
              } else {
                csd.contactDataIncrement(null, "Outbound", contactTypeName);
              }
              displayableContactEventDataList.put(contactID, contactEv);
              csd.contactDataIncrement(null, "Active", contactTypeName);
             }
             contactEventDataList.put(contactID, contactEv);
           }

        }
    });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.contactReceived() interrupted", e);
      }
    }

  }

  public void contactAccepted(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactAccepted(). Ignored.");
    }
  }

  /**
   * Removes the contact from both live tables whatever its reporting property. For reportable
   * contacts it then counts Terminated and applies -1 to Active, offsetting the increment made
   * when the contact was first seen. It also files the contact under Remote or Local within
   * Terminated, and counts Abandoned when a context exists that was never marked handled. A
   * contact with no context is never counted as Abandoned.
   */
  public void contactTerminated(ContactEvent event) {

    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactTerminated() called.");
    }
    final ContactEvent contactEv = event;

    try {
      workers.execute("CONTACT_TERMINATED", new Runnable() {
        public void run() {

          if (contactEv == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactTerminated() called. contactEv is null.");
            }
            return;
          }

          Contact contact = contactEv.getContact();
          if (contact == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,
                   "CoreReportDataManager.contactTerminated() called. contact is null.");
            }
            return;
          }


          String contactTypeName = contact.getType();
          if (log.isEnabled(LogLevels.XDEBUG)) {
            log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactTerminated().  contactTypeName is " + contactTypeName);
          }
          String contactID = "" + contact.getId();
          // Removal happens before the reporting check so that non-reportable contacts also leave
          // the detail and search reports.
          contactEventDataList.remove(contactID);
          displayableContactEventDataList.remove(contactID);
          Boolean report = (Boolean)contact.getReportingProperty(1);
          if (log.isEnabled(LogLevels.XDEBUG3)) {
            log.debug(LogLevels.XDEBUG3,"CoreReportDataManager.contactTerminated() getReportingProperty : "
                    + report.booleanValue()
                    + " contact classa type : "
                    + contact.getClass().getName());
          }

          if (report.booleanValue() == true) {
            csd.contactDataIncrement(null, "Terminated", contactTypeName);
            csd.contactDataInsertion(null, "Active", contactTypeName, -1);
            // The two-string form pairs a sub-key with a category, here Remote or Local with
            // Terminated. Other handlers use the same form to pair Rejected with a reason and
            // Aborted with an exception name.
            if (contactEv.isRemote())
            {
                csd.contactDataIncrement("Terminated", "Remote", contactTypeName);
            }
            else{
                csd.contactDataIncrement("Terminated", "Local", contactTypeName);
            }
            if (contact.getContext() != null) {
              if (!contact.getContext().isHandled()) {
                csd.contactDataIncrement(null, "Abandoned", contactTypeName);
              }
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.contactTerminated() interrupted", e);
      }
    }

  }

  /**
   * Same table removal, Active offset and Abandoned rule as contactTerminated, with Rejected as
   * the category. The sub-key is the reason's display text in the JVM default locale, so the
   * breakdown keys change if that locale changes.
   */
  public void contactRejected(ContactEvent event) {

    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactRejected() called.");
    }

    final ContactEvent contactEv = event;
    try {
      workers.execute("CONTACT_REJECTED", new Runnable() {
        public void run() {
          if (contactEv == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactRejected() called. contactEv is null.");
            }
            return;
          }
          Contact contact = contactEv.getContact();
          if (contact == null) {
           if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,
                   "CoreReportDataManager.contactRejected() called. contact is null.");
            }
            return;
          }

          String contactTypeName = contact.getType();
          if (log.isEnabled(LogLevels.XDEBUG)) {
            log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactRejected().  contactTypeName is " + contactTypeName);
          }
          String contactID = "" + contact.getId();
          contactEventDataList.remove(contactID);
          displayableContactEventDataList.remove(contactID);
          Boolean report = (Boolean)contact.getReportingProperty(1);
          if (log.isEnabled(LogLevels.XDEBUG3)) {
            log.debug(LogLevels.XDEBUG3,"CoreReportDataManager.contactRejected() getReportingProperty : "
                    + report.booleanValue()
                    + " contact classa type : "
                    + contact.getClass().getName());
          }

          if (report.booleanValue() == true) {
            csd.contactDataIncrement(null, "Rejected", contactTypeName);
            csd.contactDataInsertion(null, "Active", contactTypeName, -1);
            String reasonCode
                = Contact.Reason.getDisplayString(contactEv.getReason(),
                                                  Locale.getDefault());
            csd.contactDataIncrement("Rejected", reasonCode, contactTypeName);
            if(contact.getContext()!=null){
              if(contact.getContext().isHandled()== false){
                 csd.contactDataIncrement(null, "Abandoned", contactTypeName);
              }
           }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.contactRejected() interrupted", e);
      }
    }

  }

  public void contactConnecting(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactConnecting(). Ignored.");
    }
  }

  /**
   * Treats connection as the end of the contact for reporting purposes. The contact leaves both
   * live tables, Connected goes up and Active drops by one. Abandoned is counted here too when a
   * context is present and not handled.
   */
  public void contactConnected(ContactEvent event) {

    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactConnected() called.");
    }

    final ContactEvent contactEv = event;
    try {
      workers.execute("CONTACT_CONNECTED", new Runnable() {
        public void run() {
          if (contactEv == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactConnected() called. contactEv is null.");
            }
            return;
          }
          Contact contact = contactEv.getContact();
          if (contact == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,
                   "CoreReportDataManager.contactConnected() called. contact is null.");
            }
                return;
          }

          String contactTypeName = contact.getType();
          if (log.isEnabled(LogLevels.XDEBUG)) {
            log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactConnected().  contactTypeName is " + contactTypeName);
          }
          String contactID = "" + contact.getId();
          contactEventDataList.remove(contactID);
          displayableContactEventDataList.remove(contactID);
          Boolean report = (Boolean)contact.getReportingProperty(1);
          if (log.isEnabled(LogLevels.XDEBUG3)) {
            log.debug(LogLevels.XDEBUG3,"CoreReportDataManager.contactConnected() getReportingProperty : "
                    + report.booleanValue()
                    + " contact classa type : "
                    + contact.getClass().getName());
          }
          if (report.booleanValue() == true) {
            csd.contactDataIncrement(null, "Connected", contactTypeName);
            csd.contactDataInsertion(null, "Active", contactTypeName, -1);
            if (contact.getContext() != null) {
              if (!contact.getContext().isHandled()) {
                csd.contactDataIncrement(null, "Abandoned", contactTypeName);
              }
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.contactConnected() interrupted", e);
      }
    }
  }

  /**
   * Counts Aborted, then files the exception's simple class name under Aborted, or None when the
   * event carries no exception. For three wrapper types it also files the wrapped cause's simple
   * name under the exception's name. Active then drops by one, and Abandoned applies as in the
   * other terminal handlers.
   */
  public void contactAborted(ContactEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactAborted() called.");
    }
    final ContactEvent contactEv = event;
    try {
      workers.execute("CONTACT_ABORTED", new Runnable() {
        public void run() {
          if (contactEv == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactAborted() called. contactEv is null.");
            }
            return;
          }

          Contact contact = contactEv.getContact();
          if (contact == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,
                   "CoreReportDataManager.contactAborted() called. contact is null.");
            }
                return;
          }

          String contactTypeName = contact.getType();
          if (log.isEnabled(LogLevels.XDEBUG)) {
            log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactAborted().  contactTypeName is " + contactTypeName);
          }
          String contactID = "" + contact.getId();
          contactEventDataList.remove(contactID);
          displayableContactEventDataList.remove(contactID);
          Boolean report = (Boolean)contact.getReportingProperty(1);
          if (log.isEnabled(LogLevels.XDEBUG3)) {
            log.debug(LogLevels.XDEBUG3,"CoreReportDataManager.contactAborted() getReportingProperty : "
                    + report.booleanValue()
                    + " contact classa type : "
                    + contact.getClass().getName());
          }
          if (report.booleanValue() == true) {
            csd.contactDataIncrement(null, "Aborted", contactTypeName);
            Throwable ex = contactEv.getException();
            String exceptionName = "None";
            if (ex != null) {
              // Class.toString() yields "class " plus the qualified name, so cutting after the
              // last dot leaves the simple name. "class java.lang.IllegalStateException" becomes
              // "IllegalStateException", and "class a.b.Outer$Inner" becomes "Outer$Inner". With
              // no dot, lastIndexOf returns -1 and substring(0) keeps the whole "class Foo".
              String fullExceptionName = ex.getClass().toString();
              int i = fullExceptionName.lastIndexOf(".");
              exceptionName = fullExceptionName.substring(i + 1);
              csd.contactDataIncrement("Aborted", exceptionName, contactTypeName);

              // Only these three wrapper types are unwrapped, and only one level deep; for any
              // other type root stays null and no second-level entry is made. Example: a
              // WFClassInvocationException whose root cause is a NumberFormatException increments
              // NumberFormatException under WFClassInvocationException.
              Throwable root = null;
              if (ex instanceof WFClassInvocationException) {
                root = ( (WFClassInvocationException) ex).getRootCause();
              } else if (ex instanceof ApplicationTargetException) {
                root = ( (ApplicationTargetException) ex).getTargetException();
              } else if (ex instanceof ExpressionTargetException) {
                root = ( (ExpressionTargetException) ex).detail;
              }

              if (root != null) {
                String fullRootName = root.getClass().toString();
                i = fullRootName.lastIndexOf(".");
                String rootName = fullRootName.substring(i + 1);

                csd.contactDataIncrement(exceptionName,
                                         rootName,
                                         contactTypeName);
               }
               root = null;
            } else {
              csd.contactDataIncrement("Aborted", exceptionName, contactTypeName);
            }
            csd.contactDataInsertion(null, "Active", contactTypeName, -1);
            if (contact.getContext() != null) {
              if (!contact.getContext().isHandled()) {
                csd.contactDataIncrement(null, "Abandoned", contactTypeName);
              }
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.contactAborted() interrupted", e);
      }
    }
  }

  public void contactAborting(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactAborting(). Ignored.");
    }
  }

  /**
   * Only increments Handled for reportable contacts; the contact stays in both live tables. The
   * handled flag itself is read later from the contact's context by the terminal handlers and by
   * the reset.
   */
  public void contactHandled(ContactEvent event) {
   if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactHandled() called.");
    }
    final ContactEvent contactEv = event;
    try {
      workers.execute("CONTACT_HANDLED", new Runnable() {
        public void run() {
          if (contactEv == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactHandled() called. contactEv is null.");
            }
            return;
          }
          Contact contact = contactEv.getContact();
          if (contact == null) {
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug(LogLevels.XDEBUG,
                   "CoreReportDataManager.contactHandled() called. contact is null.");
            }
              return;
          }

          String contactTypeName = contact.getType();
          if (log.isEnabled(LogLevels.XDEBUG)) {
            log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactHandled().  contactTypeName is " + contactTypeName);
          }
          Boolean report = (Boolean)contact.getReportingProperty(1);
          if (log.isEnabled(LogLevels.XDEBUG3)) {
            log.debug(LogLevels.XDEBUG3,"CoreReportDataManager.contactHandled() getReportingProperty : "
                    + report.booleanValue()
                     + " contact classa type : "
                     + contact.getClass().getName());
          }
          if (report.booleanValue() == true) {
            csd.contactDataIncrement(null, "Handled", contactTypeName);
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.contactHandled() interrupted", e);
      }
    }

  }

  public void contactConnectOffering(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactConnectOffering(). Ignored.");
    }
  }

  public void contactConnectAcknowledged(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactConnectAcknowledged(). Ignored.");
    }
  }

  public void contactConnectFailed(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactConnectFailed(). Ignored.");
    }
  }

  public void contactAttributed(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactAttributed(). Ignored.");
    }
  }

  public void contactChannelsAdded(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactChannelsAdded(). Ignored.");
    }
  }

  public void contactChannelsRemoved(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactChannelsRemoved(). Ignored.");
    }
  }

  public void contactImplIdChanged(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactImplIdChanged(). Ignored.");
    }
  }

  public void contactSessionChanged(ContactEvent event) {
    if (log.isEnabled(XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"contactSessionChanged(). Ignored.");
    }
  }


  /**
   * Stores the creation event under the session id. getId() has its own catch, so a session whose
   * id lookup throws NullPointerException is skipped with a debug line instead of being stored
   * under the empty-string key.
   */
  public void sessionCreated(SessionEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.sessionCreated() called.");
    }
    final SessionEvent newEvent = event;
    try {
      workers.execute("SESSION_CREATED", new Runnable() {
        public void run() {
          try {
            Session session = newEvent.getSession();
            if (session == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.sessionCreated(). session is null");
              }
              return;
            }
            String id = "";
            try {
              id = "" + session.getId();
            } catch (NullPointerException ne) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.sessionCreated(). session.getId() caused NullpointerException.");
              }
              return;
            }
            sessionEventDataList.put(id, newEvent);
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug("CoreReportDataManager.sessionCreated().  Exception is " + e);
            }
          }
        }
      });
    } catch (InterruptedException e) {
    if (log.isEnabled(LogLevels.DEBUG)) {
      log.debug("CoreReportDataManager.sessionCreated() interrupted", e);
    }
    }

   }

  /**
   * Removes both the stored event and any idle start time, so a disposed session leaves nothing
   * behind in the session reports.
   */
  public void sessionDisposed(SessionEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.sessionDisposed() called.");
    }
    final SessionEvent newEvent = event;
    try {
      workers.execute("SESSION_DISPOSED", new Runnable() {
        public void run() {
          try {
            Session session = newEvent.getSession();
            if (session == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.sessionDisposed(). session is null");
              }
              return;
            }
            String id = "";
            try {
              id = "" + session.getId();
            } catch (NullPointerException ne) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.sessionDisposed(). session.getId() caused NullpointerException.");
              }
              return;
            }
            sessionEventDataList.remove(id);
            sessionIdleRecord.remove(id);
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug(
                  "CoreReportDataManager.sessionDisposed().  Exception is " + e);
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.sessionDisposed() interrupted", e);
      }
    }

  }

  /**
   * Records when the session became idle, using the event's time rather than the time the executor
   * runs the task, so queueing delay does not shorten the reported idle time. A second idle event
   * for the same id overwrites the earlier start.
   */
  public void sessionIdle(SessionEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.sessionIdle() called.");
    }
    final SessionEvent newEvent = event;
    try {
      workers.execute("SESSION_IDLE", new Runnable() {
        public void run() {
          try {
            Session session = newEvent.getSession();
            if (session == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.sessionIdle(). session is null");
              }
              return;
            }
            String id = "";
            try {
              id = "" + session.getId();
            } catch (NullPointerException ne) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.sessionIdle(). session.getId() caused NullpointerException.");
              }
              return;
            }
            sessionIdleRecord.put(id, new Long( newEvent.getTime().getTime()));
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug(
                  "CoreReportDataManager.sessionIdle().  Exception is " + e);
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.sessionIdle() interrupted", e);
      }
    }

  }

  /**
   * Clears the idle start only when the session's current state is something other than
   * Session.Idle. When the state is null or still idle, the record is kept and parseSessionEvent
   * keeps showing idle time. The three handlers below apply the same rule.
   */
  public void sessionInUse(SessionEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.sessionInUse() called.");
    }
    final SessionEvent newEvent = event;
    try {
      workers.execute("SESSION_IN_USE", new Runnable() {
        public void run() {
          try {
            Session session = newEvent.getSession();
            if (session == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.sessionInUse(). session is null");
              }
              return;
            }
            String id = "";
            try {
              id = "" + session.getId();
            } catch (NullPointerException ne) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("CoreReportDataManager.sessionInUse(). session.getId() caused NullpointerException.");
              }
              return;
            }
            // The state comes from the session when the task runs, not from the event, so it
            // reflects the session at that moment.
            Session.State st = session.getState();
            if (st != null) {
              if (!(st instanceof Session.Idle)) {
                sessionIdleRecord.remove(id);
              }

            }
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug(
                  "CoreReportDataManager.sessionInUse().  Exception is " + e);
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.sessionInUse() interrupted", e);
      }
    }
  }

  public void parentChanged(SessionEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.parentChanged() called.");
    }

    final SessionEvent newEvent = event;
    try {
      workers.execute("SESSION_PARENT_CHANGED", new Runnable() {
        public void run() {
          try {
            Session session = newEvent.getSession();
            if (session == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.parentChanged(). session is null");
              }
              return;
            }
            String id = "";
            try {
              id = "" + session.getId();
            } catch (NullPointerException ne) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.parentChanged(). session.getId() caused NullpointerException.");
              }
              return;
            }
            Session.State st = session.getState();
            if (st != null) {
              if (!(st instanceof Session.Idle)) {
                sessionIdleRecord.remove(id);
              }
            }
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug(
                  "CoreReportDataManager.parentChanged().  Exception is " + e);
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.parentChanged() interrupted", e);
      }
    }
  }

  /**
   * Reacts to a session event and only re-checks the idle record; the contact tables are not
   * touched here.
   */
  public void contactAdded(SessionEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactAdded() called.");
    }

    final SessionEvent newEvent = event;
    try {
      workers.execute("SESSION_CONTACT_ADDED", new Runnable() {
        public void run() {
          try {
            Session session = newEvent.getSession();
            if (session == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.contactAdded(). session is null");
              }
              return;
            }
            String id = "";
            try {
              id = "" + session.getId();
            } catch (NullPointerException ne) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.contactAdded(). session.getId() caused NullpointerException.");
              }
              return;
            }
            Session.State st = session.getState();
            if (st != null) {
              if (!(st instanceof Session.Idle)) {
                sessionIdleRecord.remove(id);
              }
            }
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug(
                  "CoreReportDataManager.contactAdded().  Exception is " + e);
            }
            }
        }
     });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.contactAdded() interrupted", e);
      }
    }
  }

  public void contactRemoved(SessionEvent event) {
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.contactRemoved() called.");
    }

    final SessionEvent newEvent = event;
    try {
      workers.execute("SESSION_CONTACT_REMOVED", new Runnable() {
        public void run() {
          try {
            Session session = newEvent.getSession();
            if (session == null) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.contactRemoved(). session is null");
              }
              return;
            }
            String id = "";
            try {
              id = "" + session.getId();
            } catch (NullPointerException ne) {
              if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                        "CoreReportDataManager.contactRemoved(). session.getId() caused NullpointerException.");
              }
              return;
            }
            Session.State st = session.getState();
            if (st != null) {
              if (!(st instanceof Session.Idle)) {
                sessionIdleRecord.remove(id);
              }

            }
          } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug(
                  "CoreReportDataManager.contactRemoved().  Exception is " + e);
            }
          }
        }
      });
    } catch (InterruptedException e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.contactRemoved() interrupted", e);
      }

    }
  }

  public void refreshConfigData() {
    /* nothing to do for now */
  }

  /**
   * Formats startTime with the short date and short time styles of the default locale, in the
   * primary cluster zone. Passing a Long works because DateFormat.format(Object) accepts a Number
   * and treats it as epoch milliseconds.
   */
  public String getStartTIme() {
    DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    fmt.setTimeZone(this.getTimeZone());
    String dataCollectSinceDate = fmt.format(new Long(startTime));
    return dataCollectSinceDate;
  }

  /**
   * Falls back to the JVM default zone when the cluster reports no primary zone, logging a module
   * runtime failure on every such call. start(), getStartTIme() and generateTimeString() all
   * obtain their zone here.
   */
  public TimeZone getTimeZone() {
    TimeZone primaryTZ = ctz.getPrimaryTimezone();
    if (primaryTZ == null) {
     log.log(
              "ModuleRunTimeFailure",
              new Object[] {
              "Core Real-time Reporting Subsystem",
              "Can't get primary time zone",
              new Exception("Primary Timezone is null")
              });

      primaryTZ = Calendar.getInstance().getTimeZone();
    }
    return primaryTZ;
  }

  /**
   * Produces only the time of day in the primary zone, with no date. An epoch value of 3,723,000
   * ms prints 01:02:03 when the primary zone is UTC. An entry older than a day therefore shows
   * only its clock time.
   */
  public String generateTimeString(long millisec) {
    Date time = new Date(millisec);

    SimpleDateFormat format = new SimpleDateFormat(
        "HH:mm:ss");
    TimeZone primaryTZ = this.getTimeZone();
    format.setTimeZone(primaryTZ);

    String result = format.format(time);
    return result;
  }

  /**
   * Elapsed time from startTime to now as hours:minutes:seconds with no zero padding. Example:
   * 3,723,500 ms gives 3723 s, so seconds is 3; 62 minutes leaves 2 minutes and 1 hour, producing
   * "1:2:3". A start 1,500 ms in the future gives -1 s and "0:0:-1".
   */
  public String generateDuration(long startTime) {
    long duration = System.currentTimeMillis() - startTime;

    long durationInSeconds = duration / 1000;
    // Each remainder lies between -59 and 59, so the byte casts keep the value; hours stay a long
    // and are not wrapped at 24.
    byte secondsTemp = (byte) (durationInSeconds % 60);
    durationInSeconds /= 60;
    byte minutesTemp = (byte) (durationInSeconds % 60);
    durationInSeconds /= 60;
    long hoursTemp = durationInSeconds;
    String result = "" + hoursTemp + ":" + minutesTemp + ":" + secondsTemp;
    return result;
  }


  // for resource bundle code
  public Vector getHeaderList(String reportType) {
    ResourceBundle currBundle = null;
    Vector header = null;

    try {
    currBundle = ResourceBundle.getBundle("com.cisco.wf.subsystems.corereporting.SubsystemCoreRTRResource");
    String[] list = (String[]) currBundle.getObject(reportType);

      if (list != null) {
        header = new Vector();
        for (int i = 0; i < list.length; i++) {
          header.add(i, list[i]);
        }
      }
    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
          log.debug("CoreReportDataManager.getHeaderList(). " + e);
      }
    }
    return header;
  }

  /**
   * Never returns null: a null argument and a toString() that throws both give an empty string.
   */
  public String getValue(Object ob) {
    try {
      if (ob == null) {
        return new String("");
      }
      return ob.toString();
    } catch (Exception e) {
      return new String("");
    }

  }

  private Vector getDefaultSummaryVector() {
    return new Vector();
  }

  /**
   * Writes data into SubsystemCoreRTR.cashReportToDiskLocation, adding the platform separator when
   * the path lacks one; a directory /var/rtr and fileName r.html give /var/rtr/r.html on a Unix
   * host. Synchronized so two requests cannot interleave writes. Returns TRUE only when the bytes
   * were written and the stream closed without an exception, and FALSE otherwise.
   */
  public synchronized Boolean cashReportToDisk(URL fileLocation,
                                               String fileName, String data) {
    OutputStream fout = null;
    Boolean result = Boolean.FALSE;
    String path = SubsystemCoreRTR.cashReportToDiskLocation;
    try {

      String separator = System.getProperty("file.separator");

      if (!path.endsWith(separator)) {
        path += separator;
      }

      String file = path + fileName;

      if (log.isEnabled(LogLevels.XDEBUG)) {
        log.debug(LogLevels.XDEBUG,"CoreReportDataManager.cashReportToDisk(). file is  " + file);
      }
      File testFile = new File(file);
      if (testFile.exists() == true) {
        testFile.delete();
      }
      fout = new FileOutputStream(testFile);
      // getBytes() uses the JVM default charset, so non-ASCII report text is stored in that
      // encoding.
      byte[] dataInByte = data.getBytes();
      fout.write(dataInByte);
      fout.flush();
      fout.close();
      result = Boolean.TRUE;
    } catch (Exception e) {
      result = Boolean.FALSE;
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.cashReportToDisk(). ", e);
      }
      e.printStackTrace();
    } finally {
      // When write() throws, this is the only close the stream gets. After a normal close in the
      // try block, closing a FileOutputStream again has no further effect.
      try {
        if (fout != null) {
          fout.close();
        }
      } catch (IOException e1) {
          log.debug("CoreReportDataManager.cashReportToDisk(). ", e1);
      }
    }
    return result;
  }

  /**
   * Per-application count of tasks started since the last reset, keyed by application name or
   * "N/A" and guarded by its own monitor.
   */
  private Hashtable appTaskTotalCounter = new Hashtable();
  /**
   * Contact counters by category and contact type. resetCoreStats() clears and rebuilds them while
   * holding this object's monitor, and getContactSummary() hands out this same object.
   */
  private ContactSummaryData csd = new ContactSummaryData();
  /**
   * Maps a session id string to a Long holding the epoch milliseconds at which the session last
   * became idle.
   */
  private Hashtable sessionIdleRecord = new Hashtable();


  /**
   * Builds one task row: id, application name or "N/A", start time of day, and elapsed h:m:s since
   * the start. Positions must match the ApplicationTask header list, because getAppTasksByAppName
   * and formAppTaskSummary read the application column by that header's index. Returns null for a
   * null task or any exception, and callers skip null rows.
   */
  private Vector parseAppTaskEvent(Event event) {
    Vector data = null;
    try {
      ApplicationTask task = ( (ApplicationTaskEvent) event).getTask();
      if (task == null) {
        if (log.isEnabled(LogLevels.DEBUG)) {
          log.debug("CoreReportDataManager.parseAppTaskEvent(). task is null");
        }
        return null;
      }
      String id = "" + task.getId();
      long timeStamp = task.getTime();
      String time = generateTimeString(timeStamp);
      String duration = generateDuration(timeStamp);
      Application application = task.getApplication();
      String appName = "N/A";

      if (application != null) {
        appName = application.getName();
      }

      data = new Vector();
      data.add(0, "" + id);
      data.add(1, appName);
      data.add(2, time);
      data.add(3, duration);
    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.parseAppTaskEvent(). Exception e "
                  + e);
      }
      return null;
    }
    return data;
  }

  /**
   * Builds a seven-column application row from the Application object's values at report time.
   * When the application has no configuration, type, id and description are empty and max sessions
   * is 0. Column 5 holds an Integer rather than a String.
   */
  private Vector parseAppEvent(Event event) {
    Vector data = null;
    try {
      Application app = ( (ApplicationEvent) event).getApplication();

      if (app == null) {
        if (log.isEnabled(LogLevels.DEBUG)) {
          log.debug(
              "CoreReportDataManager.parseAppEvent(). app is null");
        }
        return null;
      }
      String appName = app.getName();

      String isEnabled = (Boolean.valueOf(app.isEnabled())).toString();

      String isValid = (Boolean.valueOf(app.isValid())).toString();

      ApplicationCfg cfg = app.getCfg();
      String type = "";
      String id = "";
      String desc = "";
      Integer maxSession = Integer.valueOf(0);
      if (cfg != null) {
        type = cfg.getType();
        id = "" + cfg.getId();
        desc = cfg.getDescription();
        maxSession = Integer.valueOf(cfg.getMaxSessions());
      }

      data = new Vector();
      data.add(0, appName);
      data.add(1, "" + id);
      data.add(2, type);
      data.add(3, desc);
      data.add(4, isEnabled);
      data.add(5, maxSession);
      data.add(6, isValid);

    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.parseAppEvent(). Exception e "
                  + e);
      }
      return null;
    }

    return data;
  }

  /**
   * Builds a ten-column contact row. getContactsByAppTaskId and getContactsBySessionId compare
   * column 8 (task id) and column 9 (session id), found through the header's "Task" and "Session"
   * positions. Empty strings stand for a missing impl id, application, task or session. isHandled
   * is "false" when there is no context.
   */
  private Vector parseContactEvent(Event event) {
    Vector data = null;
    try {
      Contact contact = ( (ContactEvent) event).getContact();

      if (contact == null) {
        if (log.isEnabled(LogLevels.DEBUG)) {
          log.debug("CoreReportDataManager.parseContactEvent(). contact is null");
        }
        return null;
      }
      String id = "" + contact.getId();
      String type = contact.getType();
      String implId = "";
      // A null impl id makes toString() throw; the catch keeps the row with an empty impl id
      // instead of dropping the contact.
      try {
        implId = contact.getImplId().toString();
      } catch (NullPointerException ne) {
        if (log.isEnabled(LogLevels.DEBUG)) {
          log.debug("CoreReportDataManager.parseContactEvent(). impl id is null.");
        }
      }

      String aborting = (Boolean.valueOf(contact.isAborting())).toString();
      String sessionId = "";
      Session session = contact.getSession();
      if (session != null) {
        sessionId = "" + session.getId();
      }

      long timeStamp = contact.getTime();
      String time = generateTimeString(timeStamp);
      String duration = generateDuration(timeStamp);

      ContactContext ctx = contact.getContext();
      String isHandled = (Boolean.valueOf(false)).toString();
      if (ctx != null) {
        isHandled = (Boolean.valueOf(ctx.isHandled())).toString();
      }

      Application app = contact.getApplication();
      String appName = "";
      if (app != null) {
        appName = app.getName();
      }
      String task = "";
      ApplicationTask appTask = contact.getTask();
      if (appTask != null) {
        task = "" + contact.getTask().getId();
      }

      data = new Vector();
      data.add(0, "" + id);
      data.add(1, type);
      data.add(2, implId);
      data.add(3, time);
      data.add(4, duration);
      data.add(5, isHandled);
      data.add(6, aborting);

      data.add(7, appName);
      data.add(8, task);
      data.add(9, sessionId);

    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.parseContactEvent(). Exception e "
                  + e);
      }
      return null;
    }
    return data;
  }

  /**
   * Reads all fourteen values before adding anything, so an exception from a getter leaves header
   * and data untouched. Otherwise fourteen label/value pairs are appended in lockstep, keeping
   * both vectors the same length. Values may be null and are added as they are.
   */
  private void parseCallContactData(CallContact cContact, Vector header,
                                    Vector data) {
    try {
      String id = "" + cContact.getId();
      String calledNumber = cContact.getCalledNumber();
      String dialedNumber = cContact.getDialedNumber();
      String callingNumber = cContact.getCallingNumber();
      String ani = cContact.getANI();
      String dnis = cContact.getDNIS();
      String clid = cContact.getCLID();
      String type = cContact.getArrivalTypeString();
      String lrd = cContact.getLastRedirectedNumber();
      String originalCalledNumber = cContact.getOriginalCalledNumber();
      String originalDialedNumber = cContact.getOriginalDialedNumber();
      String userToUserInfo = cContact.getUserToUserInfo();
      String aniIIDigits = cContact.getANIIIDigits();
      String ced = cContact.getCED();

      header.add("Call Contact ID");
      data.add("" + id);
      header.add("Called Number");
      data.add(calledNumber);
      header.add("Dialed Number");
      data.add(dialedNumber);
      header.add("Calling Number");
      data.add(callingNumber);
      header.add("ANI");
      data.add(ani);
      header.add("DNIS");
      data.add(dnis);
      header.add("CLID");
      data.add(clid);
      header.add("Arrival Type");
      data.add(type);
      header.add("Last Redirected Number");
      data.add(lrd);
      header.add("Original Called Number");
      data.add(originalCalledNumber);
      header.add("Original Dialed Number");
      data.add(originalDialedNumber);
      header.add("User to User Info");
      data.add(userToUserInfo);
      header.add("ANI Digits");
      data.add(aniIIDigits);
      header.add("CED");
      data.add(ced);
    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.parseCallContactData(). Exception e "
                  + e);
      }
    }
    return;
  }

  /**
   * Appends thirteen label/value pairs taken from the servlet request, or nothing when the contact
   * has no request. As with call contacts, every value is read before the first add, so a failure
   * adds nothing. Content length is -1 when the request does not know it, giving the string "-1".
   */
  private void parseHttpContactData(HttpContact hContact, Vector header,
                                    Vector data) {
    try {
      String id = "" + hContact.getId();
      HttpServletRequest req = hContact.getRequest();
      if (req == null) {
        return;
      }
      String authType = req.getAuthType();
      String charEncoding = req.getCharacterEncoding();
      String contentLength = "" + req.getContentLength();
      String contentType = req.getContentType();
      String contextPath = req.getContextPath();
      String HttpLanguage = LocaleFormat.getDisplayString(req.getLocale());
      String pathInfo = req.getPathInfo();
      String protocol = req.getProtocol();
      String remoteAddress = req.getRemoteAddr();
      String remoteHost = req.getRemoteHost();
      String remoteUser = req.getRemoteUser();
      String reqestedSessionId = req.getRequestedSessionId();
      String requestURL = req.getRequestURI();

      header.add("Authentication Type");
      data.add(authType);
      header.add("Character Encoding");
      data.add(charEncoding);
      header.add("Content Length");
      data.add(contentLength);
      header.add("Content Type");
      data.add(contentType);
      header.add("Context Path");
      data.add(contextPath);
      header.add("Request Language");
      data.add(HttpLanguage);
      header.add("Path Info");
      data.add(pathInfo);
      header.add("Protocol");
      data.add(protocol);
      header.add("Remote Address");
      data.add(remoteAddress);
      header.add("Remote Host");
      data.add(remoteHost);
      header.add("Remote User");
      data.add(remoteUser);
      header.add("Requested Session ID");
      data.add(reqestedSessionId);
      header.add("Request URL");
      data.add(requestURL);

    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.parseHttpContactData(). Exception e "
                  + e);
      }
    }
    return;
  }

  /**
   * Appends From, To, Subject and Attachments one pair at a time, adding each label together with
   * its value. An exception partway keeps header and data aligned but leaves out the remaining
   * pairs. Missing values become empty strings.
   */
  private void parseEmailContactData(EmailContact eContact, Vector header,
                                     Vector data) {
    try {

      InternetAddress tempFrom = eContact.getFrom();
      String fromAddress = "";
      if (tempFrom != null) {
        fromAddress = tempFrom.getAddress();
        if (fromAddress == null) {
          fromAddress = "";
        }
      }
      header.add("From");

      data.add(fromAddress);

      InternetAddress[] toAddresses = eContact.getAllRecipients();
      String recipients = "";
      if (toAddresses != null) {
        for (int i = 0; i < toAddresses.length; i++) {
          // Each address is followed by "; ", so two recipients A and B give "A; B; " with a
          // trailing separator, and no recipients give an empty string.
          recipients = recipients + toAddresses[i].getAddress() + "; ";
        }
      }
      header.add("To");
      data.add(recipients);

      String eSubject = eContact.getSubject();
      if (eSubject == null) {
        eSubject = "";
      }
      header.add("Subject");
      data.add(eSubject);

      Iterator eAttachments = eContact.getAttachements();
      String attachmentFiles = "";
      if (eAttachments != null) {
        while (eAttachments.hasNext()) {
          attachmentFiles = attachmentFiles +
              ( ( (EmailAttachement) eAttachments.next()).getFile()) + "; ";
        }
      }

      header.add("Attachments");
      data.add(attachmentFiles);

    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug(
            "CoreReportDataManager.parseEmailContactData(). Exception e " + e);
      }
    }
  }

  /**
   * Returns a list of rows rather than a single row. There is one six-column row per mapping the
   * session holds, identical except for column 1, or a single row with an empty mapping when there
   * are none; a session with mappings m1 and m2 yields two rows. Idle time is the elapsed h:m:s
   * since the recorded idle start, or empty when the session has no idle record.
   */
  private Vector parseSessionEvent(SessionEvent event) {
    Vector data = null;
    Vector record;
    try {
      Session session = event.getSession();
      if (session == null) {
        if (log.isEnabled(LogLevels.DEBUG)) {
          log.debug("CoreReportDataManager.parseSessionEvent(). session is null");
        }
        return null;
      }
      String id = "";
      try {
        id = "" + session.getId();
      } catch (NullPointerException ne) {
        if (log.isEnabled(LogLevels.DEBUG)) {
          log.debug("CoreReportDataManager.parseSessionEvent(). session.getId() caused NullpointerException.");
        }
        return null;
      }
      String parent = "";
      Session p = session.getParent();
      if (p != null) {
        parent = "" + p.getId();
      }
      String state = "";
      Session.State st = session.getState();
      if (st != null) {
        state = st.getName();
      }
      long timeStamp = session.getTime();
      String time = generateTimeString(timeStamp);

      String idle_Time = "";
      Long idleStartTime = ((Long)this.sessionIdleRecord.get(id));
      if (idleStartTime != null) {
         idle_Time = generateDuration(idleStartTime.longValue());
      }
      data = new Vector();

      Iterator mappings = session.getMappings();
      record = null;
      String mappingIds = "";
      // Stays false for both a null and an empty mappings iterator, and either case produces the
      // single fallback row.
      boolean hasAMappingId = false;
      if (mappings != null) {
        while (mappings.hasNext()) {
          hasAMappingId = true;
          record = new Vector();
          mappingIds = ""+mappings.next();
          record.add(0, id);
          record.add(1, mappingIds);
          record.add(2, parent);
          record.add(3, time);
          record.add(4, state);
          record.add(5, idle_Time);
          data.add(record);
        }
      }
      if (!hasAMappingId) {
        record = new Vector();
        record.add(0, id);
        record.add(1, mappingIds);
        record.add(2, parent);
        record.add(3, time);
        record.add(4, state);
        record.add(5, idle_Time);
        data.add(record);
      }
    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.parseSessionEvent(). Exception e " +
                  e);
      }
      return null;
    }
    record = null;
    return data;
  }

  /**
   * Report names are matched ignoring case, and any other name returns null. The live table is
   * cloned so parsing walks a snapshot while the executor keeps adding and removing tasks;
   * Hashtable.clone() copies the table, not the events it holds.
   */
  public Vector getAppTaskEventDataList(String appTaskReportType) {
    if (appTaskReportType.equalsIgnoreCase("Application Tasks Summary")) {
      return this.getAppTaskSummary();
    } else if (appTaskReportType.equalsIgnoreCase("Application Tasks")) {
      Hashtable dataList = (Hashtable) appTaskEventDataList.clone();
      return getAppTaskRealTime(dataList);
    } else {
      return null;
    }
  }

  /**
   * "Applications" returns the header followed by one row per stored application, built by
   * getApplicationList().
   */
  public Vector getAppEventDataList(String appReportType) {
    if (appReportType.equalsIgnoreCase("Applications Summary")) {
      return this.getAppSummary();
    } else if (appReportType.equalsIgnoreCase("Applications")) {
      return this.getApplicationList();
    } else {
      return null;
    }
  }

  /**
   * "Contacts Summary" returns the live counter object wrapped in a one-element Vector. "Contacts"
   * returns the header plus one row per contact in a snapshot of contactEventDataList, which also
   * includes non-reportable contacts.
   */
  public Vector getContactEventDataList(String contactReportType) {
    if (contactReportType.equalsIgnoreCase("Contacts Summary")) {
      return this.getContactSummary();
    } else if (contactReportType.equalsIgnoreCase("Contacts")) {
      Hashtable dataList = (Hashtable) contactEventDataList.clone();
      return getContactRealTime(dataList);
    } else {
      return null;
    }
  }

  /**
   * The result is always a two-element Vector holding header labels and then values, of equal
   * length. Matching here is exact and case-sensitive, unlike the list getters. All three contact
   * report types look the id up in contactEventDataList, so the id must be a contact id even for
   * the two "By" views.
   */
  public Vector getDetailInfo(String reportType, String id) {
    if (reportType.equals("Contacts") ||
        reportType.equals("Contacts By Application Task ID") ||
        reportType.equals("Contacts By Session ID")) {
      return getContactData(reportType, id);
    } else if (reportType.equals("Sessions")) {
      return getSessionData(reportType, id);
    } else {// not implemented yet
      Vector header = new Vector();
      Vector data = new Vector();
      Vector result = new Vector();
      header.add("Result");
      data.add("Not Available");
      header.add("Reason");
      data.add("Unknown Report Type");
      header.add("Report Type");
      data.add(reportType);
      header.add("ID");
      data.add(id);
      result.add(header);
      result.add(data);
      return result;
    }
  }

  /**
   * Lists every key and value of the session context as label/value pairs, both turned into
   * strings. An empty or missing context gives a "No Detail Info Data" reply instead. Every
   * failure path answers with Result and Reason pairs rather than null.
   */
  private Vector getSessionData(String reportType, String id) {
    Vector header = new Vector();
    Vector data = new Vector();
    Vector result = new Vector();

    try {
      if (sessionEventDataList.containsKey(id) == true) {
        // A null here means the entry was removed between containsKey and get, since a Hashtable
        // cannot hold null values; that case produces the "Event Data Is Null" reply.
        SessionEvent sessionEv = (SessionEvent) sessionEventDataList.get(id);
        Session session = null;
        if (sessionEv != null) {
          session = sessionEv.getSession();
          if (session == null) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug("CoreReportDataManager.getSessionData(). session is null");
            }
            header.add("Result");
            data.add("Not Available");
            header.add("Reason");
            data.add("Session is null");
            header.add("Report Type");
            data.add(reportType);
            header.add("ID");
            data.add(id);
            result.add(header);
            result.add(data);
            return result;
          }
          SessionContext scx = session.getContext();
          if (scx != null) {
            Iterator list = scx.keys();
            if (list != null) {
              while (list.hasNext()) {
                String item = "" + list.next();
                String value = "" + scx.get(item);
                header.add(item);
                data.add(value);
              }
            }
          }

          if (header.size() == 0 && data.size() == 0) {
            header.add("Result");
            data.add("No Detail Info Data");
            header.add("Reason");
            data.add("No Additional Data");
            header.add("Report Type");
            data.add(reportType);
            header.add("ID");
            data.add(id);
            result.add(header);
            result.add(data);
            return result;
          } else {
            result.add(header);
            result.add(data);
            return result;
          }
        } else {
          header.add("Result");
          data.add("Not Available");
          header.add("Reason");
          data.add("Event Data Is Null");
          header.add("Report Type");
          data.add(reportType);
          header.add("ID");
          data.add(id);
          result.add(header);
          result.add(data);
          return result;
        }
      } else {
        header.add("Result");
        data.add("Not Available");
        header.add("Reason");
        data.add("Record Not Found");
        header.add("Report Type");
        data.add(reportType);
        header.add("ID");
        data.add(id);
        result.add(header);
        result.add(data);
        return result;
      }
    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.getSessionData(). Exception e " +
                  e);
      }
      header.add("Result");
      data.add("Not Available");
      result.add(header);
      result.add(data);
      return result;
    }
  }

  /**
   * Starts with four common pairs (state, inbound, language, application id) and then appends the
   * pairs for call, HTTP or email contacts. Other contact types get only the four.
   */
  private Vector getContactData(String reportType, String id) {

    Vector header = new Vector();
    Vector data = new Vector();
    Vector result = new Vector();

    try {
      if (contactEventDataList.containsKey(id) == true) {
        // As in getSessionData, a null here can only come from a removal after the containsKey
        // check.
        ContactEvent contactEv = (ContactEvent) contactEventDataList.get(id);
        Contact contact = null;
        if (contactEv != null) {
          contact = contactEv.getContact();
          if (contact == null) {
            if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug(
                  "CoreReportDataManager.getContactData(). contact is null");
            }
            header.add("Result");
            data.add("Not Available");
            header.add("Reason");
            data.add("Contact is null");
            header.add("Report Type");
            data.add(reportType);
            header.add("ID");
            data.add(id);
            result.add(header);
            result.add(data);
            return result;
          }
          Contact.State st = contact.getState();
          String state = "";
          if (st != null) {
            state = st.getName();
          }

          ContactContext ctx = contact.getContext();
          String inbound = (Boolean.valueOf(contact.isInbound())).toString();
          String language = "";
          if (ctx != null) {
            language = LocaleFormat.getDisplayString(ctx.getLocale());
          }
          Application app = contact.getApplication();
          String appId = "";
          if (app != null) {
            ApplicationCfg cfg = app.getCfg();
            if (cfg != null) {
              appId = "" + cfg.getId();
            }
          }

          header.add("State");
          data.add(state);
          header.add("Inbound");
          data.add(inbound);
          header.add("Language");
          data.add(language);
          header.add("Application ID");
          data.add(appId);

          if (contact instanceof CallContact) {
            parseCallContactData( (CallContact) contact, header, data);
          } else if (contact instanceof HttpContact) {
            parseHttpContactData( (HttpContact) contact, header, data);
          } else if (contact instanceof EmailContact) {
            this.parseEmailContactData( (EmailContact) contact, header, data);
          }
          result.add(header);
          result.add(data);
          return result;
        } else {
          header.add("Result");
          data.add("Not Available");
          header.add("Reason");
          data.add("Event Data Is Null");
          header.add("Report Type");
          data.add(reportType);
          header.add("ID");
          data.add(id);
          result.add(header);
          result.add(data);
          return result;
        }
      } else {
        header.add("Result");
        data.add("Not Available");
        header.add("Reason");
        data.add("Record Not Found");
        header.add("Report Type");
        data.add(reportType);
        header.add("ID");
        data.add(id);
        result.add(header);
        result.add(data);
        return result;
      }
    } catch (Exception e) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("CoreReportDataManager.getContactData(). Exception e " + e);
      }
      header.add("Result");
      data.add("Not Available");
      result.add(header);
      result.add(data);
      return result;
    }
  }

  /**
   * Finds the application column by the position of "Application" in the task header list, then
   * keeps rows whose value equals appName ignoring case. The first element of the result is the
   * header itself. Returns null when the header lacks that label.
   */
  public Vector getAppTasksByAppName(String appName) {
    Vector appTaskHeader = getHeaderList(com.cisco.app.ApplicationTask.class.getName());
    int appNameIndex = appTaskHeader.indexOf("Application");
    if (appNameIndex == -1) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("Application not found as a header item on application task header file.");
      }
      return null;
    }

    Vector records = new Vector();
    records.add(0, appTaskHeader);

    Hashtable dataList = (Hashtable)appTaskEventDataList.clone();
    Enumeration rawData = dataList.elements();
    Vector recData = new Vector();
    String test;
    while (rawData.hasMoreElements()) {
      recData = parseAppTaskEvent( (Event) rawData.nextElement());
      if (recData != null) {
        test = (String) recData.elementAt(appNameIndex);
        if (test.equalsIgnoreCase(appName)) {
          records.add(recData);
        }
      }
    }
    return records;
  }

  /**
   * Applies the same pattern to a snapshot of all live contacts, comparing the column under "Task"
   * with appTaskId ignoring case. Contacts without a task have an empty value there and match only
   * an empty id.
   */
  public Vector getContactsByAppTaskId(String appTaskId) {
    Vector contactHeader = getHeaderList(com.cisco.contact.Contact.class.getName());
    int appTaskIdIndex = contactHeader.indexOf("Task");
    if (appTaskIdIndex == -1) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("Task not found as a header item on contact header file.");
      }
      return null;
    }

    Vector records = new Vector();
    records.add(0, contactHeader);

    Hashtable dataList = (Hashtable)contactEventDataList.clone();
    Enumeration rawData = dataList.elements();
    Vector recData = new Vector();
    String test;

    while (rawData.hasMoreElements()) {
      recData = parseContactEvent( (Event) rawData.nextElement());
      if (recData != null) {
        test = (String) recData.elementAt(appTaskIdIndex);
        if (test.equalsIgnoreCase(appTaskId)) {
          records.add(recData);
        }
      }
    }
    contactHeader = null;
    rawData = null;
    recData = null;

    return records;
  }

  /**
   * Same search as getContactsByAppTaskId, but on the column under "Session"; a contact with no
   * session matches only an empty id.
   */
  public Vector getContactsBySessionId(String sessionId) {
    Vector contactHeader = getHeaderList(com.cisco.contact.Contact.class.getName());
    int sessionIdIndex = contactHeader.indexOf("Session");
    if (sessionIdIndex == -1) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("Session not found as a header item on contact header file.");
      }
      return null;
    }

    Vector records = new Vector();
    records.add(0, contactHeader);

    Hashtable dataList = (Hashtable)contactEventDataList.clone();
    Enumeration rawData = dataList.elements ();
    Vector recData = new Vector();

    String test;

    while (rawData.hasMoreElements ()) {
      recData = parseContactEvent( (Event) rawData.nextElement());
      if (recData != null) {
        test = (String) recData.elementAt(sessionIdIndex);
        if (test.equalsIgnoreCase(sessionId)) {
          records.add(recData);
        }
      }
    }
    contactHeader = null;
    rawData = null;
    recData = null;

    return records;
  }

  // notice we need to loop all records each time
  public Vector getSessionsByContactId(String contactId) {
    // Walks every stored session and each contact the session currently holds. When a contact's id
    // string equals contactId ignoring case, all rows built for that session are added. Sessions
    // appear in whatever order the Hashtable enumeration yields them.
    Vector sessionHeader = getHeaderList(com.cisco.session.Session.class.getName());

    Vector records = new Vector();
    records.add(0, sessionHeader);

    Hashtable dataList = (Hashtable)sessionEventDataList.clone();
    Enumeration rawData = dataList.elements ();
    Vector recData = new Vector();

    SessionEvent ev = null;
    Session session = null;
    Iterator contacts = null;
    String cId = null;

    while (rawData.hasMoreElements ()) {
      ev = (SessionEvent)rawData.nextElement();
      if (ev != null) {
        session = ev.getSession();
        if (session != null) {
          contacts = session.getContacts();
          if (contacts != null) {
            while (contacts.hasNext()) {
              cId = "" + ((Contact)contacts.next()).getId();
              if(cId.equalsIgnoreCase(contactId)) {
                recData = parseSessionEvent(ev);
                if (recData != null) {
                  // one session event can be parsed into multiple records
                  Vector evData = new Vector();
                  for ( int i = 0; i < recData.size(); i ++) {
                    evData = (Vector)recData.elementAt(i);
                    if (evData != null) {
                      records.add(evData);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    cId = null;
    return records;
  }

  public Vector getSessionEventDataList(String sessionReportType) {
    if (sessionReportType.equalsIgnoreCase("Sessions")) {
      Hashtable dataList = (Hashtable)sessionEventDataList.clone();
      return getSessionRealTime(dataList);
    } else {
      return null;
    }
  }

  /**
   * Report names come from the bundle entry keyed "active"; the result is null when that entry is
   * missing.
   */
  public Vector getCoreReportList() {
    return getHeaderList("active");
  }

  private Vector getAppSummary() {
    return null;
  }


  /**
   * Parses a snapshot of live tasks into rows and hands them, with the ApplicationTask header, to
   * formAppTaskSummary, which takes the Running counts from them.
   */
  private Vector getAppTaskSummary(){
    Hashtable appTaskDataList = (Hashtable)appTaskEventDataList.clone();
    Hashtable appDataList = (Hashtable)appEventDataList.clone();
    Enumeration rawData = appTaskDataList.elements();
    Vector appTasks = new Vector();
    Vector recData = null;

    while (rawData.hasMoreElements()) {
      recData = parseAppTaskEvent( (Event) rawData.nextElement());
      if (recData != null) {
        appTasks.add(recData);
      }
    }

    Vector applications = new Vector();
    rawData = appDataList.elements();
    while (rawData.hasMoreElements()) {
      recData = parseAppEvent( (Event) rawData.nextElement());
      if (recData != null) {
        applications.add(recData);
      }
    }

    Vector appTaskHeader = getHeaderList(com.cisco.app.ApplicationTask.class.getName());
    Vector vector = formAppTaskSummary(applications, appTasks, appTaskHeader);
    recData = null;
    return vector;
  }

  /**
   * The Vector holds the live csd object, so a caller that reads it later sees every update made
   * since.
   */
  private Vector getContactSummary() {
    Vector summary = new Vector();
    summary.add(csd);
    return summary;
  }

  /**
   * Returns five parallel vectors: column titles, row names, Running, Completed and Total, where
   * row i of each column belongs to row name i and the last row is "Total". Example: counter {A=5,
   * N/A=1} with live tasks two for A and one for N/A gives A 2/3/5, N/A 1/0/1 and Total 3/3/6. A
   * header without "Application" yields an empty Vector.
   */
  private Vector formAppTaskSummary(Vector apps, Vector tasks, Vector taskHeader) {

    Vector data = new Vector();
    int appNameIndex = taskHeader.indexOf("Application");
    if (appNameIndex == -1) {
      if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug("Application not found as a header item on ApplicatonTask header file.");
      }
      return getDefaultSummaryVector();
    }

    Hashtable dataList = (Hashtable)appTaskTotalCounter.clone();
    Enumeration list = dataList.keys();

    Vector colHeader = new Vector();

    Vector rowHeader = new Vector();

    Vector runningCol = new Vector();
    Vector completedCol = new Vector();
    Vector totalCol = new Vector();

    int counter = 0;
    // Row order follows the Hashtable key enumeration, which is unspecified, so rows are not
    // sorted by name.
    while (list.hasMoreElements()) {
      long subRunningTotal = 0;
      long subTotal = 0;
      String appName = (String) list.nextElement();
      rowHeader.add(counter, appName);
      Object tempCnt = dataList.get(appName);
      if (tempCnt != null) {
        subTotal = ( (Long) tempCnt).longValue();
      }

      // Running counts the live tasks whose application column matches this name ignoring case.
      // Tasks with no application carry "N/A" both in their row and in the counter, so they line
      // up with the "N/A" row.
      for (int j = 0; j < tasks.size(); j++) {
          Vector record = (Vector) tasks.elementAt(j);
          if ( ( (String) record.elementAt(appNameIndex)).
              equalsIgnoreCase(appName)) {
            subRunningTotal++;
          }
      }
      runningCol.add(counter, new Long(subRunningTotal));
      completedCol.add(counter, new Long(subTotal - subRunningTotal));
      totalCol.add(counter, new Long(subTotal));

      counter++;
    }

    // The Total row's Running is the number of live task rows, its Total is the sum of the per-row
    // totals, and Completed is the difference between the two.
    long runningTotal = tasks.size();
    long total = 0;
    for (int i = 0; i < totalCol.size(); i++) {
      total += ( (Long) totalCol.elementAt(i)).longValue();
    }
    rowHeader.add(counter, "Total"); // total row
    // add to element of the vector
    runningCol.add(counter, new Long(runningTotal));
    completedCol.add(counter, new Long(total - runningTotal));
    totalCol.add(counter, new Long(total));

    // add to vector and construct summary vector
    colHeader.add(0, "Application Name");
    colHeader.add(1, "Running");
    colHeader.add(2, "Completed");
    colHeader.add(3, "Total");

    // we know there are four columns
    data.add(0, colHeader);
    data.add(1, rowHeader);
    data.add(2, runningCol);
    data.add(3, completedCol);
    data.add(4, totalCol);
    // Clearing affects only the clone; appTaskTotalCounter keeps its values.
    if(dataList != null){
      dataList.clear();
    }

    return data;
  }

  private Vector formContactSummary(Vector contacts, Vector contactHeader) {
    return null;
  }

  /**
   * The header comes first, then one row per task; rows whose parse failed are left out, so the
   * result always holds at least the header element.
   */
  private Vector getAppTaskRealTime(Hashtable data) {
    Vector records = new Vector();
    Enumeration rawData = data.elements();
    Vector tempData = null;
    Vector appTaskHeader = getHeaderList(com.cisco.app.ApplicationTask.class.getName());
    records.add(0, appTaskHeader);

    while (rawData.hasMoreElements()) {
      tempData = parseAppTaskEvent( (Event) rawData.nextElement());
      if (tempData != null) {
        records.add(tempData);
      }
    }

    return records;
  }

  /**
   * Includes every live contact, reportable or not, because the snapshot is of
   * contactEventDataList.
   */
  private Vector getContactRealTime(Hashtable data) {
    Vector records = new Vector();
    Vector contactHeader = getHeaderList(com.cisco.contact.Contact.class.getName());
    records.add(0, contactHeader);

    Enumeration rawData = data.elements ();

    Vector tempData = null;
    while (rawData.hasMoreElements ()) {
      tempData = parseContactEvent( (Event) rawData.nextElement());
      if (tempData != null) {
        records.add(tempData);
      }
    }
    rawData = null;
    tempData = null;
    contactHeader = null;
    data = null;
    return records;
  }

  /**
   * Each session contributes every row parseSessionEvent built for it, so one session can fill
   * several rows.
   */
  private Vector getSessionRealTime(Hashtable data) {
    Vector records = new Vector();
    Vector sessionHeader = getHeaderList(com.cisco.session.Session.class.getName());
    records.add(0, sessionHeader);

    Enumeration rawData = data.elements();
    Vector tempData = null;

    while (rawData.hasMoreElements()) {
      tempData = parseSessionEvent( (SessionEvent) rawData.nextElement());
      if (tempData != null) {
        // one session event can be parsed into multiple records
        Vector evData = new Vector();
        for ( int i = 0; i < tempData.size(); i ++) {
          evData = (Vector)tempData.elementAt(i);
          if (evData != null) {
            records.add(evData);
          }
        }
      }
    }

    rawData = null;
    tempData = null;
    sessionHeader = null;
    data = null;
    return records;
  }

  /**
   * Starts a new counting period: startTime moves to now, appTaskTotalCounter is refilled with one
   * count per still-live task, and the contact counters are cleared and rebuilt from the live
   * reportable contacts. Holding the csd lock and then the counter lock keeps taskStarted from
   * changing the counter mid-rebuild. After a reset every surviving task shows as Running with
   * Completed 0.
   */
  public void resetCoreStats() {
    startTime = System.currentTimeMillis();
    synchronized(csd){
    synchronized(appTaskTotalCounter){
    Hashtable contactData = (Hashtable)displayableContactEventDataList.clone();
    Hashtable appTaskData = (Hashtable)appTaskEventDataList.clone();
    appTaskTotalCounter.clear();

    Enumeration rawData = appTaskData.elements();

    Event newEvent = null;
    ApplicationTask task = null;
    Application application = null;

    synchronized(rawData){
    while (rawData.hasMoreElements()) {
      newEvent = (Event)rawData.nextElement();
      try {
        task = ( (ApplicationTaskEvent) newEvent).getTask();
        if (task != null) {
          application = task.getApplication();
          String appName = "N/A";
          if (application != null) {
            appName = application.getName();
          }
          if (appTaskTotalCounter.containsKey(appName)) {
            long currCount = ( (Long) appTaskTotalCounter.get(appName)).longValue();
            currCount++;
            appTaskTotalCounter.put(appName, new Long(currCount));
          } else {
            appTaskTotalCounter.put(appName, new Long(1));
          }
        } else {
          if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug(
                "CoreReportDataManager.resetCoreStats(). task is null");
          }
         return;
        }
      }catch(Exception e){
          if (log.isEnabled(LogLevels.DEBUG)) {
             log.debug("CoreReportDataManager.resetCoreStats(). " + e.toString());
          }
      }
    }
    }
    // Example: with three live reportable contacts, two inbound and one outbound, one of them
    // handled, the counters become Inbound 2, Outbound 1, Handled 1 and Active 3. Categories
    // counted only when a contact ends, such as Terminated, are not refilled.
    this.csd.resetAllContactData();


    rawData = contactData.elements();
    ContactEvent contactEv = null;
    Contact contact = null;

    synchronized(rawData){
     while (rawData.hasMoreElements()) {
       contactEv = (ContactEvent)rawData.nextElement();
       try {
        if (contactEv == null) {
          if (log.isEnabled(LogLevels.XDEBUG)) {
            log.debug(LogLevels.XDEBUG,"CoreReportDataManager.resetCoreStats() called. contactEv is null.");
          }
          return;
        }

        contact = contactEv.getContact();
        if (contact != null) {
          String contactTypeName = contact.getType();
          if (log.isEnabled(LogLevels.XDEBUG)) {
            log.debug(LogLevels.XDEBUG,"CoreReportDataManager.resetCoreStats().  contactTypeName is " + contactTypeName);
          }
          if (contact.isInbound() == true) {
            this.csd.contactDataIncrement(null, "Inbound", contactTypeName);
            if (log.isEnabled(LogLevels.XDEBUG)) {
              log.debug("CoreReportDataManager.resetCoreStats(). Inbound");
            }
          } else {
            this.csd.contactDataIncrement(null, "Outbound", contactTypeName);
          }
          if (contact.getContext() != null) {
            if (contact.getContext().isHandled() == true) {
              this.csd.contactDataIncrement(null, "Handled", contactTypeName);
              if (log.isEnabled(LogLevels.XDEBUG)) {
                log.debug("CoreReportDataManager.resetCoreStats(). Handled");
              }
             }
           }
           this.csd.contactDataIncrement(null, "Active", contactTypeName);
         } else {
           if (log.isEnabled(LogLevels.XDEBUG)) {
             log.debug(LogLevels.XDEBUG,"CoreReportDataManager.resetCoreStats() called. contact is null.");
           }
           return;
         }
       }catch(Exception e){
         if (log.isEnabled(LogLevels.DEBUG)) {
           log.debug("CoreReportDataManager.resetCoreStats(). " + e.toString());
         }
       }
     }
    }
    contactEv = null;
    contact = null;
    }
    }
    if (log.isEnabled(LogLevels.XDEBUG)) {
      log.debug(LogLevels.XDEBUG,"CoreReportDataManager.resetCoreStats(). Done.");
     }
  }

  /**
   * Returns the header followed by one row per stored application. When the header list cannot be
   * loaded, the answer is a single result pair saying so.
   */
  private Vector getApplicationList() {

    Hashtable inData = (Hashtable)appEventDataList.clone();
    Vector outData = new Vector();

    Vector header = getHeaderList(com.cisco.app.Application.class.getName());

    Vector data = null;

    if (header == null || inData == null) {
      header = new Vector();
      header.add("result");
      data = new Vector();
      data.add("header or data not available");
      outData.add(header);
      outData.add(data);
      return outData;

    } else {
      outData.add(header);
    }

    Enumeration rawData = inData.elements();
       Vector recData = new Vector();
    while (rawData.hasMoreElements ()) {
      recData = parseAppEvent((Event)rawData.nextElement());
      if (recData != null) {
        outData.add(recData);
      }
    }
    return outData;
  }

  /**
   * Maps each node's IP address string to its id, stored as a string, for nodes with a
   * non-negative id on which the engine service is found by its fixed name. A node that throws,
   * for example one whose address is null, is logged and skipped, and the scan continues.
   */
  public Hashtable getClusterNodes()
  {
      Hashtable activeNodes = new Hashtable();
      Cluster clusterHandle = Cluster.getCluster();

      Iterator nodeIterator = (Iterator)clusterHandle.getNodes();
      while(nodeIterator.hasNext()){
          try{

              Node node = (Node) nodeIterator.next();
              if(node != null)
              {

                  InetAddress nodeAddress = node.getAddress();
                  String ipAddress = nodeAddress.getHostAddress();
                  int nodeId = node.getId();

                if(ipAddress != null && nodeId > -1)
                {
                    Service service = node.getService("Cisco Unified CCX Engine");
                    if (service != null)
                    {
                        activeNodes.put(ipAddress, "" +nodeId );
                    }
                  }
               }
          }catch (Exception  e)
          {
              if (log.isEnabled(LogLevels.DEBUG))
              {
                  log.debug(LogLevels.DEBUG, "CoreReportDataManager.getClusterNodes(). Exception " + e.getMessage());
              }
          }

     }
    return activeNodes;
  }

  /**
   * Returns 4 when this node is not the master, and 1 when forceFlag is false and a call contact
   * is still alive in its provider. Returns 0 when the contact was cleared, and 3 otherwise,
   * including a null or unknown id. Synchronized so that only one clear runs at a time on this
   * manager.
   */
  public synchronized int clearCall(String adminName,String contactId,boolean forceFlag)
  {
    Service engine = Cluster.getCluster().getLocalService();

    if(!engine.isMaster())
    {
      return 4;
    }
    if(contactId == null)
    {
        log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall()- ContactId is null");
        return 3;
    }
    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    log.debug(LogLevels.DEBUG,"clearCall() - Clear Call requested for contact: "+contactId+", forceFlag : "+forceFlag);
    if(contactEventDataList.containsKey(contactId))
    {
        ContactEvent contactEvent = (ContactEvent)contactEventDataList.get(contactId);
        Contact ct = contactEvent.getContact();
        CallContact callCt = null;
        String implId = null;
        boolean isAliveInProvider = false;
        if(ct != null)
        {
        	implId = ct.getImplId().toString();
        	if(ct instanceof CallContact){
        		callCt = (CallContact)ct;
        		if(callCt != null){
        			isAliveInProvider = callCt.isContactAliveInProvider();
        		}
        	}
        }
        if(!forceFlag && isAliveInProvider)
        {
            log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall()- Contact: "+implId+" is alive in provider");
            return 1;
        }else{
            // A tracked id whose event holds no contact is cleared by dropping it from the two
            // live tables; this path never touches any channel.
            if(ct == null)
            {
                try
                {
                    clearContactManually(ct,contactId);
                    log.log("CONTACT_CLEARED", new Object[]
                      {adminName,implId, "CoreReportDataManager.clearCall", format.format(new Date())});
                    log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall() - Contact cleared manually: "+implId+" null contact");
                    return 0;
                }
                catch(Exception e)
                {
                    log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall() - Could not clear the contact manually: "+implId);
                    return 3;
                }
            }
        }
        ICDChannel icdChannel = null;
        try
        {
            // The admin flag is set before termination is attempted and set back to false on each
            // path that ends without clearing. For a contact that is not a call contact, the
            // method ends at the final return of 3.
            icdChannel = (ICDChannel) callCt.getChannel(ICDChannel.class);
            if(icdChannel == null)
            {
                log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall() - ICDChannelNotSupported");
            }
            else
            {
                icdChannel.setClearedByAdmin(true);
            }
        }
        catch(Exception e)
        {
            log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall() - Exception for ICDChannel "+e);
        }
        if((ct instanceof CallContact))
        {
            //call the terminate channel method and check for exception
            try{
            ContactControlChannel contactControlChannel = null;
            // terminate() is tried first. If it throws, clearContactManually() runs
            // contactTerminated on a new event, so the counters treat the contact as terminated
            // and the method still returns 0. Each successful clear is logged as CONTACT_CLEARED
            // with the admin name, impl id and a yyyy.MM.dd HH:mm:ss timestamp.
            contactControlChannel = (ContactControlChannel) callCt.getChannel(ContactControlChannel.class);
            if(contactControlChannel == null)
            {
                log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall()- No ContactControlChannel for Contact: " + implId);
                if(icdChannel != null)
                {
                    icdChannel.setClearedByAdmin(false);
                }
            }
            else
            {
                try
                {
                    //forcefull termination
                    contactControlChannel.terminate();
                    log.log("CONTACT_CLEARED", new Object[]
                        {adminName,implId, "CoreReportDataManager.clearCall", format.format(new Date())});
                    log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall() - Contact cleared normally: "+implId);
                    return 0;
                }
                catch(Exception z)
                {
                    try
                    {
                        log.debug(LogLevels.DEBUG,getStackTrace(z));
                        clearContactManually(ct,contactId);
                        log.log("CONTACT_CLEARED", new Object[]
                            {adminName,implId, "CoreReportDataManager.clearCall", format.format(new Date())});
                        log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall() - Contact cleared manually: "+implId +" normal clearing failed");
                    }
                    catch(Exception e)
                    {
                        log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall() - Could not clear the call manually: "+implId);
                        if(icdChannel != null)
                        {
                            icdChannel.setClearedByAdmin(false);
                        }
                        return 3;
                    }
                }
                return 0;
            }
            } catch(Exception e){
                log.debug(LogLevels.DEBUG,getStackTrace(e));
                log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall() - Contact not cleared : "+implId);
                if(icdChannel != null)
                {
                    icdChannel.setClearedByAdmin(false);
                }
                return 3;
           }
        }
    }
    log.debug(LogLevels.DEBUG,"CoreReportDataManager.clearCall() - could not clear contact: "+contactId);
    return 3;
  }

  /**
   * With no contact object, only the two live tables are cleaned and no counter changes. Otherwise
   * a new ContactEvent for the contact goes to contactTerminated, which queues the same removal
   * and counting as a real termination. The tables and counters therefore change only after the
   * executor runs that task.
   */
  private void clearContactManually(Contact ct,String contactId)
  {
      if(ct == null)
      {
          contactEventDataList.remove(contactId);
          displayableContactEventDataList.remove(contactId);
      }
      else
      {
        ContactEvent event = new ContactEvent(ct,ct.getId(), null);
        contactTerminated(event);
      }
  }

  /**
   * Renders the full stack trace, as printStackTrace prints it, into a string for debug logging; a
   * null argument gives null.
   */
  public static String getStackTrace(Throwable t) {
    if (t == null) return null;
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

}
