package com.cisco.wf.subsystems.rmcm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*
**  Implements a map of objects using CallContactID as the
**  key. Allows lookup by CallContactID (which is String or Integer).
*/

public class CallContactIDMap {
	/**
	 * Every entry is stored under both its string and its int key. The two maps must change
	 * together, which is why every method is synchronized.
	 */
	private HashMap objmap_s; // map indexed by String
	private HashMap objmap_i; // map indexed by Integer

	/*
	**  Constructor
	*/
	public CallContactIDMap(int initSize) {
		objmap_s = new HashMap(initSize);
		objmap_i = new HashMap(initSize);
	}

	/*
	**  Add an object to the map indexed thru the cid
	*/
	public synchronized void put(CallContactID cid, Object obj) {

		// Both ID forms are required because each entry is indexed twice. An ID lacking either is
		// rejected before anything is stored.
		if (cid == null || obj == null) {
			throw new NullPointerException("CallContactIDMap.put");
		}

		if (cid.toString() == null) {
			throw new NullPointerException("CallContactIDMap.put - null string id");
		}

		int cidint;
		try {
			cidint = cid.intValue();
		} catch (NullPointerException npe) {
			throw new NullPointerException("CallContactIDMap.put - null int id");
		}

		// A later put with the same keys replaces both entries.
		objmap_s.put(cid.toString(), new WrapperObj(cid, obj));
		objmap_i.put(Integer.valueOf(cidint), new WrapperObj(cid, obj));
	}

	/*
	**  Get the object in the map indexed thru the string id
	*/
	public synchronized Object get(String cidStr) {
		WrapperObj wobj = (WrapperObj)objmap_s.get(cidStr);
		if (wobj != null) {
			return wobj.getObject();
		} else {
			return null;
		}
	}

	/*
	**  Get the object in the map indexed thru the int id
	*/
	public synchronized Object get(int cidInt) {
		WrapperObj wobj = (WrapperObj)objmap_i.get(Integer.valueOf(cidInt));
		if (wobj != null) {
			return wobj.getObject();
		} else {
			return null;
		}
	}

	/*
	**  Remove the object in the map indexed thru this CallContactID
	*/
	public synchronized void remove(CallContactID cid) {

		if (cid == null) {
			throw new NullPointerException("CallContactIDMap.remove");
		}

		String cidStr;
		try {
			cidStr = cid.toString();
		} catch (NullPointerException npe) {
			cidStr = null; // toString() throws for an ID that has only its int part
		}

		if (cidStr != null) {
			// if we have the string cid, look up by string
			remove(cidStr);
		} else {
			// else just go by int
			remove(cid.intValue());
		}
	}

	/*
	** Remove the object in the map indexed thru this string id
	*/
	public synchronized void remove(String cidStr) {
		// Reads the wrapper first so the int key stored with it can be removed too. An unknown
		// string is a no-op.
		WrapperObj wobj = (WrapperObj)objmap_s.get(cidStr);
		if (wobj != null) {
			objmap_s.remove(cidStr); // remove string entry

			//   also delete integer entry
			objmap_i.remove(Integer.valueOf(wobj.getCallContactID().intValue()));
		}
	}

	/*
	**  Remove the object in the map indexed thru this int id
	*/
	public synchronized void remove(int cidInt) {
		// Reads the wrapper first so the paired string key can be removed too. An unknown int is a
		// no-op.
		Integer cint = Integer.valueOf(cidInt);
		WrapperObj wobj = (WrapperObj)objmap_i.get(cint);
		if (wobj != null) {

			//  also delete string entry
			objmap_s.remove(wobj.getCallContactID().toString());
			objmap_i.remove(cint); // remove integer entry
		}
	}

	/*
	**  Return the size of the map
	*/
	public synchronized int size() {
		// Counts string-keyed entries, which match the int-keyed ones while the keys stay paired.
		return objmap_s.size();
	}

	/*
	**  Return a list of String indexes
	*/
	public synchronized Set keys() {
		// Returns a copy so callers can iterate without holding this map's lock.
		return new HashSet(objmap_s.keySet());
	}

	/*
	**  Returns a list of objects
	*/
	public synchronized Collection values() {
		// Returns the stored objects without their IDs, as a new list.
		ArrayList list = new ArrayList(objmap_s.values().size());
		Iterator i = objmap_s.values().iterator();
		while (i.hasNext()) {
			list.add(((WrapperObj)i.next()).getObject());
		}
		return list;
	}

	/*
	**  True if we contain this integer/String key
	*/
	public synchronized boolean containsKey(Object obj) {
		// Any other key type, such as Long, returns false instead of being converted.
		if (obj instanceof String) {
			return objmap_s.containsKey(obj);
		} else if (obj instanceof Integer) {
			return objmap_i.containsKey(obj);
		} else {
			return false;
		}
	}

	/*
	**  Clears all entries
	*/
	public synchronized void clear() {
		objmap_s.clear();
		objmap_i.clear();
	}
	/*
	**  Wrapper object which stores the CallContactID/Object pairs
	*/

	private class WrapperObj {
		private CallContactID cid;
		private Object obj;

		WrapperObj(CallContactID cid, Object obj) {
			this.cid = cid;
			this.obj = obj;
		}

		CallContactID getCallContactID() {
			return this.cid;
		}

		Object getObject() {
			return this.obj;
		}
	}
}
