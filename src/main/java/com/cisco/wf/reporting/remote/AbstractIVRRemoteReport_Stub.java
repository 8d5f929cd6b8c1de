/*
 * Forwards each IVRRemoteReport call to the server through the RemoteRef given to the constructor.
 * A static initializer looks up the reflective Method for all five interface methods once, when
 * the class loads. Each method then passes that Method, its argument array and a method hash to
 * ref.invoke and casts the reply. RuntimeException and RemoteException reach the caller unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package com.cisco.wf.reporting.remote;

/**
 * RMI client stub for IVRRemoteReport.
 */

public final class AbstractIVRRemoteReport_Stub
    extends java.rmi.server.RemoteStub
    implements com.cisco.wf.reporting.remote.IVRRemoteReport, java.rmi.Remote
{
	private static final long serialVersionUID = 2L;

	// constructors
	public AbstractIVRRemoteReport_Stub(java.rmi.server.RemoteRef ref)
	{
		// The superclass keeps this reference in its protected ref field, which every method below
		// invokes through.
		super(ref);
	}

	// methods from remote interfaces

	// implementation of getAllCampaignIVRStats()
	public java.util.Hashtable getAllCampaignIVRStats()
		throws java.rmi.RemoteException
	{
		try
		{
			// The argument array is null because the remote method takes no parameters; the long
			// value identifies the method to the server and must match the server's hash for this
			// signature.
			Object $result =
				ref.invoke(this, $method_getAllCampaignIVRStats_0, null, 8738848531281508965L);
			// A reply of any other type throws ClassCastException here, and the RuntimeException
			// clause below rethrows it unchanged.
			return ((java.util.Hashtable)$result);
		}
		catch (java.lang.RuntimeException e)
		{
			// These clauses must come before the Exception clause, or runtime and remote failures
			// would be wrapped too.
			throw e;
		}
		catch (java.rmi.RemoteException e)
		{
			throw e;
		}
		catch (java.lang.Exception e)
		{
			// The interface methods declare only RemoteException, so any other checked exception
			// from invoke has to be wrapped before it can leave.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getOverallIVRStats()
	public com.cisco.wf.reporting.OverallIVRStatsClient getOverallIVRStats()
		throws java.rmi.RemoteException
	{
		try
		{
			Object $result =
				ref.invoke(this, $method_getOverallIVRStats_1, null, -5166206357079494197L);
			return ((com.cisco.wf.reporting.OverallIVRStatsClient)$result);
		}
		catch (java.lang.RuntimeException e)
		{
			throw e;
		}
		catch (java.rmi.RemoteException e)
		{
			throw e;
		}
		catch (java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of isAlive()
	public boolean isAlive() throws java.rmi.RemoteException
	{
		try
		{
			Object $result = ref.invoke(this, $method_isAlive_2, null, -7806089699036536482L);
			// The boolean comes back boxed as a Boolean and is unboxed here.
			return ((java.lang.Boolean)$result).booleanValue();
		}
		catch (java.lang.RuntimeException e)
		{
			throw e;
		}
		catch (java.rmi.RemoteException e)
		{
			throw e;
		}
		catch (java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of registerClient(com.cisco.wf.reporting.remote.IVRRemoteClient)
	public void registerClient(com.cisco.wf.reporting.remote.IVRRemoteClient client)
		throws java.rmi.RemoteException
	{
		try
		{
			// The client is the only argument; under RMI an exported remote object such as an
			// AbstractIVRRemoteClient subclass is sent as a remote reference rather than as a
			// copy.
			ref.invoke(
				this,
				$method_registerClient_3,
				new java.lang.Object[] { client },
				-98174619503043914L);
		}
		catch (java.lang.RuntimeException e)
		{
			throw e;
		}
		catch (java.rmi.RemoteException e)
		{
			throw e;
		}
		catch (java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of resetIVRStats()
	public void resetIVRStats() throws java.rmi.RemoteException
	{
		try
		{
			// The method is void, so whatever invoke returns is ignored.
			ref.invoke(this, $method_resetIVRStats_4, null, -9030199216822136321L);
		}
		catch (java.lang.RuntimeException e)
		{
			throw e;
		}
		catch (java.rmi.RemoteException e)
		{
			throw e;
		}
		catch (java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// cached interface classes, resolved lazily
	static Class ivrRemoteReportClass;
	/**
	 * Both stay null until the first lookup that needs them, and each later lookup reuses the
	 * loaded class.
	 */
	static Class ivrRemoteClientClass;

	// stub class initializer
	static
	{
		try
		{
			// Each lookup tests the cache first, so the interface class is loaded at most once
			// here.
			$method_getAllCampaignIVRStats_0 =
				(ivrRemoteReportClass != null ? ivrRemoteReportClass :
					(ivrRemoteReportClass = loadClass("com.cisco.wf.reporting.remote.IVRRemoteReport")))
						.getMethod("getAllCampaignIVRStats", new java.lang.Class[] {});

			$method_getOverallIVRStats_1 =
				(ivrRemoteReportClass != null ? ivrRemoteReportClass :
					(ivrRemoteReportClass = loadClass("com.cisco.wf.reporting.remote.IVRRemoteReport")))
						.getMethod("getOverallIVRStats", new java.lang.Class[] {});

			$method_isAlive_2 =
				(ivrRemoteReportClass != null ? ivrRemoteReportClass :
					(ivrRemoteReportClass = loadClass("com.cisco.wf.reporting.remote.IVRRemoteReport")))
						.getMethod("isAlive", new java.lang.Class[] {});

			// The parameter types must match the interface declaration exactly, or getMethod
			// throws NoSuchMethodException.
			$method_registerClient_3 =
				(ivrRemoteReportClass != null ? ivrRemoteReportClass :
					(ivrRemoteReportClass = loadClass("com.cisco.wf.reporting.remote.IVRRemoteReport")))
						.getMethod(
							"registerClient",
							new java.lang.Class[] {
								(ivrRemoteClientClass != null ? ivrRemoteClientClass :
									(ivrRemoteClientClass = loadClass("com.cisco.wf.reporting.remote.IVRRemoteClient")))
							});

			$method_resetIVRStats_4 =
				(ivrRemoteReportClass != null ? ivrRemoteReportClass :
					(ivrRemoteReportClass = loadClass("com.cisco.wf.reporting.remote.IVRRemoteReport")))
						.getMethod("resetIVRStats", new java.lang.Class[] {});
		}
		catch (java.lang.NoSuchMethodException e)
		{
			// A static initializer cannot throw a checked exception, so a missing method becomes
			// an Error and the class fails to initialize.
			throw new java.lang.NoSuchMethodError("stub class initialization failed");
		}
	}

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (java.lang.ClassNotFoundException e)
		{
			// Converted to an unchecked Error so the static initializer can call this method
			// without a throws clause.
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * These are assigned once in the static initializer above and then read on every remote call.
	 */
	private static java.lang.reflect.Method $method_getAllCampaignIVRStats_0;
	private static java.lang.reflect.Method $method_getOverallIVRStats_1;
	private static java.lang.reflect.Method $method_isAlive_2;
	private static java.lang.reflect.Method $method_registerClient_3;
	private static java.lang.reflect.Method $method_resetIVRStats_4;

}
