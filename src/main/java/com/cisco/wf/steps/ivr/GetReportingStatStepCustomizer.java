/*
 * A Swing property editor for a reporting-statistic step, where the user picks a reporting object,
 * one of its fields, an optional row identifier expression, a contact and a result variable.
 * setObject fills the contact list from the workflow context and fills the object list by
 * instantiating each registered class, then restores the bean's saved choices. Choosing an object
 * refills the field list and sets the row identifier's enablement and validator. Choosing a field
 * decides whether a contact is needed and retypes the result validator from the field's getter.
 * canClose checks the input and, only when every check passes, writes all choices back to the
 * bean.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;
import com.cisco.wfframework.obj.ReportingObject;
import com.cisco.wfframework.obj.ReportingObjects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GetReportingStatStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {
   protected GetReportingStatStep theBean;
   private static final String helpTag = "GetReportingStatStep";
   private final JComboBox contactChoice = new JComboBox();
   private final JComboBox objectChoice = new JComboBox();
   private final JComboBox fieldChoice = new JComboBox();
   /**
    * Both validators start with a null type and are replaced once an object or field is chosen.
    */
   private final ExpressionPanel rowIDExpr = new ExpressionPanel("Row Identifier", GetReportingStatStep.getRowIdValidator(null));
   private final ExpressionPanel statChoice = new ExpressionPanel("Result Statistic", GetReportingStatStep.getStatVarValidator(null));
   private final ExpressionContainer contentPane;

   public GetReportingStatStepCustomizer() {
      super(new BorderLayout());
      JLabel contactLabel = new JLabel("Contact:");
      contactLabel.setLabelFor(this.contactChoice);
      JLabel objectLabel = new JLabel("Report Object:");
      objectLabel.setLabelFor(this.objectChoice);
      JLabel fieldLabel = new JLabel("Field:");
      fieldLabel.setLabelFor(this.fieldChoice);
      this.statChoice.setButtonVisible(false);
      // These stay disabled until a reporting object is selected, because their meaning depends on
      // it.
      this.fieldChoice.setEnabled(false);
      this.contactChoice.setEnabled(false);
      this.rowIDExpr.setEnabled(false);
      // Items of objectChoice are {name, ReportingObject} pairs; only the name is shown.
      this.objectChoice.setRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            return value != null ? super.getListCellRendererComponent(list, ((Object[])value)[0], index, isSelected, cellHasFocus) : super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         }
      });
      // An item change fires for both the deselected and the selected item, so the rebuild can run
      // twice per change; it rebuilds from scratch each time, so the second run gives the same
      // state.
      this.objectChoice.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            GetReportingStatStepCustomizer.this.updateObjectChoice();
         }
      });
      this.fieldChoice.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            GetReportingStatStepCustomizer.this.updateFieldChoice();
         }
      });
      // contentPane holds the expression panels that canClose parses in one call through parseAll.
      this.contentPane = new ExpressionContainer(new JComponent[]{this.objectChoice, this.fieldChoice, this.rowIDExpr, this.contactChoice, this.statChoice});
      JTabbedPane tab = new JTabbedPane();
      this.add(tab);
      tab.addTab("General", this.contentPane);
   }

   /**
    * Removing or adding field items fires fieldChoice events, which re-enter updateFieldChoice
    * while the list is being rebuilt.
    */
   private void updateObjectChoice() {
      Object[] report;
      this.fieldChoice.removeAllItems();
      if(this.objectChoice.getSelectedIndex() == -1) {
         this.fieldChoice.setEnabled(false);
         this.contactChoice.setEnabled(false);
         this.rowIDExpr.setEnabled(false);
      } else {
         report = (Object[])this.objectChoice.getSelectedItem();
         ReportingObject ro = (ReportingObject)report[1];
         Vector fieldNames = ro.getFieldNames();
         Enumeration e = fieldNames.elements();

         while(e.hasMoreElements()) {
            this.fieldChoice.addItem((String)e.nextElement());
         }

         this.fieldChoice.setEnabled(true);
         this.rowIDExpr.setEnabled(ro.hasRowIdentifier());
         // The row identifier validator is typed by the chosen object, so an expression valid for
         // one object can fail after switching.
         this.rowIDExpr.setValidator(GetReportingStatStep.getRowIdValidator(ro.getRowIdentifierType()));
      }

      // Adding to an empty combo box selects the first item, so the selection is cleared here to
      // make the user pick a field explicitly; the resulting event also disables the contact
      // choice.
      this.fieldChoice.setSelectedIndex(-1);
   }

   private void updateFieldChoice() {
      // Events fired while the object list is empty or being filled carry no object, so nothing is
      // updated.
      if(this.objectChoice.getSelectedIndex() == -1) {
         return;
      }

      if(this.fieldChoice.getSelectedIndex() == -1) {
         this.contactChoice.setEnabled(false);
         return;
      }

      Object[] report = (Object[])this.objectChoice.getSelectedItem();
      ReportingObject ro = (ReportingObject)report[1];
      String field = (String)this.fieldChoice.getSelectedItem();
      this.contactChoice.setEnabled(ro.needsContact(field));
      // The field name maps to a getter Method, and that getter's return type decides which
      // variable types the result statistic accepts.
      this.statChoice.setValidator(GetReportingStatStep.getStatVarValidator(((Method)ro.getFieldToMethodMapping().get(field)).getReturnType()));
   }

   public void setObject(Object bean) {
      this.theBean = (GetReportingStatStep)bean;
      WFWorkflow container = this.theBean.getContainer();
      // Without a container or a context definition the editor is left with empty lists and no
      // expression context.
      if(container == null) {
         return;
      }

      WFContextDefinition context = container.getContextDefinition();
      if(context == null) {
         return;
      }

      ExpressionContext exprContext = new WFExpressionContext(context);
      this.statChoice.setContext(exprContext);
      this.statChoice.setExpression(this.theBean.getStatVariable());
      this.rowIDExpr.setContext(exprContext);
      this.rowIDExpr.setExpression(this.theBean.getRowIdExpression());
      // The first entry stands for the contact that triggered the workflow; the context's contact
      // variables follow it.
      this.contactChoice.addItem("--Triggering Contact--");
      Vector varNames = this.getContactVariableNamesFromContext();

      for(int i = 0; i < varNames.size(); ++i) {
         String varName = (String)varNames.elementAt(i);
         this.contactChoice.addItem(varName);
      }

      // On a non-editable combo box a saved name that is not in the list leaves the selection
      // unchanged.
      this.contactChoice.setSelectedItem(this.theBean.contactVariable);
      int index = -1;
      int num = 0;
      // num counts only objects that were instantiated, so index matches the combo position; with
      // entries A (class fails), B, C and C saved, C gets index 1.
      Iterator it = ReportingObjects.nameToObjectMapping.entrySet().iterator();

      while(true) {
         while(true) {
            Map.Entry e;
            String name;
            ReportingObject ro;
            // Entries whose class is null or cannot be instantiated are skipped; OutOfMemoryError,
            // StackOverflowError and ThreadDeath are rethrown, and any other Throwable is
            // swallowed.
            do {
               if(!it.hasNext()) {
                  // Order matters: the object is selected and its fields loaded before the saved
                  // field can be matched, then updateFieldChoice sets contact enablement and the
                  // result validator. The explicit calls cover the case where the selection does
                  // not change and no event fires.
                  this.objectChoice.setSelectedIndex(index);
                  this.updateObjectChoice();
                  this.fieldChoice.setSelectedItem(this.theBean.fieldSelected);
                  this.updateFieldChoice();
                  return;
               }

               e = (Map.Entry)it.next();
               name = (String)e.getKey();
               ro = null;

               try {
                  Class cls = (Class)e.getValue();
                  if(cls != null) {
                     ro = (ReportingObject)cls.newInstance();
                  }
               } catch (OutOfMemoryError ee) {
                  throw ee;
               } catch (StackOverflowError ee) {
                  throw ee;
               } catch (ThreadDeath t) {
                  throw t;
               } catch (Throwable e1) {
                  ;
               }
            } while(ro == null);

            if(name.equals(this.theBean.reportObjSelected)) {
               index = num;
            }

            // Each item pairs the registry name, which is saved to the bean, with its live
            // instance, which answers field and contact queries.
            this.objectChoice.addItem(new Object[]{name, ro});
            ++num;
         }
      }
   }

   /**
    * Checks run in order (object, field, expression parsing, contact); the first failure beeps,
    * shows a message, focuses the offending control and returns false, leaving the bean untouched.
    */
   public boolean canClose() {
      if(this.objectChoice.getSelectedIndex() != -1 && !"".equals(this.objectChoice.getSelectedItem())) {
         if(this.fieldChoice.getSelectedIndex() != -1 && !"".equals(this.fieldChoice.getSelectedItem())) {
            if(!this.contentPane.parseAll()) {
               return false;
            } else if(this.contactChoice.isEnabled() && this.contactChoice.getSelectedItem().equals("")) {
               Toolkit.getDefaultToolkit().beep();
               JOptionPane.showMessageDialog(this, "Please select a Contact Variable", "No Contact Variable selected", 0);
               this.contactChoice.requestFocus();
               return false;
            } else {
               Object[] report = (Object[])this.objectChoice.getSelectedItem();
               // Only the object's name is stored, and setObject uses it to find the object again
               // in the registry.
               this.theBean.reportObjSelected = (String)report[0];
               this.theBean.fieldSelected = (String)this.fieldChoice.getSelectedItem();
               this.theBean.setRowIdExpression(this.rowIDExpr.getExpression());
               this.theBean.contactVariable = (String)this.contactChoice.getSelectedItem();
               this.theBean.setStatVariable(this.statChoice.getExpression());
               // Runs after all choices are stored, so the transient state is built from the new
               // values.
               this.theBean.initTransientFields();
               return true;
            }
         } else {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(this, "Please select a Field", "No Field selected", 0);
            this.fieldChoice.requestFocus();
            return false;
         }
      } else {
         Toolkit.getDefaultToolkit().beep();
         JOptionPane.showMessageDialog(this, "Please select a Report Object", "No Report Object selected", 0);
         this.objectChoice.requestFocus();
         return false;
      }
   }

   public String getHelpTag() {
      return "GetReportingStatStep";
   }

   /**
    * Returns an empty vector when there is no container or context, so setObject's loop simply
    * adds nothing.
    */
   Vector getContactVariableNamesFromContext() {
      Vector result = new Vector();
      WFWorkflow container = this.theBean.getContainer();
      if(container == null) {
         return result;
      } else {
         WFContextDefinition context = container.getContextDefinition();
         if(context == null) {
            return result;
         } else {
            Enumeration varNameEnum = context.getNames();

            while(varNameEnum.hasMoreElements()) {
               String varName = (String)varNameEnum.nextElement();
               String typeName = context.getTypeName(varName);
               // Matching is by exact type name against four contact types, so a variable declared
               // with any other type name is not offered.
               if(typeName.equals("com.cisco.contact.Contact") || typeName.equals("com.cisco.call.CallContact") || typeName.equals("com.cisco.email.EmailContact") || typeName.equals("com.cisco.http.HttpContact")) {
                  result.addElement(varName);
               }
            }

            return result;
         }
      }
   }
}
