/*
 * Shows the expanded call variables in one shared dialog: openDialog creates it once and later
 * calls show the same instance, while closeDialog disposes it so the next open builds a new one.
 * jbInit places a toolbar of new, modify and delete buttons above a JTable that reads the model
 * through a TableSorter, and the model loads the stored variables when it is built. Table
 * selection changes, mouse clicks and toolbar actions all go to one TableRowSelectionListener, and
 * its property changes and the model's reach the toolbar's actions. Closing the window writes
 * every variable back through serialize.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.swing.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;

public class ICMVariableTableView extends JDialog implements ICMViewTableTypes
{

    
    /**
     * The frame is never made visible; it only serves as the dialog's owner.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        ICMVariableTableView.openDialog(frame);
    }
    
  ICMVariableTableModel model;

  /****************************************************************************
   * C L A S S    V A R I A B L E S 
   ***************************************************************************/
  TableRowSelectionListener rowSelection;

  /**
   * Tool tips in the order jbInit adds the buttons: new, modify, delete.
   */
  String []sTips = { "New variable", "Modify variable", "Delete variable" };

  String []sHeads = { "Name", "Type", "Description" };


  /**
   * The single dialog shared by openDialog and closeDialog.
   */
  private static ICMVariableTableView instance = null;

  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  ICMViewToolbar toolbar;

  JTable table;

  JScrollPane tableJScrollPane = null;
  
  /**
   * JDialog's default close operation only hides the window, so instance stays set and the next
   * call shows the same dialog with the same model.
   */
  public static void openDialog(Frame parent)
  {
      if(instance == null)
        {
          instance = new ICMVariableTableView(parent);
          instance.show();
        }
      else
          instance.show();
  }

 public static void closeDialog() {
     if (instance != null) {
         instance.dispose(); // free swing resources associated with dialog
         instance = null;
     }
 }

  
  /**
   * Any exception from jbInit is printed, leaving the dialog partly built.
   */
  public ICMVariableTableView( Frame parent ) 
  {
    super(parent);
    
    try 
    {
      this.jbInit();
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }  // eof: Constructor

  private void jbInit() throws Exception
  { 
  	this.setTitle("Expanded Call Variable");
  	
    this.getContentPane().setLayout( borderLayout1 );


    /** toolbar creation **/
    toolbar = new ICMViewToolbar();
 
    ImageIcon newV = new ImageIcon(this.getClass().getResource("NewVariable16.gif"));

    // Only the new button starts enabled; "noworkflow" and "workflow" are passed as its disable
    // and enable properties.
    addButton("noworkflow","workflow", NEWACTION, newV, true, null);

    Vector modifyTypes = new Vector();
    ImageIcon modifyV = new ImageIcon(this.getClass().getResource("ModifyVariable16.gif"));

    // Modify and delete start disabled, take "rowSelected" as their enable property, and get empty
    // type Vectors.
    addButton("rowNotSelected", "rowSelected",MODIFYACTION, modifyV, false,modifyTypes);
    
    Vector deleteTypes = new Vector();
    ImageIcon deleteV = new ImageIcon(this.getClass().getResource("DeleteVariable16.gif"));

    addButton("rowNotSelected", "rowSelected", DELETEACTION, deleteV, false,deleteTypes);
    /** end toolbar **/
   
    setupToolBarTips(sTips);

    // The no-argument constructor fills the model from ExpCallVariables before the table is built.
    model = new ICMVariableTableModel();

    // TableSorter sits between the JTable and the model, and clicks on the header reach it through
    // the listener added below.
    TableSorter sorter = new TableSorter(model);
    table = new JTable(sorter);

    sorter.addMouseListenerToHeaderInTable(table);

    tableJScrollPane = new JScrollPane(table); 

    table.setFont(new Font("SansSerif", 0, 11));
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
   
    tableJScrollPane.setPreferredSize(new Dimension(454, 300));
    tableJScrollPane.setFont(new Font("SansSerif", 0, 11));
    tableJScrollPane.setAutoscrolls(true);

    tableJScrollPane.getViewport().setBackground(Color.white);
    tableJScrollPane.setEnabled(true);
  
    
    this.getContentPane().add(toolbar, BorderLayout.NORTH);
    this.getContentPane().add(tableJScrollPane, BorderLayout.CENTER);

    this.setupListeners();

    setVisible(true);

    setSize(new Dimension(472,315));
    setResizable(false);

   // Closing saves all variables to the store, while the dialog itself stays in instance.
   addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        model.serialize();
      }
    });

  } // eof: jbInit

  public JTable getICMTable()
  {
    return table;
  }

  public ICMVariableTableModel getViewModel()
  {
    return model;
  }

  /**
   * Wires the chain: selection changes, mouse clicks and toolbar actions reach rowSelection, and
   * property changes from rowSelection and from the model reach the toolbar, which passes them on
   * to its buttons' actions.
   */
  private void setupListeners()
  {
    rowSelection = new TableRowSelectionListener(table, model);

    toolbar.setFont(new Font("SansSerif", 0, 11));

    table.getSelectionModel().addListSelectionListener(rowSelection);
    
    // Hook up toolbar actions to the row selection listener
    toolbar.addActionListener( rowSelection );

    // Hook up row selection changes to the toolbar
    rowSelection.addPropertyChangeListener(toolbar);

    //Hook up model to toolbar
    model.addPropertyChangeListener(toolbar);	
    table.addMouseListener(rowSelection);  
  }
    
  public void addICMViewListener(TableModelListener l)
  {
    model.addTableModelListener(l);
  }

  /**
   * Rows are appended to the model through setTableData; the listeners are wired only if that has
   * not happened yet.
   */
  public void setBaseData(Vector vData)
  {
    model.setTableData(vData);
    if (rowSelection == null)
      setupListeners();
  }

  public void setColumnHeaders(String []s)
  {
    model.setColHeaders(s);
  }

  /**
   * Each overload fills the arguments it lacks with null, and all but the last enable the button.
   */
  public void addButton(String sFire, ImageIcon icon)
  { 
    toolbar.addButton(null, null, sFire, icon, null, true, null);
  }
    
  public void addButton(String sDisable, String sEnable, String sFire, ImageIcon icon, Vector v)
  { 
    toolbar.addButton(sDisable, sEnable, sFire, icon, null, true, v);
  }

  public void addButton(String sDisable, String sEnable, String sFire, ImageIcon icon, String sName, Vector v)
  { 
    toolbar.addButton(sDisable, sEnable, sFire, icon, sName, true, v);
  }

    public void addButton(String sDisable, String sEnable, String sFire, ImageIcon icon, boolean bEnable, Vector v)
  { 
    toolbar.addButton(sDisable, sEnable, sFire, icon, null, bEnable, v);
  }

  /**
   * Tips go to buttons in the order they were added, so call this after every addButton.
   */
  public void setupToolBarTips(String []s)
  {
    toolbar.setupToolBarTips(s);
  }

  


}  // eof: class ICMVariableTableView
