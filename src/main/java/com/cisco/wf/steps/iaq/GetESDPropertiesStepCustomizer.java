/*
 * Swing customizer that lets a designer pick the workflow variables a GetESDPropertiesStep reads
 * from or writes to. setObject fills four combo boxes, each starting with a blank entry. The RSC,
 * CQC and name boxes then get the String-typed variables from the bean's workflow context
 * definition, and the ID box gets the Integer-typed ones, each list sorted by name. It then
 * preselects the names the bean already holds. canClose copies the four selections back into the
 * bean through its setters. The constructor places every label and box by absolute bounds on one
 * tab.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.Customizer;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GetESDPropertiesStepCustomizer
	extends Container
	implements Customizer, ExtendedCustomizerUI {

	/**
	 * Type selectors for getVariableNamesFromContext: STRING_TYPE matches java.lang.String and
	 * INT_TYPE matches java.lang.Integer.
	 */
	private static final int STRING_TYPE = 0;

	private static final int INT_TYPE = 1;

	protected GetESDPropertiesStep theBean;

	protected PropertyChangeSupport support;

	/**
	 * Returned unchanged by getHelpTag.
	 */
	private static final String helpTag = "get csq properties";

	// getVariableNamesFromContext() returns an ordered list of variable names
	// that this step can use.
	// variableTypes is expected to be in the same order as variableNames.
	transient String[] variableNames = null;

	/**
	 * verifyTypeAndSet reads this at a combo box's selected index, so its entries must line up
	 * with combo positions, including the blank entry at index 0.
	 */
	transient Class[] variableTypes = null;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}

	public void setObject(Object bean)
	{
		System.out.println("GetESDProperties.setObject() reached");
		// Throws ClassCastException if the bean is not a GetESDPropertiesStep.
		theBean = (GetESDPropertiesStep)bean;
		// The blank entries go in first, so index 0 means no variable; the step skips publishing
		// any property left as the empty string.
		rscChoice.addItem(""); // rsc
		cqcChoice.addItem(""); // cqc
		esdNameChoice.addItem("");
		esdIDChoice.addItem(""); // esd id choice

		variableNames = getVariableNamesFromContext(STRING_TYPE);
		if (variableNames != null) {
			for (int i = 0; i < variableNames.length; i++) {
				rscChoice.addItem(variableNames[i]); // rsc
				cqcChoice.addItem(variableNames[i]); // cqc
				esdNameChoice.addItem(variableNames[i]);
			}
		}

		// Reuses variableNames, so after this call it holds only the Integer-typed names.
		variableNames = getVariableNamesFromContext(INT_TYPE);
		if (variableNames != null) {
			for (int i = 0; i < variableNames.length; i++)
				esdIDChoice.addItem(variableNames[i]); // esd id
		}

		// For a non-editable JComboBox, a saved name that is no longer in the list leaves the
		// selection on the blank entry added first, and canClose would then store the empty
		// string.
		rscChoice.setSelectedItem(theBean.getRSC());
		cqcChoice.setSelectedItem(theBean.getCQC());
		esdNameChoice.setSelectedItem(theBean.getESDName());
		esdIDChoice.setSelectedItem(theBean.getESDId());

	}

	/*
	 We sort this array because we like ordered lists.
	   */
	private String[] getVariableNamesFromContext(int type)
	{
		WFWorkflow container = theBean.getContainer();

		// A null container or definition returns null, so setObject adds only the blank entries.
		if (container == null)
			return null;

		WFContextDefinition context = container.getContextDefinition();

		if (context == null)
			return null;

		Enumeration nameEnum = context.getNames();

		Vector resultArray = new Vector();

		// Insertion sort: each matching name goes in front of the first collected name that
		// compares greater, otherwise at the end. Example: b, a, c gives [b], then [a, b], then
		// [a, b, c]. Equal names compare as 0 and land after the existing copy, and compareTo is
		// case-sensitive, so uppercase names sort before lowercase.
		while (nameEnum.hasMoreElements()) {
			// see if there are any currently set variable names to compare to
			Enumeration resultEnum = resultArray.elements();

			// newElement is the new variable you are trying to insert
			Object newElement = nameEnum.nextElement();

			// The match uses the text of the type, so any type whose text ends with the target
			// class name passes.
			String typeName = context.getType((String) newElement).toString();

			String typeToGet = "";

			switch (type) {
				case STRING_TYPE :
					typeToGet = "java.lang.String";
					break;

				case INT_TYPE :
					typeToGet = "java.lang.Integer";
					break;

				// An unknown selector leaves typeToGet empty, and every string ends with the empty
				// string, so all variables would match.
				default :
					break;

			}
			// endsWith matches the type name whatever prefix it carries
			if (typeName.endsWith(typeToGet)) {
				// see if there are any currently set variable names to compare to
				int index = 0;
				boolean foundIndex = false;

				while (resultEnum.hasMoreElements()) {
					Object resultElement = resultEnum.nextElement();
					// newString has name of new element to insert
					String newString = new String(newElement.toString());

					// resultString is the name in the string being compared to
					String resultString = new String(resultElement.toString());
					if (newString.compareTo(resultString) < 0) {
						// now we've found one that should be in front of what we are trying to insert
						index = resultArray.indexOf(resultElement);
						foundIndex = true;
						break;
					}
				}

				if (foundIndex) {
					// if you found an element that should be in front
					resultArray.insertElementAt(newElement, index);
				} else {
					resultArray.addElement(newElement);
				}

			}
		}
		resultArray.trimToSize();
		String[] result = new String[resultArray.size()];

		resultArray.copyInto(result);

		return result;

	}

	/**
	 * Stores the selections without any type check and always lets the dialog close; a blank
	 * selection clears that property.
	 */
	public boolean canClose()
	{
		theBean.setESDId(
			(String) esdIDChoice.getSelectedItem());

		theBean.setESDName(
		(String) esdNameChoice.getSelectedItem());
		
		theBean.setCQC(
			(String) cqcChoice.getSelectedItem());

		theBean.setRSC(
			(String) rscChoice.getSelectedItem());

		return true;

	}

	private WFContextDefinition getContextDefinition()
	{
		WFWorkflow container = theBean.getContainer();
		if (container == null)
			return null;

		WFContextDefinition context = container.getContextDefinition();

		if (context == null)
			return null;

		return context;
	}

	public String getHelpTag()
	{
		return helpTag;
	}

	/**
	 * Creates an error dialog for the user
	 * @param title String containing the dialog title
	 * @param msg String containing the dialog message
	 */
	private void invokeMessageBox(String title, String msg)
	{
		Toolkit.getDefaultToolkit().beep();

		// Modal error dialog parented to this customizer.
		JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Checks each non-blank selection in the order ID, name, CQC, RSC, and stops at the first
	 * mismatch after showing a dialog. Fields that passed before that point have already been
	 * written to the bean.
	 */
	private boolean verifyTypeAndSet()
	{
		Class classType = null;
		String classTypeStr = null;

		if (!esdIDChoice.getSelectedItem().equals("")) {
			classType = variableTypes[esdIDChoice.getSelectedIndex()];
			classTypeStr = classType.getName();

			if (!classTypeStr.equalsIgnoreCase("java.lang.Integer")) {
				invokeMessageBox(
					"Type Mismatch",
					"Please select a CSQ ID variable of type integer, float, long, double or BigDecimal.");
				return false;
			} else
				theBean.setESDId((String) esdIDChoice.getSelectedItem());
		}

	if (!esdNameChoice.getSelectedItem().equals(""))
	{
		classType = variableTypes[esdNameChoice.getSelectedIndex()];
		classTypeStr = classType.getName();

		if (!classTypeStr.equalsIgnoreCase("java.lang.String"))
		{
			invokeMessageBox("Type Mismatch", "Please select a CSQ name variable of type java.lang.String.");
			return false;
		}
		else
		{
			theBean.setESDName((String) esdNameChoice.getSelectedItem());
			}
	}
		if (!cqcChoice.getSelectedItem().equals("")) {
			classType = variableTypes[cqcChoice.getSelectedIndex()];
			classTypeStr = classType.getName();

			if (!classTypeStr.equalsIgnoreCase("java.lang.String")) {
				invokeMessageBox(
					"Type Mismatch",
					"Please select a cqc variable of type java.lang.String.");
				return false;
			} else
				theBean.setCQC((String) cqcChoice.getSelectedItem());
		}

		if (!rscChoice.getSelectedItem().equals("")) {
			classType = variableTypes[rscChoice.getSelectedIndex()];
			classTypeStr = classType.getName();
			if (!classTypeStr.equalsIgnoreCase("java.lang.String")) {
				invokeMessageBox(
					"Type Mismatch",
					"Please select a rsrc variable of type java.lang.String.");
				return false;
			} else
				theBean.setRSC((String) rscChoice.getSelectedItem());
		}

		return true;
	}

	/**
	 * Overrides the Component.getPreferredSize() method.  This method
	 * determines the size requirements for this customizer.
	 * @return   the size of the panel.
	 */
	public Dimension getPreferredSize()
	{
		// The size comes from the tabbed pane bounds set in the constructor, 264 by 180.
		Rectangle preferredSize = JTabbedPane1.getBounds();
		return new Dimension(preferredSize.getSize());
	}

	public GetESDPropertiesStepCustomizer()
	{
		// java.awt.Container has no layout manager by default, so setBounds alone positions each
		// child. The rows sit 36 pixels apart at y 9, 45, 81 and 117, with 72-pixel labels at x 10
		// and boxes starting right after them at x 82.
		setSize(277, 193);
		add(JTabbedPane1);
		JTabbedPane1.setBounds(0, 0, 264, 180);
		JPanel1.setLayout(null);
		JTabbedPane1.add(JPanel1);
		JPanel1.setBounds(2, 27, 259, 150);
		esdIdLabel.setText("CSQ ID:");
		JPanel1.add(esdIdLabel);
		esdIdLabel.setForeground(Color.black);
		esdIdLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		esdIdLabel.setBounds(10, 9, 72, 24);
		JPanel1.add(esdIDChoice);
		esdIDChoice.setBackground(Color.white);
		esdIDChoice.setFont(new Font("Dialog", Font.PLAIN, 12));
		esdIDChoice.setBounds(82, 9, 168, 24);
		esdNameLabel.setText("CSQ name:");
		JPanel1.add(esdNameLabel);
		esdNameLabel.setForeground(Color.black);
		esdNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		esdNameLabel.setBounds(10, 45, 72, 24);
		JPanel1.add(esdNameChoice);
		esdNameChoice.setBackground(Color.white);
		esdNameChoice.setFont(new Font("Dialog", Font.PLAIN, 12));
		esdNameChoice.setBounds(82, 45, 168, 24);
		rscLabel.setText("RSC:");
		JPanel1.add(rscLabel);
		rscLabel.setForeground(Color.black);
		rscLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		rscLabel.setBounds(10, 81, 72, 24);
		JPanel1.add(rscChoice);
		rscChoice.setBackground(Color.white);
		rscChoice.setFont(new Font("Dialog", Font.PLAIN, 12));
		rscChoice.setBounds(82, 81, 168, 24);
		cqcLabel.setText("CQC:");
		JPanel1.add(cqcLabel);
		cqcLabel.setForeground(Color.black);
		cqcLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		cqcLabel.setBounds(10, 117, 72, 24);
		JPanel1.add(cqcChoice);
		cqcChoice.setBackground(Color.white);
		cqcChoice.setFont(new Font("Dialog", Font.PLAIN, 12));
		cqcChoice.setBounds(82, 117, 168, 24);
		JTabbedPane1.setTitleAt(0, "General");
	}

	/**
	 * Field initializers run before the constructor body, so the constructor can use these
	 * components even though they are declared below it.
	 */
	JTabbedPane JTabbedPane1 = new javax.swing.JTabbedPane();

	JPanel JPanel1 = new javax.swing.JPanel();

	JLabel esdIdLabel = new javax.swing.JLabel();

	JComboBox esdIDChoice = new javax.swing.JComboBox();

	JLabel esdNameLabel = new javax.swing.JLabel();

	JComboBox esdNameChoice = new javax.swing.JComboBox();

	JLabel rscLabel = new javax.swing.JLabel();

	JComboBox rscChoice = new javax.swing.JComboBox();

	JLabel cqcLabel = new javax.swing.JLabel();

	JComboBox cqcChoice = new javax.swing.JComboBox();

}
