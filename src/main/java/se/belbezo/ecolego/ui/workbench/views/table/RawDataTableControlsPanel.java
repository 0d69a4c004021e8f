/*
 * Controls panel for raw data tables, offering only the inherited format and highlighting
 * controls.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.presentation.RawDataTable;

public class RawDataTableControlsPanel extends AbstractTableControlsPanel<RawDataTable>
{

	public RawDataTableControlsPanel(RawDataTable object, JXTable component)
	{
		super(object, component);
	}

}
