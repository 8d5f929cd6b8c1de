/*
 * A Swing dialog for picking a time range within one day in 15-minute steps. The start list holds
 * every quarter hour from midnight through the next midnight. Picking a start rebuilds the end
 * list with the quarter hours left in the day, each labelled with its length from the start. List
 * indices convert straight to millisecond offsets from midnight in getTimeRange, and showRange
 * does the reverse. The show methods reset the shared ok flag, call show(), and return a TimeRange
 * only if the OK handler set ok before dispose().
 */
package com.cisco.wf.steps.ivr;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays a time picker with several features.
 */
public class AddModifyTimeDialog extends javax.swing.JDialog {
	/**
	 * Set by the OK and Cancel handlers, reset to false before each show(), and read once show()
	 * returns.
	 */
	private boolean ok = false;

	protected SimpleDateFormat timeFormat;
	// For simplicity, the time picker is limited to quarter hour intervals
	private static final int TIME_INCREMENT = 15; // in minutes
	/**
	 * 15 * 60 * 1000 = 900,000 ms per list step, used to turn list indices into millisecond
	 * offsets.
	 */
	private static final long TIME_INCREMENT_MS = 
		TIME_INCREMENT * 60L * 1000L;
	/**
	 * (24 * 60) / 15 = 96 steps per day; the start list gets 97 entries because its fill loop runs
	 * to this bound inclusive.
	 */
	private static final int TOTAL_INCREMENTS = (24 * 60)/TIME_INCREMENT;

	/**
	 * Exceptions from jbInit are not rethrown: they are reported with a beep and an error box, and
	 * the dialog may then be only partly built.
	 */
	public AddModifyTimeDialog(Frame parent) {
		super(parent);
		try {
			jbInit();
		} catch (Exception e) {
			java.awt.Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(null, e.getMessage(),
				"Add/Modify Time", JOptionPane.ERROR_MESSAGE);
		}
	}
    private void jbInit() throws Exception {
        // With a null layout, every component is placed by its setBounds call below; addNotify
        // later grows the 407x305 size by the window insets.
        getContentPane().setLayout(null);
        setSize(407,305);
        setVisible(false);
        StartTimeLabel.setText("Start Time:");
        getContentPane().add(StartTimeLabel);
        StartTimeLabel.setForeground(java.awt.Color.black);
        StartTimeLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        StartTimeLabel.setBounds(12,12,60,24);
        // The text fields are read-only and are filled only from list selections.
        startTimeField.setEditable(false);
        getContentPane().add(startTimeField);
        startTimeField.setBounds(72,12,72,24);
        EndTimeLabel.setText("End Time:");
        getContentPane().add(EndTimeLabel);
        EndTimeLabel.setForeground(java.awt.Color.black);
        EndTimeLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        EndTimeLabel.setBounds(168,12,60,24);
        endTimeField.setEditable(false);
        getContentPane().add(endTimeField);
        endTimeField.setBounds(228,12,168,24);
        startTimeListLabel.setText("Start Time List:");
        getContentPane().add(startTimeListLabel);
        startTimeListLabel.setForeground(java.awt.Color.black);
        startTimeListLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        startTimeListLabel.setBounds(12,48,96,24);
        getContentPane().add(startTimeList);
        startTimeList.setBounds(12,72,132,180);
        endTimeListLabel.setText("End Time List:");
        getContentPane().add(endTimeListLabel);
        endTimeListLabel.setForeground(java.awt.Color.black);
        endTimeListLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        endTimeListLabel.setBounds(168,48,96,24);
        getContentPane().add(endTimeList);
        endTimeList.setBounds(192,72,204,180);
        okBtn.setText("OK");
        okBtn.setActionCommand("OK");
        getContentPane().add(okBtn);
        okBtn.setFont(new java.awt.Font("Dialog", 0, 12));
        okBtn.setBounds(84,264,84,24);
        cancelBtn.setText("Cancel");
        cancelBtn.setActionCommand("Cancel");
        getContentPane().add(cancelBtn);
        cancelBtn.setFont(new java.awt.Font("Dialog", 0, 12));
        cancelBtn.setBounds(192,264,84,24);

		// One SymAction serves both buttons and tells them apart by event source.
		SymAction lSymAction = new AddModifyTimeDialog.SymAction();
		okBtn.addActionListener(lSymAction);
		cancelBtn.addActionListener(lSymAction);

		// Fill in the time list elements in 15-min increments.  This will
		// be referenced by the selection indices (i.e. represent 15
		// minutes in the day and 3 hours and 15 minutes, etc.)
		timeFormat = new SimpleDateFormat("h:mm a");
		Calendar aTime = Calendar.getInstance();
		// The time zone settings removed daylight savings time (DST)
                TimeZone tz = aTime.getTimeZone();
                // A SimpleTimeZone built from only the raw offset has no DST rules, so each
                // 15-minute add moves the shown clock by exactly 15 minutes, even on a DST change
                // day; the formatter uses the same zone so the labels match.
                tz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());
                aTime.setTimeZone(tz);
                timeFormat.setTimeZone(tz);
                // reset the time to midnight
                aTime.set(Calendar.HOUR_OF_DAY, 0);
                aTime.set(Calendar.MINUTE, 0);
		
