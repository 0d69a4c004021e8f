/*
 * Block editor whose value panel is a DelayValuePanel, created when createValuePanel is called.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

public class DelayBlockEditor extends BlockEditor
{
	@Override
	protected IValuePanel createValuePanel()
	{
		return new DelayValuePanel();
	}	
}
