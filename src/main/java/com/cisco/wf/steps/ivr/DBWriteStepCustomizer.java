package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionPanel;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.swing.TextArea;
import com.cisco.swing.TextField;
import com.cisco.wf.subsystems.edbs.RemoteSubsystemEDBS;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.rmi.Naming;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

/**
 * This is the class to create a GUI panel for the user to configure a DB
 * write step: the DB resource, the data source, and the SQL command.
 */



public class DBWriteStepCustomizer
    extends JPanel
    implements Customizer, ExtendedCustomizerUI, Mnemonics, Constants, LogLevels
{
    protected DBWriteStep        theBean;
    protected transient Log         log;
    private static final String
                              helpTag = "DBWrite";

    /**
     * True only while a table choice made by the user is being handled.
     */
    private boolean popup = false;
    /**
     * True while the table list is being refilled, so its selection events are ignored.
     */
    private boolean isAdd = false;
    private TextField dbResourceChoice = new TextField();
    private JComboBox databaseNameChoice = new JComboBox();
    private JButton refreshSchemaButton = new JButton();
    private final ExpressionContainer generalExpContainer;
    private TextArea sqlTextArea = new TextArea();
    private JComboBox tableNameChoice = new JComboBox();
    private final ExpressionContainer sqlCommandExpContainer;
    private final ExpressionContainer sqlFieldSelectExpContainer;
    private JPanel testJPanel = new JPanel(new BorderLayout());
    private TextArea sqlText = new TextArea();
    private JButton executeButton = new JButton("Execute");
    private TextField resultText = new TextField();
    private final ExpressionContainer testSqlExpContainer;
    private final ExpressionContainer testResultExpContainer;

    /**
     * Initialize DB step customizer object.
     */

    public DBWriteStepCustomizer()
    {
        log = Log.getLog("STEPS_DB");

        JLabel dbResourceLabel = new JLabel("DB Resource Name:");
        dbResourceLabel.setLabelFor(dbResourceChoice);

        JLabel databaseNameLabel = new JLabel("Data Source Name:");
        databaseNameLabel.setLabelFor(databaseNameChoice);

        generalExpContainer = new ExpressionContainer(new JComponent[]{
            dbResourceChoice,
            databaseNameChoice
        });

        refreshSchemaButton.setFont(ExpressionPanel.FONT);
        refreshSchemaButton.setText("Refresh Database Schema");
        JPanel refreshScheBttnPanel = new JPanel(new FlowLayout());
        refreshScheBttnPanel.add(refreshSchemaButton);
        JPanel generalJPanel = new JPanel(new BorderLayout());
        generalJPanel.add(generalExpContainer, "Center");
        generalJPanel.add(refreshScheBttnPanel, "South");

        sqlTextArea.setPreferredSize(new Dimension(150, 120));
        JLabel sqlLabel = new JLabel("<html>Enter SQL command to be executed:<br>" +
                                     "For Example:<br>UPDATE tbl SET fld1 = val1 WHERE keyfld = $keyvar<br>" +
                                     "INSERT INTO tbl[(column[, ...])] VALUES (expression[, ...])</html>");
        sqlLabel.setLabelFor(sqlTextArea);
        sqlCommandExpContainer = new ExpressionContainer(new JComponent[]{
            sqlTextArea
        });

        JLabel tableNameLabel = new JLabel("Show all fields (select table):");
        tableNameLabel.setLabelFor(tableNameChoice);
        sqlFieldSelectExpContainer = new ExpressionContainer(new JComponent[]{
            tableNameChoice,
            null
        });

        JPanel sqlJPanel = new JPanel(new BorderLayout());
        sqlJPanel.add(sqlCommandExpContainer, "Center");
        sqlJPanel.add(sqlFieldSelectExpContainer, "South");

        sqlText.setPreferredSize(new Dimension(150, 120));
        JLabel sqlEnteredLabel = new JLabel("SQL command entered:");
        sqlEnteredLabel.setLabelFor(sqlText);
        testSqlExpContainer = new ExpressionContainer(new JComponent[]{
            sqlText
        });

        executeButton.setFont(ExpressionPanel.FONT);
        JPanel sqlCommandBttnPanel = new JPanel(new FlowLayout());
        sqlCommandBttnPanel.add(executeButton);
        JPanel testSqlCommandPanel = new JPanel(new BorderLayout());
        testSqlCommandPanel.add(testSqlExpContainer, "Center");
        testSqlCommandPanel.add(sqlCommandBttnPanel, "South");

        JLabel resultTextLabel = new JLabel("Number of rows altered:");
        resultTextLabel.setLabelFor(resultText);
        testResultExpContainer = new ExpressionContainer(new JComponent[]{
            resultText,
            null
        });

        testJPanel.add(testSqlCommandPanel, "Center");
        testJPanel.add(testResultExpContainer, "South");

        JTabbedPane jTabbedPane = new JTabbedPane();
        jTabbedPane.add("General", generalJPanel);
        jTabbedPane.add("SQL", sqlJPanel);
        jTabbedPane.add("Test", testJPanel);
        add(jTabbedPane);

       // register listeners
        SymAction lSymAction = new SymAction();
        refreshSchemaButton.addActionListener(lSymAction);

        SymItem lSymItem = new SymItem();
        databaseNameChoice.addItemListener(lSymItem);

        executeButton.addActionListener(lSymAction);
        tableNameChoice.addItemListener(lSymItem);

        SymFocus aSymFocus = new SymFocus();
        testJPanel.addFocusListener(aSymFocus);
    }

    /**
     * The setObject method is called by anyone who wants to customize a particular
     * piece of existing data.  In other words, when the Customizer is first opened,
     * the setObject is invoked in order to update this Customizer GUI panel with
     * current values (from the bean itself).  In this case, we cast the bean as a
     * DB Step instance and use that instance to update this Customizer panel with
     * the values of the corresponding Step properties for ease of editing
     * by the workflow configurator.
     *
     * @param bean Bean to customize.
     */

    public void setObject(Object bean)
    {
        // The data source list must be loaded and the saved name selected before the table list is
        // filled, since populateTableNameChoice picks its table file from the selected data
        // source.
        theBean = (DBWriteStep )bean;

       // get the existing resource name from the step
        String savedQueryName = theBean.getDBResourceName();
        if (savedQueryName != null) {
            dbResourceChoice.setText(savedQueryName);
        }

        populateDatabaseNameChoice();
        populateTableNameChoice();
        sqlTextArea.setText(theBean.getSQL());
        // The Test tab starts with the same SQL text as the SQL tab.
        sqlText.setText(sqlTextArea.getText());
    }


    private void populateDatabaseNameChoice()
    {
        // Schema files live in a "schema" folder under the working directory: databaseNames.schema
        // holds the data source names, and each data source has its own table file, e.g. "orders"
        // reads schema/orders_tableNames.schema.
        String strProp=System.getProperty("user.dir");
        String schemaDir=strProp+File.separator+"schema";

        FileInputStream istream = null;
        ObjectInputStream fp = null;

       try {
          istream = new FileInputStream(
          (schemaDir+File.separator+"databaseNames.schema"));
          fp= new ObjectInputStream (istream);
       } catch (EOFException eof) {
       }catch (IOException e) {
       }

       // The list is emptied even when the file could not be opened, so a missing file leaves no
       // data sources to choose.
       databaseNameChoice.removeAllItems();

       try {
          if (fp != null) {
             String dsn;
             // Reading ends when the file runs out (EOFException) or a null entry is read; both
             // end the loop quietly, and any other error is shown to the user.
             while ((dsn = (String )fp.readObject()) != null) {
                 databaseNameChoice.addItem(dsn);
             }
          }
       } catch (EOFException eof) {
       }
       catch (Exception e) {
          invokeMessageBox("Error reading database Schema",
          "Exception: "+e.toString());

       }
       try {
          istream.close();// closes stream
       }
       catch (Exception e) {
          System.out.println("Exception on close:  "+e.toString());
       }
       String savedDatabaseName = theBean.getDatabaseName();
       // For a non-editable JComboBox, a saved name that is not in the reloaded list leaves the
       // current selection as it is. With no saved name nothing is selected, so canClose asks the
       // user to pick a data source.
       if (savedDatabaseName != null && !savedDatabaseName.isEmpty()){
          databaseNameChoice.setSelectedItem(savedDatabaseName);
          }
       else
          databaseNameChoice.setSelectedIndex(-1); // nothing selected.
    }


    private void populateTableNameChoice()
     {
       // While isAdd is true, SymItem ignores the selection events that addItem fires, so
       // refilling the list opens no field dialog.
       isAdd=true;
       String strProp=System.getProperty("user.dir");
       String schemaDir=strProp+File.separator+"schema";

       FileInputStream tistream = null;
       ObjectInputStream tp = null;

       String dbNameChoice = (String )databaseNameChoice.getSelectedItem();
       System.out.println("++++++populateTableNameChoice schemaDir = :"+schemaDir+File.separator+dbNameChoice+"_tableNames.schema");

       // With no data source selected, the table list keeps its current entries.
       if (dbNameChoice != null) {
          try {
             tistream = new FileInputStream(
             (schemaDir+File.separator+dbNameChoice+"_tableNames.schema"));
             tp = new ObjectInputStream (tistream);

          } catch (IOException e) {

             invokeMessageBox("Error reading database Schema",
                                "File I/O exception occurred");
             return;
          }

          tableNameChoice.removeAllItems();
          String table = null;

          try {
              // The empty first entry becomes the default selection, and
              // tableNameChoice_ItemStateChanged returns on "" so filling the list shows no
              // fields.
              tableNameChoice.addItem("");
             while ((table = (String )tp.readObject()) != null) {
                isAdd=true;
                tableNameChoice.addItem(table);
             }
          } catch (EOFException eof) {
          }
          catch (Exception e) {
             invokeMessageBox("Error reading database Schema",
                              "Exception: "+e.toString());

          }

          try {
             tistream.close();// closes stream
          }
          catch (Exception e) {
             System.out.println("Exception on close:  "+e);
          }
       }

       isAdd=false;
     }


    private void populateFieldNameChoice()
    {
    }


    /*
     *
     * This method will try to get a context definition belonging to the bean.
     * If any of those fail, it will return null.
     */

    WFContextDefinition getContextDefinition()
    {
        // Returns null when the step has no workflow or the workflow has no context definition.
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
     * Determines whether it is OK to close this panel.
     * <br><br>
     * The canClose method is called by anyone who has a need to shutdown any
     * Customizer instances that might be still opened for a particular Step.
     * Before the Customizer panel is actually closed, this method is called.
     * This method verifies that the user has input correct
     * information for the particular Step instance currently being customized by
     * the panel.  If so, the Customizer panel is closed.  But if any information
     * is found to be invalid, a message box is shown, and the user is given the
     * chance to correct any invalid information within the panel.
     *
     * @return True if the panel can be closed (i.e., no incorrect information
     *         found, so it is OK with the Customizer to close down the panel);
     *         false if the panel cannot be closed (i.e., if incorrect
     *         information is found in the panel).
     */

    public boolean canClose()
    {
        // Containers are parsed in order, and the first failure keeps the panel open without
        // parsing the rest.
        if (!generalExpContainer.parseAll()) {
            return false;
        }

        if (!sqlCommandExpContainer.parseAll()) {
            return false;
        }

        if (!sqlFieldSelectExpContainer.parseAll()) {
            return false;
        }

        if (!testSqlExpContainer.parseAll()) {
            return false;
        }

        if (!testResultExpContainer.parseAll()) {
            return false;
        }
        // The Test tab is brought in line with the SQL tab before the fields are checked.
        sqlText.setText(sqlTextArea.getText());

        // prevent the Customizer from closing if one of the required
        // fields was left blank by the user.

        String databaseName = (String) databaseNameChoice.getSelectedItem();
        String dbResourceName = dbResourceChoice.getText();
        String sqlStmt = sqlTextArea.getText() ;
        if (databaseName == null || databaseName.length() == 0) {
            invokeMessageBox("Invalid Parameter", "Please configure Database Name");
            return false;
        }
        if (sqlStmt == null || sqlStmt.length() == 0) {
            invokeMessageBox("Invalid Parameter", "Please configure SQL Statement");
            return false;
        }

	 // check SQL command is an INSERT, UPDATE, or DELETE command only
        int spaceIdx = sqlStmt.indexOf(' ');
        if (spaceIdx != -1) {
            String sqlCmd = sqlStmt.substring(0, spaceIdx);
            if (!(sqlCmd.equalsIgnoreCase("insert") ||
                sqlCmd.equalsIgnoreCase("update") ||
                sqlCmd.equalsIgnoreCase("delete"))) {
                invokeMessageBox("Invalid SQL Command",
                                  "Only INSERT, UPDATE, or DELETE is allowed.");
                return false;
            }
        }

        // detect a change of the resource name and update
        // the name in the private context as well as in the step
        String oldQueryName = theBean.getDBResourceName();
        // A step that already has a resource name is handled by comparing names ignoring case: a
        // different name removes the old resource and registers the new one, while the same name
        // only updates the data source of the stored resource.
        if (oldQueryName != null && oldQueryName.length() != 0) {
            if (!oldQueryName.equalsIgnoreCase(dbResourceName)) {
                // add the new query name to the private ctx
                if (!addDBResource(dbResourceName, databaseName)) {
                    return false;
                }

                // delete the current query name from the private ctx
                theBean.deleteResourceFromPrivateContext(oldQueryName);
            }
            // same name: update the database name of the existing resource
            else {
              Object obj = theBean.getResourceObject(oldQueryName);
              if (obj != null && obj instanceof DBConResource) {
                  DBConResource dbResource = (DBConResource)obj;
                  // The stored resource is changed only when it reports exactly the saved name.
                  if (dbResource.getDBResourceName().equals(oldQueryName)) {
                    dbResource.setDBName(databaseName);
                  }
              }
            }

        } else {
            // A blank resource name is rejected here only for a step with no saved name.
            if (dbResourceName == null || dbResourceName.length() == 0) {
                invokeMessageBox("Invalid Parameter", "Please configure DB Resource");
                return false;
            }
            else {
                if (!addDBResource(dbResourceName, databaseName)) {
                    return false;
                } 
            }
        }

        // The bean's data source and SQL are written only after every check and resource update
        // has passed, so a false return leaves them unchanged.
        theBean.setDatabaseName(databaseName);
        theBean.setSQL(sqlTextArea.getText());

        return true;
    }

    /**
     * Registers a new DBConResource under qName in the step's private context. The bean's resource
     * name is set only after registration succeeds; on an exception the message is shown and false
     * is returned.
     */
    private boolean addDBResource(String qName, String  dbName) {
        // set a new Object into the private context
        DBConResource dbResObj = new DBConResource (qName, dbName);
        try {
            theBean.addResourceNameToPrivateCtx(qName,
                       "com.cisco.wf.steps.ivr.DBConResource",
                       dbResObj);
        } catch (Exception e) {
            // Invoke a message box
            invokeMessageBox("DB Resource Name",
                      e.toString());
            return false;
        }

        // set the resource query name
        theBean.setDBResourceName(qName);

        return true;
    }


    /*
     * This method will display a modal error message box.
     */

    private void invokeMessageBox(String title,
                                   String errMsg
                                   )
    {
        Toolkit.getDefaultToolkit().beep();

        JOptionPane.showMessageDialog(this,
                                      errMsg,
                                      title,
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Dispatches button actions to their handlers.
     */

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == refreshSchemaButton)
                refreshSchemaButton_ActionPerformed(event );
            if (object == executeButton)
                    executeButton_ActionPerformed(event);
        }
    }

    void refreshSchemaButton_ActionPerformed(ActionEvent event )
    {
        disableRefresh();
        databaseSchemaOperation();
    }

    protected void disableRefresh()
    {
        refreshSchemaButton.setText ("Loading...");
        refreshSchemaButton.setEnabled (false);
    }

    protected void enableRefresh()
    {
        refreshSchemaButton.setText ("Refresh Database Schema");
        refreshSchemaButton.setEnabled (true);
    }

    public void databaseSchemaOperation ()
    {
        // The schema refresh runs on a worker thread. done() re-enables the button in every case.
        SwingWorker worker = new SwingWorker<Boolean,Integer> ()
        {
            private volatile String errorText = null;

            @Override
            protected Boolean doInBackground () throws Exception
            {
                try {
                    if (log.isEnabled (DEBUG)) {
                        log.debug ("STEPS_DB", "Getting schema from the database started");
                    }
                    theBean.getSchemaFromDatabase();
                    if (log.isEnabled (DEBUG)) {
                        log.debug ("STEPS_DB", "Getting schema from database is completed successfully");
                    }
                }
                catch(Exception e) {
                    errorText = e.toString();
                    return false;
                }

                 return true;
            }

            @Override
            protected void done ()
            {
                // The lists are filled and a failure reported on the event thread.
                try {
                    if (errorText == null) {
                    if (log.isEnabled (DEBUG)) {
                        log.debug ("STEPS_DB", "Populate database name choice started");
                    }
                    // Data sources are reloaded before tables, because the table list depends on
                    // the selected data source.
                    populateDatabaseNameChoice();
                    if (log.isEnabled (DEBUG)) {
                        log.debug ("STEPS_DB", "Populate database name choice completed successfully");
                    }
                    if (log.isEnabled (DEBUG)) {
                        log.debug ("STEPS_DB", "Populate table name choice started");
                    }
                    populateTableNameChoice();
                    if (log.isEnabled (DEBUG)) {
                        log.debug ("STEPS_DB", "Populate table name choice completed successfully");
                    }               
                    }
                }
                catch(Exception e) {
                    errorText = e.toString();
                }
                if (errorText != null) {
                    invokeMessageBox("GetDataSource Error", errorText);
                }
                enableRefresh();
            }
        };
        worker.execute();
    }


    class SymItem implements ItemListener {
        public void itemStateChanged(ItemEvent event)
        {
            Object object = event.getSource();
             if (object == databaseNameChoice) {
                // A change of data source refills the table list, and popup is false so that
                // refill opens no field dialog.
                popup = false;
                databaseNameChoice_ItemStateChanged(event);
            }
            else if (object == tableNameChoice) {
                  // addItem in tableNameChoice will trigger ItemStateChanged,
                  // so eliminate its effect
                  if (!isAdd) {
                  // popup is true only for a table chosen outside a refill, and it allows the
                  // field dialog to be shown.
                  popup = true;
                  tableNameChoice_ItemStateChanged(event);
            }
            }

        }
    }

    void databaseNameChoice_ItemStateChanged(ItemEvent event)
    {
       popup = false;
       populateTableNameChoice();
    }

    void executeButton_ActionPerformed(ActionEvent event)
    {
        // The context is null when the step is not in a workflow or the workflow has no context
        // definition; it is passed to parseSQL as is.
        WFContextDefinition context = getContextDefinition();

        RemoteSubsystemEDBS r = null;
        try {
            String lookupName = theBean.getRemoteLookupName();
            // The remote subsystem is found by the RMI name the step supplies; if the lookup
            // fails, nothing is tested.
            r = (RemoteSubsystemEDBS) Naming.lookup(lookupName);
        }
        catch (Exception e) {
            if (log.isEnabled (XDEBUG)) {
                log.debug ("STEPS_DB", e);
            }

            String eMsg = e.toString();
            String errorMsg ;
            // A failure whose text names the local RMI registry endpoint is reported as a
            // connection problem; every other lookup failure is reported as a variable name
            // problem.
            if (eMsg.indexOf("localhost:1099") != -1) {
                errorMsg = "Could not connect to IP IVR engine at localhost:1099.  Please check your setup (sec. 2-2 in the manual).";
            }
            else {
               errorMsg = "Variable Name does not exist. Please ensure that all variables in SQL statement are spelled correctly and of the correct case as declared in the Variable Pane.";
            }

            invokeMessageBox ("Test SQL Excecution", errorMsg);
            return;
        }

        String databaseName = (String) databaseNameChoice.getSelectedItem();
        String sqlStmt = sqlTextArea.getText();
        int rowCount = 0;

        try {
            // Variables in the SQL are resolved against the workflow context before the statement
            // is sent. The row count returned by testSQLUpdate is shown in the result field.
            String tokenizedSQL = theBean.parseSQL(sqlStmt, context);
            rowCount=r.testSQLUpdate(databaseName, tokenizedSQL);
        }catch (Exception e) {
                       if (log.isEnabled (XDEBUG)) {
                           log.debug ("STEPS_DB", e);
            }
            invokeMessageBox ("Test SQL Excecution",
                             "Remote Error: " + e.toString());
            return;
        }

        resultText.setText(String.valueOf(rowCount));

    }

    class SymFocus extends FocusAdapter {
        public void focusGained(FocusEvent event)
        {
            Object object = event.getSource();
            if (object == testJPanel)
                testJPanel_focusGained(event);
        }
    }
    void testJPanel_focusGained(FocusEvent event)
    {
        // Each time the Test panel gains focus, its SQL text is refreshed from the SQL tab.
        sqlText.setText(sqlTextArea.getText());
    }

    public String getHelpTag()
    {
        return helpTag;
    }

    void tableNameChoice_ItemStateChanged(ItemEvent event)
    {
        // Only SELECTED events count, since a change of selection also fires a DESELECTED event
        // for the old item.
        if (event.getStateChange() == ItemEvent.SELECTED)  {

          String tableName = (String )tableNameChoice.getSelectedItem();

          if (tableName == null || tableName.equals(""))  {
             return;
          }

          showFieldsDlg myDlg = new showFieldsDlg(new Frame());

          myDlg.setTitle("DB Fields");
          Container parent = getParent();
          Dimension dim = null;
          int x = 0;
          int y = 0;
          // The dialog opens only for a user choice (popup) when the panel has a parent. It is
          // placed an eighth of the parent's width and a quarter of its height from the parent's
          // corner, e.g. an 800x600 parent at (100, 50) places it at (200, 200).
          if ((parent != null) && popup) {
             dim = parent.getSize();
             x =  getParent().getLocation().x + dim.width / 8;
             y =  getParent().getLocation().y + dim.height / 4;
             myDlg.setLocation(x, y);
             myDlg.showFieldsAndTypes((String )databaseNameChoice.getSelectedItem(),
                                   (String )tableNameChoice.getSelectedItem());
             myDlg.show();

          }
          // popup is cleared so a later event fired by a refill cannot reopen the dialog.
          popup = false;
       }
    }

}
