package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.GroupConfig;
import com.cisco.channel.Listenable;
import com.cisco.cluster.Cluster;
import com.cisco.contact.Contact;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.crs.jtapi.JTAPICallControlGroupConfig;
import com.cisco.executor.ClockDaemon;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.InvalidStateExceptionImpl;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoMediaCapability;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRouteTerminal;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.EmptyIterator;
import com.cisco.util.SerializableIterator;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.telephony.Address;
import javax.telephony.InvalidStateException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.Terminal;

// Port group that manages CTI routes and ports, their configuration, and the
// related call and connection helpers.
public abstract class TAPIPortGroup extends JTAPICallControlGroup
    implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {

  protected static Log jtapiLog;

  /**
   * This is shared by all groups. It is overwritten on each addressing-mode lookup and keeps its
   * previous value when that lookup throws.
   */
  private static Inet6Address v6Addr;

  static ClockDaemon clockDaemon;

  Map ports = Collections.synchronizedMap(new HashMap(36));

  Map routes = Collections.synchronizedMap(new HashMap(36));

  Map connections = Collections.synchronizedMap(new HashMap(36));

  private OutBoundRoute outRoute;

  Provider provider;

  private int cssRedirect = 2;

  private boolean partialInit = true;

  private Set failedPorts = new HashSet(36);

  private int inServiceRoutes = 0;

  /**
   * Schedules recovery of an out-of-service port after 10 seconds; on success
   * the port is set back to idle.
   */
  void delayedPortRecovery(Port port, Route aRoute) {
    // The arguments are copied into final locals so the anonymous Runnable can capture them.
    final Port oosPort = port;
    final Route route = aRoute;

    // The delay is 10000 ms, that is 10 seconds. The call IDs are read when the task runs, not
    // when it is scheduled.
    clockDaemon.executeAfterDelay("RECOVERY", 10000L, new Runnable() {
      @Override
      public void run() {
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug("Recovering " + oosPort);
        }

        String ids;
        if (oosPort.inCallObs != null) {
          ids = oosPort.inCallObs.getIDs();
        } else {
          ids = "";
        }

        // The port is returned to idle only if recovery succeeds. Otherwise nothing is rescheduled
        // here.
        if (oosPort.recover(false)) {
          oosPort.setPortToIdle(route, ids);
        }
      }
    });
  }

  protected TAPIPortGroup() {
  }

  protected TAPIPortGroup(int grpId) {
    super(grpId);
  }

  static final String getCallingNumFromPrevContact(Object[] mapIds) {
    String callingNum = null;
    com.cisco.session.Session prevSession = com.cisco.session.Session.getSession(mapIds,false);
    if (prevSession != null) {
      if (jtapiLog.isEnabled(XDEBUG)) {
        jtapiLog.debug(XDEBUG).append("Found a session with same map id:").append(prevSession).flush();
      }
      Iterator contactIter = prevSession.getContacts();
      StringBuffer contactBuf = new StringBuffer("The session has the following contacts: ");
      while (contactIter.hasNext()) {
        Contact ctc = (Contact) contactIter.next();
        contactBuf.append("[id=").append(ctc.getId())
        .append(",implId=").append(ctc.getImplId())
        .append("] ");
        // Only the first CallImpl contact is used. The logged list stops at that contact, and null
        // is returned when there is no session or no CallImpl.
        if (ctc instanceof CallImpl) {
          callingNum = ((CallImpl) ctc).getCallingNumber();
          break;
        }
      }
      if (jtapiLog.isEnabled(XDEBUG)) {
        jtapiLog.debug(contactBuf.toString());
      }
      return callingNum;
    }
    return callingNum;
  }

  private int getOptimalAddressingMode(CiscoRouteTerminal t) {
    int optAddrMode = 0;

    try {
      // On a SocketException the static value from an earlier call is used unchanged.
      v6Addr = getIPv6Address();
    }
    catch (SocketException se) {
      jtapiLog.debug("SocketException getting IPv6 address.", se);
    }

    /* The terminal's addressing mode is used only for modes 2 and 1 and only
     * when this host has a non-link-local IPv6 address; otherwise 0.
     */
    if ((t.getIPAddressingMode() == 2
        || t.getIPAddressingMode() == 1)
        && v6Addr != null) {
       optAddrMode = t.getIPAddressingMode();
    }

    return optAddrMode;
  }

  private Inet6Address getIPv6Address()
      throws SocketException {
    InetAddress a;

    // Only the first network interface is examined
    NetworkInterface iface = (NetworkInterface) NetworkInterface.getNetworkInterfaces().nextElement();
    Enumeration en = iface.getInetAddresses();
    while (en.hasMoreElements()) {
      a = (InetAddress) en.nextElement();

      // Loopback ::1 is not link-local, so it also qualifies here.
      if (a instanceof Inet6Address && !((Inet6Address) a).isLinkLocalAddress()) {
        return (Inet6Address) a;
      }
    }

    return null;
  }

  public class Port extends JTAPICallControlChannel implements Listenable {
    private final String snum;

    final Provider provider;

    final Address address;

    private final AddressCallObserver callObs;

    private final ServiceAddressObserver addrObs;

    InCallObserverImpl inCallObs = null;

    private int udpPort = 0;

    private final CiscoMediaTerminal mediaTerm;

    private CiscoMediaCapability[] payloadSet = null;

    CallImpl call = null;

    private String lastCallID = null;

    private boolean disposing = false;

    private boolean obsolete = false;

    private QueuedExecutor queuedExecutor = null;

    int departureType = 1;

    private boolean transferStart = false;

    private boolean acceptFailed = false;

    private String consultCallMediaID = null;

    private ArrayList notProcessedEventList = new ArrayList();

    private long lastStateChngTime;

    /**
     * @return the lastStateChngTime
     */
    public long getLastStateChngTime() {
      return lastStateChngTime;
    }

    /**
     * @return the lastCallID
     */
    public String getLastCallID() {
      return this.lastCallID;
    }

    /**
     * @param lastCallID the lastCallID to set
     */
    public void setLastCallID(String lastCallID) {
      this.lastCallID = lastCallID;
    }

    /** Not allowed */
    @SuppressWarnings("unused")
	private Port() {
      // The final fields must be assigned even in this unused constructor.
      snum = null;
      provider = null;
      address = null;
      callObs = null;
      addrObs = null;
      mediaTerm = null;
    }

   }

  private final boolean recover() {
    Iterator i = getRoutes();
    Route route;

    while (i.hasNext()) {
      route = (Route) i.next();

      // Recovery stops at the first route that fails. Later routes and the outbound route are not
      // attempted.
      if(!route.recover())
         return false;
    }

    if(outRoute != null) {
	   if(!outRoute.recover())
          return false;
    }

    return true;
  }

  private final void addRoute(Route route) throws WFSubsystemException {
    if (route == null) {
      throw new IllegalArgumentException("invalid null CTI Route");
    }
        
    // Routes are keyed by number string, so adding a second route with the same number replaces
    // the first.
    routes.put(route.getNumberStr(), route);

  }

  private final void removeRoute(Route route) throws WFSubsystemException {
    if (route == null) {
      throw new IllegalArgumentException("invalid null route");
    }

    if (jtapiLog.isEnabled(DEBUG)) {
      jtapiLog.debug(this + " removeRoute() - " + route);
    }

    routes.remove(route.getNumberStr());

  }

  private final void addOutBoundRoute(Route route) {
    if (route == null) {
      throw new IllegalArgumentException("invalid null OutBound CTI Route");
    }
    // Any route that is not an OutBoundRoute fails this cast with ClassCastException.
    outRoute = (OutBoundRoute) route;
  }

  private final void removeOutBoundRoute() {
    outRoute = null;
  }

  protected final OutBoundRoute getOutBoundRoute() {
    return outRoute;
  }

  protected final Map getRouteMap() {
    HashMap map;

    // The copy iterates the synchronized map, so it must hold the map's lock to avoid
    // ConcurrentModificationException.
    synchronized (routes) {
      map = new HashMap(routes);
    }

    return map;
  }

  /**
   * The method is synchronized so that it reads the flag under the same monitor that refreshImpl
   * writes it under.
   */
  protected synchronized boolean isInPartialService() {
    return partialInit;
  }

  protected int init(Provider provider, GroupConfig cfg) throws WFSubsystemException {
    return refresh(provider, cfg);
  }

  /**
   * @pre provider != null and channel group configuration != null
   * @post channel group must be connecting or in service
   */
  protected final int refresh(Provider provider, GroupConfig cfg) throws WFSubsystemException {
    return refreshImpl(provider, cfg);
  }

  protected synchronized int refreshImpl(Provider provider, GroupConfig cfg) throws WFSubsystemException {

    // The group stays in partial service until every configured port has been created. A thrown
    // exception leaves partialInit true.
    partialInit = true;
    failedPorts.clear();

    if (provider == null) {
      throw new IllegalArgumentException("invalid null provider");
    }

    if (cfg == null) {
      throw new IllegalArgumentException("invalid null configuration");
    }

    String portNums;
    final int numPorts = cfg.getNumChannels();

    portNums = ((JTAPICallControlGroupConfig) cfg).getChannelDeviceNames(Cluster.getCluster().getLocalNode().getId());

    if (portNums == null) {
      throw new WFSubsystemException((Cluster.getCluster().getLocalNode().getId())
          + " is not found in configuration, so it won't be refreshed");
          

    }

    final StringTokenizer strPorts = new StringTokenizer(portNums, ",");
    // These are the DNs as derived below. Tokens that derive the same DN collapse into one entry,
    // so the count check against numPorts then fails.
    final Set newSetPorts = new HashSet(strPorts.countTokens());

    JTAPICallControlGroupConfig jtapiConfig = null;
    if (cfg instanceof JTAPICallControlGroupConfig) {

      jtapiConfig = (JTAPICallControlGroupConfig) cfg;
      String prefixStr = jtapiConfig.getChannelDeviceNamePrefix();

      if (prefixStr == null) {
        throw new WFSubsystemException(" Device name prefix for CTI port group id:" + cfg.getId()
            + " is not found in config repository");
      }

      prefixStr = prefixStr.concat("_");

      int beginIndexOfDn = prefixStr.length();

      String ctiPortDnPrefix = jtapiConfig.getChannelDNPrefix();

      String ctiPortDnSuffix = jtapiConfig.getChannelDNSuffix();

      if (jtapiLog.isEnabled(DEBUG)) {
        jtapiLog.debug().append("Device name prefix for CTI ports in group id:").append(cfg.getId()).append(" is ")
            .append(prefixStr).append(
                ((ctiPortDnPrefix == null) && (ctiPortDnSuffix == null)) ? "" : ","
                    + "DN prefix:" + ctiPortDnPrefix + "," + "DN suffix:" + ctiPortDnSuffix).flush();
      }

      while (strPorts.hasMoreTokens()) {

        // The token must start with the device name prefix plus "_". For example, prefix "CTP" and
        // token "CTP_5001" give "5001". A token shorter than that prefix makes substring throw.
        StringBuffer portDN = new StringBuffer(strPorts.nextToken().substring(beginIndexOfDn));

        if (ctiPortDnPrefix != null) {
          portDN.insert(0, ctiPortDnPrefix);

          // Only the first "p" in the whole DN is removed, and only when the DN prefix starts with
          // "+". For example, DN prefix "+1" and "p5001" give "+1p5001", which becomes "+15001".
          if (ctiPortDnPrefix.startsWith("+") && (portDN.indexOf("p") != -1)) {
            portDN.deleteCharAt(portDN.indexOf("p"));
          }

        }

        // The suffix is appended after any "p" removal, so a "p" in the suffix is kept.
        if (ctiPortDnSuffix != null) {
          portDN.append(ctiPortDnSuffix);
        }

        newSetPorts.add(portDN.toString());
      }

      // The configured channel count must equal the number of distinct derived DNs. With a count
      // of 0 and no tokens, every existing port is removed below.
      if (numPorts >= 0 && numPorts == newSetPorts.size()) {
        if (cfg.getId() >= 0 && cfg.getId() <= 65535) {

          int totalNumPorts = 0;
          // The provider and the redirect CSS are stored before any port is created, so they stay
          // in effect even if port creation fails.
          this.provider = provider;

          String cssRedirectCfg = ((JTAPICallControlGroupConfig) cfg).getRedirectCSS(Cluster.getCluster()
              .getLocalNode().getId());

          if (jtapiLog.isEnabled(DEBUG)) {
            jtapiLog.debug().append("Group ").append(cfg.getId()).append(" gets CSS for redirect: ")
                .append(cssRedirectCfg).flush();
          }

          // null, "" and "redirecting.party" all map to 2, "default" maps to 0 and "calling.party"
          // maps to 1. Any other value is rejected.
          if (cssRedirectCfg == null) {
            cssRedirect = 2;
          } else if (cssRedirectCfg.compareTo("default") == 0) {
            cssRedirect = 0;
          } else if (cssRedirectCfg.compareTo("calling.party") == 0) {
            cssRedirect = 1;
          } else if (cssRedirectCfg.compareTo("redirecting.party") == 0) {
            cssRedirect = 2;
          } else if (cssRedirectCfg.length() == 0) {
            cssRedirect = 2;
          } else {
            throw new IllegalArgumentException("invalid CSS for Redirect: " + cssRedirectCfg);
          }

          synchronized (ports) {
            WFSubsystemException wfe = null;
            
            if (numPorts > 0) {
              Iterator i = newSetPorts.iterator();
              String strNum;

              while (i.hasNext()) {
                strNum = (String) i.next();
                if (!ports.containsKey(strNum)) {
                  try {
                    // create the port
                    ports.put(strNum, createPort(provider, strNum));
                    // totalNumPorts is a net change, not a total. Ports added here count up and
                    // ports removed below count down. For example, 3 added and 1 removed return 2.
                    ++totalNumPorts;
                  } catch (WFSubsystemException e) {
                    // Only the first failing port is recorded and its exception kept. A failed
                    // port is never put in the map, so the next refresh tries to create it again.
                    if (wfe == null) {
                      failedPorts.add(strNum);
                      wfe = e;
                    }
                  }
                }
              }
            }

            // remove ports no longer configured
            Iterator i = ports.entrySet().iterator();
            Map.Entry e;
            String num;
            Port port;

            while (i.hasNext()) {
              e = (Map.Entry) i.next();
              num = (String) e.getKey();
              if (!newSetPorts.contains(num)) {
                port = (Port) e.getValue();
                // The entry is removed through the iterator before the port is disposed, so the
                // map never holds a disposed port.
                i.remove();
                if (port != null) {
                  --totalNumPorts;
                  port.dispose();
                }
              }
            }

            // The saved failure is thrown only after stale ports have been removed. This keeps the
            // map in line with the configuration even when a creation failed.
            if (wfe != null) {
              throw wfe;
            }
            partialInit = false;
          }
          return totalNumPorts;
        } 
        throw new IllegalArgumentException("invalid id: " + cfg.getId());
      } 
      throw new IllegalArgumentException("invalid number of channels: " + numPorts);
      
    } 
    throw new WFSubsystemException((cfg.getId()) + " is not of type JTAPICallControlGroupConfig");
   
  }

  /**
   * Dispose all routes and then ports.
   */
  protected synchronized void dispose() {

    // Routes are disposed before ports. Each entry leaves its map before its dispose call.
    synchronized (routes) {
      Iterator i = routes.values().iterator();
      Route route;

      while (i.hasNext()) {
        route = (Route) i.next();
        i.remove();
        route.dispose();
      }
    }

    synchronized (ports) {
      Iterator i = ports.values().iterator();
      Port port;

      while (i.hasNext()) {
        port = (Port) i.next();
        i.remove();
        port.dispose();
      }
    }

    setState(Channel.DISPOSED, true);

  }

  /**
   * Clear all sessions, then routes and then ports.
   * 
   * @param aProvider
   * @return true if everything was cleared
   */
  protected synchronized boolean clear(Provider aProvider) {

    boolean cleared = true;

    // Sessions and ports that fail to clear stay in their maps, so a later call can retry them.
    // Routes are cleared but never removed here.
    Iterator i = connections.values().iterator();
    Route.Session session;

    while (i.hasNext()) {
      session = (Route.Session) i.next();

      if (session.clear(aProvider)) {
        i.remove();
      } else {
        cleared = false;
      }
    }

    synchronized (routes) {
      i = new SerializableIterator(routes.values().iterator());

      Route route;
      while (i.hasNext()) {
        route = (Route) i.next();

        if (!route.clear(aProvider)) {
          cleared = false;
        }

      }
    }

    synchronized (ports) {
      i = ports.values().iterator();

      Port port;
      while (i.hasNext()) {
        port = (Port) i.next();

        if (port.clear(aProvider)) {
          i.remove();
        } else {
          cleared = false;
        }
      }
    }

    return cleared;
  }

  /**
   * Create a new CTI Port.
   */
  protected Port createPort(Provider provider, String num) throws WFSubsystemException {
    Port port = new Port(provider, num);
    add(port);
    return port;
  }

  /**
   * Creates a new outbound CallImpl contact on the outbound route.
   * 
   * @return the newly created Contact object
   */

  protected Contact createContactObject() throws ApplicationException {

    OutBoundRoute oRoute;
    CiscoCall ciscoCall;

    try {
      // An interrupted task fails here, before any call is created on the provider.
      ApplicationTask.currentTask().isInterrupting();
    } catch (InterruptedException e) {
      throw new ApplicationInterruptedException("createContactObject ", e);
    }
    oRoute = this.getOutBoundRoute();

    if (oRoute == null) {

      if (jtapiLog.isEnabled(DEBUG)) {
        jtapiLog.debug(" Unable to CreateCall because OutBoundRoute is null");
      }
      throw new ChannelExecutionException("OutBoundRoute is null");
    }

    if (this.provider == null) {
      if (jtapiLog.isEnabled(DEBUG)) {
        jtapiLog.debug(" Unable to CreateCall because provider is null");
      }
      throw new ChannelExecutionException("Provider is null");
    }

    try {
      ciscoCall = (CiscoCall) provider.createCall();

    } catch (Exception jtapiException) {

      if (jtapiLog.isEnabled(DEBUG)) {
        jtapiLog.debug("Unable to Create CiscoCall because provider.createCall() exception "
            + getCCNExceptionDetails(jtapiException));
      }

      throw new ChannelExecutionException("Unable to Create CiscoCall", jtapiException);
    }

    // The new call is bound to the current task and to the outbound route's locale.
    CallImpl call = new CallImpl(this, ciscoCall.getCallID(), ApplicationTask.currentTask());
    call.created(ciscoCall, 99);

    call.route = oRoute;

    call.getContext().setLocale(oRoute.getLocale());

    return call;
  }

  /**
   * Return the number of ports that constitute this port group.
   * 
   * @return The number of ports comprising this port group
   */
  public final int getNumPorts() {
    int size;

    synchronized (ports) {
      if (jtapiLog.isEnabled(XDEBUG4)) {
        jtapiLog.debug(XDEBUG4, "TAPIPortGroup " + getId() + " getNumPorts() for " + getName() + " = " + ports.size());
      }

      size = ports.size();
    }

    return size;
  }

  /**
   * Return the number of routes that constitute this port group.
   * 
   * @return The number of routes comprising this port group
   */
  public final int getNumRoutes() {
    int size;

    synchronized (routes) {
      size = routes.size();
    }

    return size;

  }

  /**
   * Increments the count of in-service routes.
   */
  public synchronized void incrInServiceRoutes() {

    ++inServiceRoutes;

    if (jtapiLog.isEnabled(DEBUG)) {
      jtapiLog.debug("incrInServiceRoutes() for " + this.toString() + " to " + inServiceRoutes);
    }
  }

  public synchronized void decrInServiceRoutes() {

    // There is no lower bound here, so an unmatched decrement makes the count negative.
    --inServiceRoutes;

    if (jtapiLog.isEnabled(DEBUG)) {
      jtapiLog.debug("decrInServiceRoutes() for " + this.toString() + " to " + inServiceRoutes);
    }
  }

  public synchronized int getNumInServiceRoutes() {

    return inServiceRoutes;
  }

  public final int getCSSForRedirect() {
    return cssRedirect;
  }

  /**
   * Get a handle to the port identified by the specified directory number.
   * 
   * @param num
   *          directory number of port
   * @return handle to <code>port</code> identified by specified DN
   */
  public final Port getPort(String num) {
    return (Port) ports.get(num);
  }

  /**
   * Get Iterator through all ports belonging to this TAPIPortGroup.
   * 
   * @return iterator through the ports
   */
  public final Iterator getPorts() {
    SerializableIterator iterator;

    synchronized (ports) {
      iterator = new SerializableIterator(ports.values().iterator());
    }

    return iterator;
  }

  /**
   * Get a handle to the route group identified by the specified route point
   * number, falling back to a matching wildcard route.
   */
  public final Route getRoute(String routeAddr) {
    // An exact route number wins. Wildcard routes are consulted only when no exact entry exists.
    Route route = (Route) routes.get(routeAddr);
    if (route == null) {
      jtapiLog.debug().append("ServiceAddressObserver#getRoute, Trying to find route point") 
          .append( " with wild card, ")
          .append("CTI Route Point: ").append(routeAddr).flush();

      route = getRPForRouteStrWithWildCard(routeAddr);

      if (route != null) {
      jtapiLog.debug().append("ServiceAddressObserver#getRoute, route point with wildcard match was found.")
          .append("CTI Route Point: ").append(routeAddr)
          .append(" Registered Route Point: ").append(route.getNumberStr()).flush();
      }
    }
    return route;
  }

  /**
   * Check if the given route string is supported by any of the wildcard CTI
   * route points registered in this group.
   */
  public final boolean checkAgainstWildCardRoutes(String routeStr) {
    return (getRPForRouteStrWithWildCard(routeStr) != null);
  }

  /**
   * Returns the first wildcard route that accepts the given route string, or
   * null if there is none.
   */
  public final Route getRPForRouteStrWithWildCard(String routeStr) {

    Route r;

    for (Iterator<?> i = getRoutes(); i.hasNext();) {
      r = (Route) i.next();

      // The first match in hash-map order is returned. When wildcard routes overlap, which one
      // wins is not fixed.
      if (r.isWildCardRoute() && r.isValidRouteStr(routeStr)) {
        return r;
      }
    }

    return null;
  }

  /**
   * Get Iterator through all routePoints.
   * 
   * @return iterator through the routePoints
   */
  public final Iterator getRoutes() {
    SerializableIterator iterator;

    synchronized (routes) {
      iterator = new SerializableIterator(routes.values().iterator());
    }

    return iterator;
  }

  /**
   * Get Iterator through the active calls of all ports in this TAPIPortGroup.
   * 
   * @return iterator through the active calls
   */
  public final synchronized Iterator getActiveCalls() {
    final ArrayList list = new ArrayList(ports.size());
    Iterator i = getPorts();
    Port port;
    CallContact call;

    while (i.hasNext()) {
      port = (Port) i.next();
      call = port.getActiveCall();

      if (call != null) {
        list.add(call);
      }
    }

    if (list.isEmpty()) {
      // A shared empty iterator is returned instead of an empty list.
      return EmptyIterator.iterator;
    }

    return list.iterator();

  }

  /**
   * Returns the type of this group as its name.
   * 
   * @return the name of this group
   */
  public String getName() {
    return getType();
  }

  @Override
  public String toString() {
    return "TPG[id=" + getId() + ",state=" + getStateString() + "]";
  }

  /**
   * Returns null when getUniqueID is not available or when it throws.
   */
  public String getCallConnUniqueID(CiscoConnection conn, Terminal term) {

    String origProtocolCallRef = null;
    boolean getUniqIDSupported = checkIfGetUniqIDSupported();

    if (getUniqIDSupported) {
      try {
        jtapiLog.debug("Just before getUniqueID");
        origProtocolCallRef = conn.getUniqueID(term);
      } catch (PrivilegeViolationException pvEx) {
        if (jtapiLog.isEnabled(DEBUG)) {
          jtapiLog.debug(" Error while getting unique id.", pvEx);
        }
      } catch (InvalidStateExceptionImpl ciscoISEx) {
        if (jtapiLog.isEnabled(DEBUG)) {
          jtapiLog.debug(" Error while getting unique id.", ciscoISEx);
        }
      } catch (InvalidStateException isEx) {
        int connState = conn.getState();
        // For connection states 89 and 52 the failure is not logged, and null is returned as for
        // the other failures.
        if (!((connState == 89) || (connState == 52))) {
          jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] { conn.toString(), "DISCONNECT", Integer.valueOf(connState),
              getCCNExceptionDetails(isEx), isEx });
        }
      }

      jtapiLog.debug().append("Originator Protocol Call Ref = ").append(origProtocolCallRef).flush();
    } else {
      jtapiLog.debug().append("CallManager version does not support" + " getUniqueID").flush();
    }

    return origProtocolCallRef;
  }

  public boolean checkIfGetUniqIDSupported() {
    // Check if the method getUniqueID is available in CiscoConnection,
    // so that it is only called where the loaded JTAPI library provides it.
    try {

      // This reflection lookup runs on every call. Only methods declared on CiscoConnection itself
      // are scanned.
      Class c = Class.forName("com.cisco.jtapi.extensions.CiscoConnection");
      Method[] m = c.getDeclaredMethods();
      for (int i = 0; i < m.length; i++) {
        // The match is a substring test on the full method signature, so any declared method whose
        // signature contains "getUniqueID" counts.
        if (m[i].toString().contains("getUniqueID")) {
          return true;
        }
      }
    } catch (ClassNotFoundException cnfEx) {
      jtapiLog.debug("This cant be - CiscoConnection class is not there");
    }
    return false;
  }

}
