/*
 * A panel with a read-only text field and a "..." button for choosing one output reference. The
 * button opens a lazily created dialog holding a ResultSelectPanel in single-result mode. It
 * passes the current reference in and stores whatever the dialog returns. setOutputReference
 * updates the text and fires a "selected-results" property change, so listeners learn of each
 * choice.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

/**
 * Non-editable text field showing the selected result, with a button
 * that opens a dialog to browse for a result.
 */
public class ResultSelectButtonPanel extends AbstractPanel {
	
	public final static String ACTION_BROWSE = "browse";
	private JTextField textField;
	OutputReference reference;
	/**
	 * Created on first browse or filter change and reused after that, so filters and selections
	 * stay with it across openings.
	 */
	public BrowseDialog dialog;
	
	@Override
	protected void createActions() {
		Action action = new BrowseAction();
		getActionMap().put(ACTION_BROWSE, action);
	}
	
	@Override
	protected JComponent createView() {
		JPanel view = ComponentFactory.createPanel(new BorderLayout());
		view.setLayout(new BorderLayout());
		// This requires textField to be built by createComponents before the view is created.
		view.add(textField);
		AbstractButton browseButton = ComponentFactory.createButton(getActionMap().get(ACTION_BROWSE));
		view.add(browseButton, BorderLayout.EAST);
		return view;
	}
	
	public void addFilter(TreeModelTransformer.Filter filter) {
		// Adding a filter creates the dialog if it does not exist yet.
		createDialog().resultP.addFilter(filter);
	}
	
	public void removeFilter(TreeModelTransformer.Filter filter) {
		createDialog().resultP.removeFilter(filter);
	}

	/**
	 * The hidden-indices flag is only applied when the dialog is created, so setIndicesHidden must
	 * be called before the first browse or filter call to take effect.
	 */
	private BrowseDialog createDialog() {
		if (dialog == null){
			dialog = new BrowseDialog();
			dialog.resultP.setIndicesHidden(hideIndexPanel);
		}
		return dialog;
	}
	
	@Override
	protected void createComponents() {
		textField = ComponentFactory.createTextField(30);
		textField.setEditable(false);
	}
	
	private boolean hideIndexPanel;
	public void setIndicesHidden(boolean indicesHidden){
		this.hideIndexPanel = indicesHidden;
	}

	public class BrowseDialog extends AbstractDialog {
		ResultSelectPanel resultP;
		private boolean cancelled;
		
		public BrowseDialog() {
			this.getDialog().setSize(500, 500);
		}
		
		@Override
		protected void createComponents() {
			super.createComponents();
			resultP = new ResultSelectPanel();
			resultP.setMode(ResultSelectPanel.EMode.SINGLE_RESULT);
		}

		@Override
		protected JComponent createView() {
			return resultP;
		}
		
		/**
		 * This blocks until the dialog closes. If it was cancelled, the passed reference is
		 * returned unchanged.
		 */
		public OutputReference showDialog(OutputReference ref) {
			resultP.readValue(ref);
			// Reset on every showing so that a cancel from an earlier showing does not discard
			// this selection.
			cancelled = false;
			super.showDialog();
			if (!cancelled)
				ref = (OutputReference)resultP.storeValue();
			// The panel is disconnected after each showing, whether or not it was cancelled.
			resultP.disconnect();
			return ref;
		}
		
		@Override
		public void cancel() {
			cancelled = true;
			super.cancel();
		}
		
		@Override
		protected void release() {
			super.release();
		}
	}
	
	public class BrowseAction extends AbstractAction {
		public BrowseAction() {
			super("...");
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			// The result is set even when unchanged, so a cancel still refreshes the text and
			// fires an event with equal old and new values, which PropertyChangeSupport
			// suppresses.
			OutputReference ref = createDialog().showDialog(getOutputReference());
			setOutputReference(ref);
		}
	}

	private OutputReference outputReference;
	public OutputReference getOutputReference() {
		return outputReference;
	}
	
	public void setOutputReference(OutputReference ref) {
		OutputReference old = outputReference;
		// A null reference clears the text field.
		if (ref == null)
			textField.setText("");
		else
			textField.setText(ref.toString());
		outputReference = ref;
		// Listeners receive the previous and new references under the "selected-results" name.
		support.firePropertyChange("selected-results", old, ref);		
	}
	
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		support.addPropertyChangeListener(propertyName, listener);
	}
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		support.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Disabling the browse action also disables its button, since the button was built from that
	 * action.
	 */
	public void setEnabled(boolean enabled) {
		textField.setEnabled(enabled);
		getActionMap().get(ACTION_BROWSE).setEnabled(enabled);
	}
}
