package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.List;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;
import com.cisco.wfapi.step.WFVariableOutputsStepCustomizerHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Customizer;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Customizer for the time-of-day step. It edits a private copy of the step's connections and their
 * time ranges, and writes them back only when canClose accepts them.
 */
public class TimeStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {
	static final int INITIAL_NUM_CONNECTIONS = 5;

	// the bean we are customizing
	private TimeStep timeStepBean;

	protected SimpleDateFormat timeFormat;

	// make this vector so connection data becomes fully encapsulated
	// a time data is Vector<TimeConnectionData>
	protected Vector<TimeConnectionData> timeData;

	static final String OUTPUT_LABEL_0 = "Connection 1";
	static final String OUTPUT_LABEL_1 = "Connection 2";
	static final String OUTPUT_LABEL_2 = "Connection 3";
	static final String OUTPUT_LABEL_3 = "Connection 4";
	static final String OUTPUT_LABEL_4 = "The Rest";

	// by default the default path is "The Rest"
	static final String DEFAULT_BRANCH_LABEL = "The Rest";
	/**
	 * Index of the "The Rest" connection in connectionsList and timeData. setObject and every add
	 * or delete recompute it with getDefaultBranchIndex, because inserting or removing rows shifts
	 * it.
	 */
	private int theRestIndex = 4;

	private int numOutputs;
	protected WFVariableOutputsStepCustomizerHelper vosch = new WFVariableOutputsStepCustomizerHelper();

	private static final String helpTag = "timeofday";

	private final ExpressionPanel timezonePanel = new ExpressionPanel("Time Zone", TimeStep.getTimeZoneValidator());

	private JTabbedPane JTabbedPane1 = new JTabbedPane();
	private JPanel distributeTimeJPanel = new JPanel();

	private ExpressionContainer connectionsContainer;
	private JPanel connectionsPanel = new JPanel();
	private JPanel nameBtnPanel = new JPanel();
	private JButton addNameBtn = new JButton();
	private JButton modifyNameBtn = new JButton();
	private JButton deleteNameBtn = new JButton();
	private JLabel connectionsLabel;
	private List connectionsList = new List();

	private ExpressionContainer timeRangeContainer;
	private JPanel timeRangePanel = new JPanel();
	private List timeRangeList = new List();
	private JLabel timeRangeLabel;
	private JPanel timeBtnPanel = new JPanel();
	private JButton addTimeBtn = new JButton();
	private JButton modifyTimeBtn = new JButton();
	private JButton deleteTimeBtn = new JButton();

	private JPanel dummyPanel = new JPanel();

