/*
 * Turns selection changes, action commands and double-clicks on a JTable into work on its
 * ICMVariableTableModel. Selection changes become "rowSelected" or "rowNotSelected"
 * property-change events for listeners registered here. The new, modify and delete commands open
 * an ICMEditVariableDlg or delete a variable. The modify, delete and double-click paths read the
 * row vector from the model and find the matching ICMVariable by comparing element 0 with each
 * variable's name. The position of that match is then passed on as the variable's index.
 */
package com.cisco.wf.steps.ged125;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableRowSelectionListener
	implements ListSelectionListener, ActionListener, MouseListener, ICMViewTableTypes {

	ICMVariableTableModel model = null;
	JTable table = null;
	PropertyChangeSupport pcs = null;

	public TableRowSelectionListener(JTable table, ICMVariableTableModel model) {
		super();
		this.model = model;
		this.table = table;
		pcs = new PropertyChangeSupport(this);
	}

	/**
	 * The event's new value encodes the selection: 0 when the table has exactly one row, 1 when
	 * row 0 of a larger table is selected, 2 for any later row, and 3 when nothing is selected.
	 * For example, 5 rows with row 3 selected fires 2. The old value is null, so
	 * PropertyChangeSupport fires even when the code repeats.
	 */
	public void valueChanged(ListSelectionEvent evt) {

		int iRowCount = 0, iFirstIndex = -1;

		iRowCount = model.getRowCount();
		iFirstIndex = table.getSelectedRow();
		if (iFirstIndex >= 0) {
			if (iRowCount == 1) {
				pcs.firePropertyChange("rowSelected", null, 0);
			}
			else if (iFirstIndex == 0) {
				pcs.firePropertyChange("rowSelected", null, 1);
			}
			else if (iFirstIndex <= (iRowCount - 1)) {
				pcs.firePropertyChange("rowSelected", null, 2);
			}

		}
		else {
			pcs.firePropertyChange("rowNotSelected", null, 3);
		}

		return;
	}

	 /**
	  * Listeners added here receive the events fired by valueChanged, with this object as their
	  * source.
	  */
	 public void addPropertyChangeListener(PropertyChangeListener l) {
                 pcs.addPropertyChangeListener(l);
	 }

	 public void removePropertyChangeListener(PropertyChangeListener l) {
	 	pcs.removePropertyChangeListener(l);
	 }

         /**
          * Dispatches on the action command, and commands other than the three handled here only
          * print. Modify and delete read the currently selected row, so a row should be selected
          * before they run.
          */
         public void actionPerformed(ActionEvent evt) {

	    String sAction = evt.getActionCommand();


	    int iRow = table.getSelectedRow();
	    System.out.println("======================actionPerformed(): sAction = " + sAction + ", iRow = " + iRow);


	    if	(sAction.equals("newAction")) {
		ICMEditVariableDlg dlg = new ICMEditVariableDlg(model, sAction, true);
		dlg.setVisible(true);
			
	    }
			
	    else if (sAction.equals("modifyAction")) {   
			
		Vector obj = (Vector)model.getValueAt(iRow,-1); 
			
		// The variable is marked as modified by name before its dialog opens.
		model.setVarModified((String)obj.elementAt(0));
			
		ICMVariable myvar = null;
	        ICMVariable prevVar;
	        int i = 0;
			
		// find the index of the variable named in the selected row
		for (Enumeration en = model.variables.elements() ; en.hasMoreElements() ;)
		{
			myvar = (ICMVariable)en.nextElement();
        
			if (myvar.getName().compareTo((String)obj.elementAt(0)) == 0) {
				break;
			}
			i++;
		}  
			
                // i counts the variables passed before the name matched, so a match at the third
                // element gives index 2.
                prevVar = (ICMVariable)model.variables.elementAt(i);
			
		ICMEditVariableDlg dlg = new ICMEditVariableDlg(prevVar, model, sAction, i, true);
		dlg.setVisible(true); 
	    }
			
		else if (sAction.equals("deleteAction")) {
			
                    Vector obj = (Vector)model.getValueAt(iRow,-1); 
			
		    ICMVariable myvar = null;
		    ICMVariable var;
		    int i = 0;
			
		    // find the index of the variable named in the selected row
		    for (Enumeration en = model.variables.elements() ; en.hasMoreElements() ;)
		    {
		        myvar = (ICMVariable)en.nextElement();
		        
			if (myvar.getName().compareTo((String)obj.elementAt(0)) == 0) {
				break;
			}
			i++;
		    }  
			
		    var = (ICMVariable)model.variables.elementAt(i);
		    
                    // The model receives both the matched variable and the selected table row.
                    model.deleteVariable(var, iRow);
		}
			

	 }
	
	 public void mousePressed(MouseEvent e) {
		int clickCount = e.getClickCount();
	 }

	 public void mouseReleased(MouseEvent e) {
	 }
	
	 public void mouseEntered(MouseEvent e) {
	 } 
	
	 public void mouseExited(MouseEvent e) {
	 }
		
	 /**
	  * A click count of 2 or more opens the same edit dialog as modifyAction.
	  */
	 public void mouseClicked(MouseEvent e) { 
		int clickCount = e.getClickCount();
		if (clickCount >= 2) {
			editVariable();
		}
	 }
		
	/**
	 * Repeats the modifyAction branch, with the command fixed to "modifyAction".
	 */
	private  void editVariable()
	{
		int iRow = table.getSelectedRow();
		Vector obj = (Vector)model.getValueAt(iRow,-1); 
			
		model.setVarModified((String)obj.elementAt(0));
			
		ICMVariable myvar = null;
	        ICMVariable prevVar;
	        int i = 0;
			
		// find the index of the variable named in the selected row
		for (Enumeration en = model.variables.elements() ; en.hasMoreElements() ;)
		{
			myvar = (ICMVariable)en.nextElement();
        
			if (myvar.getName().compareTo((String)obj.elementAt(0)) == 0) {
				break;
			}
			i++;
		}  
			
                prevVar = (ICMVariable)model.variables.elementAt(i);
			
		ICMEditVariableDlg dlg = new ICMEditVariableDlg(prevVar, model, "modifyAction", i, true);
		dlg.setVisible(true); 
	}
}
