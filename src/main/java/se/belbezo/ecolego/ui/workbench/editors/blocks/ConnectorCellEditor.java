/*
 * Combo-box cell editor for choosing which output feeds one input row of a connector. When editing
 * starts it reads the row's current output and input from table columns 0 and 1 and rebuilds the
 * choices with `refresh`. It then clears both fields again. The choices always begin with null so
 * the link can be removed. An input that allows one connection and is already fed offers only the
 * current output. Otherwise it offers every output whose dimension validates and that no other
 * connector already uses.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.validation.ValidationResult;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.validation.ConnectorValidator;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class ConnectorCellEditor extends DefaultCellEditor {
	/**
	 * The combo's own model, taken once at construction and refilled by `refresh`.
	 */
	private final DefaultComboBoxModel model;
	private Connector connector;
	/**
	 * Only set for the duration of `refresh` during `getTableCellEditorComponent`.
	 */
	private EntryDataObject<?> currentOutput;	
	private EntryDataObject<?> currentInput;
	
	public ConnectorCellEditor() {		
		super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));	
		model = (DefaultComboBoxModel)((JComboBox)editorComponent).getModel();		
	}
	
	public void setConnector(Connector connector) {
		this.connector = connector;
	}
	
	public void refresh() {
		model.removeAllElements();
		
		if (connector != null) {
			// Lets be able to select nothing
			model.addElement(null);
			DataObjectFinder finder = DataModel.getDataModel(connector).getFinder();
			ModelInput input = connector.getTarget();
			ModelOutput output = connector.getSource();
			
			// Input accepting a single connection that is already taken: offer only the current selection
			if (input != null && !input.isAllowMultipleConnections(currentInput.getGUID())) {
			
				// Counts other connectors already feeding this input, plus this connector's own
				// link. With one such link `count` becomes 1 and only the current output is
				// offered.
				int count = 0;
				for (IConnection con : finder.getInputConnections(input)) {
					if (con instanceof Connector) {
						Connector otherConnector = (Connector)con;
						if (!otherConnector.getGUID().equals(connector.getGUID())) {
							if (otherConnector.getModelOutput(currentInput.getGUID()) != null) {
								count++;
							}
						}
					}
				}
				// Account for table model add
				if (connector.getModelOutput(currentInput.getGUID()) != null) {
					count++;
				}
				
				if (count > 0) {
					// Set only current selected
					if (currentOutput != null) {
						model.addElement(currentOutput);
						return;
					}
				}
			}
			
			if (output != null) {
				for (GUID guid : output.getInterfaceObjects()) {
					EntryDataObject<?> edo = (EntryDataObject<?>)finder.getByGUID(guid);
					//add to model if is compatible dimension (empty result)
					ValidationResult result = new ValidationResult();
					ConnectorValidator.validateDimension(result, connector, edo, currentInput);
					if (result.size() == 0) {
						//check that this output hasn't been selected from another connector
						if (output.isAllowMultipleConnections(guid) || edo == currentOutput) {
							model.addElement(edo);							
						} else {
							// Counts every connector, this one included, that already links this
							// output. For example, another connector using it gives 1, and the
							// output is left out.
							int noConns = 0;
							for (IConnection con : finder.getOutputConnections(output)) {
								if (con instanceof Connector) {
									Connector otherConnector = (Connector)con;
									
									if (!otherConnector.getGUID().equals(connector.getGUID())) {
										if (otherConnector.getModelInput(edo.getGUID()) != null) {
											noConns++;
										}
									}
								}
							}
							
							// Account for table model add
							if (connector.getModelInput(edo.getGUID()) != null) {
								noConns++;
							}
							
							if (noConns == 0) {
								model.addElement(edo);
							}
						}
					}
				}
			}
			
		}
	}	
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object o,
			boolean isSelected, int row, int column) {
		((JComboBox)editorComponent).setFont(table.getFont());
		int mrow = table.convertRowIndexToModel(row);
		// Column 0 holds the output and column 1 the input, as in `ConnectorTableModel`.
		currentOutput = (EntryDataObject<?>)table.getModel().getValueAt(mrow, 0);
		currentInput = (EntryDataObject<?>)table.getModel().getValueAt(mrow, 1);
		refresh();
		// Cleared again so that a later direct `refresh` call does not use this row's values.
		currentOutput = null;
		currentInput = null;
		return super.getTableCellEditorComponent(table, o, isSelected, row, column);
	}	
}
