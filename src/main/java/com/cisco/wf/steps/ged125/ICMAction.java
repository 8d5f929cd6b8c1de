package com.cisco.wf.steps.ged125;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractAction;

/**
 * Fires sFireProperty as the command to its own listeners. Property change events switch it on or
 * off.
 */
public class ICMAction extends AbstractAction implements PropertyChangeListener, ICMViewTableTypes{
	protected String sDisableProperty;
	protected String sEnableProperty;
	protected String sFireProperty;
	protected Vector actionListeners = new Vector();
	protected Vector disableTypes = new Vector();

ICMAction(){}

ICMAction(String name){
	super(name);
}

public void actionPerformed(ActionEvent evt){
	// The command string is null if setFireProperty was never called.
	fireActionChange(sFireProperty);
}

/**
 * Disables or enables the action depending on the received property name.
 * @param evt java.beans.PropertyChangeEvent
 */
public void propertyChange(PropertyChangeEvent evt){
	String sProp = evt.getPropertyName();
	// When both property names are equal, disabling wins. Events with any other name leave the
	// state unchanged.
	if (sProp.equals(sDisableProperty)){
		setEnabled(false);
	}
	else if (sProp.equals(sEnableProperty)){
		// The enable property still leaves the action disabled if the row type is in disableTypes.
		setEnabled(canEnable(evt));
	}
}

/**
 * @return boolean
 * @param evt java.beans.PropertyChangeEvent
 */
private boolean canEnable(PropertyChangeEvent evt){
	// the property change event will give us an integer value indicating
	// the row type	
	boolean bEnable = true;	
	Object obj = evt.getNewValue();

	// A null or non-Integer new value always enables the action.
	if (obj instanceof Integer){
		Integer iType = (Integer)obj;
		if (disableTypes.contains(iType)){
			bEnable = false;
		}
	}
	return bEnable;
}

/**
 * @param sProp java.lang.String
 */
public void setDisableProperty(String sProp){
	sDisableProperty = sProp;
}

/**
 * @param v java.util.Vector
 */
public void setDisableTypes(Vector v){
	// The given Vector is kept, not copied, so the caller's later changes apply here.
	disableTypes = v;
}

/**
 * @param sProp java.lang.String
 */
public void setEnableProperty(String sProp){
	sEnableProperty = sProp;
}

/**
 * @param sProp java.lang.String
 */
public void setFireProperty(String sProp){
	sFireProperty = sProp;
}

public String getFireProperty(){
	return sFireProperty;
}

/**
 * @param l java.awt.event.ActionListener
 */
public void addActionListener(ActionListener l){
	actionListeners.addElement(l);
}

/**
 * @param l java.awt.event.ActionListener
 */
public void removeActionListener(ActionListener l){
	actionListeners.removeElement(l);
}

/** Notifies a snapshot of the registered listeners with the given command.
 * @param sCommand java.lang.String
 */
private void fireActionChange(String sCommand){
	Vector targets;
	synchronized(this) {
		if (actionListeners == null) {
		    return;
		}
		// A snapshot lets listeners add or remove listeners during dispatch without disturbing
		// this loop.
		targets = (Vector) actionListeners.clone();
	}
  
	ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sCommand);

	for (int i = 0; i < targets.size(); i++) {
		ActionListener target = (ActionListener)targets.elementAt(i);
		target.actionPerformed(evt);
	}
}
}
