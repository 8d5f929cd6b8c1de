/*
 * Shows a form for an expanded call variable's name, type and description, checks the name, and
 * hands the old and new values to the table model. Each constructor builds the widgets with jbInit
 * and then fills them with initFormFields, from a default ICMVariable or from an existing one.
 * Pressing Enter in the name field only runs the name check. Ok checks the type and name, builds a
 * new ICMVariable, calls model.setVariable and closes the dialog, while Cancel just closes it.
 */
package com.cisco.wf.steps.ged125;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for creating or editing an expanded call variable.
 */
public class ICMEditVariableDlg extends JDialog implements ActionListener,ItemListener{

	ICMVariableTableModel model;
	String action;
	/**
	 * prevVar and selRow keep null and -1 for a new variable; only the second constructor sets
	 * them, and Ok passes both to model.setVariable unchanged.
	 */
	ICMVariable prevVar = null;
	private int selRow = -1;	

	/**
	 * Creates the dialog for a new variable
	 */
	public ICMEditVariableDlg(ICMVariableTableModel model, String action, boolean modal){
		this.model = model;
		this.action = action;
		setModal(modal);
		try{
			jbInit();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// initFormFields must run after jbInit, because it fills the widgets that jbInit has laid
		// out.
		initFormFields(new ICMVariable());
	}
	
	/**
	 * Creates the dialog for an existing variable at the given row
	 */
	public ICMEditVariableDlg(ICMVariable var, ICMVariableTableModel model, String action, int selRow, boolean modal){
		this.model = model;
		this.action = action;
		prevVar = var;	
		this.selRow = selRow;
		setModal(modal);
		try {
			jbInit();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		initFormFields(var);
	}

	/**
	 * The field is static, so all dialogs share it. Each initFormFields call replaces it with a
	 * copy of the starting values, and getVariable returns a default variable only if no dialog
	 * has been built yet.
	 */
	private static ICMVariable varInstance = null;	

	public static ICMVariable getVariable(){
		if(varInstance == null){
			 varInstance = new ICMVariable();
		}
		return varInstance;
	}

	FlowLayout flowLayout1 = new FlowLayout();
	GridLayout gridLayout2 = new GridLayout();
	JPanel mainPanel = new JPanel();
	JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
	JLabel nameLabel = new JLabel("Name:");
	JLabel descriptionLabel = new JLabel("Description:");
	JLabel typeLabel = new JLabel("Type:");
	JButton cancelButton = new JButton("Cancel");
	JButton okButton = new JButton("Ok");
	JPanel buttonsPanel = new JPanel();
	FlowLayout flowLayout2 = new FlowLayout();
	JPanel boxesPanel = new JPanel(new GridLayout(0, 1));
	JComboBox varType = new JComboBox();
	JTextField varName = new JTextField();
	JTextField varDescription = new JTextField();
	GridLayout gridLayout5 = new GridLayout();
	JPanel buttonsGridjPanel = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	FlowLayout flowLayout3 = new FlowLayout();
	GridLayout gridLayout3 = new GridLayout();
	GridLayout gridLayout4 = new GridLayout();
	FlowLayout flowLayout4 = new FlowLayout();
	BorderLayout borderLayout1 = new BorderLayout();

/** This method creates the GUI components
 */
private void jbInit()throws Exception{
	// This runs after the constructor's setModal(modal) call, so the dialog ends up modal whatever
	// the constructor argument was.
	this.setModal(true);
	this.setResizable(false);
	this.setTitle("Edit Expanded Call Variable");
	this.getContentPane().setLayout(flowLayout4);
	mainPanel.setLayout(borderLayout1);
	cancelButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
	cancelButton.setSize(new Dimension(75, 23));
	cancelButton.setPreferredSize(new Dimension(47, 24));
	cancelButton.setText("Cancel");
	cancelButton.setActionCommand("Cancel");
	cancelButton.addActionListener(this);
	okButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
	okButton.setSize(new Dimension(75, 23));
	okButton.setPreferredSize(new Dimension(47, 24));
	okButton.setActionCommand("Ok");
	okButton.addActionListener(this);
	descriptionLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
	descriptionLabel.setPreferredSize(new Dimension(57, 24));
	typeLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
	typeLabel.setPreferredSize(new Dimension(57, 24));
	nameLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
	nameLabel.setPreferredSize(new Dimension(57, 24));
	labelsPanel.setLayout(gridLayout3);
	boxesPanel.setLayout(gridLayout4);
	// Because the box is editable, setSelectedItem and getSelectedItem also accept text that is
	// not one of the listed items.
	varType.setEditable(true);
	varType.setPopupVisible(false);
	varType.setEnabled(true);
	varType.setFont(new Font("SansSerif", Font.PLAIN, 11));
	varType.setPreferredSize(new Dimension(168, 24));
	varType.setActionCommand("Type");
	varType.addActionListener(this);
	varType.addItemListener(this);
	varName.setText("");
	varName.addActionListener(this);
	varName.setEnabled(true);
	varName.setFont(new Font("SansSerif", Font.PLAIN, 11));
	varName.setMinimumSize(new Dimension(6, 21));
	varName.setPreferredSize(new Dimension(168, 24));
	varDescription.setText("");
	varDescription.addActionListener(this);
	varDescription.setEnabled(true);
	varDescription.setPreferredSize(new Dimension(168, 24));
	buttonsPanel.setLayout(flowLayout3);
	buttonsPanel.setMinimumSize(new Dimension(156, 26));
	buttonsPanel.setPreferredSize(new Dimension(156, 26));
	buttonsGridjPanel.setLayout(gridLayout1);
	buttonsGridjPanel.setPreferredSize(new Dimension(156, 25));
	gridLayout1.setHgap(12);
	flowLayout3.setHgap(0);
	flowLayout3.setVgap(0);
	gridLayout3.setRows(3);
	gridLayout3.setVgap(12);
	gridLayout4.setRows(3);
	gridLayout4.setVgap(12);
	borderLayout1.setVgap(5);
	buttonsGridjPanel.add(okButton, null);
	buttonsGridjPanel.add(cancelButton, null);
	mainPanel.add(labelsPanel, BorderLayout.WEST);
	labelsPanel.add(nameLabel, null);
	labelsPanel.add(typeLabel, null);
	labelsPanel.add(descriptionLabel, null);
	boxesPanel.add(varName, null);
	boxesPanel.add(varType, null);
	boxesPanel.add(varDescription, null);
	mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
	buttonsPanel.add(buttonsGridjPanel, null);
	mainPanel.add(boxesPanel, BorderLayout.CENTER);
	this.getContentPane().add(mainPanel, null);
	varName.setActionCommand("Name");
	varDescription.setActionCommand("Description");
	// pack sizes the window from the preferred sizes set above.
	pack();
}

/** Fills the form fields from the given variable
*/
private void initFormFields(ICMVariable var){
	//set variable name
	varName.setText(var.getName());
	
	//set values for variable type
	String[] types = {"Array","Scalar"};
	// initFormFields runs once per dialog, so the list always holds exactly Scalar then Array.
	varType.addItem("Scalar");
	varType.addItem("Array");
	
	//Set the default variable type to supplied type
	varType.setSelectedItem(var.getType());
	
	// set description
	varDescription.setText(var.getDescription());
	// A copy of the values the form opened with, not the values the user edits.
	varInstance = new ICMVariable(var);	
}

/**
 * Checks a name, shows an error box on the first broken rule and returns false. For example "_a.1"
 * passes, "1ab" fails on its first character and "a-b" fails on '-'.
 */
private boolean validateName(String name){
	if(name.length() <= 0){
		JOptionPane.showMessageDialog(this,"Variable name cannot be empty","Variable",JOptionPane.ERROR_MESSAGE);
		return false;
	}
	
	char c = name.charAt(0);
	// Character.valueOf(c).equals('_') autoboxes '_' to a Character, so this compares character
	// values.
	if((!Character.isLetter(c)) && (!(Character.valueOf(c)).equals('_')) ){
		JOptionPane.showMessageDialog(this,"Variable name must begin with a letter or an underscore","Variable",JOptionPane.ERROR_MESSAGE);
		return false;
	}

	// Letters, digits, '_' and '.' are allowed only after the first character.
	String trailers = name.substring(1);
	for(int i=0;i<trailers.length();i++){
		char ch = trailers.charAt(i);
		if((!Character.isLetterOrDigit(ch)) && (!(Character.valueOf(ch)).equals('_')) && (!(Character.valueOf(ch)).equals('.')) ){
			JOptionPane.showMessageDialog(this,"Variable name must contain only letters, numbers, underscore or period","Variable",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	return true;
}

/**
 * Method itemStateChanged
 *
 * @param    e                   an ItemEvent
 *
 */
public void itemStateChanged(ItemEvent e) {
}

/** Handles the user actions and updates the table model
*/
public void actionPerformed(ActionEvent ev){
	if(ev.getActionCommand().equals("Name")){
		String newname = varName.getText().trim();
		// The result is ignored here: Enter in the name field only shows the error and stores
		// nothing.
		validateName(newname);
	}
	else if(ev.getActionCommand().equals("Ok")){
		// getSelectedItem returns null when nothing is selected; with an editable box, typed text
		// comes back as well.
		String type = (String)varType.getSelectedItem();

		if( type == null){
			String msg = "The type of variable you are having might become" +
								" unsupported. Please select another type.";
			JOptionPane.showMessageDialog(null, msg, "Type", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Both fields are trimmed, so "  abc " is checked as "abc" and a name of only spaces fails
		// as empty.
		String newName = varName.getText().trim();
		String desc = varDescription.getText().trim();

		if(!validateName(newName))
			return;

		ICMVariable curVar = new ICMVariable(newName,type,desc);
		System.out.println("before adding variable "+newName+" "+type+" "+desc);
		// For a new variable this passes null and -1, along with the action string the dialog was
		// built with.
		model.setVariable(prevVar,curVar,selRow,action);	
		// close the dlg
		dispose();
	}
	else if(ev.getActionCommand().equals("Cancel")){
		// Cancel closes the dialog without calling the model.
		dispose();
	}
}

public static void main(String[] args){
}
}
