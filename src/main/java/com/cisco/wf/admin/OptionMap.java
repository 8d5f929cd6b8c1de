/*
 * Stores boolean flags in three nested TreeMaps keyed by facility, then sub-facility, then level,
 * all ordered by stringCmp. set and get both go through getSubMap and getLvlMap, which create any
 * missing inner map. As a result, even a read leaves empty entries behind for the keys it asked
 * about. getFacIterator exposes the facility entries, and each entry's value is a sub-facility
 * map.
 */
package com.cisco.wf.admin;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

public class OptionMap
{
    /**
     * stringCmp is a static field, set when the class loads. It is therefore ready before this
     * instance field is built, even though it is declared below.
     */
    private TreeMap facMap = new TreeMap(stringCmp);

    public void set(String fac, String sub, String lvl, boolean value)
    {
        TreeMap subMap = getSubMap(fac);
        TreeMap lvlMap = getLvlMap(subMap, sub);
        
        lvlMap.put(lvl, new Boolean(value));
    }

    public boolean get(String fac, String sub, String lvl)
    {
        TreeMap subMap = getSubMap(fac);
        TreeMap lvlMap = getLvlMap(subMap, sub);
        
        Boolean b = (Boolean)lvlMap.get(lvl);

        // An unset level reads as false.
        return (b!=null) ? b.booleanValue() : false;
    }

    public Iterator getFacIterator()
    {
        return facMap.entrySet().iterator();
    }

    /**
     * Public, and returns the live inner map, so a caller's changes go straight into this
     * OptionMap.
     */
    public TreeMap getSubMap(String fac)
    {
        TreeMap map = (TreeMap )facMap.get(fac);

        if(map==null)
        {
            map=new TreeMap(stringCmp);
            facMap.put(fac,map);
        }

        return map;
    }

    private TreeMap getLvlMap(TreeMap subMap,String sub)
    {
        TreeMap map = (TreeMap )subMap.get(sub);

        if(map==null)
        {
            map=new TreeMap(stringCmp);
            subMap.put(sub,map);
        }

        return map;
    }

    /**
     * Orders by char value, then by length. "ab" against "abc" finds two equal chars and returns 2
     * - 3 = -1; "b" against "a" returns 98 - 97 = 1. A null key throws NullPointerException.
     */
    static final Comparator stringCmp = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            String s1 = (String)o1;
            String s2 = (String)o2;
            int len1 = s1.length();
            int len2 = s2.length();
            int n = Math.min(len1, len2);
            for (int i = 0; i < n; i++)
            {
               char c1 = s1.charAt(i);
               char c2 = s2.charAt(i);
               if (c1 != c2)
               {
                  return c1 - c2;
               }
            }
            return len1 - len2;
        }
    };

}
