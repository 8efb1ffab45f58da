package com.telbevo.ems.hasp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A month calendar shown in the dialog it is given. Picking a day writes it into the target field
 * as MM/dd/yyyy and closes the dialog; the arrows change the month.
 */
public class DatePickerAWT {

	private static final String[] DAYS = { "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa" };

	private final JTextField target;
	private final JDialog host;
	/** The first day of the month shown. */
	private final Calendar month = Calendar.getInstance();

	public DatePickerAWT(JTextField target, JDialog host) {
		this.target = target;
		this.host = host;
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	/** Fills the dialog with the current month and shows it. */
	public void displayDate() {
		fill();
		host.setVisible(true);
	}

	private void fill() {
		JPanel header = new JPanel(new BorderLayout());
		JButton previous = new JButton("<");
		JButton next = new JButton(">");
		previous.addActionListener(e -> move(-1));
		next.addActionListener(e -> move(1));
		header.add(previous, BorderLayout.WEST);
		header.add(new JLabel(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), SwingConstants.CENTER), BorderLayout.CENTER);
		header.add(next, BorderLayout.EAST);

		JPanel days = new JPanel(new GridLayout(0, 7));
		for (String day : DAYS) {
			days.add(new JLabel(day, SwingConstants.CENTER));
		}
		int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int i = 0; i < blanks; i++) {
			days.add(new JLabel());
		}
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			JButton button = new JButton(Integer.toString(day));
			button.setMargin(new Insets(0, 0, 0, 0));
			// Nimbus, the calendar's look and feel, keeps its own wide margins but for a smaller size
			button.putClientProperty("JComponent.sizeVariant", "mini");
			button.updateUI();
			final int picked = day;
			button.addActionListener(e -> pick(picked));
			days.add(button);
		}
		host.getContentPane().removeAll();
		host.getContentPane().add(header, BorderLayout.NORTH);
		host.getContentPane().add(days, BorderLayout.CENTER);
		host.validate();
		host.repaint();
	}

	private void move(int months) {
		month.add(Calendar.MONTH, months);
		fill();
	}

	private void pick(int day) {
		Calendar date = (Calendar) month.clone();
		date.set(Calendar.DAY_OF_MONTH, day);
		target.setText(new SimpleDateFormat("MM/dd/yyyy").format(date.getTime()));
		host.dispose();
	}
}
