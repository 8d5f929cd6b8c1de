/*
 * Provides the property editor panel for a database read step. A General tab holds a resource
 * name, a data source and a timeout, and a Field Selection tab holds the SQL text, a test button
 * and a table/view list. setObject must be called first: it copies the bean's saved values into
 * the widgets and fills the data source list from a serialized schema file under the working
 * directory. Choosing a data source reloads the table and view lists from per-source schema files,
 * and choosing a table opens a dialog of its fields. The refresh button fetches the schema in a
 * SwingWorker, and canClose validates every input before writing it back to the bean and its
 * private resource context.
 */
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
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
 * Customization for the DB Read step.
 */
public class DBReadStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI, Mnemonics, Constants, LogLevels
{
	/**
	 * Set by setObject and read by every other method, so setObject must run before any event
	 * handler or canClose.
	 */
	protected DBReadStep theBean;
	protected final transient Log log;

	private static final String helpTag = "DBRead";

    /**
     * True only while a table selection made by the user is being handled; the fields dialog opens
     * only when it is set, so selections made by code never pop it up.
     */
    private boolean popup = false;
    /**
     * Raised while populateTableNameChoice adds entries; SymItem ignores table-list events while
     * it is true, since adding to a JComboBox can itself fire selection events.
     */
    private boolean isAdd = false;
    
    private TextField dbResourceChoice = new TextField();

    private JComboBox databaseNameChoice = new JComboBox();
    private TextField timeOutTextField = new TextField();
    
    /**
     * The three expression containers are parsed in canClose, and any failing parse keeps the
     * editor open.
     */
    private final ExpressionContainer generalInputExprContainer;

    private JButton refreshSchemaButton = new JButton("Refresh Database Schema");
    private JButton executeButton = new JButton("Test");
    private TextField resultText = new TextField();
    private JComboBox tableNameChoice = new JComboBox();
    
    private final ExpressionContainer fieldSelectionExprContainer;
    private final ExpressionContainer textAreaExprContainer;
    
   private TextArea sqlTextArea = new TextArea();
	  
    public DBReadStepCustomizer()
    {
        super(new BorderLayout());
        this.log = Log.getLog("STEPS_DB");
        
        JLabel lblDbRsrcName = new JLabel("DB Resource Name:");
        lblDbRsrcName.setLabelFor(dbResourceChoice);
        
        JLabel lblDbName = new JLabel("Data Source Name:");
        lblDbName.setLabelFor(databaseNameChoice);
        
        JLabel lblTimeout = new JLabel("Timeout (in sec):");
        lblTimeout.setLabelFor(timeOutTextField);
        
        generalInputExprContainer = new ExpressionContainer(new JComponent[] { dbResourceChoice, databaseNameChoice, timeOutTextField });
        refreshSchemaButton.setFont(ExpressionPanel.FONT);
        JPanel refreshBttnJPanel = new JPanel(new FlowLayout());
        refreshBttnJPanel.add(refreshSchemaButton);

        JPanel generalJPanel = new JPanel();
        generalJPanel.setLayout(new BorderLayout());
        generalJPanel.add(generalInputExprContainer, BorderLayout.NORTH);
        generalJPanel.add(refreshBttnJPanel, BorderLayout.CENTER);
        
        JLabel lblSQLStatment = new JLabel(
        		"<html>For Example:<br>SELECT fld1, fld2 from tbl where fld1 = $variable</html>");
        lblSQLStatment.setLabelFor(sqlTextArea);
        
        textAreaExprContainer = new ExpressionContainer(new JComponent[] { sqlTextArea });
        executeButton.setFont(ExpressionPanel.FONT);
        JPanel executeBttnJPanel = new JPanel(new FlowLayout());
        executeBttnJPanel.add(executeButton);
        
        JPanel sqlSelectionJPanel = new JPanel(new BorderLayout());
        sqlSelectionJPanel.add(textAreaExprContainer,BorderLayout.CENTER);
        sqlSelectionJPanel.add(executeBttnJPanel,BorderLayout.SOUTH);

        JLabel resultTextLabel = new JLabel("Number of rows returned:");
        resultTextLabel.setLabelFor(resultText);
        
        JLabel tableNameChoiceLabel = new JLabel("Show all fields(select table/view):");
        tableNameChoiceLabel.setLabelFor(tableNameChoice);
        
        // The result field and the table list share one container, so canClose parses them along
        // with the other inputs.
        fieldSelectionExprContainer = new ExpressionContainer(new JComponent[] { resultText, tableNameChoice});

        JPanel fieldSelectionJPanel = new JPanel(new BorderLayout());
        fieldSelectionJPanel.add(sqlSelectionJPanel, BorderLayout.CENTER);
        fieldSelectionJPanel.add(fieldSelectionExprContainer,BorderLayout.SOUTH);
       
        JTabbedPane jTabbedPane=new JTabbedPane();
        jTabbedPane.setPreferredSize(new Dimension(360, 240));
        
        jTabbedPane.add("General", generalJPanel);
        jTabbedPane.add("Field Selection",fieldSelectionJPanel);
       
        this.add(jTabbedPane);

        // Listeners are attached only after every widget exists; one SymAction serves both buttons
        // and one SymItem serves both combo boxes, each dispatching on the event source.
        SymAction lSymAction = new SymAction();
        refreshSchemaButton.addActionListener(lSymAction);
        SymItem lSymItem = new SymItem();
        databaseNameChoice.addItemListener(lSymItem);
        executeButton.addActionListener(lSymAction);
        tableNameChoice.addItemListener(lSymItem);
        
    }

