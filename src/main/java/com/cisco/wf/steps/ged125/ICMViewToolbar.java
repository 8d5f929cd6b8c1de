/*
 * Builds a tool bar of buttons from ICMAction objects and relays events to those actions.
 * addButton sets an action's optional properties, adds it as a zero-margin button, registers it on
 * the internal pcs and records it in toolbarActions. Each property change the toolbar receives is
 * fired again through pcs, so it reaches every action and any listener added here, while
 * addActionListener puts one listener on all recorded actions.
 */
package com.cisco.wf.steps.ged125;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Toolbar whose buttons are ICMActions. Property changes received by the
 * toolbar are forwarded to its actions, and action listeners are registered
 * on every action of the toolbar.
 *
 **************************************************************************/
 
public class ICMViewToolbar extends JToolBar implements PropertyChangeListener
{
   /**
    * Relays property changes to the actions and to listeners added through
    * addPropertyChangeListener.
    */
   PropertyChangeSupport pcs = new PropertyChangeSupport(this);
   /**
    * Every action added, in button order; addActionListener and removeActionListener work from it.
    */
   Vector toolbarActions = new Vector();
  /**
   * Instantiate Constructor
   */
    public ICMViewToolbar() 
    {
    }

    /**
     * @param sFire      String of what will be fired when the button is activated
     * @param icon       ImageIcon displayed of the button
     */
    
    public void addButton(String sDisable, String sEnable, String sFire, 
                          ImageIcon icon, String sName, boolean bEnable, Vector v) 
    {
       // Each null argument leaves that action property unset; bEnable alone sets the starting
       // state.
       ICMAction action  = new ICMAction();

       if(sDisable != null)
          action.setDisableProperty(sDisable);
      
       if(sEnable != null)
          action.setEnableProperty(sEnable);
      
       if(icon != null)
          action.putValue(Action.SMALL_ICON,icon);
      
       if(sFire != null)
          action.setFireProperty(sFire);

       if(sName != null)
          action.putValue(Action.NAME,sName);

       if(v != null)
          action.setDisableTypes(v);

       action.setEnabled(bEnable);

       addToolbarButton(action);
    } // addButton() <END>
    
  
    private void addToolbarButton(ICMAction action)
    {
       // add(Action) builds the button from the action's icon and name; the zero margin keeps
       // icon-only buttons tight.
       JButton b = add(action);
       b.setMargin(new Insets(0,0,0,0));
       pcs.addPropertyChangeListener(action);
       toolbarActions.addElement(action);
    }

    /**
     * Tips go to JButtons in component order, with other components skipped without using up a
     * tip; buttons beyond the end of sTips get no tip.
     */
    public void setupToolBarTips(String []sTips)
    {
      int iCount = 0;
      Component []comp = getComponents();
    
      for(int i=0;i<comp.length;i++)
      {
         if(comp[i] instanceof JButton)
         {
            try
            {
               ((JComponent)comp[i]).setToolTipText(sTips[iCount]);
               iCount++;
            } catch(IndexOutOfBoundsException e) {
              /* more buttons than tips, ignore */
            }
         }
      }
         
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // PropertyChangeSupport drops the event when the old and new values are equal and
        // non-null.
        pcs.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }
    
    /**
     * The listener is registered both on the component and on pcs, so it also hears the relayed
     * events. pcs is still null while the JToolBar constructor runs, since field initializers come
     * after it, and the catch covers a call made then.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) 
    {
      try
      {
        super.addPropertyChangeListener(l);
        pcs.addPropertyChangeListener(l);
      } catch (NullPointerException e) {
      }
    }
    
    public void removePropertyChangeListener(PropertyChangeListener l) 
    {
      try
      {
        super.removePropertyChangeListener(l);
        pcs.removePropertyChangeListener(l);
      } catch (NullPointerException e) {
      }
    }

    
    /**
     * Copies toolbarActions under the lock and registers on the copy outside it, so buttons added
     * in the meantime do not disturb the loop.
     */
    public void addActionListener(ActionListener l) 
    {
      Vector targets;

      synchronized (this) 
      {
        if(toolbarActions == null)
          return;

         targets = (Vector)toolbarActions.clone();
      }

      for(int i = 0; i < targets.size(); i++)
        if(targets.elementAt(i) instanceof ICMAction)
         ((ICMAction)targets.elementAt(i)).addActionListener(l);
      
    } // addActionListener()

    
    /**
     * Removes l from every recorded action.
     */
    public void removeActionListener(ActionListener l) 
    {
      synchronized (this) 
      {
        Vector targets;
        if(toolbarActions == null)
          return;

        targets = (Vector)toolbarActions.clone();
      }
      for(int i = 0; i < toolbarActions.size(); i++)
        if(toolbarActions.elementAt(i) instanceof ICMAction)
        {
          ((ICMAction)toolbarActions.elementAt(i)).removeActionListener(l);
        }
      
    } // removeActionListener        

  } // eof: class ICMViewToolbar
