package se.belbezo.ecolego.ui.workbench.views.blocks;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Base class for database actions
 * 
 */
public abstract class AbstractDatabaseAction extends AbstractAction
{
	
	/**
	 * Constructor
	 * 
	 * @param key the action repository key used to decorate this action
	 */
	public AbstractDatabaseAction(String key)
	{
		ActionRepository.decorate(this, key);
	}
	
	/**
	 * Returns a list containing the selected parameters and lookup tables.
	 * Shows an error if none were selected and a warning if other objects were
	 * selected as well.
	 * 
	 * @return the selected parameters and lookup tables
	 */
	public List<EntryDataObject<?>> getSelectedParameters()
	{
		// The cast requires the workbench selection manager to be an EcolegoSelectionManager. A
		// null selection is handled the same as an empty one.
		List<IDataObject> selected = ((EcolegoSelectionManager)Workbench.getSelectionManager()).getSelectedDataObjects();
		boolean foundOthers = false;
		List<EntryDataObject<?>> params = new ArrayList<EntryDataObject<?>>();
		if(selected != null)
		{
			for (IDataObject d : selected)
			{
				// Only parameters and lookup tables are kept. Every other selected object only
				// sets the warning flag.
				if(d instanceof EcolegoParameter || d instanceof LookupTable)
				{
					params.add((EntryDataObject<?>)d);
				}
				else
				{
					foundOthers = true;
				}
			}
		}
		
		// The list is returned even when it is empty, so callers must check for an empty result
		// themselves. The warning only appears when at least one parameter or lookup table was
		// found.
		if(params.size() == 0)
			Dialogs.error(EcolegoMessages.getString("AbstractDatabaseAction.NoBlocksSelectedErrorDialogMessage")); //$NON-NLS-1$
		else if(foundOthers)
			Dialogs.warning(EcolegoMessages.getString("AbstractDatabaseAction.WillIgnoreOthersDialogErrorMessage")); //$NON-NLS-1$
		
		return params;
	}//end getSelectedParameters()

}