    public void setObject( Object bean )
    {
		// Any other bean type fails here with a ClassCastException.
		theBean = (DBReadStep)bean;

    	// Set text  fields to persisted data.    	
	    String savedQueryName = theBean.getDBResourceName();
	    if (savedQueryName != null) this.dbResourceChoice.setText(savedQueryName);

	    // Runs after the bean is stored because it reads the saved data source name from it;
	    // selecting that name can fire an item event that reloads the table list through SymItem.
	    populateDatabaseNameChoice();
	    Integer timeoutValue = theBean.getQueryTimeout();
	    String timeoutString = timeoutValue.toString();
	    this.timeOutTextField.setText(timeoutString);
	    this.sqlTextArea.setText(theBean.getSQL());
    }
    
    //    Fills the data source choice from the schema file.
    private void populateDatabaseNameChoice()
    {
    	// Schema files live in a schema folder under the process working directory; the table and
    	// view lists are read from the same folder.
    	String strProp = System.getProperty( "user.dir" );
        String schemaDir = strProp + File.separator + "schema";
        
        FileInputStream istream = null;    
        ObjectInputStream fp = null;
//        The file contents are inserted into Choice box.
        try {
        	istream = new FileInputStream( schemaDir + File.separator + "databaseNames.schema" );
        	fp = new ObjectInputStream( istream );
        	}
        catch (java.io.EOFException e) {}
        catch( java.io.IOException e ) 
        {
        // nothing
        }

//fp stays null if the file could not be opened
        this.databaseNameChoice.removeAllItems();
        try {
        String dsn;
        // Reading stops at a null object or at end of stream, which surfaces as an EOFException
        // and is ignored; any other failure, such as a non-String object, shows an error box but
        // keeps the names read so far.
        while( fp != null && ( dsn = ( String)fp.readObject() ) != null )
            this.databaseNameChoice.addItem( dsn );
        }
        catch (java.io.EOFException e) {}
        catch ( Exception e ) 
        {
            invokeMessageBox( "Error reading database Schema", "Exception: " + e.toString() );
        }
            
        try {
            istream.close();
        }
        catch( Exception e ) 
        {
            System.out.println("Exception on close:  " + e.toString());
        }
        
        String savedDatabaseName = theBean.getDatabaseName();
        // A null or empty saved name leaves nothing selected (index -1), so canClose will demand a
        // choice.
        if( savedDatabaseName != null && !savedDatabaseName.isEmpty() )
            this.databaseNameChoice.setSelectedItem( savedDatabaseName );
        else
            this.databaseNameChoice.setSelectedIndex( -1 );
    }


