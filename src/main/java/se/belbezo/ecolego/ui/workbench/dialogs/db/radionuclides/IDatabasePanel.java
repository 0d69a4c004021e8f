/*
 * Common contract for the database tabs of the radionuclide import dialog: each receives a
 * database and the target model, and reports through getCanAdd whether adding is possible.
 * PROPERTY_ADD_ENABLED names the property for changes of that state.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.radionuclides;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.db.IDatabase;

public interface IDatabasePanel {

	public static final String VIEW_LOCAL_DATABASE = EcolegoMessages.getString("IDatabasePanel.LocalDatabaseLabel"); //$NON-NLS-1$
	public static final String VIEW_EXTERNAL_DATABASE = EcolegoMessages.getString("IDatabasePanel.ExternalDatabaseLabel"); //$NON-NLS-1$
	public static final String VIEW_ERROR = "";
	
	public static final String PROPERTY_ADD_ENABLED = "add-enabled";
	
	public void setDatabase(IDatabase db);
	public void setModel(DataModel model);
	boolean getCanAdd();
}