	/**
	 * Constructor for TimeStepCustomizer.
	 */
	public TimeStepCustomizer() {
		super(new BorderLayout());
		try {
			add(JTabbedPane1);
			JTabbedPane1.setBounds(0, 0, 700, 200);

			addNameBtn.setText("Add...");
			addNameBtn.setMaximumSize(new Dimension(100, 25));
			addNameBtn.setPreferredSize(new Dimension(100, 25));
			addNameBtn.setMinimumSize(new Dimension(100, 25));
			nameBtnPanel.add(addNameBtn);

			modifyNameBtn.setText("Modify...");
			modifyNameBtn.setMaximumSize(new Dimension(100, 25));
			modifyNameBtn.setPreferredSize(new Dimension(100, 25));
			modifyNameBtn.setMinimumSize(new Dimension(100, 25));
			nameBtnPanel.add(modifyNameBtn);

			deleteNameBtn.setText("Delete...");
			deleteNameBtn.setMaximumSize(new Dimension(100, 25));
			deleteNameBtn.setPreferredSize(new Dimension(100, 25));
			deleteNameBtn.setMinimumSize(new Dimension(100, 25));
			nameBtnPanel.add(deleteNameBtn);

			nameBtnPanel.setLayout(new BoxLayout(nameBtnPanel, BoxLayout.Y_AXIS));

			connectionsLabel = new JLabel("Connections:");
			connectionsLabel.setPreferredSize(new Dimension(84, 25));

			addTimeBtn.setText("Add Time...");
			addTimeBtn.setMaximumSize(new Dimension(100, 25));
			addTimeBtn.setPreferredSize(new Dimension(100, 25));
			addTimeBtn.setMinimumSize(new Dimension(100, 25));
			timeBtnPanel.add(addTimeBtn);

			modifyTimeBtn.setText("Modify Time...");
			modifyTimeBtn.setMaximumSize(new Dimension(100, 25));
			modifyTimeBtn.setPreferredSize(new Dimension(100, 25));
			modifyTimeBtn.setMinimumSize(new Dimension(100, 25));
			timeBtnPanel.add(modifyTimeBtn);

			deleteTimeBtn.setText("Delete Time...");
			deleteTimeBtn.setMaximumSize(new Dimension(100, 25));
			deleteTimeBtn.setPreferredSize(new Dimension(100, 25));
			deleteTimeBtn.setMinimumSize(new Dimension(100, 25));
			timeBtnPanel.add(deleteTimeBtn);

			timeBtnPanel.setLayout(new BoxLayout(timeBtnPanel, BoxLayout.Y_AXIS));

			timeRangeLabel = new JLabel("Time Ranges:");
			timeRangeLabel.setPreferredSize(new Dimension(80, 25));

			// Set preferred size for lists
			connectionsList.setPreferredSize(new Dimension(120, 96));
			connectionsPanel.add(connectionsList);
			connectionsPanel.add(nameBtnPanel);
			connectionsLabel.setLabelFor(connectionsPanel);

			timeRangeList.setPreferredSize(new Dimension(120, 96));
			timeRangePanel.add(timeRangeList);
			timeRangePanel.add(timeBtnPanel);
			timeRangeLabel.setLabelFor(timeRangePanel);

			connectionsContainer = new ExpressionContainer(new JComponent[] { dummyPanel, connectionsPanel });

			timeRangeContainer = new ExpressionContainer(new JComponent[] { timezonePanel, timeRangePanel });

			distributeTimeJPanel.setLayout(new BorderLayout());
			distributeTimeJPanel.add(connectionsContainer, BorderLayout.WEST);
			distributeTimeJPanel.add(timeRangeContainer, BorderLayout.EAST);

			JTabbedPane1.addTab("General", distributeTimeJPanel);

			jbInit();
		} catch (Exception e) {
			// Any exception during setup, including from jbInit, is shown as an error dialog, and
			// the panel is left partly built.
			invokeMessageBox("Time of Day", e.getMessage());
		}
	}

	/**
	 * jbInit
	 */
	private void jbInit() throws Exception {
		SymAction lSymAction = new SymAction();
		modifyNameBtn.addActionListener(lSymAction);
		deleteTimeBtn.addActionListener(lSymAction);
		addTimeBtn.addActionListener(lSymAction);
		modifyTimeBtn.addActionListener(lSymAction);
		addNameBtn.addActionListener(lSymAction);
		deleteNameBtn.addActionListener(lSymAction);

		timeFormat = new SimpleDateFormat("h:mm a");

		addConnectionListItemListener();
		addConnectionListActionListener();
		addTimeRangeListener();
	}