    private void populateTableNameChoice()
    {
        // Set on entry so that the removeAllItems and addItem calls below do not open the fields
        // dialog through SymItem.
        this.isAdd = true;
    	String strProp = System.getProperty( "user.dir" );
        String schemaDir = strProp + File.separator + "schema";
        FileInputStream tistream = null;
        ObjectInputStream tp = null;
          //	The file contents are inserted into Choice box.
        String dbNameChoice = 
            ( String)this.databaseNameChoice.getSelectedItem(); 
        System.out.println("++++++populateTableNameChoice schemaDir = :" + schemaDir + File.separator + dbNameChoice + "_tableNames.schema");
        if ( dbNameChoice != null) 
        {
            try {
            		// The file name is the selected data source plus a suffix; for example, source
            		// "sales" reads schema/sales_tableNames.schema.
            		tistream = new FileInputStream (schemaDir + File.separator + dbNameChoice + "_tableNames.schema");
            		tp = new ObjectInputStream (tistream);
            }
	        catch ( IOException e)
	        {
	            invokeMessageBox( "Error reading database Schema","File I/O exception occurred in Table Schema" );
	            e.printStackTrace();
	            if ( tistream != null )
	                try { tistream.close(); } catch( IOException ex ) {}
	            // Cleared before the early return; in this case the view list is not loaded.
	            this.isAdd = false;
	            return;  // happens if you start from a clean schema directory
	        }

            if ( tistream != null ) 
            {
	            this.tableNameChoice.removeAllItems();
	            String table = null;
	            try   {
                    // Initial Value of table names is kept here.
	                this.tableNameChoice.addItem( "" );
	                while( ( table = ( String )tp.readObject() ) != null )
                    {
                        this.isAdd = true;
	                    this.tableNameChoice.addItem( table );
                    }
	            } 
	            catch( java.io.EOFException e) 
	            {
	            } catch ( Exception e ) {
                    e.printStackTrace();
	                invokeMessageBox( "Error reading database Schema", "Exception: " + e.toString() );
	            }
	            try {
	                tistream.close();
	            } catch( Exception e ) 
	            {
	                System.out.println("Exception on close:  " + e);
                    e.printStackTrace();
	            }
	        }
	    }
        // Runs even when no data source is selected, because populateViewNameChoice checks that
        // itself; views are appended after the tables while isAdd is still set.
        populateViewNameChoice();
        this.isAdd = false;
    }
    
    /**
     * Appends view names to the table list without clearing it, so it relies on
     * populateTableNameChoice having just reset the list; it is only called from there.
     */
    private void populateViewNameChoice()
    {
    	String strProp = System.getProperty( "user.dir" );
        String schemaDir = strProp + File.separator + "schema";
        FileInputStream tistream = null;
        ObjectInputStream tp = null;
        Object dbViewChoice = this.databaseNameChoice.getSelectedItem();
	    if ( dbViewChoice != null) 
	    {
		    try {
		        tistream = new FileInputStream 
		            (schemaDir +  File.separator + 
		                this.databaseNameChoice.getSelectedItem() + "_viewNames.schema");
		        tp = new ObjectInputStream (tistream);
		    } catch ( IOException e) {
		    	// A missing view file shows an error but leaves the table entries that were
		    	// already loaded.
		    	invokeMessageBox( "Error reading database Schema","File I/O exception occurred in View Schema" );
		    	if ( tistream != null )
		    		try { tistream.close(); } catch( IOException ex ) {}
	            return;
		    }
		    String view = null;
		    try 
		    {
	            // Same end-of-stream rule as the table list: a null object or an EOFException ends
	            // the loop.
	            while( ( view = ( String )tp.readObject()) != null )
	            	this.tableNameChoice.addItem( view );
		    } 
		    catch (java.io.EOFException e) {}
	        catch (Exception e)
	        {
	        	invokeMessageBox("Error reading database Schema", "Exception: " +e.toString() );
	        }
        
       		try 
        	{
        		tistream.close();
        	} catch( Exception ex ) {}
    	}
    }
    
    private void populateFieldNameChoice()
    {
   }
    
    /** 
     * This function calls theBean to get it's workflow's context definition.
     * Returns null if there isn't a workflow parent or if the parent workflow doesn't
     * have a context definition.
     */
    WFContextDefinition getContextDefinition()
    {
			// The context is found through the step's enclosing workflow; a step not yet placed in
			// one has no context.
			WFWorkflow container = theBean.getContainer();
			if ( container == null )
				return null;

			WFContextDefinition context = container.getContextDefinition();
			if ( context == null )
				return null;

			return context;
    }
    
    /** 
     * This function verifies that the variables in the SQL statement 
     * are defined. For each token that starts with a $, 
     * it is assumed to be a variable name.
     */
     
