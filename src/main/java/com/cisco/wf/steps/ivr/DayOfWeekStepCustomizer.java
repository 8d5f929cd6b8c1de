/*
 * Edits a DayOfWeekStep: a table lists the connection labels, and each label has a day pad
 * recording which weekdays it takes. setObject turns the bean's label-to-days map into a
 * label-to-pad map. The column listener keeps that map, the pad group and the output helper vosch
 * in step with table edits. canClose parses the expressions, rebuilds the day-to-output array and
 * writes everything back through setConnections, so it relies on setObject having set theBean.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.DuplicateExpressionPanelVetoer;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.DayOfWeekComponent;
import com.cisco.swing.DayOfWeekGroup;
import com.cisco.swing.JDayOfWeekPad;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;
import com.cisco.wfapi.step.WFVariableOutputsStepCustomizerHelper;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The customizer for the Day of Week step.
 **/
public class DayOfWeekStepCustomizer
  extends JPanel
  implements Customizer, ExtendedCustomizerUI {

  private static final String helpTag = "dayofwk";

  protected DayOfWeekStep theBean;
  protected WFVariableOutputsStepCustomizerHelper vosch =
    new WFVariableOutputsStepCustomizerHelper();

  /**
   * Disabled placeholder pad, shown when no row is selected or no options remain.
   */
  private final JDayOfWeekPad dummyDaypad = new JDayOfWeekPad();
  private final ExpressionTable options = new ExpressionTable("Option", false);
  private final DayOfWeekGroup daypadsGroup = new DayOfWeekGroup();

  // key: connection label, value: the day pad of that connection
  private Map connectionMap = null;

  private final ExpressionPanel timezonePanel = new ExpressionPanel("Time Zone",
    DayOfWeekStep.getTimeZoneValidator());

  private final JPanel daypads = new JPanel(new BorderLayout());

  private final ExpressionContainer contentPane;

  public DayOfWeekStepCustomizer() {
    super(new BorderLayout());
    ExpressionPanel conn = new ExpressionPanel("Connection",
      DayOfWeekStep.getConnValidator());
    conn.getExpression().addVetoer(DayOfWeekStep.getEmptyStringVetoer());
    conn.setButtonVisible(false);
    conn.setComboVisible(false);
    ExpressionTable.Column col = new ExpressionTable.Column(conn);

    // Labels must be unique in the column, because connectionMap and the bean's map are keyed by
    // label.
    conn.addVetoer(new DuplicateExpressionPanelVetoer(col));

    options.addColumn(col);
    // No selection shows the placeholder, one row shows that connection's editable pad, and
    // several rows show a disabled pad with the union of their days.
    options.addListSelectionListener(new ListSelectionListener() {
                                       public void valueChanged(ListSelectionEvent e) {
                                         // Only react to the last selection event.
                                         if (e.getValueIsAdjusting())
                                           return;
                                         daypads.removeAll();
                                         int row = options.getMinSelectionIndex();
                                         if (row == -1) {
                                           daypads.add(dummyDaypad);
                                         }
                                         else if (row ==
                                                  options.getMaxSelectionIndex()) {
                                           String conn = (String)options.
                                             getExpressionAt(row, 0).getResult();
                                           JDayOfWeekPad dp = (JDayOfWeekPad)
                                             connectionMap.get(conn);
                                           daypads.add(dp);
                                         }
                                         else {
                                           // For example, if rows 0 and 2 are selected with Monday
                                           // and Friday, the read-only pad shows both days
                                           // checked; unselected row 1 is skipped by
                                           // isSelectedIndex.
                                           boolean [] days =
                                             new boolean[DayOfWeekComponent.DAYS.length];
                                           int max = options.
                                             getMaxSelectionIndex();
                                           for (int i = row; i <= max; i++) {
                                             if (options.isSelectedIndex(i)) {
                                               String conn = (String)options.
                                                 getExpressionAt(i, 0).getResult();
                                               JDayOfWeekPad dp = (JDayOfWeekPad)
                                                 connectionMap.get(conn);
                                               for (int j = 0; j < days.length; j++) {
                                                 if (dp.isDaySelected(j))
                                                   days[j] = true;
                                               }
                                             }
                                           }
                                           JDayOfWeekPad dp = new JDayOfWeekPad(days);
                                           dp.setEnabled(false);
                                           daypads.add(dp);
                                         }
                                         // The panel's children were swapped after layout, so it
                                         // must be revalidated and repainted.
                                         daypads.revalidate();
                                         daypads.repaint();
                                       }
                                     }
          );

    // Operation codes are -1 for a deleted row, 0 for a changed label and 1 for an added row.
    col.addListener(new ExpressionTable.Listener() {
      public void expressionChanged(ExpressionTable.Event e) {
        // connectionMap stays null until setObject finishes, so events fired while setObject fills
        // the table are ignored.
        if (connectionMap == null)
          return; // not yet ready
        switch (e.getOperation()) {
          case -1: // row deleted
            {
              String conn =
		(String)e.getOldExpression().getResult();
              JDayOfWeekPad dp = (JDayOfWeekPad)connectionMap.remove(conn);
              daypadsGroup.remove(dp);
              daypads.remove(dp);
              // Records the removed output so the mapping later passed to setConnections drops it.
              vosch.removeOutput(e.getOldRow());
              // With no options left, the placeholder replaces any pad still shown.
              if (connectionMap.isEmpty()) {
                daypads.removeAll();
                daypads.add(dummyDaypad);
                daypads.revalidate();
                daypads.repaint();
              }
              break;
            }

          case 0: // row modified
            {
              String nconn =
		(String)e.getNewExpression().getResult();
              String oconn =
		(String)e.getOldExpression().getResult();
              // Renaming moves the same pad to the new key, so its chosen days survive the edit.
              JDayOfWeekPad dp =
                (JDayOfWeekPad)connectionMap.remove(oconn);
              if (dp != null) {
		connectionMap.put(nconn, dp);
	      }
              break;
            }

          case 1: // row added
            {
              String conn =
		(String)e.getNewExpression().getResult();
              JDayOfWeekPad dp = new JDayOfWeekPad();
              // The map's size before the insert is the new output's index; with three options,
              // the new one becomes output 3.
              int index = connectionMap.size();
              daypadsGroup.add(dp);
              connectionMap.put(conn, dp);
              vosch.addOutput(index);
              break;
            }
        }
      }
    }
    );

    dummyDaypad.setEnabled(false);
    daypads.add(dummyDaypad);
    options.add(daypads);

    // Time zone and option table sit in one container so canClose can parse both with parseAll.
    contentPane = new ExpressionContainer(new JComponent[] {
                                            timezonePanel, options
                                          });
    JTabbedPane tab = new JTabbedPane();
    add(tab);
    tab.addTab("General", contentPane);
  }

  /**
   * If the step has no workflow or no context definition, this returns early and connectionMap
   * stays null, so table edits are then ignored.
   */
  public void setObject(Object bean) {
    theBean = (DayOfWeekStep)bean;
    WFContextDefinition context = getContext();
    if (context == null)
      return;
    ExpressionContext exprContext = new WFExpressionContext(context);
    timezonePanel.setContext(exprContext);
    TextExpression expr = theBean.getTimeZoneExpr();
    timezonePanel.setExpression(expr);
    options.setContext(exprContext);
    options.setExpressionsAt(theBean.getConnections(), 0);
    // A copy, so replacing its day arrays with pads below leaves the bean's own map untouched.
    Map connMap =
      new HashMap(theBean.getConnectionMap());
    for (Iterator i = connMap.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      JDayOfWeekPad dp = new JDayOfWeekPad((boolean [])e.getValue());

      daypadsGroup.add(dp);
      e.setValue(dp);
    }

    // Output tracking starts from the bean's current output count, so later adds and removes map
    // against those outputs.
    vosch.reset(theBean.getNumberOfOutputPoints());
    // Assigned last, so the column listener stays inactive while the table is filled above.
    this.connectionMap = connMap;
  }

  /**
   * A parse failure changes nothing; an unassigned day is reported only after the time zone has
   * already been stored on the bean.
   */
  public boolean canClose() {
    if (!contentPane.parseAll()) {
      return false;
    }
    theBean.setTimeZoneExpr((TextExpression)timezonePanel.getExpression());
    // Taken before setConnections so the listeners receive the old-to-new output mapping built
    // from the table edits.
    Enumeration voschEnum = vosch.getMapping();
    // A copy whose pad values are swapped for boolean day arrays, the form the step stores.
    Map connMap = new HashMap(connectionMap);
    for (Iterator i = connMap.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      e.setValue(((JDayOfWeekPad)e.getValue()).getValues());
    }
    TextExpression[] connections = options.getExpressionsAt(0);
    int[] dayMap =
        new int[] {
          -1, -1, -1, -1, -1, -1, -1
        };

    // Rows are taken in table order, so a later row wins a shared day: row 0 with Monday and row 1
    // with Monday and Tuesday give dayMap[0] = 1 and dayMap[1] = 1. Inside this loop the local
    // options hides the table field.
    for (int i = 0; i < connections.length; i++) {
      String conn = (String)connections[i].getResult();
      boolean[] options = (boolean [])connMap.get(conn);
      for (int j = 0; j < options.length; j++) {
        if (options[j])
          dayMap[j] = i;
      }
    }

    // Now check if all of the days have been assigned
    for (int i = 0; i < dayMap.length; i++) {
      // Each of the seven days must map to an output, so that execute never returns -1 for a day.
      if (dayMap[i] == -1) {
        // The day was not assigned to any group
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(this,
                                      DayOfWeekComponent.DAYS[i] +
                                      " has not be assigned to any groups",
                                      "Invalid Selection", JOptionPane.ERROR_MESSAGE);
        // Selecting all rows shows the union pad, where the missing day appears unchecked.
        options.selectAll();
        options.requestFocus();
        return false;
      }
    }

    theBean.setConnections(connections, connMap, dayMap, voschEnum);

    // Resets the helper once its mapping has been handed to the bean.
    vosch.reset();

    return true;
  }

  /**
   * Returns null when the step has no workflow or the workflow has no context definition;
   * setObject then skips loading.
   */
  WFContextDefinition getContext() {
    WFWorkflow container = theBean.getContainer();

    if (container == null)
      return null;

    WFContextDefinition context = container.getContextDefinition();
    if (context == null)
      return null;

    return context;
  }

  public String getHelpTag() {
    return helpTag;
  }

}
