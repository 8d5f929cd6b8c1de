/*
 * Forwards each call on the RemoteRsrcMgr interface to a remote object through java.rmi. Each
 * method puts its arguments into an Object array, boxing int values as Integer, and hands them to
 * the RemoteRef held by the superclass, together with a cached reflective Method and a fixed long
 * operation hash. The static initializer must finish first, because it looks up every Method
 * object the wrappers pass; a missing class or signature stops class loading instead. Only
 * getAllowedLogginAgents returns a value. Failures are sorted into RemoteException, unchecked
 * exceptions or UnexpectedException, so callers see only what the interface declares.
 */
package com.cisco.wf.subsystems.rmcm;

/**
 * Implements RemoteRsrcMgr, so code typed to that interface runs these wrappers without knowing
 * the call crosses the network; java.rmi.Remote marks instances as remote references for the RMI
 * runtime.
 */
public final class AbstractRemoteRsrcMgr_Stub extends java.rmi.server.RemoteStub implements com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr, java.rmi.Remote {
  /**
   * These Method fields are static, so one lookup serves every stub instance. The static block
   * assigns every one of them from getMethod, which returns a Method or throws, so a wrapper can
   * only run after its field holds a resolved Method.
   */
  private transient static java.lang.reflect.Method addAgentTeamMethod = null;
  private transient static java.lang.reflect.Method addApplicationMethod = null;
  private transient static java.lang.reflect.Method addCTIPortGroupMethod = null;
  private transient static java.lang.reflect.Method addEsdMethod = null;
  private transient static java.lang.reflect.Method addRmonUserMethod = null;
  private transient static java.lang.reflect.Method addRoutePointMethod = null;
  private transient static java.lang.reflect.Method addRsrcMethod = null;
  private transient static java.lang.reflect.Method addRsrcsMethod = null;
  private transient static java.lang.reflect.Method deleteAgentTeamMethod = null;
  private transient static java.lang.reflect.Method deleteApplicationMethod = null;
  private transient static java.lang.reflect.Method deleteCTIPortGroupMethod = null;
  private transient static java.lang.reflect.Method deleteEsdMethod = null;
  private transient static java.lang.reflect.Method deleteRmonUserMethod = null;
  private transient static java.lang.reflect.Method deleteRoutePointMethod = null;
  private transient static java.lang.reflect.Method deleteRsrcMethod = null;
  private transient static java.lang.reflect.Method deleteRsrcsMethod = null;
  private transient static java.lang.reflect.Method getAllowedLogginAgentsMethod = null;
  private transient static java.lang.reflect.Method reloadRsrcMgrWfMethod = null;
  private transient static java.lang.reflect.Method setupRmonUserMethod = null;
  private transient static java.lang.reflect.Method updateABRSettingMethod = null;
  private transient static java.lang.reflect.Method updateAgentTeamMethod = null;
  private transient static java.lang.reflect.Method updateApplicationMethod = null;
  private transient static java.lang.reflect.Method updateCTIPortGroupMethod = null;
  private transient static java.lang.reflect.Method updateEsdMethod = null;
  private transient static java.lang.reflect.Method updateEsdsMethod = null;
  private transient static java.lang.reflect.Method updateRmonUserMethod = null;
  private transient static java.lang.reflect.Method updateRoutePointMethod = null;
  private transient static java.lang.reflect.Method updateRsrcMethod = null;
  private transient static java.lang.reflect.Method updateRsrcsMethod = null;
  private transient static java.lang.reflect.Method updateSeparatorMethod = null;
  private transient static java.lang.reflect.Method updateSubsystemRmCmPropertiesMethod = null;

  /**
   * Fixes the serialization version of the stub class, so a stub written by one JVM can be read by
   * another only if both load a class with this same value.
   */
  private static final long serialVersionUID = 2;
  
  /**
   * Class objects cached by the static block: each is null until its first use in an initializer
   * expression, then reused, so each name goes through loadClass once.
   */
  static java.lang.Class remoteRsrcMgrClass;
  static java.lang.Class stringClass;
  static java.lang.Class arrayListClass;
  static java.lang.Class hashtableClass;
  /**
   * Holds the class for String[]; Class.forName needs the JVM array descriptor form, so the static
   * block names it that way rather than as a source type.
   */
  static java.lang.Class stringArrayClass;
  /**
   * Holds the class for int[], loaded through its descriptor form and used only for updateEsds.
   */
  static java.lang.Class intArrayClass;
  
