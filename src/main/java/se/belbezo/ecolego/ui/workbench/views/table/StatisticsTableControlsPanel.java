/*
 * A table controls panel specialized for StatisticsTable objects, passing the object and its
 * JXTable to the generic base.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.presentation.StatisticsTable;

public class StatisticsTableControlsPanel extends AbstractTableControlsPanel<StatisticsTable> {

	public StatisticsTableControlsPanel(StatisticsTable object, JXTable component) {
		super(object, component);
	}

}
