/*
 * Shows one InventoryReference's values read-only, with only the matching view visible: an
 * EcolegoParameter's entries in a multi-dimensional table, or a LookupTable in its own panel.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerPanel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.LookupTableValuePanel;
import se.belbezo.ecolego.ui.workbench.editors.parameters.ParameterEntryBeanModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPanel;

public class ModelValuesPanel extends AbstractPanel {

	private MultiDimensionalValueContainerPanel<ParameterEntry> tableP;
	private LookupTableValuePanel lookupValueP;

	public void setParameter(InventoryReference parameter) {
		// Both views drop their previous content first. For a null reference or another inventory
		// type, the views stay empty and keep the visibility they had.
		lookupValueP.release();
		tableP.setContainer(null);
		
		if (parameter != null) {
			if (parameter.getInventory() instanceof EcolegoParameter) {
				tableP.getView().setVisible(true);
				lookupValueP.getView().setVisible(false);
				tableP.setContainer((EcolegoParameter) parameter.getInventory());				
			} else if (parameter.getInventory() instanceof LookupTable) {
				tableP.getView().setVisible(false);
				lookupValueP.getView().setVisible(true);
				// The lookup panel reads from the DataModel that owns the table.
				lookupValueP.readValues(DataModel.getDataModel(parameter.getInventory()),parameter.getInventory());				
			}
		}
	
	}
	
	
	@Override
	protected JComponent createView() {
		Box box = Box.createVerticalBox();
		box.add(tableP.getView());
		box.add(lookupValueP.getView());
		return box;
	}
	

	@Override
	protected void createComponents() {
		tableP = new MultiDimensionalValueContainerPanel<ParameterEntry>();
		tableP.setBeanModel(new ParameterEntryBeanModel());
		tableP.getTable().setEditable(false);
		// Both views start hidden, and setParameter shows the one that matches the inventory type.
		tableP.getView().setVisible(false);
		
		lookupValueP = new LookupTableValuePanel();
		lookupValueP.getView().setBorder(BorderFactory.createEmptyBorder());
		lookupValueP.setEditable(false);
		lookupValueP.getView().setVisible(false);
	}





}
