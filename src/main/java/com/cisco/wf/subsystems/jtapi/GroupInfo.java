/*
 * Describes a group by an id in 0–65535 and a non-null class, and keeps a class-wide table mapping
 * groups to lists of route objects. Every table method synchronizes on the class. add and
 * removeRoute fetch the stored list through getRoutes and change it in place, and removeRoute
 * drops a group once its list becomes empty.
 */
package com.cisco.wf.subsystems.jtapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupInfo
{
    protected final int groupId;
    protected final Class groupClass;
    protected final String groupName;
    
    private static Map group2routesMap = new HashMap(5);

    protected GroupInfo()
    {
	throw new IllegalArgumentException("invalid constructor");
    }

    protected GroupInfo(int groupId, Class groupClass)
    {
	if (groupId < 0 || groupId > 65535) throw new IllegalArgumentException("invalid group id: "+groupId);
	if (groupClass == null) throw new IllegalArgumentException("invalid null class");

	this.groupId = groupId;
	this.groupClass = groupClass;
	this.groupName = groupClass.getName();
    }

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

    /* add/remove/get from/to group2route map table */

    public static final synchronized void add(GroupInfo grp, Object route) {

        ArrayList routes = getRoutes(grp);

        // An empty result means no stored list was found, so the new list must be put into the map
        // here. For a known group, the stored list is appended to unless the route is already
        // present.
        if (routes.isEmpty()) {
            routes.add(route);
            group2routesMap.put(grp, routes);
        } else if (!routes.contains(route)) {
            routes.add(route);
        }
    }

    public static final synchronized void remove(GroupInfo grp) {
	
        GroupInfo grpInfo = null;
        // must get the GroupInfo because the Class is not in hashMap
        Iterator grpIt = group2routesMap.keySet().iterator();
        while (grpIt.hasNext()) {
            GroupInfo data = (GroupInfo) grpIt.next();
            if (data.equals(grp)) {
                grpInfo = data;
                break;
            }
        }
        if (grpInfo != null) {
            group2routesMap.remove(grpInfo);
        }
    }

    public static final synchronized void removeRoute(GroupInfo grp, Object route) {
	
        ArrayList routes = (ArrayList) getRoutes(grp);
        if (routes.isEmpty()) {
            remove(grp);
        } else {
            routes.remove(route);
            if (routes.isEmpty()) {
                remove(grp);
            }
        }
    }

    public static final synchronized ArrayList getRoutes(GroupInfo grp) {
        GroupInfo grpInfo = null;
        //must get the GroupInfo because Class is not in Hashmap 
        Iterator grpIt = group2routesMap.keySet().iterator();
        // Scans the keys with equals rather than calling get with grp, so a different GroupInfo
        // instance with a matching id and class finds the stored list; the first match in map
        // order wins.
        while (grpIt.hasNext()) {
            GroupInfo data = (GroupInfo) grpIt.next();
            if (data.equals(grp)) {
                grpInfo = data;
                break;
            }
        }
        
        // grpInfo stays null when nothing matched, and get(null) then yields null, so a fresh
        // unstored list is returned.
        if (group2routesMap.get(grpInfo) != null) {
            return (ArrayList) group2routesMap.get(grpInfo);
        } else {
            return new ArrayList();
        }
    }

    public boolean equals(Object group)
    {
	// Matches when the ids are equal and the other group's class is this class or a subtype, so
	// the match is one-way: for id 3, an Object group equals a String group, but the String group
	// does not equal the Object group. A non-GroupInfo argument throws ClassCastException.
	return groupClass.isAssignableFrom(((GroupInfo)group).getGroupClass()) && ((GroupInfo)group).getGroupId() == groupId;
    }

    public String toString()
    {
	return "Group[id=" + groupId + ",class=" + groupName + "]";
    }
}
