/*
 * Holds one node of a counting tree: a name, a running count, a link to the parent and a table of
 * children keyed by name. The lookup and increment methods add a missing child on first use, so a
 * name passed to them becomes a child if it is absent. Lookups by parent name search the subtree
 * depth-first and stop at the first node whose name matches. The synchronized methods lock each
 * node they pass through as the search recurses.
 */
package com.cisco.wf.subsystems.corereporting;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ContactData implements Serializable{

    /**
     * Maps each child name to its node, so a name appears at most once under a given parent,
     * though it may recur under other parents.
     */
    private final Hashtable children;

    /**
     * A Long is immutable, so increment and addCount replace the object rather than changing it,
     * and a count read earlier keeps its old value.
     */
    private Long count;
    private final String name;

    private final ContactData parent;

    ContactData(ContactData parent, String name)
    {
	children = new Hashtable();
	count = new Long(0); 
	
	this.parent = parent;
	this.name = name;   
    }                                 
    
    //get the contact data name
    public String getName()
    {
	return name;
    }

    //get the contact data parent
    public ContactData getParent()
    {
	return parent;
    }
    
   //get the contact data total count
    public synchronized Long getCount()
    {
	return count;
    }

    //check whether the contact has offspring
    public boolean hasChild()
    {
	if (children.size() == 0)
	    return false;     
	else
	    return true;
    }    

    //get all the contact data offspring
    public synchronized Hashtable getChildren()
    {

	// Returns the live table, not a copy, so the caller's changes alter this node's children.
	return children;
    }    

    //recursively create contact data using the hashtable children 
      synchronized ContactData verifyOffspring(ContactData childParent, String childName)
    {
	// Matches by name equality, not identity. The first node in this subtree that has
	// childParent's name receives the child, and the result is null if no node matches.
	if (childParent.getName().equals(name))
	{
	    if (children.containsKey(childName))
	    {		
		ContactData child = (ContactData)children.get(childName);
		return child;
	    }
	    else
	    {	
		ContactData child = new ContactData(this, childName);            
		children.put(childName, child);            
		return child;
	    }	    
	}
	else
	{
	    // Hashtable enumeration order is unspecified, so if two descendants share the parent's
	    // name, which one gets the child is not fixed.
	    for (final Enumeration offsprings = children.elements();
		 offsprings.hasMoreElements();)
	    {
		final ContactData offspring = (ContactData)offsprings.nextElement();
		
		final ContactData aOffspring = offspring.verifyOffspring(childParent, childName);
		if (aOffspring != null)
		    return aOffspring;
	    }	    
	}
	return null;
    }

     /**
      * Example: on a tree Aborted -> Q1, getOffspring("Q1", "X") fails the name test at Aborted,
      * recurses into Q1, finds no X there and creates it, so Q1 gains child X with count 0.
      */
     synchronized ContactData getOffspring(String parent, String childName)
    {
	if (getName().equals(parent))
	{
	    if (children.containsKey(childName))
	    {		
		return (ContactData)children.get(childName);
	    }
	    else
	    {	
		ContactData newChild = new ContactData(this, childName);            
		children.put(childName, newChild);            
		return newChild;
	    }
	}
	else
	{
	    for (final Enumeration offsprings = children.elements();
		 offsprings.hasMoreElements();)
	    {
		final ContactData offspring = (ContactData)offsprings.nextElement();
		
		final ContactData aOffspring = offspring.getOffspring(parent, childName);
		if (aOffspring != null)
		    return aOffspring;
	    }	    
	}
	return null;
    }

      synchronized ContactData getOffspring(String parent)
    {
	if (getName().equals(parent))
	{
	    return this;
	}
	else
	{
	    for (final Enumeration offsprings = children.elements();
		 offsprings.hasMoreElements();)
	    {
		final ContactData offspring = (ContactData)offsprings.nextElement();
		
		final ContactData aOffspring = offspring.getOffspring(parent);
		if (aOffspring != null)
		    return aOffspring;
	    }	    
	}
	return null;
    }

      /**
       * A child created here is incremented before it is stored, so it enters the table with count
       * 1.
       */
      synchronized void childIncrement(String childName)
    {
	if (children.containsKey(childName))
	{
	    final ContactData child = (ContactData)children.get(childName);
	    child.increment();
	}
	else
	{
	    final ContactData child = new ContactData(this, childName);
	    child.increment();	    
	    children.put(childName, child);
	}
    }

    /**
     * A new child starts at exactly the increment. addCount calls longValue on the increment, so a
     * null increment throws NullPointerException.
     */
    synchronized void childIncrement(String childName, Long increment)
    {
	if (children.containsKey(childName))
	{
	    ContactData child = (ContactData)children.get(childName);
	    child.addCount(increment);
	    child = null;
	}
	else
	{
	    ContactData child = new ContactData(this, childName);
	    child.addCount(increment);	    
	    children.put(childName, child);
	    child = null;
	}
    }

      synchronized void increment()
    {
	count = new Long(count.longValue() + 1);
    }

      synchronized void addCount(Long increment)
    {
	count = new Long(count.longValue() + increment.longValue());
    }

}
