/*
 * Lays out an expression block's value editor: a dimension panel on top, the entry table with an
 * arguments panel beside it, and editing tools underneath. readValues fills the table through the
 * superclass, points the arguments panel at the same container and listens to that container for
 * property changes; release undoes both. Editability set through setEditable is passed on to the
 * arguments panel.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.math.common.IArgumentable;

public class ExpressionValuePanel extends BlockValuePanel {

	public static final Object ACTION_CREATE_ARGUMENT;
	public static final Object ACTION_REMOVE_ARGUMENT;

	static {
		ACTION_CREATE_ARGUMENT = "create-argument";
		ACTION_REMOVE_ARGUMENT = "remove-argument";
	}

	private ArgumentsPanel argumentsP;

	private PropertyChangeListener argumentNameHandler;

	@Override
	protected void createComponents() {
		super.createComponents();
		// The superclass components are created first, then the arguments panel that createView
		// places beside the table.
		argumentsP = new ArgumentsPanel();
	}

	@Override
	protected JPanel createView() {
		addEditingTools();
		dimensionP = new AbstractValuePanel.DimensionPanel(this);
		JPanel tableP = createTablePanel();
		// Three columns: a wide growing table column, a 10dlu gap and a narrower growing arguments
		// column; the rows hold the dimension panel, the growing table row and the editing tools,
		// separated by 3dlu gaps.
		FormLayout layout = new FormLayout("400dlu:grow,10dlu,50dlu:grow", "pref, 3dlu, 20dlu:grow, 3dlu, pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();
		builder.add(dimensionP, cc.xyw(1, 1, 3, "f,f"));
		builder.add(tableP, cc.xy(1, 3, "fill,fill"));
		builder.add(argumentsP.getView(), cc.xy(3, 3, "fill,fill"));
		builder.add(editingToolContainer.getView(), cc.xyw(1, 5, 3));
		return builder.getPanel();
	}

	public void readValues(DataModel dataModel, IDataObject container) {
		super.readValues(dataModel, container);
		if (container != null) {
			// Created once and reused, so release removes the same instance that was added.
			if (argumentNameHandler == null) {
				argumentNameHandler = new ArgumentNameHandler();
			}
			container.addPropertyChangeListener(argumentNameHandler);
		}
		// The container is cast to IArgumentable, so a container of another type throws
		// ClassCastException; a null container reaches the arguments panel as null.
		argumentsP.readValues((IArgumentable) container);
	}

	@Override
	public void release() {
		// Clears the arguments panel and detaches the listener before super.release runs.
		argumentsP.readValues(null);
		if (editedObject != null) {
			editedObject.removePropertyChangeListener(argumentNameHandler);
		}
		super.release();
	}

	@Override
	protected void setEditable(boolean editable) {
		super.setEditable(editable);
		argumentsP.setEnabled(editable);
	}

	// Factory methods

	protected ArgumentsPanel createArgumentsPanel() {
		return new ArgumentsPanel();
	}

	private class ArgumentNameHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			if (ExpressionEntry.EQUATION.getKey().equals(evt.getPropertyName())) {

			}
		}
	}
}
