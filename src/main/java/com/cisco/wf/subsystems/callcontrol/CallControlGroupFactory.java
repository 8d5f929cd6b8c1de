package com.cisco.wf.subsystems.callcontrol;

import com.cisco.util.Collections;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * CallControlGroupFactory is a Singleton class
 * 
 * 
 */
public class CallControlGroupFactory
{

    /** static reference to the single instance of this class */
    private static CallControlGroupFactory factory = new CallControlGroupFactory();

    /**
     * Get a reference to the single instance of this class
     * 
     * @return factory reference
     */
    public static CallControlGroupFactory getCallControlGroupFactory()
    {
        return factory;
    }

    /**
     * Set the factory reference
     * 
     * @param factory
     *            reference to the new factory instance
     */
    public static synchronized void setCallControlGroupFactory(CallControlGroupFactory factory)
    {
        // A null argument is ignored and leaves the current factory in place, without any
        // exception.
        if (factory == null)
        {
            return;
        }
        // The permission check runs only when a security manager is installed; if it is denied, a
        // SecurityException leaves the old factory unchanged.
        SecurityManager security = System.getSecurityManager();
        if (security != null)
        {
            security.checkSetFactory();
        }
        CallControlGroupFactory.factory = factory;
    }

    private final Map groupMap;
    private final Map channelMap;

    /**
     * Constructs a new factory with the default Cisco SIP Channel
     * implementations registered.
     */
    protected CallControlGroupFactory()
    {
        groupMap = Collections.synchronizedMap(new HashMap(2));
        channelMap = Collections.synchronizedMap(new HashMap(2));

        // first add the Cisco SIP Call Control Group

        groupMap.put("Cisco SIP Channel", WFCallControlGroup.class);

        // Both maps start with the same single key. The channel entry is Port itself, so
        // createPort for it needs a public Port constructor that takes a GenericCallControlGroup.
        channelMap.put("Cisco SIP Channel", Port.class);
    }

