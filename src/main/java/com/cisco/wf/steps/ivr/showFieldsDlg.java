/*
 * A dialog that lists a database table's field names and data types, read from a serialized schema
 * file. The main constructor places labels, text fields, a two-column Table and a Close button at
 * fixed bounds; the other constructors chain to it and add a title or modality. showFieldsAndTypes
 * fills the two text fields, then opens the schema file for the given DSN and table under the
 * working directory. It reads FieldNameInfo objects one by one, adding a row for each with a type
 * name from FieldNameTypeVar. Open, read and close errors are printed to standard output, not
 * thrown.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.swing.Table;
import com.cisco.swing.TextField;
import com.cisco.wf.subsystems.edbs.FieldNameInfo;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class showFieldsDlg extends JDialog
{
    public showFieldsDlg(Frame parent)
    {
        //{{INIT_CONTROLS
        super(parent);
        // With a null layout, every component appears only where its setBounds call puts it.
        getContentPane().setLayout(null);
        // 347x301 is the intended client area; addNotify later grows it by the window insets.
        setSize(347,301);
        setVisible(false);
        databaseLabel.setText("Database:");
        getContentPane().add(databaseLabel);
        databaseLabel.setForeground(Color.black);
        databaseLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        databaseLabel.setBounds(12,12,60,24);
        databaseText.setEditable(true);
        getContentPane().add(databaseText);
        databaseText.setBounds(72,12,264,24);
        tableLabel.setText("Table:");
        getContentPane().add(tableLabel);
        tableLabel.setForeground(Color.black);
        tableLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        tableLabel.setBounds(12,48,60,24);
        tableText.setEditable(true);
        getContentPane().add(tableText);
        tableText.setBounds(72,48,264,24);
        getContentPane().add(fieldsTypesMulti);
        fieldsTypesMulti.setBounds(12,84,324,168);
        closeButton.setLabel("Close");
        getContentPane().add(closeButton);
        closeButton.setBackground(Color.lightGray);
        closeButton.setBounds(132,264,84,24);
        //}}


        //{{REGISTER_LISTENERS
        SymAction lSymAction = new SymAction();
        // One SymAction instance handles actions and dispatches on the event source, so only the
        // Close button is routed to a handler.
        closeButton.addActionListener(lSymAction);
        //}}
        initializeTables();
    }

	/*
	* initializeTables
	*/
	private void initializeTables()
	{
		// The header string gives one comma-separated title per column, matching the two columns
		// set here.
		fieldsTypesMulti.setInititalColumnCount(2);
		String generalHeaderData = "Database Field Names,Data Types";

		fieldsTypesMulti.setColumnHeaders(generalHeaderData);
		fieldsTypesMulti.setGridColor(Color.lightGray);
	}

    public showFieldsDlg()
    {
        this((Frame)null);
    }

    public showFieldsDlg(String sTitle)
    {
        this();
        setTitle(sTitle);
    }

    public showFieldsDlg(Frame parent, boolean modal)
    {
        this(parent);
        setModal(modal);
    }

    public showFieldsDlg(Frame parent, String title, boolean modal)
    {
        this(parent, modal);
        setTitle(title);
    }

    public void setVisible(boolean b)
    {
        if (b)
        {
			// Each time the dialog is shown it moves to 50,50 on screen, overriding any earlier
			// position.
			setLocation(50, 50);
		}
        super.setVisible(b);
    }

    static public void main(String args[])
    {
	    (new showFieldsDlg()).setVisible(true);
    }

    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

        // The size is recorded before super.addNotify because insets are known only once the
        // native peer exists; with insets left 4, right 4, top 23, bottom 4, the 347x301 area
        // becomes 355x328.
        super.addNotify();

        if (frameSizeAdjusted)
        {
			return;
		}
        // The flag makes the inset adjustment run once, so a later addNotify does not grow the
        // window again.
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets
        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
    }

    // Used by addNotify
    boolean frameSizeAdjusted = false;

    //{{DECLARE_CONTROLS
    JLabel databaseLabel = new JLabel();
    TextField databaseText = new TextField();
    JLabel tableLabel = new JLabel();
    TextField tableText = new TextField();
    Table fieldsTypesMulti = new Table();
    Button closeButton = new Button();
    //}}


    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            // The source is compared by identity with closeButton, so actions from other
            // components are ignored.
            if (object == closeButton)
			{
				closeButton_ActionPerformed(event);
			}
        }
    }

    void closeButton_ActionPerformed(ActionEvent event)
    {
        // Hiding rather than disposing keeps the dialog and its rows, so it can be shown again.
        setVisible(false);
    }

    void showFieldsAndTypes(String dsn, String table)
    {
		String strProp = System.getProperty("user.dir");
		String schemaDir = strProp + File.separator + "schema";
		FileInputStream fistream = null;
		ObjectInputStream fp = null;

		databaseText.setText(dsn);
		tableText.setText(table);
		try
		{
			// For dsn "sales" and table "orders", this opens
			// <user.dir>/schema/sales_orders_fieldNames.schema.
			fistream = new FileInputStream(schemaDir + File.separator + dsn + "_" + table + "_fieldNames.schema");
			fp = new ObjectInputStream(fistream);
		}
		catch (IOException e)
		{
			// On a failed open, the table stays empty and only a stream that did open is closed.
			System.out.println("Exception on open: " + e);
			if (fistream != null)
			{
				try
				{
					fistream.close();
				}
				catch (IOException ce)
				{
				}
			}
			return;
		}

		FieldNameInfo fi = null;
		FieldNameTypeVar fn = new FieldNameTypeVar();
		try
		{
			// Each object adds one "fieldName,typeName" row in the same comma form as the headers;
			// the end of the stream ends the loop through the EOFException caught below.
			while ((fi = (FieldNameInfo)fp.readObject()) != null)
			{
				fieldsTypesMulti.addRow(fi.getFieldName() + "," + fn.typeToTypeName(fi.getDataType()));
			}
		}
		catch (EOFException e)
		{
    	}
		catch (Exception e)
		{
			// Any other read error stops the loop, and rows added before it remain in the table.
			System.out.println("Exception on read: " + e);
   		}

		try
		{
			// This close runs after every successful open, whether reading ended normally or with
			// an error.
			fistream.close();
		}
	  	catch (Exception e)
	   	{
			System.out.println("Exception on close:  " + e);
		}
    }
}
