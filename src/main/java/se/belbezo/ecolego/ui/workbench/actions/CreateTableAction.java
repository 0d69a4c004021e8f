/*
 * Template for the table actions. actionPerformed is final and runs the whole flow, while
 * subclasses only supply createTable to pick the kind of table. It reads the selected project and
 * output references from the selection manager, builds the table through the presentation model's
 * factory, then adds it to the tables model or sends it to the editor manager, and opens the
 * Tables view.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.gui.workbench.Workbench;

public abstract class CreateTableAction extends AbstractAction
{
	
	public final void actionPerformed( ActionEvent event ) 
	{
		// The cast requires the workbench selection manager to be an EcolegoSelectionManager; any
		// other type throws ClassCastException.
		EcolegoSelectionManager selectionManager = (EcolegoSelectionManager)Workbench.getSelectionManager();
		EcolegoProject project = selectionManager.getSelectedProject();
		if ( project != null )
		{
			List<OutputReference> list = selectionManager.getSelectedOutputReference();
			OutputReference[] references;
			// A null selection list yields a three-slot array with all entries null. A non-null
			// list is copied into an array of exactly its size, so a list of two references gives
			// length 2.
			if ( list == null ) references = new OutputReference[3];
			else references = list.toArray( new OutputReference[list.size()] );
			Table table = createTable( project.getPresentationModel().getFactory(), references );
			// The branch tests the list, not the array. A null list therefore still goes to the
			// editor despite its three-slot array, and only a non-empty list adds the table to the
			// tables model directly.
			if ( list != null && list.size() > 0 ) 
				project.getPresentationModel().getTablesModel().add( table );
			else Workbench.getEditorManager().createValue( project.getPresentationModel(), table );
			Workbench.getViewManager().openView( "Tables" );
		}
	}
	
	/**
	 * Subclass hook that returns the table kind built from the factory and the references. The
	 * array passed here is never null, but it can hold null entries.
	 */
	public abstract Table createTable( PresentationObjectFactory factory, OutputReference[] references );
}
