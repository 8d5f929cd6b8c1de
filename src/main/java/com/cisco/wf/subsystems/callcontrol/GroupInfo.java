/*
 * Keeps a registry shared by the whole process, mapping group descriptors to lists of route
 * objects; each descriptor pairs an id from 0 to 65535 with a class. Lookups scan the keys with
 * equals instead of using the map's hashing. This is because hashCode is the identity hash, so a
 * new descriptor that equals a stored one still finds its list. Every static registry method
 * synchronizes on the class, and removeRoute drops a group's entry once its last route is gone.
 */
package com.cisco.wf.subsystems.callcontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupInfo
{
	/*
	 * data members
	 */
	protected final int groupId;
	protected final Class groupClass;
	protected final String groupName;

	private static Map group2routesMap = new HashMap(5);

	/*
	 * constructor
	 */
	public GroupInfo()
	{
		groupId = -1;
		groupClass = null;
		groupName = null;
		// Always throws, so callers must supply an id and class.
		throw new IllegalArgumentException("invalid constructor");
	}
        
        public int hashCode(){
            return super.hashCode();
        }

	public GroupInfo(int groupId, Class groupClass)
	{
		// Ids must fit in 16 bits: 0 through 65535 pass, while -1 or 65536 throw.
		if ((groupId < 0) || (groupId > 0xFFFF))
			throw new IllegalArgumentException("invalid group id: " + groupId);

		if (groupClass == null)
			throw new IllegalArgumentException("invalid null class");

		this.groupId = groupId;
		this.groupClass = groupClass;
		this.groupName = groupClass.getName();
	}

	/*
	 * logical accessors
	 */
	public int getGroupId()
	{
		return groupId;
	}

	public Class getGroupClass()
	{
		return groupClass;
	}

	public String getGroupName()
	{
		return groupName;
	}

	/*
	 * other methods
	 */
	public static final synchronized void add(GroupInfo grp, Object route)
	{
		// getRoutes returns the live stored list, or a new unstored empty one when no key matches.
		// An empty result therefore means the group is not registered yet, and the list is put
		// under grp.
		ArrayList routes = getRoutes(grp);
		if (routes.isEmpty()) {
			// add a new pair to the mapping
			routes.add(route);
			group2routesMap.put(grp, routes);
		} else {
			// Routes already present, judged by their equals, are not added twice.
			if (routes.contains(route) == false) {
				// add the route
				routes.add(route);
			}
		}
	}

	public static final synchronized void remove(GroupInfo grp)
	{
        GroupInfo grpInfo=null;
        Iterator grpIt = group2routesMap.keySet().iterator();
        while(grpIt.hasNext())
        {
            GroupInfo data = (GroupInfo)grpIt.next();
            if(data.equals(grp)==true)
            {
                grpInfo=data;
                break;
            }
        }
        if(grpInfo != null)
        {
            group2routesMap.remove(grpInfo);
        }
	}

	public static final synchronized void removeRoute(GroupInfo grp, Object route)
	{
		ArrayList routes = getRoutes(grp);
		if (routes.isEmpty()) {
			// something went wrong - clear the mapping
			remove(grp);
		}
		else {
			// remove from list
			routes.remove(route);
			if (routes.isEmpty()){
				// group is now empty - cleanup the mapping
				remove(grp);
			}
		}
	}

	public static final synchronized ArrayList getRoutes(GroupInfo grp)
	{
		GroupInfo grpInfo=null;
		Iterator grpIt = group2routesMap.keySet().iterator();
		while(grpIt.hasNext())
		{
			GroupInfo data = (GroupInfo)grpIt.next();
			if(data.equals(grp)==true)
			{
				grpInfo=data;
				break;
			}
		}
        // grpInfo stays null when no key matched. The caller then gets a fresh list with capacity
        // 36 that is not in the map, so changes to it are lost unless add stores it.
        if (group2routesMap.get(grpInfo) != null) {
        	return (ArrayList)group2routesMap.get(grpInfo);
        } 
        else{
            return new ArrayList(36);
        }
	}

    private static final synchronized boolean contains(GroupInfo grp)
    {
        boolean found = false;
        Iterator grpIt = group2routesMap.keySet().iterator();
        while(grpIt.hasNext())
        {
            GroupInfo data = (GroupInfo)grpIt.next();
            if(data.equals(grp)==true)
            {
                found=true;
                break;
            }
        }
        return found;

    }

    public boolean equals(Object group) {
          // Matches when the ids are equal and this group's class is the same as, or a supertype
          // of, the other's, and the argument must be a GroupInfo. For example, a stored key with
          // class Object and id 3 equals a query with class String and id 3, but not the reverse.
          // The scans call equals on the stored key.
          return (groupClass.isAssignableFrom(((GroupInfo)group).getGroupClass())) &&
            (((GroupInfo)group).getGroupId() == groupId);
    }

	public String toString()
	{
		return "Group[" + "id=" + groupId + "," + "class=" + groupName + "]";
	}
}