    boolean validateVariablesInSQL(String sql)
    {
			// Each token is started by a $.
			final int dollar = 36;
			// 32 is an ASCII space
			final int space = 32; 
			String varName = new String();	
			int startIndex = 0, tokenIndex = 0;
			boolean hasIt;
			boolean lookFurther = true;
			boolean good = true;

			// Without a context no variable can be checked, so the SQL is rejected outright and
			// canClose refuses to close without showing a message box.
			WFContextDefinition context = getContextDefinition();
			if ( context == null )
				return false;

			while ( lookFurther == true )
			{
      	 // Example: for "a = $v b" the dollar is at 4, so the name runs from 5 up to the space at
      	 // 6 and is "v"; the next search starts at 7, finds no dollar and ends the loop.
      	 tokenIndex = sql.indexOf ( dollar, startIndex );
         if ( tokenIndex == -1)
         {
            lookFurther = false;
            break;
         }
         startIndex = tokenIndex + 1;
         tokenIndex = sql.indexOf ( space, startIndex );
         if( tokenIndex == -1) 
         {
        		 lookFurther = false;
        		 varName = sql.substring( startIndex );
        	 } 
         else 
         {
        	 varName = sql.substring( startIndex, tokenIndex );
         }
         // Each undefined name gets its own error box, and the loop keeps going so all of them are
         // reported before false is returned.
         hasIt = context.contains( varName );
         if ( !hasIt )
         {
				 		invokeMessageBox("Invalid Parameter", "SQL Statement Variable not defined: " + varName);
           	good = false;
        }
        // When no space followed the name, tokenIndex is -1 here, but lookFurther is already
        // false, so the loop exits.
        startIndex = tokenIndex + 1;
      }
      return good;
   }
 
    /**
     * Checks run in a fixed order: expression parsing, data source, SQL text, SQL variables,
     * timeout, then resource registration. Each failure shows at most one box and returns false,
     * and the bean fields are set only after all of them pass.
     */
    public boolean canClose()
    {
        // call parse on every expr. container; refuse to close
        // if any of the expression fields are invalid.
    	if( !(generalInputExprContainer.parseAll()) )
        	return false;
    	if( !(fieldSelectionExprContainer.parseAll()) )
        	return false;
    	if( !(this.textAreaExprContainer.parseAll()) )
        	return false;
        
        // Check the input before storing it in the bean
        
	    String databaseName = (String) databaseNameChoice.getSelectedItem();
        String  queryName = dbResourceChoice.getText();
        String sqlStmt = sqlTextArea.getText();
        
//      Check for nulls
        if( databaseName == null || databaseName.length() == 0 ) 
        {
			invokeMessageBox("Invalid Parameter", "Please configure Database Name" );
	        return false;
	    }
        if( sqlStmt == null || sqlStmt.length() == 0 ) 
        {
    		invokeMessageBox("Invalid Parameter", "Please configure SQL Statement" );
            return false;
        }
		if ( !validateVariablesInSQL(sqlStmt) )
			return false;

		// Integer.valueOf rejects empty or non-numeric text such as "" or "5s"; "0" passes, and
		// "-1" parses but is refused below.
		String timeoutString = timeOutTextField.getText();
		Integer timeoutValue = null;
		try 
		{
			timeoutValue = Integer.valueOf(timeoutString);
		} 
    	catch(NumberFormatException nfm) 
    	{
			invokeMessageBox("Invalid Parameter", "Timeout invalid. Please enter an integer.");
			return false;
    	}
		if( timeoutValue.intValue() < 0  )
		{
			invokeMessageBox("Invalid Parameter", "Timeout must be greater or equal to 0");
			return false;
		}
		
		// Whether a resource name was saved before decides between updating the existing resource
		// and registering a new one.
		String oldQueryName = theBean.getDBResourceName();
        if( oldQueryName != null && oldQueryName.length() != 0  )
        {
			//if name is same, modify the resource object to reflect
			//changes
        	if( oldQueryName.equalsIgnoreCase( queryName ) )
        	{
				// The lookup uses the old name, and the data source is changed only when the
				// resource is a DBConResource whose stored name matches that name exactly.
				Object obj = theBean.getResourceObject( oldQueryName );
				if( obj != null && obj instanceof DBConResource )
				{
					DBConResource dbResource = (DBConResource)obj;
					if( dbResource.getDBResourceName().equals( oldQueryName ) )
						dbResource.setDBName( databaseName );
				}
        	}
        	else //if name is different, delete and add new one
        	{
	        	// The new resource is added before the old one is deleted, so a failed add leaves
	        	// the old resource in place.
	        	if( !addDBResource( queryName, databaseName ) )
	        		return false;
	        	theBean.deleteResourceFromPrivateContext( oldQueryName );
        	}
        }
        else
        {
			if( queryName == null || queryName.length() == 0 )
			{
				invokeMessageBox("Invalid Parameter", "Please configure DB Resource" );
				return false;
			}
		
		if( !addDBResource( queryName, databaseName ) )
			return false;
		}
		
		// Reached only when every check passed; the SQL is read again from the text area.
		theBean.setDatabaseName(databaseName );
		theBean.setSQL(sqlTextArea.getText() );
        theBean.setQueryTimeout(timeoutValue );
        return true;
    }


