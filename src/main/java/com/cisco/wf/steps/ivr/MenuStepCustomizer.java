/*
 * Builds a four-tab Swing editor (General, Prompt, Input, Filter) for a MenuStep and moves values
 * between the step and its fields. setObject must run before canClose. It fills the widgets and
 * turns each connection's stored digit string into a keypad kept in connectionMap under the
 * connection name. While the user edits the option table, the column listener keeps connectionMap,
 * keypadsGroup and the output helper in step with added, removed and renamed rows, and the
 * selection listener shows the matching keypad. canClose writes everything back only when every
 * pane parses.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.DuplicateExpressionPanelVetoer;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.DigitGroup;
import com.cisco.swing.JBooleanField;
import com.cisco.swing.JDigitKeypad;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;
import com.cisco.wfapi.step.WFVariableOutputsStepCustomizerHelper;

import java.awt.BorderLayout;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Customizer for the menu step.
 */
public class MenuStepCustomizer extends JPanel implements Customizer,
        ExtendedCustomizerUI {

    private final static String helpTag = "menu";

    /**
     * Step being edited; setObject must set it before canClose or getContext run, since both
     * dereference it.
     */
    protected MenuStep theBean;

    /**
     * Tracks the step's output points as connections come and go: reset to the step's count in
     * setObject, read through getMapping and reset again in canClose.
     */
    protected WFVariableOutputsStepCustomizerHelper vosch = new WFVariableOutputsStepCustomizerHelper();

    /**
     * Disabled placeholder shown when no option row is selected or when no connections remain.
     */
    private final JDigitKeypad dummyKeypad = new JDigitKeypad();

    private final JComboBox contactChoice = new JComboBox();

    private final ExpressionTable options;

    private final DigitGroup keypadsGroup = new DigitGroup();

    /**
     * Maps each connection name to the keypad holding its digits. It stays null until setObject
     * assigns it, and the column listener does nothing while it is null.
     */
    private Map connectionMap = null;

    /**
     * Holds whichever keypad is currently shown beside the option table; both listeners swap its
     * contents.
     */
    private final JPanel keypads = new JPanel(new BorderLayout());

    private final JBooleanField InterruptRadioBtn = new JBooleanField();

    private final ExpressionPanel promptExprPanel = new ExpressionPanel("Prompt",
            MenuStep.getPromptValidator());

    private final JBooleanField bargeInRadioButton = new JBooleanField();

    private final JBooleanField COPERadioButton = new JBooleanField();

    private final ExpressionPanel expressionTimeout;

    private final ExpressionPanel maxRetriesChoice;

    private final JBooleanField FlushInputRadioBtn = new JBooleanField();

    private final ExpressionContainer contentPane;

    private final ExpressionContainer promptPane;

    private final ExpressionContainer inputPane;

    private final ExpressionContainer filterPane;

    public MenuStepCustomizer() {
        super(new BorderLayout());

        /* Init position labels */
        final JLabel contactLabel = new JLabel("Contact:");
        contactLabel.setLabelFor(contactChoice);

        final JLabel interruptLabel = new JLabel("Interruptible:");
        interruptLabel.setLabelFor(InterruptRadioBtn);

        final JLabel bargeInLabel = new JLabel("Barge In:");
        bargeInLabel.setLabelFor(bargeInRadioButton);

        final JLabel COPELabel = new JLabel("Continue On Prompt Errors:");
        COPELabel.setLabelFor(COPERadioButton);

        final JLabel flushInputLabel = new JLabel("Flush Input Buffer:");
        flushInputLabel.setLabelFor(FlushInputRadioBtn);

        expressionTimeout = new ExpressionPanel("Timeout",
                MenuStep.getTimeoutValidator());
        // Preset timeout choices 0 through 8; the panel's expression is checked by MenuStep's
        // timeout validator.
        expressionTimeout.addItems(new Object[] {
                new Integer(0), new Integer(1), new Integer(2), new Integer(3),
                new Integer(4), new Integer(5), new Integer(6), new Integer(7),
                new Integer(8) });
        maxRetriesChoice = new ExpressionPanel("Maximum Retries",
                MenuStep.getIntegerValidator());
        // Preset retry choices 0 through 5.
        maxRetriesChoice.addItems(new Object[] {
                new Integer(0), new Integer(1), new Integer(2), new Integer(3),
                new Integer(4), new Integer(5) });

        // Editor for one connection-name cell: blank strings are vetoed, and its button and combo
        // are hidden, leaving only the text entry.
        final ExpressionPanel conn = new ExpressionPanel("Connection",
                MenuStep.getConnValidator());
        conn.getExpression().addVetoer(MenuStep.getEmptyStringVetoer());
        conn.setButtonVisible(false);
        conn.setComboVisible(false);
        final ExpressionTable.Column col = new ExpressionTable.Column(conn);
        // Attaches a duplicate vetoer bound to this column; connection names are the keys of
        // connectionMap, so two rows with one name would share a single entry.
        conn.addVetoer(new DuplicateExpressionPanelVetoer(col));

        options = new ExpressionTable("Option", false);
        options.addColumn(col);
        // Shows the keypad that matches the current selection, skipping events fired while the
        // selection is still being adjusted.
        options.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // Clears the old keypad first, so that each branch below leaves exactly one
                // component shown.
                keypads.removeAll();
                final int row = options.getMinSelectionIndex();
                if (row == -1) {
                    keypads.add(dummyKeypad);
                } else if (row == options.getMaxSelectionIndex()) {
                    final String conn = (String) options
                            .getExpressionAt(row, 0).getResult();
                    final JDigitKeypad kp = (JDigitKeypad) connectionMap
                            .get(conn);
                    keypads.add(kp);
                } else {
                    // Several rows selected: show the combined digits read-only
                    String digits = "";
                    // Walks from the lowest to the highest selected index and skips unselected
                    // rows in between: with rows 0 and 2 selected, holding digits 1 and 23, the
                    // disabled keypad shows 123.
                    final int max = options.getMaxSelectionIndex();
                    for (int i = row; i <= max; i++) {
                        if (options.isSelectedIndex(i)) {
                            final String conn = (String) options
                                    .getExpressionAt(i, 0).getResult();
                            final JDigitKeypad kp = (JDigitKeypad) connectionMap
                                    .get(conn);
                            digits += kp.getValue();
                        }
                    }
                    final JDigitKeypad kp = new JDigitKeypad(digits);
                    kp.setEnabled(false);
                    keypads.add(kp);
                }
                // The panel's children changed after layout, so it must be revalidated and
                // repainted to show the new keypad.
                keypads.revalidate();
                keypads.repaint();
            }
        });
        col.addListener(new ExpressionTable.Listener() {
            public void expressionChanged(ExpressionTable.Event e) {
                // Any events fired while setObject loads rows arrive before connectionMap is
                // assigned, so they create no keypads or outputs.
                if (connectionMap == null) {
                    return;
                }
                switch (e.getOperation()) {
                    case 1: { // row added
                        final String conn = (String) e.getNewExpression()
                                .getResult();
                        final JDigitKeypad kp = new JDigitKeypad();
                        // The new output index is the map size before the put: with three
                        // connections, the added one becomes output 3.
                        final int index = connectionMap.size();
                        keypadsGroup.add(kp);
                        connectionMap.put(conn, kp);
                        vosch.addOutput(index);
                        break;
                    }
                    case -1: { // row removed
                        final String conn = (String) e.getOldExpression()
                                .getResult();
                        final JDigitKeypad kp = (JDigitKeypad) connectionMap
                                .remove(conn);
                        // The keypad leaves the group and the display. The output is removed by
                        // the table row it occupied, not by the connection name.
                        keypadsGroup.remove(kp);
                        keypads.remove(kp);
                        vosch.removeOutput(e.getOldRow());
                        // With no connections left, the placeholder is shown again.
                        if (connectionMap.isEmpty()) {
                            keypads.removeAll();
                            keypads.add(dummyKeypad);
                            keypads.revalidate();
                            keypads.repaint();
                        }
                        break;
                    }
                    case 0: { // row changed
                        final String nconn = (String) e.getNewExpression()
                                .getResult();
                        final String oconn = (String) e.getOldExpression()
                                .getResult();
                        // A rename moves the existing keypad to the new name so its digits
                        // survive; if the old name had no entry, nothing is added.
                        final JDigitKeypad kp = (JDigitKeypad) connectionMap
                                .remove(oconn);
                        if (kp != null) {
                            connectionMap.put(nconn, kp);
                        }
                        break;
                    }
                }
            }
        });

        // Start state: the disabled placeholder is shown until a row is selected.
        dummyKeypad.setEnabled(false);
        keypads.add(dummyKeypad);
        options.add(keypads);

        /* Create panes */
        contentPane = new ExpressionContainer(new JComponent[] {
                contactChoice, InterruptRadioBtn });
        promptPane = new ExpressionContainer(new JComponent[] { promptExprPanel,
                bargeInRadioButton, COPERadioButton });
        inputPane = new ExpressionContainer(new JComponent[] { expressionTimeout,
                maxRetriesChoice, FlushInputRadioBtn });
        // The Filter tab holds the option table, with the keypad panel added into it above.
        filterPane = new ExpressionContainer(new JComponent[] { options, null });

        /* Create tb and add components to it */
        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);
        tab.addTab("Prompt", promptPane);
        tab.addTab("Input", inputPane);
        tab.addTab("Filter", filterPane);
    }

    /**
     * Loads the step into the fields, also without a workflow context.
     */
    public void setObject(Object bean) {
        // A null context is allowed here, since getContext returns null when the step has no
        // workflow or no context definition.
        theBean = (MenuStep) bean;
        final WFContextDefinition context = getContext();
        final ExpressionContext exprContext = new WFExpressionContext(context);

        // The fixed first entry comes before the contact variables found in the context; a null
        // name list leaves only that entry.
        contactChoice.addItem("--Triggering Contact--");
        String[] variableNames = theBean
                .getVariableNamesFromContext(MenuStep.CONTACT_TYPE);
        if (variableNames != null) {
            for (int i = 0; i < variableNames.length; i++) {
                contactChoice.addItem(variableNames[i]);
            }
        }
        contactChoice.setSelectedItem(theBean.getContactVarName());
        options.setContext(exprContext);
        // Rows are loaded while connectionMap is still unset, so the column listener ignores them.
        options.setExpressionsAt(theBean.getConnections(), 0);
        // Works on a copy, so the step's own map keeps its digit strings; each value here is
        // replaced by a keypad built from those digits and joined to keypadsGroup.
        final Map connMap = new HashMap(theBean.getConnectionMap());
        for (Iterator i = connMap.entrySet().iterator(); i.hasNext();) {
            final Map.Entry e = (Map.Entry) i.next();
            final JDigitKeypad kp = new JDigitKeypad((String) e.getValue());
            keypadsGroup.add(kp);
            e.setValue(kp);
        }
        // The output helper starts from the step's current output count, and later add and remove
        // events change it by index.
        vosch.reset(theBean.getNumberOfOutputPoints());
        // Assigned after the rows are loaded, which lets the column listener act from this point
        // on.
        connectionMap = connMap;
        promptExprPanel.setContext(exprContext);
        promptExprPanel.setExpression(theBean.getPromptExpr());
        expressionTimeout.setContext(exprContext);
        expressionTimeout.setExpression(theBean.getTimeoutExpr());
        maxRetriesChoice.setContext(exprContext);
        maxRetriesChoice.setExpression(theBean.getMaxNumRetries());
        InterruptRadioBtn.setValue(theBean.getInterruptibleFlag());
        FlushInputRadioBtn.setValue(theBean.getFlushInputBufferFlag());
        bargeInRadioButton.setValue(theBean.getBargeIn());
        COPERadioButton.setValue(theBean.getContinueOnPromptErrors());
    }

    /**
     * Validates all panes and, if they parse, writes the values back to the step.
     *
     * @return true if the values were stored
     */
    public boolean canClose() {
        // Panes are parsed in tab order and && stops at the first failure, which leaves the step
        // unchanged and returns false.
        if (contentPane.parseAll() && promptPane.parseAll() &&
                inputPane.parseAll() && filterPane.parseAll()) {
            final String contactName = (String) contactChoice.getSelectedItem();
            theBean.setContactVarName(contactName);
            theBean.setMaxNumRetries(maxRetriesChoice.getExpression());
            theBean.setTimeoutExpr(expressionTimeout.getExpression());
            theBean.setFlushInputBufferFlag(FlushInputRadioBtn.getValue());
            theBean.setInterruptibleFlag(InterruptRadioBtn.getValue());
            theBean.setBargeIn(bargeInRadioButton.getValue());
            theBean.setContinueOnPromptErrors(COPERadioButton.getValue());
            theBean.setPromptExpr(promptExprPanel.getExpression());
            // The mapping is read here, before vosch.reset below.
            final Enumeration voschEnum = vosch.getMapping();

            // Copies the map and swaps each keypad for its digit string, so connectionMap keeps
            // its keypads while the step receives plain strings.
            final Map connMap = new HashMap(connectionMap);
            for (Iterator i = connMap.entrySet().iterator(); i.hasNext();) {
                final Map.Entry e = (Map.Entry) i.next();
                e.setValue(((JDigitKeypad) e.getValue()).getValue());
            }
            theBean.setConnections(options.getExpressionsAt(0), connMap,
                    voschEnum);
            vosch.reset();
            return true;
        }
        return false;
    }

    /**
     * Gets the workflow context definition used by the current step.
     */
    WFContextDefinition getContext() {
        // Returns null when the step has no containing workflow or the workflow has no context
        // definition; setObject passes the result to WFExpressionContext as it is.
        final WFWorkflow container = theBean.getContainer();
        if (container == null) {
            return null;
        }
        final WFContextDefinition context = container.getContextDefinition();
        if (context == null) {
            return null;
        }
        return context;
    }

    public String getHelpTag() {
        return helpTag;
    }

}
