/*
 * Keeps the expanded call variables in two parallel Vectors sorted by name: variables holds
 * ICMVariable objects and tableData holds one row Vector per variable, laid out as name, type,
 * description, which a Swing table reads through the AbstractTableModel methods. Entries are
 * loaded from and written back to the ExpCallVariables singleton: deserialize loads them,
 * serialize clears and rewrites the store, and addVariable, insertItem and removeItem save single
 * changes at once. Several methods use one index for both lists, so every change must keep them
 * the same length and in the same name order.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.wf.subsystems.ged125.ExpCallVarArrayObject;
import com.cisco.wf.subsystems.ged125.ExpCallVarObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class ICMVariableTableModel extends AbstractTableModel 
									implements ICMViewTableTypes {

	/**
	 * Column titles by index; getColumnCount uses their length, so replacing them through
	 * setColHeaders also changes the column count.
	 */
	private String[] sColumnHeadings = { "Name", "Type", "Description"};

	/**
	 * Row Vectors in the column order set by createRow, sorted by name again after each insert or
	 * removal.
	 */
	private Vector tableData = new Vector();
	/**
	 * The constructor stores the caller's Vector itself, so sorting and edits made here also
	 * change that Vector.
	 */
	public Vector variables = new Vector();
	private String varModify = null;

	PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	protected int sortCol;
	protected int sortOrder = 1;

	private VarComparator varComparator = null;
	private RowComparator rowComparator = null;

	/**
	 * Orders variables by String.compareTo on their names, so case matters; it must give the same
	 * order as RowComparator so that an index into variables also names the matching row.
	 */
	public class VarComparator implements Comparator
	{
		public int compare( Object A, Object B )
		{
			//Cast Object's to ICMVariable
			ICMVariable varA = (ICMVariable) A;
			String nameA  = varA.getName();
			ICMVariable varB = (ICMVariable) B;
			String nameB  = varB.getName();

			return nameA.compareTo(nameB);
		}
	} // class VarComparator

	/***********************************************************************************
	 * Comparator class for sorting
	 *
	 **********************************************************************************/
	public class RowComparator implements Comparator
	{
		/**
		 * Compares rows by element 0, the name createRow puts there; for example "alpha" sorts
		 * before "beta", and "Zed" before "alpha" because upper-case letters come first.
		 */
		public int compare( Object A, Object B )
		{
			//Cast Object's to Vector
			Vector rowA = (Vector) A;
			String eccNameA  = (String)rowA.elementAt(0);
			Vector rowB = (Vector) B;
			String eccNameB  = (String)rowB.elementAt(0);

			return eccNameA.compareTo(eccNameB);
		}
	} // class RowComparator

	/**
	 * this(null) leaves variables null, and deserialize then fills it from the store. pcs, which
	 * the listener methods need, is created here again.
	 */
	public ICMVariableTableModel( )
	{
		this(null);

		deserialize();

		pcs = new PropertyChangeSupport(this);
	}

	public ICMVariableTableModel(Vector vData)
	{
		super();

		varComparator = new VarComparator();
		rowComparator = new RowComparator();

		if(variables == null)
			variables = new Vector();

		// variables becomes vData itself, not a copy, so the sort below reorders the caller's
		// data.
		variables = vData; 
		// One row is built per variable in vData, with both lists sorted by name.
		if(variables != null) {
			Collections.sort(variables,varComparator);
			Vector rows = new Vector();
			for (int i=0; i<variables.size(); i++)
				rows.addElement(createRow((ICMVariable)variables.elementAt(i)));
		    // setTableData appends these rows to tableData, which is still empty here.
		    setTableData(rows);
		}
	}

	public void setColHeaders(String[] sHead)
	{
		sColumnHeadings = sHead;
	}

	/**
	 * The parameter is a column index; an index outside sColumnHeadings, or null headings, falls
	 * back to AbstractTableModel's letter names (A, B, C...).
	 */
	public String getColumnName(int row)
	{
		try {
			return sColumnHeadings[row];
		} catch (Exception e) {
			return super.getColumnName(row);
		}

	}


	/**
	 * Appends rather than replaces, so existing rows stay. Each insertRow sorts and fires a data
	 * change on its own, and the final structure change lets a listening JTable rebuild its
	 * columns from getColumnCount and getColumnName.
	 */
	public void setTableData(Vector vData)
	{
		for (int i=0; i<vData.size(); i++) 
			insertRow((Vector)vData.elementAt(i));

		fireTableStructureChanged();
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		int iLen = 0;

		try {
			iLen = tableData.size();
		} catch (Exception e) {
		}

		return iLen;

	}

	/**
	 * Uses the heading count when headings are set; with null headings it takes the size of the
	 * first row, and 0 when there are no rows.
	 */
	public int getColumnCount()
	{
		int iLen = 0;

		try {

			if (sColumnHeadings != null) {
				iLen = sColumnHeadings.length;
			} else {
				try {
					Vector v = (Vector)tableData.elementAt(0);
					iLen = v.size();
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
		}

		return iLen;
	}

	/**
	 * Column -1 returns the whole row Vector; an out-of-range row or column gives null instead of
	 * an exception.
	 */
	public Object getValueAt(int row, int column)
	{
		Object obj = null;
		try {
			Vector v = (Vector)tableData.elementAt(row);

			if (column == -1)
				return v;

			obj = v.elementAt(column);
		} catch (Exception e) {
		}

		return obj;
	}

	/**
	 * Rewrites the whole store: removeAllVariables empties it, each variable is added again as a
	 * scalar or array object, and saveVariables writes them all. The loop count comes from
	 * tableData while the entries come from variables, so the two lists must be the same length.
	 */
	public void serialize()
	{
		ExpCallVariables eccInstance = ExpCallVariables.instance();

		if(eccInstance == null)
			return;

		eccInstance.removeAllVariables();
		ICMVariable var = new ICMVariable();

		ExpCallVarObject eccObj = null;


		if(variables == null)
			return;

		for (int k=0; k<tableData.size(); k++) {
			// One ICMVariable is reused for every entry through initializeVariable.
			var.initializeVariable((ICMVariable)variables.elementAt(k));

			if (var.isScalar())
				eccObj = new ExpCallVarObject(var.getName(), var.getDescription());
			else
				eccObj = new ExpCallVarArrayObject(var.getName(), var.getDescription());

			eccInstance.addVariable(var.getName(),eccObj);
		}
		//try saving all the variables
		eccInstance.saveVariables();
	}


	/**
	 * Turns each stored object into an ICMVariable typed "Array" for ExpCallVarArrayObject and
	 * "Scalar" otherwise, adding it to variables and its row to tableData. Neither list is cleared
	 * first. Rows are sorted on every insert, variables only once at the end. With an empty store
	 * and the no-argument constructor, variables stays null.
	 */
	public void deserialize()
	{
		ExpCallVariables eccInstance = ExpCallVariables.instance();
		ICMVariable var = null;
		if(eccInstance == null)
			return;

		ExpCallVarTable eccVariables = eccInstance.getVariables();
		if(eccVariables == null)
			return;

		ExpCallVarObject eccObj = null;
		Enumeration e = eccVariables.elements();

		while(e.hasMoreElements())
		{
			eccObj = (ExpCallVarObject)e.nextElement();

			if(eccObj instanceof ExpCallVarArrayObject)
				var = new ICMVariable(eccObj.getVariableName(),"Array",eccObj.getDescription());
			else
				var = new ICMVariable(eccObj.getVariableName(),"Scalar",eccObj.getDescription());

			if(variables == null)	
				variables = new Vector();

			variables.addElement(var);	
			insertRow(createRow(var));
		}
		if(variables != null)
			Collections.sort(variables,varComparator);
	}


	/**
	 * Saves a copy of the argument to the store at once, keyed by name, then adds that same copy
	 * to variables and its row to tableData, sorting both; setNewContext then prints every
	 * variable. Because a copy is held, the caller's object is not the element kept in variables.
	 */
	public void addVariable(ICMVariable variable)
	{
		System.out.println("in addVariable");
		ExpCallVariables eccInstance = ExpCallVariables.instance();

		if(eccInstance == null)
			return;

		ICMVariable var = new ICMVariable(variable);
		ExpCallVarObject eccObj = null;

		// This really needs to be refactored to remove the need for
		// separate classes ExpCallVarObject and ExpCallVarArrayObject
		if(var.isScalar()) {
			eccObj = new ExpCallVarObject(var.getName(),var.getDescription());
		} else {
			eccObj = new ExpCallVarArrayObject(var.getName(),var.getDescription());
		}
		eccInstance.addAndSaveVariable(var.getName(),eccObj);

		if(variables == null)	
			variables = new Vector();

		variables.addElement(var);
		Collections.sort(variables,varComparator);
		System.out.println("in addVariable before inserting row");

		insertRow(createRow(var));
		setNewContext();
	}

	/*If any variable is added or removed from the list 
	  then eccvr variable should be updated*/
	public void insertItem(int index, ICMVariable listItem)
	{
		// Works like addVariable, except that the copy is built from name, type and description
		// and setNewContext is not called; the entry's place follows from the name order.
		ExpCallVariables eccInstance = ExpCallVariables.instance();

		if(eccInstance == null)
			return;

		ICMVariable var = new ICMVariable(listItem.getName(),
				listItem.getType(),
				listItem.getDescription());
		ExpCallVarObject eccObj = null;

		// This really needs to be refactored to remove the need for
		// separate classes ExpCallVarObject and ExpCallVarArrayObject
		if(var.isScalar()) {
			eccObj = new ExpCallVarObject(var.getName(),var.getDescription());
		}
		else {
			eccObj = new ExpCallVarArrayObject(var.getName(),var.getDescription());
		}
		eccInstance.addAndSaveVariable(var.getName(),eccObj);

		if(variables == null)	
			variables = new Vector();

		variables.addElement(var);

		Collections.sort(variables,varComparator);

		insertRow(createRow(var));
	}

	/**
	 * Deletes from the store by name, then removes the entry from variables and the row at the
	 * same index from tableData; using that index as the row index holds only while both lists
	 * share one name order.
	 */
	public void removeItem(ICMVariable listItem)
	{
		if(listItem == null)
			return;

		ExpCallVariables eccInstance = ExpCallVariables.instance();

		if(eccInstance == null)
			return;

		ICMVariable var = new ICMVariable(listItem.getName(),
				listItem.getType(),
				listItem.getDescription());
		ExpCallVarObject eccObj = null;

		// This really needs to be refactored to remove the need for
		// separate classes ExpCallVarObject and ExpCallVarArrayObject
		if(var.isScalar()) {
			eccObj = new ExpCallVarObject(listItem.getName(),var.getDescription());
		} else {
			eccObj = new ExpCallVarArrayObject(listItem.getName(), var.getDescription());
		}
		eccInstance.removeAndSaveVariable(listItem.getName());

		int elemToRemove = variables.indexOf(listItem);
		deleteVariable(listItem, elemToRemove);

		if(variables != null)
			Collections.sort(variables,varComparator);
	}

	/**
	 * index addresses variables and the table row alike, while the store entry is removed by the
	 * variable's name; an index past the end throws from Vector.get before anything is changed.
	 */
	public void removeItem(int index)
	{
		ICMVariable listItem = (ICMVariable) variables.get(index);
		if(listItem == null)
			return;

		ExpCallVariables eccInstance = ExpCallVariables.instance();

		if(eccInstance == null)
			return;

		ICMVariable var = new ICMVariable(listItem.getName(),
				listItem.getType(),
				listItem.getDescription());
		ExpCallVarObject eccObj = null;

		// This really needs to be refactored to remove the need for
		// separate classes ExpCallVarObject and ExpCallVarArrayObject
		if(var.isScalar()) {
			eccObj = new ExpCallVarObject(var.getName(),var.getDescription());
		} else {
			eccObj = new ExpCallVarArrayObject(var.getName(),var.getDescription());
		}
		eccInstance.removeAndSaveVariable(var.getName());

		deleteVariable(listItem, index);

		if(variables != null)
			Collections.sort(variables,varComparator);
	}


	/**
	 * Appends and then sorts the whole table by name, so a new row's position comes from its name,
	 * not from insert order; each call fires a full data change.
	 */
	public void insertRow(Vector vData)
	{
		int iCols = getColumnCount();

		tableData.addElement(vData);
		Collections.sort(tableData,rowComparator);
		fireTableDataChanged();
	}

	/**
	 * Unlike insertRow, this fires no table event.
	 */
	public void removeRow(int i)
	{
		tableData.removeElementAt(i);
		if(tableData != null)
			Collections.sort(tableData,rowComparator);

	}


	/**
	 * Each ICMVariable goes through addVariable, so each is saved to the store on its own;
	 * elements of other types are skipped.
	 */
	private void addVariables(Enumeration vars)
	{
		while(vars.hasMoreElements()) {
			Object curVar = vars.nextElement();
			if (curVar instanceof ICMVariable)
				addVariable((ICMVariable)curVar);
		}
	}

	/**
	 * Only prints each variable's name, type and description; called after every addVariable.
	 */
	private void setNewContext()
	{
		for (int i=0; i < variables.size(); i++) {
			ICMVariable var = (ICMVariable)variables.elementAt(i);
			System.out.println ("Variable name:" + var.getName()
					+ " type:" + var.getType()
					+ " desc:" + var.getDescription());
		}
	}

	/**
	 * The element order here must match sColumnHeadings, and element 0 must be the name because
	 * RowComparator sorts on it.
	 */
	private Vector createRow(ICMVariable var)
	{
		Vector v = new Vector();
		v.addElement(var.getName());
		v.addElement(var.getType());
		v.addElement(var.getDescription());

		System.out.println("in create Row vector is " + v.toString());

		return v;
	}


	/**
	 * validateName accepts a variable with this name straight away and skips the duplicate search.
	 */
	public void setVarModified(String modified)
	{
		varModify = modified;
	}

	/**
	 * Changes memory only; the store gets the change when serialize next rewrites it. prevVar is
	 * found with indexOf, which uses equals, and selRow must be the tableData row of the same
	 * entry; if either is -1, nothing changes. The new entry and row are appended and both lists
	 * sorted, so their positions follow newVar's name.
	 */
	public void modifyVariable(ICMVariable prevVar, ICMVariable newVar, int selRow)
	{
		int varIndex = variables.indexOf(prevVar);
		if (varIndex != -1 && selRow != -1) {
			variables.removeElementAt(varIndex); 
			tableData.removeElementAt(selRow);  

			variables.add(newVar);
			Collections.sort(variables,varComparator);

			tableData.add(createRow(newVar));
			Collections.sort(tableData,rowComparator);


			fireTableDataChanged();
		}
	}

	/**
	 * Acts only when validateName returns non-null; NEWACTION adds and saves, and any other action
	 * string modifies in memory, for example "modifyAction" replacing pvar's entry at row selR.
	 */
	public void setVariable(ICMVariable pvar, ICMVariable var,
			int selR,  String action)
	{
		System.out.println("action is " + action);

		if (validateName(var) != null) {

			if (action.equals(NEWACTION)) {
				addVariable(var);
			} else {
				System.out.println("Action is:" + action);
				modifyVariable(pvar,var,selR);
			}
		}
	}

	/**
	 * Returns the variable when its name equals varModify, when there are no variables, or when no
	 * other element has the same name; otherwise it shows an error dialog and returns null.
	 * Elements equal to the argument are skipped so a variable is not its own duplicate. Example:
	 * with "b" stored and varModify "a", another variable named "b" that is not equal to it brings
	 * up the dialog and yields null.
	 */
	private ICMVariable validateName(Object Var)
	{
		ICMVariable variable = (ICMVariable)Var;
		System.out.println("in validate name var name is " + variable.getName());

		if(variable == null)
			return null;

		String name  = variable.getName();

		System.out.println("in validate name varmodify is " + varModify);

		if(name.equals(varModify))
			return variable;

		if(variables == null || variables.size() == 0)
			return variable;

		Enumeration en = variables.elements();
		while(en.hasMoreElements()) {

			ICMVariable var = (ICMVariable)en.nextElement();
			//make sure we are not comparing with same element
			if(var.equals(Var))
				continue;

			if(var.getName().compareTo(name) == 0)
			{
				JOptionPane.showMessageDialog(null,
						"Variable name already exists",
						"Variable",
						JOptionPane.ERROR_MESSAGE);

				return null;
			}
		}

		return variable;
	}

	/**
	 * var's position in variables and selR in tableData are removed separately, so both must refer
	 * to the same entry; a null var removes nothing but still fires a data change.
	 */
	public void deleteVariable(ICMVariable var, int selR)
	{
		if(var != null) 
		{
			int elemToRemove = variables.indexOf(var);
			variables.removeElementAt(elemToRemove);
			if(variables != null)
				Collections.sort(variables,varComparator);

			tableData.removeElementAt(selR);
			if(tableData != null)
				Collections.sort(tableData,rowComparator);
		}
		fireTableDataChanged();
	}
	/**
	 * Listeners are kept in pcs; the view registers its toolbar here.
	 */
	public void addPropertyChangeListener(java.beans.PropertyChangeListener l)
	{
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(java.beans.PropertyChangeListener l)
	{
		pcs.removePropertyChangeListener(l);
	}


}  // eof: class ICMVariableTableModel
