/*
 * Builds a four-tab Swing editor for a SimpleRecognitionStep. setObject copies the bean's contact,
 * grammar, prompt, timeout, retry and flag settings into the widgets. canClose parses every tab
 * and writes the values back only if all of them parse. The Filter tab holds a two-column table of
 * tags and connection names, and a table listener keeps connectionSet (the list of distinct
 * connection names) and the output helper vosch in step as rows are inserted, edited or deleted.
 * setObject must run first, because the listener ignores events while connectionSet is null.
 * canClose hands the table columns, the list and vosch's mapping to the bean in one call, then
 * resets vosch.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.config.Config;
import com.cisco.contact.Contact;
import com.cisco.expression.DuplicateExpressionPanelVetoer;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.util.Properties;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;
import com.cisco.wfapi.step.WFVariableOutputsStepCustomizerHelper;

import java.awt.BorderLayout;
import java.beans.Customizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Customizer for the Simple Recognition step
 */
public class SimpleRecognitionStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {


    /**
     * Returned by getHelpTag to pick the help topic for this step.
     */
    private final static String helpTag = "SimpleRecognition";

    /**
     * Loaded lazily and shared by all instances. If loading throws, it stays null, so the next
     * call to getTagProperties tries again.
     */
    private static Properties tagProperties = null;

    /**
     * Set by setObject and written back by canClose; every other method reads it, so setObject has
     * to come first.
     */
    protected SimpleRecognitionStep theBean;

    /**
     * Feeds the tag column's choices. The exception from Config is swallowed, so callers get null
     * when the properties could not be loaded.
     */
    static Properties getTagProperties() {
        if (tagProperties == null) {
            try {
                tagProperties = Config.getTempProperties("GrammarTags.properties");
            } catch (Exception e) {
            }
        }
        return tagProperties;
    }

    /**
     * Holds the step's output points in the same index order as connectionSet. It is reset from
     * the bean's output count in setObject and cleared again once canClose has committed.
     */
    protected WFVariableOutputsStepCustomizerHelper vosch = new WFVariableOutputsStepCustomizerHelper();

    private final JComboBox contactChoice = new JComboBox();
    /**
     * Each panel checks its text with a validator supplied by SimpleRecognitionStep, so what
     * counts as valid input is decided there.
     */
    private final ExpressionPanel grammarExprPanel = new ExpressionPanel("Grammar", SimpleRecognitionStep.getGrammarValidator());
    private final JBooleanField InterruptRadioBtn = new JBooleanField();
    private final ExpressionPanel promptExprPanel = new ExpressionPanel("Prompt", SimpleRecognitionStep.getPromptValidator());
    private final JBooleanField bargeInRadioButton = new JBooleanField();
    private final JBooleanField COPERadioButton = new JBooleanField();
    private final ExpressionPanel expressionTimeout = new ExpressionPanel("Timeout", SimpleRecognitionStep.getTimeoutValidator());
    private final ExpressionPanel maxRetriesChoice = new ExpressionPanel("Maximum Retries", SimpleRecognitionStep.getIntegerValidator());
    private final JBooleanField FlushInputRadioBtn = new JBooleanField();
    /**
     * Two columns are added in the constructor: index 0 holds tags and index 1 holds connection
     * names, matching the indexes setObject and canClose pass to setExpressionsAt and
     * getExpressionsAt.
     */
    private final ExpressionTable tags = new ExpressionTable("Option", false);

    /**
     * One container per tab. canClose asks each to parse its components before anything reaches
     * the bean.
     */
    private final ExpressionContainer contentPane;
    private final ExpressionContainer promptPane;
    private final ExpressionContainer inputPane;
    private final ExpressionContainer filterPane;

