/*
 * Controls panel for index tables; it inherits every format and highlighting control unchanged and
 * makes buildPanel public.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import javax.swing.JPanel;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.presentation.IndexTable;

public class IndexTableControlsPanel extends AbstractTableControlsPanel<IndexTable>
{

	public IndexTableControlsPanel(IndexTable object, JXTable component)
	{
		super(object, component);

	}

	@Override
	public JPanel buildPanel()
	{

		return super.buildPanel();

	}

}