	private void addTimeRangeListener() {
		// enable 'modify' and 'delete' buttons when a time range list item gets selected
		ListSelectionListener timeRangeListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// getFirstIndex is the first row whose selection changed, not a check that a row
				// is still selected, so any change event with a row index enables both buttons.
				if (e.getFirstIndex() >= 0) {
					modifyTimeBtn.setEnabled(true);
					deleteTimeBtn.setEnabled(true);
				} else {
					modifyTimeBtn.setEnabled(false);
					deleteTimeBtn.setEnabled(false);
				}
			}
		};
		timeRangeList.addListSelectionListener(timeRangeListener);
	}

	private void addConnectionListActionListener() {
		MouseAdapter connListActionListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Runs the modify-name handler when the list is double-clicked.
				// With no selected connection the handler returns at once; with one, the rename
				// dialog opens.
				if (e.getClickCount() == 2) {
					modifyNameBtn_ActionPerformed(new ActionEvent(this, 0, " ", 0));
				}
			}
		};
		connectionsList.addMouseListener(connListActionListener);
	}

	private void addConnectionListItemListener() {
		ListSelectionListener connListItemListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The default branch cannot be deleted, and it gets no time ranges from the Add
				// Time button.
				if (connectionsList.getSelectedIndex() == theRestIndex) {
					deleteNameBtn.setEnabled(false);
					addTimeBtn.setEnabled(false);
				} else {
					deleteNameBtn.setEnabled(true);
					addTimeBtn.setEnabled(true);
				}
				modifyNameBtn.setEnabled(true);
				fillInTimeRangeList();
			}
		};
		connectionsList.addListSelectionListener(connListItemListener);
	}

	/**
	 * Set the bean that we're providing a custom GUI for
	 *
	 * @param bean
	 *            The bean we're controlling
	 */
	public void setObject(Object bean) {
		timeStepBean = (TimeStep) bean;
		// Without a workflow container there is no context, so nothing below runs and the lists
		// stay empty.
		WFContextDefinition context = getWFContextDefinition();
		if (context == null) {
			return;
		}
		ExpressionContext exprContext = new WFExpressionContext(context);

		// Time zone expr container
		timezonePanel.setContext(exprContext);
		TextExpression tzExpr = timeStepBean.getTimeZoneExpr();
		timezonePanel.setExpression(tzExpr);

		// Build the customizer GUI from time vector
		Vector origTimeData = timeStepBean.getTimeData();
		numOutputs = origTimeData.size();
		timeData = new Vector<TimeConnectionData>(numOutputs);
		TimeConnectionData tcData = null;
		TimeConnectionData origTcData = null;

		// Each connection is rebuilt into a new TimeConnectionData. Renames and range adds or
		// removes made here then leave the bean's own list alone until canClose stores timeData.
		for (int i = 0; i < numOutputs; i++) {
			origTcData = (TimeConnectionData) origTimeData.elementAt(i);
			tcData = new TimeConnectionData(origTcData.getLabel());
			for (int j = 0; j < origTcData.numberOfTimeRanges(); j++) {
				tcData.addTimeRange(origTcData.getTimeRange(j));
			}
			timeData.addElement(tcData);
			connectionsList.addElement(origTcData.getLabel());
		}

		// Reset the vosch to be based on the output points in the step.
		vosch.reset(timeStepBean.getNumberOfOutputPoints());

		// Initial button state in Connections panel.
		addNameBtn.setEnabled(true);
		modifyNameBtn.setEnabled(false);
		deleteNameBtn.setEnabled(false);

		// Initial button state in Time Ranges panel.
		modifyTimeBtn.setEnabled(false);
		deleteTimeBtn.setEnabled(false);

		// initialize the default branch index if any
		theRestIndex = getDefaultBranchIndex();

		if (connectionsList.getSelectedIndex() == -1) {
			addTimeBtn.setEnabled(false);
		}

	}

	/**
	 * getDefaultBranchIndex()
	 */
	public int getDefaultBranchIndex() {
		// An exact, case-sensitive match on "The Rest" wins. Otherwise the last index is used, and
		// an empty list gives -1.
		int defaultIndex = timeData.size() - 1;
		TimeConnectionData tcData = null;
		for (int i = 0; i < timeData.size(); i++) {
			tcData = timeData.elementAt(i);
			String timeDataLabel = tcData.getLabel();
			if (timeDataLabel.equals(DEFAULT_BRANCH_LABEL)) {
				defaultIndex = i;
				break;
			}
		}
		return defaultIndex;
	}

	/**
	 * getWFContextDefinition
	 */
	public WFContextDefinition getWFContextDefinition() {
		// If container is not set, there is no context definition.
		WFWorkflow container = timeStepBean.getContainer();
		if (container == null) {
			return null;
		}
		WFContextDefinition context = container.getContextDefinition();
		return (context);
	}

	public String getHelpTag() {

		return helpTag;
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == modifyNameBtn)
				modifyNameBtn_ActionPerformed(event);
			else if (object == deleteTimeBtn)
				deleteTimeBtn_ActionPerformed(event);
			else if (object == addTimeBtn)
				addTimeBtn_ActionPerformed(event);
			else if (object == modifyTimeBtn)
				modifyTimeBtn_ActionPerformed(event);
			else if (object == addNameBtn)
				addNameBtn_ActionPerformed(event);
			else if (object == deleteNameBtn)
				deleteNameBtn_ActionPerformed(event);

		}
	}

	/**
	 * modify connection button action performed
	 */
	void modifyNameBtn_ActionPerformed(ActionEvent event) {
		String selectedConnection = (String) connectionsList.getSelectedValue();
		if (selectedConnection == null) {
			return;
		}
		Frame owner = new Frame("Name");
		ModifyConnectionNameDialog dlg = new ModifyConnectionNameDialog(owner, true);
		dlg.setTitle("Modify Connection Name");
		Dimension dlgSize = dlg.getSize();
		Dimension parentDim = this.getParent().getSize();
		// Centers the dialog on the parent. For example, a 700-wide parent and a 300-wide dialog
		// put it 200 pixels in from the parent's left edge.
		int x = this.getParent().getLocation().x + (parentDim.width - dlgSize.width) / 2;
		int y = this.getParent().getLocation().y + (parentDim.height - dlgSize.height) / 2;
		dlg.setLocation(x, y);
		int selectedIndex = connectionsList.getSelectedIndex();
		// The list row and the timeData entry share the same index, so both are renamed together.
		String newName = dlg.showDialog((String) connectionsList.getElementAt(selectedIndex));
		owner.dispose();
		if (newName != null) {
			connectionsList.replaceElement(newName, selectedIndex);
			TimeConnectionData tcData = timeData.elementAt(selectedIndex);
			tcData.setLabel(newName);
			theRestIndex = getDefaultBranchIndex();
		}
		if (connectionsList.getSelectedIndex() == -1) {
			modifyNameBtn.setEnabled(false);
			addTimeBtn.setEnabled(false);
		} else {
			modifyNameBtn.setEnabled(true);
			addTimeBtn.setEnabled(connectionsList.getSelectedIndex() != theRestIndex);
		}

		fillInTimeRangeList();

	}

	/**
	 * gets the preferred size of the Panel
	 */
	public Dimension getPreferredSize() {
		// Uses the tabbed pane's current bounds, which are 700 x 200 from the constructor until a
		// layout changes them.
		Rectangle preferredSize = JTabbedPane1.getBounds();
		return new Dimension(preferredSize.getSize());
	}

	/**
	 * delete time button action performed
	 */
	void deleteTimeBtn_ActionPerformed(ActionEvent event) {
		int selectedIndex = timeRangeList.getSelectedIndex();

		if (selectedIndex == -1) {
			return;
		}

		// Rows in timeRangeList follow the order of the connection's ranges, as
		// fillInTimeRangeList builds them. That is why the same index removes the matching range.
		timeRangeList.removeElementAt(selectedIndex);

		int selectedConnection = connectionsList.getSelectedIndex();
		TimeConnectionData tcData = timeData.elementAt(selectedConnection);
		tcData.removeTimeRange(selectedIndex);

		if (timeRangeList.getSelectedIndex() == -1) {
			modifyTimeBtn.setEnabled(false);
			deleteTimeBtn.setEnabled(false);
		}
	}

	/**
	 * add time button action performed
	 */
	void addTimeBtn_ActionPerformed(ActionEvent event) {
		Frame owner = new Frame("Add Time");
		AddModifyTimeDialog dlg = new AddModifyTimeDialog(owner, true);
		dlg.setTitle("Add Range of Hours");
		Dimension parentDim = this.getParent().getSize();
		// Unlike the name dialogs, this puts the dialog's top-left corner at the parent's center
		// rather than centering the dialog.
		int x = this.getParent().getLocation().x + parentDim.width / 2;
		int y = this.getParent().getLocation().y + parentDim.height / 2;
		dlg.setLocation(x, y);

		TimeRange newValue = dlg.showAddTimeDialog();
		owner.dispose();

		if (newValue != null) {
			String formattedTime = formatTimeRange(newValue);
			timeRangeList.addElement(formattedTime);

			int selectedConnection = connectionsList.getSelectedIndex();
			// With no connection selected, the range is only shown in the list and is not stored.
			if (selectedConnection != -1) {
				TimeConnectionData tcData = timeData.elementAt(selectedConnection);
				tcData.addTimeRange(newValue);
			}
		}
		if (timeRangeList.getSelectedIndex() == -1) {
			modifyTimeBtn.setEnabled(false);
			deleteTimeBtn.setEnabled(false);
		}
	}

	/**
	 * modify time button action performed
	 */
	void modifyTimeBtn_ActionPerformed(ActionEvent event) {
		int selectedTimeRange = timeRangeList.getSelectedIndex();
		if (selectedTimeRange == -1) {
			return;
		}
		Frame owner = new Frame("Modify Time");
		AddModifyTimeDialog dlg = new AddModifyTimeDialog(owner, true);
		dlg.setTitle("Modify Range of Hours");
		Dimension parentDim = this.getParent().getSize();
		int x = this.getParent().getLocation().x + parentDim.width / 2;
		int y = this.getParent().getLocation().y + parentDim.height / 2;
		dlg.setLocation(x, y);

		int selectedConnection = connectionsList.getSelectedIndex();
		TimeConnectionData tcData = timeData.elementAt(selectedConnection);
		TimeRange aRange = tcData.getTimeRange(selectedTimeRange);

		TimeRange newValue = dlg.showModifyTimeDialog(aRange);
		owner.dispose();
		if (newValue != null) {
			tcData.setTimeRange(selectedTimeRange, newValue);
			String formattedTime = formatTimeRange(newValue);
			timeRangeList.replaceElement(formattedTime, selectedTimeRange);
		}
		if (timeRangeList.getSelectedIndex() == -1) {
			modifyTimeBtn.setEnabled(false);
			deleteTimeBtn.setEnabled(false);
		}
	}

	/**
	 * fillInTimeRangeList() this method is called whenever a connection label is selected to fill in the time ranges associated
	 * with this label
	 */
	public void fillInTimeRangeList() {
		timeRangeList.removeAllElements();
		int selectedItem = connectionsList.getSelectedIndex();
		if (selectedItem == -1)
			return;

		TimeConnectionData tcData = timeData.elementAt(selectedItem);
		for (int i = 0; i < tcData.numberOfTimeRanges(); i++) {
			TimeRange aRange = tcData.getTimeRange(i);
			String formattedTime = formatTimeRange(aRange);
			timeRangeList.addElement(formattedTime);
		}

		// Initially Modify and Delete should be disabled in Time Range
		// section.
		if (timeRangeList.getSelectedIndex() == -1) {
			modifyTimeBtn.setEnabled(false);
			deleteTimeBtn.setEnabled(false);
		}

	}

	/**
	 * formatTimeRange() this will convert a TimeRange Object into a String
	 */
	public String formatTimeRange(TimeRange aRange) {

		// With the "h:mm a" pattern this yields text like "9:00 AM - 5:30 PM".
		String startTimeStr = timeFormat.format(aRange.getStartTime());
		String endTimeStr = timeFormat.format(aRange.getEndTime());
		return startTimeStr + " - " + endTimeStr;
	}

	/**
	 * canClose() this method will return false iff. - an expression fails to parse - no output connection is added - time
	 * ranges are overlapping - connection labels are blank or duplicated.
	 */
	public boolean canClose() {
		// Check for valid expressions in the connection and time range containers of this customizer
		if (!connectionsContainer.parseAll()) {
			return false;
		}
		if (!timeRangeContainer.parseAll()) {
			return false;
		}

		// Only an initial capacity. The vector grows past numOutputs * 5 when there are more
		// ranges.
		Vector timeArray = new Vector(numOutputs * 5);
		if (timeData.size() <= 0) {
			invokeMessageBox("No Output Entered", "No output entered. Please enter at least one output.");
			return false;
		}

		TimeConnectionData tcData = null;

		// Iterate through time data and save time ranges into a vector.
		// This vector will be used to check overlapping time ranges
		for (int i = 0; i < timeData.size(); i++) {
			tcData = timeData.elementAt(i);
			int size = tcData.numberOfTimeRanges();
			for (int j = 0; j < size; j++) {
				timeArray.addElement(tcData.getTimeRange(j));
			}
		}

		// Check the time ranges if they have any overlaps
		if (timeArray.size() > 0) {
			// Every pair is compared across all connections, so two ranges may not overlap even
			// when they belong to different connections. For 4 ranges that is 6 comparisons.
			for (int i = 0; i < timeArray.size(); i++) {
				TimeRange aRange = (TimeRange) timeArray.elementAt(i);
				for (int j = i + 1; j < timeArray.size(); j++) {
					TimeRange aRange2 = (TimeRange) timeArray.elementAt(j);
					if (aRange.isOverlapped(aRange2)) {
						invokeMessageBox("Invalid Time Range", "Time ranges '" + formatTimeRange(aRange)
								+ "' and '" + formatTimeRange(aRange2) + "' overlap. Please reselect.");
						return false;
					}
				}
			}
		}

		TimeConnectionData tcData2 = null;

		// ====================================================
		// add warnings for duplicated or blank labels
		// ====================================================

		int[] blank_array = new int[timeData.size()];
		int[] duplicates_array = new int[timeData.size()];

		String BLANK_LABEL_WARNING = "";
		String label_blank_warning = "Blank label in connection(s):  ";
		String label_duplicate_warning = "Duplicated label(s): ";
		String failed_labels_blank = "";
		String failed_labels_duplicate = "";

		////// Initial pass get some flags set
		int blank = 1;
		int duplicate = 2;

		// Initialize the flags

		for (int i = 0; i < timeData.size(); i++) {

			tcData = timeData.elementAt(i);

			// check if label is blank

			if (tcData.getLabel().trim().equals(BLANK_LABEL_WARNING))
				blank_array[i] = blank;
			else {
				// already marked as a later duplicate of an earlier label
				if (duplicates_array[i] == 1)
					continue;
				// check if it is duplicated

				for (int j = 0; j < timeData.size(); j++) {

					if (j == i)
						continue;
					tcData2 = timeData.elementAt(j);

					// The blank test trims labels but this comparison does not, so " A" and "A"
					// are not treated as duplicates. Blank labels never take part in the duplicate
					// check.
					if (tcData.getLabel().equals(tcData2.getLabel())) {
						duplicates_array[i] = 2;
						duplicates_array[j] = 1;
					}
				}

			} // end else

		} // end for

		//// Build the fail string

		for (int i = 0; i < timeData.size(); i++) {

			// blank indexes

			if (blank_array[i] == blank) {
				// Blank entries are reported by zero-based index, for example "0;  ".
				failed_labels_blank += i + ";  ";
			}

			// duplicate indexes
			if (duplicates_array[i] == duplicate) {
				tcData2 = timeData.elementAt(i);
				failed_labels_duplicate += tcData2.getLabel() + "; ";
			}

		}

		// build message

		String message = "";

		if (!failed_labels_blank.isEmpty())
			message = message + label_blank_warning + failed_labels_blank + " ";
		if (!failed_labels_duplicate.isEmpty())
			message = message + label_duplicate_warning + failed_labels_duplicate;

		if (!message.isEmpty()) {

			invokeMessageBox("Connection Label Warnings ", message);
			return false;
		}

		// Store the time zone expression in the bean
		timeStepBean.setTimeZoneExpr(timezonePanel.getExpression());

		// The mapping must be read before vosch is reset.
		timeStepBean.setTimeData(timeData, vosch.getMapping());
		vosch.reset();
		return true;
	}

	/**
	 * add connection button action performed
	 */
	void addNameBtn_ActionPerformed(ActionEvent event) {
		Frame owner = new Frame("Name");
		ModifyConnectionNameDialog dlg = new ModifyConnectionNameDialog(owner, true);
		dlg.setTitle("Add Connection Name");
		Dimension dlgSize = dlg.getSize();
		Dimension parentDim = this.getParent().getSize();
		int x = this.getParent().getLocation().x + (parentDim.width - dlgSize.width) / 2;
		int y = this.getParent().getLocation().y + (parentDim.height - dlgSize.height) / 2;
		dlg.setLocation(x, y);
		String newName = dlg.showDialog("");
		owner.dispose();
		if (newName != null) {

			// do not allow the connection name to be "The Rest"
			if (DEFAULT_BRANCH_LABEL.equalsIgnoreCase(newName.trim())) {
				invokeMessageBox("Restricted Name", "Connection name '" + DEFAULT_BRANCH_LABEL
						+ "' is reserved for system usage.");
				return;
			}

			// Insert the new connection before the default branch and move
			// the default branch mapping behind it.

			// remove the default branch mapping
			Object val = vosch.returnAndRemoveOutput(theRestIndex);

			// add the new mapping to the list
			connectionsList.insertElementAt(newName, theRestIndex);

			// add the new connection to the data
			TimeConnectionData tcData = new TimeConnectionData(newName);
			timeData.insertElementAt(tcData, theRestIndex);

			// set the current selected item to the new connection name
			int addedIndex = theRestIndex;

			// add a new mapping to the output vector
			vosch.addOutput();
			// Tracks the connection count. canClose uses it only to size its range vector.
			numOutputs++;

			// set the default branch index again since we have added an output

			theRestIndex = getDefaultBranchIndex();

			vosch.addOutput(theRestIndex, val);
			// select the item
			connectionsList.setSelectedIndex(addedIndex);
		}

		if (connectionsList.getSelectedIndex() == -1) {
			modifyNameBtn.setEnabled(false);
			deleteNameBtn.setEnabled(false);
			addTimeBtn.setEnabled(false);
		} else {
			modifyNameBtn.setEnabled(true);
			deleteNameBtn.setEnabled(true);
			addTimeBtn.setEnabled(true);
		}
		fillInTimeRangeList();
	}

	/**
	 * delete connection button action performed
	 */
	void deleteNameBtn_ActionPerformed(ActionEvent event) {

		int selectedItem = connectionsList.getSelectedIndex();
		if (selectedItem == -1) {
			return;
		}

		// delete the connection data
		timeData.removeElementAt(selectedItem);

		// delete the connection label
		connectionsList.removeElementAt(selectedItem);

		// remove the mapping value at the index
		vosch.removeOutput(selectedItem);

		// reset the default index
		theRestIndex = getDefaultBranchIndex();

		if (connectionsList.getSelectedIndex() == -1) {
			modifyNameBtn.setEnabled(false);
			deleteNameBtn.setEnabled(false);
			addTimeBtn.setEnabled(false);
		} else {
			modifyNameBtn.setEnabled(true);
			deleteNameBtn.setEnabled(true);
			addTimeBtn.setEnabled(true);
		}
		fillInTimeRangeList();

	}

	private void invokeMessageBox(String title, String msg) {
		// Beeps and then shows a modal error dialog over this panel.
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
	}

}
