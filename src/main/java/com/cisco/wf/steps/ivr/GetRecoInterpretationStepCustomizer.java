/*
 * Swing editor for the recognition-interpretation step. setObject copies the step's values into a
 * result name combo box, two integer index panels and a two-column table of slot names and
 * variables. canClose validates the input and writes it back to the step, and the panels use the
 * step's own validators so that editing and compiling check expressions the same way.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GetRecoInterpretationStepCustomizer extends JPanel
   implements Customizer, ExtendedCustomizerUI {
   /**
    * Set by setObject; the other methods dereference it, so setObject must be called first.
    */
   protected GetRecoInterpretationStep theBean;
   private static final String helpTag = "getrecointerpretation";
   private final ExpressionContainer contentPane;
   private final JComboBox resultNameChoice = new JComboBox();

   private final ExpressionPanel resultIndexExprPanel =
      new ExpressionPanel("Result Index", GetRecoInterpretationStep.getIntegerValidator());

   private final ExpressionPanel interpIndexExprPanel =
      new ExpressionPanel("Interpretation Index", GetRecoInterpretationStep.getIntegerValidator());

   /**
    * Column 0 holds slot names and column 1 holds variables, one row per pair, matching the step's
    * parallel arrays.
    */
   private final ExpressionTable slotTable = new ExpressionTable("Slot");

   public GetRecoInterpretationStepCustomizer()
   {
      super(new BorderLayout());

      JLabel resultNameLabel = new JLabel("Result Name:");
      resultNameLabel.setLabelFor(this.resultNameChoice);

      ExpressionPanel name = new ExpressionPanel("Slot", GetRecoInterpretationStep.getSlotNameValidator());
      name.setButtonVisible(false);
      ExpressionPanel var = new ExpressionPanel("Variable", GetRecoInterpretationStep.getSlotVarValidator());
      var.setButtonVisible(false);

      this.slotTable.addColumn(new ExpressionTable.Column(name));
      this.slotTable.addColumn(new ExpressionTable.Column(var));

      // Grouping the four components lets canClose check them all with one parseAll call.
      this.contentPane = new ExpressionContainer(new JComponent[] { this.resultNameChoice, this.resultIndexExprPanel, this.interpIndexExprPanel, this.slotTable });

      JTabbedPane tab = new JTabbedPane();
      add(tab);
      tab.addTab("General", this.contentPane);
   }

   /**
    * Returns early, before filling any widget, when the step has no workflow container, because
    * expressions need that container's context definition.
    */
   public void setObject(Object bean) {
      this.theBean = ((GetRecoInterpretationStep)bean);

      WFContextDefinition context = getWFContextDefinition();
      if (context == null) {
         return;
      }
      ExpressionContext exprContext = new WFExpressionContext(context);

      populateResultNameChoice();

      this.resultIndexExprPanel.setContext(exprContext);
      this.resultIndexExprPanel.setExpression(this.theBean.getResultIndexExpr());
      this.interpIndexExprPanel.setContext(exprContext);
      this.interpIndexExprPanel.setExpression(this.theBean.getInterpIndexExpr());
      this.slotTable.setContext(exprContext);
      this.slotTable.setExpressionsAt(this.theBean.getSlotNames(), 0);
      this.slotTable.setExpressionsAt(this.theBean.getSlotVars(), 1);
   }

   private void populateResultNameChoice()
   {
      // Cleared first so that calling setObject again does not duplicate entries. Only resource
      // names whose resource object is a String are offered.
      this.resultNameChoice.removeAllItems();

      Enumeration variableNames = this.theBean.enumerateResourceNames();
      if (variableNames == null)
      {
         return;
      }

      while (variableNames.hasMoreElements())
      {
         Object resultName = variableNames.nextElement();

         if ((resultName instanceof String))
         {
            Object resObj = this.theBean.getResourceObject((String)resultName);

            if ((resObj != null) && ((resObj instanceof String))) {
               this.resultNameChoice.addItem((String)resultName);
            }
         }
      }
      int numItems = this.resultNameChoice.getItemCount();
      String resName = this.theBean.getResultName();
      // The saved name is reselected only if it is still a valid resource; otherwise nothing is
      // selected, and canClose then forces the user to choose.
      if ((numItems > 0) && (resName != null) && (this.theBean.isResourceValid(resName)))
        this.resultNameChoice.setSelectedItem(resName); 
      else
         this.resultNameChoice.setSelectedItem(null);
   }

   public WFContextDefinition getWFContextDefinition()
   {
      WFWorkflow container = this.theBean.getContainer();
      if (container == null) {
         return null;
      }
      return container.getContextDefinition();
   }

   /**
    * The bean is changed only after both the result name check and parseAll pass, so a rejected
    * close leaves the step as it was.
    */
   public boolean canClose() {
      String resultName = (String)this.resultNameChoice.getSelectedItem();
      if ((resultName == null) || (resultName.length() == 0)) {
         Toolkit.getDefaultToolkit().beep();
         // 0 is JOptionPane.ERROR_MESSAGE.
         JOptionPane.showMessageDialog(this, "Please select a valid result name", "Result name", 0);

         return false;
      }

      if (!this.contentPane.parseAll()) {
         return false;
      }

      this.theBean.setResultName(resultName);
      this.theBean.setResultIndexExpr(this.resultIndexExprPanel.getExpression());
      this.theBean.setInterpIndexExpr(this.interpIndexExprPanel.getExpression());
      // Table columns map back by index: 0 to the slot names and 1 to the slot variables.
      this.theBean.setSlotNames(this.slotTable.getExpressionsAt(0));
      this.theBean.setSlotVars(this.slotTable.getExpressionsAt(1));
      return true;
   }

   public String getHelpTag() {
      return "getrecointerpretation";
   }
}
