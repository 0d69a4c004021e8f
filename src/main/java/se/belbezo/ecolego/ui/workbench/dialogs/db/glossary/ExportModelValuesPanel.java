/*
 * Read-only display of the values behind an InventoryReference. It stacks a parameter value table
 * and a lookup table panel vertically. Both start hidden. setParameter clears both, then fills and
 * shows only the one matching the referenced inventory's type.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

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

public class ExportModelValuesPanel extends AbstractPanel {

	private MultiDimensionalValueContainerPanel<ParameterEntry> tableP;
	private LookupTableValuePanel lookupValueP;

	/**
	 * Shows the values of the referenced parameter or lookup table.
	 * 
	 * @param parameter
	 */
	public void setParameter(InventoryReference parameter) {

		// Both panels are cleared first so values from the previous reference never stay visible.
		// A null reference, or an inventory that is neither a parameter nor a lookup table, leaves
		// them cleared with their visibility unchanged.
		lookupValueP.release();
		tableP.setContainer(null);
		
		if (parameter != null) {
			if (parameter.getInventory() instanceof EcolegoParameter) {
				tableP.getView().setVisible(true);
				this.lookupValueP.getView().setVisible(false);
				tableP.setContainer((EcolegoParameter) parameter.getInventory());
			} 
			else if (parameter.getInventory() instanceof LookupTable) {
				tableP.getView().setVisible(false);
				this.lookupValueP.getView().setVisible(true);
				// The lookup panel gets both the inventory and the DataModel found for that
				// inventory.
				lookupValueP.readValues(DataModel
						.getDataModel(parameter.getInventory()), parameter
						.getInventory());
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
		// The parameter table uses ParameterEntryBeanModel for its rows and has editing switched
		// off, so this panel only shows values.
		tableP = new MultiDimensionalValueContainerPanel<ParameterEntry>();
		tableP.setBeanModel(new ParameterEntryBeanModel());
		tableP.getTable().setEditable(false);
		tableP.getView().setVisible(false);

		lookupValueP = new LookupTableValuePanel();
		lookupValueP.getView().setBorder(BorderFactory.createEmptyBorder());
		lookupValueP.setEditable(false);
		lookupValueP.getView().setVisible(false);
	}
}
