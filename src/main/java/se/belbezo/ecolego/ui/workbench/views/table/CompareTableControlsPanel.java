/*
 * Controls panel for compare tables; it keeps the inherited format and highlighting controls and
 * only makes buildPanel public.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import javax.swing.JPanel;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.presentation.CompareTable;

public class CompareTableControlsPanel extends AbstractTableControlsPanel<CompareTable>
{

	public CompareTableControlsPanel(CompareTable object, JXTable component)
	{
		super(object, component);
	}

	@Override
	public JPanel buildPanel()
	{

		return super.buildPanel();

	}

}