  static {
    // Resolves every remote method once, at class initialization. getMethod matches the name and
    // the exact list of parameter classes, so each array must list its types in the interface's
    // order; for example deleteCTIPortGroup needs int, ArrayList, ArrayList, Hashtable, and
    // swapping two entries makes the lookup throw.
    try {
	    // Every line repeats the check-then-load ternary for the interface class, but only this
	    // first evaluation calls loadClass; later ones find remoteRsrcMgrClass already set.
	    // Primitive int needs no loading, so int.class is used directly.
	    addAgentTeamMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("addAgentTeam", new java.lang.Class[] {int.class});
	    // String, ArrayList and Hashtable are loaded on their first appearance here and reused by
	    // every later line that names them.
	    addApplicationMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("addApplication", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class, (arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    addCTIPortGroupMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("addCTIPortGroup", new java.lang.Class[] {int.class, (arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    // First use of the String[] descriptor, later shared by deleteEsd, updateEsd and
	    // updateEsds.
	    addEsdMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("addEsd", new java.lang.Class[] {int.class, (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    addRmonUserMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("addRmonUser", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    addRoutePointMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("addRoutePoint", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class, (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    addRsrcMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("addRsrc", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    addRsrcsMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("addRsrcs", new java.lang.Class[] {(arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    deleteAgentTeamMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("deleteAgentTeam", new java.lang.Class[] {int.class});
	    deleteApplicationMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("deleteApplication", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class, (arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    // ArrayList appears twice in this signature; the second check finds the class already
	    // cached, so both entries are the same Class object.
	    deleteCTIPortGroupMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("deleteCTIPortGroup", new java.lang.Class[] {int.class, (arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    deleteEsdMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("deleteEsd", new java.lang.Class[] {int.class, (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    deleteRmonUserMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("deleteRmonUser", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    deleteRoutePointMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("deleteRoutePoint", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class, (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    deleteRsrcMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("deleteRsrc", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    deleteRsrcsMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("deleteRsrcs", new java.lang.Class[] {(arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    getAllowedLogginAgentsMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("getAllowedLogginAgents", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    // An empty parameter array selects the form of reloadRsrcMgrWf that takes no arguments.
	    reloadRsrcMgrWfMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("reloadRsrcMgrWf", new java.lang.Class[] {});
	    // setupRmonUser takes two ArrayList parameters, both resolved to the same cached class.
	    setupRmonUserMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("setupRmonUser", new java.lang.Class[] {(arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList")))});
	    updateABRSettingMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateABRSetting", new java.lang.Class[] {});
	    updateAgentTeamMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateAgentTeam", new java.lang.Class[] {int.class});
	    updateApplicationMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateApplication", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class, int.class, (arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    updateCTIPortGroupMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateCTIPortGroup", new java.lang.Class[] {int.class, (arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    updateEsdMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateEsd", new java.lang.Class[] {int.class, (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    // The only line that loads the int[] descriptor; the parameters must be int[], String[]
	    // and Hashtable in that order.
	    updateEsdsMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateEsds", new java.lang.Class[] {(intArrayClass != null ? intArrayClass : (intArrayClass = loadClass("[I"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    updateRmonUserMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateRmonUser", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    updateRoutePointMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateRoutePoint", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class, (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    updateRsrcMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateRsrc", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    updateRsrcsMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateRsrcs", new java.lang.Class[] {(arrayListClass != null ? arrayListClass : (arrayListClass = loadClass("java.util.ArrayList"))), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")))});
	    updateSeparatorMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateSeparator", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    // This is the last lookup. If any earlier getMethod throws, the fields after it are never
	    // set, but class initialization then fails, so no stub with those null fields can be used.
	    updateSubsystemRmCmPropertiesMethod = (remoteRsrcMgrClass != null ? remoteRsrcMgrClass : (remoteRsrcMgrClass = loadClass("com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod("updateSubsystemRmCmProperties", new java.lang.Class[] {int.class, (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
    } catch (java.lang.NoSuchMethodException e) {
      // A static initializer cannot throw the checked NoSuchMethodException, so it becomes an
      // Error. The first use of the class sees this NoSuchMethodError, and later uses fail with
      // NoClassDefFoundError. A NoClassDefFoundError from loadClass is not caught here and
      // propagates the same way.
      throw new java.lang.NoSuchMethodError("stub class initialization failed");
    }
  }
    
  // constructors
  public AbstractRemoteRsrcMgr_Stub(java.rmi.server.RemoteRef ref) {
    // RemoteStub keeps ref in the inherited protected field ref, which every wrapper below uses
    // for its invoke call; the stub holds no other per-instance state.
    super(ref);
  }

  // methods from remote interfaces
  // implementation of addAgentTeam(int)
  public void addAgentTeam(int arg1) throws java.rmi.RemoteException
  {
    // Catch order matters in every wrapper: RemoteException and RuntimeException are caught before
    // Exception, or they too would be wrapped in UnexpectedException.
    try {
      // The int is boxed because invoke takes an Object array. The long is the operation hash that
      // identifies addAgentTeam to the server side. It must match the hash the server side holds
      // for this same method signature.
      ref.invoke(this, addAgentTeamMethod, new java.lang.Object[] {new java.lang.Integer(arg1)}, -3706006409717104623L);
    } catch (java.rmi.RemoteException e) {
      // Network failures and RemoteExceptions raised on the server side pass through unchanged, as
      // the throws clause allows.
      throw e;
    } catch (java.lang.RuntimeException e) {
      // Unchecked exceptions, including those thrown by the remote method and delivered back
      // through invoke, are rethrown as they are.
      throw e;
    } catch (java.lang.Exception e) {
      // invoke declares Exception, but this method may only throw RemoteException. Any other
      // checked exception is wrapped in UnexpectedException, a RemoteException subclass, keeping
      // the original as its cause. For example, a checked exception the interface does not declare
      // reaches the caller as UnexpectedException.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of addApplication(java.lang.String, int, java.util.ArrayList, java.util.Hashtable)
  public void addApplication(java.lang.String arg1, int arg2, java.util.ArrayList arg3, java.util.Hashtable arg4) throws java.rmi.RemoteException
  {
    try {
      // Arguments go into the array in parameter order: String, boxed int, ArrayList, Hashtable.
      // The server unmarshals them by position, so this order must match addApplicationMethod; the
      // collections' elements must be serializable too, or marshalling fails with a
      // RemoteException.
      ref.invoke(this, addApplicationMethod, new java.lang.Object[] {arg1, new java.lang.Integer(arg2), arg3, arg4}, 8295716361996887977L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of addCTIPortGroup(int, java.util.ArrayList, java.util.Hashtable)
  public void addCTIPortGroup(int arg1, java.util.ArrayList arg2, java.util.Hashtable arg3) throws java.rmi.RemoteException
  {
    try {
      // Only the leading int is boxed. The ArrayList and Hashtable are serialized by value, so
      // changes the server makes to its copies never reach the caller's objects.
      ref.invoke(this, addCTIPortGroupMethod, new java.lang.Object[] {new java.lang.Integer(arg1), arg2, arg3}, -6856832817391346886L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of addEsd(int, java.lang.String[], java.util.Hashtable)
  public void addEsd(int arg1, java.lang.String[] arg2, java.util.Hashtable arg3) throws java.rmi.RemoteException
  {
    try {
      // The String[] goes into the array as one element, so the server receives it as a single
      // array argument rather than as separate strings.
      ref.invoke(this, addEsdMethod, new java.lang.Object[] {new java.lang.Integer(arg1), arg2, arg3}, -3989530686875108827L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of addRmonUser(java.lang.String)
  public void addRmonUser(java.lang.String arg1) throws java.rmi.RemoteException
  {
    try {
      // A single String argument; it still needs an Object array of length one, because invoke
      // passes arguments by position.
      ref.invoke(this, addRmonUserMethod, new java.lang.Object[] {arg1}, -344354052990044250L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of addRoutePoint(java.lang.String, int, java.util.Hashtable)
  public void addRoutePoint(java.lang.String arg1, int arg2, java.util.Hashtable arg3) throws java.rmi.RemoteException
  {
    try {
      // Order is String, boxed int, Hashtable, the same shape that deleteRoutePoint and
      // updateRoutePoint use with their own hashes.
      ref.invoke(this, addRoutePointMethod, new java.lang.Object[] {arg1, new java.lang.Integer(arg2), arg3}, -3287414785180895483L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of addRsrc(java.lang.String, java.util.Hashtable)
  public void addRsrc(java.lang.String arg1, java.util.Hashtable arg2) throws java.rmi.RemoteException
  {
    try {
      // Passes the String and Hashtable unchanged; no boxing is needed because both are already
      // objects.
      ref.invoke(this, addRsrcMethod, new java.lang.Object[] {arg1, arg2}, 505835599539778347L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of addRsrcs(java.util.ArrayList, java.util.Hashtable)
  public void addRsrcs(java.util.ArrayList arg1, java.util.Hashtable arg2) throws java.rmi.RemoteException
  {
    try {
      // Batch form of addRsrc: the ArrayList takes the place of the single String, followed by the
      // same Hashtable argument.
      ref.invoke(this, addRsrcsMethod, new java.lang.Object[] {arg1, arg2}, 3835193895096702543L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

	/**
	 * Used only by the static block's lazy Class lookups; Class.forName accepts plain names and
	 * array descriptors alike. ClassNotFoundException becomes NoClassDefFoundError, an Error, so
	 * it escapes the static block, which catches only NoSuchMethodException. Class initialization
	 * then stops, with the missing class name as the message.
	 */
	static java.lang.Class loadClass( String className ) { try { return Class.forName( className ); } catch( ClassNotFoundException e ) { throw new NoClassDefFoundError( e.getMessage() ); } }
	
  // implementation of deleteAgentTeam(int)
  public void deleteAgentTeam(int arg1) throws java.rmi.RemoteException
  {
    try {
      // Same shape as addAgentTeam, but with its own hash, so the server side can tell the two
      // int-only calls apart.
      ref.invoke(this, deleteAgentTeamMethod, new java.lang.Object[] {new java.lang.Integer(arg1)}, 3639761509208126221L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of deleteApplication(java.lang.String, int, java.util.ArrayList, java.util.Hashtable)
  public void deleteApplication(java.lang.String arg1, int arg2, java.util.ArrayList arg3, java.util.Hashtable arg4) throws java.rmi.RemoteException
  {
    try {
      // Argument layout matches addApplication exactly; only the Method and the hash differ, which
      // is why each wrapper must pair its own field with its own hash.
      ref.invoke(this, deleteApplicationMethod, new java.lang.Object[] {arg1, new java.lang.Integer(arg2), arg3, arg4}, -5830583921421580290L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of deleteCTIPortGroup(int, java.util.ArrayList, java.util.ArrayList, java.util.Hashtable)
  public void deleteCTIPortGroup(int arg1, java.util.ArrayList arg2, java.util.ArrayList arg3, java.util.Hashtable arg4) throws java.rmi.RemoteException
  {
    try {
      // The two ArrayList arguments are kept in order as the second and third elements; swapping
      // them would deliver each list to the other parameter on the server.
      ref.invoke(this, deleteCTIPortGroupMethod, new java.lang.Object[] {new java.lang.Integer(arg1), arg2, arg3, arg4}, 5468616297490089995L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of deleteEsd(int, java.lang.String[], java.util.Hashtable)
  public void deleteEsd(int arg1, java.lang.String[] arg2, java.util.Hashtable arg3) throws java.rmi.RemoteException
  {
    try {
      // Mirrors addEsd's layout: boxed int, the String[] as one element, then the Hashtable.
      ref.invoke(this, deleteEsdMethod, new java.lang.Object[] {new java.lang.Integer(arg1), arg2, arg3}, 5444467055569040882L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of deleteRmonUser(java.lang.String)
  public void deleteRmonUser(java.lang.String arg1) throws java.rmi.RemoteException
  {
    try {
      // One String argument, sent under this method's own hash.
      ref.invoke(this, deleteRmonUserMethod, new java.lang.Object[] {arg1}, -1815401784713694272L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of deleteRoutePoint(java.lang.String, int, java.util.Hashtable)
  public void deleteRoutePoint(java.lang.String arg1, int arg2, java.util.Hashtable arg3) throws java.rmi.RemoteException
  {
    try {
      // Same argument shape as addRoutePoint; the Method field and the hash select the delete
      // operation.
      ref.invoke(this, deleteRoutePointMethod, new java.lang.Object[] {arg1, new java.lang.Integer(arg2), arg3}, -1017046529320385262L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of deleteRsrc(java.lang.String, java.util.Hashtable)
  public void deleteRsrc(java.lang.String arg1, java.util.Hashtable arg2) throws java.rmi.RemoteException
  {
    try {
      // Passes the String and Hashtable as they are, like addRsrc, under its own hash.
      ref.invoke(this, deleteRsrcMethod, new java.lang.Object[] {arg1, arg2}, 8430376491588411792L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of deleteRsrcs(java.util.ArrayList, java.util.Hashtable)
  public void deleteRsrcs(java.util.ArrayList arg1, java.util.Hashtable arg2) throws java.rmi.RemoteException
  {
    try {
      // Batch counterpart of deleteRsrc, sending the ArrayList in place of the single String.
      ref.invoke(this, deleteRsrcsMethod, new java.lang.Object[] {arg1, arg2}, -2219109122527445155L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of getAllowedLogginAgents(java.lang.String)
  public java.util.ArrayList getAllowedLogginAgents(java.lang.String arg1) throws java.rmi.RemoteException
  {
    try {
      // The only wrapper that uses invoke's return value, which holds the object unmarshalled from
      // the server's reply.
      java.lang.Object $result = ref.invoke(this, getAllowedLogginAgentsMethod, new java.lang.Object[] {arg1}, 8343680395315042163L);
      // A null result casts to null. Any type other than ArrayList raises ClassCastException,
      // which the RuntimeException handler rethrows unchanged.
      return ((java.util.ArrayList) $result);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of reloadRsrcMgrWf()
  public void reloadRsrcMgrWf() throws java.rmi.RemoteException
  {
    try {
      // The method takes no parameters, so null is passed instead of an argument array; only the
      // Method and the hash identify the call.
      ref.invoke(this, reloadRsrcMgrWfMethod, null, 5303929174468312057L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of setupRmonUser(java.util.ArrayList, java.util.ArrayList)
  public void setupRmonUser(java.util.ArrayList arg1, java.util.ArrayList arg2) throws java.rmi.RemoteException
  {
    try {
      // Both ArrayLists are sent in order as separate arguments and serialized independently.
      ref.invoke(this, setupRmonUserMethod, new java.lang.Object[] {arg1, arg2}, -4442431406353652830L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateABRSetting()
  public void updateABRSetting() throws java.rmi.RemoteException
  {
    try {
      // Like reloadRsrcMgrWf, this passes no argument array; its hash is what tells the two apart.
      ref.invoke(this, updateABRSettingMethod, null, 4869689762415405116L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateAgentTeam(int)
  public void updateAgentTeam(int arg1) throws java.rmi.RemoteException
  {
    try {
      // Boxes the single int, the same layout as addAgentTeam and deleteAgentTeam, under its own
      // hash.
      ref.invoke(this, updateAgentTeamMethod, new java.lang.Object[] {new java.lang.Integer(arg1)}, 8951618048829094687L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateApplication(java.lang.String, int, int, java.util.ArrayList, java.util.Hashtable)
  public void updateApplication(java.lang.String arg1, int arg2, int arg3, java.util.ArrayList arg4, java.util.Hashtable arg5) throws java.rmi.RemoteException
  {
    try {
      // The two ints are boxed separately and keep their positions as the second and third
      // elements; swapping them would swap the values the server sees.
      ref.invoke(this, updateApplicationMethod, new java.lang.Object[] {arg1, new java.lang.Integer(arg2), new java.lang.Integer(arg3), arg4, arg5}, -7805367598936538328L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateCTIPortGroup(int, java.util.ArrayList, java.util.ArrayList, java.util.Hashtable)
  public void updateCTIPortGroup(int arg1, java.util.ArrayList arg2, java.util.ArrayList arg3, java.util.Hashtable arg4) throws java.rmi.RemoteException
  {
    try {
      // Same layout as deleteCTIPortGroup, with both ArrayLists kept in order, and its own hash.
      ref.invoke(this, updateCTIPortGroupMethod, new java.lang.Object[] {new java.lang.Integer(arg1), arg2, arg3, arg4}, 2592599663891699539L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateEsd(int, java.lang.String[], java.util.Hashtable)
  public void updateEsd(int arg1, java.lang.String[] arg2, java.util.Hashtable arg3) throws java.rmi.RemoteException
  {
    try {
      // Boxed int, then the String[] and the Hashtable, as in addEsd and deleteEsd.
      ref.invoke(this, updateEsdMethod, new java.lang.Object[] {new java.lang.Integer(arg1), arg2, arg3}, -5861475143209381590L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateEsds(int[], java.lang.String[], java.util.Hashtable)
  public void updateEsds(int[] arg1, java.lang.String[] arg2, java.util.Hashtable arg3) throws java.rmi.RemoteException
  {
    try {
      // No boxing here: int[] is already an object, so it goes into the argument array as is,
      // alongside the String[].
      ref.invoke(this, updateEsdsMethod, new java.lang.Object[] {arg1, arg2, arg3}, -6574574825553099821L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateRmonUser(java.lang.String)
  public void updateRmonUser(java.lang.String arg1) throws java.rmi.RemoteException
  {
    try {
      // Single String argument under its own hash, like addRmonUser and deleteRmonUser.
      ref.invoke(this, updateRmonUserMethod, new java.lang.Object[] {arg1}, -468744152722816279L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateRoutePoint(java.lang.String, int, java.util.Hashtable)
  public void updateRoutePoint(java.lang.String arg1, int arg2, java.util.Hashtable arg3) throws java.rmi.RemoteException
  {
    try {
      // Same shape as addRoutePoint; boxing the int keeps positions aligned with
      // updateRoutePointMethod's parameter list.
      ref.invoke(this, updateRoutePointMethod, new java.lang.Object[] {arg1, new java.lang.Integer(arg2), arg3}, -1688723551147788075L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateRsrc(java.lang.String, java.util.Hashtable)
  public void updateRsrc(java.lang.String arg1, java.util.Hashtable arg2) throws java.rmi.RemoteException
  {
    try {
      // Passes the String and Hashtable as they are, like addRsrc and deleteRsrc.
      ref.invoke(this, updateRsrcMethod, new java.lang.Object[] {arg1, arg2}, 4166322604060176624L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of updateRsrcs(java.util.ArrayList, java.util.Hashtable)
  public void updateRsrcs(java.util.ArrayList arg1, java.util.Hashtable arg2) throws java.rmi.RemoteException
  {
    try {
      // Batch counterpart of updateRsrc, sending the ArrayList in place of the String.
      ref.invoke(this, updateRsrcsMethod, new java.lang.Object[] {arg1, arg2}, 4702524590117618525L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Uses the same forwarding and exception-sorting pattern as the methods above, with
   * updateSeparatorMethod and its own hash.
   */
  public void updateSeparator(String arg1) throws java.rmi.RemoteException
  {
    try {
      // Sends the one String argument; the parameter type String resolves to java.lang.String, as
      // in the Method lookup.
      ref.invoke(this, updateSeparatorMethod, new java.lang.Object[] {arg1}, 6363638731873296439L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of updateSubsystemRmCmProperties(int, java.lang.String)
  public void updateSubsystemRmCmProperties(int arg1, String arg2) throws java.rmi.RemoteException
  {
    try {
      // The int is boxed and placed before the String, matching the int, String parameter order
      // resolved for updateSubsystemRmCmPropertiesMethod.
      ref.invoke(this, updateSubsystemRmCmPropertiesMethod, new java.lang.Object[] {new Integer(arg1), arg2}, -448126583568332833L);
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  

}
