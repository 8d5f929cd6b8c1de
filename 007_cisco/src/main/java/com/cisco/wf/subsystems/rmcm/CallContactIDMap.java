package com.cisco.wf.subsystems.rmcm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A map that keeps entries controlled by CallContactID. The entries
 * can be queried by String or int.
 */
public class CallContactIDMap
{
    /**
     * Two indexes over the same entries: by CallContactID string and by int. Each entry stores its
     * CallContactID so that removing by one key can also find the other.
     */
    private HashMap objmap_s;
    private HashMap objmap_i;
    
    private class WrapperObj
    {
        private CallContactID cid;
        private Object obj;
        WrapperObj(CallContactID cid, Object obj)
        {
            this.cid = cid;
            this.obj = obj;
        }

        CallContactID getCallContactID()
        {
            return this.cid;
        }

        Object getObject()
        {
            return this.obj;
        }
    }
    
    public CallContactIDMap(int initSize)
    {
        objmap_s = new HashMap(initSize);
        objmap_i = new HashMap(initSize);
    }

    /**
     * Places an object into the map
     */
    public synchronized void put(CallContactID cid, Object obj)
    {
        if (cid == null || obj == null)
        {
            throw new NullPointerException("CallContactIDMap.put");
        }

        // Both IDs are read before either map is written. A missing ID therefore throws with both
        // maps unchanged.
        if (cid.toString() == null)
        {
            throw new NullPointerException("CallContactIDMap.put - null string id");
        }

        int cidint; 
        try
        {
            cidint = cid.intValue();
        }
        catch (NullPointerException npe)
        {
            throw new NullPointerException("CallContactIDMap.put - null int id");
        }
        objmap_s.put(cid.toString(), new WrapperObj(cid, obj));
        // The int key is boxed, so lookups must box the same int value to match.
        objmap_i.put(new Integer(cidint), new WrapperObj(cid, obj));
    }

    /**
     * Returns an object from the map, querying on toString()
     */
    public synchronized Object get(String cidStr)
    {
        WrapperObj wobj = (WrapperObj)objmap_s.get(cidStr);

        if (wobj != null)
            return wobj.getObject();
        else
            return null;
    }

    /**
     * Returns an object from the map, querying on intValue()
     */
    public synchronized Object get(int cidInt) 
    {
        WrapperObj wobj = (WrapperObj)objmap_i.get(new Integer(cidInt));

        if (wobj != null)
            return wobj.getObject();
        else
            return null;
    }

    /**
     * Removes an object from the maps, querying by the CallContactID object
     */
    public synchronized void remove(CallContactID cid)
    {
        if (cid == null)
        {
            throw new NullPointerException("CallContactIDMap.remove");
        }
        
        String cidStr;
        try
        {
            cidStr = cid.toString();
        }
        catch (NullPointerException npe)
        {
            cidStr = null; // toString() throws for an ID that has only its int part
        }

        if (cidStr != null)
        {
            remove(cidStr);
        }
        else
        {
            remove(cid.intValue());
        }
    }

    /**
     * Removes an object from the maps, querying by the CallContactID string
     */
    public synchronized void remove(String cidStr)
    {
        // The entry is looked up first so that its int key can be removed from the other map too.
        WrapperObj wobj = (WrapperObj)objmap_s.get(cidStr);
        if (wobj != null)
        {
            objmap_s.remove(cidStr);
            objmap_i.remove(new Integer((wobj.getCallContactID()).intValue()));
        }
    }

    /**
     * Removes an object from the maps, querying by the CallContactID int
     */
    public synchronized void remove(int cidInt)
    {
        Integer cint = new Integer(cidInt);
        WrapperObj wobj = (WrapperObj)objmap_i.get(cint);
        if (wobj != null)
        {
            // The string key comes from the stored CallContactID, keeping both maps in step.
            objmap_s.remove((wobj.getCallContactID()).toString());
            objmap_i.remove(cint);
        }
    }

    /**
     * Returns the number of objects in the map
     */
    public int size()
    {
        // Counts the string map. Both maps have the same size only while every put used distinct
        // string and int IDs.
        return objmap_s.size();
    }

    /**
     * Returns the set of keys to the objects in the map (the CallContactID.toString())
     */
    public Set keys()
    {
        // Returns the map's live key view, not a copy. Changes to the map show through it.
        return objmap_s.keySet();
    }

    /**
     * Returns a collection of the objects in the s map
     */
    public synchronized Collection values()
    {
        ArrayList list = new ArrayList(objmap_s.values().size());
        
        Iterator i = objmap_s.values().iterator();
        while (i.hasNext())
        {
            list.add(((WrapperObj)i.next()).getObject());
        }
            
        return list;
    }

    /**
     * Returns true if the object tested is either a String or Integer
     * and if that matches either the s map or i map respectively
     */
    public synchronized boolean containsKey(Object obj) 
    {
        // The key's type picks the map: a String checks the string map, an Integer the int map,
        // and anything else gives false.
        if (obj instanceof String)
            return objmap_s.containsKey(obj);
        else if (obj instanceof Integer)
            return objmap_i.containsKey(obj);
        else
            return false;
    }
    
    public synchronized void clear() 
    {
        objmap_s.clear();
        objmap_i.clear();
    }
}
