package se.belbezo.facilialib.gui.workbench;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * Base of the editing tools: the panel is built once by {@link #buildPanel()}, the actions once by
 * {@link #createActions()}. As action listener of its panels (calculator, function list...) it
 * passes each event's command text on to the receiver, with the panel as the source.
 */
public abstract class AbstractEditingTool implements IEditingTool, ActionListener {
	private JPanel view;
	private Action[] actions;
	private IValueReceiver receiver;
	private Dimension preferredSize;

	protected abstract JPanel buildPanel();

	protected Action[] createActions() {
		return new Action[0];
	}

	public JPanel getView() {
		if (view == null) {
			view = buildPanel();
		}
		return view;
	}

	public Action[] getActions() {
		if (actions == null) {
			actions = createActions();
		}
		return actions;
	}

	/** The size the tool would like to have; by default its view's. */
	public Dimension getPreferredSize() {
		return preferredSize != null ? preferredSize : getView().getPreferredSize();
	}

	public void setPreferredSize(Dimension size) {
		preferredSize = size;
	}

	public IValueReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(IValueReceiver receiver) {
		this.receiver = receiver;
	}

	public void actionPerformed(ActionEvent e) {
		if (receiver != null) {
			receiver.valueReceived(e.getSource(), e.getActionCommand());
		}
	}

	public void showTool(Class<?> valueClass) {
	}

	public void setCurrentWord(String word) {
	}

	public List<String> getAutoCompleteOptions() {
		return Collections.emptyList();
	}
}
