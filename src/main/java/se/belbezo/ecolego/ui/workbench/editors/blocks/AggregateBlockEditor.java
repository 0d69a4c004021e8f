/*
 * Block editor for aggregate blocks; it replaces the default Values tab with an
 * AggregateValuePanel.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

public class AggregateBlockEditor extends BlockEditor<DataModel> {
	
	@Override
	protected IValuePanel createValuePanel() {
		return new AggregateValuePanel();
	}
}
