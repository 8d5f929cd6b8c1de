package com.cisco.wf.subsystems.callcontrol;

import com.cisco.util.CompoundIterator;
import com.cisco.util.UnmodifiableIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <em>Purpose:</em> Data class used to hold a generic application name and an optional id.
 *
 */
public class ApplicationData {
    /**
     * Default Application ID value, indicating that
     * the application does not have an ID.
     */
    public static final int NO_ID = -1;
	/**
     * Map of application id -> ApplicationData.  Only used by applications with ids. 
     */
	private static Map			    appMap   = new HashMap(25);
	
    /**
     * A set of ApplicationData instances without an id.
     */
    private static Set              appSet   = new HashSet(25);

    /**
	 * Add the given application.
	 */
	private static final synchronized void add(ApplicationData app) {
		int id = app.getId();
    	if (id != NO_ID) {
			Integer i = Integer.valueOf(id);
            // Registering a second instance with the same id replaces the first in the map. The
            // replaced instance stays reachable only through references held elsewhere.
            ApplicationData old = (ApplicationData)appMap.put(i, app);
            if (old != null) {
                old.toString();
            }
        }
        else {
            appSet.add(app);
        }
    }
	
	
	private static final synchronized void remove(ApplicationData app) {
		int id = app.getId();
    	if (id != NO_ID) {
			Integer i = Integer.valueOf(id);
			ApplicationData old = (ApplicationData)appMap.get(i);
			// The map entry is removed only if it still holds this instance, so disposing a
			// replaced instance keeps its replacement registered.
			if (app.equals(old))
				appMap.remove(i);
		}
        else {
            appSet.remove(app);
        }
	}
	

	static final synchronized ApplicationData get(int id) {
    	// Returns null for an unknown id. Instances without an id are never found here.
    	return (ApplicationData) appMap.get(id);
    }

    /**
     * Returns an unmodifiable iterator of the ApplicationData objects.
     */
	static final synchronized Iterator getAll() {
        final Iterator allApps =
            new CompoundIterator(new ArrayList(appMap.values()).iterator(),
                                 new ArrayList(appSet).iterator());
        // The wrapper blocks removal through the iterator. It walks copies of the collections
        // taken while holding the class lock.
        return new UnmodifiableIterator(allApps);
    }

	
	protected final int		id;
	protected final String	name;


    /** unused constructor. */
    protected ApplicationData() {
		this.id   = NO_ID;
		this.name = null;
        // Always throws, so every instance has a non-null name.
        throw new IllegalArgumentException("invalid constructor");
	}
	
	
    /**
     * Constructs with the specified name, but without an ID.
     * 
     * @param name application name (e.g. PhoneApp)
     * 
     * @throws IllegalArgumentException if the input name is null
     */
    protected ApplicationData(String name) {
        this(name, NO_ID);
    }
    
    /**
     * Constructs with the specified name and ID.
     * 
     * @param name application name (e.g. PhoneApp)
     * @param id application id (e.g. 2004)
     * 
     * @throws IllegalArgumentException if the input name is null
     */
    protected ApplicationData(String name, int id) {
        if (name == null) {
            throw new IllegalArgumentException("invalid null application name");
        }
		this.id   = id;
		this.name = name;
		// Every successfully constructed instance is registered in the static collections and
		// stays there until dispose.
		add(this);
	}
	

    public final int getId() {
		return this.id;
	}
	
	public final String getName() {
		return this.name;
	}
	
    /**
     * Disposes this application data instance by removing it from 
     * the map of applications
     */
	protected void dispose() {
		ApplicationData.remove(this);
	}
	
    /**
     * @return string representation of the application for logging
     */
    @Override
    public String toString() {
        return "App["
				+ (getId() != NO_ID ? ("id=" + getId() + ", ") : "")
				+ "name=" + getName() + ']';
    }
    
}