    /**
     * Defines a new type of CallControlGroup. Replaces any previous definition
     * for the same type.
     * 
     * @param type
     *            The type for which we are defining a class
     * @param impl
     *            The Class object for an implementation class for the
     *            CallControlGroup that is being defined.
     * @exception IllegalArgumentException
     *                if either argument is null, or if impl does not implement
     *                the GenericCallControlGroup class, or if impl cannot be
     *                instantiated.
     */
    public final void defineCallControlGroup(String type, Class impl)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("invalid null type");
        }
        if (impl == null)
        {
            throw new IllegalArgumentException("invalid null implementation");
        }

        // better be the right type
        if (!GenericCallControlGroup.class.isAssignableFrom(impl))
        {
            throw new IllegalArgumentException("invalid implementation: " + impl
                    + "; not an instance of GenericCallControlGroup");
        }

        // try instantiating it
        try
        {
            // The trial instance is discarded. It only proves that a public no-arg constructor
            // works. createCallControlGroup uses the (int) constructor instead, which must exist
            // separately.
            impl.newInstance();
        } catch (Exception e)
        {
            throw new IllegalArgumentException("invalid implementation: " + impl + "; nested exception: " + e);
        }

        synchronized (groupMap)
        {
            // Re-registering the same class for a type does nothing and skips the permission
            // check. Locking the map keeps this compare and put together against other define
            // calls.
            if (!impl.equals(groupMap.get(type)))
            {
                SecurityManager security = System.getSecurityManager();
                if (security != null)
                {
                    security.checkSetFactory();
                }
                groupMap.put(type, impl);
            }
        }
    }

    /**
     * Return an instance of a concrete class that implements the
     * GenericCallControlGroup class, based on a previous definition of the
     * class for the specified type object.
     * 
     * @param type
     *            The type of object desired
     * @param grpId
     *            The ID to be assigned to the new group
     * @return An instance of a concrete class that implements the
     *         GenericCallControlGroup class, or null if the type has not been
     *         defined
     * @exception IllegalArgumentException
     *                if type is null
     */
    public GenericCallControlGroup createCallControlGroup(String type, int grpId)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("invalid null type");
        }

        // look up the implementation class
        Class impl = (Class) groupMap.get(type);
        // An undefined type gives null, not an exception.
        if (impl == null)
        {
            return null;
        }

        // instantiate the implementation class with a constructor that
        // specifies the groupId as the parameter.
        try
        {
            // Integer.TYPE selects a public constructor whose parameter is primitive int; a
            // constructor taking Integer does not match.
            Constructor constructor = impl.getConstructor(new Class[]
            { Integer.TYPE });
            return (GenericCallControlGroup) constructor.newInstance(new Object[]
            { new Integer(grpId) });
        } catch (Exception e)
        {
            // Any failure, including an exception thrown inside the constructor, becomes an
            // IllegalArgumentException. Only the message text is kept, not the cause.
            throw new IllegalArgumentException("invalid group implementation; nested exception: " + e);
        }
    }

    /**
     * Gets an iterator over the types of all previously defined CallControlGroups
     */
    public Iterator getAllCallControlGroupTypes()
    {
        return groupMap.keySet().iterator();
    }

    /**
     * Defines a new type of Port. Replaces any previous definition for the
     * same type
     * 
     * @param type
     *            The type for which we are defining a class
     * @param impl
     *            The Class object for an implementation class for the Port that
     *            is being defined.
     * @exception IllegalArgumentException
     *                if either argument is null, or if they do not implement
     *                the Port class, or if impl cannot be instantiated
     */

    public final void definePort(String type, Class impl)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("invalid null type");
        }
        if (impl == null)
        {
            throw new IllegalArgumentException("invalid null implementation");
        }

        // better be the right type

        if (!Port.class.isAssignableFrom(impl))
        {
            throw new IllegalArgumentException("invalid implementation: " + impl + "; not an instance of Port");
        }

        // try instantiating it
        try
        {
            // As with groups, this only proves a public no-arg constructor; createPort uses the
            // GenericCallControlGroup constructor.
            impl.newInstance();
        } catch (Exception e)
        {
            throw new IllegalArgumentException("invalid implementation: " + impl + "; nested exception: " + e);
        }

        synchronized (channelMap)
        {
            // Re-registering the same class does nothing and skips the permission check.
            if (!impl.equals(channelMap.get(type)))
            {
                SecurityManager security = System.getSecurityManager();
                if (security != null)
                {
                    security.checkSetFactory();
                }
                channelMap.put(type, impl);
            }
        }
    }

    /**
     * Return an instance of a concrete class that implements the Port Class,
     * based on a previous definition of the class for the specified type object.
     * 
     * @param type
     *            The type of object desired.
     * @param factory
     *            The call control group the Port belongs to
     * @return An instance of a concrete class that implements the Port class or
     *         return null if the requiste handler has not been
     *         defined
     * @exception IllegalArgumentException
     *                if either argument is null
     */
    public Port createPort(String type, GenericCallControlGroup factory)
    {
        // Here factory is the owning group passed to the new Port, not the static factory field.
        if (type == null || factory == null)
        {
            throw new IllegalArgumentException("invalid null argument");
        }

        // look up the implementation class
        Class impl = (Class) channelMap.get(type);
        if (impl == null)
            return null;

        // instantiate the implementation class with a constructor that
        // specifies the call control group as the parameter.
        try
        {
            // getConstructor matches the declared parameter type exactly, so the constructor must
            // take GenericCallControlGroup itself, not a subtype.
            Constructor constructor = impl.getConstructor(new Class[]
            { GenericCallControlGroup.class });
            return (Port) constructor.newInstance(new Object[]
            { factory });
        } catch (Exception e)
        {
            throw new IllegalArgumentException("invalid Port implementation; nested exception: " + e);
        }
    }

    /**
     * Gets an iterator over the types of all previously defined Ports
     */
    public Iterator getAllPortTypes()
    {
        return channelMap.keySet().iterator();
    }

}