    public SimpleRecognitionStepCustomizer() {
        super(new BorderLayout());

        // setLabelFor ties each label text to its field; no reference to these labels is kept.
        new JLabel("Contact:").setLabelFor(contactChoice);
        new JLabel("Barge In:").setLabelFor(bargeInRadioButton);
        new JLabel("Interruptible:").setLabelFor(InterruptRadioBtn);
        new JLabel("Continue On Prompt Errors:").setLabelFor(COPERadioButton);
        new JLabel("Flush Input Buffer:").setLabelFor(FlushInputRadioBtn);

        // Fixup the timeout choice
        this.expressionTimeout.addItems(new Object[]{
                    new Integer(1), new Integer(2), new Integer(3), new Integer(4),
                    new Integer(5), new Integer(6), new Integer(7), new Integer(8),
                    new Integer(9), new Integer(10)});

        // Fixup the max retry choice
        this.maxRetriesChoice.addItems(new Object[]{
                    new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5)});

        // Tag cells offer choices from the grammar tag properties and veto empty strings; their
        // variable button is hidden.
        ExpressionPanel tag = new ExpressionPanel("Tag", SimpleRecognitionStep.getTagValidator(), getTagProperties());
        tag.getExpression().addVetoer(SimpleRecognitionStep.getEmptyStringVetoer());
        tag.setButtonVisible(false);
        // Connection cells are plain text that must not be empty, with both the variable button
        // and the combo hidden.
        ExpressionPanel conn = new ExpressionPanel("Connection", SimpleRecognitionStep.getConnValidator());
        conn.getExpression().addVetoer(SimpleRecognitionStep.getEmptyStringVetoer());
        conn.setButtonVisible(false);
        conn.setComboVisible(false);
        final ExpressionTable.Column tcol = new ExpressionTable.Column(tag);
        // Only the tag column gets a duplicate vetoer. Connection names can repeat across rows,
        // which is why the listener below checks for remaining references before dropping a name.
        tag.addVetoer(new DuplicateExpressionPanelVetoer(tcol));
        this.tags.addColumn(tcol);
        final ExpressionTable.Column col = new ExpressionTable.Column(conn);
        this.tags.addColumn(col);
        // Keeps connectionSet and vosch aligned: each distinct connection name occupies one index
        // in connectionSet, and vosch adds or removes the output at that same index.
        col.addListener(new ExpressionTable.Listener() {
            // True when any row of the connection column currently evaluates to conn.
            private boolean isReferenced(String conn) {
                for (int i = 0; i < col.getRowCount(); i++) {
                    if (conn.equals((String) col.getExpressionAt(i).getResult())) {
                        return true;
                    }
                }
                return false;
            }

            // Drops conn only when no row still names it. The index is read before removal, so
            // connectionSet and vosch lose the same position. Example: with [a, b, c] and no row
            // naming b, index 1 goes and c shifts to index 1 in both.
            private void delete(String conn) {
                if (!isReferenced(conn)) {
					// Connection no longer referenced in table. Remove it from
                    // our data structures
                    int index = connectionSet.indexOf(conn);
                    connectionSet.remove(index);
                    vosch.removeOutput(index);
                }
            }

            // Appends at the end, so the new index equals the old size. Example: [a, b] plus c
            // puts c, and a new vosch output, at index 2.
            private void add(String conn) {
                int index = connectionSet.size();
                connectionSet.add(conn);
                vosch.addOutput(index);
            }

            @Override
            public void expressionChanged(ExpressionTable.Event e) {
                // Events fired before setObject assigns the list are ignored, including any raised
                // while setObject loads the bean's rows into the table.
                if (connectionSet == null) {
                    return;
                }

                // operation: 1 = inserted, 0 = updated, -1 = deleted
                switch (e.getOperation()) {
                    // An inserted row adds its connection only when the name is not yet in the
                    // set, so repeats share one output.
                    case 1:
                        String conn = (String) e.getNewExpression().getResult();
                        int index = connectionSet.indexOf(conn);
                        if (index == -1) {
                            add(conn);
                        }
                        break;
                    // An edited row is handled in one of three ways. If the new name already
                    // exists, the old name is dropped unless another row still uses it. Otherwise,
                    // if the old name is still used elsewhere, the new name is appended. Otherwise
                    // the old name's slot is renamed in place, keeping its index and output.
                    // Example: [a, b], where the only b row becomes c, gives [a, c].
                    case 0:
                        String nconn = (String) e.getNewExpression().getResult();
                        String oconn = (String) e.getOldExpression().getResult();
                        index = connectionSet.indexOf(nconn);
                        if (index != -1) {
                            delete(oconn);
                        } else if (isReferenced(oconn)) {
                            add(nconn);
                        } else {
                            index = connectionSet.indexOf(oconn);
                            connectionSet.set(index, nconn);
                        }
                        break;
                    // A deleted row drops its old connection name once no remaining row names it.
                    case -1:
                        conn = (String) e.getOldExpression().getResult();
                        delete(conn);
                        break;
                }
            }
        });


