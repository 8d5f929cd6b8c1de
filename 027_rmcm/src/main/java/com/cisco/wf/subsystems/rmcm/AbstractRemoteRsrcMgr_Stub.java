/*
 * Client-side RMI proxy that forwards each call on the RemoteRsrcMgr interface to a remote object
 * through the RemoteRef given to the constructor. A static initializer first resolves one
 * reflective Method per interface operation and caches it in a static field, so no lookup happens
 * per call. Each public method then boxes its int arguments, packs all arguments into an Object
 * array in declared order, and hands that array, the cached Method and a fixed method hash to
 * ref.invoke. The three methods with results cast the returned Object back. Every method sorts
 * exceptions so that only unchecked ones and RemoteException, including UnexpectedException for
 * any other checked one, reach the caller.
 */
package com.cisco.wf.subsystems.rmcm;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Stub for object <code>RemoteRsrcMgr</code>
 * 
 */
public final class AbstractRemoteRsrcMgr_Stub
    extends RemoteStub
    implements RemoteRsrcMgr, Remote {
    //~ Static variables/initializers --------------------------------------------------
    private static final long serialVersionUID = 2;
    /**
     * Reflective handle for addAgentTeam(int), set once in the static block and passed to
     * ref.invoke on every call; the numeric suffix only keeps the names distinct and follows the
     * order of assignment below.
     */
    private static java.lang.reflect.Method $method_addAgentTeam_0;
    /**
     * Handle for the four-parameter addApplication(String, int, ArrayList, Hashtable); it must be
     * resolved with exactly these types, or initialization fails.
     */
    private static java.lang.reflect.Method $method_addApplication_1;
    private static java.lang.reflect.Method $method_addCTIPortGroup_2;
    private static java.lang.reflect.Method $method_addEsd_3;
    private static java.lang.reflect.Method $method_addRoutePoint_4;
    private static java.lang.reflect.Method $method_addRsrc_5;
    private static java.lang.reflect.Method $method_addRsrcs_6;
    /**
     * Handles from here through deleteRsrcs mirror the add group above one for one, with the same
     * parameter shapes except deleteCTIPortGroup, which takes an extra ArrayList.
     */
    private static java.lang.reflect.Method $method_deleteAgentTeam_7;
    private static java.lang.reflect.Method $method_deleteApplication_8;
    private static java.lang.reflect.Method $method_deleteCTIPortGroup_9;
    private static java.lang.reflect.Method $method_deleteEsd_10;
    private static java.lang.reflect.Method $method_deleteRoutePoint_11;
    private static java.lang.reflect.Method $method_deleteRsrc_12;
    private static java.lang.reflect.Method $method_deleteRsrcs_13;
    /**
     * Handle for one of the three methods here that return a value; only its name and parameter
     * types take part in the lookup, not the boolean return type.
     */
    private static java.lang.reflect.Method $method_makeRsrcAvailableToESDs_14;
    /**
     * Handle for a method with no parameters; its call site passes null as the argument array.
     */
    private static java.lang.reflect.Method $method_reloadRsrcMgrWf_15;
    private static java.lang.reflect.Method $method_removeRsrcFromAllArls_16;
    /**
     * Handle for the String-returning subscribeToRecordingServer, whose result is cast back from
     * the Object that ref.invoke returns.
     */
    private static java.lang.reflect.Method $method_subscribeToRecordingServer_17;
    private static java.lang.reflect.Method $method_unSubscribeToRecordingEvent_18;
    private static java.lang.reflect.Method $method_updateABRSetting_19;
    private static java.lang.reflect.Method $method_updateAgentTeam_20;
    private static java.lang.reflect.Method $method_updateApplication_21;
    private static java.lang.reflect.Method $method_updateCTIPortGroup_22;
    private static java.lang.reflect.Method $method_updateEsd_23;
    /**
     * Handle for updateEsds, the only method here that takes an int array, which is why
     * intArrayClass exists.
     */
    private static java.lang.reflect.Method $method_updateEsds_24;
    private static java.lang.reflect.Method $method_updateRoutePoint_25;
    private static java.lang.reflect.Method $method_updateRsrc_26;
    private static java.lang.reflect.Method $method_updateRsrcs_27;
    private static java.lang.reflect.Method $method_updateSeparator_28;
    /**
     * Last handle filled in the static block; if any earlier lookup throws, this and every later
     * field stay null, but the class then fails to initialize, so no method can run with a null
     * handle.
     */
    private static java.lang.reflect.Method $method_updateSubsystemRmCmProperties_29;
    /**
     * Cache for the Class of the remote interface. The first classForName call in the static block
     * fills it, and every later getMethod lookup reuses it through its null check. It is
     * package-private and not final so the conditional expressions can assign it inline.
     */
    static java.lang.Class remoteRsrcMgrClass;
    /**
     * Cached String class, first loaded during the addApplication lookup and reused by every later
     * String parameter, including the three in each recording subscription method.
     */
    static java.lang.Class stringClass;
    /**
     * Cached ArrayList class for the list parameters of the application, CTI port group and bulk
     * resource methods.
     */
    static java.lang.Class arrayListClass;
    /**
     * Cached Hashtable class; most lookups end with a Hashtable parameter, so this is loaded early
     * and reused many times.
     */
    static java.lang.Class hashtableClass;
    /**
     * Cached Class for String[], loaded from its JVM binary name because the conditional pattern
     * goes through Class.forName rather than a class literal.
     */
    static java.lang.Class stringArrayClass;
    /**
     * Cached Class for int[], filled only by the updateEsds lookup, which is the sole place that
     * needs it.
     */
    static java.lang.Class intArrayClass;

    static {
        // All lookups share one try block, so the first signature that no longer matches the
        // interface stops the whole initializer. The NoSuchMethodException is turned into
        // NoSuchMethodError below, the class is never initialized, and any later use of the stub
        // fails with NoClassDefFoundError.
        try {
            // Pattern repeated for every field: the parenthesized conditional returns the cached
            // Class if set, otherwise loads it with classForName and stores it in the same
            // expression, so each Class is loaded at most once. getMethod then searches the public
            // methods of RemoteRsrcMgr by name and exact parameter types; Integer.TYPE stands for
            // the primitive int, not java.lang.Integer.
            $method_addAgentTeam_0 = ((remoteRsrcMgrClass != null)
                                      ? remoteRsrcMgrClass
                                      : (remoteRsrcMgrClass = classForName(
                                                                  "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                             "addAgentTeam",
                                             new java.lang.Class[] { Integer.TYPE });
            // The type array must list parameters in the interface's declared order: String, int,
            // ArrayList, Hashtable here, the same order in which addApplication later fills its
            // Object array. Swapping two entries makes getMethod throw and initialization fail.
            $method_addApplication_1 = ((remoteRsrcMgrClass != null)
                                        ? remoteRsrcMgrClass
                                        : (remoteRsrcMgrClass = classForName(
                                                                    "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                               "addApplication",
                                               new java.lang.Class[] {
                                                   ((stringClass != null)
                                                    ? stringClass
                                                    : (stringClass = classForName(
                                                                             "java.lang.String"))),
                                                   Integer.TYPE,
                                                   ((arrayListClass != null)
                                                    ? arrayListClass
                                                    : (arrayListClass = classForName(
                                                                                   "java.util.ArrayList"))),
                                                   ((hashtableClass != null)
                                                    ? hashtableClass
                                                    : (hashtableClass = classForName(
                                                                                "java.util.Hashtable")))
                                               });
            // addCTIPortGroup takes an int followed by an ArrayList and a Hashtable; the int slot
            // is Integer.TYPE because the interface declares a primitive, and the stub method
            // later boxes the value to fit the Object array.
            $method_addCTIPortGroup_2 = ((remoteRsrcMgrClass != null)
                                         ? remoteRsrcMgrClass
                                         : (remoteRsrcMgrClass = classForName(
                                                                     "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                "addCTIPortGroup",
                                                new java.lang.Class[] {
                                                    Integer.TYPE,
                                                    ((arrayListClass != null)
                                                     ? arrayListClass
                                                     : (arrayListClass = classForName(
                                                                                    "java.util.ArrayList"))),
                                                    ((hashtableClass != null)
                                                     ? hashtableClass
                                                     : (hashtableClass = classForName(
                                                                                 "java.util.Hashtable")))
                                                });
            // String[] is loaded through its JVM binary name, where a leading bracket marks an
            // array and the L-prefixed, semicolon-terminated part names the element class;
            // Class.forName accepts this form and returns the same Class as String[].class.
            $method_addEsd_3 = ((remoteRsrcMgrClass != null)
                                ? remoteRsrcMgrClass
                                : (remoteRsrcMgrClass = classForName(
                                                            "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                       "addEsd",
                                       new java.lang.Class[] {
                                           Integer.TYPE,
                                           ((stringArrayClass != null)
                                            ? stringArrayClass
                                            : (stringArrayClass = classForName(
                                                                          "[Ljava.lang.String;"))),
                                           ((hashtableClass != null)
                                            ? hashtableClass
                                            : (hashtableClass = classForName(
                                                                         "java.util.Hashtable")))
                                       });
            // Same String, int, Hashtable shape as deleteRoutePoint and updateRoutePoint further
            // down; each still needs its own lookup because getMethod matches the name as well as
            // the types.
            $method_addRoutePoint_4 = ((remoteRsrcMgrClass != null)
                                       ? remoteRsrcMgrClass
                                       : (remoteRsrcMgrClass = classForName(
                                                                   "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                              "addRoutePoint",
                                              new java.lang.Class[] {
                                                  ((stringClass != null)
                                                   ? stringClass
                                                   : (stringClass = classForName(
                                                                            "java.lang.String"))),
                                                  Integer.TYPE,
                                                  ((hashtableClass != null)
                                                   ? hashtableClass
                                                   : (hashtableClass = classForName(
                                                                               "java.util.Hashtable")))
                                              });
            // Two-parameter String, Hashtable signature, also used by deleteRsrc and updateRsrc;
            // by this point both stringClass and hashtableClass are already cached, so no class
            // loading happens here.
            $method_addRsrc_5 = ((remoteRsrcMgrClass != null)
                                 ? remoteRsrcMgrClass
                                 : (remoteRsrcMgrClass = classForName(
                                                             "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                        "addRsrc",
                                        new java.lang.Class[] {
                                            ((stringClass != null)
                                             ? stringClass
                                             : (stringClass = classForName(
                                                                      "java.lang.String"))),
                                            ((hashtableClass != null)
                                             ? hashtableClass
                                             : (hashtableClass = classForName(
                                                                          "java.util.Hashtable")))
                                        });
            // ArrayList plus Hashtable; the list-based variants addRsrcs, deleteRsrcs and
            // updateRsrcs all share this shape and differ only by name.
            $method_addRsrcs_6 = ((remoteRsrcMgrClass != null)
                                  ? remoteRsrcMgrClass
                                  : (remoteRsrcMgrClass = classForName(
                                                              "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                         "addRsrcs",
                                         new java.lang.Class[] {
                                             ((arrayListClass != null)
                                              ? arrayListClass
                                              : (arrayListClass = classForName(
                                                                           "java.util.ArrayList"))),
                                             ((hashtableClass != null)
                                              ? hashtableClass
                                              : (hashtableClass = classForName(
                                                                          "java.util.Hashtable")))
                                         });
            // Single primitive int parameter, matching addAgentTeam and updateAgentTeam.
            $method_deleteAgentTeam_7 = ((remoteRsrcMgrClass != null)
                                         ? remoteRsrcMgrClass
                                         : (remoteRsrcMgrClass = classForName(
                                                                     "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                "deleteAgentTeam",
                                                new java.lang.Class[] { Integer.TYPE });
            // Same four types as addApplication, since deleteApplication passes the same kinds of
            // arguments; only the method name differs in the lookup.
            $method_deleteApplication_8 = ((remoteRsrcMgrClass != null)
                                           ? remoteRsrcMgrClass
                                           : (remoteRsrcMgrClass = classForName(
                                                                       "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                  "deleteApplication",
                                                  new java.lang.Class[] {
                                                      ((stringClass != null)
                                                       ? stringClass
                                                       : (stringClass = classForName(
                                                                                "java.lang.String"))),
                                                      Integer.TYPE,
                                                      ((arrayListClass != null)
                                                       ? arrayListClass
                                                       : (arrayListClass = classForName(
                                                                                      "java.util.ArrayList"))),
                                                      ((hashtableClass != null)
                                                       ? hashtableClass
                                                       : (hashtableClass = classForName(
                                                                                   "java.util.Hashtable")))
                                                  });
            // ArrayList appears twice because deleteCTIPortGroup declares two list parameters; the
            // second conditional finds arrayListClass already cached and does not call
            // classForName again.
            $method_deleteCTIPortGroup_9 = ((remoteRsrcMgrClass != null)
                                            ? remoteRsrcMgrClass
                                            : (remoteRsrcMgrClass = classForName(
                                                                        "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                   "deleteCTIPortGroup",
                                                   new java.lang.Class[] {
                                                       Integer.TYPE,
                                                       ((arrayListClass != null)
                                                        ? arrayListClass
                                                        : (arrayListClass = classForName(
                                                                                       "java.util.ArrayList"))),
                                                       ((arrayListClass != null)
                                                        ? arrayListClass
                                                        : (arrayListClass = classForName(
                                                                                       "java.util.ArrayList"))),
                                                       ((hashtableClass != null)
                                                        ? hashtableClass
                                                        : (hashtableClass = classForName(
                                                                                    "java.util.Hashtable")))
                                                   });
            // deleteEsd uses the same int, String[], Hashtable shape as addEsd, so it reuses the
            // stringArrayClass cached by that earlier lookup.
            $method_deleteEsd_10 = ((remoteRsrcMgrClass != null)
                                    ? remoteRsrcMgrClass
                                    : (remoteRsrcMgrClass = classForName(
                                                                "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                           "deleteEsd",
                                           new java.lang.Class[] {
                                               Integer.TYPE,
                                               ((stringArrayClass != null)
                                                ? stringArrayClass
                                                : (stringArrayClass = classForName(
                                                                              "[Ljava.lang.String;"))),
                                               ((hashtableClass != null)
                                                ? hashtableClass
                                                : (hashtableClass = classForName(
                                                                             "java.util.Hashtable")))
                                           });
            // String, int, Hashtable, matching the stub method whose first parameter is
            // strGroupAddressToDelete rather than route_DN; getMethod ignores parameter names.
            $method_deleteRoutePoint_11 = ((remoteRsrcMgrClass != null)
                                           ? remoteRsrcMgrClass
                                           : (remoteRsrcMgrClass = classForName(
                                                                       "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                  "deleteRoutePoint",
                                                  new java.lang.Class[] {
                                                      ((stringClass != null)
                                                       ? stringClass
                                                       : (stringClass = classForName(
                                                                                "java.lang.String"))),
                                                      Integer.TYPE,
                                                      ((hashtableClass != null)
                                                       ? hashtableClass
                                                       : (hashtableClass = classForName(
                                                                                   "java.util.Hashtable")))
                                                  });
            // String, Hashtable pair for deleteRsrc; only the name separates it from addRsrc and
            // updateRsrc.
            $method_deleteRsrc_12 = ((remoteRsrcMgrClass != null)
                                     ? remoteRsrcMgrClass
                                     : (remoteRsrcMgrClass = classForName(
                                                                 "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                            "deleteRsrc",
                                            new java.lang.Class[] {
                                                ((stringClass != null)
                                                 ? stringClass
                                                 : (stringClass = classForName(
                                                                          "java.lang.String"))),
                                                ((hashtableClass != null)
                                                 ? hashtableClass
                                                 : (hashtableClass = classForName(
                                                                              "java.util.Hashtable")))
                                            });
            // ArrayList, Hashtable pair for deleteRsrcs, resolved exactly like addRsrcs.
            $method_deleteRsrcs_13 = ((remoteRsrcMgrClass != null)
                                      ? remoteRsrcMgrClass
                                      : (remoteRsrcMgrClass = classForName(
                                                                  "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                             "deleteRsrcs",
                                             new java.lang.Class[] {
                                                 ((arrayListClass != null)
                                                  ? arrayListClass
                                                  : (arrayListClass = classForName(
                                                                               "java.util.ArrayList"))),
                                                 ((hashtableClass != null)
                                                  ? hashtableClass
                                                  : (hashtableClass = classForName(
                                                                              "java.util.Hashtable")))
                                             });
            // makeRsrcAvailableToESDs has a single String parameter; the boolean return type plays
            // no part here, because getMethod keys only on name and parameter types.
            $method_makeRsrcAvailableToESDs_14 = ((remoteRsrcMgrClass != null)
                                                  ? remoteRsrcMgrClass
                                                  : (remoteRsrcMgrClass = classForName(
                                                                              "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                         "makeRsrcAvailableToESDs",
                                                         new java.lang.Class[] {
                                                             ((stringClass != null)
                                                              ? stringClass
                                                              : (stringClass = classForName(
                                                                                       "java.lang.String")))
                                                         });
            // An empty Class array selects the no-parameter method; the matching stub method
            // passes null rather than an empty array to ref.invoke.
            $method_reloadRsrcMgrWf_15 = ((remoteRsrcMgrClass != null)
                                          ? remoteRsrcMgrClass
                                          : (remoteRsrcMgrClass = classForName(
                                                                      "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                 "reloadRsrcMgrWf",
                                                 new java.lang.Class[] {  });
            // Single String parameter, the same shape as makeRsrcAvailableToESDs; both are
            // resolved separately because their names differ.
            $method_removeRsrcFromAllArls_16 = ((remoteRsrcMgrClass != null)
                                                ? remoteRsrcMgrClass
                                                : (remoteRsrcMgrClass = classForName(
                                                                            "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                       "removeRsrcFromAllArls",
                                                       new java.lang.Class[] {
                                                           ((stringClass != null)
                                                            ? stringClass
                                                            : (stringClass = classForName(
                                                                                     "java.lang.String")))
                                                       });
            // Three String parameters; all three conditionals reuse stringClass, which earlier
            // lookups in this block have already set.
            $method_subscribeToRecordingServer_17 = ((remoteRsrcMgrClass != null)
                                                     ? remoteRsrcMgrClass
                                                     : (remoteRsrcMgrClass = classForName(
                                                                                 "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                            "subscribeToRecordingServer",
                                                            new java.lang.Class[] {
                                                                ((stringClass != null)
                                                                 ? stringClass
                                                                 : (stringClass = classForName(
                                                                                          "java.lang.String"))),
                                                                ((stringClass != null)
                                                                 ? stringClass
                                                                 : (stringClass = classForName(
                                                                                          "java.lang.String"))),
                                                                ((stringClass != null)
                                                                 ? stringClass
                                                                 : (stringClass = classForName(
                                                                                          "java.lang.String")))
                                                            });
            // Same three-String shape as the subscribe lookup above, resolved under its own name;
            // its stub method returns nothing.
            $method_unSubscribeToRecordingEvent_18 = ((remoteRsrcMgrClass != null)
                                                      ? remoteRsrcMgrClass
                                                      : (remoteRsrcMgrClass = classForName(
                                                                                  "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                             "unSubscribeToRecordingEvent",
                                                             new java.lang.Class[] {
                                                                 ((stringClass != null)
                                                                  ? stringClass
                                                                  : (stringClass = classForName(
                                                                                           "java.lang.String"))),
                                                                 ((stringClass != null)
                                                                  ? stringClass
                                                                  : (stringClass = classForName(
                                                                                           "java.lang.String"))),
                                                                 ((stringClass != null)
                                                                  ? stringClass
                                                                  : (stringClass = classForName(
                                                                                           "java.lang.String")))
                                                             });
            // Second no-parameter lookup, again an empty Class array; the stub method passes a
            // null argument array in the same way.
            $method_updateABRSetting_19 = ((remoteRsrcMgrClass != null)
                                           ? remoteRsrcMgrClass
                                           : (remoteRsrcMgrClass = classForName(
                                                                       "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                  "updateABRSetting",
                                                  new java.lang.Class[] {  });
            // Single int parameter, like the other two agent team operations.
            $method_updateAgentTeam_20 = ((remoteRsrcMgrClass != null)
                                          ? remoteRsrcMgrClass
                                          : (remoteRsrcMgrClass = classForName(
                                                                      "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                 "updateAgentTeam",
                                                 new java.lang.Class[] { Integer.TYPE });
            // updateApplication differs from addApplication and deleteApplication by a second
            // Integer.TYPE for the subtype, giving five parameters; the call site must box both
            // ints in these same positions.
            $method_updateApplication_21 = ((remoteRsrcMgrClass != null)
                                            ? remoteRsrcMgrClass
                                            : (remoteRsrcMgrClass = classForName(
                                                                        "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                   "updateApplication",
                                                   new java.lang.Class[] {
                                                       ((stringClass != null)
                                                        ? stringClass
                                                        : (stringClass = classForName(
                                                                                 "java.lang.String"))),
                                                       Integer.TYPE, Integer.TYPE,
                                                       ((arrayListClass != null)
                                                        ? arrayListClass
                                                        : (arrayListClass = classForName(
                                                                                       "java.util.ArrayList"))),
                                                       ((hashtableClass != null)
                                                        ? hashtableClass
                                                        : (hashtableClass = classForName(
                                                                                    "java.util.Hashtable")))
                                                   });
            // Two ArrayList entries followed by a Hashtable, mirroring deleteCTIPortGroup;
            // addCTIPortGroup has only one list.
            $method_updateCTIPortGroup_22 = ((remoteRsrcMgrClass != null)
                                             ? remoteRsrcMgrClass
                                             : (remoteRsrcMgrClass = classForName(
                                                                         "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                    "updateCTIPortGroup",
                                                    new java.lang.Class[] {
                                                        Integer.TYPE,
                                                        ((arrayListClass != null)
                                                         ? arrayListClass
                                                         : (arrayListClass = classForName(
                                                                                        "java.util.ArrayList"))),
                                                        ((arrayListClass != null)
                                                         ? arrayListClass
                                                         : (arrayListClass = classForName(
                                                                                        "java.util.ArrayList"))),
                                                        ((hashtableClass != null)
                                                         ? hashtableClass
                                                         : (hashtableClass = classForName(
                                                                                     "java.util.Hashtable")))
                                                    });
            // int, String[], Hashtable, the shape shared by all three single-Esd operations.
            $method_updateEsd_23 = ((remoteRsrcMgrClass != null)
                                    ? remoteRsrcMgrClass
                                    : (remoteRsrcMgrClass = classForName(
                                                                "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                           "updateEsd",
                                           new java.lang.Class[] {
                                               Integer.TYPE,
                                               ((stringArrayClass != null)
                                                ? stringArrayClass
                                                : (stringArrayClass = classForName(
                                                                              "[Ljava.lang.String;"))),
                                               ((hashtableClass != null)
                                                ? hashtableClass
                                                : (hashtableClass = classForName(
                                                                             "java.util.Hashtable")))
                                           });
            // updateEsds is the only lookup that needs int[], loaded by its binary name, so this
            // is the one point where intArrayClass is filled; the String[] entry reuses the cache
            // set during the addEsd lookup.
            $method_updateEsds_24 = ((remoteRsrcMgrClass != null)
                                     ? remoteRsrcMgrClass
                                     : (remoteRsrcMgrClass = classForName(
                                                                 "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                            "updateEsds",
                                            new java.lang.Class[] {
                                                ((intArrayClass != null)
                                                 ? intArrayClass
                                                 : (intArrayClass = classForName(
                                                                            "[I"))),
                                                ((stringArrayClass != null)
                                                 ? stringArrayClass
                                                 : (stringArrayClass = classForName(
                                                                               "[Ljava.lang.String;"))),
                                                ((hashtableClass != null)
                                                 ? hashtableClass
                                                 : (hashtableClass = classForName(
                                                                              "java.util.Hashtable")))
                                            });
            // String, int, Hashtable, the same as the other two route point lookups.
            $method_updateRoutePoint_25 = ((remoteRsrcMgrClass != null)
                                           ? remoteRsrcMgrClass
                                           : (remoteRsrcMgrClass = classForName(
                                                                       "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                  "updateRoutePoint",
                                                  new java.lang.Class[] {
                                                      ((stringClass != null)
                                                       ? stringClass
                                                       : (stringClass = classForName(
                                                                                "java.lang.String"))),
                                                      Integer.TYPE,
                                                      ((hashtableClass != null)
                                                       ? hashtableClass
                                                       : (hashtableClass = classForName(
                                                                                   "java.util.Hashtable")))
                                                  });
            // String, Hashtable for updateRsrc, the last of the three single-name resource
            // lookups.
            $method_updateRsrc_26 = ((remoteRsrcMgrClass != null)
                                     ? remoteRsrcMgrClass
                                     : (remoteRsrcMgrClass = classForName(
                                                                 "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                            "updateRsrc",
                                            new java.lang.Class[] {
                                                ((stringClass != null)
                                                 ? stringClass
                                                 : (stringClass = classForName(
                                                                          "java.lang.String"))),
                                                ((hashtableClass != null)
                                                 ? hashtableClass
                                                 : (hashtableClass = classForName(
                                                                              "java.util.Hashtable")))
                                            });
            // ArrayList, Hashtable for updateRsrcs, the last of the three list-based resource
            // lookups.
            $method_updateRsrcs_27 = ((remoteRsrcMgrClass != null)
                                      ? remoteRsrcMgrClass
                                      : (remoteRsrcMgrClass = classForName(
                                                                  "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                             "updateRsrcs",
                                             new java.lang.Class[] {
                                                 ((arrayListClass != null)
                                                  ? arrayListClass
                                                  : (arrayListClass = classForName(
                                                                               "java.util.ArrayList"))),
                                                 ((hashtableClass != null)
                                                  ? hashtableClass
                                                  : (hashtableClass = classForName(
                                                                              "java.util.Hashtable")))
                                             });
            // Single String parameter for updateSeparator; the class is already cached, so only
            // getMethod runs.
            $method_updateSeparator_28 = ((remoteRsrcMgrClass != null)
                                          ? remoteRsrcMgrClass
                                          : (remoteRsrcMgrClass = classForName(
                                                                      "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                 "updateSeparator",
                                                 new java.lang.Class[] {
                                                     ((stringClass != null)
                                                      ? stringClass
                                                      : (stringClass = classForName(
                                                                               "java.lang.String")))
                                                 });
            // Final lookup in the block, with an int before a String; once it succeeds, every
            // Method field is non-null for the lifetime of the class.
            $method_updateSubsystemRmCmProperties_29 = ((remoteRsrcMgrClass != null)
                                                        ? remoteRsrcMgrClass
                                                        : (remoteRsrcMgrClass = classForName(
                                                                                    "com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr"))).getMethod(
                                                               "updateSubsystemRmCmProperties",
                                                               new java.lang.Class[] {
                                                                   Integer.TYPE,
                                                                   ((stringClass != null)
                                                                    ? stringClass
                                                                    : (stringClass = classForName(
                                                                                             "java.lang.String")))
                                                               });
        } catch (java.lang.NoSuchMethodException e) {
            // Turning the checked exception into an Error lets it leave a static initializer,
            // which may not throw checked exceptions. Because it is an Error, the JVM passes it on
            // unwrapped and marks the class as failed, so later uses raise NoClassDefFoundError
            // instead of re-running the lookups.
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }

    //~ Constructors -------------------------------------------------------------------
    /** Create stub for object <code>RemoteRsrcMgr</code> */
    public AbstractRemoteRsrcMgr_Stub(RemoteRef ref) {
        // RemoteStub stores the reference in its inherited ref field, which every method below
        // uses; the stub holds no other instance state, so all calls on one stub go through that
        // single reference.
        super(ref);
    }

    //~ Methods ------------------------------------------------------------------------
    /**
     * @param teamNumber Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void addAgentTeam(int teamNumber)
        throws RemoteException {
        // The try covers only the remote call, so the catch clauses below can sort whatever it
        // throws.
        try {
            // The int is boxed because invoke takes Object arguments. The trailing long is the
            // method hash that the RMI runtime sends so the server can select addAgentTeam, and it
            // must stay in step with the interface signature.
            ref.invoke(this, $method_addAgentTeam_0,
                       new java.lang.Object[] { new Integer(teamNumber) },
                       -3706006409717104623L);
        } catch (RuntimeException e) {
            // Unchecked exceptions, including ones thrown on the server and rethrown by RMI here,
            // reach the caller unchanged.
            throw e;
        } catch (RemoteException e) {
            // RemoteException is the only checked type the interface method declares, so it also
            // passes through as is.
            throw e;
        } catch (java.lang.Exception e) {
            // Any other checked exception cannot be declared by this method, so it is wrapped in
            // UnexpectedException, itself a RemoteException, with the original kept as the cause.
            // Catch order matters: listing RuntimeException and RemoteException first keeps them
            // out of this wrapping branch.
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param rmAppName Method parameter.
     * @param rmAppType Method parameter.
     * @param strReasonArray Method parameter.
     * @param strNodes2AddToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void addApplication(String rmAppName, int rmAppType,
                               ArrayList strReasonArray,
                               Hashtable strNodes2AddToArrayList)
        throws RemoteException {
        try {
            // Arguments go into the array in declared order, with rmAppType boxed; for example a
            // call with ("x", 3, list, table) sends {"x", Integer 3, list, table}, matching the
            // String, int, ArrayList, Hashtable types used to look up $method_addApplication_1.
            ref.invoke(this, $method_addApplication_1,
                       new java.lang.Object[] {
                           rmAppName, new Integer(rmAppType), strReasonArray,
                           strNodes2AddToArrayList
                       }, 8295716361996887977L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param prgNumber Method parameter.
     * @param strReasonArray Method parameter.
     * @param strNodes2AddToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void addCTIPortGroup(int prgNumber, ArrayList strReasonArray,
                                Hashtable strNodes2AddToArrayList)
        throws RemoteException {
        try {
            // prgNumber is boxed into the first slot, ahead of the list and the table, matching
            // the int, ArrayList, Hashtable lookup.
            ref.invoke(this, $method_addCTIPortGroup_2,
                       new java.lang.Object[] {
                           new Integer(prgNumber), strReasonArray,
                           strNodes2AddToArrayList
                       }, -6856832817391346886L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param nSubsystem Method parameter.
     * @param node Method parameter.
     * @param trMaster Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void addEsd(int nSubsystem, String[] node, Hashtable trMaster)
        throws RemoteException {
        try {
            // The String[] node array goes in as one element of the argument array, not spread
            // into it, so this three-parameter call always builds a three-element Object array.
            ref.invoke(this, $method_addEsd_3,
                       new java.lang.Object[] {
                           new Integer(nSubsystem), node, trMaster
                       }, -3989530686875108827L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param route_DN Method parameter.
     * @param routePointType Method parameter.
     * @param strNodes2AddToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void addRoutePoint(String route_DN, int routePointType,
                              Hashtable strNodes2AddToArrayList)
        throws RemoteException {
        try {
            // route_DN leads, then the boxed routePointType, then the table, the same order as the
            // String, int, Hashtable lookup.
            ref.invoke(this, $method_addRoutePoint_4,
                       new java.lang.Object[] {
                           route_DN, new Integer(routePointType),
                           strNodes2AddToArrayList
                       }, -3287414785180895483L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param strName Method parameter.
     * @param strNodes2AddToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void addRsrc(String strName, Hashtable strNodes2AddToArrayList)
        throws RemoteException {
        try {
            // Neither parameter is primitive, so both go into the array without boxing.
            ref.invoke(this, $method_addRsrc_5,
                       new java.lang.Object[] { strName, strNodes2AddToArrayList },
                       505835599539778347L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param strReasonArray Method parameter.
     * @param strNodes2AddToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void addRsrcs(ArrayList strReasonArray,
                         Hashtable strNodes2AddToArrayList)
        throws RemoteException {
        try {
            // A list and a table, passed in their declared positions; an empty list is still sent,
            // since the stub itself does no checks on the contents.
            ref.invoke(this, $method_addRsrcs_6,
                       new java.lang.Object[] {
                           strReasonArray, strNodes2AddToArrayList
                       }, 3835193895096702543L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * Shared loader for the static block: Class.forName uses the class loader of this stub class,
     * and a missing class becomes NoClassDefFoundError carrying the original message, an unchecked
     * Error that a static initializer may throw.
     */
    static java.lang.Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * @param teamNumber Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void deleteAgentTeam(int teamNumber)
        throws RemoteException {
        try {
            // Same single boxed int as addAgentTeam; only the cached Method and the hash make the
            // server run deleteAgentTeam instead.
            ref.invoke(this, $method_deleteAgentTeam_7,
                       new java.lang.Object[] { new Integer(teamNumber) },
                       3639761509208126221L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param rmAppName Method parameter.
     * @param rmAppType Method parameter.
     * @param strReasonArray Method parameter.
     * @param strNodes2DeleteToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void deleteApplication(String rmAppName, int rmAppType,
                                  ArrayList strReasonArray,
                                  Hashtable strNodes2DeleteToArrayList)
        throws RemoteException {
        try {
            // strNodes2DeleteToArrayList takes the last slot just as strNodes2AddToArrayList does
            // in addApplication; the two calls differ on the wire only in the Method and hash they
            // pass.
            ref.invoke(this, $method_deleteApplication_8,
                       new java.lang.Object[] {
                           rmAppName, new Integer(rmAppType), strReasonArray,
                           strNodes2DeleteToArrayList
                       }, -5830583921421580290L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param prgNumber Method parameter.
     * @param strReasonArray Method parameter.
     * @param strReasonArrayCTIports Method parameter.
     * @param strNodes2DeleteToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void deleteCTIPortGroup(int prgNumber, ArrayList strReasonArray,
                                   ArrayList strReasonArrayCTIports,
                                   Hashtable strNodes2DeleteToArrayList)
        throws RemoteException {
        try {
            // The two lists keep their declared order, strReasonArray before
            // strReasonArrayCTIports; since both are ArrayList, swapping them would still marshal
            // without error but would reach the server in the wrong parameters.
            ref.invoke(this, $method_deleteCTIPortGroup_9,
                       new java.lang.Object[] {
                           new Integer(prgNumber), strReasonArray,
                           strReasonArrayCTIports, strNodes2DeleteToArrayList
                       }, 5468616297490089995L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param nSubsystem Method parameter.
     * @param node Method parameter.
     * @param trMaster Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void deleteEsd(int nSubsystem, String[] node, Hashtable trMaster)
        throws RemoteException {
        try {
            // Same argument layout as addEsd: boxed subsystem number, the node array, then the
            // table.
            ref.invoke(this, $method_deleteEsd_10,
                       new java.lang.Object[] {
                           new Integer(nSubsystem), node, trMaster
                       }, 5444467055569040882L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param strGroupAddressToDelete Method parameter.
     * @param routePointType Method parameter.
     * @param strNodes2DeleteToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void deleteRoutePoint(String strGroupAddressToDelete, int routePointType,
                                 Hashtable strNodes2DeleteToArrayList)
        throws RemoteException {
        try {
            // strGroupAddressToDelete fills the String slot that route_DN fills in the add and
            // update route point calls.
            ref.invoke(this, $method_deleteRoutePoint_11,
                       new java.lang.Object[] {
                           strGroupAddressToDelete, new Integer(routePointType),
                           strNodes2DeleteToArrayList
                       }, -1017046529320385262L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param strName Method parameter.
     * @param strNodes2DeleteToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void deleteRsrc(String strName, Hashtable strNodes2DeleteToArrayList)
        throws RemoteException {
        try {
            // Name then table, the same two-slot array as addRsrc and updateRsrc.
            ref.invoke(this, $method_deleteRsrc_12,
                       new java.lang.Object[] {
                           strName, strNodes2DeleteToArrayList
                       }, 8430376491588411792L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param strReasonArray Method parameter.
     * @param strNodes2DeleteToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void deleteRsrcs(ArrayList strReasonArray,
                            Hashtable strNodes2DeleteToArrayList)
        throws RemoteException {
        try {
            // List then table, in the order of the ArrayList, Hashtable lookup for deleteRsrcs.
            ref.invoke(this, $method_deleteRsrcs_13,
                       new java.lang.Object[] {
                           strReasonArray, strNodes2DeleteToArrayList
                       }, -2219109122527445155L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param rscrcName Method parameter.
     * @return Method return value.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public boolean makeRsrcAvailableToESDs(String rscrcName)
        throws RemoteException {
        try {
            // invoke returns the unmarshaled result as an Object; for a method declared to return
            // boolean it comes back as a Boolean wrapper.
            Object $result = ref.invoke(this, $method_makeRsrcAvailableToESDs_14,
                                        new java.lang.Object[] {
                                            rscrcName
                                        }, 8706454386991355109L);

            // Cast and unbox turn the wrapper back into the primitive; a result of another type
            // would raise ClassCastException and a null one NullPointerException, both unchecked
            // and passed on by the first catch.
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void reloadRsrcMgrWf()
        throws RemoteException {
        try {
            // With no parameters, null is passed as the argument array and the hash alone
            // identifies the method on the server.
            ref.invoke(this, $method_reloadRsrcMgrWf_15, null,
                       5303929174468312057L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // A void method with no arguments can still receive unexpected checked exceptions from
            // the call, so it keeps the same three-way handling as the others.
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param rscrcName Method parameter.
     * @return Method return value.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public boolean removeRsrcFromAllArls(String rscrcName)
        throws RemoteException {
        try {
            // Same single-String, boolean-result pattern as makeRsrcAvailableToESDs, with its own
            // Method and hash.
            Object $result = ref.invoke(this, $method_removeRsrcFromAllArls_16,
                                        new java.lang.Object[] {
                                            rscrcName
                                        }, 431484257739896972L);

            // Unboxed the same way as the other boolean result; the value is returned from inside
            // the try, so a failed cast is still routed through the catches.
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param appName Method parameter.
     * @param serverName Method parameter.
     * @param userId Method parameter.
     * @return Method return value.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public String subscribeToRecordingServer(String appName, String serverName,
                                             String userId)
        throws RemoteException {
        try {
            // The three Strings are passed in declared order, appName, serverName, userId, and the
            // result is kept for the cast below.
            Object $result = ref.invoke(this,
                                        $method_subscribeToRecordingServer_17,
                                        new java.lang.Object[] {
                                            appName, serverName, userId
                                        }, 6854479884411475933L);

            // An object result needs only a cast; a null result is returned as null and not
            // treated as an error.
            return (String) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param appName Method parameter.
     * @param serverName Method parameter.
     * @param userId Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void unSubscribeToRecordingEvent(String appName,
                                            String serverName, String userId)
        throws RemoteException {
        try {
            // Same three Strings as the subscribe call, but the method is void, so whatever invoke
            // returns is ignored.
            ref.invoke(this, $method_unSubscribeToRecordingEvent_18,
                       new java.lang.Object[] {
                           appName, serverName, userId
                       }, 4061017278933861182L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateABRSetting()
        throws RemoteException {
        try {
            // Second no-argument call, again with a null argument array.
            ref.invoke(this, $method_updateABRSetting_19, null,
                       4869689762415405116L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param teamNumber Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateAgentTeam(int teamNumber)
        throws RemoteException {
        try {
            // Third use of the single boxed int pattern, selected by the updateAgentTeam Method
            // and hash.
            ref.invoke(this, $method_updateAgentTeam_20,
                       new java.lang.Object[] { new Integer(teamNumber) },
                       8951618048829094687L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param rmAppName Method parameter.
     * @param rmAppType Method parameter.
     * @param rmAppSubtype Method parameter.
     * @param strReasonArray Method parameter.
     * @param strNodes2UpdateToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateApplication(String rmAppName, int rmAppType,
                                  int rmAppSubtype, ArrayList strReasonArray,
                                  Hashtable strNodes2UpdateToArrayList)
        throws RemoteException {
        try {
            // Both ints are boxed in their own positions, type before subtype; for example (name,
            // 2, 5, list, table) sends {name, Integer 2, Integer 5, list, table}, five elements to
            // match the five-type lookup.
            ref.invoke(this, $method_updateApplication_21,
                       new java.lang.Object[] {
                           rmAppName, new Integer(rmAppType),
                           new Integer(rmAppSubtype), strReasonArray,
                           strNodes2UpdateToArrayList
                       }, -7805367598936538328L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param prgNumber Method parameter.
     * @param strReasonArray Method parameter.
     * @param strReasonArrayCTIports Method parameter.
     * @param strNodes2UpdateToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateCTIPortGroup(int prgNumber, ArrayList strReasonArray,
                                   ArrayList strReasonArrayCTIports,
                                   Hashtable strNodes2UpdateToArrayList)
        throws RemoteException {
        try {
            // Same four-slot layout as deleteCTIPortGroup, with the update table in last place.
            ref.invoke(this, $method_updateCTIPortGroup_22,
                       new java.lang.Object[] {
                           new Integer(prgNumber), strReasonArray,
                           strReasonArrayCTIports, strNodes2UpdateToArrayList
                       }, 2592599663891699539L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param nSubsystem Method parameter.
     * @param node Method parameter.
     * @param trMaster Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateEsd(int nSubsystem, String[] node, Hashtable trMaster)
        throws RemoteException {
        try {
            // Same layout as the other single-Esd calls: boxed subsystem number, node array,
            // table.
            ref.invoke(this, $method_updateEsd_23,
                       new java.lang.Object[] {
                           new Integer(nSubsystem), node, trMaster
                       }, -5861475143209381590L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param nSubsystems Method parameter.
     * @param nodes Method parameter.
     * @param trMaster Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateEsds(int[] nSubsystems, String[] nodes, Hashtable trMaster)
        throws RemoteException {
        try {
            // The int[] goes in as it is, since an array is already an Object; only lone int
            // parameters elsewhere need boxing.
            ref.invoke(this, $method_updateEsds_24,
                       new java.lang.Object[] { nSubsystems, nodes, trMaster },
                       -6574574825553099821L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param route_DN Method parameter.
     * @param routePointType Method parameter.
     * @param strNodes2UpdateToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateRoutePoint(String route_DN, int routePointType,
                                 Hashtable strNodes2UpdateToArrayList)
        throws RemoteException {
        try {
            // Route point arguments in the same String, boxed int, table order as the add and
            // delete variants.
            ref.invoke(this, $method_updateRoutePoint_25,
                       new java.lang.Object[] {
                           route_DN, new Integer(routePointType),
                           strNodes2UpdateToArrayList
                       }, -1688723551147788075L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param strName Method parameter.
     * @param strNodes2UpdateToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateRsrc(String strName, Hashtable strNodes2UpdateToArrayList)
        throws RemoteException {
        try {
            // Name then table, with no primitives to box.
            ref.invoke(this, $method_updateRsrc_26,
                       new java.lang.Object[] { strName, strNodes2UpdateToArrayList },
                       4166322604060176624L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param strReasonArray Method parameter.
     * @param strNodes2UpdateToArrayList Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateRsrcs(ArrayList strReasonArray,
                            Hashtable strNodes2UpdateToArrayList)
        throws RemoteException {
        try {
            // List then table, the same layout as addRsrcs and deleteRsrcs.
            ref.invoke(this, $method_updateRsrcs_27,
                       new java.lang.Object[] {
                           strReasonArray, strNodes2UpdateToArrayList
                       }, 4702524590117618525L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param nodeSeparator Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateSeparator(String nodeSeparator)
        throws RemoteException {
        try {
            // A single String in a one-element array; a null separator is still sent as a null
            // element, since the stub does no checks on it.
            ref.invoke(this, $method_updateSeparator_28,
                       new java.lang.Object[] { nodeSeparator },
                       6363638731873296439L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /**
     * @param subsystemID Method parameter.
     * @param pathSubsystem Method parameter.
     * @exception RemoteException Thrown by Wrapper Class.
     */
    public void updateSubsystemRmCmProperties(int subsystemID,
                                              String pathSubsystem)
        throws RemoteException {
        try {
            // subsystemID is boxed into the first slot ahead of pathSubsystem, matching the int,
            // String order of the last lookup in the static block.
            ref.invoke(this, $method_updateSubsystemRmCmProperties_29,
                       new java.lang.Object[] { new Integer(subsystemID), pathSubsystem },
                       -448126583568332833L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // As in every method above, wrapping keeps the declared throws clause of
            // RemoteException intact while keeping the original exception reachable as the cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }
}
