package se.belbezo.facilialib.gui.util.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

/**
 * The standard message, error, confirm and exception dialogs, owned by the workbench window
 * unless a parent is given. Exceptions are also logged.
 */
public class Dialogs {
	private static final String ERROR = "Error";
	private static final String CONFIRM = "Confirm";

	protected Dialogs() {
	}

	private static Component owner(Component parent) {
		if (parent != null) {
			return parent;
		}
		return Workbench.isCreated() ? Workbench.getFrame() : null;
	}

	private static String title() {
		String name = Resources.getApplicationName();
		return name != null ? name : "";
	}

	// ---------------------------------------------------------------- messages

	public static void message(String message) {
		message(null, title(), message);
	}

	public static void message(String title, String message) {
		message(null, title, message);
	}

	public static void message(Component parent, String message) {
		message(parent, title(), message);
	}

	public static void message(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(owner(parent), message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void warning(String message) {
		JOptionPane.showMessageDialog(owner(null), message, title(), JOptionPane.WARNING_MESSAGE);
	}

	public static void error(String message) {
		error(null, ERROR, message);
	}

	public static void error(String title, String message) {
		error(null, title, message);
	}

	public static void error(Component parent, String message) {
		error(parent, ERROR, message);
	}

	public static void error(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(owner(parent), message, title, JOptionPane.ERROR_MESSAGE);
	}

	// ---------------------------------------------------------------- confirmations

	/** @param message a text or a component to show */
	public static boolean confirm(Object message) {
		return confirm((Component) null, CONFIRM, message);
	}

	/** @param message a text or a component to show */
	public static boolean confirm(String title, Object message) {
		return confirm((Component) null, title, message);
	}

	public static boolean confirm(Component parent, String message) {
		return confirm(parent, CONFIRM, (Object) message);
	}

	public static boolean confirm(Component parent, String title, Object message) {
		return JOptionPane.showConfirmDialog(owner(parent), message, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION;
	}

	/**
	 * A confirmation the user may turn off: once "Do not ask again" was ticked and confirmed, the
	 * boolean preference <code>preference</code> is set and later calls return true at once.
	 */
	public static boolean confirm(String title, String message, String preference) {
		if (Resources.getBooleanPreference(preference, false)) {
			return true;
		}
		JCheckBox dontAsk = new JCheckBox("Do not ask again");
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new javax.swing.JLabel(message), BorderLayout.CENTER);
		panel.add(dontAsk, BorderLayout.SOUTH);
		boolean ok = confirm((Component) null, title, panel);
		if (ok && dontAsk.isSelected()) {
			Resources.putBooleanPreference(preference, true);
		}
		return ok;
	}

	// ---------------------------------------------------------------- exceptions

	public static void exception(Throwable e) {
		exception(null, ERROR, e.getMessage(), e);
	}

	public static void exception(String message, Throwable e) {
		exception(null, ERROR, message, e);
	}

	public static void exception(Component parent, Throwable e) {
		exception(parent, ERROR, e.getMessage(), e);
	}

	public static void exception(Component parent, String message, Throwable e) {
		exception(parent, ERROR, message, e);
	}

	/** Logs the exception and shows the message with the stack trace below it. */
	public static void exception(Component parent, String title, String message, Throwable e) {
		Resources.log(message, e);
		StringWriter trace = new StringWriter();
		if (e != null) {
			e.printStackTrace(new PrintWriter(trace));
		}
		JTextArea area = new JTextArea(trace.toString());
		area.setEditable(false);
		JScrollPane scroll = new JScrollPane(area);
		scroll.setPreferredSize(new Dimension(500, 200));
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new javax.swing.JLabel(message != null ? message : String.valueOf(e)), BorderLayout.NORTH);
		panel.add(scroll, BorderLayout.CENTER);
		JOptionPane.showMessageDialog(owner(parent), panel, title, JOptionPane.ERROR_MESSAGE);
	}

	// ---------------------------------------------------------------- input

	/** Asks for a whole number; -1 when cancelled or not a number. */
	public static int showInputDialog(Component parent, String message, String title, int initial) {
		Object answer = JOptionPane.showInputDialog(owner(parent), message, title, JOptionPane.QUESTION_MESSAGE, null,
				null, String.valueOf(initial));
		try {
			return answer != null ? Integer.parseInt(answer.toString().trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A text to write in a text area below the label; <code>null</code> when cancelled. */
	public static String showTextAreaMessageDialog(Component parent, String title, String label, String text) {
		JTextArea area = new JTextArea(text, 10, 40);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		if (label != null) {
			panel.add(new javax.swing.JLabel(label), BorderLayout.NORTH);
		}
		panel.add(new JScrollPane(area), BorderLayout.CENTER);
		int answer = JOptionPane.showConfirmDialog(owner(parent), panel, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? area.getText() : null;
	}

	/** @return the chosen value, or <code>null</code> when cancelled */
	public static Object showInputDialog(Component parent, String message, String title, Object[] values,
			Object initial) {
		return JOptionPane.showInputDialog(owner(parent), message, title, JOptionPane.QUESTION_MESSAGE, null,
				values, initial);
	}
}