		// Index i is i quarter hours after midnight, e.g. index 13 is 3:15 AM; index 96 wraps back
		// to 12:00 AM, the end of the day.
		for(int i=0; i<=TOTAL_INCREMENTS; i++) {
			String timeStr = timeFormat.format(aTime.getTime());
			startTimeList.addElement(timeStr);
			
			aTime.add(Calendar.MINUTE, TIME_INCREMENT);
		}

		// Add the listeners after the time list is filled in
		ListSelectionListener startTimeListItemListener =
			new ListSelectionListener() {
			// The end list is rebuilt before the fields are set, and the end field is cleared
			// because the old end choice pointed into the entries just removed.
			public void valueChanged(ListSelectionEvent e) {
				fillInEndTimeList();
				startTimeField.setText(startTimeList.getSelectedItem());
				endTimeField.setText("");
			}
		};
		startTimeList.addListSelectionListener(startTimeListItemListener);

		ListSelectionListener endTimeListItemListener = 
			new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The end field mirrors the end list selection, so it shows the time and its
				// duration label.
				endTimeField.setText(endTimeList.getSelectedItem());
			}
		
		};
		endTimeList.addListSelectionListener(endTimeListItemListener);

	}
	
	public AddModifyTimeDialog() {
		this((Frame)null);
	}

	public AddModifyTimeDialog(Frame frame, boolean modal) {
		this(frame);
		setModal(modal);
	}

	public AddModifyTimeDialog(String sTitle) {
		this();
		setTitle(sTitle);
	}

	/**
	 * Each time the dialog is shown, it is moved to the fixed position (50, 50) first.
	 */
	public void setVisible(boolean b) {
		if (b) {
			setLocation(50, 50);
		}
		super.setVisible(b);
	}

	static public void main(String args[]) {
		(new AddModifyTimeDialog()).setVisible(true);
	}

	/**
	 * The size is read before super.addNotify() creates the peer, because the insets are known
	 * only afterwards; e.g. with a top inset of 23 and 4 on the other sides, 407x305 becomes
	 * 415x332.
	 */
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		if (frameSizeAdjusted)
			return;
		// The flag makes the inset growth happen once, so a later addNotify does not enlarge the
		// window again.
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets and menu bar
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}

	// Used by addNotify
	boolean frameSizeAdjusted = false;

	javax.swing.JLabel StartTimeLabel = new javax.swing.JLabel();
	com.cisco.swing.TextField startTimeField = 
		new com.cisco.swing.TextField();
	javax.swing.JLabel EndTimeLabel = new javax.swing.JLabel();
	com.cisco.swing.TextField endTimeField = 
		new com.cisco.swing.TextField();
	javax.swing.JLabel startTimeListLabel = new javax.swing.JLabel();
	com.cisco.swing.List startTimeList = new com.cisco.swing.List();
	javax.swing.JLabel endTimeListLabel = new javax.swing.JLabel();
	/**
	 * End list entry i means i + 1 steps after the selected start.
	 */
	com.cisco.swing.List endTimeList = new com.cisco.swing.List();
	javax.swing.JButton okBtn = new javax.swing.JButton();
	javax.swing.JButton cancelBtn = new javax.swing.JButton();

	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == okBtn)
				okBtn_actionPerformed(event);
			else if (object == cancelBtn)
				cancelBtn_actionPerformed(event);
		}
	}

	/**
	 * dispose() ends show(), and the caller then reads ok.
	 */
	void okBtn_actionPerformed(java.awt.event.ActionEvent event) {
		ok = true;
		dispose();
			 
	}

	void cancelBtn_actionPerformed(java.awt.event.ActionEvent event) {
		ok = false;
		dispose();
			 
	}

	/**
	 * aRange must be non-null. The lists are preselected before ok is reset, and null is returned
	 * on Cancel or when either list has no selection.
	 */
	TimeRange showModifyTimeDialog(TimeRange aRange) {
		showRange(aRange);
		
		ok = false;
		show();
		if(ok) {
			return getTimeRange();
		}
		return null;
	}

	/**
	 * The lists are not cleared here, so a reused dialog starts from its earlier selections.
	 */
	TimeRange showAddTimeDialog() {
		ok = false;
		show();
		if(ok) {
			return getTimeRange();
		}
		return null;
	}

	/**
	 * When the user selects a time value from the start time list,
	 * fill in the end time list with the next values remaining in the
	 * day.
	 */
	private void fillInEndTimeList() {
		endTimeList.removeAllElements();
		int index = startTimeList.getSelectedIndex();
		Calendar aTime = Calendar.getInstance();
		// the following turns off DST or else endTimeList would have an extra
		// hour that would cause a difference parsing error
		TimeZone tz = aTime.getTimeZone();
		tz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());
		aTime.setTimeZone(tz);
		aTime.set(Calendar.HOUR_OF_DAY, 0);
		aTime.set(Calendar.MINUTE, 0);
		// The first end entry is one step after the start, e.g. start index 13 (3:15 AM) gives a
		// first end of 3:30 AM.
		aTime.add(Calendar.MINUTE, (index+1)*TIME_INCREMENT);
		
		String timeStr = timeFormat.format(aTime.getTime());

		int minutes = 0;
		int hours = 0;
		// Runs TOTAL_INCREMENTS - index times, so the last entry is always midnight at the end of
		// the day; start index 13 gives 83 entries, and index 96 gives none.
		for(int i=1; i<=TOTAL_INCREMENTS - index; i++) {
			timeStr = timeFormat.format(aTime.getTime());
			
			// The hours and minutes count the duration from the start, not the clock time; e.g.
			// the fifth entry is 1 hour 15 minutes and gets "(1 hours 15 minutes)".
			minutes += TIME_INCREMENT;
			if(minutes == 60) {
				minutes = 0;
				hours++;
			}

			String hoursStr;
			if (hours == 0) {
				hoursStr = "";
			} else {
				hoursStr = hours + " hours";
			}
			String minutesStr;
			if (minutes == 0) {
				minutesStr = "";
			} else {
				minutesStr = minutes + " minutes";
			}
			String difference;
			// Both counters can never be zero here, because minutes rises before the first label
			// is built.
			if (hours == 0) {
				difference = "(" + minutesStr + ")";
			} else if (minutes == 0) {
				difference = "(" + hoursStr + ")";
			} else { // hours > 0 and minutes > 0
				difference = "(" + hoursStr + " " + minutesStr + ")";
			}

			endTimeList.addElement(timeStr + " " + difference);
			
			aTime.add(Calendar.MINUTE, TIME_INCREMENT);
		}
	}

	/**
	 * Use the start and end time lists to construct a time range
	 * 
	 */
	private TimeRange getTimeRange() {
		if (startTimeList.getSelectedIndex() < 0 || endTimeList.getSelectedIndex() < 0) {
			return null;
		}
		// Start index 13 and end index 4 give start 13 * 900,000 = 11,700,000 ms (3:15 AM) and end
		// 11,700,000 + 5 * 900,000 = 16,200,000 ms (4:30 AM).
		long start = startTimeList.getSelectedIndex() * TIME_INCREMENT_MS;
		long end = start + (endTimeList.getSelectedIndex() + 1) *
			TIME_INCREMENT_MS;
		return new TimeRange(start, end);
	}

	/*
	 * Highlight the start and end points in the time list based on the 
	 * given range.
	 */
	private void showRange(TimeRange aRange) {
		// This is the inverse of getTimeRange. Integer division drops any offset that is not on a
		// quarter hour, and the 16,200,000 - 11,700,000 example maps back to end index 4.
		startTimeList.setSelectedIndex(
			(int)(aRange.getStart()/TIME_INCREMENT_MS));
		// The end list is rebuilt for the new start before an index is chosen in it.
		fillInEndTimeList();
		endTimeList.setSelectedIndex(
			(int)((aRange.getEnd() - aRange.getStart())/
			TIME_INCREMENT_MS - 1));

		startTimeField.setText(startTimeList.getSelectedItem());
		endTimeField.setText(endTimeList.getSelectedItem());
	}
}
