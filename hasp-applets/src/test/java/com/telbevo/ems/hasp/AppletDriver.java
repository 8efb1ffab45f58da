package com.telbevo.ems.hasp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives an applet shown by the applet host the way a user would: finds the dialogs it opens,
 * reads their texts and presses their buttons, presses the applet's own buttons off the test
 * thread (their handlers may open modal dialogs) and waits for what follows.
 */
class AppletDriver {

	static void waitUntil(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; dialogs: " + dialogTexts());
			Thread.sleep(100);
		}
	}

	/** The texts of a component tree: labels, buttons, text fields, in tree order. */
	static List<String> texts(Container root) {
		List<String> texts = new ArrayList<String>();
		for (Component c : root.getComponents()) {
			if (c instanceof JLabel && ((JLabel) c).getText() != null)
				texts.add(((JLabel) c).getText());
			else if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null)
				texts.add(((AbstractButton) c).getText());
			else if (c instanceof JTextComponent)
				texts.add(((JTextComponent) c).getText());
			else if (c instanceof JList)
				for (int i = 0; i < ((JList<?>) c).getModel().getSize(); i++)
					texts.add(String.valueOf(((JList<?>) c).getModel().getElementAt(i)));
			if (c instanceof Container)
				texts.addAll(texts((Container) c));
		}
		return texts;
	}

	static JDialog visibleDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JDialog) w;
		return null;
	}

	/** The showing dialog that has a button with this text. */
	static JDialog dialogWith(String button) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && find(((JDialog) w).getContentPane(), button) != null)
				return (JDialog) w;
		return null;
	}

	/** The first component of this type in a tree. */
	static <T> T first(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T t = first((Container) c, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static List<String> dialogTexts() {
		JDialog d = visibleDialog();
		return d == null ? new ArrayList<String>() : texts(d.getContentPane());
	}

	/** Waits for a dialog and gives its texts. */
	static String awaitDialog(long millis) throws InterruptedException {
		waitUntil("a dialog", millis, () -> visibleDialog() != null);
		return String.join("|", texts(visibleDialog().getContentPane()));
	}

	/** Presses the button with this text in the visible dialog. */
	static void answer(String button) throws Exception {
		JDialog d = dialogWith(button) != null ? dialogWith(button) : visibleDialog();
		AbstractButton b = find(d.getContentPane(), button);
		if (b == null)
			throw new AssertionError("no button " + button + " in " + texts(d.getContentPane()));
		// an option pane that has not finished showing undoes an early click
		waitUntil(button + " to show", 5000, b::isShowing);
		Thread.sleep(300);
		SwingUtilities.invokeLater(b::doClick);
		waitUntil("the dialog to close", 5000, () -> !d.isShowing());
	}

	static AbstractButton find(Container root, String text) {
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton b = find((Container) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Presses a button as the user does, leaving the test thread free for the dialogs it opens. */
	static void press(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}
}
