/*
 * A dialog that lets the user pick a database column, shows its data type, and pick a workflow
 * variable whose class name matches that type to receive the value. setFieldTypeVariable must run
 * before the dialog is shown: it fills the column list from a serialized schema file, stores the
 * ResultProcessor, row and step bean, and derives the type shown. populateVariables then filters
 * the workflow context's variables by that type name. Choosing another column re-derives both
 * through the item listener; OK disposes the dialog and hands the choices and row to the
 * ResultProcessor.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.swing.TextField;
import com.cisco.wf.subsystems.edbs.FieldNameInfo;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DBGetFieldsDlg extends JDialog {

    /**
     * Receiver of the OK result; set only by setFieldTypeVariable, so OK before that call has no
     * target.
     */
    ResultProcessor rp;
    /**
     * Opaque index handed back unchanged in processResult so the caller knows which entry was
     * edited.
     */
    int row;
    /**
     * Column name to boxed numeric type code, replaced on every schema load and read by the column
     * listener.
     */
    Hashtable fieldNameType = null;
    /**
     * Parallel to variableTypes: index i of one array is read with index i of the other in
     * populateVariables.
     */
    transient String[] variableNames = null;
    transient Class[] variableTypes = null;
    protected DBGetStep theBean;
    /**
     * Type name for which populateVariables returns at once, leaving the variable list as it was.
     */
    String unsupportedType = "unsupported type";
    JLabel fieldsLabel = new JLabel();
    JComboBox fieldNameChoice = new JComboBox();
    JLabel databaseLabel = new JLabel();
    TextField typeTextField = new TextField();
    JLabel OutputLabel = new JLabel();
    JComboBox variableNameChoice = new JComboBox();
    JButton OkBtn = new JButton();
    JButton CancelBtn = new JButton();

    public DBGetFieldsDlg(Frame parent) {
       super(parent);
       try  {
          jbInit();
       }
       catch (Exception e)  {
          // Setup errors are reported, but the dialog object is still built and returned.
          Toolkit.getDefaultToolkit().beep();
          JOptionPane.showMessageDialog(null, e, "Error", JOptionPane.ERROR_MESSAGE);
       }
       
    }
    
    private void jbInit() throws Exception {
       
       // Null layout, so each component gets absolute pixel bounds below; these fit the 263x203
       // size, which addNotify later grows by the frame insets.
       getContentPane().setLayout(null);
       
       setSize(263, 203);
       setVisible(false);

       fieldsLabel.setText("Enter the Field (Column) Name:");
       getContentPane().add(fieldsLabel);
       fieldsLabel.setForeground(Color.black);
       fieldsLabel.setFont(new Font("Dialog", 0, 12));
       fieldsLabel.setBounds(12, 12, 180, 24);

       getContentPane().add(fieldNameChoice);
       fieldNameChoice.setBackground(Color.white);
       fieldNameChoice.setBounds(12, 36, 240, 24);

       databaseLabel.setText("Data Type:");
       getContentPane().add(databaseLabel);
       databaseLabel.setForeground(Color.black);
       databaseLabel.setFont(new Font("Dialog", 0, 12));
       databaseLabel.setBounds(12, 72, 60, 24);

       getContentPane().add(typeTextField);
       typeTextField.setBounds(84, 72, 167, 24);

       OutputLabel.setText("Enter the Variable Name to Store this Field:");
       getContentPane().add(OutputLabel);
       OutputLabel.setForeground(Color.black);
       OutputLabel.setFont(new Font("Dialog", 0, 12));
       OutputLabel.setBounds(12, 108, 240, 24);

       getContentPane().add(variableNameChoice);
       variableNameChoice.setBackground(Color.white);
       variableNameChoice.setBounds(12, 132, 240, 24);

       OkBtn.setText("OK");
       getContentPane().add(OkBtn);
       OkBtn.setFont(new Font("Dialog", 0, 12));
       OkBtn.setBounds(36, 168, 84, 24);

       CancelBtn.setText("Cancel");
       getContentPane().add(CancelBtn);
       CancelBtn.setFont(new Font("Dialog", 0, 12));
       CancelBtn.setBounds(144, 168, 84, 24);

       // One listener per kind routes events by source; only the column list gets an item
       // listener.
       SymAction lSymAction = new SymAction();
       OkBtn.addActionListener(lSymAction);
       CancelBtn.addActionListener(lSymAction);
       SymItem lSymItem = new SymItem();
       fieldNameChoice.addItemListener(lSymItem);
    }
    
    public DBGetFieldsDlg() {
       this((Frame)null);
    }
    
    public DBGetFieldsDlg(String sTitle) {
       this();
       setTitle(sTitle);
    }
    
    public DBGetFieldsDlg(Frame parent, boolean modal) {
       this(parent);
       setModal(modal);
    }
    
    /**
     * Each constructor chains to the Frame constructor, which runs jbInit exactly once.
     */
    public DBGetFieldsDlg(Frame parent, String title, boolean modal) {
       this(parent, modal);
       setTitle(title);
    }
      
    public void setVisible(boolean b) {
       if (b)  {
          // Every time the dialog is shown it is moved to screen position 50,50.
          setLocation(50, 50);
       }
       super.setVisible(b);
    }
    
    /**
     * Shows an empty dialog on its own; no schema or context is loaded.
     */
    static public void main(String args[]) {
       (new DBGetFieldsDlg()).setVisible(true);
    }
    
    public void addNotify() {
       // Record the size of the window prior to calling parents addNotify.
       Dimension size = getSize();
       
       super.addNotify();
       
       if (frameSizeAdjusted)
          return;
       // Guard so the insets are added only once, even if addNotify runs again.
       frameSizeAdjusted = true;
       
       // Adjust size of frame according to the insets
       Insets insets = getInsets();
       // Insets are only known once the native peer exists, so the content size set in jbInit
       // becomes the inner area, e.g. 263 wide plus left and right insets of 4 each gives 271.
       setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
       
    }
    
    // Used by addNotify
    boolean frameSizeAdjusted = false;
    class SymAction implements ActionListener {
       public void actionPerformed(ActionEvent event)  {
          Object object = event.getSource();
          if (object == OkBtn)
             OkBtn_ActionPerformed(event);
          else if (object == CancelBtn)
             CancelBtn_ActionPerformed(event);
       }
    }
    
    void OkBtn_ActionPerformed(ActionEvent event)  {
	String variableNameSelected = (String)variableNameChoice.getSelectedItem();
        // A missing variable keeps the dialog open with an error; the column may still be null if
        // the schema list is empty.
        if (variableNameSelected == null || variableNameSelected.length() <= 0) {
	    invokeMessageBox("Invalid Entry", "Must choose associated local variable to store field.");
        }
        else {
            // The dialog is disposed first, then passed to processResult; its Swing components
            // keep their values after dispose.
            dispose();
	    rp.processResult(this, (String)fieldNameChoice.getSelectedItem(), typeTextField.getText(),
			     (String)variableNameChoice.getSelectedItem(), row);
        }
    }

    void CancelBtn_ActionPerformed(ActionEvent event)  {
       dispose();
    }

    Hashtable setFieldTypeVariable(ResultProcessor rp, DBGetStep bean, String field, String type, 
				  String variable, String dsn, String table, int row) {
       // Items are appended to the existing list, so this call should come once per dialog.
       // theBean is not set yet here; when the first addItem selects that item and fires the
       // listener, the type lookup still misses and returns before populateVariables runs.
       Hashtable fieldTypes = populateFieldNameChoice(dsn, table);
       this.rp = rp;
       this.row = row;
       theBean = bean;
       if (field != null && field.length() > 0) {
          // Selecting the stored column fires the listener, which derives a type; the stored type
          // then overrides it on the next lines.
          fieldNameChoice.setSelectedItem(field); 
          typeTextField.setText(type);
          populateVariables(type);
       }
       else {
          if (fieldNameChoice.getItemCount() == 0) {
             typeTextField.setText("");
          } 
          else {
             String fieldName = (String)fieldNameChoice.getSelectedItem();
             Integer typeValue = (Integer)fieldNameType.get(fieldName);
             FieldNameTypeVar typeVar = new FieldNameTypeVar(); 
             
             // A column with no type entry returns null instead of the map, though rp, row and
             // theBean are already set.
             if (typeValue == null || typeVar == null) {
                return null;
             }
             else {
                String typeName = typeVar.typeToTypeName(typeValue.shortValue());
                typeTextField.setText(typeName);
                populateVariables(typeName);
            }
          }
       }
       if (variable != "") {
          variableNameChoice.setSelectedItem(variable);
      }
      return fieldTypes;
   }

   private Hashtable populateFieldNameChoice(String dsn, String table) {

       String userDir = System.getProperty("user.dir");
       String schemaDir = userDir + File.separator + "schema";
       FileInputStream fileStream = null;
       ObjectInputStream objectStream = null;

       try {
	   // For example, dsn "sales" and table "orders" open
	   // <user.dir>/schema/sales_orders_fieldNames.schema. An open failure is reported to the user.
	   fileStream = new FileInputStream(schemaDir + File.separator + dsn + "_" + table + "_fieldNames.schema");
	   objectStream = new ObjectInputStream(fileStream);
       } catch (IOException e) {
	   invokeMessageBox("Error", "Could not read the schema file for " + dsn + "_" + table + ": " + e);
       }

       // Read in FieldNameInfo objects from file
       FieldNameInfo fieldInfo = null;
       // fieldTypes and fieldNameType get the same entries: the first goes back to the caller, the
       // second serves the column listener.
       String field = null;
       Hashtable fieldTypes = new Hashtable();
       fieldNameType = new Hashtable();
 
       try {
	   // ObjectInputStream signals the end of the stream with EOFException, which ends the loop
	   // silently; if the open failed, objectStream is null and the exception lands in the generic
	   // catch, so the list stays as it was.
	   while ((fieldInfo = (FieldNameInfo)objectStream.readObject()) != null) {
               fieldNameChoice.addItem(fieldInfo.getFieldName());
               // The type code is widened to int and boxed; it is narrowed again with shortValue
               // before typeToTypeName. A repeated column name is added twice to the list, but the
               // map keeps only the later type.
               Integer type = (int)fieldInfo.getDataType();
               fieldTypes.put(fieldInfo.getFieldName(), type);
			 fieldNameType.put(fieldInfo.getFieldName(), type);
	   }
       } catch (EOFException e) {
       } catch (Exception e) {
            e.printStackTrace();
       }
       try {
	   // Closing the underlying stream is enough here; a null stream after a failed open is caught
	   // like any other error.
	   fileStream.close();
       } catch (Exception e) {
            e.printStackTrace();
       }
       return fieldTypes;
   }

   /**
    * Names come in the context's enumeration order; null means no context is reachable through the
    * bean.
    */
   String[] getVariableNamesFromContext() {
   
      WFContextDefinition context = getContextDefinition();
      if (context == null) {
         return null;
      }
      Enumeration nameEnum = context.getNames();
      Vector result = new Vector();
      while (nameEnum.hasMoreElements()) {
         result.addElement(nameEnum.nextElement());
      }
      result.trimToSize();
      String[] resultArray = new String[result.size()];
      result.copyInto(resultArray);
      return resultArray;
   }
   
   /**
    * Each entry is the type of the name at the same position, looked up by name in a separate pass
    * over getNames.
    */
   Class[] getVariableTypesFromContext() {
   
      WFContextDefinition context = getContextDefinition();
      if (context == null) {
         return null;
      }
      Enumeration nameEnum = context.getNames();
      Vector result = new Vector();
      while (nameEnum.hasMoreElements()) {
         result.addElement(context.getType((String)nameEnum.nextElement()));
      }
      result.trimToSize();
      Class[] resultArray = new Class[result.size()];
      result.copyInto(resultArray);
      return resultArray;
   }

   /**
    * Needs theBean set; returns null when the bean has no container or the container has no
    * context definition.
    */
   WFContextDefinition getContextDefinition() {

      WFWorkflow container = theBean.getContainer();
      if (container == null) {
         return null;
      }
      WFContextDefinition context = container.getContextDefinition();
      if (context == null) {
         return null;
      }
      return context;
   }

   /**
    * Keeps only variables whose class's fully qualified name equals typeName, e.g. a String
    * variable matches only "java.lang.String". With no context the list is cleared and left empty;
    * when matches exist the first is preselected.
    */
   private void populateVariables(String typeName) {
      if (typeName.compareTo(unsupportedType) == 0) {
         return;
      }
      variableNames = getVariableNamesFromContext();
      variableTypes = getVariableTypesFromContext();
      variableNameChoice.removeAllItems();
      if (variableNames != null && variableNames.length > 0) 
      {
         for (int i = 0; i < variableNames.length; i++) 
         {
            // A variable with a null type is skipped rather than compared.
            Class type = variableTypes[i];
            
            if (type != null && type.getName().compareTo(typeName) == 0)
            {
               variableNameChoice.addItem(variableNames[i]);
            }
         }
         if (variableNameChoice.getItemCount() > 0) 
         {
            variableNameChoice.setSelectedIndex(0);
         }
      }
   }

    class SymItem implements ItemListener
    {
	public void itemStateChanged(ItemEvent event)
	{
	    Object object = event.getSource();
	    if (object == fieldNameChoice)
		fieldNameChoice_ItemStateChanged(event);
	}
	
    }
    
   void fieldNameChoice_ItemStateChanged(ItemEvent event) {
      String fieldName = (String)fieldNameChoice.getSelectedItem();
      // The map holds boxed type codes keyed by column name; an unknown column leaves the type
      // field and variable list unchanged.
      Integer type = (Integer)fieldNameType.get(fieldName);
      FieldNameTypeVar typeVar = new FieldNameTypeVar(); 
      
      if (type == null || typeVar == null) {
         return;
      }
      String typeName = typeVar.typeToTypeName(type.shortValue());
      typeTextField.setText(typeName);
      populateVariables(typeName);
   }

   // invokes message box with given parameters   
   private void invokeMessageBox(String title, String errMsg) 
   {
      // Beeps and shows a modal error owned by this dialog, so it blocks until dismissed.
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(this, errMsg, title, JOptionPane.ERROR_MESSAGE);
   }
}
