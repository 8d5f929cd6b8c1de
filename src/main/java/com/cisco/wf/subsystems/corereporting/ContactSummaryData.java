/*
 * Keeps contact counts grouped by contact type, where each type holds a table of top-level
 * ContactData trees keyed by name. Counts arrive through contactDataIncrement, which adds one, or
 * contactDataInsertion, which adds a given amount. Both methods create missing nodes and give the
 * top-level names Terminated, Rejected and Aborted special treatment: a deeper node is attached in
 * the first of those trees, trying Aborted first, that contains its parent's name. The getData
 * overloads read the tables and trees. copy rebuilds the structure in a new instance by replaying
 * insertions. Every public method locks this instance.
 */
package com.cisco.wf.subsystems.corereporting;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ContactSummaryData implements Serializable{

/**
* This holds Contact Data by contact type; each entry is a table of the
* top-level Contact Data keyed by name.
*/
    private final Hashtable listByContactTypes = new Hashtable();

    /**
     * Returns the live outer table, so the caller sees later changes and can alter the stored
     * data.
     */
    public synchronized Hashtable getData()
    {
        return listByContactTypes;
    }

    public synchronized Hashtable getData(String contactType)
    {
        Object data = listByContactTypes.get(contactType);
        if (data == null)
        {
            // An unknown type yields a fresh empty table that is never stored, so anything added
            // to it is lost.
            return new Hashtable();
        }

        return (Hashtable) data;
    }

    public synchronized ContactData getData(String contactType,
                                                   String name)
    {
        Object data = listByContactTypes.get(contactType);
        if (data == null)
            return null;

        return (ContactData) ((Hashtable) data).get(name);
    }

    /**
     * Finds the tree under the top-level name alpha, then searches it by name for parent. The
     * result is null if the type, the tree or the name is absent.
     */
    public synchronized ContactData getData(String contactType, String alpha,
                                            String parent)
    {
        Object data = listByContactTypes.get(contactType);
        if (data == null)
            return null;

        ContactData topParent = (ContactData) ((Hashtable) data).get(alpha);
        if (topParent == null)
            return null;
        
        data = null; 
        return topParent.getOffspring(parent);
    }

    /**
     * Unlike the three-argument form, this creates child name under the found parent when it is
     * missing, so a lookup here can add a node with count 0.
     */
    public synchronized ContactData getData(String contactType,
                                                   String alpha, String parent,
                                                   String name)
    {
        Object data = listByContactTypes.get(contactType);
        if (data == null)
            return null;        
        
        ContactData topParent = (ContactData) ((Hashtable) data).get(alpha);
        if (topParent == null)
            return null;
    
        data = null;
        return topParent.getOffspring(parent, name);
    }

    public synchronized void contactDataIncrement(String parent, String name,
                                                  String type)
    {
	ContactData element;
	ContactData parentContactData;
	Hashtable data;
	Hashtable typeData;
	
        // A null parent means name is itself a top-level node of type. Its count rises by one, and
        // the type table and the node are created as needed.
        if (parent ==  null)
        {
            if (listByContactTypes.containsKey(type))
            {
                data = (Hashtable) listByContactTypes.get(type);
                if (data.containsKey(name))
                {
                    element = (ContactData) data.get(name);
                    element.increment();
                    element = null;
                }
                else
                {
                    element = new ContactData(null, name);
                    element.increment();
                    data.put(name, element);
                    element = null;
                }
                data = null;
            }
            else
            {
                typeData = new Hashtable();
                element = new ContactData(null, name);
                element.increment();
                typeData.put(name, element);
                listByContactTypes.put(type, typeData);
                typeData = null;
                element = null;
            }
        }
        else if (parent.equals("Terminated")
                 || parent.equals("Rejected")
                 || parent.equals("Aborted"))
        {
	    // The top-level node must already exist under type, from an earlier call with a null
	    // parent. If it is absent, getData returns null and the next line throws
	    // NullPointerException.
	    parentContactData = getData(type, parent);
	    parentContactData.childIncrement(name);
	    parentContactData = null;
        }
        else // it should be a Queued
        {
	    //check if it is created under Aborted state
	    ContactData node = getData(type, 
				       "Aborted",
				       parent, name);

	    // The lookup above already creates name under parent when parent lies in the Aborted tree,
	    // so a node that was just created goes from 0 to 1 here.
	    if (node != null)
	    {
		node.increment();
	    }
	    else
	    {
		// Reached only when parent is not in the Aborted tree. The Terminated tree is tried next,
		// then Rejected, and if neither holds parent, nothing is recorded.
		ContactData parentNode = getData(type, "Aborted", parent);
		if (parentNode == null)
		    parentNode = getData(type, "Terminated", parent);
		if (parentNode == null)
		    parentNode = getData(type, "Rejected", parent);
		if (parentNode != null)
		    parentNode.childIncrement(name);
	    }
        }
    }

    /**
     * Follows the same placement rules as contactDataIncrement but adds countIncrement, and it
     * takes the parent as a node and uses that node's name. copy relies on this method to rebuild
     * the trees.
     */
    public synchronized void contactDataInsertion(ContactData parent, String name,
							  String type, long countIncrement)
    {
	ContactData element;
	ContactData parentContactData;
	Hashtable data;
	Hashtable typeData;
	
        if (parent == null)
        {
            if (listByContactTypes.containsKey(type))
            {
                data = (Hashtable) listByContactTypes.get(type);
                if (data.containsKey(name))
                {
                    element = (ContactData) data.get(name);
                    element.addCount(countIncrement);
                    element = null;
                }
                else
                {
                    element = new ContactData(null, name);
                    element.addCount(countIncrement);
                    data.put(name, element);
                    element = null;
                }
                data = null;
            }
            else
            {
                typeData = new Hashtable();
                element = new ContactData(null, name);
                element.addCount(countIncrement);
                typeData.put(name, element);
                listByContactTypes.put(type, typeData);
                typeData = null;
                element = null;
            }
        }
        else
        {
	    // For an unknown type this is an empty unstored table, so containsKey is false and control
	    // falls to the search branch, which then finds nothing.
	    data = getData(type);
	    if (data.containsKey(parent.getName()))
	    {
                // A top-level parent with any other name takes no children here, and the call then
                // has no effect.
                if (parent.getName().equals("Terminated")
		    || parent.getName().equals("Rejected")
		    || parent.getName().equals("Aborted"))
		{
		    parentContactData = (ContactData) data.get(parent.getName());
		    parentContactData.childIncrement(name,
						     countIncrement);
		    parentContactData = null;
		    data = null;
		}            
            }    
	    else // the parent is not a top-level node
	    {
		//check if it is created under Aborted state
		parentContactData = getData(type,"Aborted", parent.getName());
		// Example: with Aborted -> Q1, inserting X with parent Q1 and count 5 finds Q1 in the
		// Aborted tree and creates X under it with count 5.
		if (parentContactData != null)
		    parentContactData.childIncrement(name, countIncrement);
		else
		{
		    parentContactData = getData(type,"Terminated", parent.getName());
		    if (parentContactData != null)
			    parentContactData.childIncrement(name, countIncrement);
		    else 
		    {
			parentContactData = getData(type,"Rejected", parent.getName());
			if (parentContactData != null)
			    parentContactData.childIncrement(name, countIncrement);
		    }			
		}
	    }
	}           
         
    }


    public synchronized void resetAllContactData()
    {
	listByContactTypes.clear();
    }

    /** Returns a deep copy of this contact summary data. */
    public synchronized ContactSummaryData copy()
    {
	ContactSummaryData copy = new ContactSummaryData();
	copy.resetAllContactData();
	
        for (final Enumeration types = listByContactTypes.keys();
             types.hasMoreElements();)
        {
            final String type = (String) types.nextElement();
            final Hashtable records = getData(type);

	    
	    //update parent's child
	    updateChildren(records, type, copy);
        }
        
        return copy;
    }



    /**
     * Depth-first: each node is inserted before its children are visited, so when a child is
     * replayed, its parent already exists in the destination. Counts are copied by adding getCount
     * to nodes that start at 0, so copied counts equal the originals.
     */
    private void updateChildren(Hashtable nodes, String type, ContactSummaryData destination)
    {
	
        for (final Enumeration children = nodes.elements();
             children.hasMoreElements();)
        {
            final ContactData node = (ContactData) children.nextElement();

	    destination.contactDataInsertion(node.getParent(), node.getName(), type, node.getCount());

	    final Hashtable grandChildren = node.getChildren();
	    updateChildren(grandChildren, type, destination);

        }
    }
}

//End of class ContactSummaryData