	/**
	 * Registers a new resource object under the name in the bean's private context and records the
	 * name on the bean only if registration succeeded; any exception is shown in a box and
	 * reported as false.
	 */
	private boolean addDBResource( String qName, String dbName )
	{
		DBConResource dbResObj = new DBConResource( qName, dbName );
        try
        {
			theBean.addResourceNameToPrivateCtx( qName, "com.cisco.wf.steps.ivr.DBConResource", dbResObj );
		}
		catch ( Exception e )
		{
			invokeMessageBox(  "DB Resource Name", e.toString() );
	        
			return false;
		}

		this.theBean.setDBResourceName( qName );
		return true;
	}

    private void invokeMessageBox(String title, String errMsg)
    {
	    // Beeps, then shows a modal error dialog, so the call blocks until the user dismisses it.
	    Toolkit.getDefaultToolkit().beep();
	    JOptionPane.showMessageDialog(this, errMsg, title, JOptionPane.ERROR_MESSAGE);
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
        Object object = event.getSource();
        if ( object == refreshSchemaButton )
            refreshSchemaButton_ActionPerformed( event );
        if ( object == executeButton )
            executeButton_ActionPerformed( event );
        }
    }
    
    protected void disableRefresh()
    {
    	// The changed label and the disabled state signal a load in progress and block a second
    	// refresh until enableRefresh runs from done().
    	this.refreshSchemaButton.setText("Loading...");
    	this.refreshSchemaButton.setEnabled(false);
    }
    
    protected void enableRefresh()
    {
    	this.refreshSchemaButton.setText("Refresh Database Schema");
    	this.refreshSchemaButton.setEnabled(true);
    }

    void refreshSchemaButton_ActionPerformed(ActionEvent event)
    {    
    	// The button is disabled before the worker starts, so only one schema load at a time runs
    	// from this panel.
    	disableRefresh();
    	databaseSchemaOperation();
    }  

    public void databaseSchemaOperation()
    {
		// The outcome is carried through errorText rather than the Boolean result; done() never
		// calls get().
		SwingWorker worker= new SwingWorker<Boolean, Integer>()
		{
			// Volatile because it is written on the worker thread and read in done() on the event
			// thread.
			private volatile String errorText = null;

			@Override
			protected Boolean doInBackground() throws Exception
			{
				try								
				{
					if (log.isEnabled(LogLevels.DEBUG))
						log.debug("STEPS_DB", "Getting schema from the database started");
					// Runs off the event thread, so the panel stays responsive during the database
					// round trip.
					theBean.getSchemaFromDatabase();
						
					if (log.isEnabled(LogLevels.DEBUG))
						log.debug("STEPS_DB", "Getting schema from database is completed successfully");
				}
				catch(Exception e) 
				{
					// A failure is kept for done(), which reports it in a box on the event thread.
					errorText = e.toString();
					return false;
				}
				return true;
			}

			@Override
			protected void done()
			{
				// The data source list is filled on the event thread. done() re-enables the button
				// whether or not the load succeeded.
				try
				{
					if (errorText == null)
					{
						if (log.isEnabled(LogLevels.DEBUG))
							log.debug("STEPS_DB", "Populate database name choice started");
						populateDatabaseNameChoice();
						if (log.isEnabled(LogLevels.DEBUG))
							log.debug("STEPS_DB", "Populate database name choice completed successfully");
					}
				}
				catch(Exception e)
				{
					errorText = e.toString();
				}
				// A failure in either the background load or the repopulation is reported here,
				// once.
				if (errorText != null)
					invokeMessageBox( "GetDataSource Error", errorText );
				enableRefresh();
			}

		};
		worker.execute();
    }	
  

	class SymItem implements ItemListener
	{
		public void itemStateChanged( ItemEvent event )
	    {
			Object object = event.getSource();
	    	// Any event from the data source list, selection or deselection, reloads the tables.
	    	if ( object == databaseNameChoice )
				{
		    		popup = false;
		    		databaseNameChoice_ItemStateChanged( event );
		    	}
	     	else if ( object == tableNameChoice && 
	     		!isAdd)
			{
        	// Marks a table choice made by the user so that the fields dialog may open; the
        	// handler clears it again.
        	popup = true;
	     		tableNameChoice_ItemStateChanged( event );
	     		isAdd = false;
           	}				  	
	    }
	}			        
    
    void databaseNameChoice_ItemStateChanged( ItemEvent event )
    {
        popup = false;
        this.populateTableNameChoice();
    }
    
    /**
     * Shows "?" first, so any failure below leaves a placeholder rather than an older row count.
     */
    void executeButton_ActionPerformed(ActionEvent event)
    {
    	// The context may be null here; it is passed to parseSQL as it is.
    	WFContextDefinition context = getContextDefinition();

	    this.resultText.setText(String.valueOf("?"));
        RemoteSubsystemEDBS r = null;
        try
        {
	        // The remote service is located through RMI under the name the bean supplies.
	        String lookupName = theBean.getRemoteLookupName( );
	        
	        r = ( RemoteSubsystemEDBS )Naming.lookup(lookupName);
        }
		catch ( Exception e )
		{
			String eMsg = e.toString();
			String errorMsg;
			// The message is chosen from the exception text: one naming the local registry
			// endpoint points to the connection, and any other lookup failure gets the
			// variable-name message.
			if( eMsg.indexOf( "localhost:1099" ) != -1 )
				errorMsg = "Could not connect to IP IVR engine at localhost:1099.  Please check your setup (sec. 2-2 in the manual).";
			else
				errorMsg = "Variable Name does not exist. Please ensure that all variables "
					+ "in SQL statement are spelled correctly and of the correct case as declared in the Variable Pane.";
			invokeMessageBox("Test SQL Excecution", errorMsg );	        
		
			return;
		}
        String databaseName =
        	(String) this.databaseNameChoice.getSelectedItem();

        String sqlStmt = this.sqlTextArea.getText();
        Integer integerTimoutValue;
        try
        {
            // The timeout is read from the field again rather than from the bean, so unsaved edits
            // are what gets tested.
            integerTimoutValue = Integer.valueOf(timeOutTextField.getText());
        }
        catch( NumberFormatException nfm )
        {
            invokeMessageBox("Invalid Parameter", "Timeout invalid. Please enter an integer.");
            return;
        }
        int timeout= integerTimoutValue.intValue();
        int rowCount =0;
        try
        {
        // The SQL is tokenized against the workflow context here, then the remote side runs it on
        // the selected source and returns the row count; the debug line is written only after a
        // successful call.
        String tokenizedSQL = theBean.parseSQL( sqlStmt, context );
            rowCount = r.testSQL( databaseName, tokenizedSQL, timeout );
            if( log.isEnabled( DEBUG ))
                log.debug( "STEPS_DB", "Tokenized SQL: " + tokenizedSQL);
        }
		catch( Exception e )
		{
           invokeMessageBox( "Test SQL Excecution", "Remote Error: " + e.toString() );
           return;
		}
        this.resultText.setText(String.valueOf(rowCount));
   }

	public String getHelpTag()
	{
		return helpTag;
	}

    void tableNameChoice_ItemStateChanged( ItemEvent event ) 
	{
	    // 1 is ItemEvent.SELECTED, so the deselection half of a change is ignored.
	    if( event.getStateChange() == 1 )
		{
	        String tableName = ( String ) tableNameChoice.getSelectedItem();
            // Skips the blank first entry and an empty list.
            if(tableName == null || tableName.equals("") ) return;
            showFieldsDlg myDlg = new showFieldsDlg( new Frame() );
	        myDlg.setTitle( "DB Fields" );
	
            // The dialog box is positioned relative to
            // the parent of this customizer.
            Container parent = getParent();
			Dimension dim = null;
			int x = 0;
			int y = 0;
			// Outside a selection made by the user, or without a parent, the dialog is built but
			// never shown.
			if( parent != null && popup == true)
			{
				dim = parent.getSize();
				// The dialog is offset from the parent's location: a parent at (100, 50) sized 800
				// by 600 places it at (200, 200).
				x=getParent().getLocation().x + dim.width / 8;
				y=getParent().getLocation().y + dim.height / 4;
				myDlg.setLocation( x, y );
								
				myDlg.showFieldsAndTypes(
					(String) databaseNameChoice.getSelectedItem(),
					( String ) tableNameChoice.getSelectedItem() );
                myDlg.show();
			}
			
			// Reset so that the next selection must again come through SymItem with isAdd clear.
			popup = false;
		}
	}

	
}