        contentPane = new ExpressionContainer(new JComponent[]{contactChoice, InterruptRadioBtn});
        promptPane = new ExpressionContainer(new JComponent[]{promptExprPanel, bargeInRadioButton, COPERadioButton});
        inputPane = new ExpressionContainer(new JComponent[]{expressionTimeout, maxRetriesChoice, FlushInputRadioBtn});
        filterPane = new ExpressionContainer(new JComponent[]{grammarExprPanel, tags});

        JTabbedPane tab = new JTabbedPane();
        // add without a constraint puts the tabbed pane in the BorderLayout centre, so it fills
        // the panel.
        add(tab);
        tab.addTab("General", contentPane);
        tab.addTab("Prompt", promptPane);
        tab.addTab("Input", inputPane);
        tab.addTab("Filter", filterPane);
    }

	// Customizer interface............

    private List connectionSet = null;

    /**
     * With no container or context definition the fields are still loaded from the bean.
     */
    @Override
    public void setObject(Object bean) {
        // Any bean that is not a SimpleRecognitionStep fails here with ClassCastException.
        this.theBean = (SimpleRecognitionStep) bean;
        // getContext returns null when the step has no workflow or definition, and that null is
        // handed to WFExpressionContext as it stands.
        WFContextDefinition context = getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);


		/*****
		 * Setup contactChoice combobox
		 *****/
        this.contactChoice.addItem("--Triggering Contact--");
        // The placeholder is added first, so it sits at index 0. With no context this method
        // returns null and only the placeholder is listed.
        String[] contactVariableNames = getContactVariableNamesFromContext();
        if (contactVariableNames != null) {
            for (int i = 0; i < contactVariableNames.length; i++) {
                this.contactChoice.addItem(contactVariableNames[i]);
            }
        }//fi
        // A non-editable JComboBox ignores an item it does not contain, so an unknown name leaves
        // the placeholder selected, since the first item added became the selection.
        this.contactChoice.setSelectedItem(this.theBean.getContactVarName());

        tags.setContext(exprContext);
        // Rows line up by position: the bean's tag at index i pairs with its connection at index
        // i.
        this.tags.setExpressionsAt(this.theBean.getTags(), 0);
        this.tags.setExpressionsAt(this.theBean.getConnections(), 1);
        // The table listener works on a copy, so edits reach the bean only through canClose. vosch
        // is reset to the bean's output count before the list is assigned, because assigning the
        // list is what lets the listener start changing vosch.
        String[] connSet = this.theBean.getConnectionSet();
        // Make a copy of the bean's connection set
        List cs = new ArrayList(connSet.length);
        for (int i = 0; i < connSet.length; i++) {
            cs.add(connSet[i]);
        }
        vosch.reset(this.theBean.getNumberOfOutputPoints());
        this.connectionSet = cs;

        this.grammarExprPanel.setContext(exprContext);
        this.grammarExprPanel.setExpression(this.theBean.getGrammarExpr());

        this.promptExprPanel.setContext(exprContext);
        this.promptExprPanel.setExpression(this.theBean.getPromptExpr());

        this.expressionTimeout.setContext(exprContext);
        this.expressionTimeout.setExpression(this.theBean.getTimeoutExpr());

        this.maxRetriesChoice.setContext(exprContext);
        this.maxRetriesChoice.setExpression(this.theBean.getMaxNumRetriesExpr());


        this.InterruptRadioBtn.setValue(this.theBean.getInterruptibleFlag());

        this.FlushInputRadioBtn.setValue(this.theBean.getFlushInputBufferFlag());

		/*****
		 * Simple component set
		 *****/
        this.bargeInRadioButton.setValue(this.theBean.getBargeIn());
        this.COPERadioButton.setValue(this.theBean.getContinueOnPromptErrors());
    }

    /**
     * Returns the workflow's context definition, or null when the step has no container or the
     * container has no definition.
     */
    WFContextDefinition getContext() {
        WFWorkflow container = this.theBean.getContainer();
        if (container == null) {
            return null;
        }
        WFContextDefinition context = container.getContextDefinition();
        if (context == null) {
            return null;
        }
        return context;
    }//end getContext

    /**
     * Collects, in the definition's enumeration order, the names whose declared type is Contact or
     * a subtype. It returns null without a context and an empty array when nothing matches.
     */
    String[] getContactVariableNamesFromContext() {
        WFWorkflow container = this.theBean.getContainer();
        if (container == null) {
            return null;
        }
        WFContextDefinition context = container.getContextDefinition();
        if (context == null) {
            return null;
        }
        Enumeration nameEnum = context.getNames();
        Vector result = new Vector();
        while (nameEnum.hasMoreElements()) {
            String name = (String) nameEnum.nextElement();
            if (Contact.class.isAssignableFrom(context.getType(name))) {
                result.addElement(name);
            }
        }
        result.trimToSize();
        String[] resultArray = new String[result.size()];
        result.copyInto(resultArray);
        return resultArray;
    }

    /**
     * The || chain stops at the first tab that fails to parse. Returning false before any setter
     * runs leaves the bean unchanged.
     */
    public boolean canClose() {
        if (!this.contentPane.parseAll()
                || !this.promptPane.parseAll()
                || !this.inputPane.parseAll()
                || !this.filterPane.parseAll()) {
            return false;
        }
        this.theBean.setMaxNumRetriesExpr(this.maxRetriesChoice.getExpression());
        this.theBean.setTimeoutExpr(this.expressionTimeout.getExpression());
        this.theBean.setFlushInputBufferFlag(this.FlushInputRadioBtn.getValue());
        this.theBean.setInterruptibleFlag(this.InterruptRadioBtn.getValue());

		/*****
		 * Simple component set
		 *****/
        this.theBean.setBargeIn(this.bargeInRadioButton.getValue());
        this.theBean.setContinueOnPromptErrors(this.COPERadioButton.getValue());

        this.theBean.setGrammarExpr(this.grammarExprPanel.getExpression());

		/*****
		 * Set selected contactChoice variable
		 *****/
        String contactVarSelected = (String) this.contactChoice.getSelectedItem();
        this.theBean.setContactVarName(contactVarSelected);
        this.theBean.setPromptExpr(this.promptExprPanel.getExpression());
        // The mapping comes from the adds and removals the listener recorded on vosch during this
        // session.
        Enumeration voschEnum = vosch.getMapping();
        // Tags and connections go by row, and the distinct names go as an array in the same index
        // order vosch used.
        this.theBean.setConnections(
                this.tags.getExpressionsAt(0),
                this.tags.getExpressionsAt(1),
                (String[]) this.connectionSet.toArray(new String[this.connectionSet.size()]),
                voschEnum);
        // vosch is reset only after setConnections has been given its mapping.
        vosch.reset();
        return true;
    }

    public String getHelpTag() {
        return SimpleRecognitionStepCustomizer.helpTag;
    }


}
