/*
 * Provides the Swing editor panel for a DBGetStep bean. The General tab picks a database resource
 * and shows its data source name. The Field Selection tab picks a table or view and lists field
 * rows of name, data type and local variable. setObject must run first: it fills the choices from
 * the bean and from serialized schema files under the working directory's schema folder, and loads
 * the bean's saved rows. Add and Modify open a DBGetFieldsDlg that hands rows back through
 * processResult. canClose checks the rows, orders them by schema position and writes fields,
 * tables and names back to the bean, while Refresh reloads the schema on a SwingWorker and refills
 * the table list.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.swing.Table;
import com.cisco.swing.TextField;
import com.cisco.wf.subsystems.edbs.FieldNameInfo;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

public class DBGetStepCustomizer
    extends JPanel
    implements Customizer, ExtendedCustomizerUI, ResultProcessor, Mnemonics, Constants, LogLevels {
  /**
   * Created in the constructor under "STEPS_DB"; transient, so it is not part of serialized state.
   */
  protected transient Log log;
  /**
   * Keys are Integers starting at 1, because no_Of_newTables is pre-incremented before each put;
   * values are table names seen in setObject or when a field dialog opens. canClose reads keys 1
   * to no_Of_newTables.
   */
  HashMap newTables = new HashMap();
  /**
   * 0-based Integer keys mapping to table names; canClose replaces it with theBean.getTables(),
   * and getFieldIndexMap walks keys 0 to no_Of_currentTables-1.
   */
  HashMap currentTables = new HashMap();
  /**
   * Maps each running field position built by getFieldIndexMap to the table whose schema file
   * supplied that field.
   */
  HashMap tableIndex = new HashMap();
  /**
   * 0-based keys of tables that supply at least one saved field; canClose hands this map to
   * theBean.setTables.
   */
  HashMap allTables = new HashMap();
  int no_Of_newTables = 0;
  int no_Of_currentTables = 0;
  /**
   * Field name to Integer type code; filled from the bean in setObject, replaced by the dialog's
   * map in popDialog and extended from schema files in getFieldIndexMap. canClose needs an entry
   * for every listed row.
   */
  transient Hashtable fieldTypes = new Hashtable();
  private static final String ADD_DIALOG_TITLE = "Add Database Field";
  private static final String MODIFY_DIALOG_TITLE = "Modify Database Field";

  /**
   * Set by setObject; every method other than the constructor reads it, so setObject must come
   * first.
   */
  protected DBGetStep theBean;
  private static final String helpTag = "DBGet";
  private JComboBox dbResourceChoice = new JComboBox();
  private TextField databaseNameText = new TextField();
  private JButton refreshSchemaButton = new JButton("Refresh Database Schema");
  /**
   * canClose returns false unless parseAll succeeds on this container, which wraps the resource
   * choice and the data source field.
   */
  private final ExpressionContainer generalExpContainer;

  //Field Selection Panel
  private JComboBox tableNameChoice = new JComboBox();
  /**
   * Three columns; each row is added as one comma-joined string of field name, type name and
   * variable.
   */
  private Table fieldSelectionMultiList = new Table();
  private JButton modifyButton = new JButton("Modify...");
  private JButton addButton = new JButton("Add...");
  private JButton deleteButton = new JButton("Delete");
  private final ExpressionContainer fieldSelExpContainer;

  public DBGetStepCustomizer() {
    super(new BorderLayout());
    //initialize the log
    log = Log.getLog("STEPS_DB");
    log.debug("Constructor of DBCustomizer called"); 

    //General Panel
    JLabel dbResourceLabel = new JLabel("DB Resource Name:");
    dbResourceLabel.setLabelFor(dbResourceChoice);
    JLabel databaseNameLabel = new JLabel("Data Source Name:");
    databaseNameLabel.setLabelFor(databaseNameText);
    generalExpContainer = new ExpressionContainer(new JComponent[] {dbResourceChoice, databaseNameText});
    JPanel refreshButtonPanel = new JPanel(new FlowLayout()); 
    refreshButtonPanel.add(refreshSchemaButton);

    JPanel generalPanel = new JPanel(new BorderLayout());
    generalPanel.add(generalExpContainer, BorderLayout.CENTER);
    generalPanel.add(refreshButtonPanel, BorderLayout.SOUTH);

    //Field Selection Panel
    JLabel tableNameLabel = new JLabel("Table/View :");
    tableNameLabel.setLabelFor(tableNameChoice);
    fieldSelExpContainer = new ExpressionContainer(new JComponent[] {tableNameChoice, null});

    // Three rows and one column with a 15 pixel vertical gap stack Add, Modify and Delete in a
    // fixed 75x105 area.
    JPanel buttonInnerJPanel = new JPanel(new GridLayout(3, 1, 0, 15));
    buttonInnerJPanel.setPreferredSize(new Dimension(75, 105));
    buttonInnerJPanel.add(addButton, null);
    buttonInnerJPanel.add(modifyButton, null);
    buttonInnerJPanel.add(deleteButton, null);
    JPanel buttonOuterJpanel = new JPanel(new FlowLayout());
    buttonOuterJpanel.setBorder(new EmptyBorder(20, 0, 0, 0));
    buttonOuterJpanel.add(buttonInnerJPanel);

    fieldSelectionMultiList.setPreferredSize(new Dimension(300, 156));

    JPanel fieldListPanel = new JPanel(new BorderLayout());
    fieldListPanel.setBorder(new EmptyBorder(5, 10, 5, 10));
    fieldListPanel.add(fieldSelectionMultiList, BorderLayout.CENTER);
    fieldListPanel.add(buttonOuterJpanel, BorderLayout.EAST);

    JPanel fieldSelectionPanel = new JPanel(new BorderLayout());
    fieldSelectionPanel.add(fieldSelExpContainer, BorderLayout.NORTH);
    fieldSelectionPanel.add(fieldListPanel, BorderLayout.CENTER);

    JTabbedPane jTabbedPane=new JTabbedPane();
    jTabbedPane.add("General", generalPanel);
    jTabbedPane.add("Field Selection", fieldSelectionPanel);
    add(jTabbedPane);
    /*This complete panel Consists of two major panel
           Panel 1 -- dbResourceChoice + Database Name
           Panel 2 -- tableNameChoice + Field list*/
    initializeFieldSelectionMultiListTable();

    //Event handlers are added
    SymAction lSymAction = new SymAction();
    // One SymAction serves all four buttons and dispatches on the event source.
    refreshSchemaButton.addActionListener(lSymAction);
    addButton.addActionListener(lSymAction);
    deleteButton.addActionListener(lSymAction);
    modifyButton.addActionListener(lSymAction);
    
    // These listeners are already active when setObject adds and selects resources, so changes to
    // the resource choice there also run dbResourceChoice_ItemStateChanged and reload the table
    // list.
    SymItem lSymItem = new SymItem();
    tableNameChoice.addItemListener(lSymItem);
    dbResourceChoice.addItemListener(lSymItem);
  }


  private void initializeFieldSelectionMultiListTable() {
    //Setting the initial columns for the Field Selection Multi list
    fieldSelectionMultiList.setInititalColumnCount(3);
    // The comma-separated headers match the three comma-joined cells of each row.
    String generalHeaderData = "Field Name,Data Type,Local Variable";
    fieldSelectionMultiList.setColumnHeaders(generalHeaderData);
    fieldSelectionMultiList.setGridColor(Color.lightGray);
  }


  /**
   * Order matters: the resource choice is filled first so that getDatabaseName has a selection for
   * the data source text and the schema file names. Then the table list is loaded and set to the
   * saved table, and only then are the saved rows added.
   */
  public void setObject(Object bean) {
    theBean = (DBGetStep) bean;
    if (log.isEnabled(XDEBUG)) {
      log.debug(XDEBUG, "Entering setObject in DBGET for bean:" + theBean + "tables" + theBean.getTables() + "table" + theBean.getTableName());
    }
    populateDBResourceChoice();
    setDatabaseNameText();
    //Once the tableNameChoice is populated it will set the selected
    //tableName.
    populateTableNameChoice();
    Vector field = theBean.getFields();
    //only if there is a list
    if (field != null) {
      int size = field.size();

      for (int i = 0; i < size; i++) {
        FieldNameTypeVar f = (FieldNameTypeVar)field.elementAt(i);
        short type = f.getType();
        String fieldName = f.getField();
        // Stored as an Integer; canClose reads it back with shortValue.
        fieldTypes.put(fieldName,(int)type);
        fieldSelectionMultiList.addRow(fieldName + "," + f.getTypeName() +
                                       "," + f.getVariable());
        if (log.isEnabled(XDEBUG5)) {
          log.debug(XDEBUG5, "Setting field : " + fieldName + " in DBGET");
        }
      } //end of for
    } //end if
    // The saved table name is recorded under the next counter key so that canClose merges it into
    // currentTables even if no dialog is opened; a null name is filtered out there.
    if (!newTables.containsKey(theBean.getTableName())) {
      newTables.put(++no_Of_newTables, theBean.getTableName());
    }

    if (log.isEnabled(XDEBUG)) {
      log.debug(XDEBUG, "Exiting setObject in DBGET newTables:" + newTables);
    }
  }

  /**
   * Only String names whose resource object is a DBConResource are listed. The bean's saved name
   * is selected, or the first listed item if none is saved, and only while isResourceValid accepts
   * it. Otherwise the selection is cleared.
   */
  private void populateDBResourceChoice() {
    Enumeration variableNames = theBean.enumerateResourceNames();
    if (variableNames == null)
      return;
    while (variableNames.hasMoreElements()) {
      Object resourceName = variableNames.nextElement();
      if (!(resourceName instanceof String))
        continue;
      Object resObj = theBean.getResourceObject( (String) resourceName);
      if (resObj == null || !(resObj instanceof DBConResource)) {
        continue;
      }
      dbResourceChoice.addItem( (String) resourceName);
    }

    int numItems = dbResourceChoice.getItemCount();
    String resName = theBean.getDBResourceName();
    //It will get the first DBResource if theBean.getDBResourceName in null or empty
    if(resName == null || resName.equals("")) {
      // A JComboBox with the default model selects the first item added, so this is the first
      // listed resource, or null if none was listed.
      resName = (String)dbResourceChoice.getSelectedItem();
    }
    if (numItems > 0 && resName != null && theBean.isResourceValid(resName)) {
      dbResourceChoice.setSelectedItem(resName);
    }
    else {
      dbResourceChoice.setSelectedIndex(-1);
    }
  }

  /**
   * Returns the resource's database name only when the object found under the selected name is a
   * DBConResource that reports that same name; otherwise null. A null result still ends up in
   * schema file names as the text "null".
   */
  private String getDatabaseName() {
    String resName = (String)dbResourceChoice.getSelectedItem();
    Object obj = theBean.getResourceObject(resName);
    if(obj == null || !(obj instanceof DBConResource))
        return null;
    DBConResource dbResource = (DBConResource)obj;
    //just make sure that the gest resource and the
    //already loaded resource is one and the same
    if(!dbResource.getDBResourceName().equals(resName))
       return null;
    return dbResource.getDBName();
  }

  /**
   * When no name is found, the field keeps its current text.
   */
  private void setDatabaseNameText() {
    String dbName = getDatabaseName();
    if(dbName != null) {
      databaseNameText.setText(dbName);
    }
  }

  /**
   * Rebuilds the table list from <user.dir>/schema/<dsn>_tableNames.schema, a stream of serialized
   * Strings. It then appends the views and selects the bean's saved table.
   */
  private void populateTableNameChoice() {
    tableNameChoice.removeAllItems();
    String strProp = System.getProperty("user.dir");
    String schemaDir = strProp +  File.separator + "schema";
    FileInputStream tistream = null;
    ObjectInputStream tp = null;
    String table;
    try {
      String databaseName = getDatabaseName();
      tistream = new FileInputStream(schemaDir +  File.separator + 
                                         databaseName + "_tableNames.schema");
      tp = new ObjectInputStream(tistream);
    table = null;
    } catch(IOException e) {
      if(log.isEnabled(LogLevels.DEBUG)) log.debug("STEP_NAME: ",e);
      // A file that cannot be opened shows this message and returns before the views or the
      // selection are handled, leaving the list empty.
      invokeMessageBox("File I/O exception occurred","Please select a DB Resource Name first.");
      return;
    }

    try {
     // ObjectInputStream signals end of stream with EOFException; the null test only stops on a
     // serialized null.
     while((table =(String) tp.readObject()) != null) {
      tableNameChoice.addItem(table);
     }
    } catch(EOFException e) {
     // Reaching the end of the file is the normal way out of the loop.
     ;
    } catch(Exception e) {
       // Other read errors are reported, but items already added stay and the views are still
       // loaded.
       invokeMessageBox("Error reading database Schema","Exception: "+e.toString());
    }

    try {
      tistream.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
    // Views are appended after the tables so that both share one choice.
    populateViewNameChoice();
    String savedTableName =  theBean.getTableName();
    if(savedTableName != null && savedTableName.compareTo("") !=0){
    	  // For a non-editable JComboBox, a name that is not in the loaded lists leaves the
    	  // current selection in place.
    	  tableNameChoice.setSelectedItem(savedTableName);
    }
   else{
   	  tableNameChoice.setSelectedIndex(-1);
   }
  }

  /**
   * Mirrors the table loader with <dsn>_viewNames.schema but does not clear the list first, so it
   * must run after the tables are loaded.
   */
  private void populateViewNameChoice() {
    String strProp = System.getProperty("user.dir");
    String schemaDir = strProp +  File.separator + "schema";
    FileInputStream tistream = null;
    ObjectInputStream tp = null;
    String table;
     try {
      String databaseName = getDatabaseName();

      tistream = new FileInputStream(schemaDir +  File.separator + 
                                     databaseName + "_viewNames.schema");
      tp = new ObjectInputStream(tistream);
      table = null;
    } catch(IOException e) {
      // A missing view file shows the same message even though the tables loaded.
      invokeMessageBox("File I/O exception occurred","Please select a DB Resource Name first.");
      return;
    }

    try{
    while((table =(String) tp.readObject()) != null)
     tableNameChoice.addItem(table);

    } catch(EOFException e) {
     ;
    } catch(Exception e) {
       invokeMessageBox("Error reading database Schema","Exception: "+e.toString());
    }

    try {
      tistream.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Gives every field of every current table a running position across tables, in key order. For
   * example, tables {0:A, 1:B} with A holding id and name and B holding qty give id→0, name→1,
   * qty→2 and tableIndex {0:A, 1:A, 2:B}. A name present in two tables keeps the later table's
   * position.
   */
  private Hashtable getFieldIndexMap(){
      String dsn = getDatabaseName();

      if(log.isEnabled(XDEBUG5)) log.debug(XDEBUG5,"Entering getFieldIndexMap in DBGET for DSN: " + 
                                       dsn);
      int index = 0;
      Hashtable fldIdxMap = new Hashtable();
      String strProp = System.getProperty("user.dir");
      String schemaDir = strProp +  File.separator + "schema";
      String fieldNameSchema = null;
      try
      {
      // Depends on canClose having set currentTables and no_Of_currentTables, with keys 0 to n-1.
      for (int i= 0; i < no_Of_currentTables; i++)
      {
         String table =(String) currentTables.get(i);
         if(log.isEnabled(XDEBUG5)) log.debug(XDEBUG5,"CurrentTable  in getFieldIndexMap in DBGET : " + table );
         FileInputStream fistream = null;
         ObjectInputStream fp = null;
         // File name pattern: <dsn>_<table>_fieldNames.schema in the schema folder.
         fieldNameSchema = schemaDir +  File.separator + dsn + "_" + table + "_fieldNames.schema";
         try {
            fistream = new FileInputStream(fieldNameSchema);
            fp = new ObjectInputStream(fistream);
         } catch(IOException e) {
             // fp stays null here, so the read loop is skipped and this table contributes no
             // fields.
             log.debug("Exceprion while reading " + fieldNameSchema + "  in getFieldIndexMap in DBGET ", e);   
         }

         try {
             FieldNameInfo fi = null;
             // Reads FieldNameInfo objects until EOFException, which the catch below logs as the
             // normal end.
             while(fp != null && (fi = (FieldNameInfo)fp.readObject()) != null) {
              fieldTypes.put(fi.getFieldName(),(int)fi.getDataType());
              fldIdxMap.put(fi.getFieldName(),index);
              tableIndex.put(index,table);
              if(log.isEnabled(XDEBUG5)) log.debug(XDEBUG5,"FieldName : " + fi.getFieldName()
                                                                 + " in index : " + index
                                                                 + " getFieldIndexMap in DBGET for table : " + table
                                                                 );
              // index is not reset per table, so positions are unique across the whole map.
              index++;
            }//end while

          } catch(Exception e) {
            log.debug("Exceprion while reading filestream in canClose in DBGET ", e);
       }

       try {
          if(fistream != null) fistream.close();
        } catch(Exception e) {
             log.debug("Exceprion while closing filestream in canClose in DBGET ", e);
        }
     } //end for

   } catch(Throwable tt) {
      }
    // Any Throwable raised in the loop is swallowed, and the entries built so far are returned.
    return fldIdxMap;
 }//end method

   public boolean canClose()
   {
     // Returns false on a parse failure, a missing resource or a duplicate field. Otherwise it
     // gathers the tables and indexes their schemas, places each row at its schema position, saves
     // the result to the bean and clears the working maps.
     if(log.isEnabled(XDEBUG)) log.debug(XDEBUG, "Entering canClose in DBGET");
     if (!generalExpContainer.parseAll()) {
       return false;
     }
     if (!fieldSelExpContainer.parseAll()) {
       return false;
     }
     String databaseName = getDatabaseName();
     String tableName = (String)tableNameChoice.getSelectedItem();
     String dbResourceName =  (String)dbResourceChoice.getSelectedItem();
     //Mandatory fields check
     if(dbResourceName == null || dbResourceName.length() == 0) {
        invokeMessageBox("Invalid Entry", "Enter a Valid DB Resource");
        return false;
     }

     // When the bean already has a Vector, it is emptied and refilled in place rather than
     // replaced.
     Vector fields = theBean.getFields();
     int numOfRows = fieldSelectionMultiList.getNumberOfRows();
     // currentTables now refers to the map from getTables, and the puts below go into that map.
     currentTables =  theBean.getTables();
     if(log.isEnabled(XDEBUG)) log.debug(XDEBUG, "allTables: "+allTables
                                 +" and tableName : " + tableName
                                 +" and currentTables:" + currentTables
                                 +" newTables:" + newTables
                                 +" in canClose in DBGET");
     no_Of_currentTables = currentTables.size();
     if(log.isEnabled(XDEBUG)) log.debug(XDEBUG,"no_Of_currentTables : " + no_Of_currentTables
                                            + " in canClose in DBGET");
     // With no stored tables, the selected table becomes key 0.
     if(no_Of_currentTables == 0 && tableName != null) {
        currentTables.put(no_Of_currentTables,tableName);
        no_Of_currentTables = currentTables.size();
        if(log.isEnabled(XDEBUG)) log.debug(XDEBUG,"no_Of_currentTables after setting from choice: " + no_Of_currentTables
                                           + " in canClose in DBGET");
     }
     if (fields == null) {
       fields = new Vector(numOfRows);
       if(log.isEnabled(XDEBUG5)) log.debug(XDEBUG5,"Fields are null in canClose in DBGET");
     }
     else {
       fields.removeAllElements(); //empty the contents of vector
     }
     Vector unique = new Vector();
     String newTableName = null;

     // newTables keys start at 1, hence j+1. Null names, the text "null" and names already present
     // are skipped. For example, {0:A} plus newTables {1:A, 2:B} gives {0:A, 1:B} and a count of
     // 2.
     for (int j= 0; j < no_Of_newTables ;j++) {
             newTableName = (String)newTables.get(j+1);
             if(newTableName != null && !newTableName.equalsIgnoreCase("null") && !currentTables.containsValue(newTableName)){
                   currentTables.put(no_Of_currentTables++,(String)newTables.get(j+1));
             } 
     }
     if(log.isEnabled(XDEBUG5)) log.debug(XDEBUG5,"CurrentTables  in canClose in DBGET : " + currentTables
                                              + " and no_of_currentTables : " + no_Of_currentTables);
    
     Hashtable fldIdxMap = getFieldIndexMap();
     int mapSize = fldIdxMap.size(); //no of fields in the current tables
     // One null slot per indexed field lets each row be placed by schema position with
     // setElementAt.
     Vector tmpFlds = new Vector(mapSize+1); //reserve space for null values
     for(int x=0; x < mapSize;x++) tmpFlds.addElement(null);
     // New allTables keys start at its current size so they follow the existing keys.
     int number = allTables.size();
     for (int i= 0; i < numOfRows; i++) {
       String fieldName = fieldSelectionMultiList.getCellText(i, 0);
       Integer iType = (Integer)fieldTypes.get(fieldName);
       short type = iType.shortValue();
       FieldNameTypeVar f = new FieldNameTypeVar();
       // A throwaway instance is used only to turn the type code into its type name.
       String typeName = f.typeToTypeName(type);
       String variable =  fieldSelectionMultiList.getCellText(i, 2);
       FieldNameTypeVar fldTypeVar = new FieldNameTypeVar(fieldName , typeName , type , variable);
       //See if there's a duplicate field entry
       if(unique.contains(fieldName)) {
        invokeMessageBox("Invalid Entry", "Duplicate Field Entry for Variable "
                         +variable);
        return false;
       }
       unique.addElement(fieldName);
       if (log.isEnabled(XDEBUG5)) {
         log.debug(XDEBUG5, "Added field : " + fieldName +
             " in canClose in DBGET");
       }
       Object indexObj = fldIdxMap.get(fieldName);
       if (log.isEnabled(XDEBUG5)) {
         log.debug(XDEBUG5,"Index from map for :" + fieldName + " is : "
                    + indexObj + " in canClose DBGET");
       } 
           // A row whose field appears in no indexed schema gets no slot and is not saved.
           if(indexObj != null){
               int index = ((Integer)indexObj).intValue();
               tmpFlds.setElementAt(fldTypeVar,index);
               String tblname = (String)tableIndex.get(index);
    		   if(!allTables.containsValue(tblname)){
      			   // Only tables that supply at least one selected field are recorded, each once.
      			   // allTables is never cleared by cleanTables, so number goes on after its keys
      			   // on each call.
      			   allTables.put(number,tblname);
       			   number++;
    			} 
           }
     } //end for (int i=0; i < numOfRows i++)   
     
      //now remove all the null Field type var i.e. the extra rows which were added
      for(int ii =0; ii < mapSize;ii++) {
        Object obj = tmpFlds.elementAt(ii);
        if(obj != null) {
          fields.addElement(obj);  
        }
      }
      if(log.isEnabled(XDEBUG)) log.debug(XDEBUG,"allTables :" + allTables + "currentTables:"+ currentTables + " and tableIndex : " + tableIndex+ " in DBGET before set");
      theBean.setTables(allTables);
      theBean.setFields(fields);
      theBean.setDBResourceName(dbResourceName);
      theBean.setDatabaseName(databaseName);
      theBean.setTableName(tableName);
      cleanTables();
      if(log.isEnabled(XDEBUG)) log.debug(XDEBUG, "Exiting canClose in DBGET");
      return true;
    }

    //clear the table maps
    void cleanTables(){
        // The counters no_Of_newTables and no_Of_currentTables are not reset here; later loops
        // skip the emptied keys because their lookups return null.
        newTables.clear();
        currentTables.clear();
        tableIndex.clear();
    }

  class SymAction
      implements ActionListener {
    /**
     * Dispatches on object identity with the four buttons.
     */
    public void actionPerformed(ActionEvent event) {
      Object object = event.getSource();
      if (object == addButton) {
        addButton_ActionPerformed(event);
      }
      else if (object == deleteButton) {
        deleteButton_ActionPerformed(event);
      }
      else if (object == modifyButton) {
        modifyButton_ActionPerformed(event);
      }
      else if(object == refreshSchemaButton) {
    	refreshSchemaButton_ActionPerformed(event);
      }
    }
  }


  /*
      Handles the result returned from the field dialog
   */
  public void processResult(Dialog source, String field, String type,
                            String variable, int rowIndex) {
    // Only results from the field dialog are handled.
    if (source instanceof DBGetFieldsDlg) {
      if (validateResult(field, type,
          variable)) {
        // A rowIndex equal to the row count marks an add, as addButton passes; any other index
        // overwrites the three cells of that row.
        if (rowIndex == fieldSelectionMultiList.getNumberOfRows()) {
          fieldSelectionMultiList.addRow(field + "," + type + "," + variable);
        }
        else {
          fieldSelectionMultiList.addTextCell(fieldSelectionMultiList.getModelRow(rowIndex), 0,
                                              field);
          fieldSelectionMultiList.addTextCell(fieldSelectionMultiList.getModelRow(rowIndex), 1,
                                              type);
          fieldSelectionMultiList.addTextCell(fieldSelectionMultiList.getModelRow(rowIndex), 2,
                                              variable);
        }
      }
      else {
        invokeMessageBox("Parameter Error", "Invalid Field or Variable");
      }
    } //end if
  }

  private void invokeMessageBox(String title, String errMsg) {
    // Beeps, then shows a modal error dialog over this panel.
    Toolkit.getDefaultToolkit().beep();
    JOptionPane.showMessageDialog(this, errMsg,
                                  title, JOptionPane.ERROR_MESSAGE);
  }

  boolean validateResult(String field, String type, String variable) {
    return true;
  }

  /*
        Opens the field dialog
        int whichRow -- index of the row in the table that is being added or modified
   */
  void popDialog(String field, String type,  String variable, int whichRow,
                 String title) {
    // Places the dialog relative to the parent. A parent at (100,50) of size 800x600 gives
    // (100+800/8, 50+600/4) = (200,200). getParent must be non-null.
    DBGetFieldsDlg myDlg = new DBGetFieldsDlg(new Frame(title));
    Dimension dim = getParent().getSize();
    int x = getParent().getLocation().x + dim.width / 8;
    int y = getParent().getLocation().y + dim.height / 4;
    myDlg.setTitle(title);
    myDlg.setLocation(x, y);
    if(!newTables.containsValue(((String)tableNameChoice.getSelectedItem()))){
    }
    // Every dialog opening records the selected table under a new key, repeats included; canClose
    // later drops the duplicates.
    newTables.put(++no_Of_newTables,(String)tableNameChoice.getSelectedItem());
    // fieldTypes is replaced by whatever map the dialog returns.
    fieldTypes = myDlg.setFieldTypeVariable(this, theBean,
                   field, type, variable, getDatabaseName(),
                   (String)tableNameChoice.getSelectedItem(),
                   whichRow);
    // The chosen row comes back later through processResult.
    myDlg.show();
  }

  /**
   * User selected add from the selected Fields panel
   */
  void addButton_ActionPerformed(ActionEvent event) {
    // Passing the current row count tells processResult to append a row.
    int lastRow = fieldSelectionMultiList.getNumberOfRows();
    popDialog("", "", "", lastRow, ADD_DIALOG_TITLE);
  }

  /**
   * User selected delete from the selected Fields panel
   */
  void deleteButton_ActionPerformed(ActionEvent event) {
    int tableRow;
    tableRow = fieldSelectionMultiList.getSelectedRow();
    if (tableRow == -1) /* "-1" if nothing is selected */ {
      return;
    }
    // removeRow takes the index that getModelRow returns.
    int modelRow = fieldSelectionMultiList.getModelRow(tableRow);
    fieldSelectionMultiList.removeRow(modelRow);
  }

  /**
   * User selected modify from the selected Fields panel
   */
  void modifyButton_ActionPerformed(ActionEvent event) {
    int tableRow;
    tableRow = fieldSelectionMultiList.getSelectedRow();
    if (tableRow == -1) /* "-1" if nothing is selected */ {
      return;
    }
     // The model row is passed on as whichRow, so processResult updates this row instead of
     // appending.
     int modelRow = fieldSelectionMultiList.getModelRow(tableRow);
     String fieldStr = fieldSelectionMultiList.getCellText(modelRow, 0);
     String typeStr = fieldSelectionMultiList.getCellText(modelRow, 1);
     String variableStr = fieldSelectionMultiList.getCellText(modelRow, 2);
     popDialog(fieldStr,typeStr,variableStr,modelRow,MODIFY_DIALOG_TITLE);
  }


  class SymItem
      implements ItemListener {
    public void itemStateChanged(ItemEvent event) {
      Object object = event.getSource();
      if (object == dbResourceChoice) {
        dbResourceChoice_ItemStateChanged(event);
      }
      else if (object == tableNameChoice) {
        tableNameChoice_itemStateChanged(event);
      }
    }
  }

//Action done on selecting a dbResource from dbResourceChoice
  void dbResourceChoice_ItemStateChanged(ItemEvent event) {
    // Both steps read the current resource through getDatabaseName: one for the text, one for the
    // schema file names.
    setDatabaseNameText();
    populateTableNameChoice();
  }

  //Not implemented
  void tableNameChoice_itemStateChanged(ItemEvent event) {;}
  
  /**
   * Disabling the button keeps a second refresh from starting while one runs; enableRefresh in
   * done restores it.
   */
  protected void disableRefresh() {
	refreshSchemaButton.setText("Loading...");
	refreshSchemaButton.setEnabled(false);
  }

  protected void enableRefresh() {
  refreshSchemaButton.setText("Refresh Database Schema");
  refreshSchemaButton.setEnabled(true);
  }
 
 void refreshSchemaButton_ActionPerformed(ActionEvent event) {
  disableRefresh();
  databaseSchemaOperation();
 }
 
 /**
  * Runs getSchemaFromDatabase on a background thread, then refreshes the table list on the event
  * thread.
  */
 public void databaseSchemaOperation() {
 
  // The schema is fetched off the event thread. done() runs on the event thread whether or not an
  // exception occurred.
  SwingWorker worker = new SwingWorker<Boolean, Integer>() {
	// Written on the worker thread and read in done on the event thread.
	private volatile String errorText = null;

	@Override
	protected Boolean doInBackground() throws Exception {
	  try {
		if (log.isEnabled(LogLevels.DEBUG))
			log.debug("STEPS_DB", "Getting schema from the database started");

		theBean.getSchemaFromDatabase();

		if (log.isEnabled(LogLevels.DEBUG))
			log.debug("STEPS_DB", "Getting schema from database is completed successfully");
	  } catch (Exception ee) {
		// A failure becomes errorText and a false result; done reads errorText, not the Boolean.
		errorText = ee.toString();
		return false;
	  }
	  return true;
	}

	@Override
	protected void done() {
	  // The table list is filled and a failure reported on the event thread.
	  try {
		// The table list is refilled only when the background fetch succeeded.
		if (errorText == null) {
		if (log.isEnabled(LogLevels.DEBUG))
			log.debug("STEPS_DB", "Populate table name choice started");

		populateTableNameChoice();

		if (log.isEnabled(LogLevels.DEBUG))
			log.debug("STEPS_DB", "Populate table name choice completed successfully");
		}
	  } catch (Exception ee) {
		errorText = ee.toString();
	  }
	  if (errorText != null)
		invokeMessageBox("GetDataSource Error", errorText);
	  // Reached on every path, so the button is restored even after a failure.
	  enableRefresh();
	}
  };
  worker.execute();
 }

  /**
   * getHelpTag
   *
   * @return String
   */
  public String getHelpTag() {
    // Always returns the fixed tag "DBGet".
    return helpTag;
  }
}
