package se.belbezo.facilialib.gui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * A view shown in a dialog with an OK/Cancel {@link ConfirmPanel} below it. The constructor builds
 * the dialog: {@link #createActions()}, {@link #createComponents()}, then
 * {@link #createContentPane()} (by default {@link #createView()} and {@link #createConfirmPanel()}),
 * and sizes it ({@link #getDefaultSize()}, else packed).
 * Subclass fields set by these hooks must therefore have no initializers. Closing the window
 * cancels; {@link #confirm()} and {@link #cancel()} hide the dialog and {@link #release()} it.
 */
public abstract class AbstractDialog implements IConfirmable {
	private final ActionMap actionMap = new ActionMap();
	private final JDialog dialog;
	private JComponent view;
	private ConfirmPanel confirmPanel;
	private boolean confirmed;

	public AbstractDialog() {
		this(true);
	}

	public AbstractDialog(boolean modal) {
		this(Workbench.isCreated() ? Workbench.getFrame() : null, modal);
	}

	public AbstractDialog(JFrame owner, boolean modal) {
		this((Window) owner, modal);
	}

	public AbstractDialog(JDialog owner, boolean modal) {
		this((Window) owner, modal);
	}

	public AbstractDialog(Window owner, boolean modal) {
		dialog = new JDialog(owner);
		dialog.setModal(modal);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		createActions();
		createComponents();
		dialog.setContentPane(createContentPane());
		Dimension size = getDefaultSize();
		if (size != null) {
			dialog.setSize(size);
		} else {
			dialog.pack();
		}
		dialog.setLocationRelativeTo(owner);
	}

	public ActionMap getActionMap() {
		return actionMap;
	}

	/** Creates the components (after the actions, before the view). */
	protected void createComponents() {
	}

	/** Creates the actions and puts them into the action map (first). */
	protected void createActions() {
	}

	/** Lays out the components; by default an empty panel. */
	protected JComponent createView() {
		return new JPanel();
	}

	/** The view (made by createView when the dialog is built). */
	public JComponent getView() {
		if (view == null) {
			view = createView();
		}
		return view;
	}

	/** Enables and disables the actions after the state. */
	public void validateActions() {
	}

	/** Lets go of the model and its listeners. */
	protected void release() {
	}

	public JDialog getDialog() {
		return dialog;
	}

	/** The confirm panel, created on first use (subclasses may reach it in createComponents). */
	public ConfirmPanel getConfirmPanel() {
		if (confirmPanel == null) {
			confirmPanel = createConfirmPanel();
		}
		return confirmPanel;
	}

	/** Enables the OK button. */
	public void setOkEnabled(boolean enabled) {
		if (getConfirmPanel() != null) {
			confirmPanel.setOkEnabled(enabled);
		}
	}

	public void setOkLabel(String label) {
		if (getConfirmPanel() != null) {
			confirmPanel.setOkLabel(label);
		}
	}

	/** The confirm panel below the view; <code>null</code> for none. */
	protected ConfirmPanel createConfirmPanel() {
		return new ConfirmPanel(this);
	}

	/** The initial size of the dialog; <code>null</code> packs it. */
	public Dimension getDefaultSize() {
		return null;
	}

	/** The content of the dialog: the view with the confirm panel below it. */
	protected JComponent createContentPane() {
		return buildPanel();
	}

	/** A tool bar above the view, or <code>null</code>. */
	protected JToolBar getToolBar() {
		return null;
	}

	/** The view with the tool bar above and the confirm panel below it. */
	public JPanel buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getView(), BorderLayout.CENTER);
		JToolBar toolBar = getToolBar();
		if (toolBar != null) {
			panel.add(toolBar, BorderLayout.NORTH);
		}
		if (confirmPanel == null) {
			confirmPanel = createConfirmPanel();
		}
		if (confirmPanel != null) {
			panel.add(confirmPanel, BorderLayout.SOUTH);
		}
		return panel;
	}

	/** Validates the actions and shows the dialog. */
	public void showDialog() {
		confirmed = false;
		validateActions();
		dialog.setVisible(true);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/** Whether the dialog was closed without confirming. */
	public boolean isCancelled() {
		return !confirmed;
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	/** Shows the exception (and logs it), over the dialog. */
	protected void exception(Throwable e) {
		Dialogs.exception(dialog, e);
	}

	protected void exception(String message, Throwable e) {
		Dialogs.exception(dialog, message, e);
	}

	public void confirm() {
		confirmed = true;
		dialog.setVisible(false);
		release();
	}

	public void cancel() {
		confirmed = false;
		dialog.setVisible(false);
		release();
	}
}
