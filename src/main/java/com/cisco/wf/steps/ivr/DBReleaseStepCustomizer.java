package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionPanel;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

/**
 * DB Release Step Customization Interface to the WF Scripting Editor
 *
 *
 */
public class DBReleaseStepCustomizer extends JPanel
      implements Customizer, ExtendedCustomizerUI, Mnemonics, Constants, LogLevels
{
    protected DBReleaseStep theBean;          // target component

    protected transient Log  log;

    private static final String helpTag = "DBRelease"; //for help use

    // General Tab - Components
    JComboBox      dbResourceChoice ;

    JButton        refreshSchemaButton;

    private final ExpressionContainer exprContainer;


    /**
     * Constructs a Customizer for the DBReleaseStep
     * Builds the GUI components
     */
    public DBReleaseStepCustomizer()
    {
        super(new BorderLayout());
        dbResourceChoice = new JComboBox();
        refreshSchemaButton = new JButton("Refresh Database Schema");

        log = Log.getLog( "STEPS_DB" );

        // The constructor builds the GUI components

        JLabel dbResourceLabel  = new JLabel("DB Resource Name:");
        dbResourceLabel.setLabelFor(dbResourceChoice);
        dbResourceChoice.setPreferredSize(ExpressionPanel.PREFERRED);

        // Wraps the combo box so that canClose can validate it through parseAll.
        exprContainer = new ExpressionContainer(new JComponent[] {dbResourceChoice});

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(refreshSchemaButton);

        JPanel  generalJPanel = new JPanel(new BorderLayout());
        generalJPanel.add(exprContainer, BorderLayout.CENTER);
        generalJPanel.add(buttonPanel, BorderLayout.SOUTH);

        JTabbedPane jTabbedPane = new JTabbedPane();

        jTabbedPane.add("General",  generalJPanel);

        add(jTabbedPane);

        SymAction lSymAction = new SymAction();
        refreshSchemaButton.addActionListener(lSymAction);

    }

    /**
     * Sets the bean to be customized and initializes this Customizer
     *
     *
     * @param bean The bean to be customized
     */
    public void setObject(Object bean)
    {
         // Any bean other than a DBReleaseStep fails this cast with a ClassCastException.
         theBean = (DBReleaseStep)bean;


        // Collect the DB resources defined in the script
        // and initialize the components.

        Enumeration variableNames = theBean.enumerateResourceNames();

        // Without resource names, the method returns early, leaving the combo box empty and
        // nothing selected.
        if( variableNames == null )
        return;

        // Fill in UI from theBean
                while (variableNames.hasMoreElements())
                {
                       Object resourceName = variableNames.nextElement();
                       // Only String names whose resource object is a DBConResource are offered;
                       // all other resources are skipped.
                       if (resourceName instanceof String)
                       {
                           Object resObj = theBean.getResourceObject((String)resourceName);
                           if (resObj !=null)
                            {
                               if (resObj instanceof DBConResource)
                                    dbResourceChoice.addItem((String)resourceName);
                            }
                       }
                }

        // Setup drop-down list
        int numItems = dbResourceChoice.getItemCount();

        // Set Selected Resource if It is among the list
        String resName = theBean.getDBResourceName();
        // The saved name is preselected only if the list has items and the bean still considers
        // the name valid. Otherwise index -1 clears the selection, so no stale choice is shown.
        if( numItems > 0 && resName != null && theBean.isResourceValid(resName) )
        {
            // Set selected
            dbResourceChoice.setSelectedItem( resName );
        }
        else
        {
            dbResourceChoice.setSelectedIndex( -1 );
        }


    }

    /**
     * Tests whether it is safe for the parent container to close the
     * Customizer dialog.
     *
     * @return true if it is OK to close (OK or Cancel) the container, false otherwise.
     */
    public boolean canClose()
    {
        // An expression parse failure keeps the dialog open, and the bean is left unchanged.
        if( !exprContainer.parseAll() )
        {
            return false;
        }

        String dbResourceName = (String)dbResourceChoice.getSelectedItem();

        // A null or empty selection also blocks closing, so the bean never receives an empty
        // resource name from here.
        if(dbResourceName == null || dbResourceName.length() == 0)
        {
            invokeMessageBox( "Invalid Parameter", "Please configure "+"DB Resource Name" );
            return false;
        }

        // Set dbResourceName
        theBean.setDBResourceName(dbResourceName);
        return true;
    }

    /**
     * Invokes a message box with the given title and message. A beep
     * sound is played before displaying.
     *
     * @param title The message box title
     * @param errMsg The error message or text to be displayed
     */
    private void invokeMessageBox(String title, String errMsg)
    {
        Toolkit.getDefaultToolkit().beep();  // sound a beep,  helps to notify the user
        JOptionPane.showMessageDialog(this,errMsg,title,JOptionPane.ERROR_MESSAGE);
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();

            // Only the refresh button is handled; events from any other source are ignored.
            if (object == refreshSchemaButton)
                refreshSchemaButton_ActionPerformed(event);
        }
    }

    protected void disableRefresh()
    {
        refreshSchemaButton.setText("Loading...");
        refreshSchemaButton.setEnabled(false);
     }

     protected void enableRefresh()
    {
        refreshSchemaButton.setText("Refresh Database Schema");
        refreshSchemaButton.setEnabled(true);
     }

        /**
       * Handles events on refreshSchemaButton component
      */
    void refreshSchemaButton_ActionPerformed(ActionEvent event)
    {
        // The button is disabled before the worker starts, so repeated clicks cannot start
        // overlapping fetches. done() re-enables it.
        disableRefresh();
        databaseSchemaOperation();
    }

    public void databaseSchemaOperation()
    {
        SwingWorker worker = new SwingWorker <Boolean, Integer>() {
            private volatile String errorText = null;

            @Override
            protected Boolean doInBackground()
            throws Exception
            {
                try
                {
                    if (log.isEnabled(DEBUG))
                        log.debug("STEPS_DB","Getting schema from the database started");

                    // Runs on the SwingWorker background thread, off the event dispatch thread.
                    theBean.getSchemaFromDatabase();

                    if (log.isEnabled(DEBUG))
                        log.debug("STEPS_DB","Getting schema from database is completed successfully");
                }
                catch(Exception e)
                {
                    // Exceptions are caught here, so doInBackground always completes and done()
                    // reports them on the event thread.
                    errorText = e.toString();
                }
                // The Boolean result is never read; it is always true.
                return true;
            }

            @Override
            protected void done()
            {
                // done() runs on the event dispatch thread after success or failure, restoring the
                // button label and enabling it again.
                if (errorText != null)
                    invokeMessageBox("GetDataSource Error", errorText);
                enableRefresh();
            }
        };
        worker.execute();
    }

    /* (non-Javadoc)
     * @see com.cisco.wfapi.step.ExtendedCustomizerUI#getHelpTag()
     */
    public String getHelpTag()
    {
        return helpTag;
    }

}
